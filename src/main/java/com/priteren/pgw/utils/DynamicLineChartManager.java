/*
 * Drives a MPAndroidChart LineChart that scrolls as live values arrive, either as one series fed
 * through addEntry or as several series fed together through addEntries. Both constructors first
 * apply shared chart, legend, marker and axis settings and then build the data set objects, but no
 * data set is attached to the chart until the first value arrives. Each arriving value appends a
 * wall-clock "HH:mm:ss" label to timeLabels, and the x-axis formatter later reads those labels by
 * x position. The single-series constructor pairs with addEntry and resetDataSet; the list
 * constructor pairs with addEntries.
 */
package com.priteren.pgw.utils;

import android.content.Context;
import android.util.Log;

import com.priteren.pgw.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DynamicLineChartManager {

    private Context context;
    private LineChart chart;
    /**
     * In single-series mode this is the only series. In multi-series mode it is left pointing at
     * the last series built, and addEntries takes x positions from its entry count.
     */
    private LineDataSet dataSet;
    /**
     * Only the multi-series constructor fills this list, in the order of the labels passed in, so
     * index i here matches value i in addEntries.
     */
    private List<ILineDataSet> dataSets = new ArrayList<>();
    private LineData lineData;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private XAxis xAxis;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Grows by one per addEntry or addEntries call, so in single-series mode a label's index
     * equals the x position of the entry added in that call.
     */
    private List<String> timeLabels = new ArrayList<>();

    public DynamicLineChartManager(Context context, LineChart chart, String dataSeriesLabel, int color) {
        this.context = context;
        this.chart = chart;
        this.leftAxis = chart.getAxisLeft();
        this.rightAxis = chart.getAxisRight();
        this.xAxis = chart.getXAxis();

        configureChart();
        initDataSet(dataSeriesLabel, color);
    }

    public DynamicLineChartManager(Context context, LineChart chart, List<String> dataSeriesLabels, List<Integer> colors) {
        this.context = context;
        this.chart = chart;
        this.leftAxis = chart.getAxisLeft();
        this.rightAxis = chart.getAxisRight();
        this.xAxis = chart.getXAxis();

        configureChart();
        configureMultipleDataSets(dataSeriesLabels, colors);
    }

    /**
     * Both constructors call this before any data set exists, so it only touches chart-wide
     * settings.
     */
    private void configureChart() {
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(true);

        // 설정 Custom Marker View
        MyMarkerView markerView = new MyMarkerView(context, R.layout.custom_marker_view);
        markerView.setChartView(chart);
        chart.setMarker(markerView);

        // 설정 Legend
        Legend lenged = chart.getLegend();
        lenged.setForm(Legend.LegendForm.LINE);
        lenged.setTextSize(11f);
        lenged.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        lenged.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        lenged.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lenged.setDrawInside(false);

        // 설정 XAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(10);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only x values that are multiples of 60 get a label, giving one time tick per 60
                // entries. The label index wraps by the list size, so x = 120 with 80 labels reads
                // label 40.
                if (value % 60 == 0)
                    return timeLabels.get((int) value % timeLabels.size());
                else
                    return "";
            }
        });

        // 설정 YAxis
        leftAxis.setAxisMinimum(0f);

        // Both y-axes start at zero. The right axis is used by the first series in multi-series
        // mode.
        rightAxis.setAxisMinimum(0f);
    }

    private void initDataSet(String dataSeriesLabel, int color) {
        // The set starts with no entries and is not added to lineData here; addEntry attaches it
        // on its first call.
        dataSet = new LineDataSet(null, dataSeriesLabel);
        dataSet.setLineWidth(1.5f);
        dataSet.setColor(color);
        dataSet.setHighLightColor(color);
        dataSet.setCircleRadius(2.5f);
        dataSet.setCircleColor(color);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setValueTextSize(10f);
        dataSet.setDrawValues(false);

        lineData = new LineData();
        chart.setData(lineData);
        chart.invalidate();
    }

    /**
     * Rebuilds the single series with a new label and color and hands the chart an empty LineData,
     * so the next addEntry starts again from x = 0 and attaches the new set.
     */
    public void resetDataSet(String dataSeriesLabel, int color){
        dataSet = new LineDataSet(null, dataSeriesLabel);
        dataSet.setLineWidth(1.5f);
        dataSet.setColor(color);
        dataSet.setHighLightColor(color);
        dataSet.setCircleRadius(2.5f);
        dataSet.setCircleColor(color);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setValueTextSize(10f);
        dataSet.setDrawValues(false);

        lineData = new LineData();
        chart.setData(lineData);
        chart.invalidate();
    }

    private void configureMultipleDataSets(List<String> dataSeriesLabels, List<Integer> colors) {
        for (int i = 0; i < dataSeriesLabels.size(); i++) {
            // Each label gets its own LineDataSet. colors must hold at least as many entries as
            // dataSeriesLabels, because colors.get(i) is read for every label.
            dataSet = new LineDataSet(null, dataSeriesLabels.get(i));

            dataSet.setColor(colors.get(i));

            dataSet.setLineWidth(1.5f);
            dataSet.setColor(colors.get(i));
            dataSet.setHighLightColor(colors.get(i));
            dataSet.setCircleRadius(2.5f);
            dataSet.setCircleColor(colors.get(i));
            dataSet.setDrawCircles(false);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawValues(false);

            // The first series is plotted against the right axis and the rest against the left, so
            // the first series can use a different scale.
            if (i == 0) {
                dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            } else {
                dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            }
            dataSet.setValueTextSize(10f);

            dataSets.add(dataSet);
        }

        // An empty LineData is shown until addEntries swaps in one built from dataSets.
        lineData = new LineData();
        chart.setData(lineData);
        chart.invalidate();
    }

    public void addEntry(float yValue) {
        // set data to create the chart if we do not have started collecting data
        if (dataSet.getEntryCount() == 0) {
            lineData.addDataSet(dataSet);
        }

        chart.setData(lineData);

        timeLabels.add(timeFormat.format(System.currentTimeMillis()));

        Log.d("DynamicLineChartManager", "addEntry -> y ->" + yValue);

        // x is the set's count before adding, so entries get x = 0, 1, 2 and so on with no gaps.
        Entry e = new Entry(dataSet.getEntryCount(), yValue);
        // Index 0 is the only data set lineData holds in single-series mode.
        lineData.addEntry(e, 0);

        lineData.notifyDataChanged();

        // let the chart know it's data has changed
        chart.notifyDataSetChanged();

        // 图表一页可以显示多少点
        chart.setVisibleXRange(250, 250);

        // this automatically refresh the chart (calls invalidate())
        chart.moveViewToX(lineData.getEntryCount());
    }

    public void addEntries(List<Float> yValue) {
        // set data to create the chart if we do not have started collecting data
        if (dataSets.get(0).getEntryCount() == 0) {
            lineData = new LineData(dataSets);

            chart.setData(lineData);
        }

        timeLabels.add(timeFormat.format(System.currentTimeMillis()));

        // yValue must not be longer than dataSets, since value i goes to series i.
        for (int i = 0; i < yValue.size(); i++) {
            // x comes from the last series' count, which changes only when that series receives
            // its value, so a full call gives every series the same x. With three series of five
            // entries each, all three get x = 5.
            Entry e = new Entry(dataSet.getEntryCount(), yValue.get(i));

            lineData.addEntry(e, i);
            lineData.notifyDataChanged();

            // let the chart know it's data has changed
            chart.notifyDataSetChanged();

            // 图表一页可以显示多少点
            chart.setVisibleXRange(250, 250);

            // this automatically refresh the chart (calls invalidate())
            chart.moveViewToX(lineData.getEntryCount());
        }
    }
}
