/*
 * Tells ItemTouchHelper, row by row, which gestures the adapter allows, and forwards the results:
 * moves go to onItemMove and swipes go to promptRedownload. One object serves as both the
 * ItemTouchAdapter and the ItemSwipeListener.
 */
package com.galteno.whooptriggerz.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galteno.whooptriggerz.touch.ItemSwipeListener;
import com.galteno.whooptriggerz.touch.ItemTouchAdapter;

/**
 * Drag moves a row up or down; a swipe towards the start on a playable row asks to download it
 * again. Pinned rows neither move nor swipe.
 */
public class AdapterTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchAdapter adapter;
    private final ItemSwipeListener swipeListener;

    /**
     * The intersection bound makes the caller pass one object that implements both interfaces.
     */
    public <T extends ItemTouchAdapter & ItemSwipeListener> AdapterTouchCallback(T adapter) {
        this.adapter = adapter;
        this.swipeListener = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // A holder no longer bound to a position, or a pinned row, gets no gestures at all.
        if (position == RecyclerView.NO_POSITION || adapter.isPinned(position)) {
            return 0;
        }
        int dragFlags = adapter.isDragEnabled(position) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        boolean swipe = adapter.isSwipeEnabled(position) && swipeListener.isItemPlayable(position);
        // A swipe is only ever towards START, and only when the adapter allows it and the row is
        // playable.
        return makeMovementFlags(dragFlags, swipe ? ItemTouchHelper.START : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing a pinned target means a dragged row cannot swap places with a pinned one.
        if (adapter.isPinned(target.getAdapterPosition())) {
            return false;
        }
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is passed on as flags.
        swipeListener.promptRedownload(viewHolder.getAdapterPosition(), direction);
    }
}
