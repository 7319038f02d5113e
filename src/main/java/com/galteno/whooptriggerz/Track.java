/*
 * Models the eight-pad song as two four-pad Beat groups parsed by Gson, merging their per-pad
 * lists with group 1 first. didParse must run after parsing: it takes the id and name from the
 * collection and passes the collection on to both groups. The bass, drums, music, vocal and
 * background lists join both groups, while the sync master, bpm and key come from group 1 alone.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The eight-pad song of a sync-only collection ("cells"): two groups of four pads, each a Beat.
 * The first group's sync master, where there is one, plays before the pads and shifts them by one.
 * The song goes by its collection's id and name.
 */
class Track implements Song, Serializable {
    @SerializedName("group_1")
    Beat group1;
    @SerializedName("group_2")
    Beat group2;

    /**
     * Set by didParse from the collection, overwriting anything parsed into them.
     */
    private int id;
    private String name;

    void didParse(Collection collection) {
        id = collection.getId();
        name = collection.getName();
        // Both groups must be present in the JSON, or these calls throw NullPointerException.
        group1.didParse(collection);
        group2.didParse(collection);
    }

    int getId() { return id; }

    ArrayList<String> getUrls(boolean keepBlanks) {
        // The order is group 1's stems, group 2's stems, then group 1's bass and group 2's bass.
        return join(join(group1.getUrls(keepBlanks), group2.getUrls(keepBlanks)), getUrlsBass(keepBlanks));
    }

    private ArrayList<String> getUrlsBass(boolean keepBlanks) {
        return join(group1.getUrlsBass(keepBlanks), group2.getUrlsBass(keepBlanks));
    }

    /**
     * Appends second to first and returns first itself, so no new list is made and the caller gets
     * first back, changed.
     */
    private static ArrayList<String> join(ArrayList<String> first, ArrayList<String> second) {
        first.addAll(second);
        return first;
    }

    public ArrayList<String> getPathsBass(boolean keepBase) { return join(group1.getPathsBass(keepBase), group2.getPathsBass(keepBase)); }
    public ArrayList<String> getPathsDrums(boolean keepBase) { return join(group1.getPathsDrums(keepBase), group2.getPathsDrums(keepBase)); }
    public ArrayList<String> getPathsMusic(boolean keepBase) { return join(group1.getPathsMusic(keepBase), group2.getPathsMusic(keepBase)); }
    public ArrayList<String> getPathsVocal(boolean keepBase) { return join(group1.getPathsVocal(keepBase), group2.getPathsVocal(keepBase)); }
    public ArrayList<String> getPathsVocalBackground(boolean keepBase) { return join(group1.getPathsVocalBackground(keepBase), group2.getPathsVocalBackground(keepBase)); }
    public String getPathSyncMaster() { return group1.getPathSyncMaster(); }
    public ArrayList<String> getNames() { return join(group1.getNames(), group2.getNames()); }
    /**
     * Fixed at eight pads whatever the groups hold.
     */
    public int size() { return 8; }
    public boolean hasBass() { return !getUrlsBass(false).isEmpty(); }
    public boolean hasDrums() { return !join(group1.getUrlsDrums(false), group2.getUrlsDrums(false)).isEmpty(); }
    public boolean hasMusic() { return !join(group1.getUrlsMusic(false), group2.getUrlsMusic(false)).isEmpty(); }
    public boolean hasVocal() { return !join(group1.getUrlsVocal(false), group2.getUrlsVocal(false)).isEmpty(); }
    public boolean hasVocalBackground() { return !join(group1.getUrlsVocalBackground(false), group2.getUrlsVocalBackground(false)).isEmpty(); }
    /**
     * Only group 1's sync master counts; group 2's is not read anywhere in this class.
     */
    public boolean hasSyncMaster() { return group1.hasSyncMaster(); }
    public boolean isSync4() { return false; }
    public String getName() { return name; }
    public double getBpm() { return group1.getBpm(); }
    public String getKey() { return group1.getKey(); }
}
