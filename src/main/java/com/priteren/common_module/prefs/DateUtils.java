/*
 * Converts between epoch seconds, Date objects and formatted strings, and renders durations.
 * Formatting goes through newDateFormat with the default locale; parsing builds its
 * SimpleDateFormat directly.
 */
package com.priteren.common_module.prefs;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     *
     * @return current time(seconds)
     */
    public static long currentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Format specific readable time string: 2019-01-20 20:40:00
     */
    public static String currentDateTime() {
        SimpleDateFormat formatter = newDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date();
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat newDateFormat(String pattern) {
        Locale locale = Locale.getDefault();
        // Falls back to English if no default locale is returned.
        if (locale == null)
            locale = Locale.ENGLISH;
        return new SimpleDateFormat(pattern, locale);
    }

    /**
     * Formats a time in seconds with the given pattern; 0 gives an empty string.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long timeInSeconds, String pattern) {
        SimpleDateFormat formatter = newDateFormat(pattern);
        final long ZERO_SECONDS = 0;
        if (timeInSeconds == ZERO_SECONDS) {
            return "";
        }
        // Seconds are scaled to milliseconds for Date.
        return formatter.format(new Date(timeInSeconds * 1000));
    }

    /**
     * readable Time to timestamp(seconds)
     * @param pattern such as  "yyyy-MM-dd HH:mm:ss"
     */
    public static long parseToSeconds(String readableTime, String pattern) throws ParseException {
        Date date = parseDate(readableTime, pattern);
		// A null parse result becomes 0; text that cannot be parsed throws ParseException instead.
		return date == null ? 0 : toSeconds(date);
    }

    /**
     * dateString to Date
     */
    public static Date parseDate(String dateString, String pattern) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.parse(dateString);
    }

    public static long toSeconds(Date date) {
        // Integer division drops the leftover milliseconds.
        return date.getTime() / 1000;
    }

	/**
	 * 将秒转换为 字符串显示的持续时间
	 * @param seconds 时间(s)
	 */
	public static String formatDuration(long seconds) {
		StringBuffer buffer = new StringBuffer();
		long h = seconds / 3600;
		long m = seconds / 60;
		// Picks the largest unit that is at least one. For example, 5400 s gives "1.5 h" (up to
		// two decimals), 90 s gives "1.5 m" (one decimal), 45 s gives "45.0 s", and zero or a
		// negative value gives an empty string.
		if (h > 0) {
			return buffer.append(Math.round((float)seconds / 3600 * 100) / (float)100).append(" h").toString();
		} else if (m > 0) {
			buffer.append(Math.round((float)seconds / 60 * 10) / (float)10);
			buffer.append(" m");
		} else if (seconds > 0) {
			buffer.append((float) seconds);
			buffer.append(" s");
		}
		return buffer.toString();
	}
}
