/*
 * Static conversions between bytes, ints and hex text; multi-byte values are big-endian, and no
 * method checks array lengths.
 */
package com.smart.ble.util;

/**
 * 字节转换工具
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 两位大写十六进制，不丢前导 0
     */
    public static String bytesToHex(byte[] bytes) {
        // null gives an empty string instead of an exception.
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift and mask split each byte into nibbles regardless of sign: -1 (0xFF) gives
            // "FF", and 0x0A gives "0A".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 日志用：AA:BB:CC
     */
    public static String bytesToHexWithColons(byte[] bytes) {
        String hex = bytesToHex(bytes);
        StringBuilder sb = new StringBuilder();
        // Steps two hex digits at a time: {0xAA, 0xBB} gives "AA:BB", and an empty or null array
        // gives "".
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    public static int unsignedByteToInt(byte b) {
        // Reads the byte as unsigned: -1 becomes 255.
        return b & 0xFF;
    }

    /**
     * 有符号 16 位，高字节在前
     */
    public static short bytesToShort(byte[] bytes) {
        // Needs at least two bytes and reads only the first two: {0xFF, 0xFE} gives -2.
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }

    public static byte intToByte(int value) {
        // Keeps only the low 8 bits: 300 becomes 44.
        return (byte) value;
    }

    /**
     * 低 16 位，高字节在前
     */
    public static byte[] intToBytes(int value) {
        // Bits above 16 are dropped: 0x1234 gives {0x12, 0x34}, and 0x12345 gives {0x23, 0x45}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
