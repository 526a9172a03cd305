/*
 * Callback for when a connected Bluetooth device disconnects, with an error code.
 */
package com.smart.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface DeviceDisconnectListener {

    public void onDeviceDisconnected(BluetoothDevice remoteDevice, int errorCode) ;





}
