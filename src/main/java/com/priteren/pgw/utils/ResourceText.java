package com.priteren.pgw.utils;

import android.content.Context;

/**
 * 资源字符串获取工具
 *
 * <p>根据 Android 字符串资源 ID 便捷获取对应文本。
 */
public class ResourceText {
    /**
     * 获取字符串资源对应的文本。
     *
     * @param context  上下文
     * @param stringId 字符串资源 ID（R.string.*）
     * @return 对应文本
     */
    public static String getStringById(Context context, int stringId) {
        // Throws Resources.NotFoundException when stringId names no string resource; no fallback
        // text is returned.
        return context.getResources().getString(stringId);
    }
}
