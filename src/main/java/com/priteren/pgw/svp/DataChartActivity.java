/*
 * Displays recorded pressure readings passed in through the launching intent, both as rows with
 * alternating colors and as a single line chart. checkLanguageChange reads the records and device
 * name from the intent, takes the unit name from the first record, fills the ListView, and then
 * calls setupChart. setupChart styles the chart and axes, builds the data through createLineData,
 * and labels the x axis with each record's time, looked up by index. dataList is shared by the
 * adapter, the axis formatter and the data set, so it must be loaded before the chart is built.
 */
package com.priteren.pgw.svp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.adapter.base.ViewHolder;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.utils.MyMarkerView;
import com.priteren.pgw.utils.PressureUnits2;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据记录曲线图
 */

public class DataChartActivity extends BaseActivity {
    Toolbar toolbar;
    TextView titleView;
    LineChart chart;
    ListView listView;

    /**
     * Unit name appended to every row and to the legend label; it is taken from the first record
     * only.
     */
    private String pressureUnit;
    private String deviceName;
    /**
     * Replaced by the intent's "data" extra in checkLanguageChange. Its order sets both the row
     * order and the x positions on the chart.
     */
    private List<BleRecordDataModelDto> dataList = new ArrayList<>();
    private BaseListAdapter<BleRecordDataModelDto> adapter;

    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.device_data), true, titleView);
        Intent i = getIntent();
        dataList = (List<BleRecordDataModelDto>)i.getSerializableExtra("data");
        deviceName = i.getStringExtra("name");
        // Needs at least one record, since the unit is read from index 0.
        pressureUnit = PressureUnits2.getPressureUnitName(53, dataList.get(0).getPressureUnit(), context);
        adapter = new BaseListAdapter<BleRecordDataModelDto>(context, R.layout.item_data, dataList) {
            @Override
            public void convert(ViewHolder holder, BleRecordDataModelDto bleRecordDataModelDto) {
                holder.setText2(R.id.tv_time, bleRecordDataModelDto.getRecordTime());
                // The value and unit are joined with no separator.
                holder.setText2(R.id.tv_data, bleRecordDataModelDto.getPressure() + pressureUnit);
                // Even positions get white and odd positions gray_dd, e.g. rows 0, 2 and 4 are
                // white.
                if(holder.getPosition() % 2 == 0){
                    holder.setBackgroundColorInt(R.id.ll_data, context.getResources().getColor(R.color.white));
                } else {
                    holder.setBackgroundColorInt(R.id.ll_data, context.getResources().getColor(R.color.gray_dd));
                }
            }
        };
        listView.setAdapter(adapter);
        // Called after dataList is set, because both the axis formatter and createLineData read
        // it.
        setupChart();
    }

    private void setupChart(){
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // no description text
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);

        chart.setNoDataText("You need to provide data for the chart.");

        // enable scaling
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);
        chart.setDrawBorders(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawLabels(true);
        // Asks for about two labels without forcing the count. Granularity 1 keeps labels on whole
        // indices, which the formatter below maps back to records.
        xAxis.setLabelCount(2, false);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setLabelCount(5, false);
        leftAxis.setDrawGridLines(true);
        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis carries values.
        rightAxis.setEnabled(false);
        LineData data = createLineData();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                String result = "";
                // The axis value is truncated to a list index, e.g. 3.0 picks record 3. Values
                // outside 0..size-1 give an empty label.
                int index = (int)v;
                if(index < 0 || index >= dataList.size()) {
                    return result;
                } else {
                    BleRecordDataModelDto bleRecordDataModelDto = dataList.get(index);
                    if(bleRecordDataModelDto != null) {
                        result = bleRecordDataModelDto.getRecordTime();
                        // Times longer than five characters lose their first five, e.g. a
                        // 16-character time keeps 11 characters. Shorter or empty times are shown
                        // unchanged.
                        if(!TextUtils.isEmpty(result) && result.length() > 5) {
                            result = result.substring(5, result.length());
                        }
                    }
                }
                return result;
            }
        });
        chart.setData(data);

        // Draws the line in over 500 milliseconds.
        chart.animateX(500);
    }

    /**
     * 生成一个数据集，此处只有一个  Line Data.
     */
    private LineData createLineData() {
        // Each record becomes one point, with x equal to its list position and y equal to its
        // pressure, so x matches the index the axis formatter expects.
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for(int i = 0; i < dataList.size(); i++) {
            float val = dataList.get(i).getPressure();
            yVals.add(new Entry(i, val));
        }

        // The legend text joins the vacuum_value string, four spaces, the line_chart_unit string,
        // a space and the unit name.
        String label = getString(R.string.vacuum_value)+ "    " + context.getString(R.string.line_chart_unit) + " " + pressureUnit;

        LineDataSet set = new LineDataSet(yVals, label);
        set.setLineWidth(2f);
        set.setCircleRadius(2.5f);
        // The line is drawn plain, with no circles and no value text; the highlight color applies
        // to the lines marking a selected point.
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        set.setDrawValues(false);
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setColor(context.getResources().getColor(R.color.colorPrimary));
        ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
        sets.add(set); // add the datasets
        // create a data object with the datasets
        LineData lineData = new LineData(sets);
        // Formats values as plain float text, e.g. 12.5f becomes "12.5".
        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return String.valueOf(v);
            }
        });

        return lineData;
    }

    @Override
    protected void onMessage(Message msg) {

    }
}
