// Stand-in for MPAndroidChart's Highlight, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.highlight;

/**
 * Which point is selected. Only the parameter type of IMarker.refreshContent: this stand-in has no
 * touch handling, so it never creates one itself.
 */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
