package com.priteren.pgw.workbench.activity;

import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.common_module.prefs.ResourceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.utils.LineChartUtil;
import com.priteren.pgw.utils.PermissionRuleDialog;
import com.priteren.pgw.utils.PressureConverter;
import com.priteren.pgw.utils.PressureRounding;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureConverter;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.priteren.pgw.widget.MySwipeLayout;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.joanzapata.iconify.widget.IconTextView;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import java.util.Locale;

/**
 * Main screen that listens for Bluetooth scans, found devices, data notifications and disconnects,
 * plus the permission rule dialog callbacks.
 */
public class MainActivity extends BaseBTActivity implements
        PermissionRuleDialog.PermissionRuleListener,
        DeviceFoundListener,
        NotifyDataListener, ScanListener, DeviceDisconnectListener{

    NavigationView navigationView;
    ListView listView;
    /**
     * Interval in seconds, compared against milliseconds times 1000. It is reread from preferences
     * on every rate refresh.
     */
    private long liveTrendInterval;

    /**
     * Refreshes every subview whose number appears in the comma-separated list stored for this
     * device's MAC. Values are written back per MAC, so each device keeps its own min, max and
     * rate history. A subview whose swipe layout is not in the Close state is skipped, and
     * continue moves straight to the next list entry. Unknown or empty entries match no case and
     * do nothing.
     */
    private void refreshSubviews(View view, BlueToothDataModel bleData, int unitType) {
        // 根据保存的缓存数据显示
        String saveKey = bleData.getMac();
        String sub_view;
        // Temperature cards, unit type 2, keep their subview list under a separate key. Any other
        // unit type uses the plain key.
        if (unitType == 2) {
            sub_view = PreferenceUtils.getString(this, saveKey + "_subview_temperature", "");
        } else {
            sub_view = PreferenceUtils.getString(this, saveKey + "_subview", "");
        }

        // Fluid name, color and bubble flag are read once per call and shared by the PT and SC/SH
        // subviews.
        String lastPreferredFluid = PreferenceUtils.getString(this, saveKey + "_last_preferred_fluid", "");
        // The default color is used when no fluid color was saved for this MAC.
        String lastPreferredFluidColor = PreferenceUtils.getString(this, saveKey + "_last_preferred_fluid_color", "#cccccc");
        boolean lastPreferredFluidHasBubble = PreferenceUtils.getBoolean(this, saveKey + "_last_preferred_fluid_has_bubble", false);
        boolean isSC = false;

        // isSC is true only for device info 49 or 51. Any other value leaves it false, so the
        // SC/SH card shows superheat.
        if (bleData.getmDevinfo() == 48 || bleData.getmDevinfo() == 50) {
            isSC = false;
        } else if (bleData.getmDevinfo() == 49 || bleData.getmDevinfo() == 51) {
            isSC = true;
        }

        // The list only counts if it contains a comma. A stored list with a single entry and no
        // comma refreshes nothing, and the view is still made visible at the end.
        if (!TextUtils.isEmpty(sub_view) && sub_view.contains(",")) {
            String[] ints = sub_view.split(",");
            for (String s : ints) {
                int deviceType = bleData.getmDevinfo();
                // Devices 52 and 96 use their own numbering for subview entries. There, "6" is the
                // synchronized-time subview, which is "9" for other devices, so the same stored
                // list means different subviews depending on the device type.
                if (deviceType != 52 && deviceType != 96) {
                    switch (s) {
                        case "0":
                            MySwipeLayout sl_min_pressure = (MySwipeLayout) view.findViewById(R.id.sl_min_pressure);
                            if (sl_min_pressure == null || sl_min_pressure.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            TextView tv_min_pressure = (TextView) sl_min_pressure.findViewById(R.id.tv_min_pressure);
                            TextView tv_min_pressureUnit = (TextView)sl_min_pressure.findViewById(R.id.tv_min_pressureUnit);
                            if (bleData.getmAtType() == 51) {
                                if (unitType == 1) {//压力
                                    String saveKeyPressure = bleData.getMac() + "_minPressure";
                                    // The default of 999999 makes the first reading for a MAC
                                    // always become the minimum.
                                    float savePressure = PreferenceUtils.getFloat(this, saveKeyPressure, 999999);
                                    String pressureUnitName = tv_min_pressureUnit.getText().toString();
                                    String currentPressureUnitName = PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this);
                                    // The unit label's text records the unit that the stored
                                    // minimum was saved in. If the label matches the current unit,
                                    // the values compare directly. Otherwise the stored value is
                                    // converted first. This only holds while the label is
                                    // rewritten whenever the stored value changes unit.
                                    if (pressureUnitName.equals(currentPressureUnitName)) {//如果单位没变动，比较大小
                                        if (savePressure > bleData.getPressure()) {//如果新获取的压力小于原有压力，替换原有压力
                                            float newPressure = bleData.getPressure();
                                            // A first reading at or above 65535 still beats the
                                            // 999999 default, so -OL- is shown and 65535 or more
                                            // is stored as the minimum.
                                            if (newPressure >= 65535) {
                                                tv_min_pressure.setText("-OL-");
                                            } else {
                                                tv_min_pressure.setText(newPressure + "");
                                            }
                                            PreferenceUtils.putFloat(this, saveKeyPressure, newPressure);//也顺便保存一下

                                        }
                                    } else {//单位变动，需要换算一下保存前的压力值，然后比较大小
                                        int temperUnitResult = PressureUnits2.getPressureUnitCode(deviceType, pressureUnitName);
                                        // The stored minimum is converted from the unit named on
                                        // the label, looked up back to its code, into the device's
                                        // current unit. Only then is it compared with the new
                                        // reading and the lower one kept.
                                        float saveNewPressure = PressureConverter.convertPressure(deviceType, savePressure, temperUnitResult, bleData.getmPressureUnit());
                                        if (saveNewPressure > bleData.getPressure()) {
                                            saveNewPressure = bleData.getPressure();
                                        }
                                        if (saveNewPressure >= 65535) {
                                            tv_min_pressure.setText("-OL-");
                                        } else {
                                            tv_min_pressure.setText(saveNewPressure + "");
                                        }
                                        PreferenceUtils.putFloat(this, saveKeyPressure, saveNewPressure);
                                        // The label is set to the current unit here, so the next
                                        // pass takes the same-unit branch. The same-unit branch
                                        // never touches the label.
                                        tv_min_pressureUnit.setText(PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this));
                                    }
                                } else {//温度
                                    String saveKeyTemperature = bleData.getMac() + "_minTemperature";
                                    String currentTemperatureUnitName = TemperatureUnitUtils.getTemperatureUnitName(bleData.getmTemperUnit(), this);
                                    float savedTemperature = PreferenceUtils.getFloat(this, saveKeyTemperature, 999999);
                                    // Readings of 999 or more are treated as unknown. The stored
                                    // minimum is left untouched, but the unit label is still set
                                    // below.
                                    if (bleData.getTemperature() < 999) {//未知温度不显示
                                        String minTUnit = tv_min_pressureUnit.getText().toString();
                                        //判断一下单位是否改变。

                                        if (minTUnit.equals(currentTemperatureUnitName)) {
                                            if (savedTemperature > bleData.getTemperature()) {
                                                float newTemperature = bleData.getTemperature();
                                                tv_min_pressure.setText("" + newTemperature);
                                                PreferenceUtils.putFloat(this, saveKeyTemperature, newTemperature);
                                            }
                                        } else {
                                            // The stored minimum temperature is converted by unit
                                            // names, from the label's unit to the device's current
                                            // unit, before the lower value is kept.
                                            float saveNewTemperature = TemperatureConverter.convertTemperature(this, savedTemperature,
                                                    minTUnit, currentTemperatureUnitName);
                                            if (saveNewTemperature > bleData.getTemperature()) {
                                                saveNewTemperature = bleData.getTemperature();
                                            }
                                            tv_min_pressure.setText(saveNewTemperature + "");
                                            PreferenceUtils.putFloat(this, saveKeyTemperature, saveNewTemperature);
                                        }
                                    }
                                    // The unit label is always set to the current temperature
                                    // unit, even when the reading was unknown.
                                    tv_min_pressureUnit.setText(currentTemperatureUnitName);
                                }
                            }
                            break;
                        case "1":
                            MySwipeLayout sl_max_pressure = (MySwipeLayout) view.findViewById(R.id.sl_max_pressure);
                            if (sl_max_pressure == null || sl_max_pressure.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            TextView tv_max_pressure = (TextView) sl_max_pressure.findViewById(R.id.tv_max_pressure);
                            TextView tv_max_pressureUnit = (TextView)sl_max_pressure.findViewById(R.id.tv_max_pressureUnit);
                            if (bleData.getmAtType() == 51) {
                                if (unitType == 1) {//压力
                                    // A reading at or above 65535 latches the stored maximum at
                                    // 65535 and shows -OL-. continue skips the rest of this
                                    // subview and goes to the next list entry.
                                    if (bleData.getPressure() >= 65535) {//最大压力压力设置为超量程
                                        tv_max_pressure.setText("-OL-");
                                        String saveKey_maxPressure = bleData.getMac() + "_maxPressure";
                                        PreferenceUtils.putFloat(this, saveKey_maxPressure, 65535);
                                        tv_max_pressureUnit.setText(PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this));
                                        continue;

                                    }
                                    String saveKeyPressure = bleData.getMac() + "_maxPressure";
                                    // The default of 0 means only a positive first reading
                                    // replaces the stored maximum in the same-unit branch.
                                    float savedPressure = PreferenceUtils.getFloat(this, saveKeyPressure, 0);
                                    // Once the stored maximum is at or above 65535, -OL- stays on
                                    // screen and later lower readings never replace it while that
                                    // stored value remains.
                                    if (savedPressure >= 65535) {//保存的最大值已是超量程，继续显示超量程
                                        tv_max_pressure.setText("-OL-");
                                        PreferenceUtils.putFloat(this, saveKeyPressure, 65535);
                                        tv_max_pressureUnit.setText(PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this));
                                        continue;
                                    }
                                    String pressureUnitName = tv_max_pressureUnit.getText().toString();
                                    //先判断最大最小压力的单位同当前压力单位是否相同，不相同，则转成同一个单位
                                    String currentPressureUnitName = PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this);
                                    if (pressureUnitName.equals(currentPressureUnitName)) {//如果单位没变动，比较大小
                                        if (savedPressure < bleData.getPressure()) {//如果新获取的压力大于原有压力，替换原有压力
                                            float newPressure = bleData.getPressure();
                                            tv_max_pressure.setText("" + newPressure);
                                            PreferenceUtils.putFloat(this, saveKeyPressure, newPressure);

                                        }
                                    } else {//单位变动，需要换算一下保存前的压力值，然后比较大小
                                        int temperUnitResult = PressureUnits2.getPressureUnitCode(deviceType, pressureUnitName);
                                        // Same conversion as for the minimum: the stored maximum
                                        // moves into the current unit, then the higher of it and
                                        // the new reading is kept and stored.
                                        float saveNewPressure = PressureConverter.convertPressure(deviceType, savedPressure, temperUnitResult, bleData.getmPressureUnit());
                                        if (saveNewPressure < bleData.getPressure()) {
                                            saveNewPressure = bleData.getPressure();
                                        }
                                        tv_max_pressure.setText(saveNewPressure + "");
                                        PreferenceUtils.putFloat(this, saveKeyPressure, saveNewPressure);
                                        tv_max_pressureUnit.setText(PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this));
                                    }

                                } else {//温度
                                    String saveKeyTemperature = bleData.getMac() + "_maxTemperature";
                                    float savedTemperature = PreferenceUtils.getFloat(this, saveKeyTemperature, 0);
                                    String maxTUnit = tv_max_pressureUnit.getText().toString();
                                    //判断一下单位是否改变。
                                    String currentTemperatureUnitName = TemperatureUnitUtils.getTemperatureUnitName(bleData.getmTemperUnit(), this);
                                    // As with the minimum, unknown temperatures leave the stored
                                    // maximum alone. The unit label is still refreshed afterwards.
                                    if (bleData.getTemperature() < 999) {//未知温度不显示
                                        if (maxTUnit.equals(currentTemperatureUnitName)) {
                                            if (savedTemperature < bleData.getTemperature()) {
                                                float newTemperature = bleData.getTemperature();
                                                tv_max_pressure.setText("" + newTemperature);
                                                PreferenceUtils.putFloat(this, saveKeyTemperature, newTemperature);
                                            }
                                        } else {
                                            float saveNewTemperature = TemperatureConverter.convertTemperature(this, savedTemperature,
                                                    maxTUnit, currentTemperatureUnitName);
                                            if (saveNewTemperature < bleData.getTemperature()) {
                                                saveNewTemperature = bleData.getTemperature();
                                            }
                                            tv_max_pressure.setText(saveNewTemperature + "");
                                            PreferenceUtils.putFloat(this, saveKeyTemperature, saveNewTemperature);
                                        }
                                    }
                                    // Same as for the minimum: the label follows the current unit
                                    // after every pass.
                                    tv_max_pressureUnit.setText(currentTemperatureUnitName);
                                }
                            }
                            break;
                        case "2":
                            MySwipeLayout sl_hold_pressure = (MySwipeLayout) view.findViewById(R.id.sl_hold_pressure);
                            if (sl_hold_pressure == null || sl_hold_pressure.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            if (bleData.getmAtType() == 51) {
                                final TextView tv_hold_pressure = (TextView) sl_hold_pressure.findViewById(R.id.tv_hold_pressure);
                                final TextView tv_hold_pressureUnit = (TextView)sl_hold_pressure.findViewById(R.id.tv_hold_pressureUnit);
                                IconTextView itv_hold_refresh = (IconTextView) sl_hold_pressure.findViewById(R.id.itv_hold_refresh);
                                // The listener reads bleData when tapped, so the hold value is
                                // whatever that object holds at that moment, not at registration.
                                // Each refresh replaces the previous listener.
                                itv_hold_refresh.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (unitType == 1) {//压力
                                            float newPressure = bleData.getPressure();
                                            String pressureUnitName = PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), context);
                                            tv_hold_pressure.setText("" + newPressure);
                                            tv_hold_pressureUnit.setText(pressureUnitName);
                                        } else {//温度
                                            float newTemperature = bleData.getTemperature();
                                            // Only temperatures above 999 show ---. In the
                                            // pressure branch above, no over-range check is made
                                            // before display.
                                            if (newTemperature > 999) {
                                                tv_hold_pressure.setText("---");
                                            } else {
                                                tv_hold_pressure.setText("" + newTemperature);
                                            }
                                            String currentTemperatureUnitName = TemperatureUnitUtils.getTemperatureUnitName(bleData.getmTemperUnit(), context);
                                            tv_hold_pressureUnit.setText(currentTemperatureUnitName);
                                        }
                                    }
                                });
                            }
                            break;
                        // Subview "3" has nothing to refresh here.
                        case "3":
                            break;
                        case "4":
                            MySwipeLayout sl_alt = (MySwipeLayout) view.findViewById(R.id.sl_alt);
                            if ( sl_alt == null || sl_alt.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            if (bleData.getmAtType() == 51) {
                                TextView tv_alt_pressure = (TextView) sl_alt.findViewById(R.id.tv_alt_pressure);
                                TextView tv_alt_pressureUnit = (TextView)sl_alt.findViewById(R.id.tv_alt_pressureUnit);
                                if (unitType == 1) {//压力
                                    // A saved alternate unit name means the reading is converted
                                    // into that unit's saved code. An empty name shows the reading
                                    // in the device's own unit.
                                    String altPressureUnitString = PreferenceUtils.getString(context, bleData.getMac() + "_altPressureUnitString", "");
                                    String myUnitName = altPressureUnitString;
                                    // For an over-range reading the label takes the saved
                                    // alternate name as is, which is empty when none was saved.
                                    if (bleData.getPressure() >= 65535) {
                                        tv_alt_pressure.setText("-OL-");
                                    } else if (TextUtils.isEmpty(altPressureUnitString)) {//没有保存的单位，需要显示当前单位
                                        myUnitName = PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), context);
                                        tv_alt_pressure.setText(bleData.getPressure()+"");
                                    } else { //要显示单独设置了单位的值
                                        int altPressureUnitInt = PreferenceUtils.getInt(context, bleData.getMac() + "_altPressureUnitInt", 0);
                                        float savedAltPressure = PressureConverter.convertPressure(deviceType,
                                                bleData.getPressure(), bleData.getmPressureUnit(), altPressureUnitInt);
                                        tv_alt_pressure.setText(savedAltPressure + "");
                                    }
                                    tv_alt_pressureUnit.setText(myUnitName);
                                } else {//温度
                                    String altTemperatureUnitString = PreferenceUtils.getString(context, bleData.getMac() + "_altTemperatureUnitString", "");
                                    String myUnitName = "";
                                    if (TextUtils.isEmpty(altTemperatureUnitString)) {//没有保存的单位，需要显示当前单位
                                        myUnitName = TemperatureUnitUtils.getTemperatureUnitName(bleData.getmTemperUnit(), context);
                                        if (bleData.getTemperature() < 999) {
                                            tv_alt_pressure.setText(bleData.getTemperature() + "");
                                        } else {
                                            tv_alt_pressure.setText("---");
                                        }
                                    } else { //要显示单独设置了单位的值
                                        myUnitName = altTemperatureUnitString;
                                        if (bleData.getTemperature() < 999) {
                                            int altTemperatureUnitInt = PreferenceUtils.getInt(context, bleData.getMac() + "_altTemperatureUnitInt", 0);
                                            // The conversion goes by unit names, from the device's
                                            // current temperature unit to the name of the saved
                                            // alternate unit code.
                                            float savedAltTemperature = TemperatureConverter.convertTemperature(context, bleData.getTemperature(),
                                                    TemperatureUnitUtils.getTemperatureUnitName(bleData.getmTemperUnit(), context), TemperatureUnitUtils.getTemperatureUnitName(altTemperatureUnitInt, context));
                                            tv_alt_pressure.setText(savedAltTemperature + "");
                                        } else {
                                            tv_alt_pressure.setText("---");
                                        }
                                    }
                                    tv_alt_pressureUnit.setText(myUnitName);
                                }
                            }
                            break;
                        case "5":
                            MySwipeLayout sl_roc = (MySwipeLayout) view.findViewById(R.id.sl_roc);
                            if ( sl_roc == null || sl_roc.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            if (bleData.getmAtType() == 51) {
                                IconTextView itv_roc_up = (IconTextView) sl_roc.findViewById(R.id.itv_roc_up);
                                IconTextView itv_roc_down = (IconTextView) sl_roc.findViewById(R.id.itv_roc_down);
                                TextView tv_roc = (TextView) sl_roc.findViewById(R.id.tv_roc);
                                // The chart is fed only when a sample is taken, so its point
                                // spacing follows the trend interval.
                                LineChart chart = (LineChart) sl_roc.findViewById(R.id.chart);
                                if (unitType == 1) {//压力
                                    float newPressure = bleData.getPressure();
                                    int pUnit = bleData.getmPressureUnit();
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // No time is saved before the first sample for a MAC, so the
                                    // gap is the whole clock value. Combined with a saved pressure
                                    // of 0, the first rate is close to zero.
                                    long savedTimeMillis = PreferenceUtils.getLong(context, bleData.getMac() + "_RocTime", 0);
                                    // The preference must hold a whole number of seconds.
                                    // Long.valueOf throws NumberFormatException for any other
                                    // text.
                                    liveTrendInterval = Long.valueOf(PreferenceUtils.getString(MainActivity.this, "pref_default_live_trend_interval", "1"));
                                    //只有当上次记录与当前时间差超过设置的间隔才记录，不然太快了，也计算不准确。
                                    if (currentTimeMillis - savedTimeMillis > liveTrendInterval * 1000) {
                                        float savedPressure = PreferenceUtils.getFloat(context, bleData.getMac() + "_RocPressure", 0);
                                        float newPressureIncrement = newPressure - savedPressure;
                                        // This is a rate per second. For example, going from 100
                                        // to 106 over 3000 ms gives 6 * 1000 / 3000 = 2.
                                        float speed = newPressureIncrement * 1000 / (currentTimeMillis - savedTimeMillis);
                                        // Rounding depends on the pressure unit, so whether a
                                        // small change reads as Stable varies with the unit.
                                        speed = PressureRounding.roundForUnit(speed, pUnit);
                                        if (speed == 0) {
                                            itv_roc_up.setVisibility(View.GONE);
                                            itv_roc_down.setVisibility(View.GONE);
                                            tv_roc.setText("Stable");
                                        } else if (speed > 0) {
                                            itv_roc_up.setVisibility(View.VISIBLE);
                                            itv_roc_down.setVisibility(View.GONE);
                                            tv_roc.setText(speed + " " + PressureUnits2.getPressureUnitName(deviceType, pUnit, this) + "/s");
                                        } else if (speed < 0) {
                                            itv_roc_down.setVisibility(View.VISIBLE);
                                            itv_roc_up.setVisibility(View.GONE);
                                            // A falling rate is shown as its magnitude, with the
                                            // down arrow carrying the sign.
                                            tv_roc.setText(0 - speed + " " + PressureUnits2.getPressureUnitName(deviceType, pUnit, this) + "/s");
                                        }
                                        // Time and value are saved on every sample, including
                                        // over-range ones. Only in-range values are added to the
                                        // chart.
                                        PreferenceUtils.putLong(context, bleData.getMac() + "_RocTime", currentTimeMillis);
                                        PreferenceUtils.putFloat(context, bleData.getMac() + "_RocPressure", newPressure);
                                        //压力折线图
                                        if (newPressure < 65535) {//否则不记录折线图
                                            LineChartUtil.addEntry(chart, newPressure, unitType);//实时写入chart
                                        }
                                    }
                                } else {//温度
                                    float newTemperature = bleData.getTemperature();
                                    int tUnit = bleData.getmTemperUnit();
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // Temperature samples use their own time and value keys, so
                                    // pressure and temperature rates for the same MAC do not
                                    // overwrite each other.
                                    long savedTimeMillis = PreferenceUtils.getLong(context, bleData.getMac() + "_RocTemperatureTime", 0);
                                    liveTrendInterval = Long.valueOf(PreferenceUtils.getString(MainActivity.this, "pref_default_live_trend_interval", "1"));
                                    //只有当上次记录与当前时间差超过设置的间隔才记录，不然太快了，也计算不准确。
                                    if (currentTimeMillis - savedTimeMillis > liveTrendInterval * 1000) {
                                        float savedTemperature = PreferenceUtils.getFloat(context, bleData.getMac() + "_RocTemperature", 0);
                                        float newTemperatureIncrement = newTemperature - savedTemperature;
                                        float speed = newTemperatureIncrement * 1000 / (currentTimeMillis - savedTimeMillis);
                                        // Rounds to one decimal, with halves going up. For
                                        // example, 0.26 becomes 0.3, and -0.25 becomes -0.2
                                        // because Math.round(-2.5) is -2.
                                        speed = Math.round(speed * 10) / 10.0f;
                                        if (speed == 0) {
                                            itv_roc_up.setVisibility(View.GONE);
                                            itv_roc_down.setVisibility(View.GONE);
                                            tv_roc.setText("Stable");
                                        } else if (speed > 0) {
                                            itv_roc_up.setVisibility(View.VISIBLE);
                                            itv_roc_down.setVisibility(View.GONE);
                                            tv_roc.setText(speed + " " + TemperatureUnitUtils.getTemperatureUnitName(tUnit, this) + "/s");
                                        } else if (speed < 0) {
                                            itv_roc_down.setVisibility(View.VISIBLE);
                                            itv_roc_up.setVisibility(View.GONE);
                                            tv_roc.setText(0 - speed + " " + TemperatureUnitUtils.getTemperatureUnitName(tUnit, this) + "/s");
                                        }
                                        PreferenceUtils.putLong(context, bleData.getMac() + "_RocTemperatureTime", currentTimeMillis);
                                        PreferenceUtils.putFloat(context, bleData.getMac() + "_RocTemperature", newTemperature);
                                        // Unknown temperatures of 999 or more update the saved
                                        // sample but are kept off the chart.
                                        if (newTemperature < 999) {
                                            LineChartUtil.addEntry(chart, newTemperature, unitType);//实时写入chart
                                        }
                                    }
                                }
                            }
                            break;
                        case "6":
                            MySwipeLayout sl_pt = (MySwipeLayout) view.findViewById(R.id.sl_pt);
                            if ( sl_pt == null || sl_pt.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            if (bleData.getmAtType() == 51) {
                                // All three views belong to the PT subview. The refrigerant label
                                // is filled even when no fluid was chosen.
                                TextView tv_pt_refrigerant = (TextView) sl_pt.findViewById(R.id.tv_pt_refrigerant);
                                TextView tv_pt_temperature = (TextView) sl_pt.findViewById(R.id.tv_pt_temperature);
                                TextView tv_pt_temperature_unit = (TextView) sl_pt.findViewById(R.id.tv_pt_temperature_unit);


                                if (bleData.getmAtType() == 51) {
                                    tv_pt_refrigerant.setText(lastPreferredFluid);
                                    // Color.parseColor throws IllegalArgumentException for text it
                                    // cannot parse, so the saved fluid color must be a valid color
                                    // string.
                                    tv_pt_refrigerant.setBackgroundColor(Color.parseColor(lastPreferredFluidColor));
                                    // Names longer than five characters get the smaller text size
                                    // so they fit.
                                    if (lastPreferredFluid.length() > 5) {
                                        tv_pt_refrigerant.setTextSize(16);
                                    } else {
                                        tv_pt_refrigerant.setTextSize(20);
                                    }
                                    String ptUnitName;
                                    //50、51使用设备的温度单位，其它型号使用设置中的温度单位。
                                    if (deviceType == 50 || deviceType == 51) {
                                        ptUnitName = TemperatureUnitUtils.getTemperatureUnitName(bleData.getmTemperUnit(), context);
                                    } else {
                                        String savedTemperatureUnitKey = PreferenceUtils.getString(context, "pref_default_temp_unit", "0");
                                        ptUnitName = TemperatureUnitUtils.getTemperatureUnitLabel(savedTemperatureUnitKey, context);
                                    }
                                    //不含有制冷剂，不绘制。
                                    if (TextUtils.isEmpty(lastPreferredFluid)||lastPreferredFluid.equals(getString(R.string.refrigerant_select))) {
                                        tv_pt_temperature.setText("---");
                                        if (unitType == 1) {//压力
                                            tv_pt_temperature_unit.setText(ptUnitName);
                                        } else if (unitType == 2) {//温度
                                            tv_pt_temperature_unit.setText(R.string.pressure_unit_psi);
                                        }
                                    } else {
                                        if (bleData.getmAtType() == 51) {
                                            if (unitType == 1) {//压力
                                                //判断压力，是否超量程
                                                if (bleData.getPressure() >= 65535) {
                                                    tv_pt_temperature.setText("---");
                                                } else {
                                                    //判断压力，是否非法
                                                    if (saturationCalculator.isOutOfTableRange(bleData.getPressure(), bleData.getmPressureUnit(), lastPreferredFluid)) {
                                                        tv_pt_temperature.setText("---");
                                                    } else {
                                                        // The saturation temperature comes back in Celsius.
                                                        // It is converted only when the display unit is
                                                        // something else.
                                                        float calcPT = saturationCalculator.calcTemperatureAtPressure(bleData.getPressure(), bleData.getmPressureUnit(), lastPreferredFluid,
                                                                lastPreferredFluidHasBubble, isSC);
                                                        if (!(ptUnitName.equals(getString(R.string.temperature_unit_c)))) {
                                                            calcPT = TemperatureConverter.convertTemperature(this, calcPT, getString(R.string.temperature_unit_c), ptUnitName);
                                                        }
                                                        // Locale.CHINA keeps a '.' decimal separator
                                                        // whatever the phone's locale. For example, 12.345
                                                        // becomes "12.3".
                                                        tv_pt_temperature.setText(String.format(Locale.CHINA, "%.1f", calcPT));
                                                    }
                                                }
                                                tv_pt_temperature_unit.setText(ptUnitName);
                                            } else if (unitType == 2) {//温度
                                                int pUnit = bleData.getmPressureUnit();
                                                String pressureUnitName = PressureUnits2.getPressureUnitName(deviceType, pUnit, context);
                                                tv_pt_temperature_unit.setText(pressureUnitName);
                                                // Temperatures above 999 are unknown and show ---
                                                // instead of a computed pressure.
                                                if (bleData.getTemperature() > 999) {
                                                    tv_pt_temperature.setText("---");
                                                } else {
                                                    float calcPT = saturationCalculator.calcPressureAtTemperature(bleData.getTemperature(),bleData.getmTemperUnit(), lastPreferredFluid,lastPreferredFluidHasBubble, isSC);
                                                    // The computed pressure is treated as unit code 48
                                                    // and converted into the device's current pressure
                                                    // unit before display.
                                                    float pressure = PressureConverter.convertPressure(deviceType, calcPT, 48, pUnit);
                                                    tv_pt_temperature.setText(pressure + "");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case "7":
                            MySwipeLayout sl_sc = (MySwipeLayout) view.findViewById(R.id.sl_sc);
                            if ( sl_sc == null || sl_sc.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            if (bleData.getmAtType() == 51) {
                                TextView tv_sc_sh_title = (TextView) sl_sc.findViewById(R.id.tv_sc_sh_title);
                                // The refrigerant label and its color are filled before the check
                                // below, so an empty fluid still shows the saved or default color.
                                TextView tv_sc_refrigerant = (TextView) sl_sc.findViewById(R.id.tv_sc_refrigerant);
                                TextView tv_sc_temperature = (TextView) sl_sc.findViewById(R.id.tv_sc_temperature);
                                TextView tv_sc_temperature_unit = (TextView) sl_sc.findViewById(R.id.tv_sc_temperature_unit);

                                tv_sc_refrigerant.setText(lastPreferredFluid);
                                tv_sc_refrigerant.setBackgroundColor(Color.parseColor(lastPreferredFluidColor));
                                if (lastPreferredFluid.length() > 5) {
                                    tv_sc_refrigerant.setTextSize(16);
                                } else {
                                    tv_sc_refrigerant.setTextSize(20);
                                }
                                if (TextUtils.isEmpty(lastPreferredFluid)||lastPreferredFluid.equals(getString(R.string.refrigerant_select))) {
                                    tv_sc_temperature.setText("---");
                                } else {
                                    // Device info decides both the unit source and whether the
                                    // line temperature comes from the sensor or the stored
                                    // default.
                                    int deviceTypeResult = bleData.getmDevinfo();
                                    if (bleData.getmAtType() == 51) {
                                        String tUnit;
                                        //50、51使用设备的温度单位，其它型号使用设置中的温度单位。
                                        if (deviceTypeResult == 50 || deviceTypeResult == 51) {
                                            tUnit = TemperatureUnitUtils.getTemperatureUnitName(bleData.getmTemperUnit(), context);
                                        } else {
                                            String savedTemperatureUnitKey = PreferenceUtils.getString(context, "pref_default_temp_unit", "0");
                                            tUnit = TemperatureUnitUtils.getTemperatureUnitLabel(savedTemperatureUnitKey, context);
                                        }
                                        tv_sc_temperature_unit.setText(tUnit);
                                        // Over-range pressure shows --- and skips the table lookup
                                        // entirely.
                                        if (bleData.getPressure() >= 65535) {
                                            tv_sc_temperature.setText("---");
                                        } else {
                                            float lineTemperature;
                                            // Device types up to 49 use the stored default
                                            // temperature as the line temperature, so no
                                            // temperature sensor reading is needed.
                                            if (deviceTypeResult <= 49) {
                                                //直接使用当前的默认温度作为管路温度，无需温度传感器工作
                                                lineTemperature = PreferenceUtils.getFloat(this, "default_temperature", 0.0f);
                                            } else {
                                                // The sensor temperature is converted into the
                                                // display unit, so it and the saturation temperature
                                                // below are compared in the same unit.
                                                lineTemperature = TemperatureConverter.convertTemperature(this, bleData.getTemperature(), TemperatureUnitUtils.getTemperatureUnitName(bleData.getmTemperUnit(), context), tUnit);
                                            }
                                            // A line temperature above 999 is unknown, so no SH or
                                            // SC value is computed.
                                            if (lineTemperature > 999) {
                                                tv_sc_temperature.setText("---");
                                            } else {
                                                if (saturationCalculator.isOutOfTableRange(bleData.getPressure(), bleData.getmPressureUnit(), lastPreferredFluid)) {
                                                    tv_sc_temperature.setText("---");
                                                } else {
                                                    float calcPT = saturationCalculator.calcTemperatureAtPressure(bleData.getPressure(),bleData.getmPressureUnit(), lastPreferredFluid,lastPreferredFluidHasBubble, isSC);
                                                    String defaultTUnit = ResourceUtils.getString2(context, R.string.temperature_unit_c);//默认情况下，换算因子用摄氏度
                                                    // The saturation temperature comes back in Celsius
                                                    // and is moved into the display unit before the
                                                    // difference is taken.
                                                    calcPT = TemperatureConverter.convertTemperature(context, calcPT, defaultTUnit, tUnit);
                                                    float value;
                                                    if (!isSC) {
                                                        // Superheat is line minus saturation. For example, a
                                                        // line at 10 and saturation at 4 gives SH 6.0.
                                                        value = lineTemperature - calcPT;
                                                        tv_sc_sh_title.setText("SH");
                                                    } else {
                                                        // Subcooling is saturation minus line. For example,
                                                        // saturation at 10 and a line at 4 gives SC 6.0.
                                                        value = calcPT - lineTemperature;
                                                        tv_sc_sh_title.setText("SC");
                                                    }
                                                    tv_sc_temperature.setText(String.format(Locale.CHINA, "%.1f", value));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case "8":
                            MySwipeLayout sl_temp = (MySwipeLayout) view.findViewById(R.id.sl_temp);
                            if ( sl_temp == null || sl_temp.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            if (bleData.getmAtType() == 51) {
                                TextView tv_temp_title = (TextView) sl_temp.findViewById(R.id.tv_temp_title);
                                // The title is only replaced in the temperature-card branch below.
                                TextView tv_temp = (TextView) sl_temp.findViewById(R.id.tv_temp);
                                TextView tv_temp_unit = (TextView) sl_temp.findViewById(R.id.tv_temp_unit);
                                int deviceTypeResult = bleData.getmDevinfo();

                                String tUnit;
                                String savedTemperatureUnitKey = PreferenceUtils.getString(context, "pref_default_temp_unit", "0");
                                tUnit = TemperatureUnitUtils.getTemperatureUnitLabel(savedTemperatureUnitKey, context);
                                // Device types up to 49 show the stored default temperature,
                                // converted from Celsius into the unit chosen in settings.
                                if (deviceTypeResult <= 49) {
                                    //直接使用当前的默认温度作为管路温度，无需温度传感器工作
                                    float temperature = PreferenceUtils.getFloat(this, "default_temperature", 0.0f);
                                    String defaultTUnit = ResourceUtils.getString2(context, R.string.temperature_unit_c);//默认情况下，换算因子用摄氏度
                                    float v = TemperatureConverter.convertTemperature(context, temperature, defaultTUnit, tUnit);
                                    tv_temp.setText(v + "");
                                    tv_temp_unit.setText(tUnit);
                                } else {
                                    if (unitType == 1) {//压力
                                        float newTemperature = bleData.getTemperature();
                                        String tuName = TemperatureUnitUtils.getTemperatureUnitName(bleData.getmTemperUnit(), context);
                                        if (newTemperature < 999) {
                                            tv_temp.setText(newTemperature + "");
                                        } else {
                                            tv_temp.setText("---");
                                        }
                                        tv_temp_unit.setText(tuName);
                                    } else if (unitType == 2) {//温度
                                        // On a temperature card this subview shows the pressure
                                        // reading instead, and its title is changed to match.
                                        tv_temp_title.setText(R.string.subview_press);
                                        float newPressure = bleData.getPressure();
                                        if (newPressure < 65535) {
                                            tv_temp.setText(newPressure + "");
                                        } else {
                                            // Pressure at or above 65535 is shown as -OL-.
                                            tv_temp.setText("-OL-");
                                        }
                                        tv_temp_unit.setText(PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), context));
                                    }
                                }

                            }
                            break;
                        case "9":

                            MySwipeLayout sl_synTime = (MySwipeLayout) view.findViewById(R.id.sl_synTime);
                            if ( sl_synTime == null || sl_synTime.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            // The time subview is filled only for at type 54. All other subviews
                            // need at type 51, so one call updates either the measurement subviews
                            // or the time, never both.
                            if (bleData.getmAtType() == 54) {
                                ((TextView)sl_synTime.findViewById(R.id.tv_time)).setText(bleData.getDeviceTime());
                            }
                            break;
                    }
                } else { // 52、96型号只显示压力相关的子视图
                    switch (s) {
                        case "0":
                            MySwipeLayout sl_min_pressure = (MySwipeLayout) view.findViewById(R.id.sl_min_pressure);
                            if (sl_min_pressure == null || sl_min_pressure.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            TextView tv_min_pressure = (TextView) sl_min_pressure.findViewById(R.id.tv_min_pressure);
                            TextView tv_min_pressureUnit = (TextView)sl_min_pressure.findViewById(R.id.tv_min_pressureUnit);
                            if (bleData.getmAtType() == 51) {
                                // On these devices an over-range reading shows --- and leaves the
                                // stored minimum unchanged.
                                if (bleData.getPressure() < 65535) {
                                    String saveKeyPressure = bleData.getMac() + "_minPressure";
                                    // As above, the default of 999999 lets the first in-range
                                    // reading become the minimum.
                                    float savePressure = PreferenceUtils.getFloat(this, saveKeyPressure, 999999);
                                    String pressureUnitName = tv_min_pressureUnit.getText().toString();
                                    String currentPressureUnitName = PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this);
                                    if (pressureUnitName.equals(currentPressureUnitName)) {
                                        if (savePressure > bleData.getPressure()) {//如果新获取的压力小于原有压力，替换原有压力
                                            float newPressure = bleData.getPressure();
                                            tv_min_pressure.setText(newPressure + "");
                                            PreferenceUtils.putFloat(this, saveKeyPressure, newPressure);//也顺便保存一下

                                        }
                                    } else {
                                        int temperUnitResult = PressureUnits2.getPressureUnitCode(deviceType, pressureUnitName);
                                        // The stored value is converted from the label's unit into
                                        // the current unit, then the lower value is kept.
                                        float saveNewPressure = PressureConverter.convertPressure(deviceType, savePressure, temperUnitResult, bleData.getmPressureUnit());
                                        if (saveNewPressure > bleData.getPressure()) {
                                            saveNewPressure = bleData.getPressure();
                                        }
                                        tv_min_pressure.setText(saveNewPressure + "");
                                        PreferenceUtils.putFloat(this, saveKeyPressure, saveNewPressure);
                                        tv_min_pressureUnit.setText(PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this));
                                    }
                                } else {
                                    tv_min_pressure.setText("---");
                                    tv_min_pressureUnit.setText(PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this));
                                }
                            }
                            break;
                        // These devices only track pressure extremes, with no temperature branch.
                        case "1":
                            MySwipeLayout sl_max_pressure = (MySwipeLayout) view.findViewById(R.id.sl_max_pressure);
                            if (sl_max_pressure == null || sl_max_pressure.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            TextView tv_max_pressure = (TextView) sl_max_pressure.findViewById(R.id.tv_max_pressure);
                            TextView tv_max_pressureUnit = (TextView)sl_max_pressure.findViewById(R.id.tv_max_pressureUnit);
                            if (bleData.getmAtType() == 51) {
                                // Over-range readings show --- here and do not update the stored
                                // maximum.
                                if (bleData.getPressure() < 65535) {
                                    String saveKeyPressure = bleData.getMac() + "_maxPressure";
                                    float savedPressure = PreferenceUtils.getFloat(this, saveKeyPressure, 0);
                                    String pressureUnitName = tv_max_pressureUnit.getText().toString();
                                    String currentPressureUnitName = PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this);
                                    if (pressureUnitName.equals(currentPressureUnitName)) {
                                        if (savedPressure < bleData.getPressure()) {
                                            float newPressure = bleData.getPressure();
                                            tv_max_pressure.setText(newPressure + "");
                                            PreferenceUtils.putFloat(this, saveKeyPressure, newPressure);

                                        }
                                    } else {
                                        int temperUnitResult = PressureUnits2.getPressureUnitCode(deviceType, pressureUnitName);
                                        // The stored maximum is converted from the label's unit
                                        // into the current unit, then the higher value is kept.
                                        float saveNewPressure = PressureConverter.convertPressure(deviceType, savedPressure, temperUnitResult, bleData.getmPressureUnit());
                                        if (saveNewPressure < bleData.getPressure()) {
                                            saveNewPressure = bleData.getPressure();
                                        }
                                        tv_max_pressure.setText(saveNewPressure + "");
                                        PreferenceUtils.putFloat(this, saveKeyPressure, saveNewPressure);
                                        tv_max_pressureUnit.setText(PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this));
                                    }
                                } else {
                                    tv_max_pressure.setText("---");
                                    tv_max_pressureUnit.setText(PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), this));
                                }

                            }
                            break;
                        case "2":
                            MySwipeLayout sl_hold_pressure = (MySwipeLayout) view.findViewById(R.id.sl_hold_pressure);
                            if (sl_hold_pressure == null || sl_hold_pressure.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            if (bleData.getmAtType() == 51) {
                                final TextView tv_hold_pressure = (TextView) sl_hold_pressure.findViewById(R.id.tv_hold_pressure);
                                final TextView tv_hold_pressureUnit = (TextView)sl_hold_pressure.findViewById(R.id.tv_hold_pressureUnit);
                                IconTextView itv_hold_refresh = (IconTextView) sl_hold_pressure.findViewById(R.id.itv_hold_refresh);
                                itv_hold_refresh.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        {
                                            // These devices always show pressure in the hold
                                            // subview, with --- at or above 65535.
                                            float newPressure = bleData.getPressure();
                                            String pressureUnitName = PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), context);
                                            if (newPressure < 65535) {
                                                tv_hold_pressure.setText("" + newPressure);
                                            } else {
                                                tv_hold_pressure.setText("---");
                                            }
                                            tv_hold_pressureUnit.setText(pressureUnitName);

                                        }
                                    }
                                });
                            }
                            break;
                        case "3":
                            // Subview "3" has nothing to refresh here either.
                            break;
                        case "4":
                            MySwipeLayout sl_alt = (MySwipeLayout) view.findViewById(R.id.sl_alt);
                            if ( sl_alt == null || sl_alt.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            if (bleData.getmAtType() == 51) {
                                TextView tv_alt_pressure = (TextView) sl_alt.findViewById(R.id.tv_alt_pressure);
                                TextView tv_alt_pressureUnit = (TextView)sl_alt.findViewById(R.id.tv_alt_pressureUnit);
                                String altPressureUnitString = PreferenceUtils.getString(context, bleData.getMac() + "_altPressureUnitString", "");
                                String myUnitName = "";
                                // With no alternate unit saved, the device's own unit is shown,
                                // and over-range readings show ---.
                                if (TextUtils.isEmpty(altPressureUnitString)) {//没有保存的单位，需要显示当前单位
                                    myUnitName = PressureUnits2.getPressureUnitName(deviceType, bleData.getmPressureUnit(), context);
                                    if (bleData.getPressure() < 65535) {
                                        tv_alt_pressure.setText(bleData.getPressure()+"");
                                    } else {
                                        tv_alt_pressure.setText("---");
                                    }
                                } else { //要显示单独设置了单位的值
                                    myUnitName = altPressureUnitString;
                                    int altPressureUnitInt = PreferenceUtils.getInt(context, bleData.getMac() + "_altPressureUnitInt", 0);
                                    // The converted value is computed even for over-range
                                    // readings, but it is only shown when the reading is below
                                    // 65535.
                                    float savedAltPressure = PressureConverter.convertPressure(deviceType,
                                            bleData.getPressure(), bleData.getmPressureUnit(), altPressureUnitInt);
                                    if (bleData.getPressure() < 65535) {
                                        tv_alt_pressure.setText(savedAltPressure+"");
                                    } else {
                                        tv_alt_pressure.setText("---");
                                    }
                                }
                                tv_alt_pressureUnit.setText(myUnitName);
                            }
                            break;
                        case "5":
                            MySwipeLayout sl_roc = (MySwipeLayout) view.findViewById(R.id.sl_roc);
                            if ( sl_roc == null || sl_roc.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            if (bleData.getmAtType() == 51) {
                                // These devices only have a pressure rate, using the same per-MAC
                                // keys as the pressure rate above.
                                IconTextView itv_roc_up = (IconTextView) sl_roc.findViewById(R.id.itv_roc_up);
                                IconTextView itv_roc_down = (IconTextView) sl_roc.findViewById(R.id.itv_roc_down);
                                TextView tv_roc = (TextView) sl_roc.findViewById(R.id.tv_roc);
                                LineChart chart = (LineChart) sl_roc.findViewById(R.id.chart);
                                float newPressure = bleData.getPressure();
                                int pUnit = bleData.getmPressureUnit();
                                long currentTimeMillis = System.currentTimeMillis();
                                long savedTimeMillis = PreferenceUtils.getLong(context, bleData.getMac() + "_RocTime", 0);
                                // Same rule as the other rate branch: the preference must be a
                                // whole number of seconds, and the first sample for a MAC starts
                                // from saved time 0 and pressure 0.
                                liveTrendInterval = Long.valueOf(PreferenceUtils.getString(MainActivity.this, "pref_default_live_trend_interval", "1"));
                                //只有当上次记录与当前时间差超过设置的间隔才记录，不然太快了，也计算不准确。
                                if (currentTimeMillis - savedTimeMillis > liveTrendInterval * 1000) {
                                    float savedPressure = PreferenceUtils.getFloat(context, bleData.getMac() + "_RocPressure", 0);
                                    float newPressureIncrement = newPressure - savedPressure;
                                    // Rate per second. For example, a drop from 50 to 47 over 1500
                                    // ms gives -3 * 1000 / 1500 = -2, shown as 2 with the down
                                    // arrow.
                                    float speed = newPressureIncrement * 1000 / (currentTimeMillis - savedTimeMillis);
                                    // Same per-unit rounding as the other pressure rate branch.
                                    speed = PressureRounding.roundForUnit(speed, pUnit);
                                    if (speed == 0) {
                                        itv_roc_up.setVisibility(View.GONE);
                                        itv_roc_down.setVisibility(View.GONE);
                                        tv_roc.setText("Stable");
                                    } else if (speed > 0) {
                                        itv_roc_up.setVisibility(View.VISIBLE);
                                        itv_roc_down.setVisibility(View.GONE);
                                        tv_roc.setText(speed + " " + PressureUnits2.getPressureUnitName(deviceType, pUnit, this) + "/s");
                                    } else if (speed < 0) {
                                        itv_roc_down.setVisibility(View.VISIBLE);
                                        itv_roc_up.setVisibility(View.GONE);
                                        tv_roc.setText(0 - speed + " " + PressureUnits2.getPressureUnitName(deviceType, pUnit, this) + "/s");
                                    }
                                    //保存本次的时间与压力
                                    PreferenceUtils.putLong(context, bleData.getMac() + "_RocTime", currentTimeMillis);
                                    PreferenceUtils.putFloat(context, bleData.getMac() + "_RocPressure", newPressure);
                                    //压力折线图
                                    if (newPressure < 65535) {
                                        LineChartUtil.addEntry(chart, newPressure, unitType);//实时写入chart
                                    }
                                }
                            }
                            break;

                        case "6":

                            // On these devices "6" is the time subview.
                            MySwipeLayout sl_synTime = (MySwipeLayout) view.findViewById(R.id.sl_synTime);
                            if ( sl_synTime == null || sl_synTime.getOpenStatus() != MySwipeLayout.Status.Close) {
                                continue;
                            }
                            // As in the other list, only at type 54 sets the time.
                            if (bleData.getmAtType() == 54) {
                                ((TextView)sl_synTime.findViewById(R.id.tv_time)).setText(bleData.getDeviceTime());
                            }
                            break;
                    }
                }

            }
        }
        // Made visible whether or not any subview was refreshed.
        view.setVisibility(View.VISIBLE);
    }
}
