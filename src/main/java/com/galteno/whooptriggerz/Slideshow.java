/*
 * Gson model of the image-list response, holding the status, message, notifications and the Slide
 * array. size and get read straight from that array, and isDownloaded holds only when the status
 * equals "success".
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class Slideshow implements Serializable {
    @SerializedName("status")
    String errorJSON;
    @SerializedName("msg")
    String msg;
    @SerializedName("response_option")
    NotificationMessage[] notifications;
    @SerializedName("result")
    Slide[] result;

    @Override
    public String toString() {
        return "Slideshow, size: " + result.length;
    }

    int size() { return result.length; }

    Slide get(int index) { return result[index]; }

    boolean isDownloaded() { return errorJSON.equals("success"); }
}
