/*
 * Static checks on app and activity state: whether this app's process is in the foreground,
 * whether an Activity can still be used, and whether the user has accepted the privacy rules.
 */
package com.priteren.pgw.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用前后台状态
 */
public class AppUtils {

    /**
     * 本应用的进程是否在前台
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name is checked, and the first match
            // decides the result.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isActivityAlive(Activity activity) {
        // Null, finishing or destroyed all count as not alive.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 用户同意隐私权政策之后才处理设备数据
     */
    public static boolean isDataAllowed(Context context) {
        return PermissionRuleDialog.getInstance().isRuleAccepted(context);
    }
}
