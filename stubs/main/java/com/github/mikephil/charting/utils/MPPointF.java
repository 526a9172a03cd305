// Stand-in for MPAndroidChart's MPPointF, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.utils;

/**
 * A float point; used as the marker offset (MarkerView.getOffset).
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
