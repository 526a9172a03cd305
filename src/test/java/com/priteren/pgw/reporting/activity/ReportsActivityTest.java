/*
 * Robolectric tests for the report flow: choosing records by job or by date, setting up charts for
 * export, writing Excel and PDF files, and listing and deleting saved reports. Data comes from the
 * ReportTestSupport rule. The export tests start from the intent exportIntent builds, with the
 * chartDataModels extra and one PNG chart on external storage. Written files are read back with
 * jxl and iText to check cells, summary text and images. Native graphics mode lets charts and
 * bitmaps really be drawn and compressed.
 */
package com.priteren.pgw.reporting.activity;

import static com.priteren.pgw.reporting.ReportTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.AsyncTaskLoader;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.reporting.ReportTestSupport;
import com.priteren.pgw.reporting.model.BleRecordDataCheckModel;
import com.priteren.pgw.reporting.model.ChartDataModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsActivityTest {

    @Rule
    public ReportTestSupport data = new ReportTestSupport();

    /**
     * The app's external files directory, under which the exports write SavedReports/Excel and
     * SavedReports/PDF.
     */
    private final File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

    @Test
    public void newReportListsRecordsByJobAndByDateTicksAndDeletes() throws Exception {
        int jobId = job("Roof unit").getId();
        record(jobId, "Gauge A", 12.5f, 20f);
        record(jobId, "Gauge B", 30f, 25f);
        // Gauge C has no job, so it is absent from the by-job group and appears only in the
        // by-date list.
        record(-1, "Gauge C", 40f, 26f);
        ReportsActivity_ activity = Robolectric.buildActivity(ReportsActivity_.class).setup().get();
        idle();
        ExpandableListView byJob = activity.findViewById(R.id.elv_by_job);
        ExpandableListAdapter groups = byJob.getExpandableListAdapter();
        // Group 0 is Roof unit with its two records.
        assertEquals(2, groups.getChildrenCount(0));
        // The group's more icon opens a list dialog where item 1 ticks every child of the group
        // and item 2 clears them.
        groups.getGroupView(0, true, null, byJob).findViewById(R.id.itv_more).performClick();
        pick(1); // select all
        assertTrue(((CheckBox) groups.getChildView(0, 1, false, null, byJob).findViewById(R.id.cb_session)).isChecked());
        groups.getGroupView(0, true, null, byJob).findViewById(R.id.itv_more).performClick();
        pick(2); // cancel all
        View second = groups.getChildView(0, 1, false, null, byJob);
        assertFalse(((CheckBox) second.findViewById(R.id.cb_session)).isChecked());
        // After clearing all, ticking only the second child sends just Gauge B, with its job name,
        // to the graph selection screen.
        second.findViewById(R.id.rl_session).performClick();
        activity.findViewById(R.id.ll_graph_selection).performClick();
        List<BleRecordDataCheckModel> sent = (List<BleRecordDataCheckModel>) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra("bleRecordDataCheckModels");
        assertEquals("Gauge B", sent.get(0).getName());
        assertEquals("Roof unit", sent.get(0).getJobName());

        activity.findViewById(R.id.rl_by_date).performClick();
        idle();
        ListView byDate = activity.findViewById(R.id.lv_by_date);
        // The test expects Gauge C, the last record inserted, at row 0 of the by-date list.
        TextView newest = byDate.getAdapter().getView(0, null, byDate).findViewById(R.id.tv_devices_name);
        assertEquals("Gauge C", newest.getText().toString());
        // Ticks rows 0 and 2, then long-clicks row 1 and confirms the dialog. Two records must be
        // gone from both the list and the table, leaving only Gauge B.
        for (int row : new int[]{0, 2}) {
            byDate.getAdapter().getView(row, null, byDate).findViewById(R.id.rl_session).performClick();
        }
        byDate.getAdapter().getView(1, null, byDate).findViewById(R.id.rl_session).performLongClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, byDate.getAdapter().getCount());
        assertEquals("Gauge B", records().queryAll().get(0).getName());
    }

    @Test
    public void exportSelectionSavesTheTickedChartsConvertsUnitsAndOffersExcel() throws Exception {
        // Two samples, 14.5 psi and 29 psi, which the switch to bar turns into about 1.0 and 2.0.
        BleRecordDataModel record = record(-1, "Gauge A", 14.5f, 20f, 29f, 25f);
        BleRecordDataCheckModel sent = new BleRecordDataCheckModel(record);
        // The sent model carries no samples, so the screen must load them from the stored record
        // by its id.
        sent.setPressureJson("");
        Intent intent = new Intent().putExtra("bleRecordDataCheckModels", new ArrayList<>(Collections.singletonList(sent)));
        ReportsExportActivity_ activity = Robolectric.buildActivity(ReportsExportActivity_.class, intent).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.lv_line_chart);
        // getChildAt works because setup laid the list out. The setting icon opens a dialog whose
        // pressure unit row opens a list in which item 4 is bar.
        list.getChildAt(0).findViewById(R.id.itv_setting).performClick();
        MaterialDialog settings = dialog();
        settings.getCustomView().findViewById(R.id.tv_pressure_unit).performClick();
        pick(4); // bar
        settings.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // After the title click, the row must hold two chart file names, and the PNG named by the
        // second must be non-empty under Chart on external storage.
        list.getChildAt(0).findViewById(R.id.rl_chart_title).performClick();
        ChartDataModel row = (ChartDataModel) list.getAdapter().getItem(0);
        // 52 is the pressure unit code the row stores after bar is picked; the first sample, 14.5
        // psi, becomes 1.0.
        assertEquals(52, row.getPressureUnit());
        assertEquals(1.0f, row.getBleRecordDataModelDtoList().get(0).getPressure(), 0.01f);
        assertEquals(2, row.getChartFiles().size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Chart/" + row.getChartFiles().get(1) + ".png").length() > 0);

        activity.findViewById(R.id.ll_export).performClick();
        // Item 0 of the export dialog is Excel. The model passed on must keep the record id and
        // the bar unit.
        pick(0); // Excel
        Intent excel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportExcelActivity_.class.getName(), excel.getComponent().getClassName());
        ChartDataModel chosen = ((List<ChartDataModel>) excel.getSerializableExtra("chartDataModels")).get(0);
        assertEquals(record.getId(), chosen.getRecordDataId());
        assertEquals(52, chosen.getPressureUnit());
    }

    @Test
    public void excelExportWritesAnXlsPerRecordWithReadingsSummaryAndChart() throws Exception {
        ExportExcelActivity_ activity = Robolectric.buildActivity(ExportExcelActivity_.class, exportIntent()).setup().get();
        idle();
        // One record in, one .xls file out.
        File[] xls = new File(files, "SavedReports/Excel").listFiles();
        assertEquals(1, xls.length);
        Workbook book = Workbook.getWorkbook(xls[0]);
        Sheet readings = book.getSheet(0);
        // jxl cells are addressed (column, row). The readings sheet has a header row and one row
        // per sample, with pressure in column 1 and temperature in column 2.
        assertEquals("Pressure(psi)", readings.getCell(1, 0).getContents());
        assertEquals("12.5", readings.getCell(1, 1).getContents());
        assertEquals("25.0", readings.getCell(2, 2).getContents());
        Sheet summary = book.getSheet(1);
        // In the summary sheet, the serial is at (0,2) and the job name at (4,1); row 8 holds one
        // pressure/temperature pair per sample.
        assertEquals("SN1", summary.getCell(0, 2).getContents());
        assertEquals("Roof unit", summary.getCell(4, 1).getContents());
        assertEquals("12.5psi/20.0℃", summary.getCell(0, 8).getContents());
        assertEquals("30.0psi/25.0℃", summary.getCell(1, 8).getContents());
        // The third sheet embeds the one chart PNG that exportIntent wrote.
        assertEquals(1, book.getSheet(2).getNumberOfImages());
        // The export ends by starting another activity with type Excel.
        assertEquals("Excel", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void pdfExportWritesAPdfPerRecordWithTheSameContent() throws Exception {
        ExportPDFActivity_ activity = Robolectric.buildActivity(ExportPDFActivity_.class, exportIntent()).setup().get();
        idle();
        File[] pdf = new File(files, "SavedReports/PDF").listFiles();
        assertEquals(1, pdf.length);
        // Extracts the text of page 1. The last expected string pins the second sample's time and
        // pressure together on one line.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf[0].getPath()), 1);
        for (String expected : new String[]{"SN1", "Gauge A", "Roof unit", "12.5psi/20.0℃", "Pressure(psi)", "2024-05-06 10:00:01 30.0"}) {
            assertTrue(expected + " in " + text, text.contains(expected));
        }
        assertEquals("PDF", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void savedReportsListOpensAndDeletesTheExportedFiles() throws Exception {
        // An empty file is enough, since the list shows files by name.
        File pdf = new File(files, "SavedReports/PDF/Gauge A_DataLogReport_2024.pdf");
        pdf.getParentFile().mkdirs();
        new FileOutputStream(pdf).close();
        // started again by the PDF export: it comes back from the stack (singleTask) with the type
        ActivityController<ReportsActivity_> controller = Robolectric.buildActivity(ReportsActivity_.class).setup().pause().stop();
        controller.newIntent(new Intent().putExtra("type", "PDF")).restart().start().resume();
        idle();
        ListFragment pdfList = (ListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_pdf);
        ((AsyncTaskLoader<?>) pdfList.getLoaderManager().getLoader(3)).waitForLoader();
        idle();
        ListView list = pdfList.getListView();
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_screenshot_name);
        assertEquals(pdf.getName(), name.getText().toString());
        shadowOf(list).performItemClick(0);
        // The click starts a chooser; the viewer intent is its EXTRA_INTENT and must carry the PDF
        // MIME type.
        Intent viewer = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", viewer.getType());
        // Confirming the delete dialog must remove both the file on disk and its row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(pdf.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void savedReportsOpenEmptyBeforeAnyExport() throws Exception {
        // Nothing has been exported in this test, so the folder is absent and both lists must load
        // empty instead of failing.
        assertFalse(new File(files, "SavedReports").exists());
        ReportsActivity_ activity = Robolectric.buildActivity(ReportsActivity_.class).setup().get();
        activity.findViewById(R.id.rl_saved_reports).performClick();
        idle();
        // Each pair is a list fragment id and the id of the loader that fills it.
        for (int[] fragmentAndLoader : new int[][]{{R.id.fl_spreadsheet, 2}, {R.id.fl_pdf, 3}}) {
            ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(fragmentAndLoader[0]);
            ((AsyncTaskLoader<?>) list.getLoaderManager().getLoader(fragmentAndLoader[1])).waitForLoader();
            idle();
            assertEquals(0, list.getListView().getAdapter().getCount());
        }
    }

    @Test
    public void excelExportRunsOnceStorageIsGrantedAndItsSummarySkipsAnInvalidReading() throws Exception {
        // With write storage denied, building the screen must write nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first pair holds 65535 as pressure, an invalid reading that the summary must leave
        // out.
        Intent intent = exportIntent(65535f, 20f, 12.5f, 20f, 30f, 25f);
        ExportExcelActivity_ activity = Robolectric.buildActivity(ExportExcelActivity_.class, intent).setup().get();
        idle();
        assertFalse(new File(files, "SavedReports/Excel").exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the permission callback directly with request code 1 and a grant, which must start
        // the export.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Summary cells (0,8) and (1,8) hold the two valid readings, because the skipped one
        // leaves no gap.
        Sheet summary = Workbook.getWorkbook(new File(files, "SavedReports/Excel").listFiles()[0]).getSheet(1);
        assertEquals("12.5psi/20.0℃", summary.getCell(0, 8).getContents());
        assertEquals("30.0psi/25.0℃", summary.getCell(1, 8).getContents());
    }

    private static Intent exportIntent() throws Exception {
        // Two samples, 12.5 psi/20 ℃ and 30 psi/25 ℃, are the values the Excel and PDF checks
        // expect.
        return exportIntent(12.5f, 20f, 30f, 25f);
    }

    /** What the export selection sends for a stored record (samples stripped), with one saved chart. */
    private static Intent exportIntent(float... readings) throws Exception {
        // The samples live only in the stored record. The model below carries just its id, so the
        // export screen must read them from the table.
        BleRecordDataModel record = record(-1, "Gauge A", readings);
        File chart = new File(Environment.getExternalStorageDirectory(), "Chart/chart1.png");
        chart.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(chart)) {
            // Writes a real 40×20 PNG so the Excel sheet has an image to embed.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ChartDataModel model = new ChartDataModel();
        model.setRecordDataId(record.getId());
        model.setName("Gauge A");
        model.setDeviceId("SN1");
        model.setDeviceType(50);
        model.setJobName("Roof unit");
        // 48 and '0' match the units record() stores, so values are printed as stored, without
        // conversion.
        model.setPressureUnit(48);
        model.setTemperatureUnit('0');
        // The chart is named without its extension, matching Chart/chart1.png written above.
        model.setChartFiles(Collections.singletonList("chart1"));
        return new Intent().putExtra("chartDataModels", new ArrayList<>(Collections.singletonList(model)));
    }
}
