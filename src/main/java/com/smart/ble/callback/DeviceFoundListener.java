/*
 * Callback for each found device, along with its signal strength.
 */
package com.smart.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface DeviceFoundListener {
    public void onDeviceFound(BluetoothDevice device,int RSSI);
}
