/*
 * Shows and edits the settings of one Bluetooth device, picked by the MAC address in the launching
 * intent. onFirstLinkClicked reads the intent, seeds an empty BlueToothDataModel and registers the
 * click listeners. Each listener turns a user choice into a command from BleDataParser and writes
 * it through sendCommand. Device replies arrive in onDataNotify, are parsed, and are posted to
 * handler as what 6, so that dispatchMessage merges packet types 0x33 and 0x34 into the shared
 * dataModel and refreshes the views. Connection changes are posted as what 5 or 7, and a what 7
 * for this device's address closes the screen; a rename also rewrites the stored device row and
 * its records through two DAOs.
 */
package com.priteren.pgw.svp;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.ByteHexFormatter;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleDataParser;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.jobsettings.widget.ContainsEmojiEditText;
import com.priteren.pgw.utils.AppUtils;
import com.priteren.pgw.utils.BleCommandUtils;
import com.priteren.pgw.utils.IntervalCodec;
import com.priteren.pgw.utils.OptionPicker;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.uuid.GattServiceUuids;
import com.smart.ble.service.SmartBluetoothManager;
import com.smart.ble.util.ByteUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置连接sVP后的设置界面.
 */
public class SVPSettingActivity extends BaseBTActivity implements DeviceFoundListener, NotifyDataListener, ScanListener, DeviceDisconnectListener {

    /**
     * View references read and written by every handler below; they must be bound before
     * onFirstLinkClicked runs, because it calls setText on several of them.
     */
    Toolbar toolbar;
    TextView titleView;

    TextView deviceNameView;

    /**
     * The four temperature labels hold text shaped as "<number> <unit>", and the limit pickers
     * parse that text back, so anything written here must keep that shape.
     */
    TextView alarmPressureView;
    TextView oilTempLowView;
    TextView oilTempHighView;
    TextView shellTempLowView;
    TextView shellTempHighView;
    TextView pressureUnitView;
    TextView tempUnitView;
    TextView holdTimeView;
    TextView intervalView;
    /**
     * Mirrors the device's log status: it is set from 0x33 packets and, when tapped, sends the new
     * state.
     */
    SwitchCompat logSwitch;

    /**
     * Current device name; it prefills the rename dialog and is written into the database rows on
     * a successful rename.
     */
    private String deviceName;
    /**
     * Address of the one device this screen talks to; it filters incoming notifications and
     * disconnect messages and is the target of every command.
     */
    private String macAddress;
    /**
     * Latest known device state; 0x33 packets replace it whole and 0x34 packets merge only the
     * interval into it, so it must be non-null before the first packet or click arrives.
     */
    private BlueToothDataModel dataModel;
    private BaseDao<BlueToothModel, Integer> blueToothDao;
    private BaseDao<BleRecordDataModel, Integer> recordDao;
    /**
     * Display unit string for temperatures; every conversion branch tests it against "℃" and
     * treats any other value as Fahrenheit.
     */
    private String tempUnit;
    /**
     * Shared by the four temperature pickers; each click clears and refills it for the current
     * unit, so only one picker's values are held at a time.
     */
    private List<String> temperatureValues = new ArrayList<>();
    /**
     * Built once in onFirstLinkClicked; the hold time picker shows these minute values.
     */
    private List<String> holdTimeOptions = new ArrayList<>();
    /**
     * Rebuilt on every alarm pressure click; the selection callback indexes into it, so it must
     * not change while the picker is open.
     */
    private List<String> pressureValues = new ArrayList<>();

    @Override
    protected void dispatchMessage(Message msg) {

        switch (msg.what) {
            case 5:
                Bundle data = msg.getData();
                if (data != null) {
                    String connectedDevice = data.getString("connectedDevice");
                }

                break;
            case 6:
                if (msg.getData() != null) {
                    // The parsed model travels in msg.obj, not in the Bundle; onDataNotify only
                    // posts types 0x33, 0x34 and 0x36, and only the first two change the views.
                    BlueToothDataModel info = (BlueToothDataModel) msg.obj;
                    int atType = info.getmAtType();
                    if (atType == 0X33) {
                        // A 0x33 packet replaces dataModel whole, so the interval learned from an
                        // earlier 0x34 packet is copied over first; without this the interval
                        // dialog would open at a stale position.
                        info.setmIntervalTime(dataModel.getmIntervalTime());
                        dataModel = info;
                        // The pressure unit label set here is read back later by the 0x34 branch
                        // and the alarm pressure picker, so a 0x33 packet has to arrive before
                        // pressure values are formatted in the reported unit.
                        String pressUnitName = PressureUnits2.getPressureUnitName(dataModel.getmDevinfo(), dataModel.getmPressureUnit(), context);
                        pressureUnitView.setText(pressUnitName);
                        tempUnit = TemperatureUnitUtils.getTemperatureUnitName(dataModel.getmTemperUnit(), context);
                        tempUnitView.setText(tempUnit);
                        holdTimeView.setText(dataModel.getmHoldTime() + " " + getString(R.string.time_minute));
                        if (dataModel.getmLogStatus() == 0) {
                            logSwitch.setChecked(false);
                        } else {
                            logSwitch.setChecked(true);
                        }
                    } else if (atType == 0X34) {
                        // Type 0x34 carries the interval and the alarm limits; only the interval
                        // is merged into dataModel, while the limits go straight to the labels.
                        dataModel.setmIntervalTime(info.getmIntervalTime());
                        String intervalTime = IntervalCodec.getIntervalLabel(dataModel.getmIntervalTime());
                        intervalView.setText(intervalTime);
                        byte[] b = info.getmAlarmPressure();
                        if (b != null && b.length > 1) {
                            // Two unsigned bytes, high byte first: for b = {0x01, 0x2C} the value
                            // is 1 * 256 + 44 = 300 before rounding to the unit's precision.
                            double alarmpressure = (ByteUtils.unsignedByteToInt(b[0]) * 256 + ByteUtils.unsignedByteToInt(b[1]));
                            // The unit comes from the label, not from dataModel, so it is whatever
                            // the intent or the last 0x33 packet put there.
                            String pressureunit = pressureUnitView.getText().toString();
                            alarmpressure = PressureUnits2.roundToUnitPrecision(alarmpressure, pressureunit);
                            alarmPressureView.setText(alarmpressure + " " + pressureunit);
                        }

                        b = info.getmAlarmOilTemperHigh();
                        if (b != null && b.length > 1) {
                            // Temperatures arrive as a signed 16-bit value in tenths of a degree
                            // Celsius; integer division drops the fraction, so 253 gives 25 and
                            // -253 gives -25.
                            int atemp = ByteUtils.bytesToShort(new byte[]{b[0], b[1]});
                            int temp = (atemp / 10);
                            // For a non-Celsius unit the value becomes Fahrenheit rounded half up:
                            // 25 gives 25 * 1.8 + 32 = 77.
                            if (!tempUnit.equals("℃"))
                                temp = new BigDecimal(temp * 1.8f + 32).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            oilTempHighView.setText(temp + " " + tempUnit);
                        }

                        // Same decoding as the oil high limit: signed tenths of a degree Celsius,
                        // cut to whole degrees, then converted when the unit is not "℃".
                        b = info.getmAlarmOilTemperLow();
                        if (b != null && b.length > 1) {
                            int atemp = ByteUtils.bytesToShort(new byte[]{b[0], b[1]});
                            int temp = (atemp / 10);
                            if (!tempUnit.equals("℃"))
                                temp = new BigDecimal(temp * 1.8f + 32).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            oilTempLowView.setText(temp + " " + tempUnit);
                        }

                        // Same decoding as the oil limits, applied to the shell high limit.
                        b = info.getmAlarmShellTemperHigh();
                        if (b != null && b.length > 1) {
                            int atemp = ByteUtils.bytesToShort(new byte[]{b[0], b[1]});
                            int temp = (atemp / 10);
                            if (!tempUnit.equals("℃"))
                                temp = new BigDecimal(temp * 1.8f + 32).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            shellTempHighView.setText(temp + " " + tempUnit);
                        }

                        // Same decoding as the oil limits, applied to the shell low limit.
                        b = info.getmAlarmShellTemperLow();
                        if (b != null && b.length > 1) {
                            int atemp = ByteUtils.bytesToShort(new byte[]{b[0], b[1]});
                            int temp = (atemp / 10);
                            if (!tempUnit.equals("℃"))
                                temp = new BigDecimal(temp * 1.8f + 32).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            shellTempLowView.setText(temp + " " + tempUnit);
                        }
                    }
                }

                break;
            case 7:
                data = msg.getData();
                if (data != null) {
                    // Only a disconnect of this screen's own device closes it; disconnects of
                    // other addresses and empty addresses are ignored.
                    String disconnectedDevice = data.getString("disconnectedDevice");
                    if (!TextUtils.isEmpty(disconnectedDevice)) {
                        // 如果是当前设备断开则终止界面
                        if (disconnectedDevice.equals(macAddress)) {
                            finish();
                        }
                    }
                }

                break;
        }
    }

    /**
     * Sets up the screen and must run before any interaction: the click listeners are registered
     * only here, so until it runs the views do not react to taps.
     */
    void onFirstLinkClicked() {
        setupToolbar(toolbar, getString(R.string.action_settings), true, titleView);
        Intent intent = getIntent();
        if (intent != null) {
            macAddress = intent.getStringExtra("mac");
            deviceName = intent.getStringExtra("deviceName");
            // When the intent has no "pressUnit" extra, 0x30 is used as the unit code for the
            // first label, until a 0x33 packet reports the real one.
            int pUnit = intent.getIntExtra("pressUnit", 0x30);
            deviceNameView.setText(deviceName);
            pressureUnitView.setText(PressureUnits2.getPressureUnitName(52, pUnit, context));
            // tempUnit comes only from the intent until a 0x33 packet arrives; the temperature
            // pickers and the 0x34 branch call equals on it, so the launching intent must carry
            // "tempUnit".
            tempUnit = intent.getStringExtra("tempUnit");
        }

        // An empty model lets the 0x34 branch and the unit and interval dialogs read from
        // dataModel before any 0x33 packet has arrived.
        dataModel = new BlueToothDataModel();
        blueToothDao = new TypedDao<>(this, BlueToothModel.class);
        recordDao = new TypedDao<>(this, BleRecordDataModel.class);

        // Hold time choices in minutes: 0 to 19 in steps of 1, 20 to 55 in steps of 5, 60 to 90 in
        // steps of 10, and 100 to 200 in steps of 20, which makes 38 options in all.
        for (int i = 0; i < 20; i++) {
            holdTimeOptions.add(String.valueOf(i));
        }
        for (int i = 20; i < 60; i += 5) {
            holdTimeOptions.add(String.valueOf(i));
        }
        for (int i = 60; i < 100; i += 10) {
            holdTimeOptions.add(String.valueOf(i));
        }
        for (int i = 100; i <= 200; i += 20) {
            holdTimeOptions.add(String.valueOf(i));
        }

        setClickListeners();
    }

    /**
     * Registers a tap handler on each editable view; every handler builds a command and hands it
     * to sendCommand, and some also update their label at once, without waiting for the device's
     * reply.
     */
    private void setClickListeners() {
        deviceNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                String message = getString(R.string.dialog_rename_message);
                new MaterialDialog.Builder(context)
                        .title(R.string.action_rename_title)
                        .content(message)
                        .inputType(1)
                        .inputRange(1, 10)
                        .input(deviceName, deviceName, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                String inputName = input.toString();
                                // Checks run in this order: emoji are rejected, an unchanged name
                                // just closes the dialog, empty input gets a toast, and trimmed
                                // input over 10 characters gets another toast.
                                if (!ContainsEmojiEditText.containsEmoji(inputName)) {
                                    if (!deviceName.equals(inputName)) {
                                        if (!TextUtils.isEmpty(inputName)) {
                                            if (inputName.trim().length() > 10) {
                                                Toast.makeText(context, R.string.toast_rename_too_long, Toast.LENGTH_SHORT).show();
                                            } else {
                                                dialog.dismiss();
                                                // The untrimmed input is what gets sent, shown and
                                                // stored, so "  abc  " passes the length check with
                                                // 3 characters but is saved with its spaces.
                                                byte[] command = BleDataParser.buildRenameCommand(inputName);
                                                sendCommand(command);

                                                deviceName = inputName;
                                                deviceNameView.setText(deviceName);
                                                PreferenceUtils.putBoolean(context, "rename", true);
                                                // The label and field change before the database is
                                                // written; the success or failure toast afterwards
                                                // comes from updateDeviceName's row count.
                                                updateDeviceName();
                                            }
                                        } else {
                                            ToastUtils.showToast(getString(R.string.toast_rename_null));
                                        }
                                    } else {
                                        dialog.dismiss();
                                    }
                                } else {
                                    Toast.makeText(context, R.string.toast_no_support_emoji, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .positiveText(R.string.label_confirm)
                        .negativeText(R.string.label_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.cancel();
                            }
                        }).autoDismiss(false).show();
            }
        });

        pressureUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog opens on the index matching the unit code in dataModel, so before the
                // first 0x33 packet it shows whatever index the empty model's code maps to.
                int code = dataModel.getmPressureUnit();
                int position = PressureUnits2.getUnitIndexFromKeyCode(code);
                new MaterialDialog.Builder(context).title(R.string.action_remote_change_unit)
                        .items(R.array.select_svpUnit_items)
                        .widgetColorRes(R.color.colorPrimary)
                        .itemsDisabledIndices()
                        .itemsCallbackSingleChoice(position, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which < 0) {
                                    ToastUtils.showToast(getString(R.string.toast_select_pressure_unit));
                                } else {
                                    // The pressure label is not changed here; it changes only when
                                    // the device answers with a 0x33 packet that reports the new
                                    // unit.
                                    byte[] unitBytes = BleCommandUtils.getUnitBytesC(which);
                                    byte[] command = BleDataParser.buildCommand(0x05, unitBytes);
                                    sendCommand(command);
                                }
                                return false;
                            }
                        })
                        .positiveText(R.string.dialog_sure)
                        .show();
            }
        });

        tempUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The current choice is found by reading the label text back into a unit code and
                // then a list index.
                int code = TemperatureUnitUtils.getTemperatureUnitCode(tempUnitView.getText().toString());
                int position = TemperatureUnitUtils.unitCodeToIndex(code);
                new MaterialDialog.Builder(context).title(R.string.action_remote_change_unit_temp)
                        .items(R.array.select_tempUnit_items)
                        .widgetColorRes(R.color.colorPrimary)
                        .itemsDisabledIndices()
                        .itemsCallbackSingleChoice(position, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which < 0) {
                                    ToastUtils.showToast(getString(R.string.toast_select_temperature_unit));
                                } else {
                                    // As with pressure, tempUnit and its label change only when a
                                    // 0x33 packet reports the new unit, so the temperature labels
                                    // keep their old unit until then.
                                    byte[] unitBytes = BleCommandUtils.getOnOffBytes(which);
                                    byte[] command = BleDataParser.buildCommand(0x09, unitBytes);
                                    sendCommand(command);
                                }
                                return false;
                            }
                        })
                        .positiveText(R.string.dialog_sure)
                        .show();
            }
        });

        holdTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                OptionPicker.showStringPicker(SVPSettingActivity.this, holdTimeView, holdTimeOptions, new OptionPicker.OnStringSelectedListener() {
                    @Override
                    public void onStringSelected(String selected) {
                        // The chosen minutes go out as a single byte with opcode 0x0B; 200, the
                        // largest option, still fits in eight bits.
                        byte[] timeByte = new byte[]{ByteUtils.intToByte(Integer.parseInt(selected))};
                        byte[] command = BleDataParser.buildCommand(0x0B, timeByte);
                        sendCommand(command);
                        holdTimeView.setText(selected + " " + getString(R.string.time_minute));
                    }
                });
            }
        });

        alarmPressureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressureValues.clear();
                // The range table depends on the unit shown in the label, so the choices offered
                // follow the last unit the device reported.
                final String pressureUnit = pressureUnitView.getText().toString();
                float[] rangeTable = PressureUnits2.getPressureRangeTable(pressureUnit);
                for (float val : rangeTable) {
                    pressureValues.add(String.valueOf(val));
                }

                OptionPicker.showIndexedPicker(SVPSettingActivity.this, alarmPressureView, pressureValues,
                        new OptionPicker.OnItemSelectedListener() {
                            @Override public void onItemSelected(int index, String item) {
                                // The chosen text is converted to the device's raw value for this
                                // unit; the payload starts with 0x30, then takes the first two
                                // bytes of that value and ends with the picker index as a fourth
                                // byte.
                                int lowByteInt = PressureUnits2.parsePressureToRaw(pressureValues.get(index), pressureUnit);
                                byte[] bytes = ByteUtils.intToBytes(lowByteInt);
                                byte[] pressureValue = new byte[]{0x30, bytes[0], bytes[1], (byte) index};
                                byte[] command = BleDataParser.buildCommand(0x37, pressureValue);
                                sendCommand(command);
                                alarmPressureView.setText(item + " " + pressureUnit);
                            }
                        });
            }
        });

        oilTempLowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureValues.clear();
                // Celsius offers -50 to 85, which is 136 values; any other unit offers -58 to 185,
                // which is 244 values and covers about the same span in Fahrenheit.
                if (tempUnit.equals("℃")) {
                    for (int i = -50; i <= 85; i++) {
                        temperatureValues.add(String.valueOf(i));
                    }
                } else {
                    for (int i = -58; i <= 185; i++) {
                        temperatureValues.add(String.valueOf(i));
                    }
                }
                OptionPicker.showStringPicker(SVPSettingActivity.this, oilTempLowView, temperatureValues, new OptionPicker.OnStringSelectedListener() {
                    @Override
                    public void onStringSelected(String selected) {
                        int mytemp = Integer.parseInt(selected);
                        String uplimittemp = oilTempHighView.getText().toString();
                        // The last two characters of a label such as "25 ℃" are the space and the
                        // unit, so cutting them leaves "25"; the comparison is made in the display
                        // unit, before any conversion.
                        int temp = Integer.parseInt(uplimittemp.substring(0, uplimittemp.length() - 2));
                        // The low limit must be strictly below the high limit shown; an equal
                        // value is rejected as well.
                        if (mytemp >= temp) {
                            ToastUtils.showToast(getString(R.string.low_limit_more_up_limit));
                        } else {
                            byte[] nums = new byte[3];
                            // Opcode 0x37 sets an alarm limit, and the first payload byte picks
                            // which one: 0x30 is pressure, 0x31 and 0x32 are oil low and high,
                            // 0x33 and 0x34 are shell low and high.
                            nums[0] = 0x31;
                            if (!tempUnit.equals("℃"))
                                mytemp = new BigDecimal((mytemp - 32) / 1.8).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            // Times ten gives the tenths-of-a-degree form that the 0x34 branch
                            // divides by ten when it reads the value back, so 25 goes out as 250.
                            byte[] tempLen = ByteUtils.intToBytes(mytemp * 10);
                            nums[1] = tempLen[0];
                            nums[2] = tempLen[1];
                            byte[] command = BleDataParser.buildCommand(0x37, nums);
                            sendCommand(command);
                            oilTempLowView.setText(selected + " " + tempUnit);
                        }
                    }
                });

            }
        });

        oilTempHighView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureValues.clear();
                if (tempUnit.equals("℃")) {
                    for (int i = -50; i <= 85; i++) {
                        temperatureValues.add(String.valueOf(i));
                    }
                } else {
                    for (int i = -58; i <= 185; i++) {
                        temperatureValues.add(String.valueOf(i));
                    }
                }
                OptionPicker.showStringPicker(SVPSettingActivity.this, oilTempHighView, temperatureValues, new OptionPicker.OnStringSelectedListener() {
                    @Override
                    public void onStringSelected(String selected) {
                        int mytemp = Integer.parseInt(selected);
                        // The high limit must be strictly above the low limit shown; the same
                        // two-character strip turns "20 ℃" into 20.
                        String downlimittemp = oilTempLowView.getText().toString();
                        int temp = Integer.parseInt(downlimittemp.substring(0, downlimittemp.length() - 2));
                        if (temp >= mytemp) {
                            ToastUtils.showToast(getString(R.string.up_limit_less_low_limit));
                        } else {
                            byte[] nums = new byte[3];
                            nums[0] = 0x32;
                            // Same conversion as the low limit: Fahrenheit becomes whole degrees
                            // Celsius before it is scaled to tenths.
                            if (!tempUnit.equals("℃"))
                                mytemp = new BigDecimal((mytemp - 32) / 1.8).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            byte[] tempLen = ByteUtils.intToBytes(mytemp * 10);
                            nums[1] = tempLen[0];
                            nums[2] = tempLen[1];
                            byte[] command = BleDataParser.buildCommand(0x37, nums);
                            sendCommand(command);
                            oilTempHighView.setText(selected + " " + tempUnit);
                        }
                    }
                });
            }
        });

        shellTempLowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureValues.clear();
                if (tempUnit.equals("℃")) {
                    for (int i = -50; i <= 85; i++) {
                        temperatureValues.add(String.valueOf(i));
                    }
                } else {
                    for (int i = -58; i <= 185; i++) {
                        temperatureValues.add(String.valueOf(i));
                    }
                }
                OptionPicker.showStringPicker(SVPSettingActivity.this, shellTempLowView, temperatureValues, new OptionPicker.OnStringSelectedListener() {
                    @Override
                    public void onStringSelected(String selected) {
                        int mytemp = Integer.parseInt(selected);
                        // The shell pair follows the oil pair's rules, with sub-code 0x33 for the
                        // low limit and 0x34 for the high limit.
                        String uplimittemp = shellTempHighView.getText().toString();
                        int temp = Integer.parseInt(uplimittemp.substring(0, uplimittemp.length() - 2));
                        if (mytemp >= temp) {
                            ToastUtils.showToast(getString(R.string.low_limit_more_up_limit));
                        } else {
                            byte[] nums = new byte[3];
                            nums[0] = 0x33;
                            // Same conversion and scaling to tenths of a degree Celsius as the oil
                            // limits.
                            if (!tempUnit.equals("℃"))
                                mytemp = new BigDecimal((mytemp - 32) / 1.8).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            byte[] tempLen = ByteUtils.intToBytes(mytemp * 10);
                            nums[1] = tempLen[0];
                            nums[2] = tempLen[1];
                            byte[] command = BleDataParser.buildCommand(0x37, nums);
                            sendCommand(command);
                            shellTempLowView.setText(selected + " " + tempUnit);
                        }
                    }
                });

            }
        });

        shellTempHighView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureValues.clear();
                if (tempUnit.equals("℃")) {
                    for (int i = -50; i <= 85; i++) {
                        temperatureValues.add(String.valueOf(i));
                    }
                } else {
                    for (int i = -58; i <= 185; i++) {
                        temperatureValues.add(String.valueOf(i));
                    }
                }
                OptionPicker.showStringPicker(SVPSettingActivity.this, shellTempHighView, temperatureValues, new OptionPicker.OnStringSelectedListener() {
                    @Override
                    public void onStringSelected(String selected) {
                        int mytemp = Integer.parseInt(selected);
                        // The shell high limit must be strictly above the shell low limit shown.
                        String downlimittemp = shellTempLowView.getText().toString();
                        int temp = Integer.parseInt(downlimittemp.substring(0, downlimittemp.length() - 2));
                        if (temp >= mytemp) {
                            ToastUtils.showToast(getString(R.string.up_limit_less_low_limit));
                        } else {
                            byte[] nums = new byte[3];
                            nums[0] = 0x34;
                            // Same conversion and scaling as the other three limit pickers.
                            if (!tempUnit.equals("℃"))
                                mytemp = new BigDecimal((mytemp - 32) / 1.8).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            byte[] tempLen = ByteUtils.intToBytes(mytemp * 10);
                            nums[1] = tempLen[0];
                            nums[2] = tempLen[1];
                            byte[] command = BleDataParser.buildCommand(0x37, nums);
                            sendCommand(command);
                            shellTempHighView.setText(selected + " " + tempUnit);
                        }
                    }
                });
            }
        });

        logSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                byte[] logStateByte = new byte[1];
                // A CompoundButton toggles before its click listener runs, so isChecked already
                // holds the new state: checked sends 0x32 and unchecked sends 0x33, both with
                // opcode 0x0A.
                if (logSwitch.isChecked()) {
                    logStateByte[0] = 0x32;
                    byte[] command = BleDataParser.buildCommand(0x0A, logStateByte);
                    sendCommand(command);
                } else {
                    logStateByte[0] = 0x33;
                    byte[] command = BleDataParser.buildCommand(0x0A, logStateByte);
                    sendCommand(command);
                }

            }
        });

        intervalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog opens on the index matching the interval merged in by the last 0x34
                // packet; the interval label changes only when a later 0x34 packet reports the new
                // value.
                int intervalTime = dataModel.getmIntervalTime();
                int position = IntervalCodec.getIntervalIndex(intervalTime);
                new MaterialDialog.Builder(context).title(R.string.action_set_record_interval)
                        .items(R.array.select_intervalTime_items_svp)
                        .widgetColorRes(R.color.colorPrimary)
                        .itemsDisabledIndices()
                        .itemsCallbackSingleChoice(position, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which < 0) {
                                    ToastUtils.showToast(getString(R.string.toast_select_record_interval));
                                } else {
                                    byte[] intervalBytes = BleCommandUtils.getIntervalBytes(which);
                                    byte[] command = BleDataParser.buildCommand(0x04, intervalBytes);
                                    sendCommand(command);
                                }
                                return false;
                            }
                        })
                        .positiveText(R.string.dialog_sure)
                        .show();
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void sendCommand(byte[] data) {
        List<String> connectedAddresses = new ArrayList<String>();

        connectedAddresses = SmartBluetoothManager.getConnectedAddresses();
        boolean contains = false;
        // A null list counts as not connected, so the user gets the disconnected toast and nothing
        // is sent.
        if (connectedAddresses != null && connectedAddresses.contains(macAddress)) {
            contains = true;
        }
        if (!contains) {
            ToastUtils.showToast(getString(R.string.toast_device_disconnected));
            return;
        }

        if (null == data) {
            return;
        }
        boolean sendResult = SmartBluetoothManager.sendData(macAddress,
                GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(),
                GattServiceUuids.PROPRIETARY_FCFE_SERVICE.getUuid().toString(),
                data);
        // A failed write is shown to the user and logged with the command bytes as spaced hex; the
        // label was already updated by the caller and is not rolled back.
        if (!sendResult) {
            ToastUtils.showToast(getString(R.string.toast_send_failed));
            Log.i("send_failed", "mac ->" + macAddress + "\n" + "value -> " + ByteHexFormatter.toSpacedHex(data));
        }
    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanStop() {

    }

    @Override
    protected void onServiceReady() {
        List<String> connectedAddresses = SmartBluetoothManager.getConnectedAddresses();
        if (TextUtils.isEmpty(macAddress)) {
            return;
        }
        // When this device is already connected it posts a what 5 message after one second and
        // starts notifications on the FCFD service pair; it connects only when no device at all is
        // connected.
        if (connectedAddresses != null && connectedAddresses.size() > 0) {
            if (connectedAddresses.contains(macAddress)) {
                Message msg = new Message();
                msg.what = 5;
                Bundle data = new Bundle();
                data.putString("connectedDevice", macAddress);
                msg.setData(data);
                handler.sendMessageDelayed(msg, 1000);
                if (GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid() != null && GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid() != null) {
                    SmartBluetoothManager.sendMessage(macAddress, GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(),
                            GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid().toString());
                    Log.i(tag, "connected and start notify device:" + macAddress);
                }
            }
        } else {
            //开始连接
            SmartBluetoothManager.connect(macAddress);
        }
    }

    @Override
    public void onDataNotify(String address, byte[] data) {
        if (AppUtils.isActivityAlive(this)) {
            if (address.equals(macAddress)) {
                Log.i(tag, "onCharacteristicChanged called ,address:" + address + ",receiveData:" + ByteUtils.bytesToHexWithColons(data));
                BlueToothDataModel bleRecordDataModel = BleDataParser.parseRecord(context, data, address);
                if (null != bleRecordDataModel) {
                    int atType = bleRecordDataModel.getmAtType();
                    if (atType == 0x33 || atType == 0x34 || atType == 0x36) {
                        Message msg = new Message();
                        msg.what = 6;
                        msg.obj = bleRecordDataModel;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int newState) {
        Log.i(tag, "onConnectionStateChange called");
        if (newState == 0) {
            Log.i(tag, "Disconnected from GATT server.");
            Message msg = new Message();
            msg.what = 7;
            Bundle data = new Bundle();
            data.putString("disconnectedDevice", device.getAddress());
            msg.setData(data);
            handler.sendMessageDelayed(msg, 1000);
        } else if (newState == 1) {
            Log.i(tag, "Connecting to GATT server.");
        } else if (newState == 2) {
            Log.i(tag, "Connected to GATT server.");
            Message msg = new Message();
            msg.what = 5;
            Bundle data = new Bundle();
            data.putString("connectedDevice", device.getAddress());
            msg.setData(data);
            handler.sendMessageDelayed(msg, 1000);
        } else if (newState == 3) {
            Log.i(tag, "Disconnecting from GATT server.");
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int status) {
        Log.i(tag, "onServicesDiscovered called,and then you can communicate with this device");
        if (GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid() != null && GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid() != null) {
            SmartBluetoothManager.sendMessage(device.getAddress(), GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(),
                    GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid().toString());
            Log.i(tag, "connected and start notify device:" + device.getAddress());
        }
    }

    /**
     * Saves a new name to the database: the first device row stored for macAddress gets the name,
     * a timestamp in seconds and sync state 0, and then every record row for that address is
     * renamed too.
     */
    void updateDeviceName() {
        Log.i(tag, "saveOrUpdateDevices called");
        long timeInMillis = System.currentTimeMillis() / 1000;
        try {
            List<BlueToothModel> devices = blueToothDao.queryByField("mac", macAddress);
            // When no device row exists for the address nothing is written and no toast appears,
            // although the command has already been sent.
            if (devices != null && devices.size() > 0) {
                BlueToothModel device = devices.get(0);
                device.setName(deviceName);
                device.setLasttime(timeInMillis);
                device.setSyncState(0);//同步状态为未同步
                int updateRows = blueToothDao.update(device);
                Log.i(tag, "updateRows" + updateRows);
                List<BleRecordDataModel> recordDataModelList = recordDao.queryByField("mac", macAddress);
                if (recordDataModelList != null && recordDataModelList.size() > 0) {
                    for (BleRecordDataModel recordDataModel : recordDataModelList) {
                        recordDataModel.setName(deviceName);
                        int recordRows = recordDao.update(recordDataModel);
                        Log.i(tag, "updateRecordRows" + recordRows);
                    }
                }
                // The toast reflects only the device row update; the record row counts are logged
                // but do not change the result.
                showRenameResult(updateRows);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(tag, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Any positive row count counts as success; zero rows shows the failure toast.
     */
    void showRenameResult(int updateRows) {
        if (updateRows > 0) {
            ToastUtils.showToast(getString(R.string.toast_rename_device_success));
        } else {
            ToastUtils.showToast(getString(R.string.toast_rename_device_failed));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
