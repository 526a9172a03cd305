/*
 * Feeds the report-export list, where each row shows one ChartDataModel as a job header, a
 * pressure line chart and, for device types 50 and 51, a temperature line chart. Tapping a row's
 * title flips that position's flag in a static map shared by all instances, and when the flag
 * turns on the visible charts are saved as images whose names go onto the model. The settings icon
 * opens a unit dialog that converts the model's records in place and then calls
 * notifyDataSetChanged, so getView rebuilds every row from the converted values. The constructor
 * has to install the map before initCheckedStates fills it, because getView and the click handler
 * unbox an entry for each position.
 */
package com.priteren.pgw.reporting.export;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.reporting.model.ChartDataModel;
import com.priteren.pgw.utils.PressureConverter;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureConverter;
import com.priteren.pgw.utils.TemperatureUnitUtils;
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
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 报告导出导出项列表折线图数据适配器
 */
public class LineChartItemAdapter extends BaseAdapter {
    private Context context;
    private List<ChartDataModel> models;
    private Typeface typeface;

    /**
     * Selection flag per list position. It is static, so every adapter instance reads and writes
     * the one map most recently passed to the constructor or to setCheckedStates.
     */
    private static HashMap<Integer, Boolean> checkedStates;

    /**
     * Stores the map before calling initCheckedStates, which writes into whatever map the static
     * field holds at that moment. Passing a map that already holds selections resets every
     * position from 0 to models.size()-1 to false.
     */
    public LineChartItemAdapter(Context context, List<ChartDataModel> models,
                                HashMap<Integer, Boolean> checkedStates) {
        this.context = context;
        this.models = models;
        LineChartItemAdapter.checkedStates = checkedStates;

        // One typeface, loaded once per adapter from the app assets, is reused for the axis labels
        // of both charts in every row.
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        initCheckedStates();
    }

    private String logTag = "LineChartItemAdapter";

    /**
     * Callers can read the selection flags without holding an adapter, because the map is static.
     */
    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Replaces the shared map for all instances. A new map needs an entry for each shown position,
     * or getView fails when it unboxes a missing flag.
     */
    public static void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
        LineChartItemAdapter.checkedStates = checkedStates;
    }

    /**
     * Puts false for each index in 0..models.size()-1 and leaves keys beyond that range as they
     * are. With three models the map ends up holding {0=false, 1=false, 2=false} plus any higher
     * keys it already had.
     */
    public void initCheckedStates() {
        for (int i = 0; i < models.size(); i++) {
            getCheckedStates().put(i, false);
        }

    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position is the id, which matches the keys of the selection map.
        return position;
    }

    /**
     * A new row is inflated on each call and the passed convertView is not reused, so both charts,
     * their formatters and the listeners are set up from scratch for every bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //initialize view
        convertView = LayoutInflater.from(context).inflate(R.layout.item_export_linechart, null);
        final RelativeLayout rlChartTitle = (RelativeLayout) convertView.findViewById(R.id.rl_chart_title);
        final LinearLayout llJobName = (LinearLayout) convertView.findViewById(R.id.ll_job_name);
        final TextView tvJobName = (TextView) convertView.findViewById(R.id.tv_job_name);
        final TextView tvStartTime = (TextView) convertView.findViewById(R.id.tv_start_time);
        final TextView tvFinishTime = (TextView) convertView.findViewById(R.id.tv_finish_time);
        final TextView tvEndTime = (TextView) convertView.findViewById(R.id.tv_end_time);
        final CheckBox cbData = (CheckBox) convertView.findViewById(R.id.cb_data);
        final LineChart pressureChart = (LineChart) convertView.findViewById(R.id.chart);
        final LineChart temperChart = (LineChart) convertView.findViewById(R.id.temp_chart);
        final IconTextView itvSetting = (IconTextView) convertView.findViewById(R.id.itv_setting);

        //get data
        final ChartDataModel model = (ChartDataModel) getItem(position);
        String jobName = model.getJobName();
        // TextUtils.isEmpty treats null and "" alike, so either one hides the whole job-name row.
        if (TextUtils.isEmpty(jobName)) {
            llJobName.setVisibility(View.GONE);
        } else {
            llJobName.setVisibility(View.VISIBLE);
            tvJobName.setText(model.getJobName());
        }
        tvStartTime.setText(model.getStartTime());
        tvEndTime.setText(model.getEndTime());

        // The title tap drives selection. Turning a position on snapshots the charts to image
        // files so the export can use them, and turning it off only clears the flag.
        rlChartTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击：" + position);
                // Unboxes the stored Boolean, so this depends on initCheckedStates having put an
                // entry for this position.
                if (checkedStates.get(position)) {
                    checkedStates.put(position, false);
                    // The same map is put back into the static field, which leaves the state
                    // unchanged. The put above has already updated it.
                    setCheckedStates(checkedStates);
                } else {
                    checkedStates.put(position, true);
                    setCheckedStates(checkedStates);
                    // Collects only the names of charts that were actually written. A failed save
                    // is logged and left out, so the list can hold zero, one or two names.
                    List<String> chartFiles = new ArrayList<String>();
                    // Device types 50 and 51 get both a pressure and a temperature chart, so both
                    // are saved. Every other type saves the pressure chart only.
                    if (model.getDeviceType() > 49 && model.getDeviceType() < 52) {
                        // The name is made unique with the current time in milliseconds. The
                        // temperature name is built later, so the two suffixes from one tap can
                        // differ.
                        String chartName = "pressure_chart_" + System.currentTimeMillis();
                        boolean isSaveSuccesspr = false;
                        if (pressureChart != null) {
                            // A chart with zero width has not been laid out yet. Its save is
                            // skipped and reported as failed rather than attempted.
                            if (pressureChart.getWidth() > 0) {
                                isSaveSuccesspr = pressureChart.saveToPath(chartName, "/Chart");
                            }
                        }
                        if (isSaveSuccesspr) {
                            Log.d(LineChartItemAdapter.this.logTag, "pressure_chart -> save " + "success");
                            chartFiles.add(chartName);
                        } else {
                            Log.d(LineChartItemAdapter.this.logTag, "pressure_chart -> save " + "failed");
                        }
                        chartName = "temperature_chart_" + System.currentTimeMillis();
                        boolean isSaveSuccesstemp = false;
                        if (temperChart != null) {
                            if (temperChart.getWidth() > 0) {
                                isSaveSuccesstemp = temperChart.saveToPath(chartName, "/Chart");
                            }
                        }
                        if (isSaveSuccesstemp) {
                            Log.d(LineChartItemAdapter.this.logTag, "temperature_chart -> save " + "success");
                            chartFiles.add(chartName);
                        } else {
                            Log.d(LineChartItemAdapter.this.logTag, "temperature_chart -> save " + "failed");
                        }
                        // Replaces any file list the model held before. Deselecting never clears
                        // it, so the last saved names stay on the model.
                        model.setChartFiles(chartFiles);
                    } else {
                        // Here the pressure chart is saved without the null and width checks used
                        // for device types 50 and 51.
                        String chartName = "pressure_chart_" + System.currentTimeMillis();
                        boolean isSaveSuccesspr = pressureChart.saveToPath(chartName, "/Chart");
                        if (isSaveSuccesspr) {
                            Log.d(LineChartItemAdapter.this.logTag, "pressure_chart -> save " + "success");
                            chartFiles.add(chartName);
                        } else {
                            Log.d(LineChartItemAdapter.this.logTag, "pressure_chart -> save " + "failed");
                        }
                        model.setChartFiles(chartFiles);
                    }
                }
                // v is the title layout, so the checkbox must be a descendant of rl_chart_title to
                // be found. Toggling it keeps the box in step with the flag just flipped.
                CheckBox cb = (CheckBox) v.findViewById(R.id.cb_data);
                cb.toggle();
            }
        });
        // The checkbox shows the stored flag each time the row is bound, so the selection survives
        // the row being rebuilt.
        cbData.setChecked(getCheckedStates().get(position));

        itvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportSettingDialog(model);
            }
        });
        //设置图表 PressureChart
        pressureChart.getDescription().setEnabled(false);

        // The pressure chart is configured before its data is known. When the data is null, the
        // no-data text set here is what it would show.
        pressureChart.setDrawGridBackground(false);
        pressureChart.setNoDataText("You need to provide data for the chart.");

        // enable scaling
        pressureChart.setScaleXEnabled(true);
        pressureChart.setScaleYEnabled(true);

        XAxis xAxis = pressureChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawLabels(true);
        // Asks for about two x labels without forcing the count. Granularity 1 keeps labels on
        // whole numbers, which the formatter below maps to list indices.
        xAxis.setLabelCount(2, false);
        xAxis.setGranularity(1F);
        xAxis.setGranularityEnabled(true);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis leftAxis = pressureChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        // About five y labels on each side. Only the left axis draws grid lines, so the right axis
        // does not double them.
        leftAxis.setLabelCount(5, false);
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = pressureChart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setLabelCount(5, false);
        rightAxis.setDrawGridLines(false);
        final int deviceType = model.getDeviceType();
        final List<BleRecordDataModelDto> bleRecordDataModelDtoList = model.getBleRecordDataModelDtoList();
        // The data is null when the record list is null or empty. The title and the settings icon
        // are then hidden, so that row can be neither selected nor converted.
        LineData data = createPressureData(model.getName(), model.getPressureUnit(), bleRecordDataModelDtoList, model.getDeviceType());
        if (data == null) {
            rlChartTitle.setVisibility(View.GONE);
            itvSetting.setVisibility(View.GONE);
        } else {
            rlChartTitle.setVisibility(View.VISIBLE);
            itvSetting.setVisibility(View.VISIBLE);

            // Only device types 50 and 51 carry temperature readings. Other types hide the
            // temperature chart.
            if (deviceType > 49 && deviceType < 52) {
                //设置图表 TemperatureChart
                temperChart.getDescription().setEnabled(false);

                temperChart.setDrawGridBackground(false);
                temperChart.setNoDataText("You need to provide data for the chart.");

                // enable scaling
                temperChart.setScaleXEnabled(true);
                temperChart.setScaleYEnabled(true);

                XAxis xAxis1 = temperChart.getXAxis();
                xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis1.setTypeface(typeface);
                xAxis1.setEnabled(true);
                xAxis1.setDrawAxisLine(true);
                xAxis1.setDrawLabels(true);
                xAxis1.setLabelCount(2, false);
                xAxis1.setGranularity(1F);
                xAxis1.setGranularityEnabled(true);
                xAxis1.setAvoidFirstLastClipping(true);

                YAxis leftAxis1 = temperChart.getAxisLeft();
                leftAxis1.setTypeface(typeface);
                leftAxis1.setLabelCount(5, false);
                leftAxis1.setDrawGridLines(true);

                YAxis rightAxis1 = temperChart.getAxisRight();
                rightAxis1.setTypeface(typeface);
                rightAxis1.setLabelCount(5, false);
                rightAxis1.setDrawGridLines(false);
                // Inside this branch the list is non-null and non-empty, because the pressure data
                // exists. So data1 is never null here and the chart is always made visible.
                LineData data1 = createTemperatureData(model.getName(), model.getTemperatureUnit(), bleRecordDataModelDtoList);
                if (data1 == null) {
                    temperChart.setVisibility(View.GONE);
                } else {
                    temperChart.setVisibility(View.VISIBLE);
                }
                if (bleRecordDataModelDtoList.size() > 0) {
                    xAxis1.setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            String recordTime = "";
                            // The axis value is cast to int, which truncates. A value of 3.0
                            // labels the fourth record. Indices outside the list, and null
                            // records, give an empty label.
                            int index = (int) value;
                            if (index >= 0 && index < bleRecordDataModelDtoList.size()) {
                                BleRecordDataModelDto bleRecordDataModelDto = bleRecordDataModelDtoList.get(index);
                                if (bleRecordDataModelDto != null) {
                                    recordTime = bleRecordDataModelDto.getRecordTime();
                                    if (!TextUtils.isEmpty(recordTime)) {
                                        if (recordTime.length() > 5) {
                                            // Drops the first five characters of the record time
                                            // and keeps the rest as the label. Times of five
                                            // characters or fewer are shown unchanged.
                                            recordTime = recordTime.substring(5, recordTime.length());
                                        }
                                    }
                                }
                            }
                            return recordTime;
                        }
                    });
                }
                temperChart.setData(data1);
                temperChart.animateX(500);

            } else {
                temperChart.setVisibility(View.GONE);
            }
        }
        // Same index-to-record-time labelling as the temperature axis, applied to the pressure
        // chart. A non-empty list here also implies non-null pressure data.
        if (bleRecordDataModelDtoList != null) {
            if (bleRecordDataModelDtoList.size() > 0) {
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        String recordTime = "";
                        int index = (int) value;
                        if (index >= 0 && index < bleRecordDataModelDtoList.size()) {
                            BleRecordDataModelDto bleRecordDataModelDto = bleRecordDataModelDtoList.get(index);
                            if (bleRecordDataModelDto != null) {
                                recordTime = bleRecordDataModelDto.getRecordTime();
                                if (!TextUtils.isEmpty(recordTime)) {
                                    if (recordTime.length() > 5) {
                                        recordTime = recordTime.substring(5, recordTime.length());
                                    }
                                }
                            }
                        }
                        return recordTime;
                    }
                });
            }

        }
        // Data is set after the axes and formatters so that the first draw uses them. A null value
        // leaves the chart with nothing to plot.
        pressureChart.setData(data);
        // Animates the lines in along the x axis over 500 ms. This runs on every bind, since
        // getView rebuilds the row each time.
        pressureChart.animateX(500);

        return convertView;
    }

    /**
     * Builds one pressure data set with x equal to the record index. The jobName parameter
     * actually receives model.getName(). It returns null for a null or empty list, which getView
     * uses to hide the row controls.
     */
    private LineData createPressureData(String jobName, int pressureUnit, List<BleRecordDataModelDto> list,
                                        int deviceType) {
        if (list == null) {
            return null;
        }
        if (list.size() < 1) {
            return null;
        }
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < list.size(); i++) {
            float pressure = list.get(i).getPressure();
            // Readings of 65535 or more are plotted as NaN so the line shows a gap instead of a
            // spike. Pressures [1.2, 65535, 3.4] become entries (0, 1.2), (1, NaN), (2, 3.4).
            if (pressure < 65535.0F) {
                yVals.add(new Entry(i, pressure));
            } else {
                yVals.add(new Entry(i, Float.NaN));
            }
        }
        String unitName = PressureUnits2.getPressureUnitName(deviceType, pressureUnit, context);
        // The legend label is the name, four spaces, the localized unit caption, a space and the
        // unit name, which is resolved from both the device type and the pressure-unit code.
        jobName = jobName + "    " + context.getString(R.string.line_chart_unit) + " " + unitName;

        LineDataSet set1 = new LineDataSet(yVals, jobName);
        set1.setLineWidth(2F);
        set1.setCircleRadius(2.5F);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(context.getResources().getColor(R.color.colorPrimary));
        set1.setDrawValues(true);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        lineDataSets.add(set1); // add the datasets
        LineData lineData = new LineData(lineDataSets);
        // Point labels print the raw float with String.valueOf, so 1.25f shows as "1.25", with no
        // rounding and no unit.
        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                            ViewPortHandler viewPortHandler) {
                return String.valueOf(value);
            }
        });
        return lineData;
    }

    /**
     * Same construction as the pressure data, but a reading is kept only when it is below 999.9.
     * The unit name here depends on the temperature-unit code alone, not on the device type.
     */
    private LineData createTemperatureData(String jobName, int temperUnit, List<BleRecordDataModelDto> list) {
        if (list == null) {
            return null;
        }
        if (list.size() < 1) {
            return null;
        }
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < list.size(); i++) {
            float temperature = list.get(i).getTemperature();
            // Readings at or above 999.9 become NaN gaps, in the same way the 65535 limit works
            // for pressure.
            if (temperature < 999.9) {
                yVals.add(new Entry(i, temperature));
            } else {
                yVals.add(new Entry(i, Float.NaN));
            }
        }
        String unitName = TemperatureUnitUtils.getTemperatureUnitName(temperUnit, context);
        jobName = jobName + "    " + context.getString(R.string.line_chart_unit) + " " + unitName;
        LineDataSet set1 = new LineDataSet(yVals, jobName);
        set1.setLineWidth(2F);
        set1.setCircleRadius(2.5F);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(context.getResources().getColor(R.color.colorPrimary));
        set1.setDrawValues(true);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        lineDataSets.add(set1); // add the datasets
        LineData lineData = new LineData(lineDataSets);
        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                            ViewPortHandler viewPortHandler) {
                return String.valueOf(value);
            }
        });
        return lineData;
    }

    /**
     * Shows the model's current unit names and lets the user pick new ones. Nothing on the model
     * changes until OK is pressed, and then the units are updated, every record is converted and
     * the list is redrawn.
     */
    public void showExportSettingDialog(final ChartDataModel model) {
        View customView = LayoutInflater.from(context).inflate(R.layout.item_export_setting_dialog, null);
        final TextView tvPressureUnit = (TextView) customView.findViewById(R.id.tv_pressure_unit);
        final LinearLayout llTemperatureUnit = (LinearLayout) customView.findViewById(R.id.ll_temperature_unit);
        final TextView tvTemperatureUnit = (TextView) customView.findViewById(R.id.tv_temperature_unit);
        // The original codes are captured here because onPositive changes the model first and then
        // needs the old names to decide whether anything changed.
        final int pressureUnitTemp = model.getPressureUnit();
        String pressureUnitName = PressureUnits2.getPressureUnitName(model.getDeviceType(), pressureUnitTemp, context);
        tvPressureUnit.setText(pressureUnitName);
        final int temperatureUnitTemp = model.getTemperatureUnit();
        String temperatureUnitName = TemperatureUnitUtils.getTemperatureUnitName(temperatureUnitTemp, context);
        tvTemperatureUnit.setText(temperatureUnitName);
        final int deviceType = model.getDeviceType();
        // The temperature picker is shown only for device types 50 and 51. Its text is still
        // filled in and compared on OK for every type.
        if (deviceType > 49 && deviceType < 52) {
            llTemperatureUnit.setVisibility(View.VISIBLE);
        } else {
            llTemperatureUnit.setVisibility(View.GONE);
        }
        tvPressureUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Device types of 52 and above offer the select_vacUnit_items list. All lower
                // types offer select_presUnit_items.
                if (deviceType >= 52) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.dialog_pick_unit_title)
                            .titleGravity(GravityEnum.CENTER)
                            .items(R.array.select_vacUnit_items)
                            .itemsColorRes(R.color.colorPrimary)
                            .itemsGravity(GravityEnum.CENTER)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // Only the label text changes here. The chosen name is read
                                    // back and turned into a unit code when the dialog is
                                    // confirmed.
                                    tvPressureUnit.setText(text);
                                }
                            })
                            .show();
                } else {
                    new MaterialDialog.Builder(context)
                            .title(R.string.dialog_pick_unit_title)
                            .titleGravity(GravityEnum.CENTER)
                            .items(R.array.select_presUnit_items)
                            .itemsColorRes(R.color.colorPrimary)
                            .itemsGravity(GravityEnum.CENTER)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    tvPressureUnit.setText(text);
                                }
                            })
                            .show();
                }

            }
        });
        tvTemperatureUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(context)
                        .title(R.string.dialog_pick_unit_title)
                        .titleGravity(GravityEnum.CENTER)
                        .items(R.array.select_tempUnit_items)
                        .itemsColorRes(R.color.colorPrimary)
                        .itemsGravity(GravityEnum.CENTER)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                tvTemperatureUnit.setText(text);
                            }
                        })
                        .show();
            }
        });
        // autoDismiss(false) keeps the dialog open after a button press, which is why both button
        // callbacks call dismiss themselves.
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_export_setting_title)
                .customView(customView, true)
                .positiveText(R.string.dialog_sure)
                .negativeText(R.string.dialog_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Looks the two labels up again from the dialog's custom view. These are
                        // the same views the pickers wrote into.
                        View view = dialog.getCustomView();
                        TextView tvPressureUnitInDialog = (TextView) view.findViewById(R.id.tv_pressure_unit);
                        TextView tvTemperatureUnitInDialog = (TextView) view.findViewById(R.id.tv_temperature_unit);
                        String pressureUnitNameInDialog = tvPressureUnitInDialog.getText().toString();
                        String temperatureUnitNameInDialog = tvTemperatureUnitInDialog.getText().toString();
                        String pressureUnitName = PressureUnits2.getPressureUnitName(model.getDeviceType(),
                                pressureUnitTemp, context);
                        String temperatureUnitName = TemperatureUnitUtils.getTemperatureUnitName
                                (temperatureUnitTemp, context);
                        // Change is detected by comparing names. The new code comes from
                        // getPressureUnitCode with the device type, so a picked name has to be one
                        // that function recognizes.
                        if (!pressureUnitNameInDialog.equals(pressureUnitName)) {
                            model.setPressureUnit(PressureUnits2.getPressureUnitCode(model.getDeviceType(),
                                    pressureUnitNameInDialog));
                        }
                        // A temperature name left unchanged, including the hidden one for other
                        // device types, leaves the model's temperature unit untouched.
                        if (!temperatureUnitNameInDialog.equals(temperatureUnitName)) {
                            model.setTemperatureUnit(TemperatureUnitUtils.getTemperatureUnitCode(temperatureUnitNameInDialog));
                        }
                        // Records are converted only when at least one unit name changed. Pressing
                        // OK with both names unchanged just closes the dialog.
                        if (!pressureUnitNameInDialog.equals(pressureUnitName) || !temperatureUnitNameInDialog
                                .equals(temperatureUnitName)) {
                            List<BleRecordDataModelDto> dataModelDtoList2 = new ArrayList<BleRecordDataModelDto>();
                            List<BleRecordDataModelDto> dataModelDtoList1 = model.getBleRecordDataModelDtoList();
                            if (dataModelDtoList1 != null) {
                                if (dataModelDtoList1.size() > 0) {
                                    for (int i = 0, count = dataModelDtoList1.size(); i < count; i++) {
                                        BleRecordDataModelDto dataModelDto = dataModelDtoList1.get(i);
                                        // unit the stored value is in, read before switching to the new unit
                                        int unit = dataModelDto.getPressureUnit();
                                        // Each record is tagged with the model's new pressure
                                        // unit, while the conversion below uses the previous unit
                                        // saved just above.
                                        dataModelDto.setPressureUnit(model.getPressureUnit());
                                        float value = dataModelDto.getPressure();
                                        // Values of 65535 or more are written back unchanged, so
                                        // they still plot as gaps after the unit change.
                                        if (value < 65535.0F) {
                                            // Device type 96 converts with convertUnit, which
                                            // takes no device type. Every other type uses
                                            // convertPressure, which does take it.
                                            if (deviceType == 96) {
                                                value = PressureConverter.convertUnit(value, unit, model
                                                        .getPressureUnit());
                                            } else {
                                                value = PressureConverter.convertPressure(deviceType,value, unit, model
                                                        .getPressureUnit());
                                            }
                                            dataModelDto.setPressure(value);
                                        } else {
                                            dataModelDto.setPressure(value);
                                        }

                                        // Temperatures are converted only for device types 50 and
                                        // 51. Conversion goes through unit names resolved from
                                        // each record's old code and the model's code, not through
                                        // the codes themselves.
                                        if (deviceType > 49 && deviceType < 52) {
                                            int temperUnit = dataModelDto.getTemperUnit();
                                            dataModelDto.setTemperUnit(model.getTemperatureUnit());
                                            float temper = dataModelDto.getTemperature();
                                            // Readings of 999.9 or more are written back
                                            // unchanged, so they still plot as gaps.
                                            if (temper < 999.9) {
                                                value = TemperatureConverter.convertTemperature
                                                        (context, temper, TemperatureUnitUtils.getTemperatureUnitName(temperUnit,
                                                                        context),
                                                                TemperatureUnitUtils.getTemperatureUnitName(model
                                                                        .getTemperatureUnit(), context)
                                                        );
                                                dataModelDto.setTemperature(value);
                                            } else {
                                                dataModelDto.setTemperature(temper);
                                            }

                                        }
                                        // The same record objects, changed in place, go into the
                                        // new list, so the old list's entries are converted too.
                                        dataModelDtoList2.add(dataModelDto);
                                    }
                                }
                            }
                            model.setBleRecordDataModelDtoList(dataModelDtoList2);
                            // Triggers getView for the visible rows, which rebuilds the charts,
                            // legend unit names and axis labels from the converted records.
                            notifyDataSetChanged();
                        }
                        // The dialog is closed only after the model has been updated and the
                        // adapter notified.
                        dialog.dismiss();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Cancel leaves the model and its records untouched. Unit names picked in the
                // dialog are discarded with it.
                dialog.dismiss();
            }
        }).autoDismiss(false).build().show();
    }

}
