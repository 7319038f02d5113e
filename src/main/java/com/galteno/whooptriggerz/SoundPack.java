/*
 * Gson model of a sound pack whose items become a TriggerSet. didParse passes the pack key and
 * collection down to that set. The URL methods read from it and give an empty list when items was
 * absent. isFilesDownloaded checks each file name derived from those URLs against the collections
 * directory.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

class SoundPack implements Serializable {
    @SerializedName("id")
    String id;
    @SerializedName("key")
    String key;
    @SerializedName("name")
    String name;
    @SerializedName("description")
    String description;
    @SerializedName("is_free")
    String isFree;
    @SerializedName("items")
    TriggerSet multisamples;

    @SerializedName("success")
    int errorJSON = -1;
    @SerializedName("message")
    String message = "";

    void didParse(Collection collection){
        if (multisamples != null) multisamples.didParse(key, collection);
    }

    ArrayList<String> getFilenames() { return ResourceFiles.getFileNames(getUrls()); }
    /**
     * Throws NumberFormatException when id is missing or not numeric.
     */
    int getId() {return Integer.parseInt(id);}
    int getNumFiles() { return getUrls().size(); }

    /**
     * Passes the URLs straight to getCollectionFilePaths, unlike getFilenames, which first runs
     * them through getFileNames.
     */
    ArrayList<String> getPaths() {
        return ResourceFiles.getCollectionFilePaths(getUrls());
    }

    ArrayList<String> getUrls() {
        return (multisamples != null ? multisamples.getUrls() : new ArrayList<String>());
    }

    ArrayList<String> getUrls(int n) {
        return (multisamples != null ? multisamples.getUrls(n) : new ArrayList<String>());
    }

    boolean isDownloaded() { return true; }

    /**
     * Returns false at the first missing file; a pack with no URLs counts as downloaded.
     */
    public boolean isFilesDownloaded() {
        String filename;
        ArrayList<String> filenames = getFilenames();

        for (int i = 0; i < filenames.size(); ++i) {
            filename = filenames.get(i);
            File file = new File(ResourceFiles.getCollectionsDir(), filename);
            if (!file.exists()) { return false; }
        }

        return true;
    }

    /**
     * message defaults to an empty string, so a reply without one counts as valid; only this exact
     * server text marks the pack invalid.
     */
    boolean isValid() { return !message.equals("There is no any sample"); }
    @Override
    public String toString() {
        return name + ", id: " + id;
    }
}
