// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.formatter), written from this
// project's callers: turns an axis value into its label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class ValueFormatter {

    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return String.valueOf(value);
    }
}
