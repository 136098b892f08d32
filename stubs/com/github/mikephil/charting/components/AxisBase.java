// Stand-in for MPAndroidChart's AxisBase, written from this project's callers: the label, grid and line
// switches, label count, minimum, maximum and label formatter that LineChart draws an axis with.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Holds the switches, label count, fixed minimum and maximum and formatter that LineChart reads
 * when it draws an axis.
 */
public abstract class AxisBase extends ComponentBase {

    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected int mLabelCount = 6;
    protected boolean mCustomAxisMin = false;
    protected float mAxisMinimum = 0f;
    protected boolean mCustomAxisMax = false;
    protected float mAxisMaximum = 0f;
    protected boolean mGranularityEnabled = false;
    protected ValueFormatter mValueFormatter;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /** force is kept for the callers' signature; labels are always spread evenly. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /**
     * Only stored; LineChart never reads it, unlike MPAndroidChart, which uses granularity to
     * space axis labels.
     */
    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /**
     * Null when no formatter was set, unlike MPAndroidChart, which hands back a default formatter;
     * LineChart then falls back to String.valueOf.
     */
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
