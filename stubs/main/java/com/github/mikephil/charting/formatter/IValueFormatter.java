// Stand-in for MPAndroidChart's IValueFormatter, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Turns a point's y value into the text drawn above it. The chart calls it while drawing.
 */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
