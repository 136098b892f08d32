// Stand-in for MPAndroidChart's ILineDataSet: what LineChart draws a line from.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getValues();

    String getLabel();

    int getColor();

    int getFillColor();

    float getLineWidth();

    boolean isDrawFilledEnabled();

    boolean isDrawValuesEnabled();

    boolean isDrawCirclesEnabled();

    boolean isHighlightEnabled();
}
