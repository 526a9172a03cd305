/*
 * Shows short messages through one Toast kept in a static field and built with PGWApplication's
 * app context. Both show methods end in showToastWithDuration, which creates the Toast once and
 * afterwards only updates its text and duration.
 */
package com.priteren.pgw.utils;

import android.content.Context;
import android.widget.Toast;

import com.priteren.pgw.app.PGWApplication;

/**
 * 全局 Toast 复用工具
 *
 * <p>提供复用 Toast 的便捷方法，避免频繁创建 Toast 对象。
 */
public class ToastUtils {
    /**
     * 显示/更新全局 Toast，使用短时长。
     */
    /** @noinspection deprecation*/
    public static void showToast(String text){
        showToastWithDuration(text, Toast.LENGTH_SHORT);
    }

    /**
     * 按资源 ID 显示/更新全局 Toast（短时长）。
     */
    public static void showToastResource(int resourceId){
        showToast(ResourceText.getStringById(PGWApplication.getAppContext(), resourceId));
    }

    /**
     * Null until the first call; every later call reuses and re-shows this instance.
     */
    private static Toast toast;
    /** @noinspection deprecation*/
    public static void showToastWithDuration(String text, int duration){
        Context context = PGWApplication.getAppContext();
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }
}
