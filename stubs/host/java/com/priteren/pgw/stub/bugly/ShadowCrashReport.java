package com.priteren.pgw.stub.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Bugly crash-report service under Robolectric (robolectric.properties installs it):
 * the app's initCrashReport call succeeds without contacting Bugly's servers.
 */
@Implements(CrashReport.class)
public class ShadowCrashReport {

    /**
     * Empty body: unlike Bugly, no crash handler is installed.
     */
    @Implementation
    public static void initCrashReport(Context context, String id, boolean debug) {
    }
}
