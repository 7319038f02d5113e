package com.galteno.whooptriggerz.touch;

/**
 * A list adapter whose rows can be dragged to a new place.
 */
public interface ItemTouchAdapter {
    boolean isDragEnabled(int position);
    boolean isSwipeEnabled(int position);
    boolean isPinned(int position);
    /**
     * True tells ItemTouchHelper the row moved; false leaves it in place.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}
