/*
 * Sizes a ViewPager to the height of one registered page view and can turn off swiping. Callers
 * register each page's root with setObjectForPosition and call resetHeight with the new position
 * after a page change. onMeasure then measures that page with unbounded height and fixes the
 * pager's height to the result. With no view registered for the current position, the usual
 * ViewPager measurement applies.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 高度随当前页内容变化的 ViewPager：各页把根视图登记到自己的位置，切页后 resetHeight 按该页重新量高
 */
public class WrapContentViewPager extends ViewPager {

    private final Map<Integer, View> pages = new HashMap<>();
    private int current;
    private boolean scrollable = true;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(View view, int position) {
        pages.put(position, view);
    }

    public void resetHeight(int position) {
        current = position;
        requestLayout();
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, both touch methods return false without reaching the superclass,
        // so swipes never turn pages.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = pages.get(current);
        if (page != null) {
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
