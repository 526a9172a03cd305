/*
 * Maps the protocol unit codes 48..55 to the one-byte IDs 16..23, and every other code to 0.
 */
package com.priteren.pgw.utils;

/**
 * 压力单位 ID 映射。
 *
 * <p>将本地内部单位码 [48..55] 映射为目标字节 ID [16..23]。
 */
public class PressureUnitIds {
    /**
     * 将内部单位码映射为单位字节。
     * 48→16, 49→17, 50→18, 51→19, 52→20, 53→21, 54→22, 55→23。
     * 未知按 0 处理。
     */
    public static byte toPressureUnitId(int unitCode) {
        // Each match is the code minus 32, e.g. 51 ('3') → 19 (0x13). The chained checks return 0
        // outside the range, where plain subtraction would give e.g. 56 → 24.
        return unitCode == 48 ? (byte)16 :
                unitCode == 49 ? (byte)17 :
                        unitCode == 50 ? (byte)18 :
                                unitCode == 51 ? (byte)19 :
                                        unitCode == 52 ? (byte)20 :
                                                unitCode == 53 ? (byte)21 :
                                                        unitCode == 54 ? (byte)22 :
                                                                unitCode == 55 ? (byte)23 :
                                                                        (byte)0;
    }
}
