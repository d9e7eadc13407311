/*
 * Fully expanded GridView, measured like MyGridView, whose isOnMeasure flag shows that a measure
 * pass has begun and no layout pass has followed yet.
 */
package com.valdemex.fangka.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 完整展开的 GridView；isOnMeasure 在测量期间为 true，适配器据此跳过加载图片
 */
public class OkGridView extends GridView {
    public boolean isOnMeasure;

    public OkGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before super.onMeasure so any getView calls made while measuring see true; onLayout
        // clears it before laying out the children.
        isOnMeasure = true;
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
