/*
 * Gson model of up to twenty trigger slots read from key_1 to key_20. getTrigger maps a 0-based
 * index to its slot, and both didParse and getUrls walk indices 0 to 19 through it. Adding a slot
 * therefore means extending the fields, the switch and both loop bounds together. didParse records
 * the pack key and forwards the key, the slot index and the collection to each slot that is
 * present.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

class TriggerSet implements Serializable{
    /**
     * Set by didParse to the pack key passed in.
     */
    String key;

    @SerializedName("key_1")
    TriggerSounds trigger_1;
    @SerializedName("key_2")
    TriggerSounds trigger_2;
    @SerializedName("key_3")
    TriggerSounds trigger_3;

    @SerializedName("key_4")
    TriggerSounds trigger_4;
    @SerializedName("key_5")
    TriggerSounds trigger_5;
    @SerializedName("key_6")
    TriggerSounds trigger_6;

    @SerializedName("key_7")
    TriggerSounds trigger_7;
    @SerializedName("key_8")
    TriggerSounds trigger_8;
    @SerializedName("key_9")
    TriggerSounds trigger_9;

    @SerializedName("key_10")
    TriggerSounds trigger_10;
    @SerializedName("key_11")
    TriggerSounds trigger_11;
    @SerializedName("key_12")
    TriggerSounds trigger_12;

    @SerializedName("key_13")
    TriggerSounds trigger_13;
    @SerializedName("key_14")
    TriggerSounds trigger_14;
    @SerializedName("key_15")
    TriggerSounds trigger_15;

    @SerializedName("key_16")
    TriggerSounds trigger_16;
    @SerializedName("key_17")
    TriggerSounds trigger_17;
    @SerializedName("key_18")
    TriggerSounds trigger_18;

    @SerializedName("key_19")
    TriggerSounds trigger_19;
    @SerializedName("key_20")
    TriggerSounds trigger_20;


    void didParse(String key, Collection collection){
        this.key = key;
        // A missing key_N leaves getTrigger returning null, and that slot is skipped.
        for (int i = 0; i < 20; ++i){
            TriggerSounds trigger = getTrigger(i);
            if (trigger != null) trigger.didParse(key, i, collection);
        }
    }

    /**
     * Index n selects slot n+1, so 0 gives trigger_1 and 19 gives trigger_20; any other index, or
     * a slot absent from the JSON, gives null.
     */
    TriggerSounds getTrigger(int n){

        TriggerSounds ts = null;

        switch (n){
            case 0: ts = trigger_1; break;
            case 1: ts = trigger_2; break;
            case 2: ts = trigger_3; break;
            case 3: ts = trigger_4; break;
            case 4: ts = trigger_5; break;
            case 5: ts = trigger_6; break;
            case 6: ts = trigger_7; break;
            case 7: ts = trigger_8; break;
            case 8: ts = trigger_9; break;
            case 9: ts = trigger_10; break;
            case 10: ts = trigger_11; break;
            case 11: ts = trigger_12; break;
            case 12: ts = trigger_13; break;
            case 13: ts = trigger_14; break;
            case 14: ts = trigger_15; break;
            case 15: ts = trigger_16; break;
            case 16: ts = trigger_17; break;
            case 17: ts = trigger_18; break;
            case 18: ts = trigger_19; break;
            case 19: ts = trigger_20; break;
        }

        return ts;
    }

    /**
     * Example: slot 1 with two URLs, slot 2 missing and slot 3 with one URL give three URLs in
     * that order.
     */
    ArrayList<String> getUrls(){
        ArrayList<String> urls = new ArrayList<>();
        for (int n = 0; n < 20; ++n){
            urls.addAll(getUrls(n));
        }
        return urls;
    }

    /**
     * Returns an empty list, never null, for a missing or out-of-range slot, so getUrls can add
     * every index without checks.
     */
    ArrayList<String> getUrls(int n) {
        ArrayList<String> urls = new ArrayList<>();
        TriggerSounds ts = getTrigger(n);
        if (ts != null) { urls.addAll(ts.getUrls()); }
        return urls;
    }
}
