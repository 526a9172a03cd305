/*
 * Callback for GATT connection state changes, with status and new state.
 */
package com.smart.ble.callback;

import android.bluetooth.BluetoothGatt;

public interface GattConnectionListener {

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);
}
