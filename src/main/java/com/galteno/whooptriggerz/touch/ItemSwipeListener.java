package com.galteno.whooptriggerz.touch;

/**
 * Answers a swipe on a list row: only playable rows ask whether to download them again.
 */
public interface ItemSwipeListener {
    boolean isItemPlayable(int position);
    /**
     * flags carries the swipe direction that ItemTouchHelper reports.
     */
    void promptRedownload(int position, int flags);
}
