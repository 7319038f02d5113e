package com.galteno.whooptriggerz;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native audio library (libAudioEngineAndroid) that AudioEngine loads: a
 * Robolectric shadow, listed in robolectric.properties, that skips AudioEngine's
 * System.loadLibrary and answers its native methods. It plays no sound. It keeps what the app
 * loads and plays (keys, trigger groups and sequences, sync groups with their pads, channels and
 * beat clock, tracks, volume and bpm) and answers from that state; beats and unload responses
 * come back through AudioEngine.eventOccurred on the main looper, as from the native side.
 */
@Implements(AudioEngine.class)
public class ShadowAudioEngine {
    static final String NO_KEY = "NO KEY";
    static final List<String> KEYS = Arrays.asList("C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B");
    /** A track's nominal length while it plays: its position advances over this time. */
    static final long TRACK_MILLIS = 120_000;

    @RealObject AudioEngine engine;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private String key = NO_KEY;
    private String keyRoot = NO_KEY;
    private double volume = 1.0;
    private double bpm;
    private int beatSync;
    private boolean countInEnabled;
    private boolean detectingKey;

    /** Trigger groups: each slot's files, what plays, and the last trigger played. */
    private final Map<String, Map<Integer, String[]>> triggerGroups = new HashMap<>();
    private final Map<String, Integer> playingTriggers = new HashMap<>();
    private final Map<String, Integer> lastPlayed = new HashMap<>();

    private int[][] sequences = new int[][] { {}, {} };
    private int sequence;
    private final int[] sequencePosition = new int[2];

    private final Map<String, SyncGroup> syncGroups = new HashMap<>();
    private int tick;
    private boolean ticking;

    private final List<String[]> tracks = new ArrayList<>();
    private String[] talkTrack;
    private int selectedTrack = -1;
    private boolean playingTrack;
    private boolean playingTalk;
    private double trackPosition;
    private long trackStarted;

    /** One sync group: its pads (with the sync master first, where there is one) and channels. */
    private static class SyncGroup {
        int pads;
        boolean master;
        double bpm;
        int selected = -1;
        int queued = -1;
        boolean playing;
        boolean countingIn;
        int countInTicks;
        int ticks;
        final boolean[] muted = new boolean[5];
        final boolean[] muteQueued = new boolean[5];
    }

    /**
     * Replaces AudioEngine's static initializer, so the native library is never loaded, unlike the
     * real class.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // region engine

    @Implementation
    protected void init(String licensekey, int samplerate, int framebufferlength, boolean audioinput, String baseDir, String beatSyncPath, Object preloadedTriggers) {
        if (!new File(beatSyncPath).isFile()) {
            throw new DataException("Beat sync clip not found: " + beatSyncPath);
        }
        running = false;
    }

    @Implementation protected void start() { running = true; }
    @Implementation protected void stop() { pauseAll(true); running = false; }
    @Implementation protected boolean isRunning() { return running; }
    @Implementation protected void setVolume(double volume) { this.volume = Math.max(0, Math.min(1, volume)); }
    @Implementation protected double volume() { return volume; }
    @Implementation protected void setBpm(double bpm) { this.bpm = bpm; }
    @Implementation protected double bpm() { return bpm; }
    @Implementation protected void setBeatSync(int type) { beatSync = type; }
    @Implementation protected int beatSync() { return beatSync; }
    @Implementation protected void doCountIn(boolean countIn) { countInEnabled = countIn; }

    @Implementation
    protected boolean isPlaying() {
        return !playingTriggers.isEmpty() || playingTrack || playingTalk
                || syncGroups.values().stream().anyMatch(group -> group.playing || group.countingIn);
    }

    @Implementation
    protected void pauseAll(boolean immediate) {
        playingTriggers.clear();
        for (SyncGroup group : syncGroups.values()) {
            group.playing = group.countingIn = false;
        }
        pauseTrack();
        playingTalk = false;
    }

    @Implementation protected void doFade() { pauseAll(false); }
    @Implementation protected void doFadeLong() { pauseAll(false); }
    @Implementation protected void doFadeMedium() { pauseAll(false); }

    @Implementation
    protected void doFadeTriggerGroup(String name, boolean longFadeout) {
        pauseAllGroup(name, false);
    }

    @Implementation
    protected void pauseAllGroup(String name, boolean immediate) {
        playingTriggers.remove(name);
        SyncGroup group = syncGroups.get(name);
        if (group != null) {
            group.playing = group.countingIn = false;
        }
    }

    // endregion

    // region keys

    private static int pitch(String key) {
        return KEYS.indexOf(key);
    }

    private static String keyAt(int pitch) {
        return KEYS.get(Math.floorMod(pitch, 12));
    }

    @Implementation protected String key() { return key; }
    @Implementation protected String keyRoot() { return keyRoot; }
    @Implementation protected void setKeyRoot(String root) { keyRoot = root; }
    @Implementation protected boolean isKeyValid(String key, boolean zeroGroupTest) { return pitch(key) >= 0; }
    @Implementation protected int pitchFromKey(String key) { return pitch(key); }
    @Implementation protected String keyFromPitch(int pitch) { return keyAt(pitch); }

    @Implementation
    protected void setKey(String key) {
        if (pitch(key) < 0) {
            throw new DataException("Invalid key: " + key);
        }
        this.key = key;
    }

    @Implementation
    protected String keyFromKeyWithInterval(String key, int interval) {
        return pitch(key) < 0 ? NO_KEY : keyAt(pitch(key) + interval);
    }

    @Implementation protected String keyHelperIncrement(String key) { return keyFromKeyWithInterval(key, 1); }
    @Implementation protected String keyHelperDecrement(String key) { return keyFromKeyWithInterval(key, -1); }

    @Implementation
    protected String keyIncrement() {
        setKey(keyHelperIncrement(key));
        return key;
    }

    @Implementation
    protected String keyDecrement() {
        setKey(keyHelperDecrement(key));
        return key;
    }

    /**
     * Ascending: the signed distance to the nearer side, -5 to 6 (how far a key was moved up or
     * down). Otherwise the distance upwards, 0 to 11 (the tuning reference's index).
     */
    @Implementation
    protected int pitchBetweenKeys(String key1, String key2, boolean ascending) {
        if (pitch(key1) < 0 || pitch(key2) < 0) {
            return 0;
        }
        int up = Math.floorMod(pitch(key2) - pitch(key1), 12);
        return !ascending || up <= 6 ? up : up - 12;
    }

    /**
     * The nearest of the roots whose multisample lists the app loads.
     */
    @Implementation
    protected String keyMultisampleRoot(String key) {
        if (pitch(key) < 0) {
            return NO_KEY;
        }
        String nearest = NO_KEY;
        int distance = 12;
        for (String root : MainActivity.keyNames) {
            int d = Math.abs(pitchBetweenKeys(root, key, true));
            if (pitch(root) >= 0 && d < distance) {
                nearest = root;
                distance = d;
            }
        }
        return nearest;
    }

    @Implementation protected void startKeyDetection() { detectingKey = true; }
    @Implementation protected void restartKeyDetection() { detectingKey = true; }
    @Implementation protected boolean isDetectingKey() { return detectingKey; }

    /** No microphone here: no key is heard. */
    @Implementation protected String keyDetecting() { return NO_KEY; }

    @Implementation
    protected String stopKeyDetection(boolean confirm) {
        detectingKey = false;
        return NO_KEY;
    }

    @Implementation
    protected String toggleKeyDetection(boolean keyOverride) {
        detectingKey = !detectingKey;
        return NO_KEY;
    }

    // endregion

    // region triggers

    private static void requireFiles(Object[] paths) {
        for (Object path : paths) {
            if (!"".equals(path) && !new File((String) path).isFile()) {
                throw new DataException("File not found: " + path);
            }
        }
    }

    @Implementation
    protected void loadTrigger(String name, int index, Object[] paths, boolean loop, boolean triggerSequenceEnabled, boolean special, String multisampleKeyRoot, double volume) {
        requireFiles(paths);
        String[] files = Arrays.copyOf(paths, paths.length, String[].class);
        triggerGroups.computeIfAbsent(name, group -> new HashMap<>()).put(index, files);
    }

    @Implementation protected int numTriggerGroups() { return triggerGroups.size() + syncGroups.size(); }

    @Implementation
    protected boolean triggerGroupExists(String name) {
        return triggerGroups.containsKey(name) || syncGroups.containsKey(name);
    }

    private boolean hasTrigger(String name, int index) {
        String[] files = triggerGroups.getOrDefault(name, new HashMap<>()).get(index);
        return files != null && files.length > 0;
    }

    /** A group plays one trigger at a time: a new one takes over. */
    @Implementation
    protected void play(String name, int index, boolean immediate) {
        if (hasTrigger(name, index)) {
            playingTriggers.put(name, index);
            lastPlayed.put(name, index);
        }
    }

    @Implementation
    protected boolean togglePlay(String name, int index, boolean force) {
        if (!hasTrigger(name, index)) {
            return false;
        }
        if (isPlayingTrigger(name, index)) {
            playingTriggers.remove(name);
        } else {
            play(name, index, force);
        }
        return true;
    }

    @Implementation
    protected void pause(String name, int index, boolean immediate) {
        if (isPlayingTrigger(name, index)) {
            playingTriggers.remove(name);
        }
    }

    @Implementation
    protected boolean isPlayingTrigger(String name, int index) {
        Integer playing = playingTriggers.get(name);
        return playing != null && playing == index;
    }

    /**
     * The last trigger played in the group; with includeStopped false, only while it plays.
     */
    @Implementation
    protected int lastPlayedTrigger(String name, boolean includeStopped) {
        Integer last = lastPlayed.get(name);
        if (last == null || (!includeStopped && !isPlayingTrigger(name, last))) {
            return -1;
        }
        return last;
    }

    @Implementation protected void resetLastPlayedTriggers() { lastPlayed.clear(); }

    @Implementation
    protected void loadTriggerSequence(int[] normalSequence, int[] specialSequence) {
        sequences = new int[][] { normalSequence, specialSequence };
        resetTriggerSequence();
    }

    @Implementation protected void setTriggerSequence(int sequence) { this.sequence = sequence; }

    @Implementation
    protected void resetTriggerSequence() {
        Arrays.fill(sequencePosition, 0);
    }

    /**
     * The trigger that the sequence plays next; advance moves the sequence on past it.
     */
    @Implementation
    protected int nextTriggerSequence(boolean advance) {
        int[] steps = sequences[sequence];
        if (steps.length == 0) {
            return 0;
        }
        int position = sequencePosition[sequence] % steps.length;
        if (advance) {
            sequencePosition[sequence] = (position + 1) % steps.length;
        }
        return steps[position];
    }

    /** After a trigger is played by hand, the sequence goes on from that trigger. */
    @Implementation
    protected void syncTriggerSequence(int trigger) {
        int[] steps = sequences[sequence];
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] == trigger) {
                sequencePosition[sequence] = (i + 1) % steps.length;
                return;
            }
        }
    }

    // endregion

    // region unloading

    private void respondToUnload() {
        engine.eventOccurred(AudioEngine.eventSystemPerformUnloadResponse, new Integer[0]);
    }

    @Implementation
    protected boolean unloadRequest() {
        triggerGroups.clear();
        playingTriggers.clear();
        lastPlayed.clear();
        syncGroups.clear();
        tracks.clear();
        talkTrack = null;
        selectedTrack = -1;
        playingTrack = playingTalk = false;
        respondToUnload();
        return true;
    }

    @Implementation
    protected boolean unloadRequestTriggerGroup(String name) {
        boolean exists = triggerGroupExists(name);
        triggerGroups.remove(name);
        playingTriggers.remove(name);
        syncGroups.remove(name);
        respondToUnload();
        return exists;
    }

    @Implementation protected boolean startUnloadResponse() { return true; }
    @Implementation protected boolean finishUnloadResponse() { return true; }

    // endregion

    // region sync groups

    @Implementation
    protected void loadTriggerGroupSync(String groupName, Object[] drumList, Object[] bassList, Object[] musicList, Object[] vocalList, Object[] vocalBackgroundList, String masterPath, String key, double bpm) {
        Object[][] channels = { drumList, bassList, musicList, vocalList, vocalBackgroundList };
        SyncGroup group = new SyncGroup();
        for (Object[] channel : channels) {
            requireFiles(channel);
            group.pads = Math.max(group.pads, channel.length);
        }
        if (!masterPath.isEmpty()) {
            requireFiles(new Object[] { masterPath });
            group.master = true;
        }
        group.bpm = bpm;
        syncGroups.put(groupName, group);
        if (this.bpm == 0) {
            this.bpm = bpm;
        }
    }

    private SyncGroup group(String name) {
        SyncGroup group = syncGroups.get(name);
        if (group == null) {
            throw new DataException("No sync group: " + name);
        }
        return group;
    }

    /**
     * A pad chosen while its group plays is queued until the next bar; otherwise it is selected.
     * Without reset, choosing the selected or queued pad again drops it.
     */
    @Implementation
    protected void selectSyncTrigger(String name, int trigger, boolean reset) {
        SyncGroup group = group(name);
        if (trigger < 0 || trigger >= group.pads + (group.master ? 1 : 0)) {
            group.selected = group.queued = -1;
        } else if (!reset && trigger == group.queued) {
            group.queued = -1;
        } else if (!reset && trigger == group.selected) {
            group.selected = -1;
        } else if (group.playing && group.selected >= 0) {
            group.queued = trigger;
        } else {
            group.selected = trigger;
            group.queued = -1;
        }
    }

    @Implementation protected int selectedSyncTrigger(String name) { return group(name).selected; }
    @Implementation protected int queuedSyncTrigger(String name) { return group(name).queued; }
    @Implementation protected boolean isCountingIn() { return syncGroups.values().stream().anyMatch(group -> group.countingIn); }

    @Implementation
    protected boolean isPlayingGroup(String name) {
        SyncGroup group = syncGroups.get(name);
        return group != null ? group.playing || group.countingIn : playingTriggers.containsKey(name);
    }

    @Implementation
    protected void playSync(String name) {
        SyncGroup group = group(name);
        if (group.playing || group.countingIn) {
            return;
        }
        group.ticks = 0;
        group.countingIn = countInEnabled;
        group.countInTicks = 0;
        group.playing = !countInEnabled;
        startClock();
    }

    @Implementation
    protected boolean togglePlaySync(String name) {
        SyncGroup group = group(name);
        if (group.playing || group.countingIn) {
            group.playing = group.countingIn = false;
            return false;
        }
        playSync(name);
        return true;
    }

    /** The position within the current bar, 0 to 1. */
    @Implementation
    protected double positionFractional(String name) {
        SyncGroup group = syncGroups.get(name);
        return group != null && group.playing ? (group.ticks % 8) / 8.0 : 0;
    }

    @Implementation
    protected boolean[] isMutedChannel(String name, int channel) {
        SyncGroup group = syncGroups.get(name);
        if (group == null || channel < 0 || channel >= group.muted.length) {
            return new boolean[0];
        }
        return new boolean[] { group.muted[channel], group.muteQueued[channel] };
    }

    @Implementation
    protected void setMuteChannel(String name, int channel, boolean mute) {
        SyncGroup group = group(name);
        group.muted[channel] = mute;
        group.muteQueued[channel] = false;
    }

    /** While the group plays the change waits for the next bar. */
    @Implementation
    protected boolean toggleMuteChannel(String name, int channel) {
        SyncGroup group = group(name);
        if (group.playing) {
            group.muteQueued[channel] = !group.muteQueued[channel];
        } else {
            group.muted[channel] = !group.muted[channel];
        }
        return group.muted[channel] != group.muteQueued[channel];
    }

    private double tickBpm() {
        return bpm > 0 ? bpm : 120;
    }

    private void startClock() {
        if (!ticking) {
            ticking = true;
            handler.postDelayed(this::tick, (long) (30_000 / tickBpm()));
        }
    }

    /**
     * Eighth-note clock of the playing groups: a count-in of one bar reports each tick as a
     * count-in beat, play reports plain beats; at each bar queued pads and mutes take effect.
     */
    private void tick() {
        boolean active = false;
        boolean countingIn = false;
        for (SyncGroup group : syncGroups.values()) {
            if (group.countingIn) {
                countingIn = true;
                if (++group.countInTicks >= 8) {
                    group.countingIn = false;
                    group.playing = true;
                }
            } else if (group.playing) {
                if (++group.ticks % 8 == 0) {
                    if (group.queued >= 0) {
                        group.selected = group.queued;
                        group.queued = -1;
                    }
                    for (int channel = 0; channel < group.muted.length; channel++) {
                        group.muted[channel] ^= group.muteQueued[channel];
                        group.muteQueued[channel] = false;
                    }
                }
            }
            active |= group.playing || group.countingIn;
        }
        ticking = false;
        if (active) {
            engine.eventOccurred(AudioEngine.eventTypeBeat, new Integer[] { tick++, countingIn ? 1 : 0 });
            startClock();
        }
    }

    // endregion

    // region tracks

    @Implementation
    protected void loadTrack(String path, boolean parseBpm, String key, double bpm, boolean talk) {
        requireFiles(new Object[] { path });
        String[] track = { path, key, String.valueOf(bpm) };
        if (talk) {
            talkTrack = track;
        } else {
            tracks.add(track);
        }
    }

    /** Selecting a track stops the one playing and takes on its key and bpm. */
    @Implementation
    protected boolean selectTrack(int index) {
        if (index < 0 || index >= tracks.size()) {
            return false;
        }
        pauseTrack();
        selectedTrack = index;
        trackPosition = 0;
        String[] track = tracks.get(index);
        if (pitch(track[1]) >= 0) {
            key = track[1];
        }
        bpm = Double.parseDouble(track[2]);
        return true;
    }

    @Implementation protected int selectedTrack() { return selectedTrack; }

    @Implementation
    protected int trackIncrement() {
        selectTrack(selectedTrack + 1);
        return selectedTrack;
    }

    @Implementation
    protected int trackDecrement() {
        selectTrack(selectedTrack - 1);
        return selectedTrack;
    }

    @Implementation
    protected void playTrack() {
        if (selectedTrack >= 0 && !playingTrack) {
            playingTrack = true;
            trackStarted = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    protected void pauseTrack() {
        trackPosition = positionTrackFractional();
        playingTrack = false;
    }

    @Implementation
    protected boolean togglePlayTrack() {
        if (playingTrack) {
            pauseTrack();
        } else {
            playTrack();
        }
        return playingTrack;
    }

    @Implementation protected boolean isPlayingTrack() { return playingTrack; }

    @Implementation
    protected double positionTrackFractional() {
        if (!playingTrack) {
            return trackPosition;
        }
        return Math.min(1, trackPosition + (SystemClock.uptimeMillis() - trackStarted) / (double) TRACK_MILLIS);
    }

    @Implementation
    protected void seekTrackFractional(double fraction) {
        trackPosition = Math.max(0, Math.min(1, fraction));
        trackStarted = SystemClock.uptimeMillis();
    }

    @Implementation
    protected boolean togglePlayTrackTalk() {
        playingTalk = talkTrack != null && !playingTalk;
        return playingTalk;
    }

    @Implementation protected void pauseTrackTalk() { playingTalk = false; }
    @Implementation protected boolean isPlayingTrackTalk() { return playingTalk; }

    // endregion
}
