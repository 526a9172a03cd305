/*
 * Holds ParcelUuid constants for GATT services, each a 16-bit value placed into the standard
 * Bluetooth base UUID. Generic Access, Generic Attribute, Device Information and Battery use
 * standard assigned numbers, and the other short values are named only by their hex.
 * SUPPORTED_SERVICES groups six of them, including the inherited BASE_SERVICE. DATA_SERVICE and
 * WRITE_CHARACTERISTIC are aliases of the FCFD and FCFE constants, so they compare equal to them.
 */
package com.smart.ble.uuid;

import android.os.ParcelUuid;

public class GattServiceUuids extends BleUuids {


    public static final ParcelUuid GENERIC_ACCESS_SERVICE = ParcelUuid.fromString("00001800-0000-1000-8000-00805f9b34fb");

    /**
     * Holds the same UUID as GENERIC_ACCESS_SERVICE, so equals() matches either constant.
     */
    public static final ParcelUuid GENERIC_ACCESS_SECONDARY_SERVICE = ParcelUuid.fromString("00001800-0000-1000-8000-00805f9b34fb");

    public static final ParcelUuid GENERIC_ATTRIBUTE_SERVICE = ParcelUuid.fromString("00001801-0000-1000-8000-00805f9b34fb");

    public static final ParcelUuid DEVICE_INFORMATION_SERVICE = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    public static final ParcelUuid PROPRIETARY_FEBA_SERVICE = ParcelUuid.fromString("0000feba-0000-1000-8000-00805f9b34fb");

    public static final ParcelUuid BATTERY_SERVICE = ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    /**
     * This is the one proprietary short UUID that appears in SUPPORTED_SERVICES.
     */
    public static final ParcelUuid PROPRIETARY_FCFD_SERVICE = ParcelUuid.fromString("0000fcfd-0000-1000-8000-00805f9b34fb");

    // BASE_SERVICE is inherited from BleUuids.
    public static final ParcelUuid[] SUPPORTED_SERVICES = new ParcelUuid[]{
            GENERIC_ACCESS_SECONDARY_SERVICE,
            GENERIC_ATTRIBUTE_SERVICE,
            DEVICE_INFORMATION_SERVICE,
            BASE_SERVICE,
            BATTERY_SERVICE,
            PROPRIETARY_FCFD_SERVICE
    };

    /**
     * Holds the same value as PROPRIETARY_FCFD_SERVICE, and so the same value as DATA_SERVICE.
     */
    public static final ParcelUuid PROPRIETARY_FCFD_SERVICE_ALT = ParcelUuid.fromString("0000fcfd-0000-1000-8000-00805f9b34fb");

    public static final ParcelUuid PROPRIETARY_FCFE_SERVICE = ParcelUuid.fromString("0000fcfe-0000-1000-8000-00805f9b34fb");

    /**
     * 数据服务和写特征，与 SVP 页面写入的一对相同
     */
    public static final ParcelUuid DATA_SERVICE = PROPRIETARY_FCFD_SERVICE;

    /**
     * Points to the same instance as PROPRIETARY_FCFE_SERVICE, even though this name is used for a
     * characteristic rather than a service.
     */
    public static final ParcelUuid WRITE_CHARACTERISTIC = PROPRIETARY_FCFE_SERVICE;

    /**
     * The FCF3, FCF4 and FCF5 constants are not part of SUPPORTED_SERVICES.
     */
    public static final ParcelUuid PROPRIETARY_FCF3_SERVICE = ParcelUuid.fromString("0000fcf3-0000-1000-8000-00805f9b34fb");

    public static final ParcelUuid PROPRIETARY_FCF4_SERVICE = ParcelUuid.fromString("0000fcf4-0000-1000-8000-00805f9b34fb");

    public static final ParcelUuid PROPRIETARY_FCF5_SERVICE = ParcelUuid.fromString("0000fcf5-0000-1000-8000-00805f9b34fb");

}
