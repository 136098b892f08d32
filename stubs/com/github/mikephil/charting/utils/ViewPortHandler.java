// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils): the area of the chart
// that the data is drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public void setContent(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
