/*
 * Holds one beat as parsed by Gson: song titles, numbered URL slots for music, drums, lead vocals,
 * background vocals and bass, plus tempo, price and display fields. Each part's URL getter reads
 * slots 1 to 4 and skips null or empty ones, unless keepBlanks asks for an empty-string
 * placeholder in their place. The URL lists are then turned into file names by
 * ResourceFiles.getFileNames, and those into collection file paths. drum_5 serves as the sync
 * master, and getUrls joins the parts into the list that getNumFiles counts.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

class Beat implements Serializable {
    @SerializedName("music_title_1")
    String name1;
    @SerializedName("music_title_2")
    String name2;
    @SerializedName("music_title_3")
    String name3;
    @SerializedName("music_title_4")
    String name4;
    @SerializedName("music_title_5")
    String name5;
    @SerializedName("music_title_6")
    String name6;
    @SerializedName("music_title_7")
    String name7;
    @SerializedName("music_title_8")
    String name8;
    @SerializedName("music_title_9")
    String name9;

    @SerializedName("music_1")
    String music_1;
    @SerializedName("music_2")
    String music_2;
    @SerializedName("music_3")
    String music_3;
    @SerializedName("music_4")
    String music_4;
    @SerializedName("music_5")
    String music_5;
    @SerializedName("music_6")
    String music_6;
    @SerializedName("music_7")
    String music_7;
    @SerializedName("music_8")
    String music_8;
    @SerializedName("music_9")
    String music_9;

    @SerializedName("drum_1")
    String drum_1;
    @SerializedName("drum_2")
    String drum_2;
    @SerializedName("drum_3")
    String drum_3;
    @SerializedName("drum_4")
    String drum_4;
    @SerializedName("drum_5")
    String drum_5;
    @SerializedName("drum_6")
    String drum_6;
    @SerializedName("drum_7")
    String drum_7;
    @SerializedName("drum_8")
    String drum_8;
    @SerializedName("drum_9")
    String drum_9;


    @SerializedName("lead_vocal_1")
    String lead_vocal_1;
    @SerializedName("lead_vocal_2")
    String lead_vocal_2;
    @SerializedName("lead_vocal_3")
    String lead_vocal_3;
    @SerializedName("lead_vocal_4")
    String lead_vocal_4;
    @SerializedName("lead_vocal_5")
    String lead_vocal_5;
    @SerializedName("lead_vocal_6")
    String lead_vocal_6;
    @SerializedName("lead_vocal_7")
    String lead_vocal_7;
    @SerializedName("lead_vocal_8")
    String lead_vocal_8;
    @SerializedName("lead_vocal_9")
    String lead_vocal_9;

    @SerializedName("background_vocal_1")
    String background_vocal_1;
    @SerializedName("background_vocal_2")
    String background_vocal_2;
    @SerializedName("background_vocal_3")
    String background_vocal_3;
    @SerializedName("background_vocal_4")
    String background_vocal_4;
    @SerializedName("background_vocal_5")
    String background_vocal_5;
    @SerializedName("background_vocal_6")
    String background_vocal_6;
    @SerializedName("background_vocal_7")
    String background_vocal_7;
    @SerializedName("background_vocal_8")
    String background_vocal_8;
    @SerializedName("background_vocal_9")
    String background_vocal_9;


    @SerializedName("bass_1")
    String bass_1;
    @SerializedName("bass_2")
    String bass_2;
    @SerializedName("bass_3")
    String bass_3;
    @SerializedName("bass_4")
    String bass_4;
    @SerializedName("bass_5")
    String bass_5;
    @SerializedName("bass_6")
    String bass_6;
    @SerializedName("bass_7")
    String bass_7;
    @SerializedName("bass_8")
    String bass_8;
    @SerializedName("bass_9")
    String bass_9;


    @SerializedName("bpm")
    String bpm;

    @SerializedName("description")
    String description;
    @SerializedName("price")
    String price;

    /**
     * Carries no SerializedName, so Gson fills it from a JSON field named key; didParse supplies
     * the collection's key when that field is absent.
     */
    String key;

    @SerializedName("is_free")
    String is_free;

    @SerializedName("thumb")
    String thumb;
    /**
     * Only a null key is replaced, so an empty string that came from the JSON is kept as it is.
     */
    void didParse(Collection collection){
        if (this.key == null) this.key = collection.getKey();
    }


    /**
     * Null or empty bpm gives 0; otherwise the text is parsed, so "92.5" yields 92.5 and
     * non-numeric text throws NumberFormatException.
     */
    double getBpm(){ return (bpm != null && !bpm.isEmpty() ? Double.parseDouble(bpm) : 0);}

    /**
     * Each getFilenames method passes the matching URL list, built with the same keepBlanks flag,
     * through ResourceFiles.getFileNames.
     */
    ArrayList<String> getFilenamesBass(boolean keepBlanks) { return ResourceFiles.getFileNames(getUrlsBass(keepBlanks)); }
    ArrayList<String> getFilenamesDrums(boolean keepBlanks) { return ResourceFiles.getFileNames(getUrlsDrums(keepBlanks));}
    ArrayList<String> getFilenamesMusic(boolean keepBlanks) { return ResourceFiles.getFileNames(getUrlsMusic(keepBlanks)); }
    ArrayList<String> getFilenamesVocal(boolean keepBlanks) { return ResourceFiles.getFileNames(getUrlsVocal(keepBlanks)); }
    ArrayList<String> getFilenamesVocalBackground(boolean keepBlanks) { return ResourceFiles.getFileNames(getUrlsVocalBackground(keepBlanks)); }

    String getKey() { return this.key; }
    /**
     * Reads only name1 to name4 and drops null or empty titles, so "A", null, "C", "" give [A, C]
     * and getNumSamples returns 2.
     */
    ArrayList<String> getNames() {
        ArrayList<String> names = new ArrayList<>();

        if (name1 != null && !name1.isEmpty()) names.add(name1);
        if (name2 != null && !name2.isEmpty()) names.add(name2);
        if (name3 != null && !name3.isEmpty()) names.add(name3);
        if (name4 != null && !name4.isEmpty()) names.add(name4);

        return names;
    }
    /**
     * Counts only filled URLs from getUrls, so bass slots, which getUrls leaves out, are not
     * counted.
     */
    int getNumFiles() { return getUrls(false).size(); }
    int getNumSamples() { return getNames().size(); }

    /**
     * Hands the sync master URL, or an empty string when there is none, straight to
     * getCollectionFilePath, without the getFileNames step the getPaths methods use.
     */
    String getPathSyncMaster(){
        return ResourceFiles.getCollectionFilePath(getUrlSyncMaster());
    }

    /**
     * Each getPaths method builds on the matching getFilenames list, so it follows the same slot
     * order and blank handling as the URL list.
     */
    ArrayList<String> getPathsBass(boolean keepBlanks) {
        return ResourceFiles.getCollectionFilePaths(getFilenamesBass(keepBlanks));
    }

    ArrayList<String> getPathsDrums(boolean keepBlanks) {
        return ResourceFiles.getCollectionFilePaths(getFilenamesDrums(keepBlanks));
    }

    ArrayList<String> getPathsMusic(boolean keepBlanks) {
        return ResourceFiles.getCollectionFilePaths(getFilenamesMusic(keepBlanks));
    }

    ArrayList<String> getPathsVocal(boolean keepBlanks) {
        return ResourceFiles.getCollectionFilePaths(getFilenamesVocal(keepBlanks));
    }

    ArrayList<String> getPathsVocalBackground(boolean keepBlanks){
        return ResourceFiles.getCollectionFilePaths(getFilenamesVocalBackground(keepBlanks));
    }


    /**
     * The fifth drum slot doubles as the sync master; callers get an empty string, not null, when
     * it is missing.
     */
    String getUrlSyncMaster() { return (hasSyncMaster() ? drum_5 : ""); }

    /**
     * Joins music, drums, lead vocals and background vocals in that order, then the sync master.
     * With keepBlanks each part gives four entries, so the list always has 17; without it only
     * filled slots appear. Bass is not included.
     */
    ArrayList<String> getUrls(boolean keepBlanks) {
        ArrayList<String> urls = new ArrayList<>();

        urls.addAll(getUrlsMusic(keepBlanks));
        urls.addAll(getUrlsDrums(keepBlanks));
        urls.addAll(getUrlsVocal(keepBlanks));
        urls.addAll(getUrlsVocalBackground(keepBlanks));

        String url = getUrlSyncMaster();
        // With keepBlanks false, the sync master is appended only when hasSyncMaster is true; with
        // keepBlanks true the last position is always filled, by the URL or an empty string.
        if (keepBlanks || url != "") urls.add(url);

        return urls;
    }

    /**
     * Example: bass_1 "a", bass_2 null, bass_3 "", bass_4 "b" give [a, b], or [a, "", "", b] with
     * keepBlanks, where index i matches slot i+1.
     */
    ArrayList<String> getUrlsBass(boolean keepBlanks) {
        ArrayList<String> urls = new ArrayList<>();

        if (bass_1 != null && !bass_1.isEmpty()) urls.add(bass_1); else if (keepBlanks) urls.add("");
        if (bass_2 != null && !bass_2.isEmpty()) urls.add(bass_2); else if (keepBlanks) urls.add("");
        if (bass_3 != null && !bass_3.isEmpty()) urls.add(bass_3); else if (keepBlanks) urls.add("");
        if (bass_4 != null && !bass_4.isEmpty()) urls.add(bass_4); else if (keepBlanks) urls.add("");

        return urls;
    }

    /**
     * Same slot rule as getUrlsBass over drum_1 to drum_4; drum_5 is read separately as the sync
     * master.
     */
    ArrayList<String> getUrlsDrums(boolean keepBlanks) {
        ArrayList<String> urls = new ArrayList<>();

        if (drum_1 != null && !drum_1.isEmpty()) urls.add(drum_1); else if (keepBlanks) urls.add("");
        if (drum_2 != null && !drum_2.isEmpty()) urls.add(drum_2); else if (keepBlanks) urls.add("");
        if (drum_3 != null && !drum_3.isEmpty()) urls.add(drum_3); else if (keepBlanks) urls.add("");
        if (drum_4 != null && !drum_4.isEmpty()) urls.add(drum_4); else if (keepBlanks) urls.add("");

        return urls;
    }

    /**
     * Same slot rule over music_1 to music_4.
     */
    ArrayList<String> getUrlsMusic(boolean keepBlanks) {
        ArrayList<String> urls = new ArrayList<>();

        if (music_1 != null && !music_1.isEmpty()) urls.add(music_1); else if (keepBlanks) urls.add("");
        if (music_2 != null && !music_2.isEmpty()) urls.add(music_2); else if (keepBlanks) urls.add("");
        if (music_3 != null && !music_3.isEmpty()) urls.add(music_3); else if (keepBlanks) urls.add("");
        if (music_4 != null && !music_4.isEmpty()) urls.add(music_4); else if (keepBlanks) urls.add("");

        return urls;
    }

    /**
     * Same slot rule over lead_vocal_1 to lead_vocal_4.
     */
    ArrayList<String> getUrlsVocal(boolean keepBlanks) {
        ArrayList<String> urls = new ArrayList<>();

        if (lead_vocal_1 != null && !lead_vocal_1.isEmpty()) urls.add(lead_vocal_1); else if (keepBlanks) urls.add("");
        if (lead_vocal_2 != null && !lead_vocal_2.isEmpty()) urls.add(lead_vocal_2); else if (keepBlanks) urls.add("");
        if (lead_vocal_3 != null && !lead_vocal_3.isEmpty()) urls.add(lead_vocal_3); else if (keepBlanks) urls.add("");
        if (lead_vocal_4 != null && !lead_vocal_4.isEmpty()) urls.add(lead_vocal_4); else if (keepBlanks) urls.add("");

        return urls;
    }

    /**
     * Same slot rule over background_vocal_1 to background_vocal_4.
     */
    ArrayList<String> getUrlsVocalBackground(boolean keepBlanks){
        ArrayList<String> urls = new ArrayList<>();

        if (background_vocal_1 != null && !background_vocal_1.isEmpty()) urls.add(background_vocal_1); else if (keepBlanks) urls.add("");
        if (background_vocal_2 != null && !background_vocal_2.isEmpty()) urls.add(background_vocal_2); else if (keepBlanks) urls.add("");
        if (background_vocal_3 != null && !background_vocal_3.isEmpty()) urls.add(background_vocal_3); else if (keepBlanks) urls.add("");
        if (background_vocal_4 != null && !background_vocal_4.isEmpty()) urls.add(background_vocal_4); else if (keepBlanks) urls.add("");

        return urls;
    }

    /**
     * True only for a non-null, non-empty drum_5.
     */
    boolean hasSyncMaster(){
        return (drum_5 != null && drum_5 != null && !drum_5.isEmpty());
    }
}
