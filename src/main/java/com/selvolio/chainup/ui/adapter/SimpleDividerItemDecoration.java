/*
 * Draws a divider layout under each child currently laid out in a RecyclerView. The layout is
 * inflated once in the constructor. That same view is then measured, laid out and drawn again for
 * every child on each onDrawOver pass, on top of the list content.
 */
package com.selvolio.chainup.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.selvolio.chainup.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private View view;

    public SimpleDividerItemDecoration(Context context) {
        // The throwaway FrameLayout parent only supplies layout params for the inflated root.
        // Passing false keeps the view unattached, yet view.getLayoutParams() is available later
        // for the height.
        view = LayoutInflater.from(context).inflate(R.layout.wide_divide_line, new FrameLayout(context), false);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);


        // The divider spans the list's inner width, since left and right exclude the horizontal
        // padding.
        int left = parent.getPaddingLeft();
        int top = 0;
        int right = parent.getWidth() - parent.getPaddingRight();
        int bottom = 0;

        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin, e.g. a child whose bottom is at
            // 100 with bottomMargin 8 gets top 108.
            top = child.getBottom() + layoutParams.bottomMargin;
            // The divider view is measured to the list's inner width and its layout's height before use.
            view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
            bottom = top + view.getMeasuredHeight();

            // The canvas is translated so the content is drawn at the child's bottom edge.
            view.layout(left,top,right,bottom);
            // save and restore undo the translation, so each child's divider is positioned from
            // the original canvas origin.
            c.save();
            c.translate(left, top);
            view.draw(c);
            c.restore();
        }
    }


}
