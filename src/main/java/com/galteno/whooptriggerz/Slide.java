/*
 * Gson model of one slideshow image, whose server field names are mapped by @SerializedName.
 * path() builds the image location by joining the image upload URL with the server-given file
 * name.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class Slide implements Serializable {
    @SerializedName("created_at")
    String created_at;
    @SerializedName("path")
    String filename;
    @SerializedName("id")
    String id;
    @SerializedName("index_num")
    String index_num;
    @SerializedName("link")
    String link;
    String endpoint = DownloadManager.imageUploadUrl;
    @SerializedName("updated_at")
    String updated_at;
    @SerializedName("user")
    String user;

    String path() { return endpoint + filename; }
}
