/*
 * Static wrappers over the app's default SharedPreferences: each getter returns the stored value
 * or the given default, and each putter writes one key through its own editor. putValue picks the
 * typed putter from the runtime class of the value, so a caller holding an Object can store it
 * without a cast.
 */
package com.priteren.common_module.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 的读写，设置页写入的 pref_* 也在这里
 */
public class PreferenceUtils {

    /**
     * Looked up on every call rather than kept in a field, so no Context is held between calls.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key stored with another type makes the getter throw ClassCastException, so readers must
     * use the type the writer used.
     */
    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    /**
     * 按值的类型写入
     */
    public static void putValue(Context context, String key, Object value) {
        // A Double such as 1.5 falls through to the string branch and is stored as "1.5", so it
        // must be read back with getString.
        if (value instanceof Boolean) {
            putBoolean(context, key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(context, key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(context, key, (Long) value);
        } else if (value instanceof Float) {
            putFloat(context, key, (Float) value);
        } else {
            // null is passed on to putString, which SharedPreferences treats as removing the key.
            putString(context, key, value == null ? null : value.toString());
        }
    }
}
