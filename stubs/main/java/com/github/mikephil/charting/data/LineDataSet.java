// Stand-in for MPAndroidChart's LineDataSet, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * One line: its entries (in the order added, x rising) and how it is drawn. The list given to the
 * constructor is kept, not copied; null starts an empty list.
 */
public class LineDataSet implements ILineDataSet {

    private List<Entry> mValues;
    private String mLabel;
    private boolean mVisible = true;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    private int mColor = Color.rgb(140, 234, 255);
    private int mHighLightColor = Color.rgb(255, 187, 115);
    /**
     * Defaults are a 1 dp line width, a 4 dp circle radius and 9 dp value text, where
     * MPAndroidChart starts at 2.5, 8 and 17.
     */
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private float mCircleRadius = 4f;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private boolean mDrawCircleHole = true;
    private boolean mDrawValues = true;
    private float mValueTextSize = 9f;
    private IValueFormatter mValueFormatter;

    private float mYMin;
    private float mYMax;
    private float mXMin;
    private float mXMax;

    public LineDataSet(List<Entry> yVals, String label) {
        mValues = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        for (Entry e : mValues) {
            widen(e);
        }
    }

    private void widen(Entry e) {
        if (e == null) {
            return;
        }
        if (e.getX() < mXMin) {
            mXMin = e.getX();
        }
        if (e.getX() > mXMax) {
            mXMax = e.getX();
        }
        // Comparisons with NaN are false, so NaN y values never move the bounds.
        if (e.getY() < mYMin) {
            mYMin = e.getY();
        }
        if (e.getY() > mYMax) {
            mYMax = e.getY();
        }
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public boolean addEntry(Entry e) {
        if (e == null) {
            return false;
        }
        mValues.add(e);
        widen(e);
        return true;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    /** Stored only: this stand-in never highlights a point. */
    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /** Width in dp, kept between 0.2 and 10. */
    public void setLineWidth(float width) {
        if (width < 0.2f) {
            width = 0.2f;
        }
        if (width > 10f) {
            width = 10f;
        }
        // Stored in dp, whereas MPAndroidChart converts the clamped width to pixels.
        mLineWidth = width;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    /** Radius in dp; values below 1 are ignored. */
    public void setCircleRadius(float radius) {
        if (radius >= 1f) {
            // Kept in dp, whereas MPAndroidChart converts the radius to pixels.
            mCircleRadius = radius;
        }
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** Size in dp. */
    public void setValueTextSize(float size) {
        // Stored as given with no pixel conversion, unlike MPAndroidChart.
        mValueTextSize = size;
    }

    @Override
    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        // Returns null until a formatter is set; MPAndroidChart returns its default formatter in
        // that case.
        return mValueFormatter;
    }
}
