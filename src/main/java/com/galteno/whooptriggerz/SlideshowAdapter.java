/*
 * Feeds the banner's RecyclerView with one ImageView page per slide, loading each image with Glide
 * and opening the slide's link through LinkLauncher on a tap.
 */
package com.galteno.whooptriggerz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.net.URL;

/**
 * The banner's pages, one per slide; a tap on a slide with a link opens it.
 */
class SlideshowAdapter extends RecyclerView.Adapter<SlideshowAdapter.SlideViewHolder> {
    private final MainActivity activity;
    private final int layoutResId;
    private final Slideshow slideshow;

    SlideshowAdapter(MainActivity activity, int layoutResId, Slideshow slideshow) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.slideshow = slideshow;
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        return new SlideViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(SlideViewHolder holder, int position) {
        Slide slide = slideshow.get(position);
        Glide.with(activity).load(slide.path()).into(holder.image);
        // Set on every bind, the listener replaces the previous one, so it always opens the slide
        // now bound at this position.
        holder.image.setOnClickListener(view -> {
            if (slide.link != null && !slide.link.isEmpty()) {
                // A malformed link or a launch failure is caught and logged rather than thrown
                // from the click.
                try {
                    LinkLauncher.launchLink(new URL(slide.link), activity);
                } catch (Exception ex) {
                    HtmlFileLogger.logError("Slideshow: bad link: " + slide.link);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A missing slideshow or result gives no pages instead of a null dereference.
        return (slideshow != null && slideshow.result != null) ? slideshow.size() : 0;
    }

    static class SlideViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        SlideViewHolder(View view) {
            super(view);
            // The layout's root view must be an ImageView, or this cast throws.
            image = (ImageView) view;
        }
    }
}
