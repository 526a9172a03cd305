/*
 * Callback for read results, carrying the gatt, a status and a count.
 */
package com.smart.ble.callback;

import android.bluetooth.BluetoothGatt;

public interface GattReadListener {

    public void onCharacteristicRead(BluetoothGatt gatt, int status, int numberOfServices);
}
