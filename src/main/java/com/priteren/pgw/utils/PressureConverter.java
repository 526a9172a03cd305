package com.priteren.pgw.utils;

import java.math.BigDecimal;

/**
 * Handles pressure unit conversions and rounding between numeric unit codes.
 */
public class PressureConverter {

    /**
     * Converts a pressure value between units.
     *
     * @param versionCode  Selects the unit table: 52 and above uses the newer one.
     * @param value        The pressure value to convert.
     * @param fromFT       The unit identifier of the pressure value (0 selects a default).
     * @param toFT         The target unit identifier.
     * @return             The converted pressure value.
     */
    public static float convertPressure(int versionCode, float value, int fromFT, int toFT) {
        // A zero source code picks the default of the table in use: 54 from versionCode 52 up, 48
        // below. The two tables give the same code different factors (48 divides by 29.921 in one
        // and 14.696 in the other), so a code only has meaning together with its versionCode.
        fromFT = (fromFT == 0) ? (versionCode >= 52 ? 54 : 48) : fromFT;

        float result;
        if (fromFT == toFT) {
            // When source and target are the same, nothing is converted; the value is only rounded
            // to that code's scale in the selected table.
            result = versionCode >= 52 ? roundToUnitFine(value, toFT) : roundToUnit(value, toFT);
        } else {
            // intermediate value in atmospheres
            float inKpa = 0;
            // The source value is divided by the number of its units per intermediate unit, and
            // the helper then multiplies by the target's. In the newer table, 14.696 from code 50
            // to code 55 gives 14.696 / 14.696 = 1, then 1 × 101.325 = 101.325 at three decimals.
            if (versionCode >= 52) {
                switch (fromFT) {
                    case 48:
                        inKpa = (float) (value / 29.921);
                        break;
                    case 49:
                        inKpa = value / 760.0F;
                        break;
                    case 50:
                        inKpa = (float) (value / 14.696);
                        break;
                    case 51:
                        inKpa = (float) (value / 1013.25);
                        break;
                    case 52:
                        inKpa = value / 760000.0F;
                        break;
                    case 53:
                        inKpa = value / 101325.0F;
                        break;
                    // Codes 52 and 54 share the factor 760000, so converting between them only
                    // rounds to whole units.
                    case 54:
                        inKpa = value / 760000.0F;
                        break;
                    case 55:
                        inKpa = (float) (value / 101.325);
                        break;
                }
                // Cross-unit branches return here directly; result is set only on the same-unit
                // path.
                return convertAndRoundAlt(inKpa, toFT);
            } else {
                // The older table has no code 55. As a source it leaves the intermediate at 0, and
                // as a target it returns 0. In this table, 14.696 from code 48 to code 53 gives 1
                // × 101.325, which rounds to 101.
                switch (fromFT) {
                    case 48:
                        inKpa = (float) (value / 14.696);
                        break;
                    case 49:
                        inKpa = (float) (value / 29.921);
                        break;
                    case 50:
                        inKpa = (float) (value / 1.033);
                        break;
                    case 51:
                        inKpa = value / 76.0F;
                        break;
                    case 52:
                        inKpa = (float) (value / 1.013);
                        break;
                    case 53:
                        inKpa = (float) (value / 101.325);
                        break;
                    case 54:
                        inKpa = (float) (value / 0.101);
                        break;
                }
                return convertAndRound(inKpa, toFT);
            }
        }
        return result;
    }

    /**
     * Rounds and converts a pressure value (for versions below 52).
     *
     * @param value      The pressure value to convert.
     * @param targetUnit The target unit identifier.
     * @return           The rounded, converted pressure value.
     */
    private static float convertAndRound(float value, int targetUnit) {
        // BigDecimal.valueOf receives the float widened to double, so it rounds the float's exact
        // binary value rather than its shortest decimal form. A value that prints ending in 5 can
        // therefore round down.
        switch (targetUnit) {
            case 48:
                return BigDecimal.valueOf((float) (value * 14.696)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            case 49:
                return BigDecimal.valueOf((float) (value * 29.921)).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            case 50:
                return BigDecimal.valueOf((float) (value * 1.033)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            case 51:
                return BigDecimal.valueOf(value * 76.0F).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            case 52:
                return BigDecimal.valueOf((float) (value * 1.013)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            case 53:
                return BigDecimal.valueOf((float) (value * 101.325)).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            case 54:
                return BigDecimal.valueOf((float) (value * 0.101)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            // An unknown target code gives 0, as does an unknown source, since the intermediate
            // stays 0.
            default:
                return 0;
        }
    }

    /**
     * Rounds and converts a pressure value (for versions 52 and above).
     *
     * @param value      The pressure value to convert.
     * @param targetUnit The target unit identifier.
     * @return           The rounded, converted pressure value.
     */
    private static float convertAndRoundAlt(float value, int targetUnit) {
        switch (targetUnit) {
            case 48:
                return BigDecimal.valueOf((float) (value * 29.921)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            case 49:
                return BigDecimal.valueOf(value * 760.0F).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            case 50:
                return BigDecimal.valueOf((float) (value * 14.696)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            case 51:
                return BigDecimal.valueOf((float) (value * 1013.25)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            case 52:
            case 54:
                return BigDecimal.valueOf(value * 760000.0F).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            case 53:
                return BigDecimal.valueOf(value * 101325.0F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            case 55:
                return BigDecimal.valueOf((float) (value * 101.325)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            default:
                return 0;
        }
    }

    /**
     * Rounds a pressure value to predefined precision for a given unit (for versions below 52).
     *
     * @param value The pressure value to round.
     * @param unit  The unit identifier.
     * @return      The rounded value.
     */
    private static float roundToUnit(float value, int unit) {
        // Scales per code match convertAndRound, so same-unit and cross-unit calls in the older
        // table round alike.
        BigDecimal bd;
        switch (unit) {
            case 48:
                bd = BigDecimal.valueOf(value);
                return bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            case 49:
            case 51:
            case 53:
                bd = BigDecimal.valueOf(value);
                return bd.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            case 50:
            case 52:
                bd = BigDecimal.valueOf(value);
                return bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            case 54:
                bd = BigDecimal.valueOf(value);
                return bd.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            default:
                return 0;
        }
    }

    /**
     * Rounds a pressure value to predefined precision for a given unit (for versions 52 and above).
     *
     * @param value The pressure value to round.
     * @param unit  The unit identifier.
     * @return      The rounded value.
     */
    private static float roundToUnitFine(float value, int unit) {
        // Scales per code match convertAndRoundAlt: three decimals for 48–51 and 55, none for 52
        // and 54, one for 53.
        BigDecimal bd;
        switch (unit) {
            case 48:
            case 49:
            case 50:
            case 51:
            case 55:
                bd = BigDecimal.valueOf(value);
                return bd.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            case 52:
            case 54:
                bd = BigDecimal.valueOf(value);
                return bd.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            case 53:
                bd = BigDecimal.valueOf(value);
                return bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            default:
                return 0;
        }
    }

    /**
     * Generic pressure unit conversion (alternative to convertPressure).
     *
     * This method does not take versionCode into account.
     *
     * @param value      The value to convert.
     * @param fromFT     The source unit (0 selects a default).
     * @param targetUnit The target unit.
     * @return           The converted and rounded value.
     */
    public static float convertUnit(float value, int fromFT, int targetUnit) {
        float result;
        // This always uses the newer table and defaults to 54, whatever the caller's versionCode.
        fromFT = (fromFT == 0) ? 54 : fromFT;
        if (fromFT == targetUnit) {
            // Same-unit calls use roundToUnitFine. Its scales for 48, 50 and 55 are coarser than
            // those convertAndRoundFine applies on the cross-unit path.
            result = roundToUnitFine(value, targetUnit);
        } else {
            // intermediate value in atmospheres
            float inKpa = 0;
            switch (fromFT) {
                case 48:
                    inKpa = (float) (value / 29.921);
                    break;
                case 49:
                    inKpa = value / 760.0F;
                    break;
                case 50:
                    inKpa = (float) (value / 14.696);
                    break;
                case 51:
                    inKpa = (float) (value / 1013.25);
                    break;
                case 52:
                    inKpa = value / 760000.0F;
                    break;
                case 53:
                    inKpa = value / 101325.0F;
                    break;
                case 54:
                    inKpa = value / 760000.0F;
                    break;
                case 55:
                    inKpa = (float) (value / 101.325);
                    break;
            }
            result = convertAndRoundFine(inKpa, targetUnit);
        }
        return result;
    }

    /**
     * Rounds and converts a pressure value with higher precision (helper method).
     *
     * @param value  The pressure value to convert.
     * @param toFT   The target unit identifier.
     * @return       The rounded, converted pressure value.
     */
    private static float convertAndRoundFine(float value, int toFT) {
        // Factors are the same as in convertAndRoundAlt; only the scales differ: five decimals for
        // 48 and 50, four for 55.
        switch (toFT) {
            case 48:
                return BigDecimal.valueOf((float) (value * 29.921)).setScale(5, BigDecimal.ROUND_HALF_UP).floatValue();
            case 49:
                return BigDecimal.valueOf(value * 760.0F).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            case 50:
                return BigDecimal.valueOf((float) (value * 14.696)).setScale(5, BigDecimal.ROUND_HALF_UP).floatValue();
            case 51:
                return BigDecimal.valueOf((float) (value * 1013.25)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            case 52:
            case 54:
                return BigDecimal.valueOf(value * 760000.0F).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            case 53:
                return BigDecimal.valueOf(value * 101325.0F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            case 55:
                return BigDecimal.valueOf((float) (value * 101.325)).setScale(4, BigDecimal.ROUND_HALF_UP).floatValue();
            default:
                return 0;
        }
    }
}
