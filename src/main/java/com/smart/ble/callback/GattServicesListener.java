/*
 * Callback after GATT service discovery, with status and service count.
 */
package com.smart.ble.callback;

import android.bluetooth.BluetoothGatt;

public interface GattServicesListener {

    public void onServicesDiscovered(BluetoothGatt gatt, int status, int numberOfServices);
}
