/*
 * Builds one PDF data-log report for each chart model passed in the launching intent, then opens
 * the reports screen. Control runs in a fixed order: checkLanguageChange sets up shared state,
 * readIntentData reads the models, loadRecordData attaches each stored pressure log, and storage
 * permission is checked before generatePdfFiles writes anything. Each file goes through writePdf,
 * which loads fonts, then writeReportContent lays out device, job, summary, chart and reading
 * tables, and writeRecordTable adds one row per reading. The models, fonts, colours, progress
 * dialog and output folder live in fields shared across these steps.
 */
package com.priteren.pgw.reporting.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.priteren.common_module.prefs.DateUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.reporting.model.ChartDataModel;
import com.priteren.pgw.reporting.model.ExportDataDtoModel;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExportPDFActivity extends BaseActivity
{
    Toolbar toolbar;
    TextView titleView, statusText;
    /**
     * Output folder path, set by generatePdfFiles from the app-specific external files directory.
     */
    private String saveDir;
    /**
     * DAO for stored records, looked up by the record id each chart model carries.
     */
    private BaseDao<BleRecordDataModel, Integer> recordDao;
    /**
     * Models that have gone through loadRecordData with their reading lists attached;
     * generatePdfFiles iterates this list, not the raw intent extra.
     */
    private List<ChartDataModel> chartDataModels;

    /**
     * Set by initFonts before each document opens; every cell built in writeReportContent and
     * writeRecordTable reads these fields.
     */
    private Font titleFont, headerFont, bodyFont, smallHeaderFont, smallFont;
    /**
     * Colours shared by all tables: black fills label cells, white is the label text colour, light
     * grey outlines the header cells.
     */
    private BaseColor borderColor, blackColor, whiteColor;
    private Dialog progressDialog;

    /**
     * Both storage permissions are requested together, though only the write permission is checked
     * before and after the request.
     */
    private static String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Ignores all messages; this screen does its work through direct calls, not the handler.
     */
    @Override
    protected void onMessage(Message msg)
    {

    }

    /**
     * Sets up the dialog, toolbar, DAO and colours, then starts the export chain; these fields
     * must be set before readIntentData, because the later steps use them.
     */
    void checkLanguageChange()
    {
        // Cancelable, so the user can close it by hand; otherwise it stays up until a success,
        // failure or no-data callback dismisses it.
        progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.progress_dialog_pdf));
        progressDialog.setCancelable(true);
        setupToolbar(toolbar, getString(R.string.activity_export_pdf_title), true, titleView);

        chartDataModels = new ArrayList<>();
        recordDao = new TypedDao<>(this, BleRecordDataModel.class);

        borderColor = new BaseColor(204, 204, 204);
        blackColor = new BaseColor(0, 0, 0);
        whiteColor = new BaseColor(255, 255, 255);

        // Runs last, so the progress dialog, DAO and target list already exist when records are
        // loaded.
        readIntentData();
    }

    /**
     * Reads the serialized chart models from the "chartDataModels" extra; with a missing or empty
     * extra nothing else happens: no dialog, no status text, no toast.
     */
    void readIntentData()
    {
        Intent intent = getIntent();
        List<ChartDataModel> dataModels = new ArrayList<>();
        // Unchecked cast; the extra must have been put as a serializable list of ChartDataModel.
        dataModels = (List<ChartDataModel>) intent.getSerializableExtra("chartDataModels");
        if (dataModels != null && dataModels.size() > 0)
        {
            // Shown before loading, so the dialog covers the whole database lookup and PDF writing
            // that follow.
            progressDialog.show();
            loadRecordData(dataModels);
        }
    }

    /**
     * Attaches to each model the reading list parsed from its stored record's pressure JSON,
     * collects every model into chartDataModels, then moves on to the permission check.
     */
    void loadRecordData(List<ChartDataModel> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            ChartDataModel dataModel = list.get(i);
            int recordId = dataModel.getRecordDataId();
            // Stays empty when the record is not found or the query throws, so that model gets
            // whatever Gson yields for empty input; generatePdfFiles later skips any model whose
            // list is null or empty.
            String pressLogJson = "";

            BleRecordDataModel recordDataModel;
            try
            {
                recordDataModel = recordDao.queryById(recordId);
                if (recordDataModel != null)
                {
                    pressLogJson = recordDataModel.getPressureJson();
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
                Log.e(logTag, e.getLocalizedMessage(), e);
            }

            // The anonymous TypeToken subclass keeps the generic type List<BleRecordDataModelDto>,
            // so Gson builds DTO objects instead of generic maps.
            Gson gson = new Gson();
            dataModel.setBleRecordDataModelDtoList((List<BleRecordDataModelDto>) gson.fromJson(pressLogJson, new TypeToken<List<BleRecordDataModelDto>>()
            {
            }.getType()));
            // Added even when its lookup failed, so the list always has as many entries as the
            // intent supplied.
            chartDataModels.add(dataModel);
        }
        // Called once, after all models are loaded, so the PDFs are never written against a
        // half-filled list.
        requestStoragePermission(this);
    }

    /**
     * If write access is already granted the PDFs are generated at once; otherwise the system
     * dialog opens and the flow resumes in onRequestPermissionsResult with request code 1.
     */
    public void requestStoragePermission(Activity activity)
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        } else
        {
            generatePdfFiles();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 comes from requestStoragePermission; results for any other code are
        // left to the superclass.
        if (requestCode != 1)
        {
            return;
        }
        // Re-checks the write permission itself instead of reading grantResults, which gives the
        // same decision as the earlier check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {
            generatePdfFiles();
        } else
        {
            onExportFailed(getString(R.string.tv_pdf_create_failed));
        }
    }

    /**
     * Writes one PDF per model that has readings, into <external files dir>/SavedReports/PDF, then
     * reports success; an empty model list takes the no-data path instead.
     */
    void generatePdfFiles()
    {
        File file = getApplicationContext().getExternalFilesDir(null);
        if (file != null)
        {
            // getExternalFilesDir(null) returns null when external storage is unavailable; in that
            // case this assignment is skipped and saveDir keeps its earlier value.
            saveDir = file.getPath() + "/SavedReports/PDF";
            Log.i(logTag, "generate file dir :" + saveDir);
        }
        File dir = new File(saveDir);
        if (!dir.exists())
        {
            // Creates any missing parent folders too; the return value is not checked.
            dir.mkdirs();
        }
        if (chartDataModels != null && chartDataModels.size() > 0)
        {
            for (int i = 0; i < chartDataModels.size(); i++)
            {
                ChartDataModel chartDataModel = chartDataModels.get(i);
                String name = chartDataModel.getName();
                List<BleRecordDataModelDto> dtoList = chartDataModel.getBleRecordDataModelDtoList();
                // Models with no readings produce no file and are skipped without a message.
                if (dtoList != null && dtoList.size() > 0)
                {
                    // The timestamp has one-second resolution and is passed in seconds; with the
                    // pattern it reads year-month-day-hour-minute-second joined by hyphens.
                    String time = DateUtils.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd-HH-mm-ss");
                    // For example, a model named "P1" gives "P1_DataLogReport_<timestamp>.pdf";
                    // two models with the same name share a prefix, so only the timestamp keeps
                    // their file names apart.
                    File file1 = new File(dir, name + "_DataLogReport_" + time + ".pdf");
                    ExportDataDtoModel exportDataDtoModel = new ExportDataDtoModel(this, chartDataModel);
                    writePdf(file1, exportDataDtoModel);
                    try
                    {
                        // The one-second pause moves the next file's timestamp at least one second
                        // later, so same-named models cannot map to the same file.
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        // An interrupt stops the loop, but control still falls through to
                        // onExportSuccess for whatever was written.
                        break;
                    }
                }
            }
            // Reached after the loop whatever each writePdf call did; a file-open failure inside
            // writePdf has already shown a failure toast by this point.
            onExportSuccess();
        } else
        {
            onNoData();
        }
    }

    /**
     * Dismisses the dialog, reports success, opens the reports screen on its PDF listing and
     * closes this screen, so going back does not repeat the export.
     */
    void onExportSuccess()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        statusText.setText(getString(R.string.tv_pdf_create_sucess));
        ToastUtils.showToast(getString(R.string.toast_pdf_sucess));
        Intent intent = new Intent(this, ReportsActivity_.class);
        // The "type" extra tells the reports screen which kind of saved report to show.
        intent.putExtra("type", "PDF");
        startActivity(intent);
        finish();
    }

    /**
     * Dismisses the dialog and shows the failure status; the toast shows the given message, which
     * is the exception text when a file could not be opened.
     */
    void onExportFailed(String message)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        statusText.setText(getString(R.string.tv_pdf_create_failed));
        ToastUtils.showToast(message);
    }

    /**
     * Used when chartDataModels is empty; the status reads as a failure while the toast says there
     * was no data.
     */
    void onNoData()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        statusText.setText(getString(R.string.tv_pdf_create_failed));
        ToastUtils.showToastResource(R.string.toast_reading_data_empty);
    }

    /**
     * Binds a PdfWriter to the file before the document opens, because iText only sends content to
     * writers attached before open; close then finishes the file.
     */
    private void writePdf(File file, ExportDataDtoModel exportDataDtoModel)
    {
        Document document = new Document();
        try
        {
            PdfWriter.getInstance(document, new FileOutputStream(file));
            // Fonts are rebuilt for each file, before any cell is created with them.
            initFonts();
            document.open();
            writeReportContent(document, exportDataDtoModel);
            document.close();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            // The catch covers the writer's FileOutputStream, so a folder or file that cannot be
            // created ends up here and shows the failure toast.
            onExportFailed(e.getMessage());
        } catch (DocumentException e)
        {
            // Layout errors are only printed, leaving the document unclosed; the export loop and
            // its success callback go on regardless.
            e.printStackTrace();
        }
    }

    /**
     * Builds every font from one embedded base font so non-Latin text in labels and values can
     * render; on any error the fields keep their previous values.
     */
    private void initFonts()
    {
        try
        {
            // Resolves the raw font resource to a string that FontFactory then takes as the font
            // path.
            String path = this.getResources().getString(R.raw.yahei);
            // IDENTITY_H is iText's Unicode horizontal encoding, and the true flag embeds the font
            // in each PDF, so viewers need not have it installed.
            BaseFont bf = FontFactory.getFont(path, BaseFont.IDENTITY_H, true).getBaseFont();
            // The white fonts are for text on black label cells; the black fonts are for text on
            // the default white cells.
            titleFont = new Font(bf, 14, Font.BOLD);
            titleFont.setColor(whiteColor);
            headerFont = new Font(bf, 14, Font.BOLD);
            headerFont.setColor(blackColor);
            bodyFont = new Font(bf, 12, Font.BOLD);
            bodyFont.setColor(blackColor);
            smallHeaderFont = new Font(bf, 10, Font.BOLD);
            smallHeaderFont.setColor(whiteColor);
            smallFont = new Font(bf, 8, Font.BOLD);
            smallFont.setColor(blackColor);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the report top to bottom: a centered title, device labels and values, optional job,
     * creation time, date range, min/max/average, chart images, then the reading table and, when
     * no job is set, a closing banner.
     */
    private void writeReportContent(Document document, ExportDataDtoModel exportDataDtoModel)
    {
        try
        {
            String deviceId = exportDataDtoModel.getDeviceId();
            int deviceType = exportDataDtoModel.getDeviceType();
            String name = exportDataDtoModel.getDeviceName();
            String pressUnit = exportDataDtoModel.getPressureUnit();
            String tempUnit = exportDataDtoModel.getTemperatureUnit();

            String jobName = exportDataDtoModel.getJobName();
            String created = exportDataDtoModel.getCreateTime();
            String start = exportDataDtoModel.getStartTime();
            String end = exportDataDtoModel.getEndTime();

            float min = exportDataDtoModel.getMiniMumPress();
            float max = exportDataDtoModel.getMaxMumPress();
            float ave = exportDataDtoModel.getAveragePress();

            //header
            PdfPTable headerTable = new PdfPTable(3);
            headerTable.setWidths(new int[]{30, 40, 30});
            PdfPCell cell0 = new PdfPCell(new Paragraph("", headerFont));
            PdfPCell cell1 = new PdfPCell(new Paragraph(getString(R.string.device_info), headerFont));
            PdfPCell cell2 = new PdfPCell(new Paragraph("", headerFont));
            cell0.setFixedHeight(25f);
            cell1.setFixedHeight(25f);
            cell2.setFixedHeight(25f);
            cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell0.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell0.setBorderColor(borderColor);
            cell1.setBorderColor(borderColor);
            cell2.setBorderColor(borderColor);
            // All four borders are turned off on the two outer cells, so only the middle title
            // cell shows an outline.
            cell0.disableBorderSide(PdfPCell.TOP);
            cell0.disableBorderSide(PdfPCell.BOTTOM);
            cell0.disableBorderSide(PdfPCell.LEFT);
            cell0.disableBorderSide(PdfPCell.RIGHT);
            cell2.disableBorderSide(PdfPCell.TOP);
            cell2.disableBorderSide(PdfPCell.BOTTOM);
            cell2.disableBorderSide(PdfPCell.LEFT);
            cell2.disableBorderSide(PdfPCell.RIGHT);
            headerTable.addCell(cell0);
            headerTable.addCell(cell1);
            headerTable.addCell(cell2);
            document.add(headerTable);

            PdfPTable table = new PdfPTable(3);
            table.setWidths(new int[]{30, 40, 30});
            PdfPCell cell3 = new PdfPCell(new Paragraph(getString(R.string.export_serial_number), titleFont));
            PdfPCell cell4 = new PdfPCell(new Paragraph(getString(R.string.report_devices_name), titleFont));
            PdfPCell cell5 = new PdfPCell(new Paragraph(getString(R.string.export_certification_date), titleFont));
            cell3.setFixedHeight(25f);
            cell4.setFixedHeight(25f);
            cell5.setFixedHeight(25f);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell3.setBackgroundColor(blackColor);
            cell4.setBackgroundColor(blackColor);
            cell5.setBackgroundColor(blackColor);
            table.addCell(cell3);
            table.addCell(cell4);
            table.addCell(cell5);
            document.add(table);

            PdfPTable deviceDataTable = new PdfPTable(3);
            deviceDataTable.setWidths(new int[]{30, 40, 30});
            PdfPCell cell6 = new PdfPCell(new Paragraph(deviceId, bodyFont));
            PdfPCell cell7 = new PdfPCell(new Paragraph(name, bodyFont));
            // The third device column is always the literal "N/A"; no date from the model is shown
            // here.
            PdfPCell cell8 = new PdfPCell(new Paragraph("N/A", headerFont));
            cell6.setFixedHeight(25f);
            cell7.setFixedHeight(25f);
            cell8.setFixedHeight(25f);
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell8.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell6.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell7.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell8.setVerticalAlignment(Element.ALIGN_MIDDLE);
            deviceDataTable.addCell(cell6);
            deviceDataTable.addCell(cell7);
            deviceDataTable.addCell(cell8);
            document.add(deviceDataTable);

            //empty line
            document.add(new Paragraph(18f, " ", titleFont));

            // The job row appears only for a non-empty job name; with no job, a banner is added
            // after the readings instead.
            if (!TextUtils.isEmpty(jobName))
            {
                //job name
                PdfPTable jobTable = new PdfPTable(2);
                jobTable.setWidths(new int[]{30, 70});
                PdfPCell cell9 = new PdfPCell(new Paragraph(getString(R.string.jobsetting_job_name), titleFont));
                PdfPCell cell10 = new PdfPCell(new Paragraph(jobName, bodyFont));
                cell9.setFixedHeight(25f);
                cell10.setFixedHeight(25f);
                cell9.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell10.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell9.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell10.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell9.setBackgroundColor(blackColor);
                jobTable.addCell(cell9);
                jobTable.addCell(cell10);
                document.add(jobTable);
            }

            //report created
            PdfPTable createTable = new PdfPTable(2);
            createTable.setWidths(new int[]{30, 70});
            PdfPCell cell11 = new PdfPCell(new Paragraph(getString(R.string.export_report_created), titleFont));
            PdfPCell cell12 = new PdfPCell(new Paragraph(created, bodyFont));
            cell11.setFixedHeight(25f);
            cell12.setFixedHeight(25f);
            cell11.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell12.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell11.setBackgroundColor(blackColor);
            createTable.addCell(cell11);
            createTable.addCell(cell12);
            document.add(createTable);

            PdfPTable dateTable = new PdfPTable(2);
            dateTable.setWidths(new int[]{30, 70});
            PdfPCell cell13 = new PdfPCell(new Paragraph(getString(R.string.export_report_date), titleFont));
            // Shown as "start ~ end" with both strings taken as given by the model.
            PdfPCell cell14 = new PdfPCell(new Paragraph(start + " ~ " + end, bodyFont));
            cell13.setFixedHeight(25f);
            cell14.setFixedHeight(25f);
            cell13.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell14.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell13.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell14.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell13.setBackgroundColor(blackColor);
            dateTable.addCell(cell13);
            dateTable.addCell(cell14);
            document.add(dateTable);

            //empty line
            document.add(new Paragraph(18f, " ", titleFont));

            PdfPTable minMaxTable = new PdfPTable(3);
            minMaxTable.setWidths(new int[]{30, 40, 30});
            PdfPCell cell15 = new PdfPCell(new Paragraph(getString(R.string.export_min), titleFont));
            PdfPCell cell16 = new PdfPCell(new Paragraph(getString(R.string.export_max), titleFont));
            PdfPCell cell17 = new PdfPCell(new Paragraph(getString(R.string.export_ave), titleFont));
            cell15.setFixedHeight(25f);
            cell16.setFixedHeight(25f);
            cell17.setFixedHeight(25f);
            cell15.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell16.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell17.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell15.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell16.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell17.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell15.setBackgroundColor(blackColor);
            cell16.setBackgroundColor(blackColor);
            cell17.setBackgroundColor(blackColor);
            minMaxTable.addCell(cell15);
            minMaxTable.addCell(cell16);
            minMaxTable.addCell(cell17);
            document.add(minMaxTable);

            PdfPTable minMaxDataTable = new PdfPTable(3);
            minMaxDataTable.setWidths(new int[]{30, 40, 30});
            PdfPCell cell18;
            PdfPCell cell19;
            PdfPCell cell20;
            String minStr;
            String maxStr;
            String aveStr;
            // Types 50 and 51 are the only ones that also carry temperature; the same range test
            // picks the three-column layout for the data header and in writeRecordTable.
            if (deviceType > 49 && deviceType < 52)
            {
                // Float concatenation gives text such as "1.5bar/20.0°C" for min 1.5, unit "bar",
                // minimum temperature 20.0 and unit "°C".
                minStr = min + pressUnit + "/" + exportDataDtoModel.getMiniMumTemp() + tempUnit;
                maxStr = max + pressUnit + "/" + exportDataDtoModel.getMaxMumTemp() + tempUnit;
                aveStr = ave + pressUnit + "/" + exportDataDtoModel.getAverageTemp() + tempUnit;
                cell18 = new PdfPCell(new Paragraph(minStr, bodyFont));
                cell19 = new PdfPCell(new Paragraph(maxStr, bodyFont));
                cell20 = new PdfPCell(new Paragraph(aveStr, bodyFont));
            } else
            {
                minStr = min + pressUnit;
                maxStr = max + pressUnit;
                aveStr = ave + pressUnit;
                cell18 = new PdfPCell(new Paragraph(minStr, bodyFont));
                cell19 = new PdfPCell(new Paragraph(maxStr, bodyFont));
                cell20 = new PdfPCell(new Paragraph(aveStr, bodyFont));
            }
            cell18.setFixedHeight(25f);
            cell19.setFixedHeight(25f);
            cell20.setFixedHeight(25f);
            cell18.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell19.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell20.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell18.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell19.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell20.setVerticalAlignment(Element.ALIGN_MIDDLE);
            minMaxDataTable.addCell(cell18);
            minMaxDataTable.addCell(cell19);
            minMaxDataTable.addCell(cell20);
            document.add(minMaxDataTable);

            //empty line
            document.add(new Paragraph(18f, " ", titleFont));

            //write chart bitmaps
            List<String> bitmapFiles = exportDataDtoModel.getChartFiles();
            if (bitmapFiles != null && bitmapFiles.size() > 0)
            {
                for (int i = 0; i < bitmapFiles.size(); i++)
                {
                    String filename = bitmapFiles.get(i);
                    // Charts are read from a Chart folder at the root of shared external storage,
                    // not from the report folder; the filename list holds names without the .png
                    // extension.
                    String path = Environment.getExternalStorageDirectory().getPath() + "/Chart/" + filename + ".png";
                    try
                    {
                        FileInputStream fileInputStream = new FileInputStream(path);
                        Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
                        if (bitmap != null)
                        {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // The PNG is re-encoded as JPEG at quality 100 so iText gets bytes it
                            // can read directly; any transparency is lost.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                            byte[] bytes = byteArrayOutputStream.toByteArray();
                            Image image = Image.getInstance(bytes);
                            // Each chart is forced to 465 by 250 points regardless of its own
                            // size, so its aspect ratio is not kept.
                            image.scaleAbsolute(465f, 250f);
                            image.setAlignment(Element.ALIGN_CENTER);
                            document.add(image);
                        }
                    } catch (FileNotFoundException e)
                    {
                        // A missing chart file is only logged, and the report goes on without that
                        // image.
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Column header for the readings table; its column count and weights must match the
            // rows writeRecordTable adds, or the columns would not line up.
            PdfPTable t1;
            if (deviceType > 49 && deviceType < 52)
            {
                t1 = new PdfPTable(3);
                t1.setWidths(new int[]{30, 40, 30});
                PdfPCell p1 = new PdfPCell(new Paragraph(getString(R.string.log_time), titleFont));
                PdfPCell p2 = new PdfPCell(new Paragraph(getString(R.string.pt_pressure) + "(" + pressUnit + ")", titleFont));
                PdfPCell p3 = new PdfPCell(new Paragraph(getString(R.string.pt_temperature) + "(" + tempUnit + ")", titleFont));
                p1.setFixedHeight(25f);
                p2.setFixedHeight(25f);
                p3.setFixedHeight(25f);
                p1.setHorizontalAlignment(Element.ALIGN_CENTER);
                p2.setHorizontalAlignment(Element.ALIGN_CENTER);
                p3.setHorizontalAlignment(Element.ALIGN_CENTER);
                p1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                p2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                p3.setVerticalAlignment(Element.ALIGN_MIDDLE);
                p1.setBackgroundColor(blackColor);
                p2.setBackgroundColor(blackColor);
                p3.setBackgroundColor(blackColor);
                t1.addCell(p1);
                t1.addCell(p2);
                t1.addCell(p3);
            } else
            {
                t1 = new PdfPTable(2);
                t1.setWidths(new int[]{30, 70});
                PdfPCell p1 = new PdfPCell(new Paragraph(getString(R.string.log_time), titleFont));
                PdfPCell p2;
                // Type 52 and above labels the second column as vacuum, lower types as pressure;
                // both show the pressure unit.
                if (deviceType >= 52)
                {
                    p2 = new PdfPCell(new Paragraph(getString(R.string.title_vacuum) + "(" + pressUnit + ")", titleFont));
                } else
                {
                    p2 = new PdfPCell(new Paragraph(getString(R.string.pt_pressure) + "(" + pressUnit + ")", titleFont));
                }
                p1.setFixedHeight(25f);
                p2.setFixedHeight(25f);
                p1.setHorizontalAlignment(Element.ALIGN_CENTER);
                p2.setHorizontalAlignment(Element.ALIGN_CENTER);
                p1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                p2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                p1.setBackgroundColor(blackColor);
                p2.setBackgroundColor(blackColor);
                t1.addCell(p1);
                t1.addCell(p2);
            }
            document.add(t1);

            // Rows follow the header table directly, so they read as one table on the page.
            writeRecordTable(document, deviceType, exportDataDtoModel.getBleRecordDataModelDtos());

            // Same condition as the optional job row, so exactly one of the job row and this
            // banner appears.
            if (TextUtils.isEmpty(jobName))
            {
                //empty line
                document.add(new Paragraph(18f, " ", titleFont));

                //no job
                PdfPTable noJobTable = new PdfPTable(2);
                noJobTable.setWidths(new int[]{50, 50});
                PdfPCell cell21 = new PdfPCell(new Paragraph(getString(R.string.export_no_job), titleFont));
                PdfPCell cell22 = new PdfPCell(new Paragraph("", titleFont));
                cell21.setFixedHeight(25f);
                cell22.setFixedHeight(25f);
                cell21.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell22.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell21.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell22.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell21.setBackgroundColor(blackColor);
                // The empty right-hand cell has no borders, so only the left half of the banner is
                // drawn.
                cell22.disableBorderSide(PdfPCell.TOP);
                cell22.disableBorderSide(PdfPCell.BOTTOM);
                cell22.disableBorderSide(PdfPCell.LEFT);
                cell22.disableBorderSide(PdfPCell.RIGHT);
                noJobTable.addCell(cell21);
                noJobTable.addCell(cell22);
                document.add(noJobTable);
            }

        } catch (DocumentException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds each reading as its own one-row table whose column count and weights match the header
     * from writeReportContent; an empty or null list adds nothing.
     */
    private void writeRecordTable(Document document, int deviceType, List<BleRecordDataModelDto> list)
    {
        if (list != null && list.size() > 0)
        {
            try
            {
                // Types 50 and 51 get three columns: time, pressure and temperature.
                if (deviceType > 49 && deviceType < 52)
                {
                    for (int i = 0; i < list.size(); i++)
                    {
                        BleRecordDataModelDto dataModelDto = list.get(i);
                        String recordTime = dataModelDto.getRecordTime();
                        float pressure = dataModelDto.getPressure();
                        float temperature = dataModelDto.getTemperature();
                        int unit = dataModelDto.getPressureUnit();
                        PdfPTable t1 = new PdfPTable(3);
                        t1.setWidths(new int[]{30, 40, 30});
                        PdfPCell p1 = new PdfPCell(new Paragraph(recordTime, bodyFont));
                        PdfPCell p2;
                        // 65535 or more is shown as "-OL-" instead of a number; the three-column
                        // branch alone uses this text.
                        if (pressure >= 65535f)
                        {
                            p2 = new PdfPCell(new Paragraph("-OL-", bodyFont));
                        } else
                        {
                            // For units 49, 51 and 53 the value is truncated toward zero, so 123.7
                            // prints as "123" and -2.9 as "-2"; other units print the full float
                            // such as "123.7".
                            if (unit == 49 || unit == 51 || unit == 53)
                            {
                                p2 = new PdfPCell(new Paragraph((int) pressure + "", bodyFont));
                            } else
                            {
                                p2 = new PdfPCell(new Paragraph(pressure + "", bodyFont));
                            }
                        }
                        PdfPCell p3;
                        // Temperatures above 999 show "---" instead of a value.
                        if (temperature > 999f)
                        {
                            p3 = new PdfPCell(new Paragraph("---", bodyFont));
                        } else
                        {
                            p3 = new PdfPCell(new Paragraph(temperature + "", bodyFont));
                        }

                        p1.setFixedHeight(25f);
                        p2.setFixedHeight(25f);
                        p3.setFixedHeight(25f);
                        p1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        p2.setHorizontalAlignment(Element.ALIGN_CENTER);
                        p3.setHorizontalAlignment(Element.ALIGN_CENTER);
                        p1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        p2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        p3.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        t1.addCell(p1);
                        t1.addCell(p2);
                        t1.addCell(p3);
                        document.add(t1);
                    }
                } else
                {
                    for (int i = 0; i < list.size(); i++)
                    {
                        BleRecordDataModelDto dataModelDto = list.get(i);
                        String recordTime = dataModelDto.getRecordTime();
                        float pressure = dataModelDto.getPressure();
                        int pressureUnit = dataModelDto.getPressureUnit();
                        PdfPTable t1 = new PdfPTable(2);
                        t1.setWidths(new int[]{30, 70});
                        PdfPCell p1 = new PdfPCell(new Paragraph(recordTime, bodyFont));
                        PdfPCell p2;
                        // In the two-column layout a pressure of 65535 or more prints as "---".
                        if (pressure >= 65535f)
                        {
                            p2 = new PdfPCell(new Paragraph("---", bodyFont));
                        } else
                        {
                            // Types 52 and 96 show units 52 and 54 as whole numbers; the unit
                            // codes that trigger truncation depend on the device type.
                            if (deviceType == 52 || deviceType == 96)
                            {
                                if (pressureUnit == 52 || pressureUnit == 54)
                                {
                                    p2 = new PdfPCell(new Paragraph((int) pressure + "", bodyFont));
                                } else
                                {
                                    p2 = new PdfPCell(new Paragraph(pressure + "", bodyFont));
                                }
                            } else
                            {
                                // Types below 52 here (not 50 or 51, handled above) use the same
                                // unit rule as the three-column rows: 49, 51 and 53 truncate.
                                if (deviceType < 52)
                                {
                                    if (pressureUnit == 49 || pressureUnit == 51 || pressureUnit == 53)
                                    {
                                        p2 = new PdfPCell(new Paragraph((int) pressure + "", bodyFont));
                                    } else
                                    {
                                        p2 = new PdfPCell(new Paragraph(pressure + "", bodyFont));
                                    }
                                } else
                                {
                                    // Any other type, such as 53 through 95 or above 96, always
                                    // prints the full float value.
                                    p2 = new PdfPCell(new Paragraph(pressure + "", bodyFont));
                                }
                            }
                        }
                        p1.setFixedHeight(25f);
                        p2.setFixedHeight(25f);
                        p1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        p2.setHorizontalAlignment(Element.ALIGN_CENTER);
                        p1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        p2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        t1.addCell(p1);
                        t1.addCell(p2);
                        document.add(t1);
                    }
                }
            } catch (DocumentException e)
            {
                // A layout error stops the remaining rows, but the error is only printed and the
                // caller goes on adding later content.
                e.printStackTrace();
            }
        }
    }
}
