/*
 * Looks up a string resource by its id through the context's resources.
 */
package com.priteren.common_module.prefs;

import android.content.Context;

public class ResourceUtils {

    public static String getString2(Context context, int idRes) {
        return context.getResources().getString(idRes);
    }
}
