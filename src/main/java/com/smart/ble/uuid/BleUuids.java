/*
 * Holds the standard Bluetooth base UUID as a ParcelUuid constant.
 */
package com.smart.ble.uuid;

import android.os.ParcelUuid;

/**
 * 蓝牙基础 UUID
 */
public class BleUuids {

    public static final ParcelUuid BASE_SERVICE = ParcelUuid.fromString("00000000-0000-1000-8000-00805f9b34fb");
}
