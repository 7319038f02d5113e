/*
 * Drives MainActivity in Robolectric through AppHarness: open or launch a collection, then touch,
 * click, swipe and answer dialogs. Each test checks the resulting ActivityState, the AudioEngine
 * singleton and the views. The local helpers build raw touch sequences (touch, swipe), find the
 * pad inside a sync container and read TextView text. AppHarness supplies the collection rows, the
 * latest dialog and the polling waitFor. State changes that the activity posts are awaited with
 * waitFor or by idling the main looper. Only changes it applies at once are asserted directly.
 */
package com.galteno.whooptriggerz;

import static com.galteno.whooptriggerz.AppHarness.drawableOf;
import static com.galteno.whooptriggerz.AppHarness.latestDialog;
import static com.galteno.whooptriggerz.AppHarness.launch;
import static com.galteno.whooptriggerz.AppHarness.row;
import static com.galteno.whooptriggerz.AppHarness.shownCollections;
import static com.galteno.whooptriggerz.AppHarness.title;
import static com.galteno.whooptriggerz.AppHarness.open;
import static com.galteno.whooptriggerz.AppHarness.press;
import static com.galteno.whooptriggerz.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.galteno.scalejunkie.R;
import com.galteno.whooptriggerz.helper.AdapterTouchCallback;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import me.tankery.lib.circularseekbar.CircularSeekBar;

@RunWith(RobolectricTestRunner.class)
public class PlayScreensTest {
    /**
     * Playback assertions read the engine's state, not the views.
     */
    private final AudioEngine engine = AudioEngine.getInstance();

    /**
     * Sends a DOWN and then an UP 10 ms later at (1,1). Buttons that react to raw touch events see
     * this as a tap, whereas performClick would bypass their touch listeners.
     */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void triggerCollectionDownloadsAndOpensInEasyPlay() throws Exception {
        MainActivity activity = open("Sunday Triggers");

        assertEquals(MainActivity.ActivityState.EASY_PLAY_NORMAL, activity.state);
        assertEquals("Sunday Triggers", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Ab", engine.key());
        assertTrue(engine.triggerGroupExists("Triggers"));
    }

    @Test
    public void easyPlayTapsThroughTheSequenceWithLyrics() throws Exception {
        MainActivity activity = open("Sunday Triggers");
        View tap = activity.findViewById(R.id.btnTapLyric);
        assertEquals(View.VISIBLE, tap.getVisibility());
        // Freshly loaded, repeat plays the tuning reference of the key
        touch(activity.findViewById(R.id.btnRepeat));
        assertTrue(engine.isPlayingTrigger("Tuning", 0));
        touch(tap);
        assertTrue(engine.isPlayingTrigger("Triggers", 0));
        assertEquals("Line 2 of the song", ((TextView) activity.findViewById(R.id.txtLyric)).getText().toString());

        // After aux plays trigger 18, repeat replays 18 rather than going back to the tuning
        // reference.
        touch(activity.findViewById(R.id.btnAux));
        assertTrue(engine.isPlayingTrigger("Triggers", 18));
        touch(activity.findViewById(R.id.btnRepeat));
        assertTrue(engine.isPlayingTrigger("Triggers", 18));

        // Special mode shifts the tap to trigger 9, where normal mode started at 0. A second click
        // on special stops playback.
        activity.findViewById(R.id.btnSpecial).performClick();
        assertEquals(MainActivity.ActivityState.EASY_PLAY_SPECIAL, activity.state);
        touch(tap);
        assertTrue(engine.isPlayingTrigger("Triggers", 9));
        activity.findViewById(R.id.btnSpecial).performClick();
        assertFalse(engine.isPlaying());
        activity.findViewById(R.id.btnNormal).performClick();
        assertEquals(MainActivity.ActivityState.EASY_PLAY_NORMAL, activity.state);
        touch(tap);
        // onStop is called directly with a null view and must stop anything still playing.
        activity.onStop(null);
        assertFalse(engine.isPlaying());

        ((SeekBar) activity.findViewById(R.id.sliderVolume)).setProgress(0);
        assertEquals(0, engine.volume(), 0);
        assertEquals(R.drawable.volume_inactive, drawableOf(activity.findViewById(R.id.imgSpeaker)));
    }

    @Test
    public void trackCollectionOpensThePlayer() throws Exception {
        MainActivity activity = open("Track Session");
        assertEquals(MainActivity.ActivityState.TRACK_PLAYER, activity.state);
        assertEquals("Opener", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void syncOnlyCollectionOpensInSyncPlay() throws Exception {
        MainActivity activity = open("Sync Eight");
        assertEquals(MainActivity.ActivityState.SYNC_PLAY_1_GROUP_1, activity.state);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCollections).getVisibility());
    }

    /**
     * Expects the newest dialog to be the code prompt, types into the first child of its custom
     * view and confirms.
     */
    private static void enterDeveloperCode(String code) {
        assertEquals("Developer Code", title(latestDialog()));
        ViewGroup content = (ViewGroup) latestDialog().findViewById(android.R.id.custom);
        ((EditText) content.getChildAt(0)).setText(code);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void developmentCollectionOpensOnlyWithItsDeveloperCode() throws Exception {
        MainActivity activity = launch();
        int position = shownCollections(activity).indexOf("Studio Draft");
        row(activity, position).findViewById(R.id.imgAction).performClick();
        // The wrong code must bring the prompt back, since the next call asserts its title again
        // before entering the right code.
        enterDeveloperCode("1111");
        enterDeveloperCode("2468");
        // Index 4 of activity.collections is taken as the draft; the position shown in the list
        // comes from indexOf instead.
        Collection draft = activity.collections.get(4);
        // The download finishes asynchronously, so the test waits both for the files and for the
        // progress dialog to close.
        waitFor(() -> draft.isFilesDownloaded() && latestDialog() == null);

        row(activity, position).findViewById(R.id.imgAction).performClick();
        // A downloaded draft still asks for the code on each open, then goes to easy play.
        enterDeveloperCode("2468");
        assertEquals(MainActivity.ActivityState.EASY_PLAY_NORMAL, activity.state);
        assertEquals("Studio Draft", activity.collection.getName());
    }

    @Test
    public void keySelectorSetsTheKeyAndReloadsTheMultisampleRoot() throws Exception {
        MainActivity activity = open("Sunday Triggers");
        touch(activity.findViewById(R.id.btnKey));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerKeySelector).getVisibility());

        // The key buttons are found by tag, for example btnKeyC.
        activity.findViewById(R.id.containerKeySelector).findViewWithTag("btnKeyC").performClick();
        waitFor(() -> engine.key().equals("C"));
        // Choosing C sets the key to C and the multisample root to B, and the choice is saved
        // under the Key preference.
        assertEquals("B", engine.keyRoot());
        assertEquals("C", PreferenceStore.getString("Key"));
        // The label follows the engine on the activity's 100 ms refresh.
        waitFor(() -> "C".equals(text(activity.getWindow().getDecorView(), R.id.txtKey)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.containerKeySelector).getVisibility());
    }

    @Test
    public void longPressOnKeyDetectsWithCancelAndRetry() throws Exception {
        MainActivity activity = open("Sunday Triggers");
        View key = activity.findViewById(R.id.btnKey);
        // Holding the key button, without releasing it, starts key detection; the UP comes 600 ms
        // later, and the detection panel must then be showing.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(engine::isDetectingKey);
        key.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerKeyDetection).getVisibility());

        // Cancel and retry are invoked directly with null views; cancel stops detection and retry
        // starts it again.
        activity.onKeyDetectionCancel(null);
        assertFalse(engine.isDetectingKey());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.containerKeySelector).getVisibility());
        activity.onKeyDetectionRetry(null);
        assertTrue(engine.isDetectingKey());
    }

    @Test
    public void padsPlayNormalAndSpecialTriggersAndLightThePad() throws Exception {
        MainActivity activity = open("Sunday Triggers");
        // The change to the pads screen is awaited rather than asserted at once.
        activity.findViewById(R.id.btnToggleScreen).performClick();
        waitFor(() -> activity.state == MainActivity.ActivityState.PADS_NORMAL);

        ImageButton pad3 = activity.findViewById(R.id.pad3);
        // Pad 3 plays trigger index 2 and lights with button3. In special mode the same pad plays
        // 11 and lights button12. Both here and in easy play, special is 9 above normal.
        touch(pad3);
        assertTrue(engine.isPlayingTrigger("Triggers", 2));
        waitFor(() -> drawableOf(pad3) == R.drawable.button3);

        activity.findViewById(R.id.btnPadToggle).performClick();
        assertEquals(MainActivity.ActivityState.PADS_SPECIAL, activity.state);
        touch(pad3);
        assertTrue(engine.isPlayingTrigger("Triggers", 11));
        waitFor(() -> drawableOf(pad3) == R.drawable.button12);

        // Back goes from pads special to easy play special, and then to the collection list.
        activity.onBackPressed();
        waitFor(() -> activity.state == MainActivity.ActivityState.EASY_PLAY_SPECIAL);
        activity.onBackPressed();
        waitFor(() -> activity.state == MainActivity.ActivityState.COLLECTIONS);
    }

    /**
     * Drags across the swipe view in three 100 px steps at y=100: from 50 to 350 for a right
     * swipe, and from 350 to 50 for a left one. The main looper is then idled so the handlers the
     * activity posted run before the caller asserts.
     */
    private static void swipe(MainActivity activity, boolean right) {
        View area = activity.findViewById(R.id.viewSwipe);
        float from = right ? 50 : 350;
        float step = right ? 100 : -100;
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, from + step, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, from + 2 * step, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, from + 3 * step, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every sync container holds its own btnSyncPad; the container id picks which pad is returned.
     */
    private static SyncPadButton syncPad(MainActivity activity, int container) {
        return activity.findViewById(container).findViewById(R.id.btnSyncPad);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void syncPlayOneCountsInPlaysQueuesPadsAndMutes() throws Exception {
        MainActivity activity = open("Sunday Triggers");
        // A right swipe from easy play enters the first sync screen on its first group. Its first
        // selected trigger is 1, and pad 2 selects 2.
        swipe(activity, true);
        assertEquals(MainActivity.ActivityState.SYNC_PLAY_1_GROUP_1, activity.state);
        assertEquals("Morning Song", text(activity.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("Verse", text(activity.findViewById(R.id.containerSyncPad2), R.id.txtTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.btnPadToggle).getVisibility());
        String group = "Morning Song";
        assertEquals(1, engine.selectedSyncTrigger(group));

        syncPad(activity, R.id.containerSyncPad2).performClick();
        assertEquals(2, engine.selectedSyncTrigger(group));
        assertTrue(syncPad(activity, R.id.containerSyncPad2).isSelected());
        touch(activity.findViewById(R.id.btnBPMUp));
        assertEquals("97", text(activity.getWindow().getDecorView(), R.id.txtBPM));

        // Play first counts in, showing toasts, and must hand the BPM from the label (97) to the
        // engine; the group only plays once the count-in has ended.
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(97, engine.bpm(), 0);
        waitFor(() -> "1".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !engine.isCountingIn());
        assertTrue(engine.isPlayingGroup(group));

        // While the group plays, a pad press queues trigger 3 instead of switching at once; the
        // selection moves to 3 later.
        syncPad(activity, R.id.containerSyncPad3).performClick();
        assertEquals(3, engine.queuedSyncTrigger(group));
        waitFor(() -> engine.selectedSyncTrigger(group) == 3);

        View firstMute = activity.findViewById(R.id.btnMute1);
        assertEquals("Drums", text(firstMute, R.id.txtTitle));
        firstMute.findViewById(R.id.btnMute).performClick();
        assertTrue(engine.isMutedChannel(group, 0)[1]);
        // Scrolling forward shifts the mute labels by one, so the first slot changes from Drums to
        // Bass.
        activity.findViewById(R.id.btnMutesScrollForward).performClick();
        assertEquals("Bass", text(firstMute, R.id.txtTitle));

        activity.findViewById(R.id.btnBeatSync).performClick();
        assertEquals(0, engine.beatSync());
        activity.findViewById(R.id.btnPlay).performClick();
        assertFalse(engine.isPlayingGroup(group));

        // Two left swipes go from sync play 1 to easy play, and then on to sync play 2.
        swipe(activity, false);
        waitFor(() -> activity.state == MainActivity.ActivityState.EASY_PLAY_NORMAL);
        swipe(activity, false);
        waitFor(() -> activity.state == MainActivity.ActivityState.SYNC_PLAY_2_GROUP_1);
        assertEquals("Evening Song", text(activity.getWindow().getDecorView(), R.id.txtTitle));
        // Evening Song has no drums: its first mute is bass, with nothing to scroll back to
        assertEquals("Bass", text(firstMute, R.id.txtTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.btnMutesScrollBack).getVisibility());
    }

    @Test
    public void syncOnlyCollectionTogglesItsGroupsAndReturnsToCollections() throws Exception {
        MainActivity activity = open("Sync Eight");
        assertEquals(MainActivity.ActivityState.SYNC_PLAY_1_GROUP_1, activity.state);
        assertEquals("Two", text(activity.findViewById(R.id.containerSyncPad2), R.id.txtTitle));

        // The toggle switches to group 2, where pad 2 is titled Six and selects trigger 6. Group 2
        // therefore numbers its pads 4 above group 1.
        activity.findViewById(R.id.btnPadToggle).performClick();
        assertEquals(MainActivity.ActivityState.SYNC_PLAY_1_GROUP_2, activity.state);
        assertEquals("Six", text(activity.findViewById(R.id.containerSyncPad2), R.id.txtTitle));
        syncPad(activity, R.id.containerSyncPad2).performClick();
        assertEquals(6, engine.selectedSyncTrigger("Sync Eight"));

        // The clickable area around the collections button leaves sync play for the list.
        activity.findViewById(R.id.btnCollectionsClickableArea).performClick();
        waitFor(() -> activity.state == MainActivity.ActivityState.COLLECTIONS);
    }

    @Test
    public void trackPlayerPlaysTalksChangesTrackSeeksAndFades() throws Exception {
        MainActivity activity = open("Track Session");
        ImageButton play = activity.findViewById(R.id.btnPlayTrack);
        play.performClick();
        assertTrue(engine.isPlayingTrack());
        assertEquals(R.drawable.play_btn_stop, drawableOf(play));
        activity.findViewById(R.id.btnTalk).performClick();
        assertTrue(engine.isPlayingTrackTalk());

        // Moving to the next track loads Closer with key G and 84 BPM. The key label only follows
        // on the activity's refresh, so it is awaited.
        activity.onTrackUp(null);
        assertEquals("Closer", text(activity.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("G", engine.key());
        waitFor(() -> "G".equals(text(activity.getWindow().getDecorView(), R.id.txtKey)));
        assertEquals("84", text(activity.getWindow().getDecorView(), R.id.txtBPM));

        CircularSeekBar scrubber = activity.findViewById(R.id.seekBarScrubber);
        // Gives the seek bar a 400x400 size so that touches map to a position. (376,200) lies
        // straight right of the centre, and the test expects about a quarter of the track, give or
        // take 0.05.
        scrubber.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scrubber.layout(0, 0, 400, 400);
        scrubber.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 376, 200, 0));
        scrubber.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 376, 200, 0));
        assertEquals(0.25, engine.positionTrackFractional(), 0.05);

        // Stops, steps back a track, plays again, then fade-or-special must leave nothing playing.
        play.performClick();
        activity.onTrackDown(null);
        play.performClick();
        activity.onFadeOrSpecial(null);
        assertFalse(engine.isPlaying());
    }

    @Test
    public void keyStepsStayInThePitchRangeAndDoubleTapResets() throws Exception {
        MainActivity activity = open("Track Session");
        View up = activity.findViewById(R.id.btnKeyUp);
        // Holding key up for 3 s of looper time repeats the step, ending at Gb. Holding key down
        // for 5 s ends at G and saves it. Long holds therefore stop at the ends of the pitch range
        // instead of wrapping.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // idleFor advances the main looper clock so the repeats posted while the button is held
        // actually run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("Gb", engine.key());

        View down = activity.findViewById(R.id.btnKeyDown);
        down.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        down.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("G", engine.key());
        assertEquals("G", PreferenceStore.getString("Key"));

        // Two quick taps on the key button reset the key to C.
        touch(activity.findViewById(R.id.btnKey));
        touch(activity.findViewById(R.id.btnKey));
        assertEquals("C", engine.key());
    }

    @Test
    public void modalBlockerClosesTheKeySelector() throws Exception {
        MainActivity activity = open("Sunday Triggers");
        touch(activity.findViewById(R.id.btnKey));
        View blocker = activity.findViewById(R.id.viewModalBlocker);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        // Clicking the blocker hides both the key selector and the blocker itself.
        blocker.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.containerKeySelector).getVisibility());
        assertEquals(View.INVISIBLE, blocker.getVisibility());
    }

    @Test
    public void swipeOnADownloadedRowRedownloadsIt() throws Exception {
        MainActivity activity = launch();
        View row = row(activity, 0);
        row.findViewById(R.id.imgAction).performClick();
        Collection session = activity.collections.get(2);
        waitFor(() -> session.isFilesDownloaded() && latestDialog() == null);
        File talk = new File(ResourceFiles.getCollectionsDir(), "t3_talk.mp3");
        long size = talk.length();
        // Shrinks the talk file to one byte so the test can tell whether a redownload rewrote it.
        Files.write(talk.toPath(), new byte[1]);

        // The swipe callback is built on the activity's adapter and driven through onSwiped
        // directly, without a real gesture.
        AdapterTouchCallback swipes = new AdapterTouchCallback(activity.collectionAdapter);
        row(activity, 0);
        swipes.onSwiped(activity.collectionList.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        assertEquals("Redownload collection?", title(latestDialog()));
        // Declining leaves the one-byte file untouched.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, talk.length());

        row(activity, 0);
        swipes.onSwiped(activity.collectionList.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting must restore the file to its first downloaded size and close the progress
        // dialog.
        waitFor(() -> talk.length() == size && latestDialog() == null);
        assertTrue(session.isFilesDownloaded());
    }

    @Test
    public void failedDownloadOffersARetry() throws Exception {
        MainActivity activity = launch();
        // One drum cell points at a file the stub server lacks. The download must end in the error
        // dialog, whose negative button declines the retry.
        Collection broken = new Gson().fromJson("{\"id\":\"99\",\"name\":\"Broken\",\"set_type\":\"2\",\"cells\":{\"group_1\":{\"drum_1\":\""
                + AppHarness.server().url() + "/files/missing.mp3\"},\"group_2\":{}}}", Collection.class);
        DownloadManager.downloadCollection(activity, broken, false, null);
        waitFor(() -> latestDialog() != null && title(latestDialog()).equals("Error downloading collection"));
        press(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void collectionWithoutFilesEndsItsDownloadAtOnce() throws Exception {
        MainActivity activity = launch();
        // Both groups are empty, so there is nothing to fetch and the progress dialog must close
        // at once.
        Collection empty = new Gson().fromJson("{\"id\":\"97\",\"name\":\"Empty\",\"set_type\":\"2\",\"cells\":{\"group_1\":{},\"group_2\":{}}}", Collection.class);
        DownloadManager.downloadCollection(activity, empty, false, null);
        waitFor(() -> latestDialog() == null);
    }

    @Test
    public void collectionThatCannotLoadShowsTheError() throws Exception {
        MainActivity activity = launch();
        // The description carries key=H and both sync halves have empty data; opening it must show
        // the load error and stay on the collection list.
        Collection broken = new Gson().fromJson("{\"id\":\"98\",\"name\":\"Odd Key\",\"set_type\":\"1\",\"description\":\"key=H,isFree=yes\","
                + "\"sync4_left\":{\"id\":\"81\",\"data\":{}},\"sync4_right\":{\"id\":\"82\",\"data\":{}}}", Collection.class);
        // Gson does not call didParse, so it is run by hand to fill the fields derived from the
        // JSON.
        broken.didParse();
        activity.openCollection(broken, null);
        assertEquals("Error Loading collection", title(latestDialog()));
        assertEquals(MainActivity.ActivityState.COLLECTIONS, activity.state);
    }
}
