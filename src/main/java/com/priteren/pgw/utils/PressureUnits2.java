/*
 * Converts between the pressure unit forms the app uses: protocol codes 48..55 (ASCII '0'..'7'),
 * list indexes, unit names and localized labels, plus scaling between raw integer readings and
 * display values. A measureType of 52 or more selects the vacuum unit set in the name, code and
 * rounding methods, while mapUnitCode and getPressureLowerLimit test for exactly 52. Names
 * returned come from string resources, while getPressureUnitCode and the range and rounding
 * methods match fixed literals such as "kPa" or "micron". Every method is static and the class
 * keeps no state.
 */
package com.priteren.pgw.utils;

import android.content.Context;

import com.priteren.pgw.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 压力单位辅助类 2
 *
 */
public class PressureUnits2 {
    /**
     * 根据协议码与量程返回单位文本
     * <p>
     * 量程 >=52 为真空量程；<52 为常规量程。
     *
     * @param measureType 测量类型，>=52 为真空，<52 为常规
     * @param unitCode 协议单位码（ASCII），例如 '0','1',...
     * @param ctx 用于访问字符串资源的上下文
     * @return 对应单位的字符串描述，未知时真空返回 Micron，常规返回 psi
     */
    public static String getPressureUnitName(int measureType, int unitCode, Context ctx) {
        String value;
        if (measureType >= 52) {
            // Vacuum codes 48..55 map in order to inHg, Torr, psi, mbar, mTorr, Pa, Micron and
            // kPa; any other code, e.g. 60, falls back to Micron.
            switch (unitCode) {
                case 48:
                    value = ctx.getResources().getString(R.string.vac_pressure_unit_inHg);
                    break;
                case 49:
                    value = ctx.getResources().getString(R.string.vac_pressure_unit_torr);
                    break;
                case 50:
                    value = ctx.getResources().getString(R.string.vac_pressure_unit_psi);
                    break;
                case 51:
                    value = ctx.getResources().getString(R.string.vac_pressure_unit_mbar);
                    break;
                case 52:
                    value = ctx.getResources().getString(R.string.vac_pressure_unit_mTorr);
                    break;
                case 53:
                    value = ctx.getResources().getString(R.string.vac_pressure_unit_Pa);
                    break;
                case 54:
                    value = ctx.getResources().getString(R.string.vac_pressure_unit_Micron);
                    break;
                case 55:
                    value = ctx.getResources().getString(R.string.vac_pressure_unit_kPa);
                    break;
                default:
                    value = ctx.getResources().getString(R.string.vac_pressure_unit_Micron);
                    break;
            }
        } else {
            // Regular codes 48..54 map to psi, inHg, kg, cmHg, bar, KPa and MPa. Code 55 has no
            // regular unit and, like any unknown code, reads as psi.
            switch (unitCode) {
                case 48:
                    value = ctx.getResources().getString(R.string.pressure_unit_psi);
                    break;
                case 49:
                    value = ctx.getResources().getString(R.string.pressure_unit_inHg);
                    break;
                case 50:
                    value = ctx.getResources().getString(R.string.pressure_unit_kg);
                    break;
                case 51:
                    value = ctx.getResources().getString(R.string.pressure_unit_cmHg);
                    break;
                case 52:
                    value = ctx.getResources().getString(R.string.pressure_unit_bar);
                    break;
                case 53:
                    value = ctx.getResources().getString(R.string.pressure_unit_KPa);
                    break;
                case 54:
                    value = ctx.getResources().getString(R.string.pressure_unit_MPa);
                    break;
                default:
                    value = ctx.getResources().getString(R.string.pressure_unit_psi);
                    break;
            }
        }
        return value;
    }

    /**
     * 将单位文本转协议码（ASCII）
     *
     * @param measureType 测量类型（>=52 真空，<52 常规）
     * @param unitName    单位文本（如 "kPa"）
     * @return 对应协议码，未知时真空默认 54，常规默认 48
     */
    public static int getPressureUnitCode(int measureType, String unitName) {
        int code;
        if (measureType >= 52) {
            // Matching is exact and case-sensitive: the vacuum set expects "kPa", "psia" and
            // "micron", the regular set "KPa" and "psi". A null name throws NullPointerException
            // from the String switch.
            switch (unitName) {
                case "inHg":
                    // (char) 48 is '0'; assigning it to an int widens it back to 48, so each case
                    // yields the plain code.
                    code = (char) 48;
                    break;
                case "Torr":
                    code = (char) 49;
                    break;
                case "psia":
                    code = (char) 50;
                    break;
                case "mbar":
                    code = (char) 51;
                    break;
                case "mTorr":
                    code = (char) 52;
                    break;
                case "Pa":
                    code = (char) 53;
                    break;
                case "micron":
                    code = (char) 54;
                    break;
                case "kPa":
                    code = (char) 55;
                    break;
                default:
                    // The vacuum default 54 is the same Micron code that getPressureUnitName falls
                    // back to.
                    code = (char) 54;
                    break;
            }
        } else {
            switch (unitName) {
                case "psi":
                    code = (char) 48;
                    break;
                case "inHg":
                    code = (char) 49;
                    break;
                case "kg/cm²":
                    code = (char) 50;
                    break;
                case "cmHg":
                    code = (char) 51;
                    break;
                case "bar":
                    code = (char) 52;
                    break;
                case "KPa":
                    code = (char) 53;
                    break;
                case "MPa":
                    code = (char) 54;
                    break;
                default:
                    // The regular default 48 is psi, matching the psi fallback of
                    // getPressureUnitName.
                    code = (char) 48;
                    break;
            }
        }
        return code;
    }

    /**
     * 按单位精度四舍五入（返回已换算值）
     *
     * @param measureType 测量类型（>=52 真空，<52 常规）
     * @param currentValue 原始压力值（设备内部单位）
     * @param unitCode     协议单位码
     * @return 按单位精度四舍五入后的展示值
     */
    public static float roundPressureForUnit(int measureType, float currentValue, int unitCode) {
        // Each case divides the raw value by 10^n and rounds HALF_UP to n decimals. Vacuum Pa
        // (53): raw 1235 → 123.5. mTorr and Micron (52, 54): raw 1234.5 → 1235.
        if (measureType >= 52) {
            switch (unitCode) {
                case 48:
                case 51:
                    // inHg, mbar, Torr, psi and kPa all show three decimals: raw 2953 → 2.953.
                    return BigDecimal.valueOf(currentValue / 1000.0f).setScale(3, RoundingMode.HALF_UP).floatValue();
                case 49:
                case 50:
                    return BigDecimal.valueOf(currentValue / 1000.0f).setScale(3, RoundingMode.HALF_UP).floatValue();
                case 53:
                    return BigDecimal.valueOf(currentValue / 10.0f).setScale(1, RoundingMode.HALF_UP).floatValue();
                case 52:
                case 54:
                    return BigDecimal.valueOf(currentValue / 1.0f).setScale(0, RoundingMode.HALF_UP).floatValue();
                case 55:
                    return BigDecimal.valueOf(currentValue / 1000.0f).setScale(3, RoundingMode.HALF_UP).floatValue();
            }
        } else {
            // Regular psi (48): raw 1234 → 123.4. kg (50) and bar (52): raw 1234 → 12.34. MPa
            // (54): raw 1234 → 1.234. inHg, cmHg and KPa are rounded to whole numbers.
            switch (unitCode) {
                case 48:
                    return BigDecimal.valueOf(currentValue / 10.0f).setScale(1, RoundingMode.HALF_UP).floatValue();
                case 49:
                case 53:
                    return BigDecimal.valueOf(currentValue / 1.0f).setScale(0, RoundingMode.HALF_UP).floatValue();
                case 50:
                case 52:
                    return BigDecimal.valueOf(currentValue / 100.0f).setScale(2, RoundingMode.HALF_UP).floatValue();
                case 51:
                    return BigDecimal.valueOf(currentValue / 1.0f).setScale(0, RoundingMode.HALF_UP).floatValue();
                case 54:
                    return BigDecimal.valueOf(currentValue / 1000.0f).setScale(3, RoundingMode.HALF_UP).floatValue();
            }
        }
        // Reached for any code without a case, including regular 55, so an unknown unit yields 0
        // rather than the raw value.
        return 0.0f;
    }

    /**
     * 根据协议码获取展示用的单位标签（本地化）
     *
     * @param pressureUnit "0".."6"
     * @return 本地化单位文案
     */
    public static String getPressureUnitLabel(String pressureUnit, Context context) {
        // Takes the code as a one-digit string and covers only the regular set. Any other string,
        // including "7", returns this empty label, and null throws from the switch.
        String pressureUnitLabel = "";
        switch (pressureUnit) {
            case "0":
                pressureUnitLabel = context.getResources().getString(R.string.pressure_unit_psi);
                break;
            case "1":
                pressureUnitLabel = context.getResources().getString(R.string.pressure_unit_inHg);
                break;
            case "2":
                pressureUnitLabel = context.getResources().getString(R.string.pressure_unit_kg);
                break;
            case "3":
                pressureUnitLabel = context.getResources().getString(R.string.pressure_unit_cmHg);
                break;
            case "4":
                pressureUnitLabel = context.getResources().getString(R.string.pressure_unit_bar);
                break;
            case "5":
                pressureUnitLabel = context.getResources().getString(R.string.pressure_unit_KPa);
                break;
            case "6":
                pressureUnitLabel = context.getResources().getString(R.string.pressure_unit_MPa);
                break;
        }
        return pressureUnitLabel;
    }


    /**
     * 压力范围进度表
     *
     * @param unit 压力单位
     * @return 返回压力范围进度表
     */
    public static float[] getPressureRangeTable(String unit) {
        // An unmatched name such as "psia" or "psi" returns this array of 22 zeros, the same
        // length as a real table.
        float[] ranges = new float[22];
        switch (unit) {
            case "kPa":
                // Each table has 22 ascending steps that follow the Pa row (1..10 by 1, 15..40 by
                // 5, 50..100 by 10) converted into its unit. kPa divides each step by 1000 and
                // mbar by 100.
                ranges = new float[]{
                        0.001f,
                        0.002f,
                        0.003f,
                        0.004f,
                        0.005f,
                        0.006f,
                        0.007f,
                        0.008f,
                        0.009f,
                        0.01f,
                        0.015f,
                        0.02f,
                        0.025f,
                        0.03f,
                        0.035f,
                        0.04f,
                        0.05f,
                        0.06f,
                        0.07f,
                        0.08f,
                        0.09f,
                        0.1f,
                };
                break;

            case "mbar":
                ranges = new float[]{
                        0.01f,
                        0.02f,
                        0.03f,
                        0.04f,
                        0.05f,
                        0.06f,
                        0.07f,
                        0.08f,
                        0.09f,
                        0.1f,
                        0.15f,
                        0.2f,
                        0.25f,
                        0.3f,
                        0.35f,
                        0.4f,
                        0.5f,
                        0.6f,
                        0.7f,
                        0.8f,
                        0.9f,
                        1f,
                };
                break;

            case "Torr":
                // Torr values are the Pa steps times 0.0075, rounded to three decimals: 3 Pa gives
                // 0.0225, stored as 0.023.
                ranges = new float[]{
                        0.008f,
                        0.015f,
                        0.023f,
                        0.03f,
                        0.038f,
                        0.045f,
                        0.053f,
                        0.06f,
                        0.068f,
                        0.075f,
                        0.113f,
                        0.15f,
                        0.188f,
                        0.225f,
                        0.263f,
                        0.3f,
                        0.375f,
                        0.45f,
                        0.525f,
                        0.6f,
                        0.675f,
                        0.75f,
                };
                break;

            case "inHg":
                // inHg values are the Pa steps times about 0.000295, rounded to four decimals: 15
                // Pa gives about 0.00443, stored as 0.0044.
                ranges = new float[]{
                        0.0003f,
                        0.0006f,
                        0.0009f,
                        0.0012f,
                        0.0015f,
                        0.0018f,
                        0.0021f,
                        0.0024f,
                        0.0027f,
                        0.003f,
                        0.0044f,
                        0.0059f,
                        0.0074f,
                        0.0089f,
                        0.0103f,
                        0.0118f,
                        0.0148f,
                        0.0177f,
                        0.0207f,
                        0.0236f,
                        0.0266f,
                        0.0295f,
                };
                break;
            case "Pa":
                ranges = new float[]{
                        1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f, 10f,
                        15f, 20f, 25f, 30f, 35f, 40f, 50f, 60f, 70f, 80f, 90f, 100f
                };
                break;
            case "mTorr":
            case "micron":
                // mTorr and micron share one row: the Pa steps times 7.5, rounded to whole
                // numbers. 3 Pa gives 22.5, stored as 23.
                ranges = new float[]{
                        8f,
                        15f,
                        23f,
                        30f,
                        38f,
                        45f,
                        53f,
                        60f,
                        68f,
                        75f,
                        113f,
                        150f,
                        188f,
                        225f,
                        263f,
                        300f,
                        375f,
                        450f,
                        525f,
                        600f,
                        675f,
                        750f,
                };
                break;
        }
        return ranges;
    }

    /**
     * 根据压力单位对原始值做四舍五入处理
     */
    public static double roundToUnitPrecision(double originalValue, String unit){
        // A unit without a case, e.g. "psia", returns this 0.
        double result = 0;
        switch (unit) {
            case "kPa":
                // Dividing by 1000 and then multiplying by 1000 leaves the value nearly unchanged.
                // Math.round makes it a whole count, and the final division moves it three places:
                // 1234.6 → 1235 → 1.235.
                result = Math.round(originalValue / 1000 * 1000) / 1000.0;
                break;

            case "mbar":
                // mbar moves two places: 1234 → 12.34.
                result = Math.round(originalValue / 100 * 100) / 100.0;
                break;

            case "Torr":
                result = Math.round(originalValue / 1000 * 1000) / 1000.0;
                break;

            case "inHg":
                // inHg moves four places: 295 → 0.0295, the last step of its range table.
                result = Math.round(originalValue / 10000 * 10000) / 10000.0;
                break;
            case "mTorr":
            case  "micron":
            case  "Pa":
                // These units keep raw and display values equal, matching the plain int cast in
                // parsePressureToRaw.
                result = originalValue;
                break;
        }
        return result;
    }

    /**
     * 将显示值字符串按单位换算为原始整数值
     */
    public static int parsePressureToRaw(String value, String unit) {
        // parseDouble throws NumberFormatException for non-numeric text and NullPointerException
        // for null, before the unit is checked.
        double numericValue = Double.parseDouble(value);
        int result = 0;
        switch (unit){
            case "kPa":
                // The scale factors mirror roundToUnitPrecision. The decimal value is scaled
                // exactly and then truncated toward zero, e.g. "1.2345" kPa becomes 1234.
                result = BigDecimal.valueOf(numericValue).movePointRight(3).intValue();
                break;
            case "mbar":
                // mbar scales by 100: "12.345" → 1234.5 → 1234.
                result = BigDecimal.valueOf(numericValue).movePointRight(2).intValue();
                break;
            case "Torr":
                result = BigDecimal.valueOf(numericValue).movePointRight(3).intValue();
                break;
            case "inHg":
                // inHg scales by 10000: "0.0295" → 295. Values beyond the int range keep only the
                // low 32 bits, per BigDecimal.intValue.
                result = BigDecimal.valueOf(numericValue).movePointRight(4).intValue();
                break;
            case "mTorr":
            case "micron":
            case "Pa":
                // The cast truncates toward zero: "12.9" Pa → 12 and "-12.9" → -12.
                result = (int) numericValue;
                break;
        }
        // Any unit without a case returns 0.
        return result;
    }


    /**
     * 按小数位数处理
     */
    public static float roundToDecimals(float value, int i) {
        // Divides by 10^i and keeps i decimals with HALF_UP. roundToDecimals(1234, 2) gives 12.34,
        // and i = 0 only rounds to a whole number.
        return BigDecimal.valueOf(value / Math.pow(10, i))
                .setScale(i, RoundingMode.HALF_UP)
                .floatValue();
    }

    /**
     * 将单位码 48..54 映射为索引 0..6，其他返回 0
     */
    public static int mapUnitIndexOneToSix(int unitSetting) {
        // Covers only codes 48..54. Code 55 and unknown codes give 0, the same index as 48,
        // whereas getUnitIndexFromCode maps 55 to 7.
        int index = 0;
        switch (unitSetting){
            case 48:
                index = 0;
                break;
            case 49:
                index = 1;
                break;
            case 50:
                index = 2;
                break;
            case 51:
                index = 3;
                break;
            case 52:
                index = 4;
                break;
            case 53:
                index = 5;
                break;
            case 54:
                index = 6;
                break;
        }
        return index;
    }

    /**
     * 将索引转换成单位码
     */
    public static int mapUnitCode(int measureType, int index) {
        int unitSetting = 0;
        // Only exactly 52 picks the vacuum list here. Other values of 52 or more, which the name,
        // code and rounding methods treat as vacuum, take the regular list.
        if (measureType == 52) {
            // Vacuum indexes 0..7 give codes 48..55, and anything else gives 54. So
            // getUnitIndexFromCode(mapUnitCode(52, i)) returns i for i in 0..7.
            switch (index) {
                case 0:
                    unitSetting = 48;
                    break;
                case 1:
                    unitSetting = 49;
                    break;
                case 2:
                    unitSetting = 50;
                    break;
                case 3:
                    unitSetting = 51;
                    break;
                case 4:
                    unitSetting = 52;
                    break;
                case 5:
                    unitSetting = 53;
                    break;
                case 6:
                    unitSetting = 54;
                    break;
                case 7:
                    unitSetting = 55;
                    break;
                default:
                    unitSetting = 54;
                    break;
            }
        } else {
            // Regular indexes 0..6 give 48..54; index 7 and any other index give 48 (psi).
            switch (index) {
                case 0:
                    unitSetting = 48;
                    break;
                case 1:
                    unitSetting = 49;
                    break;
                case 2:
                    unitSetting = 50;
                    break;
                case 3:
                    unitSetting = 51;
                    break;
                case 4:
                    unitSetting = 52;
                    break;
                case 5:
                    unitSetting = 53;
                    break;
                case 6:
                    unitSetting = 54;
                    break;
                default:
                    unitSetting = 48;
                    break;
            }
        }
        return unitSetting;
    }

    /**
     * 获取下限
     */
    public static float getPressureLowerLimit(int measureType, int unitForX) {
        float lowerLimitX = -1000;

        // As in mapUnitCode, only measureType 52 selects the vacuum limits.
        if (measureType == 52) {
            // Using the vacuum names from getPressureUnitName, the limits run from -0.1 for psi to
            // -5000 for mTorr and Micron. An unknown code takes -5000, the Micron value, in line
            // with the Micron fallbacks above.
            switch (unitForX) {
                case 48:
                    lowerLimitX = -0.2f;
                    break;
                case 49:
                    lowerLimitX = -5.0f;
                    break;
                case 50:
                    lowerLimitX = -0.1f;
                    break;
                case 51:
                    lowerLimitX = -8.0f;
                    break;
                case 52:
                    lowerLimitX = -5000f;
                    break;
                case 53:
                    lowerLimitX = -800f;
                    break;
                case 54:
                    lowerLimitX = -5000f;
                    break;
                case 55:
                    lowerLimitX = -0.8f;
                    break;
                default:
                    lowerLimitX = -5000f;
                    break;
            }
        } else {
            // Regular cmHg (51) and KPa (53) share -1000. Unknown codes take -200, the psi value,
            // in line with the psi fallbacks.
            switch (unitForX) {
                case 48:
                    lowerLimitX = -200.0f;
                    break;
                case 49:
                    lowerLimitX = -400.0f;
                    break;
                case 50:
                    lowerLimitX = -10.0f;
                    break;
                case 51:
                case 53:
                    lowerLimitX = -1000.0f;
                    break;
                case 52:
                    lowerLimitX = -10.0f;
                    break;
                case 54:
                    lowerLimitX = -1.0f;
                    break;
                default:
                    lowerLimitX = -200.0f;
                    break;
            }
        }
        return lowerLimitX;
    }

    /**
     * 获取压力单位的index
     */
    public static int getUnitIndexFromCode(int unitForX) {
        int index = 0;
        // Maps all of 48..55 to 0..7 by position. Any other code gives 0, which cannot be told
        // apart from 48.
        switch (unitForX) {
            case 48:
                index = 0;
                break;
            case 49:
                index = 1;
                break;
            case 50:
                index = 2;
                break;
            case 51:
                index = 3;
                break;
            case 52:
                index = 4;
                break;
            case 53:
                index = 5;
                break;
            case 54:
                index = 6;
                break;
            case 55:
                index = 7;
                break;
        }
        return index;
    }


    /**
     * 获取压力单位的index（跳过 50、54 两个单位码）
     */
    public static int getUnitIndexFromKeyCode(int code) {
        int index = 0;
        // Index 0 is returned for 50, 54 and any unknown code. BleCommandUtils.getUnitBytesC is
        // the inverse and encodes index 0 as 54, so getUnitIndexFromKeyCode(getUnitBytesC(i)[0])
        // equals i for i in 0..6, while 50 has no index of its own.
        switch (code) {
            case 48:
                index = 1;
                break;
            case 49:
                index = 2;
                break;
            case 51:
                index = 3;
                break;
            case 52:
                index = 4;
                break;
            case 53:
                index = 5;
                break;
            case 55:
                index = 6;
                break;
        }
        return index;
    }


}
