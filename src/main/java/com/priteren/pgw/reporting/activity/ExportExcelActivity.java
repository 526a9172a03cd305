/*
 * Builds one .xls workbook for each chart data model passed in the launching intent and saves it
 * under the app's external files directory. The chain is loadChartDataFromIntent, then
 * loadRecordData, which fetches and parses each model's stored pressure JSON, then
 * checkPermissionAndExport, then exportExcelFiles. The permission callback can resume the chain
 * after a request. For each model, writeReportFile first creates the workbook with its header row,
 * summary sheet and chart images, and then writeRecordsToExcel reopens the same file and adds the
 * rows that buildRows produced. The cell formats and the reportWriteFailed flag are fields shared
 * by these steps, and the flag decides whether onExportSuccess or onExportFailed runs at the end.
 */
package com.priteren.pgw.reporting.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WriteException;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportExcelActivity extends BaseActivity {
    /// excel
    public WritableFont titleFont = null;
    public WritableFont bodyFont = null;
    public WritableFont plainFont = null;
    /**
     * initCellFormats rebuilds all three formats at the start of every writeReportFile call.
     * writeRecordsToExcel reuses plainFormat from that call, so for the same file it must run
     * after writeReportFile.
     */
    public WritableCellFormat titleFormat = null;
    public WritableCellFormat bodyFormat = null;
    public WritableCellFormat plainFormat = null;
    public String utf8Charset = "UTF-8";
    public String gbkCharset = "GBK";
    /**
     * Both storage permissions are requested together under request code 1, and
     * onRequestPermissionsResult matches that code.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Each buildRows call replaces this field; exportExcelFiles reads the returned list through a
     * local variable of the same name.
     */
    private ArrayList<ArrayList<String>> rows;
    private Dialog progressDialog;
    /**
     * loadRecordData fills this list with each model after attaching its parsed record list, and
     * exportExcelFiles iterates over it.
     */
    private List<ChartDataModel> chartDataModels;

    Toolbar toolbar;

    TextView titleView;

    TextView resultView;

    /**
     * checkLanguageChange creates this DAO before any lookup; loadRecordData uses it to find each
     * record by id.
     */
    private BaseDao<BleRecordDataModel, Integer> recordDataDao;

    private String exportDir;

    /**
     * exportExcelFiles clears this flag at its start, and either writer sets it when it catches an
     * exception. One failed file marks the whole export as failed, but later models are still
     * written.
     */
    private boolean reportWriteFailed;

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the current write permission decides the outcome. If it is granted the export runs;
        // otherwise the dialog closes and the failure text is shown, whatever the read permission
        // result was.
        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                exportExcelFiles();
            } else {
                onExportFailed();
            }
        }
    }

    /**
     * Must run after the views are bound, because setupToolbar uses toolbar and titleView. It
     * prepares the dialog, the empty model list and the DAO before loadChartDataFromIntent uses
     * them.
     */
    void checkLanguageChange() {
        progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.progress_dialog_excel));
        progressDialog.setCancelable(true);
        setupToolbar(toolbar, getString(R.string.activity_export_excel_title), true, titleView);
        chartDataModels = new ArrayList<>();
        recordDataDao = new TypedDao<>(this, BleRecordDataModel.class);
        loadChartDataFromIntent();
    }

    void loadChartDataFromIntent() {
        Intent intent = getIntent();
        List<ChartDataModel> list = new ArrayList<>();

        list = (List<ChartDataModel>) intent.getSerializableExtra("chartDataModels");
        // If the extra is missing or the list is empty, nothing further happens: the dialog stays
        // hidden and no result text or toast appears.
        if (list != null && list.size() > 0) {
            progressDialog.show();
            loadRecordData(list);
        }
    }

    /**
     * Each model is looked up by its record id. A failed query or a missing record leaves json at
     * its initial value, and the model then keeps whatever list Gson returns. Every model is still
     * added to chartDataModels, and exportExcelFiles skips any model whose list is null or empty.
     * The export starts only after the whole input list has been processed.
     */
    void loadRecordData(List<ChartDataModel> list) {
        for (int i = 0; i < list.size(); i++) {
            ChartDataModel chartDataModel = list.get(i);
            int recordDataId = chartDataModel.getRecordDataId();
            String json = "";
            try {
                BleRecordDataModel recordDataModel = recordDataDao.queryById(recordDataId);
                if (recordDataModel != null) {
                    json = recordDataModel.getPressureJson();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e(logTag, e.getLocalizedMessage(), e);
            }
            //解析json
            List<BleRecordDataModelDto> recordDataModelDtoList
                    = new Gson().fromJson(json, new TypeToken<List<BleRecordDataModelDto>>() {}.getType());
            chartDataModel.setBleRecordDataModelDtoList(recordDataModelDtoList);
            chartDataModels.add(chartDataModel);
        }
        checkPermissionAndExport(ExportExcelActivity.this);
    }

    /**
     * Exports only when write permission is already granted. Otherwise permissions are requested
     * with request code 1, and onRequestPermissionsResult exports once they are granted.
     */
    void checkPermissionAndExport(Activity runningActivity) {
        int readPermissionCheck = ContextCompat.checkSelfPermission(runningActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(runningActivity, storagePermissions, 1);
        } else {
            exportExcelFiles();
        }
    }

    void exportExcelFiles() {
        // Reset here so a failure from an earlier run does not carry over into this one.
        reportWriteFailed = false;
        File filesDirectory = getApplicationContext().getExternalFilesDir(null);
        if (filesDirectory != null) {
            // Reports go to SavedReports/Excel under the app-specific external files directory;
            // mkdirs below also creates any missing parent directories.
            exportDir = filesDirectory.getPath() + "/SavedReports/Excel";
            Log.i(logTag, "generate file dir :" + exportDir);
        }
        File exportDirFile = new File(exportDir);
        if (!exportDirFile.exists()) {
            exportDirFile.mkdirs();
        }

        if (chartDataModels != null && chartDataModels.size() > 0) {
            for (int i = 0; i < chartDataModels.size(); i++) {
                ChartDataModel chartDataModel = chartDataModels.get(i);
                String deviceName = chartDataModel.getName();
                List<BleRecordDataModelDto> recordDataModelDtoList = chartDataModel.getBleRecordDataModelDtoList();
                if (recordDataModelDtoList != null && recordDataModelDtoList.size() > 0) {
                    // Seconds since the epoch are formatted into the file name, giving
                    // <name>_DataLogReport_<yyyy-MM-dd-HH-mm-ss>.xls, which is unique only to the
                    // second.
                    long currentTime = System.currentTimeMillis() / 1000;
                    String dateTime = DateUtils.formatTime(currentTime, "yyyy-MM-dd-HH-mm-ss");
                    File exportFile = new File(exportDirFile, deviceName + "_DataLogReport_" + dateTime + ".xls");
                    // 传入参数
                    ExportDataDtoModel exportDataDtoModel = new ExportDataDtoModel(this, chartDataModel);
                    String logTime = getString(R.string.log_time);
                    chartDataModel.getName();
                    int deviceType = exportDataDtoModel.getDeviceType();
                    String pressUnit = exportDataDtoModel.getPressureUnit();
                    String[] headers;
                    // 压力+温度设备
                    if (deviceType > 49 && deviceType < 52) {
                        String tempUnit = exportDataDtoModel.getTemperatureUnit();
                        headers = new String[]{
                                logTime,
                                getString(R.string.pt_pressure) + "(" + pressUnit + ")",
                                getString(R.string.pt_temperature) + "(" + tempUnit + ")"
                        };
                        // writeReportFile must come first, because writeRecordsToExcel opens the
                        // file it creates and uses the plainFormat it sets.
                        writeReportFile(exportFile.toString(), exportDataDtoModel, headers, pressUnit, tempUnit);
                    } else {
                        headers = new String[]{
                                logTime,
                                deviceType >= 52 ? getString(R.string.title_vacuum) + "(" + pressUnit + ")" : getString(R.string.pt_pressure) + "(" + pressUnit + ")"
                        };
                        writeReportFile(exportFile.toString(), exportDataDtoModel, headers, pressUnit, null);
                    }
                    /// 写数据
                    List<ArrayList<String>> rows = buildRows(deviceType, exportDataDtoModel.getBleRecordDataModelDtos());
                    writeRecordsToExcel(rows, exportFile.toString(), ExportExcelActivity.this);
                    try {
                        // The one-second pause makes the next file's timestamp later, so two
                        // models with the same name do not produce the same file name. An
                        // interrupt stops any further files, but the result is still reported from
                        // reportWriteFailed.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // Success is reported whenever at least one model was loaded and no file failed to
            // write, even if every model was skipped for having no records.
            if (reportWriteFailed) {
                onExportFailed();
            } else {
                onExportSuccess();
            }
        } else {
            // Having no loaded models at all is treated as a failure.
            onExportFailed();
        }
    }

    /**
     * On success the dialog closes, the result text and a toast are shown, and ReportsActivity_ is
     * started with type "Excel" before this activity finishes.
     */
    void onExportSuccess() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        resultView.setText(getString(R.string.tv_excel_create_sucess));
        ToastUtils.showToast(getString(R.string.toast_excel_sucess));
        Intent gotoMainIntent = new Intent(ExportExcelActivity.this, ReportsActivity_.class);
        gotoMainIntent.putExtra("type", "Excel");
        startActivity(gotoMainIntent);
        ExportExcelActivity.this.finish();
    }

    /**
     * On failure the activity stays open, and the toast shows the empty-record message whatever
     * the cause was.
     */
    void onExportFailed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        resultView.setText(getString(R.string.tv_excel_create_failed));
        ToastUtils.showToast(getString(R.string.toast_record_data_empty));
    }

    /**
     * 构建数据的二维数组集合
     */
    private ArrayList<ArrayList<String>> buildRows(int deviceType, List<BleRecordDataModelDto> contentList) {
        // Each DTO becomes one row of strings in column order: record time, a pressure cell, and a
        // temperature cell only for device types 50 and 51.
        rows = new ArrayList<ArrayList<String>>();
        float pressValue;
        for (int i = 0; i < contentList.size(); i++) {
            BleRecordDataModelDto dto = contentList.get(i);
            ArrayList<String> items = new ArrayList<String>();
            items.add(dto.getRecordTime());
            pressValue = dto.getPressure();
            // 65535 及以上表示超出量程
            if (pressValue < 65535) {
                int unit = dto.getPressureUnit();
                // Pressure is shown as an integer only for device type 52 or 96 with unit 52 or
                // 54, or for a device type below 52 with unit 49, 51 or 53. For example, 12.7 with
                // type 40 and unit 49 becomes "12", while with unit 50 it stays "12.7".
                if (deviceType == 52 || deviceType == 96) {
                    if (unit == 52 || unit == 54) {
                        items.add(String.valueOf((int) pressValue));
                    } else {
                        items.add(String.valueOf(pressValue));
                    }
                } else if (deviceType < 52) {
                    if (unit == 49 || unit == 51 || unit == 53) {
                        items.add(String.valueOf((int) pressValue));
                    } else {
                        items.add(String.valueOf(pressValue));
                    }
                } else {
                    items.add(String.valueOf(pressValue));
                }
            } else {
                // The out-of-range marker depends on the device type: a pressure of 70000 gives
                // "-OL-" for type 40 and "---" for type 60.
                items.add(deviceType < 52 ? "-OL-" : "---");
            }
            /// 以上都是添加压力数据
            if (deviceType > 49 && deviceType < 52) {
                float tempValue = dto.getTemperature();
                // Only temperatures above 999 become "---"; 999.0 itself is still printed as
                // "999.0".
                if (tempValue > 999) {
                    items.add("---");
                } else {
                    items.add(String.valueOf(tempValue));
                }
            }
            rows.add(items);
        }
        return rows;
    }

    /**
     * 初始化单元格格式
     */
    private void initCellFormats() {
        // A WriteException here is only printed. On the first call, any format not yet built is
        // then left null.
        try {
            titleFont = new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD);
            titleFont.setColour(Colour.LIGHT_BLUE);
            // title 单元格样式
            titleFormat = new WritableCellFormat(titleFont);
            titleFormat.setAlignment(Alignment.CENTRE);
            titleFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            titleFormat.setBackground(Colour.VERY_LIGHT_YELLOW);

            bodyFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            // body 单元格样式
            bodyFormat = new WritableCellFormat(bodyFont);
            bodyFormat.setAlignment(Alignment.CENTRE);
            bodyFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            bodyFormat.setBackground(Colour.GRAY_25);

            plainFont = new WritableFont(WritableFont.ARIAL, 10);
            // plain 单元格样式
            plainFormat = new WritableCellFormat(plainFont);
            plainFormat.setAlignment(Alignment.CENTRE);
            plainFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param path            文件路径
     * @param exportDataModel ExportDataModel
     * @param headerRows      表头
     * @param pressUnit       压力单位
     * @param tempUnit        温度单位
     */
    private void writeReportFile(String path, ExportDataDtoModel exportDataModel, String[] headerRows, String pressUnit, String tempUnit) {
        // Writes a new workbook at path with three sheets. Sheet1 gets only row 0, which holds the
        // headerRows labels in the body format, with columns 0–2 autosized and a taller row.
        // Sheet2 holds the device summary, and Sheet3 holds the chart images.
        initCellFormats();
        WritableWorkbook book = null;
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.createNewFile();
            }
            book = Workbook.createWorkbook(dir);

            CellView cellView = new CellView();
            cellView.setAutosize(true);// 自动适应大小
            WritableSheet sheet0 = book.createSheet("Sheet1", 0);
            sheet0.setColumnView(0, cellView);
            sheet0.setColumnView(1, cellView);
            sheet0.setColumnView(2, cellView);
            sheet0.addCell(new Label(0, 0, path, titleFormat));
            for (int i = 0; i < headerRows.length; i++) {
                sheet0.addCell(new Label(i, 0, headerRows[i], bodyFormat));
            }
            sheet0.setRowView(0, 340);
            WritableSheet sheet1 = book.createSheet("Sheet2", 1);
            sheet1.setColumnView(0, cellView);
            sheet1.setColumnView(1, cellView);
            sheet1.setColumnView(2, cellView);
            sheet1.setColumnView(4, cellView);

            // Tracing currentRow through Sheet2 gives this layout. Row 0 holds the device-info and
            // job headings. Rows 1–2 hold the serial number, name and certification date (always
            // "N/A"), with the job name at row 1 of column 4 when one is set. Row 4 holds the
            // creation time and row 5 the start ~ end range, row 6 stays blank, row 7 holds the
            // min/max/average headings and row 8 their values.
            int currentRow = 0;
            sheet1.addCell(new Label(0, currentRow + 1, getString(R.string.export_serial_number), bodyFormat));
            String deviceId = exportDataModel.getDeviceId();
            sheet1.addCell(new Label(0, currentRow + 2, deviceId, plainFormat));
            sheet1.addCell(new Label(1, currentRow + 1, getString(R.string.report_devices_name), bodyFormat));
            String name = exportDataModel.getDeviceName();
            sheet1.addCell(new Label(1, currentRow + 2, name == null ? "" : name, plainFormat));
            sheet1.addCell(new Label(2, currentRow + 1, getString(R.string.export_certification_date), bodyFormat));
            sheet1.addCell(new Label(2, currentRow + 2, "N/A", plainFormat));
            sheet1.addCell(new Label(1, currentRow, getString(R.string.device_info), bodyFormat));
            String jobName = exportDataModel.getJobName();
            if (TextUtils.isEmpty(jobName)) {
                sheet1.addCell(new Label(4, currentRow, getString(R.string.export_no_job), bodyFormat));
            } else {
                sheet1.addCell(new Label(4, currentRow, getString(R.string.jobsetting_job_name), bodyFormat));
                sheet1.addCell(new Label(4, currentRow + 1, jobName, plainFormat));
            }
            currentRow += 4;
            String createTime = DateUtils.currentDateTime();
            sheet1.addCell(new Label(0, currentRow, getString(R.string.export_report_created), bodyFormat));
            sheet1.addCell(new Label(1, currentRow, createTime, plainFormat));
            ++currentRow;
            sheet1.addCell(new Label(0, currentRow, getString(R.string.export_report_date), bodyFormat));
            String startTime = exportDataModel.getStartTime();
            String endTime = exportDataModel.getEndTime();
            sheet1.addCell(new Label(1, currentRow, startTime + " ~ " + endTime, plainFormat));
            int deviceType = exportDataModel.getDeviceType();
            // 空一行
            ++currentRow;
            // For types 50 and 51 each summary cell joins pressure and temperature: a minimum of
            // 1.2 with unit "kPa" and 20.5 with unit "C" gives "1.2kPa/20.5C". Other types show
            // only the pressure, as "1.2kPa".
            if (deviceType > 49 && deviceType < 52) {
                sheet1.addCell(new Label(0, ++currentRow, getString(R.string.export_min), bodyFormat));
                float minPres = exportDataModel.getMiniMumPress();
                float minTemp = exportDataModel.getMiniMumTemp();
                sheet1.addCell(new Label(0, ++currentRow, minPres + pressUnit + "/" + minTemp + tempUnit, plainFormat));
                sheet1.addCell(new Label(1, currentRow - 1, getString(R.string.export_max), bodyFormat));
                float maxPres = exportDataModel.getMaxMumPress();
                float maxTemp = exportDataModel.getMaxMumTemp();
                sheet1.addCell(new Label(1, currentRow, maxPres + pressUnit + "/" + maxTemp + tempUnit, plainFormat));
                sheet1.addCell(new Label(2, currentRow - 1, getString(R.string.export_ave), bodyFormat));
                float avePres = exportDataModel.getAveragePress();
                float aveTemp = exportDataModel.getAverageTemp();
                sheet1.addCell(new Label(2, currentRow, avePres + pressUnit + "/" + aveTemp + tempUnit, plainFormat));
            } else {
                sheet1.addCell(new Label(0, ++currentRow, getString(R.string.export_min), bodyFormat));
                float minPres = exportDataModel.getMiniMumPress();
                sheet1.addCell(new Label(0, ++currentRow, minPres + pressUnit, plainFormat));
                sheet1.addCell(new Label(1, currentRow - 1, getString(R.string.export_max), bodyFormat));
                float maxPres = exportDataModel.getMaxMumPress();
                sheet1.addCell(new Label(1, currentRow, maxPres + pressUnit, plainFormat));
                sheet1.addCell(new Label(2, currentRow - 1, getString(R.string.export_ave), bodyFormat));
                float avePres = exportDataModel.getAveragePress();
                sheet1.addCell(new Label(2, currentRow, avePres + pressUnit, plainFormat));
            }

            WritableSheet sheet2 = book.createSheet("Sheet3", 2);
            List<String> chartFileNameList = exportDataModel.getChartFiles();
            if (chartFileNameList != null && chartFileNameList.size() > 0) {
                for (int fileIndex = 0; fileIndex < chartFileNameList.size(); fileIndex++) {
                    String fileName = chartFileNameList.get(fileIndex);
                    // Chart PNGs are read from Chart/ under the shared external storage root, not
                    // from the app's files directory.
                    String filePath = Environment.getExternalStorageDirectory().getPath() + "/Chart/" + fileName + ".png";
                    File file = new File(filePath);
                    // Each image is anchored at column 2 and spans 10 columns and 20 rows, stacked
                    // every 22 rows. Index 0 starts at row 2 and index 1 at row 24, leaving two
                    // empty rows between charts.
                    WritableImage image = new WritableImage(2, 2 + fileIndex * 22, 10, 20, file);
                    sheet2.addImage(image);
                }
            }

            book.write();
        } catch (Exception e) {
            e.printStackTrace();
            reportWriteFailed = true;
        } finally {
            if (book != null) {
                try {
                    book.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }
    }

    /**
     * @param datas 要写入excel的数据
     * @param path  文件路径
     * @param cx    上下文
     */
    private <T> void writeRecordsToExcel(List<T> datas, String path, Context cx) {
        // Null or empty data writes nothing and leaves the flag unchanged, so the file keeps only
        // its header row.
        if (datas != null && datas.size() > 0) {
            InputStream is = null;
            WritableWorkbook book = null;
            try {
                WorkbookSettings settings = new WorkbookSettings();
                settings.setEncoding(utf8Charset);
                is = new FileInputStream(new File(path));
                // The file written by writeReportFile is read back and copied into a writable
                // workbook at the same path, so the data rows are added to the existing content
                // when book.write runs.
                Workbook workbook = Workbook.getWorkbook(is);
                book = Workbook.createWorkbook(new File(path), workbook);
                WritableSheet sheet = book.getSheet(0);
                // 定义样式
                CellView cellView = new CellView();
                cellView.setAutosize(true);// 自动适应大小
                sheet.setColumnView(0, cellView);// 设置时间列为自动适应大小
                for (int row = 0; row < datas.size(); row++) {
                    // Each element must be an ArrayList<String>; any other type fails the cast,
                    // and the caught exception marks the export as failed. Data row i goes to
                    // sheet row i+1, just below the header, in the plain format.
                    ArrayList<String> column = (ArrayList<String>) datas.get(row);
                    for (int col = 0; col < column.size(); col++) {
                        sheet.addCell(new Label(col, row + 1, column.get(col), plainFormat));
                    }
                    sheet.setRowView(row + 1, 350);
                }
                book.write();
                Log.i("ExcelUtils", "数据导出成功！");
            } catch (Exception e) {
                e.printStackTrace();
                reportWriteFailed = true;
            } finally {
                if (book != null) {
                    try {
                        book.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // The input stream is closed after the writable book, on both success and failure.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
