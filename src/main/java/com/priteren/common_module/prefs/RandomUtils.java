/*
 * Builds a string of random decimal digits, each drawn separately, and logs it at debug level.
 */
package com.priteren.common_module.prefs;

import android.util.Log;

public class RandomUtils {
	/**
	 * 取得指定位数数字的随机数，不足位前面补0
	 */
	public static String randomDigits(int length) {
		String rand = "";
		for (int i = 0; i < length; i++) {
			rand += String.valueOf((int) (Math.random() * 10));
		}
		Log.d("debug", "Rand = " + rand);
		return rand;
	}
}
