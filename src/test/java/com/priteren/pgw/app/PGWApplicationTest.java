package com.priteren.pgw.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PGWApplicationTest {

    @Test
    public void startCopiesRefrigerantDatabase() {
        File db = PGWApplication.getAppContext().getDatabasePath("pt.db");
        assertTrue(db.exists());
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = sqlite.rawQuery("SELECT dew FROM R410A WHERE psi = 118", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(4.36, c.getDouble(0), 0.01);
        } finally {
            sqlite.close();
        }
    }
}
