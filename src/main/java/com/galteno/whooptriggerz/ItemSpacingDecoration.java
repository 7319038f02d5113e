package com.galteno.whooptriggerz;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the rows of a list by a fixed height.
 */
class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int height;

    ItemSpacingDecoration(int height) {
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set, so the space falls below every row, the last one included.
        outRect.bottom = height;
    }
}
