/*
 * Gson model of a sequence reply; getSequence turns the comma-separated, 1-based order text into
 * 0-based indices, so "1, 3,2" becomes [0, 2, 1].
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

class SequenceInfo implements Serializable {
    @SerializedName("type")
    String type;
    @SerializedName("order")
    private String sequence;

    /**
     * Stays -1 when success is absent, so isDownloaded is true only for an explicit 0.
     */
    @SerializedName("success")
    int errorJSON = -1;

    public ArrayList<Integer> getSequence() {
        ArrayList<Integer> sequence = new ArrayList<>();
        // order must be present and hold only integers, or split throws NullPointerException and
        // parseInt throws NumberFormatException.
        String[] values = this.sequence.split("\\s*,\\s*");

        for (int i = 0; i < values.length; ++i) {
            sequence.add(Integer.parseInt(values[i]) - 1);
        }

        return sequence;
    }

    boolean isDownloaded() { return (errorJSON == 0); }

    @Override
    public String toString() {
        return "Sequence: " + getSequence();
    }
}
