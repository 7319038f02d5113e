/*
 * Gson model of a four-pad song whose id and name come from the JSON, with every stem list, the
 * sync master, bpm and key read from its one Beat. didParse passes the collection on to the Beat
 * after parsing, and the getters need data to be present.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A four-pad sync song of a collection ("sync4_left", "sync4_right"), its stems kept in data.
 */
class ResponseItem implements Song, Serializable {
    @SerializedName("id")
    String id;
    @SerializedName("name")
    String name;
    @SerializedName("data")
    Beat data;

    /**
     * Without a data object there is no Beat to pass the collection to.
     */
    void didParse(Collection collection) {
        if (data != null) data.didParse(collection);
    }

    /**
     * The id is kept as a string in the JSON; a missing or non-numeric one throws
     * NumberFormatException here.
     */
    int getId() { return Integer.parseInt(id); }

    /**
     * Every stem of the song, bass included, and the sync master.
     */
    ArrayList<String> getUrls(boolean keepBlanks) {
        // The main stems come first, then the bass ones, added to the list that getUrls returned.
        ArrayList<String> urls = data.getUrls(keepBlanks);
        urls.addAll(data.getUrlsBass(keepBlanks));
        return urls;
    }

    public ArrayList<String> getPathsBass(boolean keepBase) { return data.getPathsBass(keepBase); }
    public ArrayList<String> getPathsDrums(boolean keepBase) { return data.getPathsDrums(keepBase); }
    public ArrayList<String> getPathsMusic(boolean keepBase) { return data.getPathsMusic(keepBase); }
    public ArrayList<String> getPathsVocal(boolean keepBase) { return data.getPathsVocal(keepBase); }
    public ArrayList<String> getPathsVocalBackground(boolean keepBase) { return data.getPathsVocalBackground(keepBase); }
    public String getPathSyncMaster() { return data.getPathSyncMaster(); }
    public ArrayList<String> getNames() { return data.getNames(); }
    /**
     * Always four pads, whatever data holds.
     */
    public int size() { return 4; }
    /**
     * Each has check looks at its URL list built with keepBlanks false.
     */
    public boolean hasBass() { return !data.getUrlsBass(false).isEmpty(); }
    public boolean hasDrums() { return !data.getUrlsDrums(false).isEmpty(); }
    public boolean hasMusic() { return !data.getUrlsMusic(false).isEmpty(); }
    public boolean hasVocal() { return !data.getUrlsVocal(false).isEmpty(); }
    public boolean hasVocalBackground() { return !data.getUrlsVocalBackground(false).isEmpty(); }
    public boolean hasSyncMaster() { return data.hasSyncMaster(); }
    public boolean isSync4() { return true; }
    public String getName() { return name; }
    public double getBpm() { return data.getBpm(); }
    public String getKey() { return data.getKey(); }
}
