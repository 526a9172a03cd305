/*
 * Shows the live status of one Bluetooth LE vacuum device chosen by the `mac` extra, sends it
 * control commands, and downloads its stored records into the local database. Frames reaching
 * `onDataNotify` become handler messages, and `dispatchMessage` applies them on the handler.
 * Status frames refresh the views and can raise alarms; record frames drive a paged download that
 * ends in `saveRecords` and `onRecordsSaved`. Connection callbacks post messages that either start
 * a fixed-rate task feeding the pressure into the chart or close the screen. `deviceModel`,
 * `pressUnit` and `recordList` are shared by the click handlers, the chart task, the axis
 * formatter and the download, and every command passes through `sendCommand`.
 */
package com.priteren.pgw.svp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.ByteHexFormatter;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.common_module.prefs.RandomUtils;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleDataParser;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.jobsettings.widget.ContainsEmojiEditText;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.pgw.utils.AppUtils;
import com.priteren.pgw.utils.BleCommandUtils;
import com.priteren.pgw.utils.DynamicLineChartManager;
import com.priteren.pgw.utils.IntervalCodec;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.utils.VibrationUtils;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.gson.Gson;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.uuid.GattServiceUuids;
import com.smart.ble.service.SmartBluetoothManager;
import com.smart.ble.util.BleUtils;
import com.smart.ble.util.ByteUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Listens for device discovery, notifications, scans and disconnects, but the scan callbacks are
 * empty, so only connection state, service discovery and data notifications drive this screen.
 */
@EActivity(R.layout.activity_svp_detail)
public class SVPDetailActivity extends BaseBTActivity implements DeviceFoundListener, NotifyDataListener,
        ScanListener, DeviceDisconnectListener {
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.tv_title)
    TextView toolbarSubtitle;
    @ViewById(R.id.chart_trend)
    LineChart lineChart;
    @ViewById(R.id.ll_device_name)
    LinearLayout renameLayout;
    @ViewById(R.id.tv_device_name)
    TextView deviceNameText;
    @ViewById(R.id.tv_finish_time)
    TextView finishTimeText;
    @ViewById(R.id.iv_motor_status)
    ImageView motorButton;
    @ViewById(R.id.tv_oil_temper_status)
    TextView oilTempText;
    @ViewById(R.id.tv_shell_status)
    TextView shellTempText;
    @ViewById(R.id.ll_press_unit)
    LinearLayout unitLayout;
    @ViewById(R.id.tv_press_unit)
    TextView vacuumValueText;
    @ViewById(R.id.tv_read_data)
    TextView readDataButton;
    @ViewById(R.id.tv_set)
    TextView settingsLayout;
    @ViewById(R.id.ll_logger_interval)
    LinearLayout intervalLayout;
    @ViewById(R.id.tv_logger_interval)
    TextView intervalText;
    @ViewById(R.id.tv_current_value)
    TextView pressureText;
    @ViewById(R.id.iv_extraction_status)
    ImageView extractionIcon;
    @ViewById(R.id.tv_extraction_status)
    TextView extractionEmptyText;
    @ViewById(R.id.tv_leakage_level)
    TextView leakageText;
    @ViewById(R.id.sc_log_status)
    SwitchCompat logSwitch;

    /**
     * Address of the device this screen serves; every incoming frame and connection event is
     * matched against it, and every command is written to it.
     */
    private String mac;
    private String deviceName;
    /**
     * Built from an int extra with default 0, so a missing extra gives the string "0", which is
     * stored with each saved record.
     */
    private String deviceId;
    private String deviceUuid;

    /**
     * Stays null until the first status frame of type 0x33 is handled, so settings opened before
     * that receive a null temperature unit.
     */
    private String tempUnit; // 温度单位
    /**
     * Period in seconds of the chart task, read from preferences with "1" as the default;
     * `scheduleAtFixedRate` rejects a period of zero or less, so the stored value must parse to at
     * least 1.
     */
    private long liveTrendInterval;
    private Typeface typeface;
    /**
     * Pressure unit code that selects the axis label format; it is overwritten by the intent extra
     * and later by each status frame that reports a different unit.
     */
    private int pressUnit = 54;
    /**
     * Collects the record entries of each downloaded page until `saveRecords` stores them; its
     * size is compared with the device's total count to decide whether another page is requested.
     */
    private List<BleRecordDataModelDto> recordList = new ArrayList<>();
    /**
     * The three alarm flags keep sound, vibration and the dialog from being started twice;
     * `alarmShown` is set to true in two places and never back to false in this class.
     */
    private boolean alarmSoundPlaying = false;
    private boolean alarmVibrating = false;
    private boolean alarmShown = false;
    /**
     * Runs the periodic chart update; `scheduledTask` holds the handle so disconnect handling and
     * `onDestroy` can cancel it.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> scheduledTask;
    /**
     * Latest status frame; click handlers read its motor state, unit and interval to pick the
     * command and preselect dialog items, and the chart task reads its pressure.
     */
    private BlueToothDataModel deviceModel;
    /**
     * Wraps `lineChart` and receives one pressure point per tick of the scheduled task; its data
     * set is reset whenever the pressure unit changes.
     */
    private DynamicLineChartManager vacuumChart;

    /**
     * Used as the notification id and incremented after each alarm, so the ids run 0, 1, 2 and
     * each alarm notification stays separate instead of replacing the previous one.
     */
    private int notificationCount = 0; // 当前通知次数
    private MediaPlayer alarmPlayer;
    private MaterialDialog alarmDialog;
    private MaterialDialog readingDialog;
    /**
     * Set when the user cancels a download, so record frames still arriving afterwards are not
     * turned into progress messages.
     */
    private boolean readCancelled = false;
    private Dialog progressDialog;
    private BaseDao<BleRecordDataModel, Integer> recordDao;
    private BaseDao<BlueToothModel, Integer> blueToothDao;

    /**
     * Runs once the views are injected: reads the device identity from the intent, builds the
     * shared alarm dialog, the scheduler, the DAOs and the chart, styles the axes, then wires the
     * click handlers. Fields set here are used by every later callback, so this must finish before
     * frames are handled.
     */
    @AfterViews
    void onFirstLinkClicked() {
        setupToolbar(toolbar, getString(R.string.device_detail), true, toolbarSubtitle);

        Intent intent = getIntent();
        if (intent != null) {
            mac = intent.getStringExtra("mac");
            deviceName = intent.getStringExtra("deviceName");
            // Defaults to 0x30 when the extra is absent, replacing the field's initial 54.
            pressUnit = intent.getIntExtra("pressUnit", 0x30);
            deviceId = intent.getIntExtra("deviceId", 0) + "";
            deviceUuid = intent.getStringExtra("uuid");
            deviceNameText.setText(deviceName);
        }

        // Built once and reused for every alarm; only its content text changes. Closing it stops
        // vibration and sound, and it cannot be dismissed any other way because it is not
        // cancelable.
        alarmDialog = new MaterialDialog.Builder(context).title(R.string.title_alarm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        alarmVibrating = false;
                        VibrationUtils.cancelVibration(SVPDetailActivity.this);
                        stopAlarmSound();
                        alarmShown = true;
                        alarmDialog.cancel();
                    }
                })
                .positiveText(R.string.dialog_closed)
                .cancelable(false)
                .build();

        // Throws `NumberFormatException` if the stored preference is not a whole number.
        liveTrendInterval = Long.parseLong(PreferenceUtils.getString(SVPDetailActivity.this, "pref_default_live_trend_interval", "1"));
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        // Ten core threads, although the screen schedules only the chart task.
        scheduler = new ScheduledThreadPoolExecutor(10, Executors.defaultThreadFactory());
        deviceModel = new BlueToothDataModel();

        recordDao = new TypedDao<>(this, BleRecordDataModel.class);
        blueToothDao = new TypedDao<>(this, BlueToothModel.class);

        progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.progress_dialog_content));
        progressDialog.setCancelable(true);

        // 创建实时曲线控件
        vacuumChart = new DynamicLineChartManager(this, lineChart, "真空值", Color.RED);

        // 实时曲线的x轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTypeface(typeface);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 让x轴显示在下面
        xAxis.setDrawLabels(true); // 显示x值

        // 实时曲线的y轴
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setTextColor(Color.RED);
        // Formats left-axis labels from the current `pressUnit`, so labels follow a unit change
        // without rebuilding the axis.
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                float formattedValue;
                // Units above 51 other than 55 use whole numbers, except 53, which keeps one
                // decimal; all others keep three decimals. For a value of 12.3456: unit 53 gives
                // round(123.456) / 10 = 12.3, unit 54 gives 12, and unit 48 gives round(12345.6) /
                // 1000 = 12.346.
                if (pressUnit > 51 && pressUnit != 55) {
                    formattedValue = pressUnit == 53 ? Math.round(value * 10) / 10f : (int) value;
                } else {
                    formattedValue = Math.round(value * 1000) / 1000f;
                }
                return "" + formattedValue;
            }
        });
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(false);
        /**
         *  OUTSIDE_CHART        数值在图表外
         *  INSIDE_CHART        数值在图表内
         */
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        setClickListeners();
    }

    /**
     * Attaches one listener per control. Each listener builds a command with
     * `BleDataParser.buildCommand` and sends it through `sendCommand`, and the views then change
     * only when the device reports back in a later status frame.
     */
    private void setClickListeners() {
        // 电机按钮 电机状态:启动（1）/关闭（0）
        motorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The array is final so the dialog callbacks can fill its single byte; command
                // 0x0A also carries the logger bytes 0x32 and 0x33 sent from the switch.
                final byte[] str = new byte[1];
                // A state of 1 leads to the "motor off" confirmation and payload 0x31; any other
                // value leads to the "motor on" confirmation and payload 0x30. The icon changes
                // only after the next status frame.
                int s = deviceModel.getmMotorStatus();
                if (s == 1) {// 点击关闭电机
                    DialogUtils.showDialog(context, R.string.dialog_tip_title, getString(R.string.dialog_content_motor_off), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            str[0] = 0x31;
                            byte[] send = BleDataParser.buildCommand(0x0A, str);
                            sendCommand(send);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                } else { // 点击打开电机
                    DialogUtils.showDialog(context, R.string.dialog_tip_title, getString(R.string.dialog_content_motor_on), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            str[0] = 0x30;
                            byte[] send = BleDataParser.buildCommand(0x0A, str);
                            sendCommand(send);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });

                }
            }
        });

        // 修改设备名称
        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text input limited to 1–10 characters. `autoDismiss(false)` keeps the dialog
                // open after invalid input, which is why the valid and unchanged paths and the
                // negative button close it explicitly.
                String message = getString(R.string.dialog_rename_message);
                new MaterialDialog.Builder(context).title(R.string.action_rename_title).content(message)
                        .inputType(1).inputRange(1, 10).input(
                        deviceName,
                        deviceName,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                final String rename = input.toString();

                                // Order of checks: emoji is rejected first, an unchanged name just
                                // closes, empty input shows a toast, more than 10 characters after
                                // trimming shows a toast, and only then is the rename sent.
                                if (ContainsEmojiEditText.containsEmoji(rename)) {
                                    Toast.makeText(context, R.string.toast_no_support_emoji, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!deviceName.equals(rename)) {
                                        if (!TextUtils.isEmpty(rename)) {
                                            if (rename.trim().length() > 10) {
                                                Toast.makeText(context, R.string.toast_rename_too_long, Toast.LENGTH_SHORT).show();
                                            } else {
                                                dialog.dismiss();
                                                // The rename is sent to the device and then written
                                                // locally without waiting for a reply; `sendCommand`
                                                // may fail or see no connection while the database
                                                // is still updated.
                                                byte[] sendValue = BleDataParser.buildRenameCommand(rename);
                                                sendCommand(sendValue);
                                                deviceName = rename;
                                                deviceNameText.setText(deviceName);
                                                updateDeviceName();
                                            }
                                        } else {
                                            ToastUtils.showToast(getString(R.string.toast_rename_null));
                                        }
                                    } else {
                                        dialog.dismiss();
                                    }
                                }

                            }
                        }
                ).positiveText(R.string.label_confirm).negativeText(R.string.label_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.cancel();
                            }
                        }).autoDismiss(false).show();


            }
        });

        // 切换单位
        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preselects the list item that matches the unit last reported by the device.
                int currentPressUnit = deviceModel.getmPressureUnit();
                int index = PressureUnits2.getUnitIndexFromKeyCode(currentPressUnit);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.title(R.string.action_remote_change_unit)
                        .items(R.array.select_svpUnit_items)
                        .widgetColorRes(R.color.colorPrimary)
                        .itemsDisabledIndices(new Integer[0])
                        .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // A negative index means nothing is selected, so a toast asks for
                                // a choice and nothing is sent.
                                if (which < 0) {
                                    ToastUtils.showToast(getString(R.string.toast_select_pressure_unit));
                                } else {
                                    // Maps the list position to the unit payload and sends it as
                                    // command 0x05; the label and chart change when the next 0x33
                                    // frame carries the new unit.
                                    byte[] unit = BleCommandUtils.getUnitBytesC(which);
                                    byte[] sendValue = BleDataParser.buildCommand(0x05, unit);
                                    sendCommand(sendValue);
                                }
                                return false;
                            }
                        })
                        .positiveText(R.string.dialog_sure)
                        .show();

            }
        });

        // 启动 / 关闭数据记录仪
        logSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] data = new byte[1];
                // A click toggles a `SwitchCompat` before its click listener runs, so
                // `isChecked()` is already the new state: checked sends 0x32 and unchecked sends
                // 0x33. The next status frame resets the switch from the device's logger status.
                if (logSwitch.isChecked()) {
                    data[0] = 0x32;
                    byte[] dataLog = BleDataParser.buildCommand(0x0A, data);
                    sendCommand(dataLog);
                } else {
                    data[0] = 0x33;
                    byte[] dataLog = BleDataParser.buildCommand(0x0A, data);
                    sendCommand(dataLog);
                }
            }
        });

        intervalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preselects the interval last stored by a 0x34 frame; the chosen position is sent
                // as command 0x04, and the label updates when the device answers with a 0x34
                // frame.
                int currentIntervalType = deviceModel.getmIntervalTime();
                int index = IntervalCodec.getIntervalIndex(currentIntervalType);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.title(R.string.action_set_record_interval)
                        .items(R.array.select_intervalTime_items_svp)
                        .widgetColorRes(R.color.colorPrimary)
                        .itemsDisabledIndices(new Integer[0])
                        .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which < 0) {
                                    ToastUtils.showToast(getString(R.string.toast_select_record_interval));
                                } else {
                                    byte[] unit = BleCommandUtils.getIntervalBytes(which);
                                    byte[] sendValue = BleDataParser.buildCommand(0x04, unit);
                                    sendCommand(sendValue);
                                }
                                return false;
                            }
                        })
                        .positiveText(R.string.dialog_sure)
                        .show();
            }
        });

        // 读取数据
        readDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While logging is on, only an informational dialog appears and no read command is
                // sent.
                if (logSwitch.isChecked()) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.label_dialog_tips)
                            .content(R.string.toast_svp_read_data)
                            .positiveText(R.string.dialog_sure)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    new MaterialDialog.Builder(context)
                            .title(R.string.action_reading_data)
                            .content(R.string.dialog_reading_data_content_action)
                            .positiveText(R.string.dialog_sure)
                            .negativeText(R.string.dialog_cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Clears the entries of a previous download so the page
                                    // counting in `dispatchMessage` starts from zero.
                                    if (recordList != null && recordList.size() > 0) {
                                        recordList.clear();
                                    }
                                    byte[] unit = new byte[1];
                                    unit[0] = 0x30;
                                    byte[] datasend = BleDataParser.buildCommand(0x03, unit);
                                    sendCommand(datasend);
                                    // Clears the cancel flag so the frames that answer this
                                    // request reach the handler as progress messages.
                                    readCancelled = false;
                                }
                            })
                            .show();
                }
            }
        });

        // 设定
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开设定
                Map<String, Object> params = new HashMap<>();
                params.put("mac", mac);
                params.put("deviceName", deviceName);
                params.put("pressUnit", pressUnit);
                params.put("tempUnit", tempUnit);
                ActivityNavigator.startActivity(context, SVPSettingActivity_.class, params);
            }
        });
    }


    /**
     * Sends a command frame only when `mac` is among the connected addresses; without a connection
     * it shows a toast and returns, without waiting for a reconnect.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void sendCommand(byte[] send) {
        List<String> mConnectedDevices = new ArrayList<>();
        mConnectedDevices = SmartBluetoothManager.getConnectedAddresses();
        boolean contain = false;
        if (mConnectedDevices != null && (mConnectedDevices.contains(mac))) {
            contain = true;
        }
        // 查找连接状态中是否有次地址，如果没有则不等待，直接退出
        if (!contain) {
            ToastUtils.showToast(getString(R.string.toast_device_disconnected));
            return;
        }

        // A null frame returns silently, but only after the connection check.
        if (send == null) {
            return;
        }

        // Writes the frame through the two proprietary GATT service UUIDs.
        boolean result = SmartBluetoothManager.sendData(mac,
                GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(),
                GattServiceUuids.PROPRIETARY_FCFE_SERVICE.getUuid().toString(),
                send);
        // On failure the reading dialog is closed so a download does not appear to continue, and
        // the frame is logged as spaced hex with the address.
        if (!result) {
            ToastUtils.showToast(getString(R.string.toast_send_failed));
            if (readingDialog != null && readingDialog.isShowing()) {
                readingDialog.dismiss();
            }
            String strlog = "mac ->" + mac + "\n" + "value -> " + ByteHexFormatter.toSpacedHex(send);
            Log.i("send_failed", strlog);
        }
    }

    /**
     * Called when the Bluetooth service is available. If the device is already connected, it posts
     * message 5 after one second to start the chart task and re-enables notifications; if no
     * device at all is connected, it starts a connection.
     */
    @Override
    protected void onServiceReady() {
        List<String> mConnectedDevices = new ArrayList<>();
        mConnectedDevices = SmartBluetoothManager.getConnectedAddresses();
        // Without an address there is nothing to match, so nothing is started.
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        if (mConnectedDevices != null && mConnectedDevices.size() > 0) {
            if (mConnectedDevices.contains(mac)) {
                Message connectMsg = new Message();
                connectMsg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("connectedDevice", mac);
                connectMsg.setData(bundle);
                // The one-second delay matches the delay used for connection events in
                // `onDeviceFound`.
                handler.sendMessageDelayed(connectMsg, 1000);

                // Notifications are enabled only when both UUID values exist, because `toString()`
                // is called on each.
                if ((GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid() != null) && (GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid() != null)) {
                    SmartBluetoothManager.sendMessage(mac, GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(),
                            GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid().toString());
                    Log.i(tag, "connected and start notify device:" + mac);
                }
            }
        } else {
            // The chart task then starts only through the `STATE_CONNECTED` branch of
            // `onDeviceFound`, after the connection is made.
            SmartBluetoothManager.connect(mac);
        }
    }

    /**
     * Runs on the Bluetooth callback thread and moves no view work here: it parses the frame and
     * posts a `Message` so `dispatchMessage` updates the views on the handler.
     */
    @Override
    public void onDataNotify(String address, byte[] data) {
        // Frames are ignored while the app is in the background or when they come from another
        // device, so no alarms or downloads are processed then.
        if (AppUtils.isRunningForeground(this) && address.equals(mac)) {
            Log.i(tag, "onCharacteristicChanged called ," + "address:" + address + ",receiveData:" + ByteUtils.bytesToHexWithColons(data));
            BlueToothDataModel model = BleDataParser.parseRecord(context, data, address);
            if (model != null) {
                int atType = model.getmAtType();
                // Types 0x33, 0x34 and 0x36 go to message 6, where only 0x33 and 0x34 have
                // handling; 0x35 carries record pages, and other types are dropped.
                switch (atType) {
                    case 0x33:
                    case 0x34:
                    case 0x36:
                        Message msg = new Message();
                        msg.what = 6;
                        msg.obj = model;
                        handler.sendMessage(msg);
                        break;
                    case 0x35:
                        msg = new Message();
                        // Once a download is cancelled, `what` stays 0, which `dispatchMessage`
                        // has no case for, so late pages are discarded. Otherwise the first page
                        // (empty list) is code 8 and every later page is code 9.
                        if (!readCancelled) {
                            if (recordList.size() > 0) {
                                msg.what = 9;
                            } else {
                                msg.what = 8;
                            }
                        }
                        msg.obj = model;
                        Log.i(tag, "readData value-> " + model.getRecordCount());
                        handler.sendMessage(msg);
                        break;
                }
            }
        }
    }

    /**
     * Receives connection state changes. Disconnect and connect post messages 7 and 5 after one
     * second; turning Bluetooth off posts 7 at once with this screen's own address; the other
     * states are only logged.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, int status) {
        Log.i(tag, "onConnectionStateChange called -> " + status);
        // Compares against `BluetoothProfile` state values, and the last branch compares against
        // `BluetoothAdapter.STATE_TURNING_OFF`.
        if (status == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i(tag, "Disconnected from GATT server.");
            Message connectMsg = new Message();
            connectMsg.what = 7;
            Bundle bundle = new Bundle();
            bundle.putString("disconnectedDevice", device.getAddress());
            connectMsg.setData(bundle);
            // Message 7 closes this screen only if the address in the bundle equals `mac` or
            // Bluetooth is off.
            handler.sendMessageDelayed(connectMsg, 1000);
        } else if (status == BluetoothProfile.STATE_CONNECTING) {
            Log.i(tag, "Connecting to GATT server.");
        } else if (status == BluetoothProfile.STATE_CONNECTED) {
            Log.i(tag, "Connected to GATT server.");
            Message connMessage = new Message();
            connMessage.what = 5;
            Bundle data = new Bundle();
            data.putString("connectedDevice", device.getAddress());
            connMessage.setData(data);
            handler.sendMessageDelayed(connMessage, 1000);
        } else if (status == BluetoothProfile.STATE_DISCONNECTING) {
            Log.i(tag, "Disconnecting from GATT server.");
        } else if (status == BluetoothAdapter.STATE_TURNING_OFF) {
            Log.i(tag, "Ble close.");
            Message connectMsg = new Message();
            connectMsg.what = 7;
            Bundle bundle = new Bundle();
            bundle.putString("disconnectedDevice", mac);
            connectMsg.setData(bundle);
            handler.sendMessage(connectMsg);
        }
    }

    /**
     * Runs after services are found: logs that communication can start and enables notifications
     * on the two service UUIDs for the reported device, the same call `onServiceReady` makes.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int status) {
        Log.i(tag, "onServicesDiscovered called,and then you can communicate with this device");
        if ((GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid() != null) && (GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid() != null)) {
            SmartBluetoothManager.sendMessage(device.getAddress(), GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(),
                    GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid().toString());
            Log.i(tag, "connected and start notify device:" + device.getAddress());
        }
    }

    @Override
    public void onScanResult(BluetoothDevice device, int status, byte[] scanRecord) {

    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanStop() {

    }

    /**
     * Runs on the handler and is the only place that touches the views for device events. Codes: 6
     * is a status frame, 8 the first record page, 9 a later page, 7 a disconnect, 5 a connect that
     * starts the chart task, and 4 a chart tick.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 6:
                // `Message.getData()` creates an empty `Bundle` when none was set, so this check
                // always passes; the parsed model travels in `msg.obj`.
                if (msg.getData() != null) {
                    BlueToothDataModel newModel = (BlueToothDataModel) msg.obj;
                    int atType = newModel.getmAtType();
                    switch (atType) {
                        case 0x33:
                            // Resolves the unit name every time, so `tempUnit` follows the device.
                            tempUnit = TemperatureUnitUtils.getTemperatureUnitName(newModel.getmTemperUnit(), context);
                            // Status frames do not carry the interval, so the value from the last
                            // 0x34 frame is copied over before `newModel` replaces `deviceModel`.
                            newModel.setmIntervalTime(deviceModel.getmIntervalTime());
                            // A positive alarm value raises the "job finished" alarm, but only
                            // when the alarm dialog is hidden and not already showing that same
                            // text; the temperature checks below follow the same pattern.
                            if (newModel.getmSvpAlarm() > 0 && alarmDialog != null && !alarmDialog.isShowing()) {
                                if (alarmDialog.getContentView() != null && !alarmDialog.getContentView().getText().toString().equals(getString(R.string.dialog_content_job_finished))) {
                                    showAlarmNotification(getString(R.string.dialog_content_job_finished));
                                }
                            }

                            // Compared before `deviceModel` is replaced, because that is the only
                            // place the previous unit remains.
                            if (deviceModel.getmPressureUnit() != newModel.getmPressureUnit()) {
                                pressUnit = newModel.getmPressureUnit(); // 先记录压力值单位
                                String newUnit = PressureUnits2.getPressureUnitName(newModel.getmDevinfo(), newModel.getmPressureUnit(), context);
                                vacuumValueText.setText(newUnit);
                                // Points recorded in the old unit are removed so the chart does
                                // not mix units; the data set is then rebuilt with a label that
                                // names the new unit.
                                lineChart.getLineData().getDataSets().clear();
                                lineChart.getLineData().clearValues();
                                lineChart.notifyDataSetChanged();

                                String chartLabel = getString(R.string.vacuum_value) + "    " + context.getString(R.string.line_chart_unit) + " " + newUnit;
                                vacuumChart.resetDataSet(chartLabel, Color.RED);
                            }

                            // From here on the click handlers and the chart task see the new
                            // frame.
                            deviceModel = newModel;

                            float pressure = deviceModel.getPressure();
                            // Values of 65535 and above are shown as "--" and are also skipped by
                            // the chart task.
                            if (pressure < 65535) {
                                // A symbol of 0 truncates to a whole number, so 123.7 shows as
                                // "123"; any other symbol shows the float as it is, "123.7".
                                if (deviceModel.getmPreSymbol() == 0) {
                                    int pres = (int) pressure;
                                    pressureText.setText("" + pres);
                                } else {
                                    pressureText.setText(String.valueOf(pressure));
                                }
                            } else {
                                pressureText.setText("--");
                            }

                            // 电机状态
                            if (deviceModel.getmMotorStatus() == 0x01) { // 启动
                                motorButton.setImageResource(R.mipmap.ic_stop);
                            } else { // 停止
                                motorButton.setImageResource(R.mipmap.ic_start);
                            }

                            // 记录仪状态
                            if (deviceModel.getmLogStatus() == 0x00) { // 停止
                                logSwitch.setChecked(false);
                            } else { // 启动
                                logSwitch.setChecked(true);
                            }

                            // 抽提状态
                            if (deviceModel.getmExtractionStatus() == 0x01) {
                                extractionIcon.setVisibility(View.VISIBLE);
                                extractionIcon.setImageResource(R.mipmap.ic_down);
                                extractionEmptyText.setVisibility(View.GONE);
                            } else if (deviceModel.getmExtractionStatus() == 0x02) {
                                extractionIcon.setVisibility(View.VISIBLE);
                                extractionIcon.setImageResource(R.mipmap.ic_normal);
                                extractionEmptyText.setVisibility(View.GONE);
                            } else if (deviceModel.getmExtractionStatus() == 0x03) {
                                extractionIcon.setVisibility(View.VISIBLE);
                                extractionIcon.setImageResource(R.mipmap.ic_up);
                                extractionEmptyText.setVisibility(View.GONE);
                            } else {
                                extractionIcon.setVisibility(View.GONE);
                                extractionEmptyText.setVisibility(View.VISIBLE);
                            }

                            // 泄漏等级
                            if (deviceModel.getmLeakageLevel() == 0) {
                                leakageText.setText("--");
                                leakageText.setTextColor(getResources().getColor(R.color.black));
                            } else if (deviceModel.getmLeakageLevel() == 0x80) {
                                leakageText.setText("0");
                                leakageText.setTextColor(getResources().getColor(R.color.green));
                            } else {
                                leakageText.setText(deviceModel.getmLeakageLevel() + "%");
                                leakageText.setTextColor(getResources().getColor(R.color.red));
                            }

                            // 报警状态 Oil
                            String oilTemperStatus;
                            // 0x30 means normal; 0x31 means below the lower limit and raises an
                            // alarm; every other value is treated as above the upper limit and
                            // also raises an alarm. The shell temperature below uses the same
                            // codes.
                            if (deviceModel.getmOilTemper() == 0x30) { // 正常
                                oilTemperStatus = getString(R.string.alarm_normal);
                                oilTempText.setTextColor(getResources().getColor(R.color.black));
                            } else if (deviceModel.getmOilTemper() == 0x31) { // 低于最低
                                oilTemperStatus = getString(R.string.alarm_low);
                                oilTempText.setTextColor(getResources().getColor(R.color.red));
                                if (alarmDialog != null && !alarmDialog.isShowing()) {
                                    if (alarmDialog.getContentView() != null && !alarmDialog.getContentView().getText().toString().equals(getString(R.string.alarm_oil_lower_limit))) {
                                        showAlarmNotification(getString(R.string.alarm_oil_lower_limit));
                                    }
                                }
                            } else { // 高于最高
                                oilTemperStatus = getString(R.string.alarm_up);
                                oilTempText.setTextColor(getResources().getColor(R.color.red));
                                if (alarmDialog != null && !alarmDialog.isShowing()) {
                                    if (alarmDialog.getContentView() != null && !alarmDialog.getContentView().getText().toString().equals(getString(R.string.alarm_oil_upper_limit))) {
                                        showAlarmNotification(getString(R.string.alarm_oil_upper_limit));
                                    }
                                }
                            }
                            oilTempText.setText(oilTemperStatus);

                            // 报警状态  shell
                            String temperStatus;
                            if (deviceModel.getmShellTemper() == 0x30) {
                                temperStatus = getString(R.string.alarm_normal);
                                shellTempText.setTextColor(getResources().getColor(R.color.black));
                            } else if (deviceModel.getmShellTemper() == 0x31) {
                                temperStatus = getString(R.string.alarm_low);
                                shellTempText.setTextColor(getResources().getColor(R.color.red));
                                if (alarmDialog != null && !alarmDialog.isShowing()) {
                                    if (alarmDialog.getContentView() != null && !alarmDialog.getContentView().getText().toString().equals(getString(R.string.alarm_shell_lower_limit))) {
                                        showAlarmNotification(getString(R.string.alarm_shell_lower_limit));
                                    }
                                }
                            } else {
                                temperStatus = getString(R.string.alarm_up);
                                shellTempText.setTextColor(getResources().getColor(R.color.red));
                                if (alarmDialog != null && !alarmDialog.isShowing()) {
                                    if (alarmDialog.getContentView() != null && !alarmDialog.getContentView().getText().toString().equals(getString(R.string.alarm_shell_upper_limit))) {
                                        showAlarmNotification(getString(R.string.alarm_shell_upper_limit));
                                    }
                                }
                            }
                            shellTempText.setText(temperStatus);

                            // 预计完成时间
                            if (deviceModel.getmEstimatedFinishTime() == -1) {
                                finishTimeText.setText(getString(R.string.finish_time) + "-- " + getString(R.string.time_minute));
                            } else {
                                finishTimeText.setText(getString(R.string.finish_time) + deviceModel.getmEstimatedFinishTime() + " " + getString(R.string.time_minute));
                            }
                            break;
                        // Stores the interval on the current model so status frames keep it (see
                        // the copy above), and shows its label.
                        case 0x34:
                            deviceModel.setmIntervalTime(newModel.getmIntervalTime());
                            String intervalLabel = IntervalCodec.getIntervalLabel(deviceModel.getmIntervalTime());
                            intervalText.setText(intervalLabel);
                            break;
                    }
                }
                break;
            // First record page: stores its entries, opens the progress dialog sized to the
            // device's total count, then either asks for the next page or saves at once when this
            // page already holds everything.
            case 8: // readData
                if (msg.getData() != null) {
                    BlueToothDataModel model = (BlueToothDataModel) msg.obj;
                    Log.i("MESSAGE_SHOW_DIALOG", "readData value-> " + model.getRecordCount());
                    List<BleRecordDataModelDto> lstRecord = new ArrayList<>();
                    lstRecord = model.getBleRecordDataModelDtos();
                    // Entries are added before `recordCount` is read, so the comparison below
                    // already includes this page.
                    recordList.addAll(lstRecord);
                    int recordCount = model.getRecordCount();
                    // A count of 0 or less means the device has no stored records, so only a toast
                    // is shown.
                    if (recordCount > 0) {
                        readingDialog = new MaterialDialog.Builder(context)
                                .title(R.string.dialog_reading_data_title)
                                .content(R.string.dialog_reading_data_content)
                                .progress(false, recordCount, true)
                                .cancelable(false)
                                .negativeText(R.string.dialog_cancel)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        final byte[] str = new byte[1];
                                        str[0] = 0x31;
                                        byte[] datasend = BleDataParser.buildCommand(0x03, str);
                                        sendCommand(datasend);
                                        readCancelled = true;
                                        readingDialog.cancel();
                                        recordList.clear();
                                    }
                                })
                                .show();

                        // Total records above the collected ones means more pages remain. If each
                        // page carried 100 entries and the total were 250, the first and second
                        // pages would each request another, and the third (250 not above 250)
                        // would save.
                        if (recordCount > recordList.size()) {
                            try {
                                // Pauses 40 ms before the next request; an interrupt abandons the
                                // download without saving.
                                Thread.sleep(40);
                            } catch (InterruptedException e) {
                                return;
                            }
                            // Progress advances by the page size; command 0x01 with payload 0x30
                            // requests the next page unless the user cancelled.
                            readingDialog.incrementProgress(lstRecord.size());
                            if (!readingDialog.isCancelled()) {
                                byte[] str = new byte[1];
                                str[0] = 0x30;
                                byte[] datasend = BleDataParser.buildCommand(0x01, str);
                                sendCommand(datasend);
                            } else {
                                recordList.clear();
                            }
                        } else { // 读取完成
                            // Every entry has arrived: the dialog shows completion and closes, the
                            // progress dialog covers the save, and `saveRecords` writes the
                            // collected list.
                            readingDialog.incrementProgress(lstRecord.size());
                            readingDialog.setContent(R.string.dialog_reading_data_content_complete);
                            readingDialog.cancel();
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                            saveRecords();
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.toast_reading_data_empty));
                    }

                }
                break;
            // Later record pages follow the same steps as code 8 but reuse the open progress
            // dialog; a cancelled dialog discards everything collected so far.
            case 9: // 继续读取数据
                if (msg.getData() != null) {
                    BlueToothDataModel model = (BlueToothDataModel) msg.obj;
                    Log.i("MESSAGE_GET_DEVICE_DATA", "readData value-> " + model.getRecordCount());
                    // `readingDialog` was created by code 8, which always comes first because code
                    // 9 is chosen only when entries are already stored.
                    if (readingDialog.isCancelled()) {
                        recordList.clear();
                        return;
                    }
                    List<BleRecordDataModelDto> lstRecord = new ArrayList<>();
                    lstRecord = model.getBleRecordDataModelDtos();
                    recordList.addAll(lstRecord);
                    int recordCount = model.getRecordCount();
                    if (recordCount > 0) {
                        if (recordCount > recordList.size()) {
                            try {
                                Thread.sleep(40);
                            } catch (InterruptedException e) {
                                return;
                            }
                            readingDialog.incrementProgress(lstRecord.size());
                            if (!readingDialog.isCancelled()) {
                                byte[] str = new byte[1];
                                str[0] = 0x30;
                                byte[] datasend = BleDataParser.buildCommand(0x01, str);
                                sendCommand(datasend);
                            } else {
                                recordList.clear();
                            }
                        } else { // 读取完成
                            readingDialog.incrementProgress(lstRecord.size());
                            readingDialog.setContent(R.string.dialog_reading_data_content_complete);
                            readingDialog.cancel();
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                            saveRecords();
                        }
                    } else {
                        // A page reporting zero total records ends the download with the
                        // completion toast and no save.
                        ToastUtils.showToastResource(R.string.dialog_reading_data_content_complete);
                    }
                }
                break;
            // Disconnect handling: if Bluetooth is off, the screen closes at once; otherwise it
            // closes only when the disconnected address is this device. Both paths cancel the
            // chart task first.
            case 7:
                if (!BleUtils.isBluetoothEnabled(context)) { // 蓝牙被关闭，返回首页并提示
                    ToastUtils.showToast(getString(R.string.phone_ble_closed));
                    if (scheduler != null) {
                        if ((scheduledTask != null) && (!scheduledTask.isCancelled())) {
                            scheduledTask.cancel(true);
                        }
                    }
                    finish();
                } else {
                    Bundle bundle = null;
                    bundle = msg.getData();
                    if (bundle != null) {
                        String address = bundle.getString("disconnectedDevice");
                        if (!TextUtils.isEmpty(address) && address.equals(mac)) {
                            Toast.makeText(context, getString(R.string.toast_device_disconnected1), Toast.LENGTH_SHORT).show();
                            if (scheduler != null) {
                                if ((scheduledTask != null) && (!scheduledTask.isCancelled())) {
                                    scheduledTask.cancel(true);
                                }
                            }
                            finish();
                        }
                    }
                }
                break;
            // Connect handling: for this device, starts the chart task with no initial delay and a
            // period of `liveTrendInterval` seconds; each tick only posts message 4, so the chart
            // is updated on the handler.
            case 5:
                Bundle bundle = null;
                bundle = msg.getData();
                if (bundle != null) {
                    String address = bundle.getString("connectedDevice");
                    if (!TextUtils.isEmpty(address) && address.equals(mac)) {
                        if (scheduler != null) {
                            scheduledTask = scheduler.scheduleAtFixedRate(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(tag, "schedule task called!");
                                    handler.sendEmptyMessage(4);
                                }
                            }, 0, liveTrendInterval, TimeUnit.SECONDS);
                        }
                    }
                }
                break;
            // Adds the latest pressure to the chart only while the device is still connected and
            // the value is below 65535, so ticks after a silent disconnect add nothing.
            case 4: // 将真空值添加到图中去
                List<String> mConnectedDevices = new ArrayList<>();
                mConnectedDevices = SmartBluetoothManager.getConnectedAddresses();
                if (!TextUtils.isEmpty(mac) && mConnectedDevices.contains(mac)) {
                    float pres = deviceModel.getPressure();
                    if (pres < 65535) {
                        vacuumChart.addEntry(pres);
                    }
                }
                break;
        }
    }

    /**
     * Stores the downloaded entries as one database row: device identity, the time span between
     * the first and last entry, a creation time in seconds, and the entries as JSON;
     * `onRecordsSaved` is called whether or not the insert succeeds.
     */
    void saveRecords() {
        Log.i(tag, "saveDeviceRecordData called");
        // Device type is read per address from preferences, with 0x30 as the default.
        final int deviceType = PreferenceUtils.getInt(this, mac + "_type", 0x30);
        int currentRows = 0;
        long interval = 0;
        // Uses the first and last entries as the start and end of the recording, so it relies on
        // `recordList` being in time order.
        String startTime = recordList.get(0).getRecordTime();
        String endTime = recordList.get(recordList.size() - 1).getRecordTime();
        try {
            Date start;
            Date end;
            long start_time = 0;
            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            start = sdf.parse(startTime);
            end = sdf.parse(endTime);
            // Span in whole seconds; entries at 10:00:00 and 10:05:30 on the same day give 330. A
            // parse failure leaves the span at 0 and the row is still saved.
            start_time = start.getTime() / 1000;
            interval = end.getTime() / 1000 - start_time;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, e.getLocalizedMessage(), e);
        }
        BleRecordDataModel model = new BleRecordDataModel();
        Gson gson = new Gson();
        // Serialised before `recordList` is cleared in `onRecordsSaved`.
        String json = gson.toJson(recordList);

        try {
            model.setMac(mac);
            model.setName(deviceName);
            model.setDeviceType(deviceType);
            model.setDeviceId(deviceId);
            model.setUuid(deviceUuid);
            model.setRecordTime(interval);
            long currentTime = System.currentTimeMillis() / 1000;
            model.setCreateTime(currentTime);
            model.setPressureJson(json);
            model.setDataSource("deviceRecord");
            model.setJobId(-1);
            // Record id made of the creation second, an underscore and four random digits; a
            // creation second of 1000 gives "1000_" followed by four digits.
            model.setRecordUuid(currentTime + "" + "_" + RandomUtils.randomDigits(4));
            // The inserted row count decides in `onRecordsSaved` whether the user is offered the
            // chart or shown a failure toast.
            currentRows = recordDao.insert(model);
            Log.i(tag, "saveRows" + currentRows);
            onRecordsSaved(currentRows);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(tag, e.getLocalizedMessage(), e);
            onRecordsSaved(currentRows);
        }
    }

    /**
     * Takes a copy before clearing `recordList`, so the dialog callbacks still hand the downloaded
     * data to the chart screen after the list is emptied for the next download.
     */
    void onRecordsSaved(int currentRows) {
        final List<BleRecordDataModelDto> dataModels = new ArrayList<>(recordList);
        recordList.clear();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // After a successful save, confirming sends command 0x08 (no payload) before opening the
        // chart, and declining only opens the chart; a failed save shows a toast instead.
        if (currentRows > 0) {
            new MaterialDialog.Builder(context)
                    .title(R.string.action_remote_clean_all)
                    .content(R.string.dialog_clean_all_content)
                    .positiveText(R.string.dialog_sure)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            byte[] sendValue = BleDataParser.buildCommand(0x08, null);
                            sendCommand(sendValue);
                            Map<String, Object> params = new HashMap<>();
                            params.put("name", deviceName);
                            params.put("data", dataModels);
                            ActivityNavigator.startActivity(context, DataChartActivity_.class, params);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("name", deviceName);
                            params.put("data", dataModels);
                            ActivityNavigator.startActivity(context, DataChartActivity_.class, params);
                        }
                    }).show();
        } else {
            ToastUtils.showToast(getString(R.string.toast_save_to_db));
        }
    }


    /**
     * Posts a system notification for an alarm and then shows the in-app alarm with the vibration
     * and sound preferences, both on by default.
     */
    @SuppressLint("NewApi")
    private void showAlarmNotification(String content) {
        boolean openVibrate = PreferenceUtils.getBoolean(context, "pref_vibrate", true);
        boolean openSound = PreferenceUtils.getBoolean(context, "pref_sound", true);

        NotificationManager mNManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //实例化点击之后的intent
        Intent mIntent = new Intent(SVPDetailActivity.this, SVPDetailActivity_.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The app name resource id serves as the request code, and `FLAG_UPDATE_CURRENT` makes
        // each alarm replace the extras of the same pending intent; `SINGLE_TOP` reuses this
        // screen if it is on top.
        PendingIntent contentItent = PendingIntent.getActivity(SVPDetailActivity.this,
                R.string.app_name, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(SVPDetailActivity.this);
        builder.setContentIntent(contentItent).setSmallIcon(R.drawable.ic_alert)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_alert))
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);

        String ticker = getString(R.string.alarm_notification_ticker);
        String contentTitle = getString(R.string.title_alarm);
        String contentText = content;
        builder.setTicker(ticker).setContentTitle(contentTitle).setContentText(contentText);

        Notification notication = null;

        // `build()` exists from API 16; older versions fall back to `getNotification()`.
        if (Build.VERSION.SDK_INT >= 16) {
            notication = builder.build();
        } else {
            notication = builder.getNotification();
        }
        notication.flags |= Notification.FLAG_AUTO_CANCEL;

        // Uses the current count as the id, then increments it for the next alarm.
        mNManager.notify(notificationCount++, notication);

        showAlarm(openVibrate, openSound, content);
    }

    /**
     * Always replaces the dialog text, but shows the dialog and starts vibration and sound only
     * while `alarmShown` is false, so later alarms only change the text of a dialog that is not
     * showing.
     */
    private void showAlarm(boolean openVibrate, boolean openSound, String content) {
        alarmDialog.setContent(content);
        if (!alarmShown) {
            alarmDialog.show();
            alarmShown = true;
            // Vibration starts only when enabled in preferences and not already running; the
            // pattern and repeat index are passed to `VibrationUtils`.
            if (openVibrate && !alarmVibrating) {
                long[] pattern = {1000, 1000, 1000, 1000};
                VibrationUtils.vibratePattern(this, pattern, 2);
                alarmVibrating = true;
            }

            if (openSound && !alarmSoundPlaying) {
                playAlarmSound();
            }

        }

    }

    /**
     * Plays the bundled ring sound on the ring stream in a loop until `stopAlarmSound` runs. Any
     * failure is only printed, so `alarmSoundPlaying` stays false and a later alarm may try again.
     */
    private void playAlarmSound() {
        try {
            Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.ringring);
            alarmPlayer = new MediaPlayer();
            alarmPlayer.setDataSource(this.context, uri);
            alarmPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            alarmPlayer.setLooping(true);
            alarmPlayer.prepare();
            alarmPlayer.start();
            alarmSoundPlaying = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops and releases the player only when `isPlaying()` reports true, and only that path
     * clears `alarmSoundPlaying`.
     */
    private void stopAlarmSound() {
        if (alarmPlayer != null) {
            boolean isPlaying = false;
            // If `isPlaying()` throws `IllegalStateException`, a fresh unstarted player replaces
            // it and `isPlaying` stays false, so nothing is stopped on that path.
            try {
                isPlaying = alarmPlayer.isPlaying();
            } catch (IllegalStateException e) {
                // isPlaying() 可能抛出 IllegalStateException，此时重建播放器
                alarmPlayer = null;
                alarmPlayer = new MediaPlayer();
            }
            if (isPlaying) {
                alarmPlayer.stop();
                alarmPlayer.release();
                alarmSoundPlaying = false;
            }
        }
    }

    /**
     * Cancels every notification of the app and stops vibration and sound; `onDestroy` calls it so
     * no alarm outlives the screen.
     */
    private void clearAlarms() {
        NotificationManager mNManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNManager != null) {
            mNManager.cancelAll();
        }
        VibrationUtils.cancelVibration(this);
        stopAlarmSound();
    }


    /**
     * Writes the new name to the first device row with this address, which also gets a fresh
     * last-time in seconds and sync state 0, then renames every saved record of that address and
     * shows the result of the device update. With no device row, no records change and no toast
     * appears.
     */
    void updateDeviceName() {
        Log.i(tag, "saveOrUpdateDevices called");
        int currentRows = 0;
        long currentTime = System.currentTimeMillis() / 1000;
        try {
            List<BlueToothModel> currentDevices = blueToothDao.queryByField("mac", mac);
            if (currentDevices != null && currentDevices.size() > 0) {
                BlueToothModel model = currentDevices.get(0);
                model.setName(deviceName);
                model.setLasttime(currentTime);
                model.setSyncState(0);

                currentRows = blueToothDao.update(model);
                Log.i(tag, "updateRows" + currentRows);


                List<BleRecordDataModel> recordDataModels = recordDao.queryByField("mac", mac);
                if (recordDataModels != null && recordDataModels.size() > 0) {
                    for (BleRecordDataModel record : recordDataModels) {
                        record.setName(deviceName);
                        int currentRecordRows = recordDao.update(record);
                        Log.i(tag, "updateRecordRows" + currentRecordRows);
                    }
                }
                showRenameResult(currentRows);

            }

        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(tag, e.getLocalizedMessage(), e);
        }
    }


    void showRenameResult(int currentRows) {
        if (currentRows > 0) {
            ToastUtils.showToast(getString(R.string.toast_rename_device_success));
        } else {
            ToastUtils.showToast(getString(R.string.toast_rename_device_failed));
        }
    }

    /**
     * Reloads the name from the database when the "rename" preference is true, so a rename made on
     * another screen appears here; this method does not reset the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isRenameSuccess = PreferenceUtils.getBoolean(context, "rename", false);
        if (isRenameSuccess) {
            List<BlueToothModel> deviceModels = null;
            try {
                deviceModels = blueToothDao.queryByField("mac", mac);
                if (deviceModels != null && deviceModels.size() > 0) {
                    BlueToothModel blueToothModel = deviceModels.get(0);
                    deviceName = blueToothModel.getName();
                    deviceNameText.setText(deviceName);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the chart task and the scheduler, then clears alarms; `scheduler` is set to null so
     * later disconnect handling skips the cancel.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scheduler != null) {
            if ((scheduledTask != null) && (!scheduledTask.isCancelled())) {
                scheduledTask.cancel(true);
            }
            scheduler.shutdownNow();
            scheduler = null;
        }
        clearAlarms();
    }



}
