/*
 * Base for the refrigerant pages. It reads the saved fluid choice into fields that subclasses
 * share, and opens the selection page with the same mac scope. In live mode it asks one device for
 * notifications and forwards that device's 0x33 frames to onReading. The scan and connection
 * callbacks exist only to satisfy the listener interfaces and do nothing here.
 */
package com.priteren.pgw.ptchart.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleDataParser;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.service.SmartBluetoothManager;
import com.smart.ble.uuid.GattServiceUuids;

/**
 * P/T 图和冷热指示共用的部分：选择页保存的制冷剂，以及从工作台卡片进入（带 mac）时该设备的实时读数。
 */
public abstract class RefrigerantActivity extends BaseBTActivity implements DeviceFoundListener, NotifyDataListener, ScanListener, DeviceDisconnectListener {

    /**
     * Null or empty in manual mode; this decides both the preference key scope and whether
     * notifications are requested.
     */
    protected String macAddress;
    protected int deviceType = 48;
    protected String fluid;  //当前制冷剂，也是它的表名
    protected boolean hasBubble = false;  //是否有单独的泡点曲线

    /**
     * 读取选择页保存的制冷剂并显示名称和颜色：带 mac 时按设备保存，否则用公共的 preference_ 键。返回名称，没选过时为 null
     */
    protected String showPreferredFluid(TextView nameView, TextView colorView) {
        // Keys are scoped by this prefix, so every device and the menu page keep separate fluid
        // choices.
        String prefix = TextUtils.isEmpty(macAddress) ? "preference" : macAddress;
        String name = PreferenceUtils.getString(this, prefix + "_last_preferred_fluid", null);
        // A grey default gives parseColor a valid value when no colour was saved.
        String color = PreferenceUtils.getString(this, prefix + "_last_preferred_fluid_color", "#cccccc");
        hasBubble = PreferenceUtils.getBoolean(this, prefix + "_last_preferred_fluid_has_bubble", false);

        // With no saved name, a prompt string is shown, but null is still returned so callers can
        // tell that nothing was chosen.
        nameView.setText(TextUtils.isEmpty(name) ? getString(R.string.refrigerant_select_1) : name);
        colorView.setBackgroundColor(Color.parseColor(color));
        return name;
    }

    protected void openRefrigerantSelect() {
        Intent intent = new Intent(this, RefrigerantSelectActivity_.class);
        intent.putExtra("mac", macAddress);
        // fromMenu is true exactly when there is no mac, which matches the scope that
        // showPreferredFluid reads from.
        intent.putExtra("fromMenu", TextUtils.isEmpty(macAddress));
        startActivity(intent);
    }

    /**
     * 本页设备的一帧 0x33（51）读数；压力 65535、温度 999 及以上表示没有读数
     */
    protected abstract void onReading(BlueToothDataModel reading);

    @Override
    protected void onServiceReady() {
        //实时模式：打开该设备的数据通知（工作台只在设备已连接时打开本页）
        if (!TextUtils.isEmpty(macAddress)) {
            // Only with a mac: manual mode never subscribes, so onDataNotify does not get this
            // page's frames then.
            SmartBluetoothManager.sendMessage(macAddress, GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(),
                    GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid().toString());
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
        // Frames from other devices are dropped; in manual mode macAddress is null, so no frame
        // passes.
        if (!mac.equals(macAddress)) {
            return;
        }
        //只有 0x33（51）帧带压力和温度
        BlueToothDataModel reading = BleDataParser.parseRecord(context, data, mac);
        // A null parse result is skipped, and other frame types never reach onReading.
        if (reading != null && reading.getmAtType() == 51) {
            onReading(reading);
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int state) {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int status) {
    }
}
