/*
 * Callbacks that receive GATT characteristic and descriptor events. The gatt and status values
 * come from the BluetoothGatt callback that delivers each event.
 */
package com.smart.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface GattCharacteristicListener {

    /**
     * Called when the remote device changes a characteristic value, for example through a
     * notification.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
}
