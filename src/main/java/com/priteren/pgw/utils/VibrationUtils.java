package com.priteren.pgw.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * 振动辅助类
 *
 */
@SuppressWarnings("deprecation")
public class VibrationUtils {
    /**
     * 振动器
     * @param activity  当前活动
     * @param pattern   振动时长/休眠时长 {0,1000,1000}
     * @param repeat    repeat If it's not -1 , Get the index into the pattern array to repeat from. -1 means "none".
     */
    public static void vibratePattern(Activity activity, long[] pattern, int repeat) {
        // A repeat of -1 plays the pattern once; an index n ≥ 0 loops from pattern[n] until
        // cancelVibration. The first entry is the delay before vibration starts.
        Vibrator vll = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        //立即调用，传入振动时长/休眠时长，-1 only once；>=0 repeat
        vll.vibrate(pattern, repeat);
    }

    /**
     * 停止振动器
     */
    public static void cancelVibration(Activity activity) {
        Vibrator vll = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // Stops any ongoing vibration from this app, repeating patterns included.
        vll.cancel();
    }

}
