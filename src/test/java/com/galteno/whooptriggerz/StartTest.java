package com.galteno.whooptriggerz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
