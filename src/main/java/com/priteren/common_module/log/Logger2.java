/*
 * Writes an error-level log line, with the throwable's stack trace, under one fixed tag.
 */
package com.priteren.common_module.log;

import android.util.Log;

public class Logger2 {

    private static final String TAG = "Logger2";

    public static void log(Throwable throwable, String message) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
