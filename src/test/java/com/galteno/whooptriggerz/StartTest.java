package com.galteno.whooptriggerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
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
        AppHarness.launch();
        AppHarness.serverDown(true);
        try {
            MainActivity activity = AppHarness.launch();
            assertEquals(5, AppHarness.shownCollections(activity).size());
            assertTrue(activity.collections.get(0).hasTriggerSequences());
        } finally {
            AppHarness.serverDown(false);
        }
    }

    @Test
    public void withoutServerAndWithABadCacheARetryLoadsTheList() throws Exception {
        AppHarness.launch();
        Files.write(new File(ResourceFiles.getSystemDir(), "CollectionList.json").toPath(), "{\"items\":[{\"name\"".getBytes());
        AppHarness.serverDown(true);
        MainActivity activity;
        try {
            activity = AppHarness.launch();
            assertEquals("Error downloading collection data", AppHarness.title(AppHarness.latestDialog()));
        } finally {
            AppHarness.serverDown(false);
        }
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        AppHarness.waitFor(() -> activity.collectionAdapter != null);
        assertEquals(5, activity.collectionAdapter.getItemCount());
    }
}
