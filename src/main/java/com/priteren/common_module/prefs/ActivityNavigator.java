package com.priteren.common_module.prefs;

import android.content.Context;
import android.content.Intent;

public class ActivityNavigator {

    public static void startActivityClearTop(Context context, Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        // setFlags replaces all flags. If clazz is already in the task, the activities above it
        // are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
