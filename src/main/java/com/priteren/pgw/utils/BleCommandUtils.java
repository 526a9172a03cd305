/*
 * Encodes settings chosen in the app into the short byte arrays used as BLE command parameters.
 * The unit, interval and on/off methods each map a small index to one ASCII digit byte, and leave
 * that byte 0 when the index is outside their table. getDeviceIdBytes builds its value from the
 * current date and time digits. Every method is static and no state is kept, so they can be called
 * in any order.
 */
package com.priteren.pgw.utils;

import android.text.TextUtils;

import com.priteren.common_module.prefs.DateUtils;
import com.priteren.common_module.prefs.HexUtils;

/**
 * BLE 命令参数转换工具
 *
 * <p>用于将业务层传入的索引或状态转换为协议所需的字节编码。
 */
public class BleCommandUtils {
    /**
     * 将单位索引 0..6 转换为单位码字节 0x30..0x36，其他为 0。
     *
     * @param unitIndex 单位索引
     * @return 单字节单位码
     */
    public static byte[] getPressureUnitBytes(int unitIndex) {
        // A new array starts at 0, so an index outside 0..6, such as -1 or 7, returns {0}. In
        // range the byte equals the regular code PressureUnits2.mapUnitCode gives for the same
        // index, e.g. 3 → 0x33 ('3').
        byte[] unitBytes = new byte[1];
        switch (unitIndex){
            case 0:unitBytes[0] = 0x30; break;
            case 1:unitBytes[0] = 0x31; break;
            case 2:unitBytes[0] = 0x32; break;
            case 3:unitBytes[0] = 0x33; break;
            case 4:unitBytes[0] = 0x34; break;
            case 5:unitBytes[0] = 0x35; break;
            case 6:unitBytes[0] = 0x36; break;
        }
        return unitBytes;
    }

    /**
     * 将单位索引 0..7 转换为单位码字节 0x30..0x37，其他为 0。
     *
     * @param unitIndex 单位索引
     * @return 单字节单位码
     */
    public static byte[] getVacuumUnitBytes(int unitIndex) {
        // Same scheme with index 7 added, matching mapUnitCode(52, i) for i in 0..7; 8 and above
        // return {0}.
        byte[] unitBytes = new byte[1];
        switch (unitIndex){
            case 0:unitBytes[0] = 0x30; break;
            case 1:unitBytes[0] = 0x31; break;
            case 2:unitBytes[0] = 0x32; break;
            case 3:unitBytes[0] = 0x33; break;
            case 4:unitBytes[0] = 0x34; break;
            case 5:unitBytes[0] = 0x35; break;
            case 6:unitBytes[0] = 0x36; break;
            case 7:unitBytes[0] = 0x37; break;
        }
        return unitBytes;
    }

    /**
     * 将单位索引 0..6 转换为单位码字节（特殊映射，跳过 0x32），其他为 0。
     *
     * @param unitIndex 单位索引
     * @return 单字节单位码
     */
    public static byte[] getUnitBytesC(int unitIndex) {
        // Index 0 encodes 0x36 and 0x32 is never produced. PressureUnits2.getUnitIndexFromKeyCode
        // decodes these bytes back to the same index, e.g. 6 → 0x37 → 6 and 0 → 0x36 → 0.
        byte[] unitBytes = new byte[1];
        switch (unitIndex){
            case 0:unitBytes[0] = 0x36; break;
            case 1:unitBytes[0] = 0x30; break;
            case 2:unitBytes[0] = 0x31; break;
            case 3:unitBytes[0] = 0x33; break;
            case 4:unitBytes[0] = 0x34; break;
            case 5:unitBytes[0] = 0x35; break;
            case 6:unitBytes[0] = 0x37; break;
        }
        return unitBytes;
    }

    /**
     * 将单位索引 0..6 转换为单位码字节 0x31..0x37，其他为 0。
     *
     * @param unitIndex 单位索引
     * @return 单字节单位码
     */
    public static byte[] getIntervalBytes(int unitIndex) {
        // Entries are index + 0x31, one above getPressureUnitBytes.
        byte[] unitBytes = new byte[1];
        switch (unitIndex){
            case 0:unitBytes[0] = 0x31; break;
            case 1:unitBytes[0] = 0x32; break;
            case 2:unitBytes[0] = 0x33; break;
            case 3:unitBytes[0] = 0x34; break;
            case 4:unitBytes[0] = 0x35; break;
            case 5:unitBytes[0] = 0x36; break;
            case 6:unitBytes[0] = 0x37; break;
        }
        return unitBytes;
    }

    /**
     * 将当前时间按 yyMMddHHmmss 拼接后转为 6 字节；时间为空时返回全 0。
     *
     * @return 6 字节时间数据
     */
    public static byte[] getDeviceIdBytes() {
        // Stays all zero when DateUtils returns null or an empty string.
        byte[] deviceId = new byte[6];
        final String currentTime = DateUtils.currentDateTime();
        if(!TextUtils.isEmpty(currentTime)){
            // Reads fixed offsets, so the string must be at least 19 characters with two-digit
            // fields at positions 2, 5, 8, 11, 14 and 17. The first two year digits are dropped,
            // and a shorter string throws StringIndexOutOfBoundsException.
            String year = currentTime.substring(2, 4);
            String month = currentTime.substring(5, 7);
            String day = currentTime.substring(8, 10);
            String hour = currentTime.substring(11, 13);
            String minute = currentTime.substring(14, 16);
            String second = currentTime.substring(17, 19);
            String time = year + month + day + hour + minute + second;
            // The 12 decimal digits are passed to HexUtils.hexToBytes as hex text, and its result
            // replaces the zero array.
            deviceId = HexUtils.hexToBytes(time);
        }
        return deviceId;
    }

    /**
     * 将开关状态 0/1 转换为字节 0x30/0x31，其他为 0。
     */
    public static byte[] getOnOffBytes(int onOrOff) {
        // 0 → '0' and 1 → '1'; any other value, such as 2, leaves the default 0 byte.
        byte[] oOB = new byte[1];
        switch (onOrOff){
            case 0:oOB[0] = 0x30; break;
            case 1:oOB[0] = 0x31; break;
        }
        return oOB;
    }
}
