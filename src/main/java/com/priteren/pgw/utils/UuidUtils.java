/*
 * Converts hex text to bytes by delegating to HexUtils.hexToBytes; nothing else happens here.
 */
package com.priteren.pgw.utils;

import com.priteren.common_module.prefs.HexUtils;

/**
 * uuid 文本与字节互转
 */
public class UuidUtils {

    /**
     * 十六进制文本转字节，如 "AA10" → {0xAA, 0x10}
     */
    public static byte[] hexStringToBytes(String hex) {
        return HexUtils.hexToBytes(hex);
    }
}
