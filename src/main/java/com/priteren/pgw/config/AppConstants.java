package com.priteren.pgw.config;

import android.os.Environment;

import java.util.Locale;

/**
 * 应用常量
 */
public class AppConstants {
    public static final String englishLanguage = Locale.US.getDisplayLanguage(Locale.US);
    public static final String simplifiedChineseLanguage = Locale.SIMPLIFIED_CHINESE.getDisplayLanguage(Locale.US);
    public static final String databasePath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.priteren.rb/databases";

    //用户手册
    public static final String[] manualNames = new String[]{
            "PGW-500 User Manual(EN)",
            "PGW-800 User Manual(EN)",
            "PT500-800 User Manual(EN)",
            "VGW-760 User Manual(EN)"
    };
    public static final String[] manualUrls = new String[]{
            "http://app.manuals.example/app/gauge/en/en-P500-ROHS.pdf",
            "http://app.manuals.example/app/gauge/en/en-P800-ROHS.pdf",
            "http://app.manuals.example/app/gauge/en/en-PT500-800-ROHS.pdf",
            "http://app.manuals.example/app/gauge/en/en-VGW760-ROHS.pdf"
    };
}
