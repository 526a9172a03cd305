/*
 * Drives the portal screen against a StubServer with local data seeded in setUp: two devices with
 * only one on the workbench, one job with one pressure record, and one saved PDF report.
 * BackgroundExecutor is set to run tasks on the calling thread, so the portal's background work
 * finishes inside each click, and tearDown restores the default executor. The tests check the
 * counts shown, what an upload sends, that a download adds only jobs the phone lacks, and logout.
 */
package com.priteren.pgw.appportal.activity;

import static com.priteren.pgw.appportal.activity.AccountActivitiesTest.await;
import static com.priteren.pgw.appportal.activity.AccountActivitiesTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;
import com.priteren.pgw.stub.server.StubServer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPortalActivityTest {

    private static final String LOGIN = "tech@example.com";

    private StubServer server;
    private TypedDao<JobSettingsModel, Integer> jobDao;
    private TypedDao<BleRecordDataModel, Integer> recordDao;
    private AppPortalActivity_ portal;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18089);
        // The executor is static, so this inline setting would reach later test classes if
        // tearDown did not reset it.
        BackgroundExecutor.setExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        // The login flag and name are stored first. The tests read the server's data under LOGIN.
        PreferenceUtils.putBoolean(app, "preference_success_login", true);
        PreferenceUtils.putString(app, "preference_last_loginname", LOGIN);

        TypedDao<BlueToothModel, Integer> deviceDao = new TypedDao<>(app, BlueToothModel.class);
        jobDao = new TypedDao<>(app, JobSettingsModel.class);
        recordDao = new TypedDao<>(app, BleRecordDataModel.class);
        // The MAC suffix is the flag's string length, so "true" gives ...:00:4 and "false" gives
        // ...:00:5, keeping the two devices distinct.
        for (String onBench : new String[]{"true", "false"}) {
            BlueToothModel device = new BlueToothModel();
            device.setMac("AA:BB:CC:00:00:" + onBench.length());
            device.setDeviceInfo("PGW-500");
            device.setAdd_to_workBench(onBench);
            deviceDao.insert(device);
        }
        JobSettingsModel job = new JobSettingsModel();
        job.setJobName("Roof unit");
        job.setJobUuid("j-1");
        job.setCreateTime(1714557600L);
        jobDao.insert(job);
        BleRecordDataModel record = new BleRecordDataModel();
        // The record is tied to the job by the id the insert above assigned.
        record.setJobId(job.getId());
        record.setRecordUuid("r-1");
        record.setUuid("d-1");
        record.setCreateTime(1714557600L);
        // One sample at 118.5 psi, which the upload test later finds as psidata.
        record.setPressureJson("[{\"pressure\":118.5,\"recordTime\":\"2024-05-01 10:00:00\"}]");
        recordDao.insert(record);
        // The report is named after the job. mkdirs must return true, which holds only because
        // each test starts with fresh directories.
        File pdf = new File(app.getExternalFilesDir(null), "SavedReports/PDF/Roof unit.pdf");
        assertTrue(pdf.getParentFile().mkdirs());
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());

        // The looper is idled after setup so that posted work, such as filling in the counts, has
        // run before a test reads the views.
        portal = Robolectric.buildActivity(AppPortalActivity_.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        server.stop();
    }

    private String text(int id) {
        return ((TextView) portal.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLocalCountsAndUploadsThem() throws Exception {
        // Two devices are stored, but the count is expected to read 1, the one marked on the
        // workbench.
        assertEquals("Devices: 1", text(R.id.atv_device_count));
        assertEquals("Jobs: 1", text(R.id.atv_job_count));
        assertEquals("Report files: 1", text(R.id.atv_file_count));

        portal.findViewById(R.id.aciv_upload).performClick();
        awaitToast(portal, R.string.toast_upload_success);
        // The server's device "type" carries the deviceInfo set in setUp.
        assertEquals("PGW-500", server.devices(LOGIN).get(0).get("type").getAsString());
        JsonObject job = server.jobRecordData(LOGIN).get(0).getAsJsonObject();
        assertEquals("Roof unit", job.getAsJsonObject("gaugeJobInfo").get("jobname").getAsString());
        JsonObject record = job.getAsJsonArray("gaugeRecordDataList").get(0).getAsJsonObject();
        assertEquals(118.5, record.getAsJsonArray("dataList").get(0).getAsJsonObject().get("psidata").getAsDouble(), 0.001);
        // The PDF arrives in the server's upload folder under the account name.
        assertTrue(new File(server.uploadDir(), LOGIN + "/Roof unit.pdf").isFile());
    }

    @Test
    public void downloadStoresOnlyTheJobsThePhoneLacks() throws Exception {
        // The server holds j-1, which the phone already has, and j-2, which is new and has one
        // record r-2 with one sample of 72.0 psi.
        server.putJobRecordData(LOGIN, "[{\"gaugeJobInfo\":{\"jobname\":\"Roof unit\",\"jobUuid\":\"j-1\","
                + "\"createTime\":\"2024-05-01 10:00:00\"},\"gaugeRecordDataList\":[]},"
                + "{\"gaugeJobInfo\":{\"jobname\":\"Cold room\",\"jobUuid\":\"j-2\",\"createTime\":\"2024-05-02 09:30:00\"},"
                + "\"gaugeRecordDataList\":[{\"gaugeRecordInfo\":{\"recordUuid\":\"r-2\",\"uuid\":\"d-2\","
                + "\"createtime\":\"2024-05-02 09:31:00\"},\"dataList\":[{\"psidata\":72.0,\"createTime\":\"2024-05-02 09:31:00\"}]}]}]");
        portal.findViewById(R.id.aciv_download).performClick();
        awaitToast(portal, R.string.toast_download_success);

        // Two jobs, not three, shows that j-1 was not stored a second time.
        assertEquals(2, jobDao.queryAll().size());
        JobSettingsModel coldRoom = jobDao.queryByField("jobUuid", "j-2").get(0);
        assertEquals("Cold room", coldRoom.getJobName());
        List<BleRecordDataModel> records = recordDao.queryByField("recordUuid", "r-2");
        // The downloaded record points at the local id given to the newly stored job.
        assertEquals(coldRoom.getId(), records.get(0).getJobId());
        assertTrue(records.get(0).getPressureJson().contains("72.0"));
    }

    @Test
    public void logoutReturnsToLogin() {
        portal.findViewById(R.id.rl_log_out).performClick();
        // The getter defaults to true here, so false proves logout wrote the flag.
        assertFalse(PreferenceUtils.getBoolean(portal, "preference_success_login", true));
        assertEquals(LoginActivity_.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(portal.isFinishing());
    }
}
