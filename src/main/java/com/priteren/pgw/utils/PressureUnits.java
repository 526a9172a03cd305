/*
 * Converts pressure between units named by their localised resource strings. toPsi first brings
 * the value into psi with one multiplier per unit. convert then multiplies by the target unit's
 * factor and rounds to that unit's decimals. formatPressure does the same and also renders the
 * result as text with the matching number of decimals.
 */
package com.priteren.pgw.utils;

import android.content.Context;

import com.priteren.pgw.R;

import java.util.Locale;

public class PressureUnits {

    /**
     * 从给定的压力单位转换 pressure 为压力值 psi
     */
    private static float toPsi(Context context,float pressure, String unit) {
        // Units are matched by exact text equality with the resource strings, so callers must pass
        // the same text that is shown for the unit. A null unit throws NullPointerException here.
        if (unit.equals(ResourceText.getStringById(context, R.string.pressure_unit_psi))) {
            // 已经是 psi，无需转换
        } else if (unit.equals(ResourceText.getStringById(context, R.string.pressure_unit_inHg))) {
            pressure *= 0.491f;
        } else if (unit.equals(ResourceText.getStringById(context, R.string.pressure_unit_kg))) {
            pressure *= 14.223f;
        } else if (unit.equals(ResourceText.getStringById(context, R.string.pressure_unit_cmHg))) {
            pressure *= 0.193f;
        } else if (unit.equals(ResourceText.getStringById(context, R.string.pressure_unit_bar))) {
            pressure *= 14.503f;
        } else if (unit.equals(ResourceText.getStringById(context, R.string.pressure_unit_KPa))) {
            pressure *= 0.145f;
        } else if (unit.equals(ResourceText.getStringById(context, R.string.pressure_unit_MPa))) {
            pressure *= 145.037f;
        } else {
            // An unrecognised source unit yields 0, so both public methods then produce zero for
            // any target unit.
            pressure = 0;
        }
        return pressure;
    }

    /**
     * 压力单位转换
     */
    public static float convert(Context context, float pressure, String fromUnit, String toUnit) {
        // The conversion always passes through psi, and the two factors compound rounding.
        // Example: 1 bar gives 14.503 psi, then 14.503 * 6.894 * 10 = 999.84, which rounds to 1000
        // and gives 100.0 KPa.
        pressure = toPsi(context,pressure,fromUnit);
        if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_psi))) {
            // Math.round(x * 10) / 10f keeps one decimal, rounding halves upward; the other
            // branches use 100 or 1000 in the same way.
            pressure = Math.round(pressure * 10) / 10f;
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_inHg))) {
            pressure = Math.round(pressure * 2.036f * 10) / 10f;
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_kg))) {
            pressure = Math.round(pressure * 0.07f * 100) / 100f;
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_cmHg))) {
            pressure = Math.round(pressure * 5.171f * 10) / 10f;
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_bar))) {
            pressure = Math.round(pressure * 0.0689f * 100) / 100f;
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_KPa))) {
            pressure = Math.round(pressure * 6.894f * 10) / 10f;
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_MPa))) {
            pressure = Math.round(pressure * 0.0069f * 1000) / 1000f;
        }
        // If toUnit matches no known unit, the value is returned in psi without rounding.
        return pressure;
    }

    /**
     * 根据不同的单位来转换成对应的字符格式
     */
    public static String formatPressure(Context context, float pressure, String fromUnit, String toUnit) {
        // Uses the same factors and rounding as convert, and the format width matches each unit's
        // decimal count. Locale.CHINA fixes the decimal separator as a dot whatever the device
        // locale.
        pressure = toPsi(context,pressure,fromUnit);
        if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_psi))) {
            pressure = Math.round(pressure * 10) / 10f;
            return String.format(Locale.CHINA, "%.1f", pressure);
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_inHg))) {
            pressure = Math.round(pressure * 2.036f * 10) / 10f;
            return String.format(Locale.CHINA, "%.1f", pressure);
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_kg))) {
            pressure = Math.round(pressure * 0.07f * 100) / 100f;
            return String.format(Locale.CHINA, "%.2f", pressure);
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_cmHg))) {
            pressure = Math.round(pressure * 5.171f * 10) / 10f;
            return String.format(Locale.CHINA, "%.1f", pressure);
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_bar))) {
            pressure = Math.round(pressure * 0.0689f * 100) / 100f;
            return String.format(Locale.CHINA, "%.2f", pressure);
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_KPa))) {
            pressure = Math.round(pressure * 6.894f * 10) / 10f;
            return String.format(Locale.CHINA, "%.1f", pressure);
        } else if (toUnit.equals(ResourceText.getStringById(context, R.string.pressure_unit_MPa))) {
            pressure = Math.round(pressure * 0.0069f * 1000) / 1000f;
            return String.format(Locale.CHINA, "%.3f", pressure);
        }
        // An unmatched target unit prints the psi value with one decimal.
        return String.format(Locale.CHINA, "%.1f", pressure);
    }
}
