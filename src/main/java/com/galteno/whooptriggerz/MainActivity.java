/*
 * Hosts one fragment container and drives a shared audio engine through a small state machine of
 * screens: collections list, easy play, pads, two sync play screens and a track player.
 * switchScreen swaps the fragment, and changeState rebinds the buttons of the new layout for an
 * ActivityState and records that state on both the activity and the current fragment. After
 * onResume, a 100 ms repeating runnable polls the engine and repaints key, bpm, pad highlights and
 * progress. Startup runs onCreate, then requestPermissionsThen, then startEngine, which loads the
 * collection list and opens the collections screen. Opening a collection goes through
 * openCollection and loadCollection, then showCollectionScreen. Fields marked @State survive
 * recreation through StateSaver in onSaveInstanceState and onCreate.
 */
package com.galteno.whooptriggerz;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galteno.scalejunkie.R;
import com.galteno.whooptriggerz.helper.AdapterTouchCallback;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.kingfisher.easyviewindicator.RecyclerViewIndicator;
import me.tankery.lib.circularseekbar.CircularSeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zendesk.answerbot.AnswerBotEngine;
import zendesk.chat.ChatEngine;
import zendesk.messaging.Engine;
import zendesk.messaging.MessagingActivity;
import zendesk.messaging.MessagingConfiguration;
import zendesk.support.SupportEngine;

///////////////////////////////////////////////////////////////////////////////////////////////////
public class MainActivity extends AppCompatActivity implements View.OnTouchListener, ResultListener {

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public enum ActivityState {
        /**
         * Easy play and pads each have a normal and a special state, and each sync play screen has
         * a group 1 and a group 2 state. NOT_INITIALIZED is the starting value, and onResume sets
         * it to force changeState to rebind the current screen.
         */
        NOT_INITIALIZED,
        COLLECTIONS,
        EASY_PLAY_NORMAL,
        EASY_PLAY_SPECIAL,
        PADS_NORMAL,
        PADS_SPECIAL,
        SYNC_PLAY_1_GROUP_1,    // count-in
        SYNC_PLAY_1_GROUP_2,    // count-in
        SYNC_PLAY_2_GROUP_1,    // no count-in
        SYNC_PLAY_2_GROUP_2,    // no count-in
        TRACK_PLAYER,
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public enum Screen {
        /**
         * switchScreen picks which fragment to create from this value, and its ordinal goes into
         * the fragment's "id" argument. Reordering the constants therefore changes what that
         * argument means.
         */
        INVALID,
        COLLECTIONS,
        EASY_PLAY,
        PADS,
        SYNC_PLAY_1,
        SYNC_PLAY_2,
        PLAYER,
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    enum TriggerSequence {
        /**
         * Passed straight to the engine by applyTriggerSequence. changeState switches it only when
         * moving between a normal and a non-normal state.
         */
        TriggerSequenceNormal,
        TriggerSequenceSpecial,
    }

    /**
     * Holds the last count-in toast so that a later non-count-in trigger, onPause or onDestroy can
     * cancel it before it times out.
     */
    Toast countInToast = null;

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // State saved across activity recreation
    @State ArrayList<String> categories;
    /**
     * The loaded collection, set by loadCollection. Most play-screen code uses it without a null
     * check, so a collection must be loaded before any screen other than collections is shown.
     */
    @State Collection collection;
    @State ArrayList<Collection> collections;
    @State Slideshow slideshow;
    /**
     * onCreate fills this once with 18 entries, nine per page, each pairing a pad button id with
     * its disabled and active icons. After recreation the list comes back from the bundle and is
     * not refilled.
     */
    @State ArrayList<PadInfo> btnPadsInfo = new ArrayList<>();
    /**
     * Read from the preference store on first creation. toggleFavorite writes it back under the
     * same key each time it changes.
     */
    @State ArrayList<Integer> idsFavoriteCollections = new ArrayList<>();
    /**
     * True when sync play was entered with nothing playing. While it is true, applyBpm only
     * changes the label and refreshUi leaves the label alone. onPlay clears it and then sends the
     * label's tempo to the engine.
     */
    @State boolean isFirstSyncPlay;
    /**
     * Collection id used for names and sync lookups: 0 on the collections screen, the collection's
     * own id on easy play and pads, and one of its two sync collection ids in sync play.
     */
    @State int id;
    int filterMode = FILTER_TYPE_ALL_CATEGORIES;

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @State public ActivityState state = ActivityState.NOT_INITIALIZED;
    /**
     * When true, the repeat button plays the tuning reference for the current key instead of
     * replaying the last trigger. playing any non-tuning trigger turns it off.
     */
    @State public boolean stateTuning = false;

    private final AudioEngine audioEngine = AudioEngine.getInstance();
    private final AudioChannels audioChannels = AudioChannels.getInstance();

    // Main collection controls
    TextView keyText;
    TextView bpmText;
    public RecyclerViewIndicator pageIndicator;
    public RecyclerView slideshowList = null;
    public SlideshowAdapter slideshowAdapter = null;
    public RecyclerView collectionList = null;
    public CollectionAdapter collectionAdapter = null;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so refreshRunnable runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Posts itself again after each run, so once onResume starts it the screen is repainted about
     * every 100 ms until onDestroy removes the callback.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshUi(false);
            handler.postDelayed(this, 100);
        }
    };

    // Categories popup menu
    ListPopupWindow categoriesPopup;

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Key detection timers
    Timer keyDetectionTimer;
    /**
     * Timer tasks run on the timer's own thread; both tasks post their view work to the main
     * looper.
     */
    TimerTask keyDetectionTask;
    Timer keyHoldTimer;
    TimerTask keyHoldTask;

    /**
     * Fed from the touch listener that changeState installs on viewSwipe.
     */
    final GestureDetector gestureDetector = new GestureDetector(new SwipeListener());

    // State management
    boolean resuming;
    /**
     * Set while the user drags the track scrubber, so refreshUi does not move the scrubber under
     * the finger.
     */
    boolean scrubbing;

    /**
     * These two values are also the first two row ids of the categories popup. Each higher id is a
     * category index plus 2.
     */
    static final int FILTER_TYPE_ALL_CATEGORIES = 0;
    static final int FILTER_TYPE_FAVORITES = 1;
    /**
     * Maps the engine's beat sync mode to an icon and a selected flag. onBeatSync reads that flag
     * back to decide the next mode. An unrecognised mode leaves resource at 0, so the button is
     * not touched.
     */
    void updateBeatSyncButton() {
        ImageButton ibBeatSync = (ImageButton)findViewById(R.id.btnBeatSync);
        int beatSync = audioEngine.beatSync();
        int resource = 0;
        boolean selected = true;
        switch (beatSync) {
            case AudioEngine.BEAT_SYNC_NONE: {   // off
                resource = R.drawable.sync_off_button;
                selected = false;
                break;
            }
            case AudioEngine.BEAT_SYNC_BAR: {   // on
                resource = R.drawable.sync_on_button;
                break;
            }
            case AudioEngine.BEAT_SYNC_TRIGGER_AUTOPLAY: {   // auto on
                resource = R.drawable.btn_autoplay_on;
                break;
            }
            case AudioEngine.BEAT_SYNC_TRIGGER: {   // auto off
                resource = R.drawable.btn_autoplay_off;
                selected = false;
                break;
            }
        }
        if (resource > 0) {
            ibBeatSync.setImageResource(resource);
            ibBeatSync.setSelected(selected);
        }
    }

    /**
     * Runs on every popup dismissal, including taps outside it, so the list view and blocker are
     * hidden even when dismissCategoryMenu was not the caller.
     */
    private void onCategoryPopupDismissed() {
        setModalTarget(categoriesPopup.getListView(), false);
    }

    /**
     * Used by sync play and the track player each time their controls are built. It also stores
     * the engine's current key in preferences. In easy play and pads, changeState points btnKey at
     * this activity's onTouch instead.
     */
    private void bindKeyButtons() {
        ImageButton ibKeyUp = (ImageButton)findViewById(R.id.btnKeyUp);
        ibKeyUp.setOnTouchListener(new RepeatTouchListener(400, 200, (view) -> onKeyUpHold(view)));

        ImageButton ibKeyDown = (ImageButton)findViewById(R.id.btnKeyDown);
        ibKeyDown.setOnTouchListener(new RepeatTouchListener(400, 200, (view -> onKeyDownHold(view))));

        ImageButton ibKey = (ImageButton)findViewById(R.id.btnKey);
        ibKey.setOnTouchListener(new RepeatTouchListener(400, 200, (view -> onKeyDoubleTap(view))));

        keyText = (TextView)findViewById(R.id.txtKey);
        persistKey();
    }

    /**
     * Rebinds the bpm buttons and refreshes bpmText, which changeState clears, so refreshUi and
     * the bpm handlers work only after this has run.
     */
    private void bindBpmButtons() {
        ImageButton ibBpmUp = (ImageButton)findViewById(R.id.btnBPMUp);
        ibBpmUp.setOnTouchListener(new RepeatTouchListener(400, 200, view -> bpmUp(view)));
        ImageButton ibBpmDown = (ImageButton)findViewById(R.id.btnBPMDown);
        ibBpmDown.setOnTouchListener(new RepeatTouchListener(400, 200, view -> bpmDown(view)));
        ImageButton ibBpm = (ImageButton)findViewById(R.id.btnBPM);
        ibBpm.setOnTouchListener(new RepeatTouchListener(400, 200, view -> onBpmTap(view)));

        bpmText = (TextView)findViewById(R.id.txtBPM);
    }

    /**
     * Starts from a full copy and removes each collection whose id is not a favorite, so input
     * order is kept. An empty input or an empty favorites list gives an empty result.
     */
    private ArrayList<Collection> filterFavorites(ArrayList<Collection> collections) {
        ArrayList<Collection> favorites = new ArrayList<>();
        favorites.addAll(collections);
        for (Collection collection : collections) {
            if (!idsFavoriteCollections.contains(collection.getId()))
                favorites.remove(collection);
        }
        return favorites;
    }

    private void openWebsite(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getPlaylistUrl()));
        startActivity(browserIntent);
    }

    /**
     * Keeps only collections whose version bounds both pass against the running app version. When
     * extended features are on, the free and paid lists are split: a subscriber on a
     * subscriber-only build gets only paid ones, and everyone else gets free followed by paid.
     * Example: free [A] and paid [B] give [B] or [A, B] before the final sort.
     */
    private ArrayList<Collection> getFilteredCollections() {
        ArrayList<Collection> filteredCollections = new ArrayList<>();

        // Filter unsupported versions
        Version version = AppConfig.getParsedVersion();
        for (Collection collection : collections) {
            boolean withinMaximum = Version.isNewerOrEqual(collection.getVersionMaximum(), version);
            boolean withinMinimum = Version.isOlderOrEqual(collection.getVersionMinimum(), version);
            if (withinMaximum && withinMinimum)
                filteredCollections.add(collection);
        }

        // Free collections first; subscriber-only builds show subscribers only the paid ones
        if (AppConfig.hasExtendedFeatures()) {
            ArrayList<Collection> free = new ArrayList<>();
            ArrayList<Collection> paid = new ArrayList<>();

            for (Collection collection : filteredCollections) {
                if (collection.isFree())
                    free.add(collection);
                else
                    paid.add(collection);
            }
            boolean subscribed = SubscriptionManager.isSubscribed();
            boolean subscriberOnly = AppConfig.isSubscriberOnlyBuild();
            if (subscribed && subscriberOnly)
                filteredCollections = paid;
            else {
                free.addAll(paid);
                filteredCollections = free;
            }
        }

        // Sort in collection order
        Collections.sort(filteredCollections, new Collection.OrderComparator());
        return filteredCollections;
    }

    /**
     * The lyric is refreshed after the engine switch because updateLyric asks the engine for its
     * next trigger in the new sequence.
     */
    private void applyTriggerSequence(TriggerSequence triggerSequence) {
        audioEngine.setTriggerSequence(triggerSequence);
        updateLyric();
    }

    /**
     * Tracks are checked first, so a collection with tracks opens in the player even if it is also
     * sync-only.
     */
    private void showCollectionScreen(Collection selectedCollection) {
        // Open collection into appropriate screen type
        Screen screenType = Screen.INVALID;
        if (selectedCollection.hasTracks())
            screenType = Screen.PLAYER;
        else if (selectedCollection.isSyncOnly())
            screenType = Screen.SYNC_PLAY_1;
        else
            screenType = Screen.EASY_PLAY;
        switchScreen(screenType);
    }

    private boolean isCollectionsState() {
        return state == ActivityState.COLLECTIONS;
    }

    private boolean isEasyPlayState() {
        return state == ActivityState.EASY_PLAY_NORMAL || state == ActivityState.EASY_PLAY_SPECIAL;
    }

    private boolean isPadsState() {
        return state == ActivityState.PADS_NORMAL || state == ActivityState.PADS_SPECIAL;
    }

    /**
     * Passes false for enableBlocker, so updateKeyPanels changes the detection panels only when
     * hiding.
     */
    private void showKeySelector(boolean visible) {
        updateKeyPanels(visible, "NO KEY", false);
    }

    /**
     * Each button is looked up in the current layout and skipped when absent, so this can be
     * called from any screen. Each button shows the stop or fade look while its audio plays.
     */
    private void updatePlayButtons() {
        ImageButton ibPlay = (ImageButton)findViewById(R.id.btnPlay);
        if (ibPlay != null) {
            String collectionName = getCollectionName();
            boolean fade = audioEngine.isPlayingGroup(collectionName);
            ibPlay.setImageResource(fade ? R.drawable.fade_shout : R.drawable.play_shout);
            ibPlay.setSelected(fade);
        }
        ImageButton ibPlayTrack = (ImageButton)findViewById(R.id.btnPlayTrack);
        if (ibPlayTrack != null) {
            boolean stop = audioEngine.isPlayingTrack();
            ibPlayTrack.setImageResource(stop ? R.drawable.play_btn_stop : R.drawable.play_btn_play);
            ibPlayTrack.setSelected(stop);
        }
    }

    /**
     * Runs only in lyrics builds, and requires a loaded collection there. It calls
     * nextTriggerSequence with false, while playNextTrigger passes true before playing. A null
     * lyric leaves the previous text on screen.
     */
    private void updateLyric() {
        if (AppConfig.isLyricsBuild()) {
            // Update lyric panel
            int beatSequence = audioEngine.nextTriggerSequence(false);
            String lyric = collection.getLyric(beatSequence);
            if (lyric != null) {
                TextView txtLyric = (TextView) findViewById(R.id.txtLyric);
                if (txtLyric != null)
                    txtLyric.setText(lyric);
            }
        }
    }

    /**
     * Example: slider value 35 sets volume 0.35, and value 0 switches to the inactive speaker
     * icon.
     */
    void onVolumeChanged(int value) {
        // Convert from int 0 to 100 to real volume from 0.0 to 1.0
        audioEngine.setVolume(value / 100.0);

        // Update speaker icon
        ImageView imgVolume = (ImageView)findViewById(R.id.imgSpeaker);
        if (imgVolume != null)
            imgVolume.setImageResource(value > 0 ? R.drawable.volume : R.drawable.volume_inactive);
    }

    /**
     * In always-enabled builds with audio playing, shows the stop title in the stop color.
     * Otherwise shows the version title, colored by subscription status when extended features
     * exist and in the normal color when they do not.
     */
    private void updateVersionLabel() {
        TextView txtInfo = (TextView)findViewById(R.id.txtVersion);
        if (txtInfo == null)
            return;

        Resources resources = getResources();

        boolean playing = audioEngine.isPlaying();
        String append;
        int fontColor = resources.getColor(R.color.colorTextNormal);
        if (AppConfig.isEnabledAlways() && playing) {
            append = resources.getString(R.string.stop_audio_title);
            fontColor = resources.getColor(R.color.colorTextStop);
        } else {
            append = resources.getString(R.string.version_title);
            if (AppConfig.hasExtendedFeatures()) {
                boolean subscribed = SubscriptionManager.isSubscribed();
                fontColor = resources.getColor(
                        subscribed ? R.color.colorTextEnabled : R.color.colorTextDisabled);
            }
        }

        txtInfo.setText(append);
        txtInfo.setTextColor(fontColor);
    }

    /**
     * Called both from requestPermissionsThen's deferred runnable and from
     * onRequestPermissionsResult.
     */
    private void startEngine() {
        initEngine();
    }

    /**
     * When the collection list load completes, its callback opens the collections screen. Any
     * exception thrown by engine init or by starting the load is shown in an error dialog instead
     * of crashing.
     */
    private void initEngine() {
        try {
            audioEngine.init(this);
            DownloadManager.loadCollectionList(this, () -> {
                showCollectionsScreen();
            });
        }
        catch (Exception exception) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Initialization Error").setMessage(exception.getLocalizedMessage());
            builder.setPositiveButton("Ok", (dialog, which) -> { });
            builder.setIcon(R.drawable.icon);
            builder.show();
        }
    }

    /**
     * Refreshes title, play and talk buttons and rebinds the key, bpm and scrubber listeners each
     * time. changeState, onTalk, onPlayTrack and the track buttons call it after each engine
     * change.
     */
    void updateTrackPlayer() {
        TrackInfo selectedTrack = getSelectedTrack();
        if (selectedTrack != null) {
            // Update title label
            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            if (txtTitle != null)
                txtTitle.setText(selectedTrack.title);
        }

        ImageButton ibPlay = (ImageButton)findViewById(R.id.btnPlayTrack);
        if (ibPlay != null) {
            boolean stop = audioEngine.isPlayingTrack();
            ibPlay.setImageResource(stop ? R.drawable.play_btn_stop : R.drawable.play_btn_play);
            ibPlay.setSelected(stop);
        }
        updateTalkButton();

        bindKeyButtons();
        bindBpmButtons();

        // Progress runs from 0 to 100, so a drag to 25 seeks to fraction 0.25. Only user drags
        // seek, which keeps refreshUi's setProgress calls from feeding back into the engine.
        CircularSeekBar seekbar = findViewById(R.id.seekBarScrubber);
        if (seekbar != null) {
            seekbar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
                    scrubbing = false;
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
                    scrubbing = true;
                }

                @Override
                public void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser) {
                    if (fromUser) {
                        float fraction = progress / 100;
                        audioEngine.seekTrackFractional(fraction);
                    }
                }
            });
        }
    }

    /**
     * Returns null when the engine's index is outside the loaded collection's track list, for
     * example -1 or any index into a collection without tracks.
     */
    private TrackInfo getSelectedTrack() {
        int selectedTrack = audioEngine.selectedTrack();
        ArrayList<TrackInfo> tracks = collection.getTracks();
        if (selectedTrack >= 0 && selectedTrack < tracks.size())
            return tracks.get(selectedTrack);
        return null;
    }

    /**
     * Cancels old timers first so only one poll runs. Each 100 ms tick moves to the main looper,
     * highlights the candidate key while the engine is still detecting, and cancels the timers
     * once detection has ended.
     */
    public void startKeyDetection() {
        // Cancel any running detection timer
        cancelKeyDetectionTasks();

        // Show key selector and detection panels
        updateKeyPanels(true, null, true);

        audioEngine.startKeyDetection();

        // Key detection timer
        keyDetectionTimer = new Timer();
        keyDetectionTask = new TimerTask() {
            @Override
            public void run() {
                // A new handler per tick on the main looper, because the Timer thread must not
                // touch views.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (audioEngine.isDetectingKey()) {
                            // Preemptively highlight possible key
                            String possibleKey = audioEngine.keyDetecting();
                            boolean validKey = !possibleKey.equals("NO KEY");
                            updateKeySelectorHighlight(validKey ? possibleKey : null);
                        }
                        else
                            cancelKeyDetectionTasks();
                        // Clears anything still queued on this tick's handler after the work is
                        // done.
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                }, 0);
            }
        };
        // The first tick comes after 100 ms, then one every 100 ms until cancelKeyDetectionTasks
        // runs.
        keyDetectionTimer.scheduleAtFixedRate(keyDetectionTask, 100, 100);

        // Display countdown
        LinearLayout containerKeyDetection = (LinearLayout)findViewById(R.id.containerKeyDetection);
        if (containerKeyDetection != null)
            containerKeyDetection.setVisibility(View.VISIBLE);
    }

    /**
     * applyResult is passed to the engine, and each call in this class passes false. Whatever the
     * engine does, the poll timers are cancelled and the selector and detection container are
     * hidden.
     */
    public void stopKeyDetection(boolean applyResult) {
        audioEngine.stopKeyDetection(applyResult);
        cancelKeyDetectionTasks();
        showKeySelector(false);

        LinearLayout containerKeyDetection = (LinearLayout)findViewById(R.id.containerKeyDetection);
        if (containerKeyDetection != null)
            containerKeyDetection.setVisibility(View.INVISIBLE);
    }

    /**
     * Nulls both fields after cancelling, so repeated calls, such as one from changeState and
     * another from onDestroy, do nothing.
     */
    private void cancelKeyDetectionTasks() {
        if (keyDetectionTimer != null) {
            keyDetectionTimer.cancel();
            keyDetectionTimer = null;
        }
        if (keyDetectionTask != null) {
            keyDetectionTask.cancel();
            keyDetectionTask = null;
        }
    }

    /**
     * Called by refreshRunnable about every 100 ms and once at the end of changeState. Key, bpm,
     * volume icon and aux button are refreshed on every screen, and the last block depends on
     * which screen state is active.
     */
    private void refreshUi(boolean force) {
        String collectionName = getCollectionName();

        // Update various controls in background
        String simpleKey = audioEngine.key();

        if (keyText != null) {
            // "NO KEY" shows as blank. Example with engine key D whose interval key is F: easy
            // play and pads show "D/F", sync play 1 shows "D" and sync play 2 shows "F". The
            // isSyncPlay check reads the state already stored by changeState.
            String key = simpleKey.equals("NO KEY") ? "" : simpleKey;
            if (collection.isDualKey()) {
                String offsetKey = audioEngine.keyFromKeyWithInterval(simpleKey, collection.intervalDualKey());
                String dualKey = offsetKey.equals("NO KEY") ? "" : offsetKey;

                // Sync play 1 shows the primary key only, sync play 2 the interval key only
                if (!isSyncPlay())
                    key += "/" + dualKey;
                else if (isSyncPlayTwo())
                    key = dualKey;
            }
            keyText.setText(key);
        }
        // Skipped while isFirstSyncPlay is set, so the tempo the user picked on the label is not
        // overwritten by the engine's bpm.
        if (bpmText != null && !isFirstSyncPlay) {
            bpmText.setText(String.valueOf(Math.round(audioEngine.bpm())));
        }

        // Update volume in easy play mode and beyond (where slider exists)
        SeekBar sliderVolume = (SeekBar) findViewById(R.id.sliderVolume);
        boolean hasVolumeSlider = sliderVolume != null;
        if (hasVolumeSlider) {
            ImageView imgSpeaker = (ImageView) findViewById(R.id.imgSpeaker);
            if (imgSpeaker != null) {
                boolean nonZeroVolume = audioEngine.volume() > 0;
                imgSpeaker.setImageResource(nonZeroVolume ? R.drawable.volume : R.drawable.volume_inactive);
            }
        }

        ImageButton ibAux = findViewById(R.id.btnAux);
        if (ibAux != null) {
            // Uses the same trigger indices as onAux: 18 in a normal state and 19 otherwise.
            boolean isPlaying = audioEngine.isPlayingTrigger("Triggers", isNormalState() ? 18 : 19);
            if (isPlaying == true)
                ibAux.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorButtonSelected), PorterDuff.Mode.SRC_IN);
            else
                ibAux.clearColorFilter();
        }

        if (isCollectionsState()) {
            // Update version/info/enabled string
            updateVersionLabel();
        }
        else if (isPadsState()) {
            // Update pad animation
            int triggerIndex = audioEngine.lastPlayedTrigger(collectionName, false);
            for (int index = 0; index < 9; index++) {
                int padTriggerIndex = index + (isNormalState() ? 0 : 9);
                int padInfoIndex = index + (isNormalState() || collection.isChords() ? 0 : 9);
                boolean enabled = triggerIndex == padTriggerIndex;
                PadInfo padInfo = btnPadsInfo.get(padInfoIndex);
                ImageButton btnPad = findViewById(padInfo.buttonId);
                if (btnPad != null)
                    btnPad.setImageResource(enabled ? padInfo.activeIcon : padInfo.inactiveIcon);
            }
        }
        else if (isSyncPlay()) {
            // Update play button auto state
            updatePlayButtons();

            // Update sync mode state
            bindSyncPads(state);

            audioChannels.refreshControls();

            ImageView line = (ImageView) findViewById(R.id.imgWhiteLineTop);
            ProgressBar progressPlayback = (ProgressBar) findViewById(R.id.progressPlayback);

            boolean isPlaying = audioEngine.isPlayingGroup(collectionName);
            // Example: a position of 0.4 shows 40 on the progress bar.
            double playbackPositionFractional = audioEngine.positionFractional(collectionName);

            if (line != null)
                line.setAlpha(isPlaying ? 0.2f : 1.0f);

            progressPlayback.setVisibility(isPlaying ? View.VISIBLE : View.INVISIBLE);
            if (progressPlayback != null)
                progressPlayback.setProgress((int) (playbackPositionFractional * 100));
        }
        else if (isTrackPlayer()) {
            // Update play button auto state
            updatePlayButtons();
            updateTalkButton();
            // The engine position is a fraction, so 0.5 becomes scrubber progress 50.
            if (scrubbing == false) {
                double effectiveProgress = audioEngine.positionTrackFractional();
                CircularSeekBar seekbar = findViewById(R.id.seekBarScrubber);
                if (seekbar != null)
                    seekbar.setProgress((float) effectiveProgress * 100.0f);
            }
        }
    }

    private void updateTalkButton() {
        ImageButton ibTalk = (ImageButton)findViewById(R.id.btnTalk);
        if (ibTalk != null) {
            boolean playingTalk = audioEngine.isPlayingTrackTalk();
            if (playingTalk)
                ibTalk.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorButtonSelected), PorterDuff.Mode.SRC_IN);
            else
                ibTalk.clearColorFilter();
        }
    }

    /**
     * The "Key" preference written here is the saved key that openCollection later reads.
     */
    void persistKey() {
        String key = audioEngine.key();
        PreferenceStore.putString("Key", key);
    }

    // Swipe gesture for switching between the play screens and sync play
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (collection.isSyncOnly())
                return false;

            boolean swipedLeft = e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 200;
            boolean swipedRight = e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 200;

            switch (state) {
                case EASY_PLAY_NORMAL:
                case EASY_PLAY_SPECIAL:
                case PADS_NORMAL:
                case PADS_SPECIAL: {
                    if (swipedRight)
                        switchScreen(Screen.SYNC_PLAY_1);
                    else if (swipedLeft) {
                        switchScreen(Screen.SYNC_PLAY_2);
                    }
                    break;
                }
                case SYNC_PLAY_1_GROUP_1:
                case SYNC_PLAY_1_GROUP_2: {
                    if (swipedLeft)
                        switchScreen(Screen.EASY_PLAY);
                    break;
                }
                case SYNC_PLAY_2_GROUP_1:
                case SYNC_PLAY_2_GROUP_2: {
                    if (swipedRight)
                        switchScreen(Screen.EASY_PLAY);
                    break;
                }
            }
            return false;
        }
    }

    private boolean isGroupOneState() {
        return state == ActivityState.SYNC_PLAY_1_GROUP_1 || state == ActivityState.SYNC_PLAY_2_GROUP_1;
    }

    private boolean isGroupTwoState() {
        return state == ActivityState.SYNC_PLAY_1_GROUP_2 || state == ActivityState.SYNC_PLAY_2_GROUP_2;
    }

    /**
     * The second nine entries repeat the first nine ids because the special page reuses the same
     * nine buttons. Only the icons in the other two arrays differ between the pages.
     */
    final int[] padButtonIds = {
            R.id.pad1,
            R.id.pad2,
            R.id.pad3,
            R.id.pad4,
            R.id.pad5,
            R.id.pad6,
            R.id.pad7,
            R.id.pad8,
            R.id.pad9,
            R.id.pad1,
            R.id.pad2,
            R.id.pad3,
            R.id.pad4,
            R.id.pad5,
            R.id.pad6,
            R.id.pad7,
            R.id.pad8,
            R.id.pad9,
    };

    final int[] padDisabledIcons = {
            R.drawable.button_dis_1,
            R.drawable.button_dis_2,
            R.drawable.button_dis_3,
            R.drawable.button_dis_4,
            R.drawable.button_dis_5,
            R.drawable.button_dis_6,
            R.drawable.button_dis_7,
            R.drawable.button_dis_8,
            R.drawable.button_dis_9,
            R.drawable.button_dis_10,
            R.drawable.button_dis_11,
            R.drawable.button_dis_12,
            R.drawable.button_dis_13,
            R.drawable.button_dis_14,
            R.drawable.button_dis_15,
            R.drawable.button_dis_16,
            R.drawable.button_dis_17,
            R.drawable.button_dis_18,
    };

    final int[] padIcons = {
            R.drawable.button1,
            R.drawable.button2,
            R.drawable.button3,
            R.drawable.button4,
            R.drawable.button5,
            R.drawable.button6,
            R.drawable.button7,
            R.drawable.button8,
            R.drawable.button9,

            R.drawable.button10,
            R.drawable.button11,
            R.drawable.button12,
            R.drawable.button13,
            R.drawable.button14,
            R.drawable.button15,
            R.drawable.button16,
            R.drawable.button17,
            R.drawable.button18,
    };

    /**
     * A non-null key that the engine rejects leaves the buttons unchanged. Otherwise every button
     * is reset to full alpha with no tint. Only while the engine is detecting does the button
     * tagged "btnKey" plus the key get a green tint while the others drop to 0.7 alpha. Every
     * child of each row must be an ImageButton with a String tag.
     */
    private void updateKeySelectorHighlight(String selectedKey) {
        if (selectedKey != null && !audioEngine.isKeyValid(selectedKey))
            return;

        boolean detectingKey = audioEngine.isDetectingKey();
        LinearLayout container = (LinearLayout)findViewById(R.id.containerKeySelector);
        if (container != null) {
            for (int row = 0; row < container.getChildCount(); ++row) {
                LinearLayout rowContainer = (LinearLayout)container.getChildAt(row);
                if (rowContainer == null)
                    continue;

                for (int i = 0; i < rowContainer.getChildCount(); ++i) {
                    ImageButton ibKey = (ImageButton) rowContainer.getChildAt(i);
                    if (ibKey == null)
                        continue;

                    // Restore key appearance
                    String tag = (String)ibKey.getTag();
                    boolean matchingKey = selectedKey == "NO KEY"
                            || tag.equals("btnKey" + selectedKey);
                    ibKey.setAlpha(1.0f);
                    ibKey.setColorFilter(null);

                    // Highlight appropriate key selection
                    if (detectingKey) {
                        if (matchingKey)
                            // Tint the matching key green; dim the others
                            ibKey.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                        else {
                            ibKey.setAlpha(0.7f);
                            ibKey.setColorFilter(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * The selector is always updated. The detection container and title change only when
     * enableBlocker is true or the panels are being hidden. Example: showKeySelector(true) leaves
     * them as they are, while startKeyDetection shows them.
     */
    private void updateKeyPanels(boolean visible, String currentKey, boolean enableBlocker) {
        LinearLayout containerKeySelector = (LinearLayout)findViewById(R.id.containerKeySelector);
        if (containerKeySelector != null) {
            updateKeySelectorHighlight(currentKey);
            setModalTarget(containerKeySelector, visible);
        }

        // Show or hide the key detection panels
        if (enableBlocker || !visible) {
            LinearLayout containerKeyDetection = (LinearLayout) findViewById(R.id.containerKeyDetection);
            if (containerKeyDetection != null)
                containerKeyDetection.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

            FrameLayout containerKeyDetectionTitle = (FrameLayout) findViewById(R.id.containerKeyDetectionTitle);
            if (containerKeyDetectionTitle != null)
                containerKeyDetectionTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean isSyncPlayOne() {
        return state == ActivityState.SYNC_PLAY_1_GROUP_1 || state == ActivityState.SYNC_PLAY_1_GROUP_2;
    }

    private boolean isSyncPlayTwo() {
        return state == ActivityState.SYNC_PLAY_2_GROUP_1 || state == ActivityState.SYNC_PLAY_2_GROUP_2;
    }

    private boolean isSyncPlay() {
        return isSyncPlayOne() || isSyncPlayTwo();
    }

    private boolean isTrackPlayer() {
        return state == ActivityState.TRACK_PLAYER;
    }

    private void showCollectionsScreen() {
        switchScreen(Screen.COLLECTIONS);

        // Show any notifications delivered with the slideshow
        if (slideshow != null && !AppConfig.isNotHolidayFlavor()) {
            NotificationDialogs.showNotifications(this, slideshow.notifications);
        }
    }

    /**
     * Track collections use the selected track's key, so a track must be selected. Sync play on a
     * collection that is not sync-only uses the key of the sync multisample for screen 1 or 2.
     * Everything else uses the collection's own key.
     */
    String getCollectionKey() {
        String collectionKey;
        if (collection.hasTracks()) {
            TrackInfo trackInfo = getSelectedTrack();
            collectionKey = trackInfo.getKey();
        }
        else if (!collection.isSyncOnly() && isSyncPlay()) {
            collectionKey = (isSyncPlayOne() ? collection.multisamplesSync4_1 : collection.multisamplesSync4_2).getKey();
        }
        else
            collectionKey = collection.getKey();
        return collectionKey;
    }

    protected boolean isNormalState() {
        return state == ActivityState.EASY_PLAY_NORMAL || state == ActivityState.PADS_NORMAL;
    }

    protected boolean isSpecialState() {
        return state == ActivityState.EASY_PLAY_SPECIAL || state == ActivityState.PADS_SPECIAL;
    }

    private boolean isFavoritesFilter() {
        return filterMode == FILTER_TYPE_FAVORITES;
    }

    /**
     * Returns null while the container is empty, which switchScreen relies on to place the first
     * fragment without adding it to the back stack.
     */
    FragmentBase getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentBase fragmentBase = (FragmentBase) fragmentManager.findFragmentById(R.id.fragment_container);
        return fragmentBase;
    }

    /**
     * Called by the engine through audioEngine.delegate, which onResume sets. Example count:
     * triggers 0 and 1 show "1", 2 and 3 show "2", and 5 shows "3".
     */
    @Override
    public void onResult(int triggerIndex, boolean triggered) {
        if (triggered && isSyncPlayOne()) {
            // Display count-in toast above sync pads on screen
            int count = 1 + triggerIndex / 2;
            countInToast = Toast.makeText(this, String.valueOf(count), Toast.LENGTH_SHORT);

            LinearLayout padsContainer = findViewById(R.id.containerSyncPads);
            if (padsContainer != null) {
                LinearLayout toastView = (LinearLayout) countInToast.getView();
                TextView messageText = (TextView) toastView.getChildAt(0);
                if (messageText != null)
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_count_in));

                // Offsets the centered toast upward by half of the pads container's bottom edge.
                // Example: y 200 and height 400 give top 600 and a -300 px offset.
                double top = padsContainer.getY() + padsContainer.getHeight();
                countInToast.setGravity(Gravity.CENTER, 0, -(int) (top / 2));
                countInToast.show();
            }
        }
        else {
            if (countInToast != null)
                countInToast.cancel();
            // Any non-count-in result cancels a leftover count-in toast and lets each pad of the
            // current group blink.
            for (SyncPadButton btn : syncPadButtons)
                btn.blink(triggerIndex);
        }
        if (audioChannels.muteButtons != null) {
            for (MuteButton btn : audioChannels.muteButtons)
                btn.blink(triggerIndex);
        }
    }

    /**
     * The name depends on id as well as the collection, so sync play screens get the name of their
     * sync collection.
     */
    protected String getCollectionName() {
        if (collection != null)
            return collection.getName(id);
        else
            return "";
    }

    /**
     * Measures the pitch from the screen's base key to the engine's current key, which increaseKey
     * and decreaseKey keep within the app's pitch range.
     */
    private int getKeyDistance() {
        String baseKey = getCollectionKey();
        String currentKey = audioEngine.key();
        return audioEngine.pitchBetweenKeys(baseKey, currentKey, true);
    }

    /**
     * If the engine throws DataException, the remaining steps are skipped, so tuning, lyric and
     * the saved "Key" stay as they were and only the dialog appears.
     */
    void setKey(String basekey) {
        try {
            audioEngine.setKey(basekey, collection);
            updateTuningButton(true);
            updateLyric();
            // A new multisample root applies the key only once the triggers are reloaded
            PreferenceStore.putString("Key", basekey);
        }
        catch (DataException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error setting key").setMessage(e.getLocalizedMessage());
            builder.setPositiveButton("Ok", (dialog, which) -> { });
            builder.setIcon(R.drawable.icon);
            builder.show();
        }
    }

    /**
     * Wraps one view in a list so it shares setModalBlocker's bookkeeping with multi-view callers.
     */
    void setModalTarget(View view, boolean visible) {
        ArrayList<View> selectors = new ArrayList<View>() {{ add(view); }};
        setModalBlocker(selectors, visible);
    }

    ArrayList<View> modalViews;
    /**
     * Shows or hides the full-screen blocker together with the given views. The shown views are
     * kept in modalViews so onModalBlocker can hide exactly the same set, and hiding resets the
     * list to null.
     */
    void setModalBlocker(ArrayList<View> selectors, boolean visible) {
        // Enable transparent, full screen overlay
        View blocker = findViewById(R.id.viewModalBlocker);
        if (blocker != null) {
            blocker.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            blocker.setClickable(visible);
        }

        // Set visibility for each selector in list -- save for undo
        if (selectors != null) {
            for (View selector : selectors)
                selector.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        modalViews = visible ? new ArrayList<>(selectors) : null;
    }

    /**
     * Holiday builds return before touching anything, so stateTuning never changes there.
     */
    void updateTuningButton(boolean on) {
        if (AppConfig.isHolidayBuild())
            return;

        // Update button appearance
        ImageButton ibRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        if (ibRepeat != null)
            ibRepeat.setImageResource(on ? R.drawable.tuning_key : R.drawable.reply_btn);

        // Update state accordingly
        stateTuning = on;
    }

    /**
     * Steps up only while the distance is below the positive limit. Example with a limit of 5:
     * distance 4 allows one more step, and distance 5 does nothing.
     */
    void increaseKey() {
        if (getKeyDistance() < AppConfig.getPitchRange()) {
            audioEngine.keyIncrement();
            persistKey();
        }
    }

    /**
     * Reads the current value from the label rather than the engine, so the label must hold a
     * plain number. Example: 120 becomes 121, and 200 would become 201 and is rejected.
     */
    private void bpmUp(View view) {
        double bpm = Double.parseDouble(bpmText.getText().toString()) + 1;
        if (bpm <= 200.0)
            applyBpm(Math.round(bpm));
    }

    /**
     * During a first sync play only the label changes, and onPlay later applies it. Otherwise the
     * engine gets the rounded tempo and refreshUi shows it on the next tick.
     */
    private void applyBpm(double bpm) {
        long rounded = Math.round(bpm);
        if (isFirstSyncPlay) {
            // Display new bpm in UI
            bpmText.setText(String.valueOf(rounded));
        } else {
            audioEngine.setBpm(rounded);
        }
    }

    /**
     * Example: 50 would become 49 and is rejected.
     */
    private void bpmDown(View view) {
        double bpm = Double.parseDouble(bpmText.getText().toString()) - 1;
        if (bpm >= 50.0)
            applyBpm(Math.round(bpm));
    }

    /**
     * Two taps within 250 ms reset the tempo to the sync play bpm, or to the selected track's bpm
     * outside sync play. lastTapTime is also used by onKeyDoubleTap.
     */
    private void onBpmTap(View view) {
        long tapTime = System.currentTimeMillis();
        long THRESHOLD = 250;
        if (tapTime - lastTapTime <= THRESHOLD) {
            // Reset back to base bpm of set/track
            double bpm = isSyncPlay() ? getSyncPlayBpm() : getSelectedTrack().getBpm();
            applyBpm(bpm);
        }
        lastTapTime = tapTime;
    }

    /**
     * Steps down only while the distance is above the negative limit returned by
     * getPitchRangeNegative.
     */
    void decreaseKey() {
        if (getKeyDistance() > AppConfig.getPitchRangeNegative()) {
            audioEngine.keyDecrement();
            persistKey();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HtmlFileLogger.logInfo("onCreate()");
        super.onCreate(savedInstanceState);
        AppConfig.setActivity(this);

        PreferenceStore.init(this);
        SubscriptionManager.init(this);
        DeveloperCodeChecker.setActivity(this);
        Navigator.showMainScreen(this);
        EventLogger.setActivity(this);
        SearchController.setActivity(this);
        AudioChannels.setActivity(this);

        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) {
            StateSaver.restoreInstanceState(this, savedInstanceState);
        }
        else {
            CrashHandler.install(this);
            HtmlFileLogger.startFileLogging(AppConfig.getAppLabel() + " Log.html", this);
            ResourceFiles.copyCollectionResources(this);

            idsFavoriteCollections = PreferenceStore.getIntSet("Favorite collections");
            // Index 0 to 8 covers the normal page and 9 to 17 the special page, one entry per
            // element of the three pad arrays.
            for (int index = 0; index < 18; ++index) {
                btnPadsInfo.add(new PadInfo(padButtonIds[index], padDisabledIcons[index], padIcons[index]));
            }
            // Start the engine once permissions are granted
            requestPermissionsThen(() -> startEngine());
        }
    }

    // Allows resources to appropriately change for each screen mode
    public void changeState(ActivityState newState) {
        if (newState == state)
            return;

        ActivityState oldState = state;
        boolean oldNormal = oldState == ActivityState.EASY_PLAY_NORMAL || oldState == ActivityState.PADS_NORMAL;
        stopKeyDetection(false);

        switch (oldState) {
            case COLLECTIONS:
                // Leaving the collections screen clears any search and turns tuning mode on.
                SearchController.getInstance().clearSearch();
                updateTuningButton(true);
                break;
        }

        keyText = null;
        bpmText = null;
        switch (newState) {
            case COLLECTIONS:
                // id 0 means no collection, so getCollectionName on this screen uses collection id
                // 0.
                id = 0;
                filterMode = FILTER_TYPE_ALL_CATEGORIES;

                if (AppConfig.isHolidayFlavorOnly() && AppConfig.isVersionEmpty() && !AppConfig.isDisabled())
                    new UserTypeDialog(MainActivity.this).show();

                SubscriptionManager.reconnect();

                // Clear button backgrounds
                Button help = (Button) findViewById(R.id.btnHelp);
                help.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                Button version = (Button) findViewById(R.id.btnVersion);
                version.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                PreferenceStore.attachBufferSizeListener(version, 10000);

                // Update version/info/enabled string
                updateVersionLabel();

                if (!AppConfig.isToolbarEnabled()) {
                    ImageButton ibToolbar = findViewById(R.id.btnShowToolbar);
                    if (ibToolbar != null)
                        ibToolbar.setVisibility(View.INVISIBLE);
                }

                // Set adapter and populate collection list
                ArrayList<Collection> filteredCollections = getFilteredCollections();
                collectionAdapter = new CollectionAdapter(this, R.layout.container_list_item_collection, filteredCollections);
                if (collectionAdapter != null) {
                    collectionList.setAdapter(collectionAdapter);
                } else {
                    Toast.makeText(this, "Error populating collection list", Toast.LENGTH_SHORT).show();
                }
                AdapterTouchCallback adapterTouchCallback = new AdapterTouchCallback(collectionAdapter);
                ItemTouchHelper helper = new ItemTouchHelper(adapterTouchCallback);
                helper.attachToRecyclerView(collectionList);

                // Set adapter and populate main slide show
                slideshowAdapter = new SlideshowAdapter(this, R.layout.container_list_item_slideshow, slideshow);
                if (slideshowAdapter != null) {
                    slideshowList.setAdapter(slideshowAdapter);
                } else {
                    Toast.makeText(this, "Error populating slideshow", Toast.LENGTH_SHORT).show();
                }
                // Add page indicators to the slideshow
                pageIndicator = findViewById(R.id.circlePagesIndicator);
                pageIndicator.setRecyclerView(slideshowList);

                // Move to collections screen
                audioEngine.unload(null);
                // Without a slideshow the list is hidden and a default banner opens the playlist
                // site instead.
                if (slideshow == null) {
                    // Hide uninitialized slide show
                    slideshowList.setVisibility(View.GONE);

                    // Use default banner instead
                    ImageView imgBannerDefault = (ImageView) findViewById(R.id.imgBannerDefault);
                    if (imgBannerDefault != null) {
                        imgBannerDefault.setVisibility(View.VISIBLE);
                        imgBannerDefault.setOnClickListener((view) -> {
                            openWebsite(view);
                        });
                    }
                }
                PreferenceStore.putString("Version", AppConfig.getShortVersion());
                break;


            case EASY_PLAY_NORMAL:
            case EASY_PLAY_SPECIAL: {
                id = collection.getId();
                boolean lyrics = collection.hasLyrics();
                boolean normal = newState == ActivityState.EASY_PLAY_NORMAL;
                // The sequence changes only when the normal flag changes. PADS_SPECIAL to
                // EASY_PLAY_SPECIAL keeps it, while EASY_PLAY_NORMAL to EASY_PLAY_SPECIAL switches
                // it. Sync states count as not normal.
                if (normal != oldNormal)
                    applyTriggerSequence(normal ? TriggerSequence.TriggerSequenceNormal : TriggerSequence.TriggerSequenceSpecial);
                // state still holds the old value here, so this resets the last played triggers
                // only when arriving from sync play.
                if (isSyncPlay())
                    audioEngine.resetLastPlayedTriggers();
                TextView txtTitle = findViewById(R.id.txtTitle);
                if (txtTitle != null)
                    txtTitle.setText(collection.getName());
                ImageButton ibToggleScreen = findViewById(R.id.btnToggleScreen);
                if (ibToggleScreen != null)
                    ibToggleScreen.setImageResource(R.drawable.btn_pads);
                ImageButton btnAux = (ImageButton) findViewById(R.id.btnAux);
                if (btnAux != null) {
                    btnAux.setImageResource(normal ? R.drawable.btn_t : R.drawable.btn_s);
                    btnAux.setOnTouchListener(this);
                }
                ImageButton btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
                if (btnRepeat != null) {
                    btnRepeat.setImageResource(stateTuning ? R.drawable.tuning_key : R.drawable.reply_btn);
                    btnRepeat.setOnTouchListener(this);
                }
                ImageButton btnKey = (ImageButton) findViewById(R.id.btnKey);
                if (btnKey != null)
                    btnKey.setOnTouchListener(this);
                ImageButton ibNormal = (ImageButton) findViewById(R.id.btnNormal);
                if (ibNormal != null)
                    ibNormal.setImageResource(normal ? R.drawable.pads_normal_active : R.drawable.pads_normal_inactive);
                ImageButton ibSpecial = (ImageButton) findViewById(R.id.btnSpecial);
                if (ibSpecial != null)
                    ibSpecial.setImageResource(normal ? R.drawable.pads_special_inactive : R.drawable.fade_btn);
                ImageButton btnTap = (ImageButton) findViewById(R.id.btnTap);
                if (btnTap != null) {
                    // Lyric collections swap the tap button for the lyric tap button, and only the
                    // visible one gets the touch listener.
                    btnTap.setVisibility(lyrics ? View.INVISIBLE : View.VISIBLE);
                    if (!lyrics)
                        btnTap.setOnTouchListener(this);
                }
                ImageButton btnTapLyric = (ImageButton) findViewById(R.id.btnTapLyric);
                if (btnTapLyric != null) {
                    btnTapLyric.setVisibility(lyrics ? View.VISIBLE : View.INVISIBLE);
                    if (lyrics)
                        btnTapLyric.setOnTouchListener(this);
                }
                ImageView viewLyric = (ImageView) findViewById(R.id.viewLyric);
                if (viewLyric != null)
                    viewLyric.setVisibility(lyrics ? View.VISIBLE : View.INVISIBLE);
                TextView txtLyric = (TextView) findViewById(R.id.txtLyric);
                if (txtLyric != null)
                    txtLyric.setVisibility(lyrics ? View.VISIBLE : View.INVISIBLE);
                keyText = (TextView) findViewById(R.id.txtKey);
                break;
            }

            case SYNC_PLAY_1_GROUP_1:
            case SYNC_PLAY_1_GROUP_2:
            case SYNC_PLAY_2_GROUP_1:
            case SYNC_PLAY_2_GROUP_2: {
                // Sync play 1 states use the collection's first sync id and sync play 2 states the
                // second, so later name and pad lookups use that sync collection.
                id = newState == ActivityState.SYNC_PLAY_1_GROUP_1 || newState == ActivityState.SYNC_PLAY_1_GROUP_2 ? collection.getIdCollectionSync1() : collection.getIdCollectionSync2();

                boolean prevSyncState = oldState == ActivityState.SYNC_PLAY_1_GROUP_1 || oldState == ActivityState.SYNC_PLAY_1_GROUP_2 || oldState == ActivityState.SYNC_PLAY_2_GROUP_1 || oldState == ActivityState.SYNC_PLAY_2_GROUP_2;

                String collectionName = getCollectionName();

                // Reset the bpm display only when entering sync play fresh
                if (!resuming && !prevSyncState) {
                    boolean playingSync = audioEngine.isPlayingGroup(collectionName);
                    double bpm = getSyncPlayBpm();

                    isFirstSyncPlay = !playingSync;

                    // Show collection default bpm value
                    TextView txtBPM = (TextView) findViewById(R.id.txtBPM);
                    // Looked up directly because bpmText is only rebound later, in
                    // updateSyncControls.
                    txtBPM.setText(String.valueOf(Math.round(bpm)));

                    if (!playingSync) {
                        // Clear any selected sync trigger
                        audioEngine.selectSyncTrigger(collectionName, -1, false);
                        if (AppConfig.isScaleJunkieBuild()) {
                            int masterIndex = getSyncMasterIndex();
                            audioEngine.selectSyncTrigger(collectionName, masterIndex, true);
                        }
                    }
                }

                updateSyncControls(newState);
                break;
            }

            case PADS_NORMAL:
            case PADS_SPECIAL: {
                id = collection.getId();
                boolean normal = newState == ActivityState.PADS_NORMAL;
                if (normal != oldNormal)
                    applyTriggerSequence(normal ? TriggerSequence.TriggerSequenceNormal : TriggerSequence.TriggerSequenceSpecial);
                ImageButton ibToggleScreen = findViewById(R.id.btnToggleScreen);
                if (ibToggleScreen != null)
                    ibToggleScreen.setImageResource(R.drawable.btn_easy_play);
                ImageButton btnAux = findViewById(R.id.btnAux);
                if (btnAux != null) {
                    btnAux.setImageResource(normal ? R.drawable.btn_t : R.drawable.btn_s);
                    btnAux.setOnTouchListener(this);
                }
                ImageButton ibPadToggle = findViewById(R.id.btnPadToggle);
                if (ibPadToggle != null)
                    ibPadToggle.setImageResource(normal ? R.drawable.stabs_on : R.drawable.sustain_on);
                ImageButton btnKey = findViewById(R.id.btnKey);
                if (btnKey != null)
                    btnKey.setOnTouchListener(this);
                // Only the first nine entries are needed because entries 9 to 17 reuse the same
                // nine button ids.
                for (int index = 0; index < 9; ++index) {
                    ImageButton padBtn = (ImageButton) findViewById(btnPadsInfo.get(index).buttonId);
                    if (padBtn != null)
                        padBtn.setOnTouchListener(this);
                }
                // Holiday builds hide the aux and pad toggle controls and their labels on the pads
                // screen.
                if (AppConfig.isHolidayBuild()) {
                    btnAux.setVisibility(View.INVISIBLE);
                    ibPadToggle.setVisibility(View.INVISIBLE);
                    findViewById(R.id.imgNormal).setVisibility(View.INVISIBLE);
                    findViewById(R.id.imgSpecial).setVisibility(View.INVISIBLE);
                }
                keyText = findViewById(R.id.txtKey);
                break;
            }

            case TRACK_PLAYER:
                updateTrackPlayer();
                break;
        }

        // Example: engine volume 0.347 shows as 35. The progress is set before the listener is
        // attached, so this does not call onVolumeChanged.
        SeekBar sliderVolume = (SeekBar)findViewById(R.id.sliderVolume);
        if (sliderVolume != null) {
            double zeroToOne = audioEngine.volume();
            double roundToNearestInt = Math.round(zeroToOne * 100);
            sliderVolume.setProgress((int)roundToNearestInt);
            sliderVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    onVolumeChanged(value);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        // Listener for swipe to change screens
        View viewSwipe = findViewById(R.id.viewSwipe);
        if (viewSwipe != null) {
            // Returns true, so every touch on viewSwipe is consumed after going to the gesture
            // detector.
            viewSwipe.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }

        state = newState;
        // The fragment holds its own copy of the state, and both are set together here.
        getCurrentFragment().state = newState;

        // Reflect state status in UI
        refreshUi(true);
    }

    int getSelectedSyncTrigger() {
        String collectionName = getCollectionName();
        return audioEngine.selectedSyncTrigger(collectionName);
    }

    int getQueuedSyncTrigger() {
        String collectionName = getCollectionName();
        return audioEngine.queuedSyncTrigger(collectionName);
    }

    double getSyncPlayBpm() {
        return collection.getBpmSyncPlay(id);
    }

    private ArrayList<String> getSyncPadNames() {
        return collection.getNamesSyncPads(id);
    }

    ArrayList<SyncPadButton> syncPadButtons = new ArrayList<>();
    /**
     * Group one starts at the master index and group two at the slave index, so onSyncPad adds the
     * pad's position to this.
     */
    int getSyncTriggerOffset() {
        return isGroupOneState() ? getSyncMasterIndex() : getSyncSlaveIndex();
    }

    /**
     * With a sync master, group one covers triggers 1 to 4 and group two 5 to 8. Without one, they
     * cover 0 to 3 and 4 to 7.
     */
    int getSyncMasterIndex() {
        return collection.hasSyncMaster(id) ? 1 : 0;
    }

    int getSyncSlaveIndex() {
        return collection.hasSyncMaster(id) ? 5 : 4;
    }

    /**
     * Marks the pad queued or selected when the engine's queued or selected trigger equals
     * firstIndex. The title comes from the sync pad names at index 0 to 3 for group one and 4 to 7
     * for group two.
     */
    SyncPadButton bindSyncPad(boolean sync1, int firstIndex, int index, int id) {
        SyncPadButton btnSyncPad;
        TextView txtTitle;
        View viewRoot;

        viewRoot = findViewById(id);
        btnSyncPad = (SyncPadButton)viewRoot.findViewById(R.id.btnSyncPad);
        txtTitle = (TextView)viewRoot.findViewById(R.id.txtTitle);

        boolean queued = firstIndex == getQueuedSyncTrigger();
        boolean selected = firstIndex == getSelectedSyncTrigger();

        btnSyncPad.setQueued(queued);
        btnSyncPad.setSelected(selected);
        txtTitle.setText(getSyncPadNames().get((sync1 ? 0 : 4) + index));

        return btnSyncPad;
    }

    /**
     * Example: group two with a master gives triggers 5, 6, 7 and 8, titled from names 4 to 7. The
     * list is replaced, not appended to.
     */
    void bindSyncPads(ActivityState autoState) {
        boolean sync1 = autoState == ActivityState.SYNC_PLAY_1_GROUP_1 || autoState == ActivityState.SYNC_PLAY_2_GROUP_1;

        int firstIndex = sync1 ? getSyncMasterIndex() : getSyncSlaveIndex();
        syncPadButtons = new ArrayList<>();
        syncPadButtons.add(bindSyncPad(sync1, firstIndex++, 0, R.id.containerSyncPad1));
        syncPadButtons.add(bindSyncPad(sync1, firstIndex++, 1, R.id.containerSyncPad2));
        syncPadButtons.add(bindSyncPad(sync1, firstIndex++, 2, R.id.containerSyncPad3));
        syncPadButtons.add(bindSyncPad(sync1, firstIndex++, 3, R.id.containerSyncPad4));
    }

    /**
     * Takes the target state as a parameter because changeState calls it before assigning state.
     * In ScaleJunkie builds it selects the group's first trigger.
     */
    void updateSyncControls(ActivityState autoState) {
        String collectionName = getCollectionName();
        boolean sync = collection.isSyncOnly();
        boolean sync1 = autoState == ActivityState.SYNC_PLAY_1_GROUP_1 || autoState == ActivityState.SYNC_PLAY_2_GROUP_1;

        int newSelectedTrigger = sync1 ? getSyncMasterIndex() : getSyncSlaveIndex();

        if (AppConfig.isScaleJunkieBuild())
            audioEngine.selectSyncTrigger(collectionName, newSelectedTrigger, true);

        // Show collections button in sync play mode
        ImageButton ibCollections = findViewById(R.id.btnCollections);
        ibCollections.setVisibility(sync ? View.VISIBLE : View.GONE);
        Button btnCollections = findViewById(R.id.btnCollectionsClickableArea);
        btnCollections.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        btnCollections.setVisibility(sync ? View.VISIBLE : View.GONE);

        // Sync-4 collections hide the group toggle.
        boolean sync4 = collection.isSync4(id);
        ImageButton ibPadToggle = (ImageButton)findViewById(R.id.btnPadToggle);
        ibPadToggle.setVisibility(sync4 ? View.GONE : View.VISIBLE);
        ibPadToggle.setImageResource(sync1 ? R.drawable.stabs_on : R.drawable.sustain_on);

        updatePlayButtons();
        audioChannels.initButtons();
        updateBeatSyncButton();
        ((TextView)findViewById(R.id.txtTitle)).setText(collectionName);

        bindKeyButtons();
        bindBpmButtons();
        bindSyncPads(autoState);
    }

    /**
     * Handles touches for pads and the easy play and pads buttons, dispatching on the view's
     * String tag. Every view routed here must have one. Returning true consumes the event, so the
     * views' own click handlers do not run.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        String tag = (String) view.getTag();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (tag.startsWith("btnPad")) {
                    // Example: "btnPad3" splits into "" and "3", which gives pad index 2.
                    int padIndex = Integer.parseInt(tag.split("btnPad|\\n")[1]) - 1;
                    onPadPress(view, padIndex);
                }
                else {
                    switch (tag) {
                        case "btnTap":
                            onTap(view);
                            break;

                        case "btnRepeat":
                            onRepeat(view);
                            break;

                        case "btnAux":
                            onAux(view);
                            break;

                        case "btnKey":
                            // Long press starts key detection
                            if (AppConfig.isKeyHoldEnabled()) {
                                // A hold timer left from a touch that never ended is dropped
                                if (keyHoldTimer != null) keyHoldTimer.cancel();
                                // Holding btnKey for 500 ms starts key detection on the main
                                // thread. Releasing earlier cancels the timer and opens the key
                                // selector instead.
                                keyHoldTimer = new Timer();
                                keyHoldTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                startKeyDetection();
                                                mainHandler.removeCallbacksAndMessages(null);
                                            }
                                        });
                                    }
                                };
                                keyHoldTimer.schedule(keyHoldTask, 500);
                            }
                        break;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // Release cancels a pending long press; a simple tap shows the key selector
                switch (tag) {
                    case "btnKey":
                        if (keyHoldTimer != null) {
                            keyHoldTimer.cancel();
                            keyHoldTimer = null;
                        }
                        if (keyHoldTask != null) {
                            keyHoldTask.cancel();
                            keyHoldTask = null;
                        }
                        // Don't show while detecting
                        if (!audioEngine.isDetectingKey())
                            onKey(view);
                        break;
                }
                break;
        }

        // Keep the modal blocker clickable
        View viewModalBlocker = findViewById(R.id.viewModalBlocker);
        viewModalBlocker.setClickable(true);

        // Consume the event
        return true;
    }

    @Override
    protected void onStart() {
        HtmlFileLogger.logInfo("onStart()");
        super.onStart();
    }

    /**
     * On first launch state is NOT_INITIALIZED, so changeState returns at once and the engine
     * start opens the collections screen later. After recreation or on return to the foreground,
     * the saved state is rebuilt with resuming set, and then the 100 ms refresh starts.
     */
    @Override
    protected void onResume() {
        HtmlFileLogger.logInfo("onResume()");
        audioEngine.delegate = this;

        resuming = true;
        ActivityState resumingState = state;

        // Force a full state refresh
        state = ActivityState.NOT_INITIALIZED;
        changeState(resumingState);

        resuming = false;
        handler.postDelayed(refreshRunnable, 100);

        super.onResume();
    }

    /**
     * manual is true for pad and aux presses and false for taps, so only manual presses move the
     * tap sequence to the played index. A change in any group other than Tuning leaves tuning
     * mode.
     */
    private void afterTriggerChange(String group, int index, boolean changed, boolean manual) {
        // Keep the tap sequence in step with manually played triggers
        if (manual && group == "Triggers") {
            audioEngine.syncTriggerSequence(index);
        }
        updateLyric();

        // Leave tuning mode after playing anything other than the tuning reference
        if (changed && group != "Tuning")
            updateTuningButton(false);
    }

    /**
     * The engine reports whether the toggle changed playback, and that result decides whether
     * tuning mode ends.
     */
    private void togglePlay(String group, int index, boolean flashScreen) {
        boolean changed = audioEngine.togglePlay(group, index, flashScreen);
        afterTriggerChange(group, index, changed, true);
    }

    /**
     * A play always counts as a change, so a non-tuning trigger played here turns tuning mode off.
     */
    private void playTrigger(String group, int index, boolean flashScreen) {
        audioEngine.play(group, index, flashScreen);
        afterTriggerChange(group, index, true, true);
    }

    /**
     * Only the dialog's positive button closes the activity.
     */
    private void finishIfDenied(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE)
            finish();
    }

    /**
     * Shows one dialog for each denied permission, and then calls startEngine after the loop
     * whatever the results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int resultCode : grantResults) {
            if (resultCode != PackageManager.PERMISSION_GRANTED) {
                DialogInterface.OnClickListener listener = (dialog, which) -> finishIfDenied(dialog, which);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Requires permissions").setMessage("App cannot run without requested permissions").setIcon(R.drawable.icon).setPositiveButton("OK", listener)
                        .create()
                        .show();
            }
        }
        startEngine();
    }

    /**
     * If any permission is missing, all configured permissions are requested and
     * onRequestPermissionsResult starts the engine. Otherwise the runnable is posted to the main
     * looper with no delay, so it runs after the current call, such as onCreate, returns.
     */
    void requestPermissionsThen(Runnable postPermission) {
        String[] permissions = AppConfig.getPermissions();
        boolean requestPermissions = false;
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                requestPermissions = true;
                break;
            }
        }
        if (requestPermissions)
            ActivityCompat.requestPermissions(this, AppConfig.getPermissions(), 0);
        else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postPermission.run();
                    mainHandler.removeCallbacksAndMessages(null);
                }
            }, 0);
        }
    }

    /**
     * The favorite flag is captured when the dialog opens, and Yes toggles from that value.
     */
    public void showFavoriteDialog(Collection collection) {
        Integer id = collection.getId();
        boolean favorite = idsFavoriteCollections.contains(id);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(!favorite ? "Add Favorite" : "Remove Favorite").setMessage(!favorite ? "Would you like to add this collection to favorites?" : "Would you like to remove this collection from favorites?");
        builder.setPositiveButton("Yes", (dialog, which) -> toggleFavorite(favorite, id, dialog, which));
        builder.setNegativeButton("No", (dialog, which) -> { });
        builder.setIcon(R.drawable.icon);
        builder.show();
    }

    /**
     * id is an Integer, so remove picks List.remove(Object) and deletes the matching id, not the
     * element at that index. The visible list is refreshed only while the favorites filter is
     * active.
     */
    private void toggleFavorite(boolean favorite, Integer id, DialogInterface dialog, int which) {
        if (!favorite)
            idsFavoriteCollections.add(id);
        else
            idsFavoriteCollections.remove(id);
        if (isFavoritesFilter()) {
            ArrayList<Collection> filteredCollections = filterFavorites(getFilteredCollections());
            collectionAdapter.replaceItems(filteredCollections);
        }
        PreferenceStore.putIntSet("Favorite collections", idsFavoriteCollections);
    }

    /**
     * Nothing happens when the subscription rules reject the collection, or when a development
     * collection fails the code check. Sync-only collections always start in their own key, and
     * others use the saved key when the engine accepts it. Collections without downloaded files
     * are downloaded with no follow-up callback.
     */
    void openCollection(Collection collection, Integer developerCode) {
        if (SubscriptionManager.canUse(collection)) {
            // Development collections require a valid developer code
            if (collection.isDevelopment() && !DeveloperCodeChecker.checkDeveloperCode(collection, developerCode))
                return;
            if (collection.isFilesDownloaded()) {
                // Prefer the last used key unless the collection is sync only
                String key = collection.getKey();
                String savedKey = PreferenceStore.getString("Key");
                if (!collection.isSyncOnly() && audioEngine.isKeyValid(savedKey))
                    key = savedKey;
                loadCollection(collection, audioEngine.keyMultisampleRoot(key), key, () -> showCollectionScreen(collection));
            }
            else
                DownloadManager.downloadCollection(this, collection, false, null);
        }
    }

    /**
     * collection is assigned before the engine load, so it stays set even if the load throws.
     * onLoaded runs only after a successful load and tuning reset, and an exception shows a dialog
     * instead.
     */
    private void loadCollection(Collection collection, String multisampleRoot, String key, Runnable onLoaded) {
        EventLogger.logEvent("Load collection", "collection", collection.getId(), collection.getName());
        try {
            this.collection = collection;
            audioEngine.load(collection, multisampleRoot, key);
            updateTuningButton(true);
            if (onLoaded != null)
                onLoaded.run();
        }
        catch (Exception exception) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error Loading collection").setMessage(exception.getLocalizedMessage());
            builder.setPositiveButton("Ok", (dialog, which) -> { });
            builder.setIcon(R.drawable.icon);
            builder.show();
        }
    }

    /**
     * The modal state is cleared before dismissing, and the dismiss listener clears it again. A
     * popup that is not showing has no list view and is left alone.
     */
    void dismissCategoryMenu() {
        if (categoriesPopup != null && categoriesPopup.isShowing()) {
            setModalTarget(categoriesPopup.getListView(), false);
            categoriesPopup.dismiss();
        }
    }

    @Override
    protected void onPause() {
        HtmlFileLogger.logInfo("onPause()");
        if (countInToast != null) {
            countInToast.cancel();
            countInToast = null;
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        HtmlFileLogger.logInfo("onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        HtmlFileLogger.logInfo("onDestroy()");
        if (countInToast != null) {
            countInToast.cancel();
            countInToast = null;
        }
        // Popup, refresh callback and key detection are all stopped so no callbacks reach the
        // destroyed activity.
        dismissCategoryMenu();
        handler.removeCallbacks(refreshRunnable);

        // Stop key detection if running
        stopKeyDetection(false);

        super.onDestroy();
    }

    /**
     * super is not called, so back only pops fragment entries and never closes the activity from
     * here.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The bottom fragment is not on the back stack, so back never empties the container.
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
        Navigator.logEvent("MainActivity", "after back button");
    }

    /**
     * Licensed non-holiday builds open a messaging screen with answer bot, support and chat
     * engines. Other builds open an email chooser. Either path reports a failure in a toast.
     */
    public void onHelp(View view) {
        if (AppConfig.isNotHolidayLicensed()) {
            try {
                AnswerBotEngine answerEngine = AnswerBotEngine.engine();
                Engine ticketEngine = SupportEngine.engine();
                ChatEngine chatEngine = ChatEngine.engine();

                MessagingConfiguration.Builder messagingConfigBuilder = MessagingActivity.builder();
                messagingConfigBuilder.withEngines(answerEngine, ticketEngine, chatEngine);
                messagingConfigBuilder.show(this);
            } catch (Exception e) {
                String msg = "Error launching Zendesk: " + e.getLocalizedMessage();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            try {
                String email = AppConfig.getSupportEmail();
                String subject = "Question About " + AppConfig.getAppLabel() + " " + AppConfig.getShortVersion() + " Android App";
                Intent intentSend = new Intent(Intent.ACTION_SENDTO);
                intentSend.setData(Uri.parse("mailto:"));
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The mailto selector limits the chooser to email apps, while the address and
                // subject travel on the ACTION_SEND intent.
                emailIntent.setSelector(intentSend);

                // Display dialog chooser of apps that can handle the email intent
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } catch (Exception e) {
                String msg = "Error launching help email: " + e.getLocalizedMessage();
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pads flip between normal and special, and each sync play screen flips between its two groups
     * without changing screen.
     */
    public void onTogglePad(View view) {
        if (isPadsState())
            changeState(isSpecialState() ? ActivityState.PADS_NORMAL : ActivityState.PADS_SPECIAL);
        else if (isSyncPlay()) {
            if (isSyncPlayOne())
                changeState(isGroupTwoState() ? ActivityState.SYNC_PLAY_1_GROUP_1 : ActivityState.SYNC_PLAY_1_GROUP_2);
            else if (isSyncPlayTwo())
                changeState(isGroupTwoState() ? ActivityState.SYNC_PLAY_2_GROUP_1 : ActivityState.SYNC_PLAY_2_GROUP_2);
        }
    }

    long lastTapTime = 0;
    /**
     * Pads are numbered 0 to 8, and special state adds 9. Example: pad 4 in special plays trigger
     * 13.
     */
    public void onPadPress(View view, int padIndex) {
        int triggerIndex = padIndex + (isNormalState() ? 0 : 9);
        togglePlay("Triggers", triggerIndex, true);
    }

    public void onToggleScreen(View view) {
        switchScreen(isEasyPlayState() ? Screen.PADS : Screen.EASY_PLAY);
    }

    public void onTap(View view) {
        playNextTrigger();
    }

    /**
     * Passes manual false so the tap sequence is not moved to the trigger it just produced.
     */
    private void playNextTrigger() {
        int beatSequence = audioEngine.nextTriggerSequence(true);
        audioEngine.play("Triggers", beatSequence, true);
        afterTriggerChange("Triggers", beatSequence, true, false);
    }

    /**
     * The channel comes from the button's parent container, and an invalid state ignores the
     * press.
     */
    public void onMute(View view) {
        MuteButton button = (MuteButton)view;

        LinearLayout container = (LinearLayout)button.getParent();
        AudioChannels.ChannelState state = audioChannels.getChannelState(container);
        if (state.valid) {
            String collectionName = getCollectionName();
            audioEngine.toggleMuteChannel(collectionName, state.scrollOffset);
            audioChannels.refreshButton(button);
        }
    }

    /**
     * Ignored during count-in. The trigger is the group offset plus the pad's position, for
     * example 5 plus 2 gives 7 for the third pad of group two with a master. queued is true only
     * for an idle pad. ScaleJunkie builds act only on idle pads, and other builds pass every tap
     * with that flag.
     */
    public void onSyncPad(View view) {
        if (audioEngine.isCountingIn())
            return;

        String collectionName = getCollectionName();

        SyncPadButton syncPadButton = (SyncPadButton)view;
        int syncTriggerOffset = getSyncTriggerOffset();
        int triggerIndex = syncTriggerOffset + syncPadButtons.indexOf(syncPadButton);
        boolean queued = !syncPadButton.isSelected() && !syncPadButton.isQueued();

        // Without restricted selection any tap toggles; otherwise only idle pads get queued
        if (!AppConfig.isScaleJunkieBuild() || queued) {
            audioEngine.selectSyncTrigger(collectionName, triggerIndex, queued);

            // Reflect control selection immediately
            refreshUi(true);
        }
    }

    /**
     * Ignored during count-in. isFirstSyncPlay is cleared before applyBpm, so the label's tempo
     * reaches the engine instead of only the label.
     */
    public void onPlay(View view) {
        if (audioEngine.isCountingIn())
            return;

        ImageButton ibPlay = (ImageButton) view;
        String collectionName = getCollectionName();

        // Apply the displayed bpm on the first play
        if (isFirstSyncPlay) {
            isFirstSyncPlay = false;
            applyBpm(Double.parseDouble(bpmText.getText().toString()));
        }
        boolean playing = audioEngine.togglePlaySync(collectionName);
        ibPlay.setImageResource(playing ? R.drawable.fade_shout : R.drawable.play_shout);
        ibPlay.setSelected(playing);
    }

    public void onAux(View view) {
        String group = "Triggers";
        int index = isNormalState() ? 18 : 19;
        togglePlay(group, index, true);
    }

    public void onTalk(View view) {
        audioEngine.togglePlayTrackTalk();
        updateTrackPlayer();
    }

    public void onPlayTrack(View view) {
        audioEngine.togglePlayTrack();
        updateTrackPlayer();
    }

    public void onTrackUp(View view) {
        audioEngine.trackIncrement();
        updateTrackPlayer();
    }

    public void onTrackDown(View view) {
        audioEngine.trackDecrement();
        updateTrackPlayer();
    }

    /**
     * The mute scroll position is clamped to 0 or 1.
     */
    public void onScrollMutes(View view) {
        ImageButton imageButton = (ImageButton)view;
        switch (imageButton.getId()) {
            case R.id.btnMutesScrollBack:
                audioChannels.muteScrollPosition = Math.max(0, audioChannels.muteScrollPosition - 1);
                break;
            case R.id.btnMutesScrollForward:
                audioChannels.muteScrollPosition = Math.min(1, audioChannels.muteScrollPosition + 1);
                break;
        }
        audioChannels.refreshControls();
    }

    public void onSearch(View view) {
        SearchController.getInstance().onSearchButtonClick();
    }

    public void onShowToolbar(View v) {
        LinearLayout containerToolbar = findViewById(R.id.layoutCollectionToolbar);
        if (containerToolbar != null)
            SearchController.getInstance().toggleToolbar(containerToolbar);
    }

    /**
     * The first fragment is placed without a back stack entry. Leaving pads for easy play pops
     * instead of replacing. Leaving sync play always pops one entry, whatever screen was asked
     * for, so the screen beneath shows and the new fragment goes unused. Going to collections pops
     * every entry. Any other move replaces and pushes. Any exception in this block is caught.
     */
    public void switchScreen(Screen screen) {
        Fragment fragment = null;
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        fragmentContainer.setBackgroundResource(0);
        try {
            switch (screen) {
                case COLLECTIONS: {
                    fragment = new CollectionsFragment();
                    break;
                }
                case EASY_PLAY: {
                    fragment = new EasyPlayFragment();
                    break;
                }
                case PADS: {
                    fragment = new PadsFragment();
                    break;
                }
                case SYNC_PLAY_1:
                case SYNC_PLAY_2: {
                    fragment = new SyncPlayFragment();
                    break;
                }
                case PLAYER: {
                    fragment = new TrackPlayerFragment();
                    break;
                }
            }
            Bundle args = new Bundle();
            args.putInt("id", screen.ordinal());
            // Fragments always start NOT_INITIALIZED, and changeState later stores the real state
            // on them.
            args.putInt("state", ActivityState.NOT_INITIALIZED.ordinal());
            String tag = screen.name();
            fragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            FragmentBase currentFragment = getCurrentFragment();
            if (currentFragment == null) {
                transaction.replace(R.id.fragment_container, fragment, tag);
            }
            else {
                // Going from pads to easy play, or leaving sync play, pops the back stack
                boolean popped = false;
                switch (currentFragment.id) {
                    case PADS:
                        if (screen == Screen.EASY_PLAY) {
                            fragmentManager.popBackStackImmediate();
                            popped = true;
                        }
                        break;

                    case SYNC_PLAY_1:
                    case SYNC_PLAY_2: {
                        fragmentManager.popBackStackImmediate();
                        popped = true;
                        break;
                    }
                }
                if (!popped) {
                    switch (screen) {
                        case COLLECTIONS: {
                            while (fragmentManager.getBackStackEntryCount() > 0)
                                fragmentManager.popBackStackImmediate();
                            break;
                        }
                        default: {
                            transaction.replace(R.id.fragment_container, fragment, tag);
                            transaction.addToBackStack(tag);
                            break;
                        }
                    }
                }
            }
            transaction.commit();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
        }
        Navigator.logEvent("MainActivity", "after set fragment");
    }

    /**
     * Holiday builds list four names, and other builds add a fifth entry.
     */
    static final String[] keyNames = AppConfig.isHolidayBuild()
            ? new String[] { "Ab", "B", "D", "F" }
            : new String[] { "Ab", "B", "D", "F", "key" };

    public void onKey(View view) {
        showKeySelector(true);
    }

    public void onKeyDetectionCancel(View view) {
        stopKeyDetection(false);
    }

    public void onKeyDetectionRetry(View view) {
        audioEngine.restartKeyDetection();
    }

    /**
     * Example: tag "btnKeyD" splits into "" and "D", and setKey gets "D".
     */
    public void onKeySelect(View view) {
        // Stop key detection before applying a manual selection
        stopKeyDetection(false);

        String tag = (String)view.getTag();
        if (tag.startsWith("btnKey")) {

            String key = tag.split("btnKey|\\n")[1];
            if (key != null)
                setKey(key);
        }
    }

    /**
     * Goes through setKey with the helper's next key, unlike increaseKey, which steps the engine
     * within the pitch range.
     */
    public void onKeyUp(View view) {
        String currentKey = audioEngine.key();
        String newKey = audioEngine.keyHelperIncrement(currentKey);
        setKey(newKey);
    }

    public void onKeyDown(View view) {
        String currentKey = audioEngine.key();
        String newKey = audioEngine.keyHelperDecrement(currentKey);
        setKey(newKey);
    }

    /**
     * Taps outside are ignored while detecting, so only the cancel and retry buttons end
     * detection.
     */
    public void onModalBlocker(View view) {
        if (audioEngine.isDetectingKey())
            return;

        if (modalViews != null)
            setModalBlocker(modalViews, false);
    }

    private void onKeyUpHold(View view) {
        increaseKey();
    }

    private void onKeyDownHold(View view) {
        decreaseKey();
    }

    /**
     * Two taps within 250 ms reset to the key from getCollectionKey. lastTapTime is also used by
     * onBpmTap.
     */
    private void onKeyDoubleTap(View view) {
        long tapTime = System.currentTimeMillis();
        long THRESHOLD = 250;
        if (tapTime - lastTapTime <= THRESHOLD)
            setKey(getCollectionKey());
        lastTapTime = tapTime;
    }

    /**
     * The current selected flag comes from updateBeatSyncButton, and the collection maps its
     * inverse to the next beat sync mode.
     */
    public void onBeatSync(View view) {
        // Toggle new state
        boolean selected = !view.isSelected();
        int newBeatSync = collection.beatSyncType(selected);

        // Apply to engine
        audioEngine.setBeatSync(newBeatSync);
        updateBeatSyncButton();
    }

    public void onNormal(View view) {
        if (!isNormalState())
            changeState(ActivityState.EASY_PLAY_NORMAL);
    }

    /**
     * In normal easy play the button switches to special. In special easy play and the track
     * player it starts a long fade and shows the track play button as stopped.
     */
    public void onFadeOrSpecial(View view) {
        switch (state) {
            case EASY_PLAY_NORMAL:
                changeState(ActivityState.EASY_PLAY_SPECIAL);
                break;

            case EASY_PLAY_SPECIAL: {
                audioEngine.doFadeLong();
                ImageButton ibPlayTrack = (ImageButton) findViewById(R.id.btnPlayTrack);
                if (ibPlayTrack != null) {
                    ibPlayTrack.setImageResource(R.drawable.play_btn_play);
                    ibPlayTrack.setSelected(false);
                }
                break;
            }

            case TRACK_PLAYER: {
                audioEngine.doFadeLong();
                ImageButton ibPlayTrack = (ImageButton) findViewById(R.id.btnPlayTrack);
                if (ibPlayTrack != null) {
                    ibPlayTrack.setImageResource(R.drawable.play_btn_play);
                    ibPlayTrack.setSelected(false);
                }
                break;
            }
        }
    }

    public void onStop(View view) {
        audioEngine.pauseAll(false);
        updatePlayButtons();
    }

    /**
     * A second tap while the popup shows just closes it. Rows are All Categories, Favorites, then
     * each category, so a row's id matches the filter constants. The collection list is filtered
     * once when the popup opens, and every row choice uses that list. The blocker is moved to just
     * below the anchor so the anchor row stays visible.
     */
    public void onCategories(View view) {
        if (categoriesPopup != null && categoriesPopup.isShowing()) {
            dismissCategoryMenu();
            return;
        }

        categoriesPopup = new ListPopupWindow(this);
        categoriesPopup.setAnchorView(view);
        categoriesPopup.setModal(true);
        // Position popup just below the anchor, full screen width
        categoriesPopup.setVerticalOffset(15);
        categoriesPopup.setWidth(getResources().getDisplayMetrics().widthPixels);
        categoriesPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        categoriesPopup.setOnDismissListener(() -> onCategoryPopupDismissed());

        List<String> categoryNames = new ArrayList<>();
        if (categories.isEmpty())
            return;

        categoryNames.add("All Categories");
        categoryNames.add("Favorites");
        for (String category : categories)
            categoryNames.add(category);

        View viewModalBlocker = findViewById(R.id.viewModalBlocker);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        viewModalBlocker.setY(location[1] + view.getHeight());

        ArrayList<Collection> filteredCollections = getFilteredCollections();
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, categoryNames, id -> {
            applyCategoryFilter(filteredCollections, id);
        });
        categoriesPopup.setAdapter(categoryAdapter);
        categoriesPopup.show();

        setModalTarget(categoriesPopup.getListView(), true);
    }

    /**
     * Example: id 3 selects category index 1. An out-of-range category, or one chosen before an
     * adapter exists, leaves the list empty. filterMode stores the raw id, so only id 1 counts as
     * the favorites filter later.
     */
    private void applyCategoryFilter(ArrayList<Collection> mixedCollections, int id) {
        ArrayList<Collection> filteredCollections = new ArrayList<>();

        if (id == FILTER_TYPE_ALL_CATEGORIES) {
            Toast.makeText(this, "All Categories", Toast.LENGTH_SHORT).show();
            filteredCollections = mixedCollections;
        }
        else if (id == FILTER_TYPE_FAVORITES) {
            // Add favorites in collection order
            Toast.makeText(this, "Favorites", Toast.LENGTH_SHORT).show();
            filteredCollections = filterFavorites(mixedCollections);
        } else if (id > FILTER_TYPE_FAVORITES) {
            // Look up actual category and matching collections
            int categoryId = id - FILTER_TYPE_FAVORITES - 1;
            if (categoryId < categories.size() && collectionAdapter != null) {
                Toast.makeText(this, categories.get(categoryId), Toast.LENGTH_SHORT).show();
                String categoryName = categories.get(categoryId);
                for (Collection collection : mixedCollections) {
                    if (collection.getCategories().contains(categoryName))
                        filteredCollections.add(collection);
                }
            }
        }

        // Update collection list presentation
        collectionAdapter.replaceItems(filteredCollections);
        if (!filteredCollections.isEmpty())
            collectionList.getLayoutManager().scrollToPosition(0);
        filterMode = id;

        dismissCategoryMenu();
    }

    /**
     * When nothing is playing, this shows the subscribe dialog. While audio plays it fades out
     * over the medium duration and updates the label.
     */
    public void onVersion(View view) {
        boolean playing = audioEngine.isPlaying();
        if (!playing) {
            String header = AppConfig.getAppLabel() + " " + AppConfig.getShortVersion();
            SubscriptionManager.showSubscribeDialog(header);
        }
        else {
            audioEngine.doFadeMedium();
            updateVersionLabel();
        }
    }

    public void onCollections(View view) {
        switchScreen(Screen.COLLECTIONS);
    }

    /**
     * Outside tuning, this replays the last played trigger, with -1 clamped to 0. In tuning mode
     * the trigger index is the pitch distance from Ab to the current key within the Tuning group,
     * so tuning mode stays on afterward.
     */
    public void onRepeat(View view) {
        int triggerIndex;
        String group;
        boolean flashScreen;
        if (!stateTuning) {
            triggerIndex = Math.max(0, audioEngine.lastPlayedTrigger("Triggers", true));
            group = "Triggers";
            flashScreen = false;
        } else {
            // Play the tuning reference pitched to the current key
            String baseKey = "Ab";
            triggerIndex = audioEngine.pitchBetweenKeys(baseKey, audioEngine.key(), false);
            group = "Tuning";
            flashScreen = true;
        }
        playTrigger(group, triggerIndex, flashScreen);
    }
}
