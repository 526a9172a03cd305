// Stand-in for MPAndroidChart's IAxisValueFormatter, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis value into its label. The chart calls it while drawing; the app only supplies it.
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
