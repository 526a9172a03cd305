/*
 * Checks what the application's start-up leaves behind for the screens: a refrigerant database
 * file at the app's database path, and device, record and job-settings tables that accept inserts
 * and field queries. The first test opens the copied file read-only and reads one known value from
 * it. The second test writes a device and a record through TypedDao, reads them back by field, and
 * expects the job table to start empty.
 */
package com.priteren.pgw.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PGWApplicationTest {

    @Test
    public void startCopiesRefrigerantDatabase() {
        File db = PGWApplication.getAppContext().getDatabasePath("pt.db");
        assertTrue(db.exists());
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The query reads the dew value for 118 psi, the same pressure the heat/cool test enters.
        // Asserting 4.36 within 0.01 checks the file's contents, not just that the file exists.
        try (Cursor c = sqlite.rawQuery("SELECT dew FROM R410A WHERE psi = 118", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(4.36, c.getDouble(0), 0.01);
        } finally {
            // The database is closed in finally so that a failed assertion does not leave the
            // handle open for later tests.
            sqlite.close();
        }
    }

    @Test
    public void startCreatesTheTablesTheScreensQuery() throws Exception {
        BlueToothModel device = new BlueToothModel();
        device.setMac("AA:BB:CC:00:11:22");
        device.setAdd_to_workBench("true");
        TypedDao<BlueToothModel, Integer> devices = new TypedDao<>(PGWApplication.getAppContext(), BlueToothModel.class);
        devices.insert(device);
        BleRecordDataModel record = new BleRecordDataModel();
        record.setMac("AA:BB:CC:00:11:22");
        TypedDao<BleRecordDataModel, Integer> records = new TypedDao<>(PGWApplication.getAppContext(), BleRecordDataModel.class);
        records.insert(record);

        List<BlueToothModel> onBench = devices.queryByField("add_to_workBench", "true");
        assertEquals("AA:BB:CC:00:11:22", onBench.get(0).getMac());
        assertEquals(1, records.queryByField("mac", "AA:BB:CC:00:11:22").size());
        // An empty result relies on each test starting with a fresh database, which
        // TestPGWApplication arranges.
        assertTrue(new TypedDao<JobSettingsModel, Integer>(PGWApplication.getAppContext(), JobSettingsModel.class).queryAll().isEmpty());
    }
}
