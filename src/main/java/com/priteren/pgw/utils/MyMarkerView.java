/*
 * MPAndroidChart marker: refreshContent writes the entry's y value into the layout's text view
 * before the base class handles it, and getOffset sets its placement.
 */
package com.priteren.pgw.utils;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.priteren.pgw.R;

/**
 * 图表选中点的提示框：显示该点的数值
 */
public class MyMarkerView extends MarkerView {

    private TextView contentView;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout passed in must contain a TextView with id tvContent, since it is looked up
        // once here and used on every refresh.
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // String.valueOf on the float y, so 12.5 shows as "12.5" and 3 as "3.0".
        contentView.setText(String.valueOf(e.getY()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // 提示框居中显示在选中点的上方
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
