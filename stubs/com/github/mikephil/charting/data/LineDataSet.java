// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data), written from this project's
// callers: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Holds one line's entries and its drawing switches, which LineChart reads when it draws that
 * line.
 */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int fillColor = Color.rgb(140, 234, 255);
    private int highLightColor = Color.rgb(255, 187, 115);
    private float lineWidth = 1f;
    private boolean drawFilled;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private boolean highlightEnabled = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Stored only; the stub chart draws no highlights.
     */
    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Kept as given with no range limit, unlike MPAndroidChart, which bounds the width; LineChart
     * scales it from dp to pixels.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }
}
