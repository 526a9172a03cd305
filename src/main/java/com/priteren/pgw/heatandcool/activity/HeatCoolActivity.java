/*
 * Turns a pressure into the selected refrigerant's saturation temperature and compares it with a
 * pipe temperature. Pressure edits, the mode switch and a fluid change found in onResume all run
 * calculate, which parses the pressure and hands it to loadRefrigerantInfo. That method posts the
 * result as message 1, and dispatchMessage stores it in saturation and calls showResult.
 * Temperature edits only call showResult, since saturation does not depend on them. onReading
 * writes live readings into both fields, so they pass through the same text watchers as typed
 * input.
 */
package com.priteren.pgw.heatandcool.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.ptchart.activity.RefrigerantActivity;
import com.priteren.pgw.ptchart.db.SaturationCalculator;
import com.priteren.pgw.ptchart.db.dao.ClassDao;
import com.priteren.pgw.ptchart.model.RefrigerantModel;
import com.priteren.pgw.utils.PressureConverter;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureConverter;
import com.priteren.pgw.utils.TemperatureUnitUtils;

import java.util.Locale;

/**
 * 冷热指示：由压力和管路温度得到饱和温度、过热度（露点）或过冷度（泡点）及其状态。
 * 从菜单进入（无 mac）是手动模式；从工作台卡片进入（带 mac、deviceType）时跟随该设备的实时读数。
 */
public class HeatCoolActivity extends RefrigerantActivity {

    Toolbar toolbar;

    TextView toolbarSubtitle;

    TextView refrigerantColorBar;

    TextView refrigerantName;

    EditText pressureInput;

    TextView pressureUnitView;

    ImageView pressureIcon;

    ImageView temperatureIcon;

    EditText temperatureInput;

    TextView temperatureUnitView;

    TextView saturationTempView;

    RelativeLayout resultBackground;

    TextView resultLabel;

    TextView resultValue;

    TextView switchLabel;

    SwitchCompat modeSwitch;

    /**
     * Kept in step with pressureUnitView: every unit change updates both, and the table lookup
     * receives this code together with pressure.
     */
    private int pressureUnit = 48;  //压力单位码 48..54
    /**
     * Written by calculate and read by loadRefrigerantInfo, so the lookup always uses the last
     * value that parsed.
     */
    private float pressure;  //交给后台查表的压力
    /**
     * 饱和温度（摄氏度）；没有压力或超出表的范围时为 NaN
     */
    private float saturation = Float.NaN;
    /**
     * 程序写入温度时为 true，此时不保存 default_temperature
     */
    private boolean updating = false;
    /**
     * Created once during screen setup; it must exist before calculate first reaches
     * loadRefrigerantInfo.
     */
    private SaturationCalculator saturationCalculator;

    /**
     * Screen setup: it creates saturationCalculator and sets the starting units, which calculate
     * and showResult both read, before registering the listeners that call them.
     */
    void onFirstLinkClicked() {
        setupToolbar(toolbar, getString(R.string.title_heat_cool), true, toolbarSubtitle);

        Intent intent = getIntent();
        macAddress = intent.getStringExtra("mac");
        // Without a deviceType extra, 48 (0x30) is used, which leaves the switch unchecked below
        // and so starts in superheat mode.
        deviceType = intent.getIntExtra("deviceType", 48);

        saturationCalculator = new SaturationCalculator(this, new ClassDao<>(this, RefrigerantModel.class));

        //默认单位取设置里的默认压力、温度单位
        pressureUnitView.setText(PressureUnits2.getPressureUnitLabel(PreferenceUtils.getString(this, "pref_default_pressure_unit", "0"), this));
        // The code is derived from the label just shown, so the field and the label start out in
        // agreement.
        pressureUnit = PressureUnits2.getPressureUnitCode(48, pressureUnitView.getText().toString());
        temperatureUnitView.setText(TemperatureUnitUtils.getTemperatureUnitLabel(PreferenceUtils.getString(this, "pref_default_temp_unit", "0"), this));

        switchLabel.setText(R.string.hc_sat_temp_dew);
        // Registered before setChecked below, so a checked start also runs this listener,
        // switching the label to the bubble-point text and calling calculate, which with no
        // pressure only clears the result.
        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchLabel.setText(isChecked ? R.string.hc_sat_temp_bubble : R.string.hc_sat_temp_dew);
                calculate();
            }
        });
        //0x31、0x33 的表计算过冷度，其他计算过热度
        modeSwitch.setChecked(deviceType == 0x31 || deviceType == 0x33);

        pressureInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every pressure change, whether typed, stepped, converted to a new unit or taken
                // from a reading, triggers a new lookup.
                calculate();
            }
        });
        temperatureInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while onReading fills the field, so only temperatures the user enters
                // become the saved default.
                if (!updating) {
                    try {
                        //没有温度探头的表在工作台上用这个温度算过热/过冷，按设置的默认温度单位保存
                        PreferenceUtils.putFloat(context, "default_temperature", TemperatureConverter.convertTemperature(context,
                                Float.parseFloat(s.toString()), temperatureUnitView.getText().toString(),
                                TemperatureUnitUtils.getTemperatureUnitLabel(PreferenceUtils.getString(context, "pref_default_temp_unit", "0"), context)));
                    } catch (NumberFormatException e) {
                        //空输入不保存
                    }
                }
                // No lookup is needed: only the pipe temperature changed, so the stored saturation
                // is reused.
                showResult();
            }
        });
        // Draws the empty "---" state before any input exists.
        showResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after returning from the refrigerant picker, so a newly chosen fluid is picked
        // up here; an empty or unchanged name skips the recalculation.
        String name = showPreferredFluid(refrigerantName, refrigerantColorBar);
        if (!TextUtils.isEmpty(name) && !name.equals(fluid)) {
            fluid = name;
            calculate();
        }
    }

    /**
     * Routes clicks by view id; the two unit pickers convert any entered value into the new unit
     * rather than clearing it.
     */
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
                                int unit = PressureUnits2.mapUnitCode(48, position);
                                String value = pressureInput.getText().toString();
                                int oldUnit = pressureUnit;
                                // Assigned before the converted text is set, because setText fires
                                // calculate, which must pair the new number with the new unit.
                                pressureUnit = unit;
                                pressureUnitView.setText(text);
                                //已输入的压力换算到新单位
                                try {
                                    pressureInput.setText(String.valueOf(PressureConverter.convertPressure(48, Float.parseFloat(value), oldUnit, unit)));
                                } catch (NumberFormatException e) {
                                    //没有压力可换算
                                }
                                return false;
                            }
                        }).positiveText(R.string.label_sure).show();
                break;
            case R.id.tv_temperature_unit:
                new MaterialDialog.Builder(this)
                        .title(R.string.pt_pick_unit).items(R.array.select_tempUnit_items)
                        .itemsCallbackSingleChoice(TemperatureUnitUtils.unitCodeToIndex(TemperatureUnitUtils.getTemperatureUnitCode(temperatureUnitView.getText().toString())),
                                new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                String value = temperatureInput.getText().toString();
                                String oldUnit = temperatureUnitView.getText().toString();
                                // Label first for the same reason: setText fires showResult, which
                                // reads the unit from this label.
                                temperatureUnitView.setText(text);
                                //已输入的管路温度换算到新单位
                                try {
                                    temperatureInput.setText(String.format(Locale.CHINA, "%.1f",
                                            TemperatureConverter.convertTemperature(context, Float.parseFloat(value), oldUnit, text.toString())));
                                } catch (NumberFormatException e) {
                                    // With no temperature to convert, setText never runs, so
                                    // showResult is called directly to redraw the saturation in
                                    // the new unit.
                                    showResult();
                                }
                                return false;
                            }
                        }).positiveText(R.string.label_sure).show();
                break;
            case R.id.iv_pres_add:
                stepUp(pressureInput);
                break;
            case R.id.iv_temperature_add:
                stepUp(temperatureInput);
                break;
        }
    }

    /**
     * 输入值加 1（空时为 1）
     */
    private void stepUp(EditText edit) {
        try {
            // Float text comes back, so "3" becomes "4.0" and "2.5" becomes "3.5"; setText then
            // fires the field's watcher.
            edit.setText(String.valueOf(Float.parseFloat(edit.getText().toString()) + 1));
        } catch (NumberFormatException e) {
            // Empty or non-numeric text restarts at 1.
            edit.setText("1");
        }
    }

    /**
     * 读取压力后交给后台查饱和温度；没有压力时清空结果
     */
    private void calculate() {
        try {
            pressure = Float.parseFloat(pressureInput.getText().toString());
        } catch (NumberFormatException e) {
            // A blank or unparseable pressure clears the saturation at once instead of looking it
            // up.
            saturation = Float.NaN;
            showResult();
            return;
        }
        // With no fluid yet nothing is looked up; onResume runs calculate once a fluid is known.
        if (!TextUtils.isEmpty(fluid)) {
            loadRefrigerantInfo(fluid);
        }
    }

    /**
     * 后台按制冷剂表查出压力对应的饱和温度（摄氏度），过冷时取泡点，交给 UI 线程显示（消息 1）
     */
    void loadRefrigerantInfo(String fluid) {
        float result = Float.NaN;
        // Pressures outside the table give NaN, which showResult draws as "---".
        if (!saturationCalculator.isOutOfTableRange(pressure, pressureUnit, fluid)) {
            result = saturationCalculator.calcTemperatureAtPressure(pressure, pressureUnit, fluid, hasBubble, modeSwitch.isChecked());
        }
        handler.obtainMessage(1, result).sendToTarget();
    }

    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 carries a boxed Float, NaN included.
                saturation = (Float) msg.obj;
                showResult();
                break;
        }
    }

    /**
     * 显示饱和温度和过热度/过冷度：过热度 = 管路温度 − 饱和温度，过冷度 = 饱和温度 − 管路温度（显示的温度单位）
     */
    private void showResult() {
        String unit = temperatureUnitView.getText().toString();
        boolean subcooling = modeSwitch.isChecked();
        float line = Float.NaN;
        try {
            line = Float.parseFloat(temperatureInput.getText().toString());
        } catch (NumberFormatException e) {
            //没有管路温度
        }
        // Saturation is held in Celsius and converted to the shown unit, so both sides of the
        // subtraction below use one unit.
        float sat = TemperatureConverter.convertTemperature(this, saturation, getString(R.string.temperature_unit_c), unit);
        saturationTempView.setText(Float.isNaN(saturation) ? "---" : String.format(Locale.CHINA, "%.1f", sat) + unit);
        // A missing saturation or pipe temperature shows the neutral state.
        if (Float.isNaN(saturation) || Float.isNaN(line)) {
            resultValue.setText("---");
            resultLabel.setText("");
            resultBackground.setBackgroundResource(R.color.hc_status_none);
            return;
        }
        // Example in Celsius: saturation 5.0 and pipe 12.0 give a superheat of 7.0; in bubble mode
        // saturation 40.0 and pipe 35.0 give a subcooling of 5.0.
        float result = subcooling ? sat - line : line - sat;
        resultValue.setText(String.format(Locale.CHINA, "%.1f", result) + unit);
        // A difference of zero or less is shown as saturated.
        if (result > 0) {
            resultLabel.setText(subcooling ? R.string.hc_status_subcooling : R.string.hc_status_superheat);
            resultBackground.setBackgroundResource(subcooling ? R.color.hc_status_subcooling : R.color.hc_status_superheat);
        } else {
            resultLabel.setText(R.string.hc_status_saturated);
            resultBackground.setBackgroundResource(R.color.hc_status_none);
        }
    }

    @Override
    protected void onReading(BlueToothDataModel reading) {
        //0x31 及以下的表没有温度探头，管路温度由用户输入
        if (deviceType > 0x31 && reading.getTemperature() < 999) {
            // Set around setText because the text watcher runs synchronously inside it.
            updating = true;
            // Converted from the unit the device reports to the unit shown on screen.
            temperatureInput.setText(String.format(Locale.CHINA, "%.1f", TemperatureConverter.convertTemperature(context, reading.getTemperature(),
                    TemperatureUnitUtils.getTemperatureUnitName(reading.getmTemperUnit(), context), temperatureUnitView.getText().toString())));
            updating = false;
        }
        // Readings at or above this limit are ignored and the field keeps its current pressure.
        if (reading.getPressure() < 65535) {
            // Converted into pressureUnit; setting the text then runs calculate.
            pressureInput.setText(String.valueOf(PressureConverter.convertPressure(deviceType, reading.getPressure(), reading.getmPressureUnit(), pressureUnit)));
        }
    }
}
