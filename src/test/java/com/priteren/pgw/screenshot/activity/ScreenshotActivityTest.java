/*
 * Exercises the screenshot list screen on real files in the app's external Screenshot folder. It
 * also checks that the folder observers hand change notices to their loaders on the main thread.
 * The first test writes two empty PDFs, waits for the list loader, then opens one file and deletes
 * the other through the list. The second test fires observer events from a worker thread and
 * inspects which thread each loader was told on. ReportTestSupport serves as the rule and supplies
 * the statically imported idle() and dialog() helpers.
 */
package com.priteren.pgw.screenshot.activity;

import static com.priteren.pgw.reporting.ReportTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.content.AsyncTaskLoader;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.priteren.pgw.R;
import com.priteren.pgw.reporting.ReportTestSupport;
import com.priteren.pgw.reporting.loader.ExcelFileObserver;
import com.priteren.pgw.reporting.loader.ExcelReportLoader;
import com.priteren.pgw.reporting.loader.PdfFileObserver;
import com.priteren.pgw.reporting.loader.PdfReportLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotActivityTest {

    @Rule
    public ReportTestSupport data = new ReportTestSupport();

    @Test
    public void listShowsTheScreenshotPdfsWithTheirDateOpensAndDeletesOne() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Screenshot");
        dir.mkdirs();
        File older = new File(dir, "Unit 7.pdf");
        File newer = new File(dir, "Unit 8.pdf");
        new FileOutputStream(older).close();
        new FileOutputStream(newer).close();
        // The newer file is modified 3,600,000 ms (one hour) after the older one, which fixes
        // their order in the list.
        older.setLastModified(1714996800000L);
        newer.setLastModified(1715000400000L);
        ScreenshotActivity_ activity = Robolectric.buildActivity(ScreenshotActivity_.class).setup().get();
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_screenshot_list);
        ((AsyncTaskLoader<?>) fragment.getLoaderManager().getLoader(1)).waitForLoader();
        idle();
        ListView list = fragment.getListView();
        View row = list.getAdapter().getView(0, null, list);
        // Newest first: row 0 is the later-modified Unit 8.
        assertEquals("Unit 8.pdf", ((TextView) row.findViewById(R.id.tv_screenshot_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_screenshot_date)).getText().toString().startsWith("2024-05-06"));

        shadowOf(list).performItemClick(0);
        // The started intent wraps the viewer intent in EXTRA_INTENT, as a chooser does, and the
        // inner intent carries the PDF type.
        Intent viewer = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", viewer.getType());
        // Long-pressing row 1, the older file, and confirming deletes it from disk and leaves one
        // row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(older.exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void folderObserversTellTheirLoadersOnTheMainThread() throws Exception {
        // Synchronized because an observer that called its loader in place would add from the
        // events thread.
        List<Thread> told = Collections.synchronizedList(new ArrayList<>());
        Context app = RuntimeEnvironment.getApplication();
        // Each loader overrides onContentChanged only to record the thread that called it.
        ExcelReportLoader excel = new ExcelReportLoader(app) {
            @Override
            public void onContentChanged() {
                told.add(Thread.currentThread());
            }
        };
        PdfReportLoader pdf = new PdfReportLoader(app) {
            @Override
            public void onContentChanged() {
                told.add(Thread.currentThread());
            }
        };
        ScreenshotListLoader screenshots = new ScreenshotListLoader(app) {
            @Override
            public void onContentChanged() {
                told.add(Thread.currentThread());
            }
        };
        String dir = app.getCacheDir().getPath();
        // a FileObserver reports from a thread of its own
        Thread events = new Thread(() -> {
            new ExcelFileObserver(dir, excel).onEvent(FileObserver.CREATE, "a.xls");
            new PdfFileObserver(dir, pdf).onEvent(FileObserver.DELETE, "a.pdf");
            new ScreenshotObserver(dir, screenshots).onEvent(FileObserver.MODIFY, "a.pdf");
        });
        events.start();
        events.join();
        // Running the main looper delivers what the observers posted. told must then hold exactly
        // three entries, one per observer, all on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.nCopies(3, Looper.getMainLooper().getThread()), told);
    }
}
