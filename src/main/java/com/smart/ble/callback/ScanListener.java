/*
 * Callbacks for each scan result with raw record, plus scan start and stop.
 */
package com.smart.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {

    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    public void onScanStart();

    public void onScanStop();
}
