package com.priteren.pgw.utils;

/**
 * BLE 指令帧构造工具类
 *
 * <p>帧结构为：[HEAD 1B][CMD 1B][TIME 4B]</p>
 *
 */
public class BleFrameUtils {

    /**
     * 构造指令帧：
     * [HEAD 1B][CMD 1B][TIME 4B]
     * 时间字段为当前 Unix 时间戳（秒）的大写 HEX 字符串转成的字节。
     *
     * @param command 命令码
     * @return 6 字节指令帧
     */
    public static byte[] buildFrame(byte command) {
        byte[] frame = new byte[6];

        int pos = 0;
        // 帧头：0xAA
        frame[pos++] = (byte) 0xAA;

        // 命令码（1 字节）：由业务层传入
        frame[pos++] = command;

        // 时间参数：以秒为单位的当前 Unix 时间戳，转 HEX 后按两位一字节写入
        long unixTimeSeconds = System.currentTimeMillis() / 1000L;
        // Upper case is required because hexCharToByte only finds uppercase digits; a lowercase
        // digit would give -1.
        String hex10 = Long.toHexString(unixTimeSeconds).toUpperCase();
        byte[] timeBytes5 = hexStringToBytes(hex10);

        // Four bytes remain after the header and command, so this fits only while the seconds
        // value has exactly 8 hex digits. Fewer digits leave trailing zero bytes.
        for(int i = 0; i<timeBytes5.length; i++) {
            frame[pos++] = timeBytes5[i];
        }
        return frame;
    }

    private static byte[] hexStringToBytes(String hex) {
        // An odd-length string drops its last digit.
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        char[] chars = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int hi = hexCharToByte(chars[i * 2]);
            int lo = hexCharToByte(chars[i * 2 + 1]);
            out[i] = (byte) ((hi << 4) + lo);
        }
        return out;
    }

    private static byte hexCharToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
