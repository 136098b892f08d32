// Stand-in for MPAndroidChart's YAxis, written from this project's callers.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    public YAxisLabelPosition getPosition() {
        return mPosition;
    }
}
