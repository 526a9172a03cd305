/*
 * Builds outgoing frames and checks and decodes incoming ones; buildCommand and parseRecord share
 * the private checksum, which sums the header and body bytes. parseRecord dispatches on the AT
 * type byte. The 0x33 branch stores the device type in preferences under mac + "_type", and the
 * 0x35 branch reads it back. A device's 0x33 frame must therefore arrive before its stored records
 * decode with the right type; until then 0x30 is used.
 */
package com.priteren.pgw.ble.model;

import android.content.Context;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.smart.ble.util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 蓝牙帧的组包与解析。
 * 帧格式（双向相同）：FF | LEN | BODY[LEN] | CHK | 55 | AA，CHK = (0xFF + LEN + ΣBODY) & 0xFF。
 * 下发：BODY = CMD + DATA。
 * 上报：BODY[0] = AT 类型，BODY[1..6] = 设备 UUID，其后为各类型字段（偏移均相对 BODY）。
 */
public class BleDataParser {

    /**
     * 改名命令码
     */
    public static final int CMD_RENAME = 0x0C;

    /**
     * 组一条下发命令，data 可为 null。
     */
    public static byte[] buildCommand(int cmd, byte[] data) {
        // Example: cmd 0x0C with data {0x01} gives len 2 and the seven-byte frame FF 02 0C 01 0E
        // 55 AA, where 0x0E is the low byte of 0xFF+0x02+0x0C+0x01.
        int dataLen = data == null ? 0 : data.length;
        int len = 1 + dataLen;
        byte[] frame = new byte[len + 5];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) len;
        frame[2] = (byte) cmd;
        if (dataLen > 0) {
            System.arraycopy(data, 0, frame, 3, dataLen);
        }
        // LEN counts the command byte plus data, so the checksum follows the body at index len+2.
        // LEN must fit in one byte, which limits data to 254 bytes.
        frame[len + 2] = checksum(frame, len);
        frame[len + 3] = (byte) 0x55;
        frame[len + 4] = (byte) 0xAA;
        return frame;
    }

    /**
     * 改名命令，名称按 UTF-8 发送。
     */
    public static byte[] buildRenameCommand(String name) {
        // LEN gets the byte count, not the character count: a name of two three-byte characters
        // sends six data bytes.
        return buildCommand(CMD_RENAME, name.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 校验并解析一帧上报数据；帧不完整、校验和不符或类型未知时返回 null。
     * 0x33 帧会把设备类型写入 mac + "_type"。
     */
    public static BlueToothDataModel parseRecord(Context context, byte[] frame, String mac) {
        // Five bytes is the smallest frame: header, LEN, checksum and the two trailer bytes.
        if (frame == null || frame.length < 5 || frame[0] != (byte) 0xFF) {
            return null;
        }
        int len = u(frame[1]);
        // LEN below 7 is rejected because the body must hold the type byte and six UUID bytes. The
        // array may be longer than one frame, and only its first len+5 bytes are read.
        if (len < 7 || frame.length < len + 5 || frame[len + 3] != (byte) 0x55 || frame[len + 4] != (byte) 0xAA
                || frame[len + 2] != checksum(frame, len)) {
            return null;
        }
        // b holds just the body, so the offsets below match the BODY offsets in the class comment.
        byte[] b = Arrays.copyOfRange(frame, 2, 2 + len);
        int atType = u(b[0]);
        byte[] uuid = Arrays.copyOfRange(b, 1, 7);

        // Bodies of 28 or more bytes carry the extended field set; 17 to 27 bytes give the short
        // form.
        if (atType == 0x33 && len >= 17) {
            int devinfo = u(b[7]);
            PreferenceUtils.putInt(context, mac + "_type", devinfo);
            byte[] pressure = Arrays.copyOfRange(b, 9, 11);
            byte[] temperature = Arrays.copyOfRange(b, 14, 16);
            if (len >= 28) {
                return new BlueToothDataModel(uuid, atType, devinfo, u(b[8]), pressure, u(b[11]), u(b[12]), null,
                        u(b[13]), temperature, u(b[16]), u(b[17]), u(b[18]), u(b[19]), u(b[20]), u(b[21]),
                        u(b[22]), u(b[23]), ByteUtils.bytesToShort(new byte[]{b[24], b[25]}), u(b[26]), u(b[27]));
            }
            return new BlueToothDataModel(uuid, atType, devinfo, u(b[8]), pressure, u(b[11]), u(b[12]), null,
                    u(b[13]), temperature, u(b[16]));
        } else if (atType == 0x34 && len >= 13) {
            if (len >= 23) {
                return new BlueToothDataModel(uuid, atType, u(b[7]), u(b[8]), u(b[9]), u(b[10]), u(b[11]), u(b[12]),
                        Arrays.copyOfRange(b, 13, 15), Arrays.copyOfRange(b, 15, 17), Arrays.copyOfRange(b, 17, 19),
                        Arrays.copyOfRange(b, 19, 21), Arrays.copyOfRange(b, 21, 23));
            }
            return new BlueToothDataModel(uuid, atType, u(b[7]), u(b[8]), u(b[9]), u(b[10]), u(b[11]), u(b[12]));
        } else if (atType == 0x35 && len >= 10) {
            // Big-endian: bytes 0x01 0x02 give 258.
            int total = u(b[7]) * 256 + u(b[8]);
            // Each record is 14 bytes from body offset 10, and the count is capped by how many
            // whole records fit: with len 38 only 2 fit, so a claimed count of 5 yields 2.
            int count = Math.min(u(b[9]), (len - 10) / 14);
            // 记录里的压力按设备类型换算，与实时值相同
            int devinfo = PreferenceUtils.getInt(context, mac + "_type", 0x30);
            List<BleRecordDataModelDto> records = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int o = 10 + i * 14;
                // Record bytes 0..5 are the time read by formatTime. The rest fill the same
                // constructor positions as the short 0x33 form, with 0 in the one slot a record
                // lacks.
                BlueToothDataModel value = new BlueToothDataModel(uuid, atType, devinfo, u(b[o + 6]),
                        Arrays.copyOfRange(b, o + 7, o + 9), u(b[o + 9]), 0, null,
                        u(b[o + 10]), Arrays.copyOfRange(b, o + 11, o + 13), u(b[o + 13]));
                BleRecordDataModelDto dto = new BleRecordDataModelDto();
                dto.setMac(mac);
                // The record time is kept as formatted text.
                dto.setRecordTime(formatTime(b, o));
                dto.setPressure(value.getPressure());
                dto.setPressureUnit(value.getmPressureUnit());
                dto.setTemperature(value.getTemperature());
                dto.setTemperUnit(value.getmTemperUnit());
                records.add(dto);
            }
            return new BlueToothDataModel(uuid, atType, total, records);
        } else if (atType == 0x36 && len >= 13) {
            // A 0x36 body carries only the six time bytes after the UUID.
            return new BlueToothDataModel(uuid, atType, formatTime(b, 7));
        }
        // Unknown types and known types with too short a body both end here.
        return null;
    }

    /**
     * 6 字节 yy MM dd HH mm ss，每字节的十六进制数字即十进制数字（0x45 表示 45）。
     */
    private static String formatTime(byte[] b, int o) {
        return String.format("20%02X-%02X-%02X %02X:%02X:%02X", b[o], b[o + 1], b[o + 2], b[o + 3], b[o + 4], b[o + 5]);
    }

    private static byte checksum(byte[] frame, int len) {
        int sum = 0;
        for (int i = 0; i < len + 2; i++) {
            // Bytes are added as signed values; the cast keeps only the low eight bits, which
            // equal those of the unsigned sum, so 0xFF counted as -1 gives the same checksum.
            sum += frame[i];
        }
        return (byte) sum;
    }

    /**
     * Maps a byte to 0..255, for example (byte) 0xFF to 255.
     */
    private static int u(byte b) {
        return ByteUtils.unsignedByteToInt(b);
    }
}
