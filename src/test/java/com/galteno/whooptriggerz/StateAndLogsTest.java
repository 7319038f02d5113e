/*
 * Checks that recreating the activity keeps the opened collection, its pad screen and its key
 * without a second audio engine initialization. It also checks that the log file, crash handling
 * and event logging record what they should. The log file in the public Downloads folder is read
 * back after each step, and its entries are counted or searched. The default uncaught-exception
 * handler is saved when the test instance is built and put back after each test, since one test
 * installs its own.
 */
package com.galteno.whooptriggerz;

import static com.galteno.whooptriggerz.AppHarness.open;
import static com.galteno.whooptriggerz.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.galteno.scalejunkie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateAndLogsTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private static String log() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Scale Junkie Log.html");
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
     * the number of matches: "xAx" split on "x" gives three pieces and two matches, while without
     * -1 it would give two pieces. Pattern.quote makes the part literal.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void recreationKeepsCollectionScreenAndKeyWithoutRestartingTheEngine() throws Exception {
        // start returns the controller, which recreate needs below; open then opens the named
        // collection on its activity.
        ActivityController<MainActivity> controller = AppHarness.start();
        MainActivity activity = open(controller, "Sunday Triggers");
        activity.findViewById(R.id.btnToggleScreen).performClick();
        waitFor(() -> activity.state == MainActivity.ActivityState.PADS_NORMAL);

        int starts = count(log(), "Initializing audio engine");
        // recreate destroys the activity and builds a new one from its saved state, so
        // controller.get() returns a different object than activity.
        controller.recreate();
        MainActivity again = controller.get();
        waitFor(() -> again.state == MainActivity.ActivityState.PADS_NORMAL);
        assertEquals("Sunday Triggers", again.collection.getName());
        assertEquals(18, again.btnPadsInfo.size());
        assertEquals("Ab", ((TextView) again.findViewById(R.id.txtKey)).getText().toString());
        // An unchanged count means the new instance used the running engine instead of
        // initializing it again.
        assertEquals(starts, count(log(), "Initializing audio engine"));
        // Back from the pad screen must still lead to the easy-play screen on the recreated
        // instance.
        again.onBackPressed();
        waitFor(() -> again.state == MainActivity.ActivityState.EASY_PLAY_NORMAL);
    }

    @Test
    public void logFileCrashReportAndEvents() throws Exception {
        List<Throwable> previous = new ArrayList<>();
        // Installed before the app starts, so a handler that the app sets up on launch finds this
        // one as the previous default; the list records what is passed on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previous.add(throwable));
        MainActivity activity = open("Track Session");
        assertTrue(log().contains("onResume()"));

        RuntimeException crash = new RuntimeException("Pad exploded");
        // Calls the handler installed now directly on this thread, so nothing is actually thrown.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, previous.get(0));
        assertTrue(log().contains("java.lang.RuntimeException: Pad exploded"));
        // The Crashlytics class under stubs logs this only while collection is enabled, so a match
        // also shows that collection was enabled.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(entry -> entry.msg.equals("Recorded exception")));

        // The app events logger refuses without the SDK's app id, and the code logs that
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(entry -> entry.type == Log.ERROR && entry.msg.equals("EventLogger: Error logging Facebook event: Load collection")));
    }
}
