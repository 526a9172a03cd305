/*
 * Wraps Gson for writing and reading JSON. toJson builds a Gson from its options. The short
 * overloads use no pretty printing, no version filter, the default date pattern, and write nulls
 * out. toJson never throws: a null target or a failed conversion gives an empty JSON object or
 * array.
 */
package com.priteren.common_module.prefs;

import android.util.Log;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class JsonUtils {

	/**
	 * Versions that can be passed as targetVersion.
	 */
	public static final Double VERSION_1_0 = 1.0d;
	public static final Double VERSION_1_1 = 1.1d;
	public static final Double VERSION_1_2 = 1.2d;

	/**
	 * 将目标对象转换 JSON 字符串
	 */
	public static String toJson(Object target, Type targetType,
								boolean isPrettyPrinting, Double targetVersion,
								String datePattern, boolean isSerializeNulls) {
		if (target == null) {
			return "{}";
		}

		String json;

		com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();

		if (isPrettyPrinting) {
			builder.setPrettyPrinting();
		}

		if (targetVersion != null) {
			// Gson's version setting drops fields whose @Since or @Until annotations fall outside
			// it.
			builder.setVersion(targetVersion);
		}

		if (isEmpty(datePattern)) {
			datePattern = "yyyy-MM-dd HH:mm:ss";
		}
		builder.setDateFormat(datePattern);
        if (isSerializeNulls) {
			builder.serializeNulls();
		}

		com.google.gson.Gson gson = builder.create();
		try {
			if (targetType != null) {
				json = gson.toJson(target, targetType);
			} else {
				json = gson.toJson(target);
			}
		} catch (Exception e) {
			Log.w("目标对象 " + target.getClass().getName() + "转换 JSON 字符串时，发生异常！", e);
			// Collections, iterators, enumerations and arrays fall back to "[]"; everything else
			// falls back to "{}".
			if (target instanceof Collection<?> || target instanceof Iterator<?>
					|| target instanceof Enumeration<?>
					|| target.getClass().isArray()) {
				json = "[]";
			} else {
				json = "{}";
			}
		}
		return json;
	}

	/**
	 * 将目标对象转换 JSON 字符串
	 *
	 * @param target
	 *            目标对象
	 * @return 转换后的 JSON 字符串
	 */
	public static String toJson(Object target) {
		return toJson(target, null, false, null, null, true);
	}

	public static String toJson(Object target, Type targetType) {
		return toJson(target, targetType, false, null, null, true);
	}

	/**
	 * 空串或解析失败时返回 null
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return fromJson(json, (Type) clazz);
	}

	public static <T> T fromJson(String json, com.google.gson.reflect.TypeToken<T> token) {
		return fromJson(json, token.getType());
	}

	private static <T> T fromJson(String json, Type type) {
		if (isEmpty(json)) {
			return null;
		}
		try {
			// A fresh Gson with default settings is built on each call.
			return new com.google.gson.Gson().fromJson(json, type);
		} catch (Exception e) {
			Log.w("JsonUtils", "JSON 解析失败: " + json, e);
			return null;
		}
	}

	public static boolean isEmpty(String str) {
		// Only null and "" count as empty; a string of spaces does not.
		return str == null || "".equals(str);
	}

}
