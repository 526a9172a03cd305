// Stand-in for MPAndroidChart's ILineDataSet, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * What LineData and LineChart read from a line data set. LineDataSet is the only implementation.
 */
public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** Appends e and widens the set's min/max. */
    boolean addEntry(Entry e);

    /** Recomputes the x and y min/max from the entries (NaN y values are skipped). */
    void calcMinMax();

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    String getLabel();

    boolean isVisible();

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    /** Line width in dp. */
    float getLineWidth();

    boolean isDrawCirclesEnabled();

    /** Circle radius in dp. */
    float getCircleRadius();

    int getCircleColor();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawValuesEnabled();

    /** Value text size in dp. */
    float getValueTextSize();

    void setValueFormatter(IValueFormatter f);

    IValueFormatter getValueFormatter();
}
