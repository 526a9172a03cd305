/*
 * Converts a one-character interval code, passed as its char value, into a display label and a
 * zero-based list position; the codes '1' to '7' map to 1 S, 5 S, 10 S, 30 S, 1 Min, 2 Min and 5
 * Min.
 */
package com.priteren.pgw.utils;

public class IntervalCodec {

    public static String getIntervalLabel(int value) {
        String intervalLabel = "";

        // The cases compare against character codes, so the caller must pass the char '3', not the
        // number 3, to get "10 S". Any other value yields "".
        switch (value) {
            case '1':
                intervalLabel = "1 S";
                break;
            case '2':
                intervalLabel = "5 S";
                break;
            case '3':
                intervalLabel = "10 S";
                break;
            case '4':
                intervalLabel = "30 S";
                break;
            case '5':
                intervalLabel = "1 Min";
                break;
            case '6':
                intervalLabel = "2 Min";
                break;
            case '7':
                intervalLabel = "5 Min";
                break;
            default:
                break;
        }

        return intervalLabel;
    }

    public static int getIntervalIndex(int value) {
        int intervalIndex = 0;

        // The index is the code minus '1', so '4' gives 3. Both '1' and any unknown code give 0.
        switch (value) {
            case '2':
                intervalIndex = 1;
                break;
            case '3':
                intervalIndex = 2;
                break;
            case '4':
                intervalIndex = 3;
                break;
            case '5':
                intervalIndex = 4;
                break;
            case '6':
                intervalIndex = 5;
                break;
            case '7':
                intervalIndex = 6;
                break;
            default:
                break;
        }

        return intervalIndex;
    }
}
