package com.priteren.pgw.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.priteren.common_module.prefs.JsonUtils;
import com.priteren.pgw.appportal.model.GaugeRecordData;
import com.priteren.pgw.nohttp.listener.ResponseCallback;
import com.priteren.pgw.nohttp.model.DownloadResponse;
import com.priteren.pgw.nohttp.model.LoginResultModel;
import com.priteren.pgw.stub.server.StubServer;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18089);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one ApiService call and returns the reply body once the main thread has seen onFinish. */
    private String call(BiConsumer<Map<String, Object>, ResponseCallback<String>> api, Object... keyValues) throws Exception {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        String[] body = {null};
        boolean[] done = {false};
        api.accept(params, new ResponseCallback<String>() {
            public void onSucceed(int what, Response<String> response) { body[0] = response.get(); }
            public void onFailed(int what, Response<String> response) { }
            public void onFinish(int what) { done[0] = true; }
        });
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no reply", done[0]);
        return body[0];
    }

    private static String result(String body) {
        return JsonUtils.fromJson(body, LoginResultModel.class).getResult();
    }

    @Test
    public void loginNeedsTheRegisteredPassword() throws Exception {
        server.addAccount("tech@example.com", "secret1");
        String ok = call((p, cb) -> ApiService.login(context, p, cb),
                "username", "tech@example.com", "password", "secret1", "source", "1", "latitude", 0.0, "longitude", 0.0);
        LoginResultModel model = JsonUtils.fromJson(ok, LoginResultModel.class);
        assertTrue(model.isSuccess());
        assertEquals(server.lastSession("tech@example.com"), model.getJSESSIONID());

        String refused = call((p, cb) -> ApiService.login(context, p, cb),
                "username", "tech@example.com", "password", "wrong", "source", "1", "latitude", 0.0, "longitude", 0.0);
        assertEquals("login", result(refused));
    }

    @Test
    public void registerWithAWrongCodeIsRefused() throws Exception {
        assertEquals("success", result(call((p, cb) -> ApiService.sendCode(context, p, cb), "username", "new@example.com")));
        String wrong = "000000".equals(server.lastCode("new@example.com")) ? "111111" : "000000";
        String reply = call((p, cb) -> ApiService.register(context, p, cb),
                "username", "new@example.com", "authcode", wrong, "password", "secret1", "source", "1");
        assertEquals("errorcode", result(reply));
        assertNull(server.password("new@example.com"));
    }

    @Test
    public void savedDataComesBackFromGetAllData() throws Exception {
        String jobs = "{\"jobRecordDataList\":[{\"gaugeJobInfo\":{\"jobname\":\"屋顶机组 & co\",\"jobUuid\":\"j-1\","
                + "\"createTime\":\"2024-05-01 10:00:00\"},\"gaugeRecordDataList\":[{\"gaugeRecordInfo\":"
                + "{\"recordUuid\":\"r-1\",\"uuid\":\"d-1\"},\"dataList\":[{\"psidata\":118.5}]}]}]}";
        String saved = call((p, cb) -> ApiService.saveAllData(context, p, cb),
                "loginName", "tech@example.com", "deviceList", "", "jobRecordDataList", jobs);
        assertEquals("success", result(saved));

        DownloadResponse back = JsonUtils.fromJson(call((p, cb) -> ApiService.getAllData(context, p, cb),
                "loginName", "tech@example.com"), DownloadResponse.class);
        assertEquals("success", back.getResult());
        assertEquals(1, back.getJobRecordDataList().size());
        assertEquals("屋顶机组 & co", back.getJobRecordDataList().get(0).getGaugeJobInfo().getJobname());
        GaugeRecordData record = back.getJobRecordDataList().get(0).getGaugeRecordDataList().get(0);
        assertEquals("r-1", record.getGaugeRecordInfo().getRecordUuid());
        assertEquals(118.5f, record.getDataList().get(0).getPsidata(), 0.001f);
    }

    @Test
    public void uploadArrivesAsAFile() throws Exception {
        File report = File.createTempFile("report", ".pdf");
        report.deleteOnExit();
        byte[] content = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
        Files.write(report.toPath(), content);
        String reply = call((p, cb) -> ApiService.uploadFile(context, p, cb),
                "loginName", "tech@example.com", "fileType", 1, "fileName", "Job 1.pdf", "uploadedFile", report);
        assertEquals("success", result(reply));
        File stored = new File(server.uploadDir(), "tech@example.com/Job 1.pdf");
        assertTrue(stored.isFile());
        assertArrayEquals(content, Files.readAllBytes(stored.toPath()));
    }
}
