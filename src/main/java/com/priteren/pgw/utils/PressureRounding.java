/*
 * Rounds a pressure value to a fixed number of decimals chosen by a numeric unit code from 48 to
 * 54. It scales by a power of ten, rounds with Math.round and divides back, and any other code
 * yields 0.
 */
package com.priteren.pgw.utils;

/**
 * 压力值四舍五入工具类
 * 统一处理不同单位压力值的精度控制
 */
public class PressureRounding {

    /**
     * 根据压力单位类型对压力值进行四舍五入
     *
     * @param pressure 待处理的压力值
     * @param unitType 压力单位类型枚举值
     * @return 四舍五入后的压力值
     */
    public static float roundForUnit(float pressure, int unitType) {
        float ret;
        switch (unitType) {
            // Example: 2.346 becomes 234.6, Math.round gives 235, and 235 / 100 gives 2.35. The
            // cast to float happens before the division, so the division keeps the decimals.
            case 48:
                // 保留2位小数
                ret = (float) Math.round(pressure * 100) / 100;
                break;
            case 49:
                // 保留1位小数
                ret = (float) Math.round(pressure * 10) / 10;
                break;
            case 50:
                // 保留3位小数
                ret = (float) Math.round(pressure * 1000) / 1000;
                break;
            case 51:
                // 保留1位小数
                ret = (float) Math.round(pressure * 10) / 10;
                break;
            case 52:
                // 保留3位小数
                ret = (float) Math.round(pressure * 1000) / 1000;
                break;
            case 53:
                // 保留1位小数
                ret = (float) Math.round(pressure * 10) / 10;
                break;
            case 54:
                // 保留4位小数
                ret = (float) Math.round(pressure * 10000) / 10000;
                break;
            // Unknown unit codes return 0, not the input value.
            default:
                ret = 0;
                break;
        }
        return ret;
    }
}
