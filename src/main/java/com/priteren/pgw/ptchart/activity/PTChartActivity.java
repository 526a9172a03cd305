/*
 * Converts between pressure and saturation temperature for the chosen refrigerant, and keeps two
 * edit boxes and two scale rulers in step. Typing in either box runs a SaturationCalculator
 * lookup, writes the other box, and snaps both rulers to the nearest table row. Scrolling a ruler
 * copies that row's values into both boxes. The shared updating flag marks writes made by the
 * code, so watchers and ruler listeners do not recompute in a loop. Table rows reach the rulers
 * through handler message 1, and live device readings enter through onReading by writing into a
 * box.
 */
package com.priteren.pgw.ptchart.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.j256.ormlite.dao.GenericRawResults;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.ptchart.db.SaturationCalculator;
import com.priteren.pgw.ptchart.db.dao.ChartDao;
import com.priteren.pgw.ptchart.db.dao.ClassDao;
import com.priteren.pgw.ptchart.model.RefrigerantModel;
import com.priteren.pgw.utils.PressureConverter;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureConverter;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.smart.ruler.ScaleView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * P/T 图：选定制冷剂后，输入或滚动压力得到饱和温度（露点，或开关打开时的泡点），输入或滚动温度得到饱和压力。
 * 从菜单进入（无 mac）是手动模式；从工作台卡片进入（带 mac、type、deviceType）时跟随该设备的实时读数。
 */
public class PTChartActivity extends RefrigerantActivity {

    Toolbar toolbar;

    TextView subtitleView;

    TextView refrigerantColorView;

    TextView refrigerantText;

    EditText pressureEdit;

    TextView pressureUnitText;

    ImageView pressureAddIcon;

    ImageView temperatureAddIcon;

    EditText temperatureEdit;

    TextView temperatureUnitText;

    TextView saturationLabel;

    ScaleView pressureScale;

    ScaleView temperatureScale;

    SwitchCompat bubbleSwitch;

    private int type = 1;  //1 压力入口，2 温度入口
    private int pressureUnit = 48;  //压力单位码 48..54
    private int temperatureUnit = 48;  //温度单位码 '0' 摄氏度 / '1' 华氏度
    /**
     * 当前制冷剂表的行（psi, dew, bubble，按 psi 升序），两把刻度尺的第 i 格都对应第 i 行
     */
    private List<String[]> rows = new ArrayList<>();
    /**
     * 程序写入输入框或移动刻度尺时为 true，此时不再反向计算
     */
    private boolean updating = false;
    /**
     * Entry point for raw SQL against the table named by fluid; the calculator below is given the
     * same DAO, so both query the same database.
     */
    private ChartDao<RefrigerantModel, Integer> chartDao;
    private SaturationCalculator saturationCalculator;

    /**
     * Reads the launching intent: with no mac the page is manual, type picks which box live
     * readings feed, and deviceType is passed on when readings are converted. chartDao and
     * saturationCalculator are created here, and loadFluidState and every input handler rely on
     * them.
     */
    void onFirstLinkClicked() {
        setupToolbar(toolbar, getString(R.string.title_pt_chart), true, subtitleView);

        Intent intent = getIntent();
        macAddress = intent.getStringExtra("mac");
        type = intent.getIntExtra("type", 1);
        deviceType = intent.getIntExtra("deviceType", 48);

        chartDao = new ClassDao<>(this, RefrigerantModel.class);
        saturationCalculator = new SaturationCalculator(this, chartDao);

        //默认单位取设置里的默认压力、温度单位
        pressureUnitText.setText(PressureUnits2.getPressureUnitLabel(PreferenceUtils.getString(this, "pref_default_pressure_unit", "0"), this));
        // The unit code is looked up from the label just shown, so the label and the code always
        // come from the same preference value.
        pressureUnit = PressureUnits2.getPressureUnitCode(48, pressureUnitText.getText().toString());
        temperatureUnitText.setText(TemperatureUnitUtils.getTemperatureUnitLabel(PreferenceUtils.getString(this, "pref_default_temp_unit", "0"), this));
        temperatureUnit = TemperatureUnitUtils.getTemperatureUnitCode(temperatureUnitText.getText().toString());

        // Dew point is the starting label, the same text the switch listener uses for the
        // unchecked state.
        saturationLabel.setText(R.string.pt_dew_point);
        bubbleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling relabels the point, rebuilds the temperature ruler from the other table
                // column, and recomputes from the current pressure, so the pressure box stays and
                // only the temperature changes.
                saturationLabel.setText(isChecked ? R.string.pt_bubble_point : R.string.pt_dew_point);
                showScales();
                onPressureInput();
            }
        });

        pressureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while updating, so text written by setQuietly does not start a reverse
                // lookup and bounce back into the box the user edited.
                if (!updating) {
                    onPressureInput();
                }
            }
        });
        temperatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!updating) {
                    onTemperatureInput();
                }
            }
        });

        //两把刻度尺联动：滚到第 i 格即取表中第 i 行的压力和饱和温度
        pressureScale.setOnItemChangedListener(new ScaleView.OnItemChangedListener() {
            @Override
            public void onItemChanged(View v, int index) {
                // Pressure ruler moved: onScaleChanged fills both boxes from row index and drags
                // the temperature ruler to the same index; the listener below mirrors this.
                onScaleChanged(temperatureScale, index);
            }
        });
        temperatureScale.setOnItemChangedListener(new ScaleView.OnItemChangedListener() {
            @Override
            public void onItemChanged(View v, int index) {
                onScaleChanged(pressureScale, index);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume because the selection page may have saved a new fluid; this
        // call also refreshes hasBubble.
        String name = showPreferredFluid(refrigerantText, refrigerantColorView);
        //只有非共沸制冷剂才能选泡点
        bubbleSwitch.setEnabled(hasBubble);
        // If the switch was checked, unchecking it fires the switch listener, which redraws the
        // rulers and recomputes with dew values.
        if (!hasBubble) {
            bubbleSwitch.setChecked(false);
        }
        // The table is reloaded only when the saved name differs from the current fluid, so coming
        // back with the same choice keeps the loaded rows and inputs.
        if (!TextUtils.isEmpty(name) && !name.equals(fluid)) {
            fluid = name;
            loadFluidState(fluid);
        }
    }

    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_refrigerant_select:
                openRefrigerantSelect();
                break;
            case R.id.tv_pressure_unit:
                new MaterialDialog.Builder(this)
                        .title(R.string.pt_pick_unit).items(R.array.select_presUnit_items)
                        .itemsCallbackSingleChoice(PressureUnits2.mapUnitIndexOneToSix(pressureUnit), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // The list position is mapped back to a unit code so it can be
                                // stored in pressureUnit and used in conversions.
                                int unit = PressureUnits2.mapUnitCode(48, position);
                                //已输入的压力换算到新单位，温度不变
                                try {
                                    // This conversion uses the old pressureUnit as the source, so
                                    // it has to run before pressureUnit is reassigned below.
                                    // setQuietly stops the temperature from being recomputed for
                                    // what is the same pressure.
                                    setQuietly(pressureEdit, String.valueOf(PressureConverter.convertPressure(48, Float.parseFloat(pressureEdit.getText().toString()), pressureUnit, unit)));
                                } catch (NumberFormatException e) {
                                    Log.i(tag, "no pressure to convert");
                                }
                                pressureUnit = unit;
                                pressureUnitText.setText(text);
                                // Rulers are rebuilt so their labels read in the new unit; the row
                                // order and indexes stay the same.
                                showScales();
                                return false;
                            }
                        }).positiveText(R.string.label_sure).show();
                break;
            case R.id.tv_temperature_unit:
                new MaterialDialog.Builder(this)
                        .title(R.string.pt_pick_unit).items(R.array.select_tempUnit_items)
                        .itemsCallbackSingleChoice(TemperatureUnitUtils.unitCodeToIndex(temperatureUnit), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                //已输入的温度换算到新单位，压力不变
                                try {
                                    // Converts between the old label, still shown in
                                    // temperatureUnitText, and the chosen one, before the label is
                                    // replaced below. One decimal matches the format of computed
                                    // temperatures.
                                    setQuietly(temperatureEdit, String.format(Locale.CHINA, "%.1f", TemperatureConverter.convertTemperature(context,
                                            Float.parseFloat(temperatureEdit.getText().toString()), temperatureUnitText.getText().toString(), text.toString())));
                                } catch (NumberFormatException e) {
                                    Log.i(tag, "no temperature to convert");
                                }
                                // temperatureUnit is the code that onTemperatureInput passes to
                                // the calculator, so it has to follow the label.
                                temperatureUnit = TemperatureUnitUtils.unitIndexToCode(position);
                                temperatureUnitText.setText(text);
                                showScales();
                                return false;
                            }
                        }).positiveText(R.string.label_sure).show();
                break;
            case R.id.iv_pres_add:
                //压力尺向上走一格
                pressureScale.setCurrentLineIndex(pressureScale.getCurrentLineIndex() + 1);
                break;
            case R.id.iv_temperature_add:
                temperatureScale.setCurrentLineIndex(temperatureScale.getCurrentLineIndex() + 1);
                break;
        }
    }

    /**
     * 后台读出制冷剂表，交给 UI 线程填刻度尺（消息 1）
     */
    void loadFluidState(String fluid) {
        List<String[]> result = new ArrayList<>();
        try {
            // fluid is put into the SQL as the table name. Rows below -8 psi are dropped, which is
            // the same filter SaturationCalculator uses, so ruler rows and lookups cover the same
            // span.
            GenericRawResults<String[]> raw = chartDao.queryRaw("SELECT psi, dew, bubble from " + fluid
                    + " where psi >= -8 order by psi");
            //表不存在时 queryRaw 返回 null
            if (raw != null) {
                result = raw.getResults();
            }
        } catch (SQLException e) {
            Log.e(tag, e.getLocalizedMessage(), e);
        }
        // Sent even after an SQL error, with an empty list, so the rulers are cleared instead of
        // keeping the previous fluid's rows.
        handler.obtainMessage(1, result).sendToTarget();
    }

    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 carries the List<String[]> built by loadFluidState; rows is replaced
                // whole, and both rulers are rebuilt from it next.
                rows = (List<String[]>) msg.obj;
                showScales();
                //已有压力时按新制冷剂重算
                onPressureInput();
                break;
        }
    }

    /**
     * 按当前单位和露点/泡点把表中各行写成两把刻度尺的刻度值
     */
    private void showScales() {
        List<CharSequence> pressures = new ArrayList<>();
        List<CharSequence> temperatures = new ArrayList<>();
        String celsius = getString(R.string.temperature_unit_c);
        for (String[] row : rows) {
            // row[0] is the table's psi, converted to the display pressure unit, so ruler labels
            // read in the same unit as the pressure box.
            pressures.add(String.valueOf(PressureConverter.convertPressure(48, Float.parseFloat(row[0]), 48, pressureUnit)));
            // The bubble column is used only when the fluid has a bubble curve and the switch is
            // on; every other case uses dew. Temperatures are stored in Celsius and converted to
            // the shown label.
            float t = Float.parseFloat(hasBubble && bubbleSwitch.isChecked() ? row[2] : row[1]);
            temperatures.add(String.valueOf(TemperatureConverter.convertTemperature(this, t, celsius, temperatureUnitText.getText().toString())));
        }
        pressureScale.setScaleItems(pressures);
        temperatureScale.setScaleItems(temperatures);
    }

    /**
     * 一把尺滚到第 index 格：两个输入框取该行的值，另一把尺跟到同一格
     */
    private void onScaleChanged(ScaleView other, int index) {
        // Ignored while updating, so moving the other ruler below does not call back in here; an
        // index at or past rows.size() is ignored as well.
        if (updating || index >= rows.size()) {
            return;
        }
        // Both values come from the ruler labels, already in display units, so the boxes show the
        // table row itself rather than an interpolated value.
        setQuietly(pressureEdit, pressureScale.getScaleItems().get(index).toString());
        setQuietly(temperatureEdit, temperatureScale.getScaleItems().get(index).toString());
        // updating is set again here because setQuietly leaves it false, and the other ruler's
        // move must not re-enter onScaleChanged.
        updating = true;
        other.setCurrentLineIndex(index);
        updating = false;
    }

    /**
     * 压力 → 饱和温度；空输入清空温度，超出表的范围显示 "---"
     */
    void onPressureInput() {
        float pressure;
        try {
            // An empty box, or the "---" marker, fails to parse and clears the temperature box
            // instead.
            pressure = Float.parseFloat(pressureEdit.getText().toString());
        } catch (NumberFormatException e) {
            setQuietly(temperatureEdit, "");
            return;
        }
        // With no fluid chosen yet, the temperature box is left as it is.
        if (TextUtils.isEmpty(fluid)) {
            return;
        }
        // The range check runs before the lookup, so calcTemperatureAtPressure is never asked for
        // a value beyond the table ends.
        if (saturationCalculator.isOutOfTableRange(pressure, pressureUnit, fluid)) {
            setQuietly(temperatureEdit, "---");
            return;
        }
        //查表结果是摄氏度，换算成显示的单位
        float temperature = saturationCalculator.calcTemperatureAtPressure(pressure, pressureUnit, fluid, hasBubble, bubbleSwitch.isChecked());
        // hasBubble fills the calculator's isDew slot, so bubble values are read only when the
        // fluid has a bubble curve and the switch is on.
        temperature = TemperatureConverter.convertTemperature(this, temperature, getString(R.string.temperature_unit_c), temperatureUnitText.getText().toString());
        setQuietly(temperatureEdit, String.format(Locale.CHINA, "%.1f", temperature));
        // Rows hold psi, so the rulers are positioned by the input converted to psi; for example,
        // 15 psi against rows 0, 10 and 20 lands on the 10 row.
        moveScales(PressureConverter.convertPressure(48, pressure, pressureUnit, 48));
    }

    /**
     * 温度 → 饱和压力；空输入清空压力，超出表的范围显示 "---"
     */
    void onTemperatureInput() {
        float temperature;
        try {
            // Unparsable input, including empty text and "---", clears the pressure box.
            temperature = Float.parseFloat(temperatureEdit.getText().toString());
        } catch (NumberFormatException e) {
            setQuietly(pressureEdit, "");
            return;
        }
        if (TextUtils.isEmpty(fluid)) {
            return;
        }
        //查表结果是 psi
        float psi = saturationCalculator.calcPressureAtTemperature(temperature, temperatureUnit, fluid, hasBubble, bubbleSwitch.isChecked());
        // The range check follows the lookup because it tests the computed psi, which is why the
        // psi unit code is passed rather than the display unit.
        if (saturationCalculator.isOutOfTableRange(psi, 48, fluid)) {
            setQuietly(pressureEdit, "---");
            return;
        }
        // The box shows the display unit, while moveScales below receives the raw psi it compares
        // with the rows.
        setQuietly(pressureEdit, String.valueOf(PressureConverter.convertPressure(48, psi, 48, pressureUnit)));
        moveScales(psi);
    }

    /**
     * 两把刻度尺移到与 psi 最近的一行
     */
    private void moveScales(float psi) {
        // With no rows loaded, for example after a failed query, the rulers are left where they
        // are.
        if (rows.isEmpty()) {
            return;
        }
        int index = 0;
        for (int i = 1; i < rows.size(); i++) {
            // Only a strictly smaller distance replaces index, so on a tie the earlier row wins.
            // Example: rows 0, 10 and 20 with psi 15 give distances 15, 5 and 5, so index stays 1.
            if (Math.abs(Float.parseFloat(rows.get(i)[0]) - psi) < Math.abs(Float.parseFloat(rows.get(index)[0]) - psi)) {
                index = i;
            }
        }
        // Both rulers move while updating is set, so onScaleChanged returns early and does not
        // overwrite the box being typed in.
        updating = true;
        pressureScale.setCurrentLineIndex(index);
        temperatureScale.setCurrentLineIndex(index);
        updating = false;
    }

    /**
     * 写输入框但不触发反向计算
     */
    private void setQuietly(EditText edit, String text) {
        // updating is cleared every time, so a caller that needs it held across more steps, like
        // onScaleChanged, has to set it again afterwards.
        updating = true;
        edit.setText(text);
        updating = false;
    }

    @Override
    protected void onReading(BlueToothDataModel reading) {
        //读数换算到显示的单位后写进输入框，由输入框算出另一个值
        if (type == 2) {
            // Temperatures of 999 and above mean no reading, so the box keeps its last value.
            if (reading.getTemperature() < 999) {
                // The reading is converted from the unit its own code names into the label shown
                // on the page.
                temperatureEdit.setText(String.format(Locale.CHINA, "%.1f", TemperatureConverter.convertTemperature(context, reading.getTemperature(),
                        TemperatureUnitUtils.getTemperatureUnitName(reading.getmTemperUnit(), context), temperatureUnitText.getText().toString())));
            }
        } else if (reading.getPressure() < 65535) {
            // deviceType and the reading's own unit code decide the source conversion; the result
            // is written in pressureUnit so it matches the box and rulers.
            pressureEdit.setText(String.valueOf(PressureConverter.convertPressure(deviceType, reading.getPressure(), reading.getmPressureUnit(), pressureUnit)));
        }
    }
}
