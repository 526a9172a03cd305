/*
 * Appends values one at a time to a LineChart's first data set, creating the chart data and the
 * data set on the first call, then scrolls so the newest nine x units are shown.
 */
package com.priteren.pgw.utils;

import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartUtil {
    static public void addEntry(LineChart lineChart, float yValue, int seriesIndex) {
        // The color is used only when the data set is created, so seriesIndex matters only on the
        // first call for a chart with no data set. A value of 2 selects blue and anything else
        // selects red.
        int color = seriesIndex == 2 ? Color.BLUE : Color.RED;

        LineData lineData = lineChart.getData();

        if (lineData == null) {
            lineData = new LineData();
            lineChart.setData(lineData);
        }

        // Only data set 0 is ever read or written, whatever seriesIndex is.
        ILineDataSet lineDataSet = lineData.getDataSetByIndex(0);

        if (lineDataSet == null) {
            lineDataSet = createDataSet(color);
            lineData.addDataSet(lineDataSet);
        }

        Log.d("LineChartUtil", "addEntry -> y ->" + yValue);

        // x is the total entry count across lineData before this entry, so entries on a fresh
        // chart get x = 0, 1, 2 and so on.
        Entry e = new Entry(lineData.getEntryCount(), yValue);

        lineData.addEntry(e,0);
        lineData.notifyDataChanged();
        // Installs a formatter that prints each value as String.valueOf gives it, so 3.5 shows as
        // "3.5". The formatter is set again on every call.
        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf(value);
            }
        });
        // let the chart know it's data has changed
        lineChart.notifyDataSetChanged();

        // limit the number of visible entries
        // 图表一页可以显示多少点
        lineChart.setVisibleXRange(9, 9);
        // this automatically refresh the chart (calls invalidate())
        lineChart.moveViewToX(lineData.getEntryCount());
    }

    /**
     * Builds the set on the right y-axis, with a grey highlight and the fixed label "DataSet 1".
     */
    static private LineDataSet createDataSet(int color) {
        LineDataSet set = new LineDataSet(null, "DataSet 1");
        set.setLineWidth(1.5f);
        set.setCircleRadius(2.5f);
        set.setColor(color);
        set.setCircleColor(color);
        set.setHighLightColor(Color.rgb(190, 190, 190));
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setValueTextSize(10f);
        return set;
    }
}
