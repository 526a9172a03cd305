// Stand-in for MPAndroidChart's ViewPortHandler, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.utils;

/**
 * Only passed to IValueFormatter; the app never reads it, so it carries nothing.
 */
public class ViewPortHandler {

    /**
     * Empty, unlike the library's handler, which tracks the content area and zoom.
     */
    public ViewPortHandler() {
    }
}
