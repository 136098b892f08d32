/*
 * Opens header space above the first item of each group and paints a title there. An item starts a
 * group when it is at position 0 or its group id differs from the previous position's, so only
 * adjacent items share a group. getItemOffsets adds headerHeight above such items, and onDraw
 * fills that gap with the background and the callback's text.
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
 * 分组标题：每组第一项上方留出标题栏，画出该组的标题文字
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    public interface DecorationCallback {
        long getGroupId(int position);

        String getGroupFirstLine(int position);
    }

    private final DecorationCallback callback;
    private final Paint background = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int headerHeight;
    private final int textLeft;

    public SectionDecoration(Context context, DecorationCallback callback) {
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (28 * density);
        textLeft = (int) (15 * density);
        background.setColor(ContextCompat.getColor(context, R.color.section_bg_views));
        textPaint.setColor(ContextCompat.getColor(context, R.color.normal_text_views));
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    private boolean isFirstInGroup(int position) {
        // The callback is asked about position - 1 as well, so it must answer for every adapter
        // position.
        return position == 0 || callback.getGroupId(position - 1) != callback.getGroupId(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position get neither header space nor a header.
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !isFirstInGroup(position)) continue;
            int bottom = child.getTop();
            // The header fills the gap right above the child, so it scrolls with the item.
            int top = bottom - headerHeight;
            c.drawRect(left, top, right, bottom, background);
            // The baseline centers the text size within the header: at density and scaled density
            // 2, a 56px header and 28px text put it 14px above the child's top.
            c.drawText(callback.getGroupFirstLine(position), left + textLeft,
                    bottom - (headerHeight - textPaint.getTextSize()) / 2, textPaint);
        }
    }
}
