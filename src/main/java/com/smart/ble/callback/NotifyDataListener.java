/*
 * Delivers notified data as raw bytes for the device with that MAC.
 */
package com.smart.ble.callback;

public interface NotifyDataListener {

    public void onDataNotify(String mac, byte[] data);
}
