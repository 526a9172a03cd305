// Stand-in for MPAndroidChart's Description, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.components;

/**
 * The chart's description. The app only switches it off (setEnabled(false)), so it holds no text
 * and draws nothing.
 */
public class Description extends ComponentBase {

    public Description() {
    }
}
