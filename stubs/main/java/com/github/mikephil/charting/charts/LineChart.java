// Stand-in for MPAndroidChart's LineChart, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A line chart as a plain View. It keeps the LineData it is given and the axis settings, and
 * onDraw draws: the grid background and borders if asked, grid lines, axis lines and labels (through
 * the axes' formatters), one polyline per visible data set in its colour (each against its left or
 * right y axis), circles and value texts if the set asks for them, and a one-row legend.
 *
 * x range: the data's min..max, narrowed to the last setVisibleXRange maximum, starting at the x
 * given to moveViewToX (kept inside the data). y range per axis: the min..max of the sets on that
 * axis (all sets if none) plus 10% head room, with the axis minimum if one was set.
 */
public class LineChart extends Chart {

    /** Values and circles are drawn only while at most this many points are in view. */
    private static final int MAX_VISIBLE_VALUE_COUNT = 100;

    private LineData mData;
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private boolean mDrawGridBackground = false;
    private boolean mDrawBorders = false;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private float mVisibleXRangeMinimum = 0f;
    private float mVisibleXRangeMaximum = 0f;
    private float mViewLeftX = Float.NaN;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final DecimalFormat mNumberFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ------------------------------------------------------------------ data

    /** null is allowed: the chart then shows its no-data text. */
    public void setData(LineData data) {
        mData = data;
        postInvalidate();
    }

    public LineData getData() {
        return mData;
    }

    public LineData getLineData() {
        return mData;
    }

    /** The data is read afresh on every draw, so this only asks for a redraw. */
    public void notifyDataSetChanged() {
        postInvalidate();
    }

    // ------------------------------------------------------------------ axes and settings

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    /** At most maxXRange x units are shown at once; the minimum is stored only (no zoom). */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRangeMinimum = minXRange;
        mVisibleXRangeMaximum = maxXRange;
        postInvalidate();
    }

    /** Puts xValue at the left edge, as far as the data and the visible range allow. */
    public void moveViewToX(float xValue) {
        mViewLeftX = xValue;
        postInvalidate();
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (mData == null) {
            drawNoData(canvas, w, h);
            return;
        }
        List<ILineDataSet> sets = new ArrayList<ILineDataSet>();
        for (ILineDataSet set : mData.getDataSets()) {
            if (set != null && set.isVisible()) {
                sets.add(set);
            }
        }

        // x window
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        for (ILineDataSet set : sets) {
            if (set.getEntryCount() > 0 && set.getXMin() <= set.getXMax()) {
                xMin = Math.min(xMin, set.getXMin());
                xMax = Math.max(xMax, set.getXMax());
            }
        }
        final boolean hasEntries = xMin <= xMax;
        float lowX = 0f;
        float highX = 1f;
        if (hasEntries) {
            float span = xMax - xMin;
            float range = span;
            if (mVisibleXRangeMaximum > 0f && span > mVisibleXRangeMaximum) {
                range = mVisibleXRangeMaximum;
            }
            lowX = xMin;
            if (range < span) {
                float wanted = Float.isNaN(mViewLeftX) ? xMin : mViewLeftX;
                lowX = Math.max(xMin, Math.min(wanted, xMax - range));
            }
            highX = lowX + range;
            if (highX <= lowX) {
                lowX -= 0.5f;
                highX += 0.5f;
            }
        }

        // y ranges
        float[] leftRange = yRange(sets, mAxisLeft);
        float[] rightRange = yRange(sets, mAxisRight);

        // labels
        final boolean drawXLabels = hasEntries && mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        final float[] xValues = hasEntries ? axisValues(mXAxis, lowX, highX) : new float[0];
        final String[] xTexts = drawXLabels ? axisTexts(mXAxis, xValues) : new String[0];
        final float[] leftValues = hasEntries ? axisValues(mAxisLeft, leftRange[0], leftRange[1]) : new float[0];
        final float[] rightValues = hasEntries ? axisValues(mAxisRight, rightRange[0], rightRange[1]) : new float[0];
        final boolean drawLeftLabels = hasEntries && mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        final boolean drawRightLabels = hasEntries && mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled();
        final String[] leftTexts = drawLeftLabels ? axisTexts(mAxisLeft, leftValues) : new String[0];
        final String[] rightTexts = drawRightLabels ? axisTexts(mAxisRight, rightValues) : new String[0];

        // offsets
        final float pad = dp(6f);
        float offLeft = pad;
        float offRight = pad;
        float offTop = pad;
        float offBottom = pad;
        if (drawLeftLabels && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            offLeft += maxWidth(mAxisLeft, leftTexts) + dp(4f);
        }
        if (drawRightLabels && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            offRight += maxWidth(mAxisRight, rightTexts) + dp(4f);
        }
        XAxis.XAxisPosition xPos = mXAxis.getPosition();
        boolean xBottom = xPos == XAxis.XAxisPosition.BOTTOM || xPos == XAxis.XAxisPosition.BOTH_SIDED;
        boolean xTop = xPos == XAxis.XAxisPosition.TOP || xPos == XAxis.XAxisPosition.BOTH_SIDED;
        if (drawXLabels) {
            float xTextHeight = textHeight(mXAxis) + dp(4f);
            if (xBottom) {
                offBottom += xTextHeight;
            }
            if (xTop) {
                offTop += xTextHeight;
            }
        }
        List<ILineDataSet> legendSets = new ArrayList<ILineDataSet>();
        for (ILineDataSet set : sets) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                legendSets.add(set);
            }
        }
        final boolean drawLegend = mLegend.isEnabled() && !legendSets.isEmpty();
        final boolean legendAtTop = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        if (drawLegend && !mLegend.isDrawInsideEnabled()) {
            float legendHeight = textHeight(mLegend) + dp(6f);
            if (legendAtTop) {
                offTop += legendHeight;
            } else {
                offBottom += legendHeight;
            }
        }
        final float l = offLeft;
        final float t = offTop;
        final float r = w - offRight;
        final float b = h - offBottom;
        if (r - l < 1f || b - t < 1f) {
            return;
        }

        // background and grid
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawGridBackground) {
            // The grid background is always this grey, which is MPAndroidChart's default; a colour
            // given there with setGridBackgroundColor has no effect here.
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(l, t, r, b, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Math.max(1f, dp(0.5f)));
        // Grid lines always use this fixed light grey and width, while MPAndroidChart reads each
        // axis's own grid colour, grid line width and dash effect.
        mPaint.setColor(Color.rgb(200, 200, 200));
        if (hasEntries && mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (float v : xValues) {
                float x = l + (v - lowX) / (highX - lowX) * (r - l);
                canvas.drawLine(x, t, x, b, mPaint);
            }
        }
        if (hasEntries && mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            for (float v : leftValues) {
                float y = toPixelY(v, leftRange, t, b);
                canvas.drawLine(l, y, r, y, mPaint);
            }
        }
        if (hasEntries && mAxisRight.isEnabled() && mAxisRight.isDrawGridLinesEnabled()) {
            for (float v : rightValues) {
                float y = toPixelY(v, rightRange, t, b);
                canvas.drawLine(l, y, r, y, mPaint);
            }
        }
        // Zero lines are a fixed grey at one dp here, whereas MPAndroidChart uses the y axis's own
        // zero line colour and width.
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(dp(1f));
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawZeroLineEnabled() && leftRange[0] <= 0f && leftRange[1] >= 0f) {
            float y = toPixelY(0f, leftRange, t, b);
            canvas.drawLine(l, y, r, y, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawZeroLineEnabled() && rightRange[0] <= 0f && rightRange[1] >= 0f) {
            float y = toPixelY(0f, rightRange, t, b);
            canvas.drawLine(l, y, r, y, mPaint);
        }
        if (mDrawBorders) {
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(l, t, r, b, mPaint);
        }

        // data
        if (hasEntries) {
            int save = canvas.save();
            canvas.clipRect(l - dp(1f), t - dp(12f), r + dp(1f), b + dp(1f));
            List<ILineDataSet> all = mData.getDataSets();
            for (ILineDataSet set : sets) {
                float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
                drawDataSet(canvas, set, all.indexOf(set), range, lowX, highX, l, t, r, b);
            }
            canvas.restoreToCount(save);
        }

        // axis lines
        mPaint.setStyle(Paint.Style.STROKE);
        // Axis lines are a fixed grey at one dp, while MPAndroidChart takes each axis's axis line
        // colour and width.
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(dp(1f));
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            if (xBottom || xPos == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawLine(l, b, r, b, mPaint);
            }
            if (xTop || xPos == XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawLine(l, t, r, t, mPaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(l, t, l, b, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(r, t, r, b, mPaint);
        }

        // axis labels
        if (drawXLabels) {
            prepareText(mXAxis);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float minX = mXAxis.isAvoidFirstLastClippingEnabled() ? l : 0f;
            float maxX = mXAxis.isAvoidFirstLastClippingEnabled() ? r : w;
            for (int i = 0; i < xValues.length; i++) {
                String text = xTexts[i];
                if (text == null || text.length() == 0) {
                    continue;
                }
                float half = mTextPaint.measureText(text) / 2f;
                float x = l + (xValues[i] - lowX) / (highX - lowX) * (r - l);
                x = Math.max(minX + half, Math.min(maxX - half, x));
                if (xBottom) {
                    canvas.drawText(text, x, b + dp(2f) - fm.ascent, mTextPaint);
                }
                if (xTop) {
                    canvas.drawText(text, x, t - dp(2f) - fm.descent, mTextPaint);
                }
                if (xPos == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                    canvas.drawText(text, x, b - dp(2f) - fm.descent, mTextPaint);
                }
                if (xPos == XAxis.XAxisPosition.TOP_INSIDE) {
                    canvas.drawText(text, x, t + dp(2f) - fm.ascent, mTextPaint);
                }
            }
        }
        if (drawLeftLabels) {
            boolean outside = mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            drawYLabels(canvas, mAxisLeft, leftValues, leftTexts, leftRange, outside ? l - dp(2f) : l + dp(2f),
                    outside ? Paint.Align.RIGHT : Paint.Align.LEFT, t, b, h);
        }
        if (drawRightLabels) {
            boolean outside = mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            drawYLabels(canvas, mAxisRight, rightValues, rightTexts, rightRange, outside ? r + dp(2f) : r - dp(2f),
                    outside ? Paint.Align.LEFT : Paint.Align.RIGHT, t, b, h);
        }

        // Nothing here draws the Description from getDescription(), although MPAndroidChart writes
        // its text near the bottom-right corner while it is enabled.
        if (drawLegend) {
            drawLegend(canvas, legendSets, w, h, pad, l, t, r, b, legendAtTop);
        }
    }

    private void drawNoData(Canvas canvas, int w, int h) {
        if (mNoDataText == null || mNoDataText.length() == 0) {
            return;
        }
        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(dp(12f));
        mTextPaint.setColor(Color.rgb(247, 189, 51));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mNoDataText, w / 2f, h / 2f, mTextPaint);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, int dataSetIndex, float[] yRange,
                             float lowX, float highX, float l, float t, float r, float b) {
        int n = set.getEntryCount();
        if (n == 0) {
            return;
        }
        // Entries are kept in rising x; start one before the window so the line enters it.
        int start = 0;
        while (start < n && set.getEntryForIndex(start).getX() < lowX) {
            start++;
        }
        start = Math.max(0, start - 1);

        mPath.reset();
        boolean penDown = false;
        int inView = 0;
        for (int j = start; j < n; j++) {
            Entry e = set.getEntryForIndex(j);
            if (e == null || Float.isNaN(e.getX()) || Float.isNaN(e.getY())) {
                penDown = false;
                continue;
            }
            float x = l + (e.getX() - lowX) / (highX - lowX) * (r - l);
            float y = toPixelY(e.getY(), yRange, t, b);
            if (penDown) {
                mPath.lineTo(x, y);
            } else {
                mPath.moveTo(x, y);
                penDown = true;
            }
            if (e.getX() >= lowX && e.getX() <= highX) {
                inView++;
            }
            if (e.getX() > highX) {
                break;
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setColor(set.getColor());
        // Entries are always joined by straight segments with nothing filled below, while
        // MPAndroidChart also draws the cubic, horizontal bezier and stepped line modes and a
        // filled area when the set asks for them.
        canvas.drawPath(mPath, mPaint);

        boolean circles = set.isDrawCirclesEnabled();
        boolean values = set.isDrawValuesEnabled() && inView <= MAX_VISIBLE_VALUE_COUNT;
        if (!circles && !values) {
            return;
        }
        float radius = dp(set.getCircleRadius());
        IValueFormatter formatter = set.getValueFormatter();
        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        // Value labels here are always black in the default typeface, whereas MPAndroidChart takes
        // the data set's value text colour and value typeface.
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int j = start; j < n; j++) {
            Entry e = set.getEntryForIndex(j);
            if (e == null || e.getX() > highX) {
                break;
            }
            if (e.getX() < lowX || Float.isNaN(e.getY())) {
                continue;
            }
            float x = l + (e.getX() - lowX) / (highX - lowX) * (r - l);
            float y = toPixelY(e.getY(), yRange, t, b);
            if (circles) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, mPaint);
                // The hole is always white and half the circle's radius, while MPAndroidChart uses
                // the data set's own circle hole radius and hole colour.
                if (set.isDrawCircleHoleEnabled() && radius > dp(1.5f)) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2f, mPaint);
                }
            }
            if (values) {
                String text;
                if (formatter != null) {
                    text = safe(formatter.getFormattedValue(e.getY(), e, dataSetIndex, mViewPortHandler));
                } else {
                    text = mNumberFormat.format(e.getY());
                }
                canvas.drawText(text, x, y - radius - dp(3f), mTextPaint);
            }
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float[] values, String[] texts, float[] range,
                             float x, Paint.Align align, float t, float b, int h) {
        prepareText(axis);
        mTextPaint.setTextAlign(align);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int i = 0; i < values.length; i++) {
            String text = texts[i];
            if (text == null || text.length() == 0) {
                continue;
            }
            float y = toPixelY(values[i], range, t, b) - (fm.ascent + fm.descent) / 2f;
            y = Math.max(-fm.ascent, Math.min(h - fm.descent, y));
            canvas.drawText(text, x, y, mTextPaint);
        }
    }

    private void drawLegend(Canvas canvas, List<ILineDataSet> items, int w, int h, float pad,
                            float l, float t, float r, float b, boolean atTop) {
        mTextPaint.setTypeface(mLegend.getTypeface());
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        Legend.LegendForm form = mLegend.getForm();
        float formSize = form == Legend.LegendForm.NONE ? 0f : dp(8f);
        float formSpace = form == Legend.LegendForm.NONE ? 0f : dp(3f);
        float itemSpace = dp(8f);

        float total = 0f;
        for (int i = 0; i < items.size(); i++) {
            total += formSize + formSpace + mTextPaint.measureText(items.get(i).getLabel());
            if (i > 0) {
                total += itemSpace;
            }
        }
        float x;
        switch (mLegend.getHorizontalAlignment()) {
            case CENTER:
                x = (w - total) / 2f;
                break;
            case RIGHT:
                x = (mLegend.isDrawInsideEnabled() ? r : w - pad) - total;
                break;
            default:
                x = mLegend.isDrawInsideEnabled() ? l : pad;
                break;
        }
        float baseline;
        if (mLegend.isDrawInsideEnabled()) {
            baseline = atTop ? t + dp(2f) - fm.ascent : b - dp(2f) - fm.descent;
        } else {
            baseline = atTop ? pad - fm.ascent : h - pad - fm.descent;
        }
        float middle = baseline + (fm.ascent + fm.descent) / 2f;
        for (ILineDataSet set : items) {
            mPaint.setColor(set.getColor());
            switch (form) {
                case LINE:
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(3f));
                    canvas.drawLine(x, middle, x + formSize, middle, mPaint);
                    break;
                case CIRCLE:
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x + formSize / 2f, middle, formSize / 2f, mPaint);
                    break;
                case SQUARE:
                case DEFAULT:
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, middle - formSize / 2f, x + formSize, middle + formSize / 2f, mPaint);
                    break;
                default:
                    break;
            }
            x += formSize + formSpace;
            canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
            x += mTextPaint.measureText(set.getLabel()) + itemSpace;
        }
    }

    // ------------------------------------------------------------------ helpers

    /** {bottom, top} of the y axis, for the sets on it (all sets when none is). */
    private float[] yRange(List<ILineDataSet> sets, YAxis axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : sets) {
            if (set.getAxisDependency() == axis.getAxisDependency() && set.getEntryCount() > 0) {
                min = Math.min(min, set.getYMin());
                max = Math.max(max, set.getYMax());
            }
        }
        if (min > max) {
            for (ILineDataSet set : sets) {
                if (set.getEntryCount() > 0) {
                    min = Math.min(min, set.getYMin());
                    max = Math.max(max, set.getYMax());
                }
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (max - min <= 0f) {
            min -= 1f;
            max += 1f;
        }
        float space = (max - min) * 0.1f;
        float bottom = axis.isAxisMinCustom() ? axis.getAxisMinimum() : min - space;
        // An axis maximum is never read, so the top is always the data maximum plus 10% of the
        // span; in MPAndroidChart an axis maximum set with setAxisMaximum fixes the top instead.
        float top = max + space;
        if (top <= bottom) {
            top = bottom + 1f;
        }
        return new float[]{bottom, top};
    }

    private static float toPixelY(float value, float[] range, float t, float b) {
        return b - (value - range[0]) / (range[1] - range[0]) * (b - t);
    }

    /** Label positions: labelCount even steps when forced, else a round step near range/labelCount. */
    private static float[] axisValues(AxisBase axis, float min, float max) {
        int count = axis.getLabelCount();
        double range = (double) max - min;
        if (!(range > 0d) || Double.isInfinite(range)) {
            return new float[]{min};
        }
        if (axis.isForceLabelsEnabled()) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = (float) (min + range * i / (count - 1));
            }
            return values;
        }
        double step = range / count;
        double magnitude = Math.pow(10d, Math.floor(Math.log10(step)));
        double normal = step / magnitude;
        // Steps snap to 1, 2, 5 or 10 times a power of ten, which MPAndroidChart does not do: it
        // keeps a rounded step such as 3 and only raises leading digits above 5 to 10. For
        // example, min 0, max 12 and four labels give step 3 and normal 3, so the labels here fall
        // at 0, 5 and 10, against 0, 3, 6, 9 and 12 there.
        if (normal > 5d) {
            step = 10d * magnitude;
        } else if (normal > 2d) {
            step = 5d * magnitude;
        } else if (normal > 1d) {
            step = 2d * magnitude;
        } else {
            step = magnitude;
        }
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) {
            step = axis.getGranularity();
        }
        double first = Math.ceil(min / step) * step;
        List<Float> values = new ArrayList<Float>();
        for (int i = 0; i < 100; i++) {
            double v = first + i * step;
            if (v > max + step * 1e-6) {
                break;
            }
            if (Math.abs(v) < step * 1e-6) {
                v = 0d;
            }
            values.add((float) v);
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    private String[] axisTexts(AxisBase axis, float[] values) {
        IAxisValueFormatter formatter = axis.getValueFormatter();
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = formatter != null ? safeAxis(formatter, values[i], axis) : mNumberFormat.format(values[i]);
        }
        return texts;
    }

    /** A formatter that throws for a label position loses that label rather than the whole draw. */
    private static String safeAxis(IAxisValueFormatter formatter, float value, AxisBase axis) {
        try {
            return safe(formatter.getFormattedValue(value, axis));
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String safe(String text) {
        return text == null ? "" : text;
    }

    private void prepareText(AxisBase axis) {
        mTextPaint.setTypeface(axis.getTypeface());
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float maxWidth(AxisBase axis, String[] texts) {
        prepareText(axis);
        float max = 0f;
        for (String text : texts) {
            if (text != null) {
                max = Math.max(max, mTextPaint.measureText(text));
            }
        }
        return max;
    }

    private float textHeight(com.github.mikephil.charting.components.ComponentBase component) {
        mTextPaint.setTypeface(component.getTypeface());
        mTextPaint.setTextSize(dp(component.getTextSize()));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
