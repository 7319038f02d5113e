/*
 * Holds a Gson-mapped notification whose response_type picks a one-button or two-button reply
 * layout; the accessors return null for the parts the chosen layout lacks.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class NotificationMessage implements Serializable {

    @SerializedName("message")
    String message;

    @SerializedName("title")
    String title;

    @SerializedName("id")
    String id;

    @SerializedName("link")
    String link;

    @SerializedName("response_type")
    private String type;

    @SerializedName("yes_button_label")
    private String labelYesButton;

    @SerializedName("no_button_label")
    private String labelNoButton;

    @SerializedName("single_button_label")
    private String labelSingleButton;

    @SerializedName("dual_link")
    private String buttonLink;

    @SerializedName("option")
    private String option;

    /**
     * Only the exact value "single" selects one button; a missing response_type leaves type null
     * and this, with each accessor built on it, throws NullPointerException.
     */
    boolean isSingleButton() {
        return type.equals("single");
    }

    String link() {
        return isSingleButton() ? null : buttonLink;
    }

    String stringNegative() {
        return isSingleButton() ? null : labelNoButton;
    }

    /**
     * The positive label comes from single_button_label or yes_button_label, by layout.
     */
    String stringPositive() {
        return isSingleButton() ? labelSingleButton : labelYesButton;
    }

    @Override
    public String toString() {
        return "Notification " + id + ": \"" + message + '\"';
    }
}
