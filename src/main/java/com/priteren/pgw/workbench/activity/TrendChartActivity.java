/*
 * Plots live readings from one Bluetooth device on a line chart. onFirstLinkClicked reads the
 * device address, name and units from the launch intent, the update interval from preferences, and
 * the device type stored for that address, then builds a one- or two-line chart and formats its
 * axes. Bluetooth callbacks turn connection changes and notified bytes into handler messages.
 * dispatchMessage parses notified records into dataModel and, once the device reports connected,
 * starts a fixed-rate task that posts code 4 to append the latest values. That task is cancelled
 * on disconnection and in onDestroy.
 */
package com.priteren.pgw.workbench.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleDataParser;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.utils.DynamicLineChartManager;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.ResourceText;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.uuid.GattServiceUuids;
import com.smart.ble.service.SmartBluetoothManager;
import com.smart.ble.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TrendChartActivity extends BaseBTActivity implements DeviceFoundListener, NotifyDataListener, ScanListener, DeviceDisconnectListener {


    /**
     * Assigned by the view-binding subclass once the layout is set; null before that.
     */
    Toolbar toolbar;

    TextView titleView;

    LineChart chart;
    private Typeface typeface;
    TextView updateIntervalView;
    /**
     * Seconds between chart ticks, used as the fixed-rate period; ScheduledExecutorService rejects
     * a period of zero or less.
     */
    private long updateInterval;
    TextView deviceNameView;
    private String macAddress = null;
    /**
     * Device type code: 50 and 51 get a pressure-and-temperature chart, 48 and 49 a single
     * pressure line, and other codes a single line with the vacuum label. Replaced from
     * preferences during setup.
     */
    private int deviceType = 48;
    private String deviceName = null;
    /**
     * Unit codes taken from the launch intent, 48 when the extra is absent; the axis formatters
     * and lower limits use them.
     */
    private int pressUnit = 48;
    private int temperUnit = 48;

    /**
     * Reused buffer for one two-line sample, with pressure at index 0 and temperature at index 1;
     * it is cleared before each tick.
     */
    private List<Float> pressureValues = new ArrayList<>();

    /**
     * Legend labels and line colours in matching order, filled only for the two-line chart.
     */
    private List<String> legendLabels = new ArrayList<>();
    private List<Integer> lineColors = new ArrayList<>();

    private DynamicLineChartManager chartHelper;
    private ScheduledFuture<?> scheduledTask;
    private ScheduledExecutorService executor;
    /**
     * Latest accepted record. It starts as a new empty model so that a tick arriving before any
     * data still has something to read.
     */
    private BlueToothDataModel dataModel;

    @Override
    protected void dispatchMessage(Message msg) {

        // Message codes: 4 is a chart tick, 5 a connected device, 6 notified bytes, and 7 a
        // disconnected device. Each case compares the address with macAddress, so messages about
        // other devices do nothing.
        switch (msg.what) {


            case 4:

                List<String> connectedDevices = SmartBluetoothManager.getConnectedAddresses();
                // A tick is dropped unless the chosen device is currently in the connected list.
                if (!TextUtils.isEmpty(macAddress) && connectedDevices.contains(macAddress)) {
                    // Only types 50 and 51 pass this range check.
                    if (deviceType > 49 && deviceType < 52) {
                        pressureValues.clear();
                        float pressure = dataModel.getPressure();

                        float temperature = dataModel.getTemperature();
                        // Readings at or above these limits count as invalid. In the two-line
                        // chart they become NaN so both series still get an entry; for example,
                        // pressure 70000 with temperature 25 adds [NaN, 25].
                        if (pressure < 65535) {
                            pressureValues.add(pressure);
                        } else {
                            pressureValues.add(Float.NaN);
                        }
                        if (temperature < 999) {
                            pressureValues.add(temperature);
                        } else {
                            pressureValues.add(Float.NaN);
                        }
                        chartHelper.addEntries(pressureValues);
                    } else {

                        // In single-line mode an invalid pressure is skipped entirely, so that
                        // tick adds no point.
                        float pressure = dataModel.getPressure();
                        if (pressure < 65535) {
                            chartHelper.addEntry(pressure);
                        }

                    }
                }
                break;
            case 5:

                Bundle connectedBundle = msg.getData();
                if (connectedBundle != null) {
                    String address = connectedBundle.getString("connectedDevice");
                    if (!TextUtils.isEmpty(address) && address.equals(macAddress)) {

                        if (executor != null) {
                            // Fires immediately and then every updateInterval seconds on a pool
                            // thread. It only posts code 4, so the chart is updated through the
                            // handler rather than from the pool thread.
                            scheduledTask = executor.scheduleAtFixedRate(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(tag, "schedule task called!");
                                    handler.sendEmptyMessage(4);
                                }
                            }, 0, updateInterval, TimeUnit.SECONDS);
                        }
                    }
                }
                break;

            case 6:
                if (msg.obj != null) {
                    String address = (String) msg.obj;
                    if (address.equals(macAddress)) {
                        Bundle bundle = msg.getData();
                        if (bundle == null) {
                            Log.e(tag, "has no received data!");
                            return;
                        }
                        byte[] receiveData = bundle.getByteArray("receiveData");

                        // A null result keeps the previous model. A parsed record replaces
                        // dataModel only when its type is 51; any other type ends handling here.
                        BlueToothDataModel dataModel = BleDataParser.parseRecord(context, receiveData, address);
                        if (dataModel != null) {
                            int deviceType = dataModel.getmAtType();
                            if (deviceType == 51) {
                                this.dataModel = dataModel;
                            } else {
                                return;
                            }
                        }
                    }
                }
                break;

            case 7://设备连接断开
                // Shows a toast and cancels the periodic task with interruption. The executor is
                // not shut down, so a later connected message can schedule the task again.
                Bundle disconnectedD = msg.getData();
                if (disconnectedD != null) {
                    String address = disconnectedD.getString("disconnectedDevice");
                    if (!TextUtils.isEmpty(address) && address.equals(macAddress)) {
                        ToastUtils.showToast(getString(R.string.toast_device_disconnected1));
                        if (executor != null) {

                            if (scheduledTask != null && !scheduledTask.isCancelled()) {
                                scheduledTask.cancel(true);
                            }
                        }
                    }
                }
                break;

            default:
                break;

        }
    }


    /**
     * Sets up the whole screen from the intent, preferences and view fields. It must run after the
     * views are bound, which is why TrendChartActivity_ calls it from onViewChanged.
     */
    void onFirstLinkClicked() {

        setupToolbar(toolbar, getString(R.string.title_live_trending), true, titleView);


        Intent startIntent = getIntent();
        if (startIntent != null) {
            macAddress = startIntent.getStringExtra("mac");
            deviceName = startIntent.getStringExtra("deviceName");
            pressUnit = startIntent.getIntExtra("pressUnit", 48);
            temperUnit = startIntent.getIntExtra("temperUnit", 48);
            deviceNameView.setText(deviceName);
        }

        //默认更新间隔1秒
        updateInterval = Long.parseLong(PreferenceUtils.getString(this, "pref_default_live_trend_interval", "1"));

        String rowTemplate = ResourceText.getStringById(context, R.string.trend_updating_at_1_second);
        // String.format fills the template's placeholder with the interval; an interval of 5, for
        // example, puts 5 into it.
        updateIntervalView.setText(String.format(rowTemplate, updateInterval));

        // The type is stored per device under the address followed by "_type". It falls back to
        // 48, which selects the single pressure line.
        this.deviceType = PreferenceUtils.getInt(this, macAddress + "_type", 48);

        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        // The pool has 10 core threads; the periodic tick task is scheduled on it when this device
        // reports connected.
        executor = new ScheduledThreadPoolExecutor(10,
                Executors.defaultThreadFactory());

        dataModel = new BlueToothDataModel();//init a new dataModel

        // The two-line manager takes legendLabels and lineColors in matching order: pressure in
        // red, temperature in blue.
        if (deviceType == 50 || deviceType == 51) {
            legendLabels.add(getString(R.string.pt_pressure));
            legendLabels.add(getString(R.string.pt_temperature));

            lineColors.add(Color.RED);
            lineColors.add(Color.BLUE);


            chartHelper = new DynamicLineChartManager(this, chart, legendLabels, lineColors);

        } else if (deviceType == 48 || deviceType == 49) {
            chartHelper = new DynamicLineChartManager(this, chart, getString(R.string.pt_pressure), Color.RED);
        } else {
            //真空
            chartHelper = new DynamicLineChartManager(this, chart, getString(R.string.title_vacuum), Color.RED);
        }

        XAxis xAxis = chart.getXAxis();
        xAxis.setTypeface(typeface);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);  //是否显示X坐标轴上的刻度竖线
        xAxis.setDrawAxisLine(true); //是否绘制坐标轴的线，即含有坐标的那条线
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true); //是否显示X坐标轴上的数值文本


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        // For types 50 and 51 the left axis shows temperature in blue, starting at that unit's
        // lower limit. Otherwise it shows pressure in red, starting at zero.
        if (deviceType > 49 && deviceType < 52) {
            leftAxis.setTextColor(Color.BLUE);
            leftAxis.setAxisMinimum(TemperatureUnitUtils.getTemperatureLowerLimit(temperUnit));

            leftAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return value + TemperatureUnitUtils.getTemperatureUnitName(temperUnit, TrendChartActivity.this);
                }


            });
        } else {
            leftAxis.setTextColor(Color.RED);
            leftAxis.setAxisMinimum(0f);

            leftAxis.setValueFormatter(new IAxisValueFormatter() {


                @Override
                public String getFormattedValue(float value, AxisBase axis) {

                    // For types 52 and 96 the value is rounded according to the unit. Code 53
                    // rounds to one decimal (12.345 becomes 12.3). Other codes above 51, except
                    // 55, are truncated (12.9 becomes 12.0). Codes up to 51, and 55, round to
                    // three decimals (1.23456 becomes 1.235). The unit name is then appended;
                    // other types show the raw float.
                    if (deviceType == 52 || deviceType == 96) {
                        if (pressUnit > 51 && pressUnit != 55) {
                            if (pressUnit == 53) {
                                value = Math.round(value * 10) / 10f;
                            } else {
                                value = (int) value;
                            }
                        } else {
                            value = Math.round(value * 1000) / 1000f;
                        }
                    }

                    return value + PressureUnits2.getPressureUnitName(deviceType, pressUnit, TrendChartActivity.this);
                }


            });
        }
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setTextColor(Color.RED);
        // The right axis always shows pressure, starting at the lower limit for this device type
        // and pressure unit.
        rightAxis.setAxisMinimum(PressureUnits2.getPressureLowerLimit(deviceType, pressUnit));
        rightAxis.setValueFormatter(new IAxisValueFormatter() {


            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // Same unit-based rounding as the left pressure formatter.
                if (deviceType == 52 || deviceType == 96) {
                    if (pressUnit > 51 && pressUnit != 55) {
                        if (pressUnit == 53) {
                            value = Math.round(value * 10) / 10f;
                        } else {
                            value = (int) value;
                        }
                    } else {
                        value = Math.round(value * 1000) / 1000f;
                    }
                }

                return value + PressureUnits2.getPressureUnitName(deviceType, pressUnit, TrendChartActivity.this);
            }


        });
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);


        // For types 52 and above, both minimums are forced to zero, replacing the pressure lower
        // limit set on the right axis above.
        if (deviceType >= 52) {
            leftAxis.setAxisMinimum(0);
            rightAxis.setAxisMinimum(0);
        }


    }

    @Override
    protected void onServiceReady() {


        // With an empty address nothing happens. If no device is connected at all, a connection is
        // started and the connect callback posts code 5 later. If this device is already
        // connected, code 5 is posted after one second and notifications are enabled. If other
        // devices are connected but not this one, nothing is done.
        List<String> connectedDevices = SmartBluetoothManager.getConnectedAddresses();
        if (TextUtils.isEmpty(macAddress)) {
            return;
        }
        if (connectedDevices == null || connectedDevices.isEmpty()) {
            SmartBluetoothManager.connect(macAddress);
        } else {
            if (connectedDevices.contains(macAddress)) {
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("connectedDevice", macAddress);
                msg.setData(bundle);
                handler.sendMessageDelayed(msg, 1000);

                // If either UUID is missing, the method returns before logging.
                if (GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid() != null && GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid() != null) {
                    //激活设备notify
                    SmartBluetoothManager.sendMessage(macAddress, GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(), GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid().toString());
                } else {
                    return;
                }

                Log.i(tag, "connected and start notify device:" + macAddress);
            }
        }




    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanStop() {

    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onDataNotify(String mac, byte[] data) {

        // Forwards the bytes as a code 6 message with the address in obj and the data under
        // "receiveData", as dispatchMessage case 6 expects.
        Log.i(tag, "onCharacteristicChanged called ," + "address:" + mac + ",receiveData:" + ByteUtils.bytesToHexWithColons(data));
        Message msg = new Message();
        msg.what = 6;
        msg.obj = mac;
        Bundle bundle = new Bundle();
        bundle.putByteArray("receiveData", data);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int state) {
        // Maps state changes to messages: disconnected posts 7 and connected posts 5, each
        // carrying the device address and sent after a one-second delay. The connecting and
        // disconnecting states only log.
        Log.i(tag, "onConnectionStateChange called");
        if (state == BluetoothProfile.STATE_DISCONNECTED) {

            Log.i(tag, "Disconnected from GATT server.");
            Message msg = new Message();
            msg.what = 7;//断开连接
            Bundle bundle = new Bundle();
            bundle.putString("disconnectedDevice", device.getAddress());
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 1000);

        } else if (state == BluetoothProfile.STATE_CONNECTING) {
            Log.i(tag, "Connecting to GATT server.");
        } else if (state == BluetoothProfile.STATE_CONNECTED) {
            Log.i(tag, "Connected to GATT server.");

            Message msg = new Message();
            msg.what = 5;//已连接
            Bundle bundle = new Bundle();
            bundle.putString("connectedDevice", device.getAddress());
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 1000);


        } else if (state == BluetoothProfile.STATE_DISCONNECTING) {

            Log.i(tag, "Disconnecting from GATT server.");
        }
    }


    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int status) {
        // Enables notifications for the given device by sending the two service UUID strings, the
        // same step onServiceReady takes for an already connected device; status is not used.
        Log.i(tag, "onServicesDiscovered called,and then you can communicate with this device");
        if (GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid() != null && GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid() != null) {
            //激活设备notify
            SmartBluetoothManager.sendMessage(device.getAddress(), GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(), GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid().toString());
        } else {
            return;
        }

        Log.i(tag, "connected and start notify device:" + device.getAddress());
    }

    @Override
    protected void onDestroy() {
        // Cancels the periodic task with interruption so it stops posting ticks once the screen is
        // gone.
        super.onDestroy();
        if (executor != null) {
            //任务取消掉
            if (scheduledTask != null && !scheduledTask.isCancelled()) {
                scheduledTask.cancel(true);
            }
        }
    }
}
