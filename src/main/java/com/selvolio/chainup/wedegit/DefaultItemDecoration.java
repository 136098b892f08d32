/*
 * Draws a one-pixel line under every visible list item. getItemOffsets reserves that pixel below
 * each item, and onDraw fills it across the list's width, less the list padding and the inset.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvolio.chainup.R;

/**
 * 列表项之间 1px 的分割线，横跨整行
 */
public class DefaultItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height = 1;
    /**
     * Zero here; subclasses set it in their constructor to shorten both ends of the line equally.
     */
    protected int inset;

    public DefaultItemDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.divider_views));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line starts at the child's bottom edge, exactly in the pixel reserved by
            // getItemOffsets.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
