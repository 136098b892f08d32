package com.selvolio.chainup.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.selvolio.chainup.R;

/**
 * Draws the inflated divider layout under each visible child.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private View view;

    public SimpleDividerItemDecoration(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.wide_divide_line,null);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);


        int left = parent.getPaddingLeft();
        int top = 0;
        int right = parent.getWidth() - parent.getPaddingRight();
        int bottom = 0;

        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            top = child.getBottom() + layoutParams.bottomMargin;
            // The divider view is never measured here, so its measured height may be 0.
            bottom = top + view.getMeasuredHeight();

            // Padding moves the content to the child's bottom edge instead of translating the
            // canvas.
            view.setPadding(left,top,right,bottom);
            view.draw(c);
        }
    }


}
