/*
 * Builds a frame from a device info code through PressureUnitIds and BleFrameUtils, and returns it
 * as uppercase hex text.
 */
package com.priteren.pgw.utils;

import com.smart.ble.util.ByteUtils;

/**
 * 设备信息码相关
 */
public class DeviceInfoUtils {

    /**
     * 按设备信息码生成新的设备 uuid（十六进制文本）：[0xAA][单位字节 ID][4 字节 Unix 时间]
     */
    public static String toPressureUnitId(int devInfo) {
        return ByteUtils.bytesToHex(BleFrameUtils.buildFrame(PressureUnitIds.toPressureUnitId(devInfo)));
    }
}
