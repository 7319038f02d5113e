/*
 * Java side of a native audio engine loaded from the AudioEngineAndroid library, shared as one
 * instance. init(Activity) copies bundled clips to disk and picks the sample rate and buffer
 * length from the device and stored preferences. It then configures and starts the native engine.
 * load pushes a collection into native code: either sync pads, tuning, twenty triggers and trigger
 * sequences, or a list of tracks. Native callbacks enter through eventOccurred and are replayed on
 * the main thread, where beat events go to delegate and unload responses run the one completion
 * stored by unload or unloadTriggerGroup.
 */
package com.galteno.whooptriggerz;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class AudioEngine {
    public static final int BEAT_SYNC_NONE = 0;
    public static final int BEAT_SYNC_BAR = 1;
    public static final int BEAT_SYNC_TRIGGER = 2;
    public static final int BEAT_SYNC_TRIGGER_AUTOPLAY = 3;

    /**
     * Buffer-size choice stored as its int value under the preference Audio Engine BufferSize;
     * SMALL forces 480 frames, while DEFAULT defers to what the device reports.
     */
    public enum BufferSize {
        DEFAULT(0), SMALL(1);

        private final int value;
        BufferSize(int value) {
            this.value = value;
        }

        /**
         * Any stored value other than 0 or 1 yields null.
         */
        public static BufferSize fromValue(int value) {
            switch (value) {
                case 0: return DEFAULT;
                case 1: return SMALL;
                default: return null;
            }
        }

        public int getValue() { return value; }

        @Override
        public String toString() {
            switch (value) {
                case 1:
                    return "Small";
                case 0:
                    return "Default";
                default:
                    return "Invalid";
            }
        }
    }

    private final static String TAG = "AudioEngine";
    /**
     * Compared against the type passed to eventOccurred; handleEvent ignores any other type.
     */
    static final String eventSystemPerformUnloadResponse = "Perform Unload Response";
    static final String eventTypeBeat = "Beat";
    /**
     * Single slot for the pending unload completion; a second unload request before the response
     * replaces the earlier completion, which then never runs.
     */
    Runnable completionBlockUnload;
    /**
     * Receives beat callbacks; while it is null, beats are dropped.
     */
    ResultListener delegate;

    private static AudioEngine instance;

    private final static long FADEOUT_WAIT_MS = 330;

    static {
        // Runs once when the class initializes, before any native method can be called.
        System.loadLibrary("AudioEngineAndroid");
    }

    private AudioEngine() {

    }

    private void handleEvent(String type, Integer args[]) {
        switch (type) {
            case eventTypeBeat:
                // Beat events carry the beat number and a downbeat flag, where any positive second
                // value means downbeat; events with any other argument count are ignored.
                if (args.length == 2) {
                    int beat = args[0];
                    boolean downbeat = args[1] > 0;
                    if (delegate != null) {
                        delegate.onResult(beat, downbeat);
                    }
                }
                break;
            case eventSystemPerformUnloadResponse:
                // The completion runs after startUnloadResponse and before finishUnloadResponse,
                // and is cleared so it fires at most once. Finishing happens only when start
                // reported true.
                boolean finished = startUnloadResponse();
                if (completionBlockUnload != null) {
                    completionBlockUnload.run();
                    completionBlockUnload = null;
                }
                if (finished) {
                    finishUnloadResponse();
                }
                break;
        }
    }

    private void applyKey(final String key) {
        // Last step of setKey(key, collection), whether or not triggers were reloaded first.
        setKey(key);
        resetTriggerSequence();
    }

    private void loadTriggersThenRun(final Collection collection, final String key, final Runnable runThis) {
        try {
            loadTriggerGroup(collection, key);
        }
        catch (Exception ex) {
        }
        // runThis runs even when loading throws, so the key is applied with whatever triggers did
        // load.
        runThis.run();
    }

    // called by native code
    @SuppressWarnings("unused")
    public void eventOccurred(final String type, final Integer args[]) {
        // Posting to the main looper makes handleEvent, the delegate and unload completions run on
        // the UI thread, in the order the events were posted.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runThis = () -> handleEvent(type, args);
        handler.post(runThis);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    BufferSize getBufferSize() {
        BufferSize defaultSize = getBufferSizeDefault();
        // A stored preference, written by setBufferSize, wins over the device default; an
        // unrecognised stored value gives null.
        BufferSize size = PreferenceStore.hasKey("Audio Engine BufferSize") ? BufferSize.fromValue(PreferenceStore.getInt("Audio Engine BufferSize")) : defaultSize;
        return size;
    }

    BufferSize getBufferSizeDefault() {
        BufferSize defaultSize = BufferSize.DEFAULT;
        // Devices matched by isSamsung or isGooglePixel default to SMALL.
        if (isSamsung() || isGooglePixel()) {
            defaultSize = BufferSize.SMALL;
        }
        return defaultSize;
    }

    private int getBufferLength(Activity activity) {
        int defaultFramebufferLength = 960;
        BufferSize buffersize = getBufferSize();
        // Example: SMALL gives 480 frames. DEFAULT on API 17 or later uses the frames-per-buffer
        // value the device reports, and stays at 960 when the property is absent or on older
        // releases.
        switch (buffersize) {
            case SMALL:
                defaultFramebufferLength = 480;
                break;
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

                    String property = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                    if (property != null) {
                        // parseInt throws if the reported property is not a decimal integer.
                        defaultFramebufferLength = Integer.parseInt(property);
                    }
                    HtmlFileLogger.logInfo("Device audio: preferred buffer size: " + defaultFramebufferLength);
                }
                break;
        }
        int framebufferlength = defaultFramebufferLength;
        return framebufferlength;
    }

    static AudioEngine getInstance() {
        // Lazily creates the single instance; the constructor does nothing, so native state is
        // only set up by init.
        if (instance == null) {
            instance = new AudioEngine();
        }
        return instance;
    }

    private int getSamplerate(Activity activity) {
        int defaultSamplerate = 44100;
        // Samsung and Pixel devices use the standard rate
        if (isSamsung() || isGooglePixel()) {
            defaultSamplerate = 44100;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // On API 17 or later, other devices take the output rate the system reports, keeping
            // 44100 when none is reported.
            String property = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);

            if (property != null) {
                defaultSamplerate = Integer.parseInt(property);
            }
            HtmlFileLogger.logInfo("Device audio: preferred samplerate: " + defaultSamplerate);
        }
        int samplerate = defaultSamplerate;
        return samplerate;
    }

    void init(Activity activity) {
        // Folder creation comes first because the clip copies below write under
        // ResourceFiles.getSystemDir().
        FileUtils.createFolders();

        // copy beat sync clips
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        String beatSyncPath = ResourceFiles.getSystemDir();
        File beatSyncFile = new File(beatSyncPath, "beatsync2.wav");
        // Copied only when missing, so an existing file is kept as is even if the raw resource
        // changes.
        if (!beatSyncFile.exists()) {
            int beatSyncId = resources.getIdentifier("beatsync2", "raw", packageName);
            FileUtils.copyRawResource(resources, beatSyncId, beatSyncFile);
        }

        // create and populate preloaded sample map, copy samples
        Map<String, String> samplesMap = new HashMap<String, String>() {{
            put("Metronome", "metronome.wav");
            put("Cymbal", "cymbal.mp3");
        }};
        for (Map.Entry<String, String> itemSet : samplesMap.entrySet()) {
            String fileName = itemSet.getValue();
            File file = new File(beatSyncPath, fileName);
            if (!file.exists()) {
                fileName = file.getName();
                // The raw resource name is the file name without its last extension; for example,
                // cymbal.mp3 looks up raw/cymbal.
                int sampleId = resources.getIdentifier(fileName.replaceFirst("[.][^.]+$", ""), "raw", packageName);
                FileUtils.copyRawResource(resources, sampleId, file);
            }
        }

        int samplerate = getSamplerate(activity);
        int framebufferlength = getBufferLength(activity);
        // Audio input is enabled exactly when the build needs the audio permission.
        boolean audioinput = AppConfig.needsAudioPermission();
        String licensekey = AppConfig.getLicenseKey();
        HtmlFileLogger.logInfo("Initializing audio engine: samplerate: " + samplerate + ", buffer size: " + framebufferlength + ", input " + (audioinput ? "enabled" :  "disabled"));
        // Sample rate and buffer length are fixed here, so a later setBufferSize only takes effect
        // on the next init.
        init(licensekey, samplerate, framebufferlength, audioinput, ResourceFiles.getBaseDir(), beatSyncFile.getAbsolutePath(), samplesMap);
        if (AppConfig.isScaleJunkieBuild()) {
            doCountIn(true);
        }
        // start is issued only after the native init has received its configuration.
        start();
    }

    boolean isGooglePixel() {
        // The manufacturer must match in full, ignoring case, while the model check is a
        // case-insensitive substring search on Build.MODEL.
        return Build.MANUFACTURER.equalsIgnoreCase("Google") && Pattern.compile(Pattern.quote("Pixel"), Pattern.CASE_INSENSITIVE).matcher(Build.MODEL).find();
    }

    public boolean isKeyValid(String key) {
        // The single-argument form always passes false for the zero-group test.
        boolean keyvalidgroupzerotest = false;
        return isKeyValid(key, keyvalidgroupzerotest);
    }

    boolean isSamsung() {
        return Build.MANUFACTURER.equalsIgnoreCase("Samsung");
    }

    public void load(Collection collection, String rootKey, String multisampleKey) {
        try {
            // Collections without tracks take the trigger path. The key root is set before the
            // sync pads load, and the multisample key is set last, after the triggers and
            // sequences exist.
            if (!collection.hasTracks()) {
                // Beat sync
                setBeatSync(collection.beatSyncType(true));

                // Set key
                setKeyRoot(rootKey);

                // Load sync master+pads
                loadSyncPads(collection);

                // Load tuning
                loadTuning(collection);

                // Load triggers
                loadTriggerGroup(collection, multisampleKey);

                // Load trigger sequence
                loadTriggerSequence(collection);

                // Set key
                setKey(multisampleKey);
            }
            else {
                loadTracks(collection);
            }
        } catch (Exception ex) {
            // Any failure unloads everything loaded so far, with no completion, before rethrowing
            // to the caller.
            unload(null);
            throw ex;
        }
    }

    public void loadTracks(Collection collection) {
        ArrayList<TrackInfo> tracks = collection.getTracks();
        TrackInfo talkTrack = collection.getTalkTrack();
        for (TrackInfo track : tracks) {
            // Regular tracks pass false for parseBpm and talkTrack, taking key and BPM from
            // TrackInfo.
            loadTrack(track.getPath(), false, track.getKey(), track.getBpm(), false);
        }
        if (talkTrack != null) {
            loadTrack(talkTrack.getPath(), false, talkTrack.getKey(), talkTrack.getBpm(), true);
        }
        // With tracks loaded, the first one is selected and its key is saved under Key; an empty
        // list leaves both the selection and the preference untouched.
        if (!tracks.isEmpty()) {
            TrackInfo firstTrack = tracks.get(0);
            selectTrack(0);
            PreferenceStore.putString("Key", firstTrack.getKey());
        }
    }

    public void loadTriggerSequence(Collection collection) {
        // Sync-only collections load no trigger sequences.
        if (!collection.isSyncOnly()) {
            loadTriggerSequence(FileUtils.toIntArray(collection.modelSequenceNormal.getSequence()), FileUtils.toIntArray(collection.modelSequenceSpecial.getSequence()));
        }
    }

    public native int beatSync();

    public native double bpm();

    public native void doCountIn(boolean b);

    public native void doFade();

    public native void doFadeLong();

    public native void doFadeMedium();

    public native void doFadeTriggerGroup(String name, boolean long_fadeout);

    public native boolean isCountingIn();

    public native boolean isDetectingKey();

    public native boolean isKeyValid(String key, boolean zerogrouptest);

    public native boolean[] isMutedChannel(String name, int index);

    public native boolean isPlaying();

    public native boolean isPlayingGroup(String name);

    public native boolean isPlayingTrack();

    public native boolean isPlayingTrackTalk();

    public native boolean isPlayingTrigger(String name, int index);

    public native boolean isRunning();

    public native String key();

    public native String keyDecrement();

    public native String keyDetecting();

    public native String keyFromKeyWithInterval(String key, int interval);

    public native String keyFromPitch(int pitch);

    public native String keyHelperDecrement(String key);

    public native String keyHelperIncrement(String key);

    public native String keyIncrement();

    public native String keyMultisampleRoot(String key);

    public native String keyRoot();

    public native int lastPlayedTrigger(String name, boolean negative);

    public native int nextTriggerSequence(boolean special);

    public native int numTriggerGroups();

    public native void pause(String name, int index, boolean immediate);

    public native void pauseAll(boolean immediate);

    public native void pauseAllGroup(String multisampleKey, boolean immediate);

    public native void pauseTrack();

    public native void pauseTrackTalk();

    public native int pitchBetweenKeys(String key1, String key2, boolean ascending);

    public native int pitchFromKey(String key);

    public native void play(String name, int index, boolean immediate);

    public native void playSync(String key);

    public native void playTrack();

    public native double positionFractional(String key);

    public native double positionTrackFractional();

    public native int queuedSyncTrigger(String key);

    public native void resetLastPlayedTriggers();

    public native void resetTriggerSequence();

    public native void restartKeyDetection();

    private native boolean unloadRequest();

    private native boolean unloadRequestTriggerGroup(String key);

    private native boolean startUnloadResponse();

    private native boolean finishUnloadResponse();

    public native void seekTrackFractional(double fraction);

    public native void selectSyncTrigger(String key, int triggerIndex, boolean reset);

    public native boolean selectTrack(int track);

    public native int selectedSyncTrigger(String key);

    public native int selectedTrack();

    public native void setBeatSync(int type);

    public native void setBpm(double bpm);

    public native void setKeyRoot(String root);

    public native void setMuteChannel(String key, int channel, boolean mute);

    public native void setVolume(double volume);

    public native void start();

    public native void startKeyDetection();

    public native void stop();

    public native String stopKeyDetection(boolean confirm);

    public native void syncTriggerSequence(int sequence);

    public native String toggleKeyDetection(boolean keyOverride);

    public native boolean toggleMuteChannel(String key, int channel);

    public native boolean togglePlay(String name, int trigger, boolean force);

    public native boolean togglePlaySync(String key);

    public native boolean togglePlayTrack();

    public native boolean togglePlayTrackTalk();

    public native int trackDecrement();

    public native int trackIncrement();

    public native boolean triggerGroupExists(String triggerGroupRoot);

    public native double volume();

    /**
     * Only stores the choice; getBufferLength reads it during init, hence the restart prompt.
     */
    void setBufferSize(Activity activity, AudioEngine.BufferSize buffersize) {
        PreferenceStore.putInt("Audio Engine BufferSize", buffersize.getValue());
        String toastMessage = "Please restart the app for the changes to take effect";
        ToastUtils.showToast(activity, toastMessage, ToastUtils.ToastDuration.LONG);
    }

    public void setKey(final String key, final Collection collection) {
        Runnable applyKey = () -> applyKey(key);
        // Example: if the Triggers group holds samples for root A and the new key maps to root B,
        // the group is unloaded and then reloaded for the new key inside the unload completion,
        // before applyKey runs. A key with the same root is applied at once.
        if (triggerGroupExists("Triggers")) {
            String multisampleKeyRootBefore = keyRoot();
            String multisampleKeyRootAfter = keyMultisampleRoot(key);
            boolean differentMultisample = !multisampleKeyRootBefore.equals(multisampleKeyRootAfter);

            if (differentMultisample) {
                Runnable loadThenApplyKey = () -> loadTriggersThenRun(collection, key, applyKey);
                // The reload waits for the native unload response, so the key has not been applied
                // yet when this method returns.
                unloadTriggerGroup("Triggers", loadThenApplyKey);
            }
            else {
                applyKey.run();
            }
        }
        else {
            applyKey.run();
        }
    }

    public void setTriggerSequence(MainActivity.TriggerSequence sequence) {
        // TriggerSequenceSpecial maps to 1; every other value maps to 0.
        int index = 0;
        switch (sequence) {
            case TriggerSequenceSpecial:
                index = 1;
                break;
            default:
                break;
        }
        setTriggerSequence(index);
    }
    private native void setTriggerSequence(int sequence);

    public boolean unload(Runnable completion) {
        // The completion is stored before the request so that a response handled afterwards finds
        // it.
        this.completionBlockUnload = completion;
        return unloadRequest();
    }
    public boolean unloadTriggerGroup(String key, Runnable completion) {
        this.completionBlockUnload = completion;
        return unloadRequestTriggerGroup(key);
    }

    private void loadSyncPads(Song song, String key) {
        try {
            // Each stem list is passed as an Object array, together with the sync master path, key
            // and BPM.
            loadTriggerGroupSync(song.getName(), song.getPathsDrums(true).toArray(), song.getPathsBass(true).toArray(), song.getPathsMusic(true).toArray(), song.getPathsVocal(true).toArray(), song.getPathsVocalBackground(true).toArray(), song.getPathSyncMaster(), key, song.getBpm());
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    private void loadSyncPads(Collection collection) {
        if (!collection.isSyncOnly()) {
            // Dual sync sets: the first uses its own key, and the second's key is shifted down by
            // the collection's dual-key interval through keyFromKeyWithInterval.
            String key1 = collection.multisamplesSync4_1.getKey();
            String key2 = keyFromKeyWithInterval(collection.multisamplesSync4_2.getKey(), -collection.intervalDualKey());
            loadSyncPads(collection.multisamplesSync4_1, key1);
            loadSyncPads(collection.multisamplesSync4_2, key2);
        }
        else {
            String key = collection.multisamplesSync8.getKey();
            // The sync-only path pauses any playing track before loading the eight-pad set.
            pauseTrack();
            loadSyncPads(collection.multisamplesSync8, key);
        }
    }

    private void loadTriggerGroup(Collection collection, String key) {
        String multisampleKey = keyMultisampleRoot(key);
        // The multisample root becomes the engine's key root before the triggers load.
        setKeyRoot(multisampleKey);

        // Loads twenty trigger slots. Slots 18 and 19 are flagged special; slot 18 also gets
        // normalSequence true and slot 19 false, while every other slot has both flags false.
        for (int i = 0; i < 20; ++i) {
            boolean special = false;
            boolean normalSequence = false;
            if (i == 18 || i == 19) {
                special = true;
                normalSequence = i == 18;
            }
            // Every slot loads with volume 0 and looping on, and takes its paths per slot and
            // multisample root from the collection.
            double volume = 0;
            boolean loop = true;
            loadTrigger("Triggers", i, collection.getPaths(i, multisampleKey).toArray(new String[0]), special, normalSequence, loop, key, volume);
        }
    }

    private void loadTuning(Collection collection) {
        // One non-looping Tuning trigger is loaded per path, each holding a single file and the
        // key string NO KEY.
        if (collection.hasTuning()) {
            ArrayList<String> paths = collection.multisamplesTuning.getPaths();
            for (int i = 0; i < paths.size(); ++i) {
                double db = 0;
                double volume = db;
                boolean loop = false;
                loadTrigger("Tuning", i, new String[]{paths.get(i)}, false, false, loop, "NO KEY", volume);
            }
        }
    }

    private native void init(String licensekey, int samplerate, int framebufferlength, boolean audioinput, String baseDir, String beatSyncPath, Object preloadedTriggers);

    private native void loadTriggerGroupSync(String groupName, Object[] drumList, Object[] bassList, Object[] musicList, Object[] vocalList, Object[] vocalBackgroundList, String masterPath, String key, double bpm);

    private native void loadTriggerSequence(int[] normalSequence, int[] specialSequence);

    private native void loadTrigger(String key, int index, Object[] paths, boolean loop, boolean trigger_sequence_enabled, boolean special, String multisampleKeyRoot, double volume);

    private native void loadTrack(String path, boolean parseBpm, String key, double bpm, boolean talkTrack);

    private native void setKey(String key);

}
