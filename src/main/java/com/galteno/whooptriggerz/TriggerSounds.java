package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of a trigger's sound URLs, in which only the drum and bass parts are used.
 */
class TriggerSounds implements Serializable {

    @SerializedName("drum")
    private String drum;

    @SerializedName("bass")
    private String music;

    @SerializedName("guitar")
    private String guitar;

    @SerializedName("organ")
    private String organ;

    @SerializedName("piano")
    private String piano;

    @SerializedName("rhodes")
    private String rhodes;

    @SerializedName("synth")
    private String synth;

    String key;
    Integer triggerIndex = null;

    /**
     * Must run after the whole collection is parsed, because it reads set "B" and throws if that
     * set is absent; a trigger absent there leaves the drum part empty.
     */
    void didParse(String key, int index, Collection collection) {
        this.key = key;
        this.triggerIndex = index;
        if (hasMusic() && !hasDrum()) {
            // Take the drum part from the same trigger of the "B" set
            TriggerSounds triggerB = collection.multisamples.get("B").multisamples.getTrigger(index);
            if (triggerB != null) drum = triggerB.drum;
        }
    }

    /**
     * Drum comes first, then music, and empty or missing parts are left out.
     */
    ArrayList<String> getUrls() {
        ArrayList<String> urls = new ArrayList<>();
        if (hasDrum()) {
            urls.add(drum);
        }
        if (hasMusic()) {
            urls.add(music);
        }
        return urls;
    }

    boolean hasDrum() {
        return (drum != null && !drum.isEmpty());
    }

    boolean hasMusic() {
        return (music != null && !music.isEmpty());
    }
}
