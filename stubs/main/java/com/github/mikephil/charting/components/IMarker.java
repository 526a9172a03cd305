// Stand-in for MPAndroidChart's IMarker, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view drawn over a selected point. This stand-in keeps the marker it is given but, having no
 * touch handling, never selects a point, so it never calls these methods itself.
 */
public interface IMarker {

    MPPointF getOffset();

    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
