/*
 * Takes the manuals list through its download states with the FileDownloader library. It tries a
 * start with no network, downloads the first manual from StubServer, opens it, then pauses the
 * second download midway and resumes it with a ranged request. The download service is created
 * with Robolectric and its binder is registered for the bind intent, so the library's bind is
 * answered in the test process. waitFor advances the main looper's clock and sleeps so that
 * callbacks from the download threads are delivered. For the second manual, a plain HttpServer on
 * the same port serves the bytes fetched earlier in byte ranges and holds the first request until
 * the test has paused.
 */
package com.priteren.pgw.help.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.config.AppConstants;
import com.priteren.pgw.stub.server.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CalibrationCertificateActivityTest {

    /**
     * Runs up to 1000 rounds, each advancing the looper by 25 ms and sleeping 10 ms, and then
     * asserts the condition once more.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The checked IOException becomes an AssertionError so that read can be called inside the
     * waitFor lambdas.
     */
    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void manualsDownloadPauseResumeAndOpen() throws Exception {
        // the host's part: FileDownloader binds its download service (separate-process mode by default)
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        // Free blocks are registered for the external files directory, so StatFs queries on it
        // report space.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);

        CalibrationCertificateActivity_ activity = Robolectric.buildActivity(CalibrationCertificateActivity_.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The test waits until every manual has a bound row and the first row's button is enabled.
        waitFor(() -> list.getChildCount() == AppConstants.manualNames.length && list.getChildAt(0).findViewById(R.id.btn_action_file).isEnabled());
        Button first = list.getChildAt(0).findViewById(R.id.btn_action_file);
        assertEquals("Start", first.getText().toString());
        File firstFile = new File(CalibrationCertificateActivity.CertificateDownloader.getInstance().getCertificate(0).getPath());
        assertEquals("Certificate", firstFile.getParentFile().getName());

        // with no network it only says so
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved and then restored after the no-network click.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        first.performClick();
        assertEquals("Network unavailable, please check your network", ShadowToast.getTextOfLatestToast());
        assertEquals("Start", first.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);

        // the first manual from the stand-in server
        StubServer stub = StubServer.start(18089);
        byte[] pdf;
        try {
            first.performClick();
            waitFor(() -> "Open".contentEquals(first.getText()));
            // The second manual's bytes are fetched while StubServer is still running, because the
            // HttpServer below serves them.
            try (InputStream in = new URL(AppConstants.manualUrls[1]).openStream()) {
                pdf = in.readAllBytes();
            }
            try (InputStream in = new URL(AppConstants.manualUrls[0]).openStream()) {
                // The file on disk must match, byte for byte, what StubServer serves for the first
                // manual.
                assertArrayEquals(in.readAllBytes(), read(firstFile));
            }
        } finally {
            stub.stop();
        }
        first.performClick();
        // Open starts an activity whose EXTRA_INTENT is a view intent typed application/pdf.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // the second from a server that stalls halfway through the first full download until it is paused
        CountDownLatch paused = new CountDownLatch(1);
        // Every Range header is recorded, so that the end of the test can check where the resumed
        // request began.
        List<String> ranges = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // The start offset is parsed from the header, e.g. "bytes=0-" gives 0 and
            // "bytes=5000-" gives 5000.
            int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // An open-ended range runs to the last byte. Otherwise the end is the number after the
            // dash.
            int to = range.endsWith("-") ? pdf.length - 1 : Integer.parseInt(range.replaceAll(".*-", ""));
            // The same ETag is sent on every response, so the resumed request is seen as the same
            // file.
            ex.getResponseHeaders().set("ETag", "\"m\"");
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + pdf.length);
            // The status is 206 with a length that exactly fits the requested range.
            ex.sendResponseHeaders(206, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                // Only the first full request from offset 0, made before the test pauses, is held
                // back.
                boolean stall = from == 0 && to > 0 && paused.getCount() > 0;
                int sent = stall ? 100 : to - from + 1;
                out.write(pdf, from, sent);
                out.flush();
                if (stall) {
                    // the rest of the first half a little later, so that progress is reported
                    Thread.sleep(200);
                    // For a 10000-byte file, 100 bytes go first and 4900 more after 200 ms, ending
                    // at the halfway mark.
                    out.write(pdf, sent, pdf.length / 2 - sent);
                    out.flush();
                }
                // The response waits up to 10 s for the pause and then writes 10 more bytes past
                // the half.
                if (stall && paused.await(10, TimeUnit.SECONDS)) {
                    // a few more bytes after the pause: the downloader stores what it has and stops
                    out.write(pdf, pdf.length / 2, 10);
                    out.flush();
                }
            } catch (Exception closed) {
                // the paused download hangs up
            }
        });
        server.start();
        try {
            View row = list.getChildAt(1);
            Button second = row.findViewById(R.id.btn_action_file);
            ProgressBar progress = row.findViewById(R.id.pb_download);
            TextView status = row.findViewById(R.id.tv_download_status);
            second.performClick();
            // Pause is clicked only once the button reads Pause and some progress has been
            // reported.
            waitFor(() -> "Pause".contentEquals(second.getText()) && progress.getProgress() > 0);
            second.performClick();
            waitFor(() -> "Paused".contentEquals(status.getText()) && "Start".contentEquals(second.getText()));
            // Releasing the latch lets the held response finish, after the row already shows
            // Paused.
            paused.countDown();
            File temp = new File(FileDownloadUtils.getTempPath(CalibrationCertificateActivity.CertificateDownloader.getInstance().getCertificate(1).getPath()));
            // The temp file must hold stored bytes starting with the PDF's '%' before the row is
            // rebound and resumed.
            waitFor(() -> temp.length() > 0 && read(temp)[0] == '%');
            // bound again, the paused row shows the part it has of the whole
            ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(list.getChildViewHolder(row), 1);
            assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);

            // Resuming must complete the file with a request that does not start again from byte
            // 0.
            second.performClick();
            waitFor(() -> "Open".contentEquals(second.getText()));
            assertArrayEquals(pdf, read(new File(CalibrationCertificateActivity.CertificateDownloader.getInstance().getCertificate(1).getPath())));
            assertTrue(ranges.toString(), !ranges.get(ranges.size() - 1).startsWith("bytes=0-"));
        } finally {
            // stop(0) closes at once and frees the port.
            server.stop(0);
        }
    }
}
