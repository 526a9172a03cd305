/*
 * Starts activities and opens files in other apps. The startActivity and startForResult paths
 * share buildIntent, which copies a parameter map into typed intent extras. openFile and openExcel
 * share view, which exposes the file through a FileProvider and lets the user pick a viewer.
 */
package com.priteren.common_module.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class ActivityNavigator {

    public static void startActivityClearTop(Context context, Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        // setFlags replaces all flags with CLEAR_TOP, so if the target is already in the task, the
        // activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> clazz) {
        startActivity(context, clazz, null);
    }

    /**
     * params 的值按类型放进 extras：String、Integer、Boolean、Long、Float、Serializable
     */
    public static void startActivity(Context context, Class<?> clazz, Map<String, Object> params) {
        context.startActivity(buildIntent(context, clazz, params));
    }

    public static void startForResult(Activity activity, Class<?> clazz, boolean animate, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, clazz, null), requestCode);
    }

    private static Intent buildIntent(Context context, Class<?> clazz, Map<String, Object> params) {
        Intent intent = new Intent(context, clazz);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // String, the boxed numbers and Boolean are all checked before Serializable, so
                // each is stored as its own extra type rather than as a Serializable.
                if (value instanceof String) {
                    intent.putExtra(entry.getKey(), (String) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(entry.getKey(), (int) (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(entry.getKey(), (boolean) (Boolean) value);
                } else if (value instanceof Long) {
                    intent.putExtra(entry.getKey(), (long) (Long) value);
                } else if (value instanceof Float) {
                    intent.putExtra(entry.getKey(), (float) (Float) value);
                } else if (value instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable) value);
                }
            }
        }
        return intent;
    }

    /**
     * 用外部阅读器打开 PDF（证书文件没有扩展名，按 PDF 打开）
     */
    public static void openFile(Context context, String path) {
        view(context, path, "application/pdf");
    }

    public static void openExcel(Context context, String path) {
        view(context, path, "application/vnd.ms-excel");
    }

    private static void view(Context context, String path, String mimeType) {
        // The authority is the package name plus ".fileprovider" and has to match the provider the
        // app declares; the file must also lie under that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // The read grant lets the viewer open the content URI, and NEW_TASK lets a non-activity
        // context start it. The chooser needs NEW_TASK too, since it is the intent actually
        // started.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
