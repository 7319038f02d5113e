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

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galteno.scalejunkie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayScreensTest {
    private final AudioEngine engine = AudioEngine.getInstance();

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
        touch(tap);
        assertTrue(engine.isPlayingTrigger("Triggers", 0));
        assertEquals("Line 2 of the song", ((TextView) activity.findViewById(R.id.txtLyric)).getText().toString());

        touch(activity.findViewById(R.id.btnAux));
        assertTrue(engine.isPlayingTrigger("Triggers", 18));
        touch(activity.findViewById(R.id.btnRepeat));
        assertTrue(engine.isPlayingTrigger("Triggers", 18));

        activity.findViewById(R.id.btnSpecial).performClick();
        assertEquals(MainActivity.ActivityState.EASY_PLAY_SPECIAL, activity.state);
        touch(tap);
        assertTrue(engine.isPlayingTrigger("Triggers", 9));
        activity.findViewById(R.id.btnSpecial).performClick();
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
        enterDeveloperCode("1111");
        enterDeveloperCode("2468");
        Collection draft = activity.collections.get(4);
        waitFor(() -> draft.isFilesDownloaded() && latestDialog() == null);

        row(activity, position).findViewById(R.id.imgAction).performClick();
        enterDeveloperCode("2468");
        assertEquals(MainActivity.ActivityState.EASY_PLAY_NORMAL, activity.state);
        assertEquals("Studio Draft", activity.collection.getName());
    }

    @Test
    public void keySelectorSetsTheKeyAndReloadsTheMultisampleRoot() throws Exception {
        MainActivity activity = open("Sunday Triggers");
        touch(activity.findViewById(R.id.btnKey));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerKeySelector).getVisibility());

        activity.findViewById(R.id.containerKeySelector).findViewWithTag("btnKeyC").performClick();
        waitFor(() -> engine.key().equals("C"));
        assertEquals("B", engine.keyRoot());
        assertEquals("C", PreferenceStore.getString("Key"));
        assertEquals("C", ((TextView) activity.findViewById(R.id.txtKey)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.containerKeySelector).getVisibility());
    }

    @Test
    public void longPressOnKeyDetectsWithCancelAndRetry() throws Exception {
        MainActivity activity = open("Sunday Triggers");
        View key = activity.findViewById(R.id.btnKey);
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(engine::isDetectingKey);
        key.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerKeyDetection).getVisibility());

        activity.onKeyDetectionCancel(null);
        assertFalse(engine.isDetectingKey());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.containerKeySelector).getVisibility());
        activity.onKeyDetectionRetry(null);
        assertTrue(engine.isDetectingKey());
    }

    @Test
    public void padsPlayNormalAndSpecialTriggersAndLightThePad() throws Exception {
        MainActivity activity = open("Sunday Triggers");
        activity.findViewById(R.id.btnToggleScreen).performClick();
        waitFor(() -> activity.state == MainActivity.ActivityState.PADS_NORMAL);

        ImageButton pad3 = activity.findViewById(R.id.pad3);
        touch(pad3);
        assertTrue(engine.isPlayingTrigger("Triggers", 2));
        waitFor(() -> drawableOf(pad3) == R.drawable.button3);

        activity.findViewById(R.id.btnPadToggle).performClick();
        assertEquals(MainActivity.ActivityState.PADS_SPECIAL, activity.state);
        touch(pad3);
        assertTrue(engine.isPlayingTrigger("Triggers", 11));
        waitFor(() -> drawableOf(pad3) == R.drawable.button12);

        activity.onBackPressed();
        waitFor(() -> activity.state == MainActivity.ActivityState.EASY_PLAY_SPECIAL);
        activity.onBackPressed();
        waitFor(() -> activity.state == MainActivity.ActivityState.COLLECTIONS);
    }
}
