/*
 * Holds a Gson-mapped track whose fields arrive as strings; the getters supply defaults for
 * missing values.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class TrackInfo implements Serializable {

    @SerializedName("bpm")
    String bpm;

    @SerializedName("key")
    String key;

    @SerializedName("title")
    String title;

    @SerializedName("url")
    String url;

    void didParse(Collection collection) {
        // No action
    }

    double getBpm() {
        // Missing or empty bpm gives 0.0; text such as "fast" throws NumberFormatException.
        return (bpm != null && !bpm.isEmpty()) ? Double.parseDouble(bpm) : 0.0;
    }

    String getKey() {
        return (key != null && !key.isEmpty()) ? key : "NO KEY";
    }

    String getPath() {
        // A missing url gives "" rather than a path.
        return (url != null) ? ResourceFiles.getCollectionFilePath(url) : "";
    }

    String getUrl() {
        return url;
    }
}
