/*
 * Adds the same pixel offset on all four sides of every RecyclerView item.
 */
package com.valdemex.fangka.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 每项四周留出相同间距
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public ItemOffsetDecoration(int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own offset, so with 8 the gap between items is 16
        // while the outer edges get 8.
        outRect.set(offset, offset, offset, offset);
    }
}
