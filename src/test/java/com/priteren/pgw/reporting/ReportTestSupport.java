/*
 * JUnit rule and static helpers shared by the job and report tests. The rule runs @Background work
 * inline and grants storage before each test, then restores the default executor after. The
 * helpers insert jobs and records and reach the main looper and the latest dialog. Records are
 * built the way the workbench stores them, with readings serialized as JSON, so the screens under
 * test load them from the real tables.
 */
package com.priteren.pgw.reporting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Rule: @Background run inline, storage granted; records as the workbench stores them. */
public final class ReportTestSupport extends ExternalResource {

    @Override
    protected void before() throws Exception {
        BackgroundExecutor.setExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void after() {
        // Restoring the default executor keeps the inline one from carrying over into later tests
        // in the same JVM.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    public static JobSettingsModel job(String name) throws Exception {
        JobSettingsModel job = new JobSettingsModel();
        job.setJobName(name);
        // Callers read the id from the returned object, so the insert must set it on this same
        // instance.
        jobs().insert(job);
        return job;
    }

    /** A pressure/temperature gauge (type 50) record in psi and ℃; values are pressure, temperature pairs. */
    public static BleRecordDataModel record(int jobId, String name, float... values) throws Exception {
        List<BleRecordDataModelDto> dtos = new ArrayList<>();
        // Steps two at a time through pressure, temperature pairs; values must have even length or
        // values[i + 1] throws.
        for (int i = 0; i < values.length; i += 2) {
            BleRecordDataModelDto dto = new BleRecordDataModelDto();
            // i / 2 is the sample index, so samples are one second apart: sample 0 at 10:00:00,
            // sample 1 at 10:00:01.
            dto.setRecordTime("2024-05-06 10:00:0" + i / 2);
            dto.setPressure(values[i]);
            // 48 and '0' are the unit codes that the report tests expect to render as psi and ℃.
            dto.setPressureUnit(48);
            dto.setTemperature(values[i + 1]);
            dto.setTemperUnit('0');
            dtos.add(dto);
        }
        BleRecordDataModel record = new BleRecordDataModel();
        record.setName(name);
        record.setUuid("SN-" + name);
        record.setDeviceType(50);
        record.setJobId(jobId);
        // Records with the same number of values get the same create time.
        record.setCreateTime(1714989600L + values.length);
        record.setPressureJson(new Gson().toJson(dtos));
        records().insert(record);
        return record;
    }

    public static TypedDao<JobSettingsModel, Integer> jobs() {
        // Each call builds a new DAO over the application context; nothing is cached between
        // calls.
        return new TypedDao<>(RuntimeEnvironment.getApplication(), JobSettingsModel.class);
    }

    public static TypedDao<BleRecordDataModel, Integer> records() {
        return new TypedDao<>(RuntimeEnvironment.getApplication(), BleRecordDataModel.class);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps item i of the latest list dialog. */
    public static void pick(int i) {
        idle();
        // findViewHolderForAdapterPosition returns null for a position not yet laid out, so the
        // looper is idled first to let the dialog's list bind.
        dialog().getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }
}
