/*
 * Resets two static caches by reflection and then runs the normal application start-up. Because
 * the reset happens first, the start-up and every later DAO in the test work against the current
 * test's files.
 */
package com.priteren.pgw.app;

import android.support.v4.content.FileProvider;

import com.priteren.pgw.ble.db.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric starts this in place of PGWApplication for each test. A phone starts a new process with
 * each launch; Robolectric keeps static state between tests, so the singletons that hold an earlier
 * test's files are cleared first.
 */
public class TestPGWApplication extends PGWApplication {

    @Override
    public void onCreate() {
        try {
            // Nulling the static DatabaseHelper instance makes the next use build a new helper
            // instead of reusing one opened on an earlier test's database.
            Field instance = DatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // FileProvider's static path cache is cleared so that roots resolved for an earlier
            // test's directories are not reused.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the whole run at once instead of letting tests share stale
            // state.
            throw new IllegalStateException(e);
        }
        // super runs last so that the start-up sees the cleared singletons.
        super.onCreate();
    }
}
