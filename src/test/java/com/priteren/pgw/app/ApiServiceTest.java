/*
 * Checks that records sent by ApiService.saveAllData come back unchanged from getAllData for the
 * same login name. The test starts StubServer on port 18089 and uploads one job with one gauge
 * record. It then strips the upload fields from the same parameter map and downloads, parsing both
 * replies through JsonUtils. The call helper turns each callback-based ApiService method into a
 * blocking call, so the save finishes before the read starts.
 */
package com.priteren.pgw.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.priteren.common_module.prefs.JsonUtils;
import com.priteren.pgw.appportal.model.GaugeRecordData;
import com.priteren.pgw.nohttp.listener.ResponseCallback;
import com.priteren.pgw.nohttp.model.DownloadResponse;
import com.priteren.pgw.nohttp.model.UploadResponse;
import com.priteren.pgw.stub.server.StubServer;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * saveAllData and getAllData against the stand-in server. Login, register, the file upload and
 * the download into the database are tested through their screens (appportal.activity).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    /** Runs one ApiService call and returns the reply body once the main thread has seen onFinish. */
    private static String call(BiConsumer<Map<String, Object>, ResponseCallback<String>> api, Map<String, Object> params)
            throws InterruptedException {
        // One-element arrays let the anonymous callback store results that this method reads
        // afterwards, because captured locals must be effectively final.
        String[] body = {null};
        boolean[] done = {false};
        api.accept(params, new ResponseCallback<String>() {
            public void onSucceed(int what, Response<String> response) { body[0] = response.get(); }
            // Nothing is recorded on failure, so if onFinish still follows, call returns null and
            // the caller's parsing or assertions fail.
            public void onFailed(int what, Response<String> response) { }
            public void onFinish(int what) { done[0] = true; }
        });
        // Main-thread callbacks run only when the test idles the Robolectric main looper, so the
        // loop idles it every 5 ms until onFinish fires or 10000 ms pass.
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A reply that never finishes fails here by name rather than as a null body later.
        assertTrue("no reply", done[0]);
        return body[0];
    }

    @Test
    public void whatSaveAllDataStoresComesBackFromGetAllData() throws Exception {
        // The server is stopped in finally, so a failed assertion still releases port 18089.
        StubServer server = StubServer.start(18089);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Map<String, Object> params = new HashMap<>();
            params.put("loginName", "tech@example.com");
            params.put("deviceList", "");
            // The job name mixes non-ASCII text with '&' and '=', so the check below shows these
            // characters survive the round trip.
            params.put("jobRecordDataList", "{\"jobRecordDataList\":[{\"gaugeJobInfo\":{\"jobname\":\"屋顶机组 & co=1\","
                    + "\"jobUuid\":\"j-1\"},\"gaugeRecordDataList\":[{\"gaugeRecordInfo\":{\"recordUuid\":\"r-1\"},"
                    + "\"dataList\":[{\"psidata\":118.5}]}]}]}");
            String saved = call((p, cb) -> ApiService.saveAllData(context, p, cb), params);
            assertEquals("success", JsonUtils.fromJson(saved, UploadResponse.class).getJobRecordDataResult());

            // Only loginName remains, so getAllData reads back the records saved under that name.
            params.remove("deviceList");
            params.remove("jobRecordDataList");
            DownloadResponse back = JsonUtils.fromJson(call((p, cb) -> ApiService.getAllData(context, p, cb), params),
                    DownloadResponse.class);
            assertEquals("success", back.getResult());
            assertEquals("屋顶机组 & co=1", back.getJobRecordDataList().get(0).getGaugeJobInfo().getJobname());
            GaugeRecordData record = back.getJobRecordDataList().get(0).getGaugeRecordDataList().get(0);
            assertEquals("r-1", record.getGaugeRecordInfo().getRecordUuid());
            assertEquals(118.5f, record.getDataList().get(0).getPsidata(), 0.001f);
        } finally {
            server.stop();
        }
    }
}
