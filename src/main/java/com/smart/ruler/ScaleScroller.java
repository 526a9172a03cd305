/*
 * OverScroller subclass that adds nothing; ScaleView drives its flings and snaps with it.
 */
package com.smart.ruler;

import android.content.Context;
import android.widget.OverScroller;

/**
 * 刻度尺的滚动器
 */
public class ScaleScroller extends OverScroller {

    public ScaleScroller(Context context) {
        super(context);
    }
}
