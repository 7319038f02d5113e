/*
 * Robolectric tests of the collections screen driven through AppHarness against the content
 * server, each launching the app and checking rows, ordering, the banner, filtering, dialogs and
 * preferences. Results are read through PreferenceStore, shown dialogs, toasts and started
 * intents. A test that sets app.flavor relies on defaultFlavour to clear it afterwards, since
 * AppConfig reads the property on every call.
 */
package com.galteno.whooptriggerz;

import static com.galteno.whooptriggerz.AppHarness.launch;
import static com.galteno.whooptriggerz.AppHarness.latestDialog;
import static com.galteno.whooptriggerz.AppHarness.message;
import static com.galteno.whooptriggerz.AppHarness.press;
import static com.galteno.whooptriggerz.AppHarness.row;
import static com.galteno.whooptriggerz.AppHarness.drawableOf;
import static com.galteno.whooptriggerz.AppHarness.shownCollections;
import static com.galteno.whooptriggerz.AppHarness.title;
import static com.galteno.whooptriggerz.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galteno.scalejunkie.R;
import com.galteno.whooptriggerz.helper.AdapterTouchCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CollectionsScreenTest {

    @After
    public void defaultFlavour() {
        System.clearProperty("app.flavor");
    }

    @Test
    public void rowsShowThumbnailNewBadgeAndDownloadButton() throws Exception {
        MainActivity activity = launch();
        // The default order is Track Session, Sunday Triggers, Sync Eight, Premium Pads, Studio
        // Draft, so row 1 is Sunday Triggers, which carries the new badge, and row 0 does not.
        View sunday = row(activity, 1);
        ImageView thumbnail = sunday.findViewById(R.id.imgCollection);
        // The thumbnail loads in the background, so the test runs the looper until it shows.
        waitFor(() -> thumbnail.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, sunday.findViewById(R.id.imgNew).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.imgNew).getVisibility());
        // A collection not yet downloaded shows the download button.
        assertEquals(R.drawable.collection_download_btn, drawableOf(sunday.findViewById(R.id.imgAction)));
        // Unsubscribed: the version label is in the disabled colour
        TextView version = activity.findViewById(R.id.txtVersion);
        assertEquals(ContextCompat.getColor(activity, R.color.colorTextDisabled), version.getCurrentTextColor());
    }

    @Test
    public void draggedOrderIsSavedAndAppliedOnTheNextStart() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = activity.collectionList;
        // Laying out the list first creates the view holders that findViewHolderForAdapterPosition
        // returns below; without it they would be null.
        row(activity, 0);
        AdapterTouchCallback callback = new AdapterTouchCallback(activity.collectionAdapter);
        // Moving row 0 onto row 2 turns the default order into Sunday Triggers, Sync Eight, Track
        // Session, Premium Pads, Studio Draft and saves it at once.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));

        assertEquals(Arrays.asList(1, 2, 3, 4, 5), PreferenceStore.getIntList("Order collections"));
        // A second launch in the same test reads the saved order back.
        MainActivity again = launch();
        assertEquals(Arrays.asList("Sunday Triggers", "Sync Eight", "Track Session", "Premium Pads", "Studio Draft"), shownCollections(again));
    }

    @Test
    public void upgradeAcrossVersion104ClearsTheManualOrder() throws Exception {
        // The first launch stores the current version, which the test then overwrites with an
        // older one, along with a manual order.
        launch();
        PreferenceStore.putIntList("Order collections", Arrays.asList(5, 4));
        PreferenceStore.putString("Version", "1.0.3");
        // Starting with a stored version below 1.0.4 and a current one of 1.0.4 removes the saved
        // order, so the default order returns with Track Session first, and the current version is
        // stored.
        MainActivity activity = launch();

        assertFalse(PreferenceStore.hasKey("Order collections"));
        assertEquals("Track Session", shownCollections(activity).get(0));
        assertEquals("1.0.4", PreferenceStore.getString("Version"));
    }

    @Test
    public void slideshowPagesIndicatorAndAutoAdvance() throws Exception {
        MainActivity activity = launch();
        RecyclerView slides = activity.slideshowList;
        // The server gives two slides.
        assertEquals(2, slides.getAdapter().getItemCount());
        // Measuring and laying out gives the layout manager pages to report, which the
        // auto-advance check needs.
        slides.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        slides.layout(0, 0, 720, 300);

        // The slideshow moves on by itself after five seconds
        waitFor(() -> ((LinearLayoutManager) slides.getLayoutManager()).findFirstVisibleItemPosition() == 1);
        // The second slide has a link, so a tap starts an activity for it.
        slides.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.youtube.com/watch?v=example", link.getDataString());
    }

    @Test
    public void withoutSlideshowTheDefaultBannerOpensThePlaylist() throws Exception {
        MainActivity activity = launch();
        // Dropping the slideshow and cycling pause and resume makes the screen fall back to the
        // default banner.
        activity.slideshow = null;
        activity.onPause();
        activity.onResume();

        ImageView banner = activity.findViewById(R.id.imgBannerDefault);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, activity.slideshowList.getVisibility());
        banner.performClick();
        // The banner opens the playlist search that AppConfig builds from the app label.
        assertEquals(AppConfig.getPlaylistUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void categoriesPopupFiltersByCategoryAndShowsAllAgain() throws Exception {
        // Uses start instead of launch to keep the controller for the teardown at the end.
        ActivityController<MainActivity> controller = AppHarness.start();
        MainActivity activity = controller.get();
        waitFor(() -> activity.collectionAdapter != null && activity.categories != null);
        activity.onCategories(activity.findViewById(R.id.btnShowToolbar));
        ListView rows = activity.categoriesPopup.getListView();
        // The popup has four rows, and while it shows, the modal blocker covers the screen.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewModalBlocker).getVisibility());

        // Row 3 is Gospel: it leaves three collections, closes the popup and toasts the category
        // name.
        rows.getAdapter().getView(3, null, rows).findViewById(R.id.title).performClick();
        assertEquals(Arrays.asList("Track Session", "Sync Eight", "Studio Draft"), shownCollections(activity));
        assertFalse(activity.categoriesPopup.isShowing());
        assertEquals("Gospel", ShadowToast.getTextOfLatestToast());

        activity.onCategories(activity.findViewById(R.id.btnShowToolbar));
        rows = activity.categoriesPopup.getListView();
        // Row 0 shows all five collections again.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.title).performClick();
        assertEquals(5, shownCollections(activity).size());
        // The dismissed popup has no list left when the screen closes
        controller.pause().stop().destroy();
    }

    @Test
    public void searchFiltersByPrefixEnterAppliesAndClearRestores() throws Exception {
        MainActivity activity = launch();
        // The toolbar button opens the toolbar, and onSearch then reveals the search bar.
        activity.findViewById(R.id.btnShowToolbar).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCollectionToolbar).getVisibility());
        activity.onSearch(null);
        EditText searchBar = activity.findViewById(R.id.searchBar);
        assertEquals(View.VISIBLE, searchBar.getVisibility());

        // Filtering is by name prefix and ignores case: s keeps three of the five names and sy
        // keeps only Sync Eight. The list updates after the text changes, so the test waits for
        // it.
        searchBar.setText("s");
        waitFor(() -> activity.collectionAdapter.getItemCount() == 3);
        assertEquals(Arrays.asList("Sunday Triggers", "Sync Eight", "Studio Draft"), shownCollections(activity));
        searchBar.append("y");
        waitFor(() -> activity.collectionAdapter.getItemCount() == 1);
        // Enter applies the search: the bar hides, the controller records the search as applied
        // and the toolbar button turns red.
        searchBar.append("\n");
        assertEquals(View.GONE, searchBar.getVisibility());
        assertEquals(SearchController.SearchState.STATE_SEARCH_APPLIED, SearchController.getInstance().searchState);
        ImageButton searchButton = activity.findViewById(R.id.btnShowToolbar);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), searchButton.getColorFilter());

        // Calling onSearch while a search is applied clears it and brings all five rows back.
        activity.onSearch(null);
        waitFor(() -> activity.collectionAdapter.getItemCount() == 5);
        assertEquals(SearchController.SearchState.STATE_SEARCH_NONE, SearchController.getInstance().searchState);
    }

    @Test
    public void searchWithoutMatchShowsNothing() throws Exception {
        MainActivity activity = launch();
        activity.onShowToolbar(null);
        activity.onSearch(null);
        ((EditText) activity.findViewById(R.id.searchBar)).setText("zzz");
        waitFor(() -> activity.collectionAdapter.getItemCount() == 0);
        ((EditText) activity.findViewById(R.id.searchBar)).append("\n");
        // Clearing the search keeps an applied search from reaching later tests through the
        // instance that getInstance returns.
        SearchController.getInstance().clearSearch();
    }

    @Test
    public void doubleTapOnThumbnailAddsAFavourite() throws Exception {
        // Adding a favourite by double tap is tested in the aphelp flavour; two clicks in a row
        // count as the double tap.
        System.setProperty("app.flavor", "aphelp");
        MainActivity activity = launch();
        waitFor(() -> activity.categories != null);
        View thumbnail = row(activity, 2).findViewById(R.id.imgCollection);
        thumbnail.performClick();
        thumbnail.performClick();

        assertEquals("Add Favorite", title(latestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Row 2 is Sync Eight, whose id 2 goes into the favourite set.
        assertEquals(Collections.singletonList(2), PreferenceStore.getIntSet("Favorite collections"));

        activity.onCategories(activity.findViewById(R.id.btnShowToolbar));
        ListView rows = activity.categoriesPopup.getListView();
        // Popup row 1 then lists only the favourite.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.title).performClick();
        assertEquals(Collections.singletonList("Sync Eight"), shownCollections(activity));
    }

    @Test
    public void versionShowsSubscriptionStatusAndTerms() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnVersion).performClick();
        // The title joins the app label and the version, and the message shows the subscription
        // status.
        assertEquals("Scale Junkie 1.0.4", title(latestDialog()));
        assertEquals("Unsubscribed", message(latestDialog()));

        // The neutral button opens the terms dialog.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Terms and Conditions", title(latestDialog()));
    }

    @Test
    public void paidCollectionAsksForASubscriptionAndStaysClosedUnpaid() throws Exception {
        MainActivity activity = launch();
        // Row 3 is Premium Pads, which needs a subscription.
        row(activity, 3).findViewById(R.id.imgAction).performClick();
        assertEquals(activity.getString(R.string.subscribe_message), message(latestDialog()));

        // No purchase completes under the test, so the user stays unsubscribed, the screen stays
        // on the collections and no dialog remains.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(SubscriptionManager.isSubscribed());
        assertEquals(MainActivity.ActivityState.COLLECTIONS, activity.state);
        assertNull(latestDialog());
    }

    @Test
    public void helpSendsTheSupportEmail() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnHelp).performClick();
        // In this flavour AppConfig has no API keys, so help goes by e-mail: the chooser wraps a
        // SEND intent to the support address.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void longPressOnVersionChoosesTheBufferSize() throws Exception {
        MainActivity activity = launch();
        View version = activity.findViewById(R.id.btnVersion);
        // The down event starts the hold and the up event below ends it, which opens the
        // buffer-size dialog.
        version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        PreferenceStore.lastTouchTime -= 10_500; // held for ten and a half seconds
        version.dispatchTouchEvent(MotionEvent.obtain(0, 11_000, MotionEvent.ACTION_UP, 10, 10, 0));

        assertEquals("Audio Buffersize", title(latestDialog()));
        // The negative button picks the small buffer size, stored as its value, and a toast asks
        // for a restart.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(AudioEngine.BufferSize.SMALL.getValue(), PreferenceStore.getInt("Audio Engine BufferSize"));
        assertEquals("Please restart the app for the changes to take effect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationShowsUntilSeen() throws Exception {
        // The holiday flavour shows the Welcome notification; dismissing it stores that
        // notification 7 was seen.
        System.setProperty("app.flavor", "holiday");
        launch();
        assertEquals("Welcome", title(latestDialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PreferenceStore.getBoolean("Notification 7"));

        // On the next launch the seen notification no longer shows.
        launch();
        assertFalse(latestDialog() instanceof android.app.AlertDialog && latestDialog().isShowing());
    }

    @Test
    public void userTypeVoteReachesTheServer() throws Exception {
        System.setProperty("app.flavor", "holiday");
        // The vote count for user type 1 is read before launch, so the test can check for an
        // increase of one.
        contentserver.ContentServer server = AppHarness.server();
        int before = server.votes(1);
        launch();
        // The dialog is picked out by its class from all the dialogs shown.
        UserTypeDialog dialog = (UserTypeDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown instanceof UserTypeDialog).findFirst().get();
        dialog.btnMusician.performClick();
        // The vote reaches the server in the background, so the test waits for the count to grow;
        // the dialog then closes.
        waitFor(() -> server.votes(1) == before + 1);
        assertFalse(dialog.isShowing());
    }
}
