/*
 * Maps product model names to one-character codes and back, with each code carried as a char value
 * in an int. getModelCode accepts eleven names. getModelName also accepts extra codes that map
 * onto the same names, so several codes can decode to one model.
 */
package com.priteren.pgw.utils;

import android.text.TextUtils;

public class ModelCodec {

    public static int getModelCode(String model) {
        // A null or empty name returns '0', and so does any unlisted name. That is also the code
        // for "PGW500", so callers cannot tell these cases apart from the result.
        int code = '0';

        if(TextUtils.isEmpty(model)) {
            return code;
        }

        // Matching is exact and case-sensitive, so "pgw500" falls to the default and gives '0'.
        switch (model) {
            case "PGW500":
                code = '0';
                break;
            case "PGW800":
                code = '1';
                break;
            case "PT500":
                code = '2';
                break;
            case "PT800":
                code = '3';
                break;
            case "VGW760":
                code = '4';
                break;
            case "SVP-7":
                code = '5';
                break;
            case "SVP-9":
                code = '6';
                break;
            case "SVP-12":
                code = '7';
                break;
            case "V700":
                code = 'A';
                break;
            case "V900":
                code = 'B';
                break;
            case "V1200":
                code = 'C';
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * Every code that getModelCode returns decodes back to its name. Unknown codes give "".
     */
    public static String getModelName(int code) {
        String code_str = "";
        switch (code){
            case '0' :
                code_str = "PGW500";
                break;
            case '1' :
                code_str = "PGW800";
                break;
            case '2' :
                code_str = "PT500";
                break;
            case '3' :
                code_str = "PT800";
                break;
            case '4' :
                code_str = "VGW760";
                break;
            // '`' and '4' both decode to "VGW760". Likewise '8', '9' and '@' decode to the same
            // names as '5', '6' and '7'.
            case '`' :
                code_str = "VGW760";
                break;
            case '5' :
                code_str = "SVP-7";
                break;
            case '6' :
                code_str = "SVP-9";
                break;
            case '7' :
                code_str = "SVP-12";
                break;
            case '8' :
                code_str = "SVP-7";
                break;
            case '9' :
                code_str = "SVP-9";
                break;
            case '@' :
                code_str = "SVP-12";
                break;
            // 'D', 'E' and 'F' decode the same way as 'A', 'B' and 'C'.
            case 'A' :
            case 'D' :
                code_str = "V700";
                break;
            case 'B' :
            case 'E' :
                code_str = "V900";
                break;
            case 'C' :
            case 'F' :
                code_str = "V1200";
                break;
            default:
                break;
        }
        return  code_str;
    }
}
