// Stand-in for MPAndroidChart's Chart, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of LineChart: a plain View that keeps the description, legend, x axis, marker and no-data
 * text, and can render itself into a bitmap or a PNG file. There is no animation and no touch
 * handling; the related setters only store their value.
 */
public abstract class Chart extends View {

    private static final String LOG_TAG = "MPAndroidChart";

    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected IMarker mMarker;
    protected String mNoDataText = "No chart data available.";
    protected boolean mTouchEnabled = true;
    protected int mAnimationDurationX = 0;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /** Kept only: no point is ever selected, so the marker is never drawn. */
    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    /** Drawn in the middle of the view while the chart has no data (setData(null)). */
    public void setNoDataText(String text) {
        mNoDataText = text;
        postInvalidate();
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    /** No animation: the duration is kept and the chart is simply redrawn. */
    public void animateX(int durationMillis) {
        // In MPAndroidChart animateX draws the data in from left to right over this many
        // milliseconds; here no drawing code reads the stored value.
        mAnimationDurationX = durationMillis;
        postInvalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * The chart as it is drawn now, on white (or on the view's own background), or null while the
     * view has no size yet.
     */
    public Bitmap getChartBitmap() {
        int w = getWidth();
        int h = getHeight();
        // MPAndroidChart's getChartBitmap has no such check, so there a view without a size makes
        // Bitmap.createBitmap throw; this stub returns null instead, and saveToPath turns that
        // into false.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    /**
     * Writes the chart as PNG to external storage + pathOnSD + "/" + title + ".png", the path the
     * export screens read back. The folder is created when missing. Returns false, without
     * throwing, when the view has no size yet or the file cannot be written.
     */
    public boolean saveToPath(String title, String pathOnSD) {
        Bitmap bitmap = getChartBitmap();
        if (bitmap == null) {
            Log.e(LOG_TAG, "saveToPath: chart has no size yet");
            return false;
        }
        File file = new File(Environment.getExternalStorageDirectory().getPath() + pathOnSD
                + "/" + title + ".png");
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            return written;
        } catch (Exception e) {
            Log.e(LOG_TAG, "saveToPath failed: " + file, e);
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
            bitmap.recycle();
        }
    }
}
