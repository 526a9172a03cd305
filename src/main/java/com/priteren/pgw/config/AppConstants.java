/*
 * Holds app-wide constants: display names for the two supported languages, the database directory
 * path, the system property that overrides server addresses, and the user-manual titles paired
 * with their download URLs.
 */
package com.priteren.pgw.config;

import android.os.Environment;

import java.util.Locale;

/**
 * 应用常量
 */
public class AppConstants {
    /**
     * Both names are rendered in US English, giving "English" and "Chinese".
     */
    public static final String englishLanguage = Locale.US.getDisplayLanguage(Locale.US);
    public static final String simplifiedChineseLanguage = Locale.SIMPLIFIED_CHINESE.getDisplayLanguage(Locale.US);
    public static final String databasePath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.priteren.rb/databases";

    /**
     * 服务器地址的设置：系统属性 pgw.server（如 http://127.0.0.1:8089）给出时，账号、数据和手册服务器都用它，
     * 否则用各自的默认地址
     */
    public static final String SERVER_SETTING = "pgw.server";
    /**
     * Read once when the class is initialised, so setting pgw.server later does not change
     * manualUrls, whereas the ApiService helpers read it on every call.
     */
    private static final String manualServer = System.getProperty(SERVER_SETTING, "http://app.manuals.example");

    //用户手册
    public static final String[] manualNames = new String[]{
            "PGW-500 User Manual(EN)",
            "PGW-800 User Manual(EN)",
            "PT500-800 User Manual(EN)",
            "VGW-760 User Manual(EN)"
    };
    /**
     * Parallel to manualNames: the entry at each index is the PDF for the title at that index.
     */
    public static final String[] manualUrls = new String[]{
            manualServer + "/app/gauge/en/en-P500-ROHS.pdf",
            manualServer + "/app/gauge/en/en-P800-ROHS.pdf",
            manualServer + "/app/gauge/en/en-PT500-800-ROHS.pdf",
            manualServer + "/app/gauge/en/en-VGW760-ROHS.pdf"
    };
}
