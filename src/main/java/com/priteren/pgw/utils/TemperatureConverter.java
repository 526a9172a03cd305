package com.priteren.pgw.utils;

import android.content.Context;

import com.priteren.pgw.R;

/**
 * 温度转换工具类，支持摄氏度和华氏度之间的转换
 */
public class TemperatureConverter {

    /**
     * 获取摄氏度符号
     * @param ctx 上下文
     * @return 摄氏度单位文本
     */
    public static String getCelsiusSymbol(Context ctx) {
        return ResourceText.getStringById(ctx, R.string.temperature_unit_c);
    }

    /**
     * 获取华氏度符号
     * @param ctx 上下文
     * @return 华氏度单位文本
     */
    public static String getFahrenheitSymbol(Context ctx) {
        return ResourceText.getStringById(ctx, R.string.temperature_unit_f);
    }

    /**
     * 温度转换
     * @param ctx 上下文
     * @param originalValue 原始温度值
     * @param originalUnit 原始单位文本
     * @param targetUnit 目标单位文本
     * @return 转换后的温度值，保留一位小数
     */
    public static float convertTemperature(Context ctx, float originalValue, String originalUnit, String targetUnit) {
        // 先统一转换为摄氏度
        float celsiusValue = toCelsius(ctx, originalValue, originalUnit);

        // 再从摄氏度转换为目标单位
        float resultValue;
        // Units are compared with the localized resource text, so callers must pass exactly those
        // strings; any other target is treated as Celsius. For example, 100 °F to °C gives
        // 37.777…, which rounds to 37.8.
        if (targetUnit.equals(getFahrenheitSymbol(ctx))) {
            resultValue = toFahrenheit(celsiusValue);
        } else {
            resultValue = celsiusValue;
        }

        // 保留一位小数
        return Math.round(resultValue*10)/(float)10;
    }

    /**
     * 将温度值转换为摄氏度
     */
    private static float toCelsius(Context ctx, float value, String unit) {
        float celsiusValue;

        // An unknown source unit yields 0 °C, so converting it to Fahrenheit returns 32.
        if (unit.equals(getCelsiusSymbol(ctx))) {
            // 已经是摄氏度
            celsiusValue = value;
        } else if (unit.equals(getFahrenheitSymbol(ctx))) {
            // 从华氏度转换为摄氏度: C = (F - 32) / 1.8
            celsiusValue = (value - 32) / 1.8f;
        } else {
            // 未知单位
            celsiusValue = 0.0f;
        }

        return celsiusValue;
    }

    /**
     * 将摄氏度转换为华氏度
     */
    private static float toFahrenheit(float celsius) {
        // 从摄氏度转换为华氏度: F = C * 1.8 + 32
        return celsius * 1.8f + 32;
    }

}
