/*
 * Checks through AppHarness that a launch lists the collections in order, and that a launch with
 * the server down falls back on the files an earlier launch left in ResourceFiles' system
 * directory. Tests that go offline first launch once with the server up, then edit or break those
 * files. They switch the server off only around the offline launch and restore it in finally, so
 * no later step or test runs without it.
 */
package com.galteno.whooptriggerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchListsTheSupportedCollectionsInTheirOrder() throws Exception {
        MainActivity activity = AppHarness.launch();

        assertEquals(MainActivity.ActivityState.COLLECTIONS, activity.state);
        // "Future Set" needs a newer app version and is left out
        assertEquals(Arrays.asList("Track Session", "Sunday Triggers", "Sync Eight", "Premium Pads", "Studio Draft"),
                AppHarness.shownCollections(activity));
    }

    @Test
    public void withoutServerTheListComesFromTheCacheOfTheLastRun() throws Exception {
        // The edits below read these files, so this launch must have written them;
        // Files.readAllBytes throws NoSuchFileException otherwise.
        AppHarness.launch();
        // A tag with an empty value, and a multisample list with fewer than twenty trigger slots
        Path list = new File(ResourceFiles.getSystemDir(), "CollectionList.json").toPath();
        Files.write(list, new String(Files.readAllBytes(list)).replace("isNew=yes", "isNew=").getBytes());
        Path pack = new File(ResourceFiles.getSystemDir(), "MultisampleList.1.Ab.json").toPath();
        // The part [^}]* stops at the first closing brace, so this removes the first key_20 entry
        // together with a flat object, for example ,"key_20":{"drum":"a","bass":"b"}.
        Files.write(pack, new String(Files.readAllBytes(pack)).replaceFirst(",\"key_20\":\\{[^}]*}", "").getBytes());
        AppHarness.serverDown(true);
        try {
            MainActivity activity = AppHarness.launch();
            assertEquals(5, AppHarness.shownCollections(activity).size());
            assertTrue(activity.collections.get(0).hasTriggerSequences());
            // The emptied tag must read as not new.
            assertFalse(activity.collections.get(0).isNew());
        } finally {
            AppHarness.serverDown(false);
        }
    }

    /** Starts without the server from the broken cache: the error, then a retry with the server back loads the list. */
    private static void retryLoadsTheList(String error) throws Exception {
        AppHarness.serverDown(true);
        // Declared outside the try so that the lambda below can read it; it is assigned once, so
        // it counts as effectively final.
        MainActivity activity;
        try {
            activity = AppHarness.launch();
            assertEquals(error, AppHarness.title(AppHarness.latestDialog()));
        } finally {
            // The server comes back before the retry is pressed, so the retry can reach it.
            AppHarness.serverDown(false);
        }
        // The positive button of the error dialog is the retry.
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        AppHarness.waitFor(() -> activity.collectionAdapter != null);
        assertEquals(5, activity.collectionAdapter.getItemCount());
    }

    @Test
    public void withoutServerAndWithABadCacheARetryLoadsTheList() throws Exception {
        AppHarness.launch();
        // Truncated JSON that cannot be parsed, so the offline launch has neither a server nor a
        // usable cache.
        Files.write(new File(ResourceFiles.getSystemDir(), "CollectionList.json").toPath(), "{\"items\":[{\"name\"".getBytes());
        retryLoadsTheList("Error downloading collection data");
    }

    @Test
    public void aMultisampleListThatFailsLoadsTheListOnRetry() throws Exception {
        AppHarness.launch();
        // This leaves the collection list intact but takes away one cached multisample list, so
        // the failure comes later, on that list.
        new File(ResourceFiles.getSystemDir(), "MultisampleList.4.D.json").delete();
        retryLoadsTheList("Error downloading multisample data");
    }
}
