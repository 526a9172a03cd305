package com.priteren.pgw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.priteren.pgw.R;

/**
 * 温度单位转换辅助类，统一单位编码与名称
 */
public class TemperatureUnitUtils {

    /**
     * 将温度单位文本转换为单位码
     * @param unitChar 单位文本
     * @return 华氏度返回 '1'，其他返回 '0'
     */
    public static int getTemperatureUnitCode(String unitChar) {
        // Codes are the chars '0' (48) and '1' (49), not 0 and 1. Only an exact match of that one
        // character returns '1'; every other string, null and empty included, gives '0'.
        if (TextUtils.isEmpty(unitChar)) return '0';
        return unitChar.length() > 0 ? switch (unitChar) {
            case "\u2109" -> '1'; // 华氏度
            default -> '0'; // 摄氏度
        } : '0'; // 摄氏度
    }

    /**
     * 按单位码对温度原始值做四舍五入，保留一位小数。
     *
     * @param value    原始温度值
     * @param unitCode 单位码
     * @return 处理后的温度值，未知单位码返回 0
     */
    public static float roundTemperatureForUnit(float value, int unitCode) {
        float roundValue = 0.0f;
        switch (unitCode) {
            case '0':
            case '1':
                // The divide and multiply cancel, so the raw value is read as tenths: 253 becomes
                // 25.3. Any code other than '0' or '1' returns 0.
                roundValue = Math.round(value / 10 * 10) / 10f;
                break;
        }
        return roundValue;
    }

    /**
     * 获取温度单位名称字符串
     * @param unitChar 单位码
     * @param ctx 应用上下文
     * @return 返回温度单位名称字符串，未知时为摄氏度
     */
    public static String getTemperatureUnitName(int unitChar, Context ctx) {
        String name = ctx.getResources().getString(R.string.temperature_unit_c); // 摄氏度
        // This switch always replaces the initial Celsius lookup.
        name = switch (unitChar) {
            case '0' -> ctx.getResources().getString(R.string.temperature_unit_c); // 摄氏度
            case '1' -> ctx.getResources().getString(R.string.temperature_unit_f); // 华氏度
            default -> ctx.getResources().getString(R.string.temperature_unit_c); // 摄氏度
        };
        return name;
    }

    /**
     * 根据单位码返回本地化单位标签字符串。
     *
     * @param unitCode 单位码（"0".."1"）
     * @param ctx      上下文
     * @return 对应的本地化单位文案
     */
    public static String getTemperatureUnitLabel(String unitCode, Context ctx) {
        return switch (unitCode) {
            case "0" -> ctx.getResources().getString(R.string.temperature_unit_c); // 摄氏度
            case "1" -> ctx.getResources().getString(R.string.temperature_unit_f); // 华氏度
            // Unknown codes give the empty string, unlike getTemperatureUnitName, which falls back
            // to Celsius.
            default -> "";
        };
    }

    /**
     * 将索引映射为单位码。
     *
     * @param index 0..1 对应 °C/°F
     * @return 单位码字符
     */
    public static int unitIndexToCode(int index) {
        // Every index other than 1, negatives included, maps to Celsius.
        return switch (index) {
            case 1 -> '1'; // 华氏度 °F
            default -> '0'; // 摄氏度 °C
        };
    }

    /**
     * 将单位码映射为索引位置。
     *
     * @param unitForX 单位码
     * @return 对应索引
     */
    public static int unitCodeToIndex(int unitForX) {
        return switch (unitForX) {
            case '0' -> 0;
            case '1' -> 1;
            default -> 0;
        };
    }

    /**
     * 获取温度下限。
     *
     * @param unitForX 单位码
     * @return 华氏度为 -70，其他为 -55
     */
    public static float getTemperatureLowerLimit(int unitForX) {
        return switch (unitForX) {
            case '1' -> -70.0f; // 华氏度
            default -> -55.0f; // 摄氏度
        };
    }

}
