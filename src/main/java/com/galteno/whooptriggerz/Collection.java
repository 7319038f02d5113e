/*
 * Holds one collection that Gson deserializes from the pad response, then completes it in
 * didParse. didParse first sets both version bounds from the app version. It then reads the
 * comma-separated 'description' into 'name=value' tags that overwrite flags, keys, channel names,
 * versions and the developer code. Last, it hands this collection to the two sync-4 sides, the
 * sync-8 cells and each keynote SoundPack. Song-id lookups go through getModelCollectionSync,
 * which maps an id to one of the three sync sets. getUrls(boolean) gathers the collection's remote
 * files, and the path, file-name, delete, count and download-check helpers build on it.
 */
package com.galteno.whooptriggerz;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class for a Collection of samples parsed from the Pad Response.
 */
class Collection implements Serializable {

    @SerializedName("name")
    private String name;

    /**
     * JSON "cells" is the sync-8 set. getModelCollectionSync matches it against the collection's
     * own id, and it is the only sample source in getUrls when isSyncOnly holds.
     */
    @SerializedName("cells")
    Track multisamplesSync8;

    /**
     * The left and right sync-4 sides are each matched by their own id. A 'keySync1' or 'keySync2'
     * description tag overwrites the key of the matching side's data.
     */
    @SerializedName("sync4_left")
    ResponseItem multisamplesSync4_1;

    @SerializedName("sync4_right")
    ResponseItem multisamplesSync4_2;

    @SerializedName("description")
    private String description;

    /**
     * isSyncOnly parses this as an integer, and the value 2 marks a sync-only collection.
     */
    @SerializedName("set_type")
    private String type;

    @SerializedName("id")
    private String id;

    @SerializedName("bpm")
    private String bpm;

    /**
     * hasLyrics parses this as an integer and needs it to equal 1, and it also needs a non-null
     * cue_words array.
     */
    @SerializedName("has_cues")
    private String hasLyrics;

    @SerializedName("sync4")
    private String isSync4;

    @SerializedName("thumb")
    String thumb;

    @SerializedName("price")
    String price;

    @SerializedName("cue_words")
    private String[] lyrics;

    @SerializedName("tracks")
    private TrackInfo[] tracks;

    @SerializedName("categories")
    private String[] categories;

    @SerializedName("trackTalk")
    private TrackInfo trackTalk;

    /**
     * didParse sets both bounds to the app's short version, and a description tag replaces a bound
     * only when its text parses as a Version.
     */
    private Version versionMinimum;

    private Version versionMaximum;

    /**
     * parseDescription overwrites these defaults when the matching tag is present. getOrder turns
     * "" into -1, and the is* getters compare with "yes", ignoring case.
     */
    private String order              = "";
    private String isFree             = "no";
    private String isNew              = "no";
    String isSyncPlaySong       = "no";
    private String isChords           = "no";

    @SerializedName("option")
    private String developerOption     = "";
    /**
     * getDeveloperCode parses this, mapping "0" or unparsable text to developerCodeInvalid.
     */
    @SerializedName("option_value")
    private String developerCode = "0";
    /**
     * Filled from the 'channelNames' tag split on '|'. Entry i names channel index i in
     * getNameAudioChannel.
     */
    private String[] namesChannels;

    /**
     * getDeveloperCode returns this sentinel when no usable code exists, and isDevelopment is true
     * for any other value.
     */
    final int developerCodeInvalid = 1020304050;

    /**
     * getUrls adds these files only through hasTuning, which also requires that the collection is
     * not sync-only.
     */
    SoundPack multisamplesTuning;

    /**
     * Keyed by keynote string. getUrls(keynote) and getPaths(keynote) read one entry, while
     * getUrls(boolean) takes every entry.
     */
    HashMap<String, SoundPack> multisamples = new HashMap<>();

    /**
     * Holds one key, or two for a dual-key collection. A 'key' tag with one or two '/'-separated
     * parts replaces the list: "C/G" gives [C, G], while "C/G/D" is ignored and keeps the previous
     * list.
     */
    ArrayList<String> keys = new ArrayList<>(Arrays.asList("Ab"));

    SequenceInfo modelSequenceNormal;       // Sequence for normal mode
    SequenceInfo modelSequenceSpecial;      // Sequence for special mode

    /**
     * Parse 'param=value' tags from the 'description' field.
     * @return Map of 'param=value' tags.
     */
    private HashMap<String, String> parseDescription() {

        HashMap<String, String> hmDescription = new HashMap<>();

        // Tags are split on every comma, so a tag value cannot contain one. Pieces that are empty
        // or lack '=' are skipped.
        final String[] params = description.split(",");

        for (String param : params) {

            if (TextUtils.isEmpty(param)) continue;
            if (!param.contains("=")) continue;

            // Limit -1 keeps an empty value ("a=" gives ["a", ""]), so split[1] exists once '='
            // was found. With several '=' only the text between the first two is kept, so "a=b=c"
            // stores "b". A repeated key keeps its last value.
            final String[] split = param.split("=", -1);

            String key   = split[0];
            String value = split[1];

            // Keys are trimmed but values are not; the steps below only strip double quotes from
            // values.
            key = key.trim();

            hmDescription.put(key, value);
        }

        if (!hmDescription.isEmpty()) {

            // The plain "versionMinimum" tag wins, and "versionMinimumAndroid" is looked up only
            // when the plain one is absent. The maximum below follows the same rule.
            String keyMinimum = "versionMinimum";
            boolean containsMinimum = hmDescription.containsKey(keyMinimum);
            if (!containsMinimum) {
                keyMinimum += "Android";
            }

            String keyMaximum = "versionMaximum";
            boolean containsMax = hmDescription.containsKey(keyMaximum);
            if (!containsMax) {
                keyMaximum += "Android";
            }

            // From here on the description field holds only the unquoted 'description' tag value,
            // not the full tag string.
            if (hmDescription.containsKey("description")) {
                description = hmDescription.get("description");
                description = description.replace("\"", "");
            }

            if (hmDescription.containsKey("order")) {
                order = hmDescription.get("order");
                order = order.replace("\"", "");
            }

            if (hmDescription.containsKey("key")) {
                String strKeys = hmDescription.get("key");
                strKeys = strKeys.replace("\"", "");

                final String[] arrKeys = strKeys.split("/");

                int nKeys = arrKeys.length;
                if (nKeys > 0 && nKeys <= 2) {
                    keys = new ArrayList<>(Arrays.asList(arrKeys));
                }
            }

            if (hmDescription.containsKey("isFree")) {
                isFree = hmDescription.get("isFree");
                isFree = isFree.replace("\"", "");
            }

            if (hmDescription.containsKey("isNew")) {
                isNew = hmDescription.get("isNew");
                isNew = isNew.replace("\"", "");
            }

            if (hmDescription.containsKey("syncPlayIsSong")) {
                isSyncPlaySong = hmDescription.get("syncPlayIsSong");
                isSyncPlaySong = isSyncPlaySong.replace("\"", "");
            }

            if (hmDescription.containsKey("isChords")) {
                isChords = hmDescription.get("isChords");
                isChords = isChords.replace("\"", "");
            }

            // A description code is taken only when option_value gives none, meaning
            // getDeveloperCode returns the sentinel, as it does for the default "0".
            if (hmDescription.containsKey("developerCode") && getDeveloperCode() == developerCodeInvalid) {
                developerCode = hmDescription.get("developerCode");
                developerCode = developerCode.replace("\"", "");
            }

            if (hmDescription.containsKey("keySync1")) {
                String keySync1 = hmDescription.get("keySync1");
                keySync1 = keySync1.replace("\"", "");

                // A side that is null or has null data is left unchanged.
                Beat modelSong = multisamplesSync4_1 != null ? multisamplesSync4_1.data : null;
                if (modelSong != null) {
                    modelSong.key = keySync1;
                }
            }

            if (hmDescription.containsKey("keySync2")) {
                String keySync2 = hmDescription.get("keySync2");
                keySync2 = keySync2.replace("\"", "");

                Beat modelSong = multisamplesSync4_2 != null ? multisamplesSync4_2.data : null;
                if (modelSong != null) {
                    modelSong.key = keySync2;
                }
            }

            if (hmDescription.containsKey("channelNames")) {
                String strChannelNames = hmDescription.get("channelNames");
                strChannelNames = strChannelNames.replace("\"", "");

                // String.split takes a regex, so the pipe is escaped; "Drums|Bass" gives two
                // names.
                namesChannels = strChannelNames.split("\\|");
            }

            if (hmDescription.containsKey(keyMinimum)) {
                String strVersionMinimum = hmDescription.get(keyMinimum);
                strVersionMinimum = strVersionMinimum.replace("\"", "");

                // When Version rejects the text, the bound keeps the value didParse set from the
                // app version.
                try {
                    this.versionMinimum = new Version(strVersionMinimum);
                } catch (VersionException e) {
                }
            }

            if (hmDescription.containsKey(keyMaximum)) {
                String strVersionMaximum = hmDescription.get(keyMaximum);
                strVersionMaximum = strVersionMaximum.replace("\"", "");

                try {
                    this.versionMaximum = new Version(strVersionMaximum);
                } catch (VersionException e) {
                }
            }
        }

        return hmDescription;
    }

    String getName() {
        return this.name;
    }

    /**
     * @param desiredSync whether a sync beat is wanted
     * @return beat type to use, depending on if sync 4 or sync 8 song
     */
    int beatSyncType(boolean desiredSync) {

        // The result depends only on isSyncPlaySong and desiredSync. For example, a non-SyncPlay
        // collection with desiredSync false gives BEAT_SYNC_NONE.
        int type;

        // Sync-4 collections sync by bar or not at all. SyncPlay songs sync by trigger, with
        // autoplay when sync is wanted.
        if (isSyncPlaySong()) {

            type = desiredSync ?
                    AudioEngine.BEAT_SYNC_TRIGGER_AUTOPLAY :
                    AudioEngine.BEAT_SYNC_TRIGGER;

        } else {

            type = desiredSync ?
                    AudioEngine.BEAT_SYNC_BAR :
                    AudioEngine.BEAT_SYNC_NONE;
        }

        return type;
    }

	/**
	 * Completes the object after deserialization by setting version defaults, applying description
	 * tags and passing this collection to each child sample set.
	 */
	void didParse() {

        // If the short version is rejected, both bounds stay null unless a description tag sets
        // them.
        String shortVersion = AppConfig.getShortVersion();
        try {

            this.versionMinimum = new Version(shortVersion);
            this.versionMaximum = new Version(shortVersion);

        } catch (VersionException e) {
        }

        // This runs before the children's didParse, so the sync-4 keys and the other tag values
        // are in place when each child receives this collection.
        parseDescription();

        if (multisamplesSync4_1 != null) multisamplesSync4_1.didParse(this);
        if (multisamplesSync4_2 != null) multisamplesSync4_2.didParse(this);
        if (multisamplesSync8 != null) multisamplesSync8.didParse(this);

        for (SoundPack multisample : multisamples.values()) {
            multisample.didParse(this);
        }
	}

    /**
     * For SyncPlay Songs
     * @param id id of song
     * @return key of song
     */
    @Nullable
    String getKeySyncPlay(int id) {
        Song modelSong = getModelCollectionSync(id);
        return modelSong != null ? modelSong.getKey() : null;
    }

    /**
     * For SyncPlay Songs
     * @param id id of song
     * @return bpm of song
     */
    double getBpmSyncPlay(int id) {
        Song modelSong = getModelCollectionSync(id);
        return modelSong != null ? modelSong.getBpm() : 0;
    }

    /**
     * For SyncPlay Songs
     * @param songID song id
     * @return number of SyncPads
     */
    int getNumSyncPads(int songID) {
        Song modelSong = getModelCollectionSync(songID);
        return modelSong != null ? modelSong.size() : 0;
    }

    /**
     * Checks the left sync-4 side, then the right, then the sync-8 cells when the id equals this
     * collection's id, and the first match wins. No match gives null, which the wrapper getters
     * below turn into null, 0 or false.
     */
    Song getModelCollectionSync(int songId) {

		Song modelCollection = null;

		if (multisamplesSync4_1 != null && songId == multisamplesSync4_1.getId()) {
			modelCollection = multisamplesSync4_1;
        } else if (multisamplesSync4_2 != null && songId == multisamplesSync4_2.getId()) {
			modelCollection = multisamplesSync4_2;
		} else if (multisamplesSync8 != null && songId == getId()) {
            modelCollection = multisamplesSync8;
        }

		return modelCollection;
	}

    boolean isSync4(int songId) {
		Song modelCollection = getModelCollectionSync(songId);
		return modelCollection != null ? modelCollection.isSync4() : false;
	}

    TrackInfo getTalkTrack() { return this.trackTalk; }

    /**
     * @param id Index of the lyric
     * @return Lyric at id of Collection if has, otherwise null
     */
	@Nullable
    String getLyric(int id) {

        String lyric = null;

        if (hasLyrics()) {

			// An id at or past the end of cue_words gives null; for example, id 3 with three cues
			// returns null.
			boolean validId = (id < this.lyrics.length);

            if (validId) {
				lyric = this.lyrics[id];
            }
        }

        return lyric;
    }

	/**
	 * @return Names of the sync pads for the collection id, or null if there is none.
	 */
	ArrayList<String> getNamesSyncPads(int collectionId) {
		Song modelCollection = getModelCollectionSync(collectionId);
		return modelCollection != null ? modelCollection.getNames() : null;
	}

	public boolean hasMusic(int collectionId) {
		Song modelCollection = getModelCollectionSync(collectionId);
		return modelCollection != null ? modelCollection.hasMusic() : false;
	}
	public boolean hasDrums(int collectionId) {
		Song modelCollection = getModelCollectionSync(collectionId);
		return modelCollection != null ? modelCollection.hasDrums() : false;
	}
	public boolean hasBass(int collectionId) {
		Song modelCollection = getModelCollectionSync(collectionId);
		return modelCollection != null ? modelCollection.hasBass() : false;
	}
	public boolean hasVocal(int collectionId) {
		Song modelCollection = getModelCollectionSync(collectionId);
		return modelCollection != null ? modelCollection.hasVocal() : false;
	}
	public boolean hasVocalBackground(int collectionId) {
		Song modelCollection = getModelCollectionSync(collectionId);
		return modelCollection != null ? modelCollection.hasVocalBackground() : false;
	}

    /**
     * has_cues must parse as an integer, because a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    boolean hasLyrics() { return this.hasLyrics != null
            && this.lyrics != null
            && Integer.parseInt(this.hasLyrics) == 1; }

    boolean hasSyncMaster(int collectionId) {
		Song modelCollection = getModelCollectionSync(collectionId);

		return modelCollection != null ? modelCollection.hasSyncMaster() : false;
	}

    boolean hasTrackTalk() {
		return this.trackTalk != null;
	}
    boolean hasTracks() {
		return this.tracks != null && this.tracks.length > 0;
	}
    boolean hasTuning() {
		return !isSyncOnly() && multisamplesTuning != null;
	}

    public boolean isFree() {
		return this.isFree.equalsIgnoreCase("yes");
	}

    public boolean isNew() {
		return this.isNew.equalsIgnoreCase("yes");
	}

    public boolean isChords() {
		return this.isChords.equalsIgnoreCase("yes");
	}

	boolean isSyncOnly() {
		return Integer.parseInt(this.type) == 2;
	}

	boolean isSyncPlaySong() {
		return this.isSyncPlaySong.equalsIgnoreCase("yes");
	}

	/**
	 * @param id Song or Collection id
	 * @return Name of song or collection at id
	 */
    String getName(final int id) {

        String name = null;
        // The collection's own id names the trigger set: "Triggers" normally, or the collection
        // name when sync-only. Any other id takes the matching sync set's name, or null.
        final boolean matchTriggerz = id == getId();

		if (matchTriggerz) {
			name = this.isSyncOnly() ? getName() : "Triggers";
		} else {
			Song modelSong = this.getModelCollectionSync(id);
			if (modelSong != null) {
				name = modelSong.getName();
			}
		}

        return name;
    }

	/**
	 * Sorts ascending by getOrder, so collections without an 'order' tag get -1 and come before
	 * those with 0 or more.
	 */
	public static class OrderComparator implements Comparator<Collection> {

		@Override
		public int compare(Collection o1, Collection o2) {
			final int order1 = o1.getOrder();
			final int order2 = o2.getOrder();
			return Integer.compare(order1, order2);
		}
	}

    /**
	 * Local file paths of the multisamples for a keynote.
	 * @param keynote Keynote to use for multisamples.  Select SoundPack
	 */
	ArrayList<String> getPaths(String keynote) {
		ArrayList<String> urls = getUrls(keynote);
		return ResourceFiles.getCollectionFilePaths(urls);
	}

	ArrayList<String> getPaths(int id, String keynote) {
		ArrayList<String> urls = getUrls(id, keynote);
		return ResourceFiles.getCollectionFilePaths(urls);
	}

    /**
	 * Local file paths for all urls of this collection.
	 */
	ArrayList<String> getPaths() {
		// getUrls(false) covers the sample sets, tracks and talk track, so deleteFiles and
		// getFilenames work on the same set of files.
		ArrayList<String> urls = getUrls(false);
		return ResourceFiles.getCollectionFilePaths(urls);
	}

	/**
	 * Delete all files associated with this collection.
	 */
	void deleteFiles() {
		ArrayList<String> urls = this.getPaths();
		ResourceFiles.deleteFiles(urls);
	}

	/**
	 * Local file names for all urls of this collection.
	 */
	ArrayList<String> getFilenames() {
		ArrayList<String> urls = getUrls(false);
		return ResourceFiles.getFileNames(urls);
	}

	TrackInfo getTrack(int id) {
		TrackInfo track = null;
		// An id at or past the end of tracks gives null.
		if (id < this.tracks.length) {
			track = tracks[id];
		}
		return track;
	}

	ArrayList<TrackInfo> getTracks() {
		ArrayList<TrackInfo> arrTracks = new ArrayList<>();
		for (TrackInfo track : tracks) {
			arrTracks.add(track);
		}
		return arrTracks;
	}

	ArrayList<String> getUrls(String keynote) {

		ArrayList<String> arrUrls = new ArrayList<>();

		// An unknown keynote gives an empty list rather than null.
		SoundPack selectedKeynoteSet = multisamples.get(keynote);
		if (selectedKeynoteSet != null) {
			ArrayList<String> urlsMultisample = selectedKeynoteSet.getUrls();
			arrUrls.addAll(urlsMultisample);
		}

		return arrUrls;
	}

	ArrayList<String> getUrls(int sampleType, String keynote) {

		ArrayList<String> arrUrls = new ArrayList<>();

		SoundPack selectedKeynoteSet = multisamples.get(keynote);
		if (selectedKeynoteSet != null) {
			// sampleType is passed on to SoundPack.getUrls unchanged.
			ArrayList<String> urlsMultisample = selectedKeynoteSet.getUrls(sampleType);
			arrUrls.addAll(urlsMultisample);
		}

		return arrUrls;
	}

    /**
     * @param filter Passed on to the sync 4 sample sets.
     * @return Urls associated with this collection.
     */
	ArrayList<String> getUrls(boolean filter) {

        ArrayList<String> urls = new ArrayList<>();

        // A sync-only collection takes its samples from the sync-8 cells alone, while other
        // collections gather both sync-4 sides, every keynote SoundPack and the tuning set. Tracks
        // and the talk track are added in both cases. The list can hold duplicates, and
        // getNumFiles counts distinct urls.
        final boolean syncOnly = isSyncOnly();

        if (!syncOnly) {

            urls.addAll(multisamplesSync4_1.getUrls(filter));
            urls.addAll(multisamplesSync4_2.getUrls(filter));

            for (SoundPack multisample : multisamples.values()) {
                ArrayList<String> urlsMultisample = multisample.getUrls();
                urls.addAll(urlsMultisample);
            }

            if (hasTuning()) {
                ArrayList<String> urlsMultisample = multisamplesTuning.getUrls();
                urls.addAll(urlsMultisample);
            }

        } else {

            // The sync-8 set is always asked with false, whatever filter was passed.
            urls = multisamplesSync8.getUrls(false);
        }

        if (hasTracks()) {
            for (TrackInfo track : tracks) {
                urls.add(track.getUrl());
            }
        }

        if (hasTrackTalk()) {
            urls.add(trackTalk.getUrl());
        }

        return urls;
    }

	/**
	 * @return id of this collection
	 */
    int getId() {
        int id = Integer.parseInt(this.id);
		return id;
	}

	int getIdCollectionSync1() {
		// Falls back to the sync-8 id when there is no left sync-4 side, and to 0 when neither set
		// exists.
		return multisamplesSync4_1 != null ? multisamplesSync4_1.getId() :
				multisamplesSync8 != null ? multisamplesSync8.getId() :
                        0;
	}

    int getIdCollectionSync2() {
		return multisamplesSync4_2 != null ? multisamplesSync4_2.getId() : 0;
    }

    int getNumFiles() {

        Set<String> setUrls = new HashSet<>(this.getUrls(false));

        int numFiles = setUrls.size();

        return numFiles;
    }

    public int getOrder() {
        // "5" gives 5 and an empty order gives -1.
        return !"".equals(this.order) ? Integer.parseInt(this.order) : -1;
    }

    String getKey() { return this.keys != null && !this.keys.isEmpty() ? this.keys.get(0) : "NO KEY"; }

    ArrayList<String> getKeyDual() {

		// Works on a clone so keys itself is not changed. A single key is repeated so the result
		// has two entries, e.g. [Ab] becomes [Ab, Ab].
		ArrayList<String> tempKeys = (ArrayList<String>) this.keys.clone();

		if (!isDualKey()) {
			tempKeys.add(keys.get(0));
		}

		return tempKeys;
    }

    /**
     * @return Tempo
     */
    double getBpm() {

        double _bpm = 0.0;

        // A missing or empty bpm gives 0.0, and any other text goes through Double.parseDouble.
        if (this.bpm != null && !this.bpm.isEmpty()) {
            _bpm = Double.parseDouble(this.bpm);
        }

        return _bpm;
    }

    /**
     * @return  Interval between the dual keys of the collection.
     */
    int intervalDualKey() {

		int semitones = 0;

		// getKeyDual always yields two entries, so index 1 exists even for a single-key
		// collection.
		ArrayList<String> keys = getKeyDual();

		String keyFirst = keys.get(0);
		String keyOther = keys.get(1);

		AudioEngine soundEngine = AudioEngine.getInstance();
		semitones = soundEngine.pitchBetweenKeys(keyFirst, keyOther, true);

		return semitones;
    }

    boolean isDualKey() { return this.keys.size() == 2; }

	/**
	 * Category String List
	 *
	 * @return Category String List
	 */
	List<String> getCategories() {
		List<String> list = new ArrayList<>();
		if (categories != null) {
			list = new ArrayList<>(Arrays.asList(categories));
        }
		return list;
    }
    public boolean isFilesDownloaded() {
        ArrayList<String> filenames = getFilenames();

        int nFiles = filenames.size();

        // Each file name must exist in the collections directory: the first missing one returns
        // false, and an empty list returns true.
        for (int i = 0; i < nFiles; i++) {
            String filename = filenames.get(i);
            File file = new File(ResourceFiles.getCollectionsDir(), filename);
            boolean exists = file.exists();
            if (!exists) return false;
        }

        return true;
    }

    /**
     * Name from the 'channelNames' tag if present, otherwise the channel's own name.
     */
    String getNameAudioChannel(AudioChannels.ChannelState channelState) {

        String nameAudioChannel;
        if (namesChannels != null) {
            // When names are present, an index past their end gives an empty string rather than
            // the channel's own name; with two names, channelIndex 2 gives "".
            final boolean validIndex = channelState.channelIndex  < namesChannels.length;
            nameAudioChannel = validIndex ? namesChannels[channelState.channelIndex] : "";
        } else {
            nameAudioChannel = channelState.getName();
        }

        return nameAudioChannel;
    }

    @Override
    public String toString() {
        String result = this.name + ", id: " + this.id;
		if (this.isSyncOnly()) result += " (sync only)";
		return result;
    }

    Version getVersionMinimum() {
        return this.versionMinimum;
    }

    Version getVersionMaximum() {
        return this.versionMaximum;
    }

    boolean isDevelopment() {
		int devCode = getDeveloperCode();
		boolean isCodeDeveloper = devCode != developerCodeInvalid;
		return isCodeDeveloper;
    }

    int getDeveloperCode() {

        // Starts from the sentinel: a null code keeps it, 0 is mapped to it, and a parse exception
        // is caught before the assignment so the sentinel stays. For example, "42" gives 42, while
        // "0" or "x" gives the sentinel.
        int codeInt = developerCodeInvalid;

        try {
            String codeStr = this.developerCode;
            if (codeStr != null) {
                codeInt = Integer.parseInt(developerCode);
            }
            if (codeInt == 0) {
                codeInt = developerCodeInvalid;
            }
        } catch (Exception ignored) { }

        return codeInt;
    }

	boolean hasTriggerSequences() {
		return modelSequenceNormal != null &&
				modelSequenceSpecial != null;
	}
}
