// Stand-in for NoHttp's Logger, written for this app.
package com.yanzhenjie.nohttp;

public final class Logger {

    private static volatile boolean debug;

    private Logger() {
    }

    public static void setDebug(boolean enable) {
        // Only stored: nothing reads it, while NoHttp's Logger prints messages when debug is on.
        debug = enable;
    }
}
