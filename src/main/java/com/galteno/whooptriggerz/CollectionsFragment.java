/*
 * Runs the collections screen, which has a horizontal header slideshow that snaps one page at a
 * time and a vertical collection list with spacing between items. It stores both lists on the main
 * activity. A java.util.Timer fires every 5 seconds on its own thread, and each SlideShowTask
 * posts itself back to the main thread, where it advances the slideshow by one item and wraps to
 * the start. Any scroll of the slideshow cancels the timer and starts a new one, so the 5 second
 * wait always counts from the latest movement. The timer is cancelled when the view is destroyed.
 */
package com.galteno.whooptriggerz;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.galteno.scalejunkie.R;

import java.util.Timer;
import java.util.TimerTask;

public class CollectionsFragment extends FragmentBase {

    RecyclerView slideShowView;

    /**
     * Holds the only live timer; null when the slideshow is stopped, and replaced each time it
     * restarts.
     */
    Timer timer;

    /**
     * Runs on the timer thread, which hands it on to the main thread; there it moves the slideshow
     * to the next item, wrapping from the last back to 0.
     */
    private class SlideShowTask extends TimerTask {

        RecyclerView recyclerView;

        SlideShowTask(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void run() {
            // Only the main thread may read and scroll the list
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Re-runs this same task through the view's message queue, so the second pass goes
                // past this check.
                if (recyclerView != null) recyclerView.post(this);
                return;
            }
            if (recyclerView != null) {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                if (layoutManager != null) {

                    // Returns a negative value (NO_POSITION) when nothing is laid out, and then
                    // this tick does nothing.
                    int position = layoutManager.findFirstVisibleItemPosition();
                    if (position >= 0) {
                        int count = recyclerView.getAdapter().getItemCount();
                        if (count > 0) {
                            int nextPosition = 0;
                            int last = count - 1;
                            // With 5 items (last = 4), position 2 gives next 3, while position 4
                            // keeps next at 0 and wraps to the first item.
                            if (position < last) {
                                nextPosition = position + 1;
                            }

                            recyclerView.smoothScrollToPosition(nextPosition);
                        }
                    }
                }
            }
        }
    }

    void startSlideShow() {
        // Cancels any earlier timer first, so repeated calls from the scroll listener never leave
        // two timers advancing the list.
        stopSlideShow();

        timer = new Timer();
        // Both the first delay and the period are 5000 ms.
        timer.scheduleAtFixedRate(new SlideShowTask(slideShowView), 5000, 5000);
    }

    void stopSlideShow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final MainActivity activity = getMainActivity();
        Context context = getContext();

        // Setup collections header slideshow
        slideShowView = activity.slideshowList = (RecyclerView) activity.findViewById(R.id.listSlideShow);
        slideShowView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        slideShowView.setItemAnimator(itemAnimator);

        PagerSnapHelper slideShowSnapHelper = new PagerSnapHelper();
        slideShowSnapHelper.attachToRecyclerView(slideShowView);


        // Setup Collection list
        activity.collectionList = (RecyclerView) activity.findViewById(R.id.listCollections);
        activity.collectionList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        itemAnimator = new DefaultItemAnimator();
        activity.collectionList.setItemAnimator(itemAnimator);

        int dividerHeight = getResources().getInteger(R.integer.verticalSpacingCollectionList);
        activity.collectionList.addItemDecoration(new ItemSpacingDecoration(dividerHeight));


        // Reads back the same slideshow view that was stored on the activity above.
        final RecyclerView slideshowList = getMainActivity().slideshowList;
        if (slideshowList != null) {
            // Restart the slideshow timer whenever the list is scrolled
            slideshowList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Also fires during the smooth scroll the task itself starts, so each
                    // automatic advance resets the timer.
                    startSlideShow();
                }
            });

            startSlideShow();
        }

        state = MainActivity.ActivityState.COLLECTIONS;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_collections, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels the timer before the view goes away, so the timer thread stops posting scroll
        // steps to the old list.
        stopSlideShow();
        super.onDestroyView();
    }

}
