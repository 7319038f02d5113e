/*
 * Read-only view of a song. It gives file path lists for the bass, drums, music, vocal and
 * background vocal parts, each with a keepBlanks option, plus a sync master path, a presence check
 * per part, names, size, and name, tempo and key metadata.
 */
package com.galteno.whooptriggerz;

import java.util.ArrayList;

interface Song {
    ArrayList<String> getPathsBass(boolean keepBlanks);
    ArrayList<String> getPathsDrums(boolean keepBlanks);
    ArrayList<String> getPathsMusic(boolean keepBlanks);
    ArrayList<String> getPathsVocal(boolean keepBlanks);
    String getPathSyncMaster();

    ArrayList<String> getNames();

    int size();

    boolean hasBass();
    boolean hasDrums();
    boolean hasMusic();
    boolean hasVocal();
    boolean hasSyncMaster();
    boolean isSync4();

    String getName();
    double getBpm();
    String getKey();

    boolean hasVocalBackground();

    ArrayList<String> getPathsVocalBackground(boolean keepBlanks);
}
