/*
 * Activity screen that syncs local gauge data with a server in both directions. On each resume it
 * loads, in background, the devices flagged for the workbench, every job setting and the report
 * and screenshot files under external storage, then shows their counts. The upload button packs
 * devices, and jobs with their records and pressure readings, into two JSON strings through a
 * chain of background methods, posts them, and then sends the files one request at a time, using
 * uploadIndex as a shared cursor. The download button fetches all data for the login name and
 * inserts jobs whose UUID is not yet stored locally, together with their records. The lists filled
 * by loadLocalData are shared state, so packing and upload always work on whatever the latest load
 * produced.
 */
package com.priteren.pgw.appportal.activity;

import android.app.ProgressDialog;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.priteren.common_module.prefs.DateUtils;
import com.priteren.common_module.prefs.FileUtils;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.app.ApiService;
import com.priteren.pgw.appportal.model.BaseGaugeDataInfo;
import com.priteren.pgw.appportal.model.BaseGaugeDeviceInfo;
import com.priteren.pgw.appportal.model.BaseGaugeJobInfo;
import com.priteren.pgw.appportal.model.BaseGaugeRecordInfo;
import com.priteren.pgw.appportal.model.GaugeDeviceList;
import com.priteren.pgw.appportal.model.GaugeJobRecordData;
import com.priteren.pgw.appportal.model.GaugeJobRecordDataList;
import com.priteren.pgw.appportal.model.GaugeRecordData;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;
import com.priteren.pgw.nohttp.listener.ResponseCallback;
import com.priteren.pgw.nohttp.model.BaseResponse;
import com.priteren.pgw.nohttp.model.DownloadResponse;
import com.priteren.pgw.nohttp.model.UploadResponse;
import com.priteren.pgw.screenshot.model.ScreenshotModel;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.common_module.prefs.JsonUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.nohttp.rest.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.activity_app_portal)
public class AppPortalActivity extends BaseActivity {
    
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.tv_title)
    TextView titleView;
    @ViewById(R.id.aciv_download)
    AppCompatImageView downloadButton;
    @ViewById(R.id.aciv_upload)
    AppCompatImageView uploadButton;
    @ViewById(R.id.atv_device_count)
    AppCompatTextView deviceCountText;
    @ViewById(R.id.atv_job_count)
    AppCompatTextView jobCountText;
    @ViewById(R.id.atv_file_count)
    AppCompatTextView fileCountText;
    /**
     * DAOs are created in initDaos and are used both by the background load and pack methods and
     * by saveDownloadedData.
     */
    private BaseDao<BlueToothModel, Integer> deviceDao;
    private BaseDao<BleRecordDataModel, Integer> recordDataDao;
    private BaseDao<JobSettingsModel, Integer> jobSettingsDao;
    /**
     * Holds the workbench devices found by the last loadLocalData; it stays null until the first
     * load succeeds, which updateCountLabels and packDeviceData both guard against.
     */
    private List<BlueToothModel> deviceList;
    /**
     * Holds every stored job setting from the last load; packJobData turns each entry into one job
     * block of the upload JSON.
     */
    private List<JobSettingsModel> jobSettingsList;
    /**
     * Rebuilt from scratch by scanLocalFiles on each load; uploadNextFile reads its entries by
     * position through uploadIndex.
     */
    private List<ScreenshotModel> fileList;
    /**
     * Set only when the login flag in preferences is true; otherwise it stays null and is still
     * sent as loginName in every request and used as the fallback account.
     */
    private String loginName;
    /**
     * Spinner shown while data is being packed; checkAndUpload dismisses it before deciding what
     * to send.
     */
    private ProgressDialog uploadProgressDialog;
    /**
     * Spinner shown for the whole file sequence; uploadNextFile dismisses it when the last file
     * succeeds or when any file ends the sequence.
     */
    private ProgressDialog fileUploadDialog;
    /**
     * The three folder paths are assigned in scanLocalFiles from the app's external files
     * directory.
     */
    private String reportDir = "";
    private String pdfDir = "";
    private String screenshotDir = "";
    /**
     * Position in fileList of the next file to send. It is reset to 0 by scanLocalFiles and after
     * the last file succeeds, and it moves forward by one per successful file.
     */
    private int uploadIndex = 0;

    /**
     * Runs once the views are injected: it sets up the toolbar and creates the DAOs, which must
     * exist before loadLocalData queries them.
     */
    @AfterViews
    void checkLanguageChange() {
        // The final true argument and titleView are passed straight on to BaseActivity's
        // setupToolbar.
        setupToolbar(toolbar, getString(R.string.title_app_portal), true, titleView);
        initDaos();
    }

    /**
     * Creates one typed DAO per table and picks up the login name used to tag uploads and
     * requests.
     */
    private void initDaos() {
        deviceDao = new TypedDao<>(this, BlueToothModel.class);
        recordDataDao = new TypedDao<>(this, BleRecordDataModel.class);
        jobSettingsDao = new TypedDao<>(this, JobSettingsModel.class);
        Log.i(logTag, "deviceDao initialized" + deviceDao.getClass());
        Log.i(logTag, "recordDataDao initialized" + recordDataDao.getClass());
        Log.i(logTag, "jobSettingsDao initialized" + jobSettingsDao.getClass());
        // Reads the name only while the login flag is set; logging out clears that flag, so the
        // next opening of this screen leaves loginName null.
        if (PreferenceUtils.getBoolean(context, "preference_success_login", false)) {
            loginName = PreferenceUtils.getString(context, "preference_last_loginname", "");
        }
    }

    /**
     * Reloads on every resume, so the counts and the data to upload reflect changes made on other
     * screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadLocalData();
    }


    /**
     * Runs on a background thread, fills deviceList, jobSettingsList and fileList, then signals
     * the UI through the handler.
     */
    @Background
    void loadLocalData() {
        try {
            // The field map keeps only devices whose add_to_workBench column equals "true"; other
            // paired devices are neither counted nor uploaded.
            Map<String, Object> paraMap = new HashMap<>();
            paraMap.put("add_to_workBench", "true");
            deviceList = deviceDao.queryByFields(paraMap);
            Log.i(logTag, "device count: " + deviceList.size());
            jobSettingsList = jobSettingsDao.queryAll();
            Log.i(logTag, "job count: " + jobSettingsList.size());
            // Also resets uploadIndex, so a later upload starts from the first file.
            scanLocalFiles();
            Log.i(logTag, "allFile count: " + fileList.size());
        } catch (SQLException e) {
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
        // Sent even after a failure, so the labels are still refreshed and the upload button is
        // enabled again.
        handler.sendEmptyMessage(0);
    }

    /**
     * Handles what 0 posted by loadLocalData: it enables uploading only once data has been loaded,
     * then refreshes the labels.
     */
    @Override
    protected void onMessage(Message msg) {
        if (msg.what == 0) {
            uploadButton.setEnabled(true);
            updateCountLabels();
        }
    }

    /**
     * Each label resource is a format string with one integer placeholder; a null list counts as
     * 0, for example "device count 0" before the first load finishes.
     */
    private void updateCountLabels() {
        String deviceLabel = getString(R.string.label_data_sync_device_count);
        int deviceSize = deviceList != null ? deviceList.size() : 0;
        deviceCountText.setText(String.format(deviceLabel, deviceSize));
        String jobLabel = getString(R.string.label_data_sync_job_count);
        int jobSize = jobSettingsList != null ? jobSettingsList.size() : 0;
        jobCountText.setText(String.format(jobLabel, jobSize));
        String fileLabel = getString(R.string.label_data_sync_file_count);
        int fileSize = fileList != null ? fileList.size() : 0;
        fileCountText.setText(String.format(fileLabel, fileSize));
    }

    /**
     * One handler for the three buttons, dispatched on the clicked view's id.
     */
    @Click({R.id.aciv_download, R.id.aciv_upload, R.id.rl_log_out})
    void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.rl_log_out:
                // Clears the login flag before going to the login screen; finish removes this
                // screen from the back stack.
                PreferenceUtils.putBoolean(context, "preference_success_login", false);
                ActivityNavigator.startActivity(context, LoginActivity_.class);
                finish();
                break;
            case R.id.aciv_upload:
                // The packing spinner cannot be dismissed by an outside touch and stays up until
                // checkAndUpload runs at the end of the packing chain.
                uploadProgressDialog = new ProgressDialog(this);
                uploadProgressDialog.setCanceledOnTouchOutside(false);
                uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
                uploadProgressDialog.setMessage(getString(R.string.dialog_pack_data));
                uploadProgressDialog.show();
                packDeviceData();
                break;
            case R.id.aciv_download:
                attemptDownload();
                break;
        }
    }

    /**
     * Maps each workbench device to a BaseGaugeDeviceInfo and serialises the wrapper list to JSON.
     * With no devices the string stays empty, which checkAndUpload reads as no device data.
     */
    @Background
    void packDeviceData() {
        String deviceDataStr = "";
        if (deviceList != null && deviceList.size() != 0) {
            List<BaseGaugeDeviceInfo> gaugeDeviceInfoList = new ArrayList<>();
            for (BlueToothModel bleModel : deviceList) {
                BaseGaugeDeviceInfo gaugeDeviceInfo = new BaseGaugeDeviceInfo();
                gaugeDeviceInfo.setMaccode(bleModel.getMac());
                gaugeDeviceInfo.setName(bleModel.getName());
                gaugeDeviceInfo.setType(bleModel.getDeviceInfo());
                gaugeDeviceInfo.setUuid(bleModel.getDeviceUUID());
                // Devices with no stored account are attributed to the current login name.
                String tmpAcc = TextUtils.isEmpty(bleModel.getAccount()) ? loginName : bleModel.getAccount();
                gaugeDeviceInfo.setLoginname(tmpAcc);
                // The stored creation time is turned into "yyyy-MM-dd HH:mm:ss" text by DateUtils;
                // saveDownloadedData parses the same pattern back.
                gaugeDeviceInfo.setCreatetime(
                        DateUtils.formatTime(bleModel.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
                gaugeDeviceInfoList.add(gaugeDeviceInfo);
            }
            GaugeDeviceList gaugeDeviceList = new GaugeDeviceList();
            gaugeDeviceList.setDeviceList(gaugeDeviceInfoList);
            deviceDataStr = JsonUtils.toJson(gaugeDeviceList, GaugeDeviceList.class);
        }
        // Passes the device JSON along the chain, so the final upload receives both strings
        // together.
        prepareJobData(deviceDataStr);
    }

    /**
     * Only forwards to packJobData, which is queued as another background task.
     */
    @Background
    void prepareJobData(String deviceDataStr) {
        packJobData(deviceDataStr);
    }

    /**
     * For each job it builds the job info plus every record whose jobId matches the job's local
     * id, each with its pressure readings decoded from stored JSON. The whole set is serialised as
     * one GaugeJobRecordDataList.
     */
    @Background
    void packJobData(String deviceDataStr) {
        String jobRecordDataStr = "";
        if (jobSettingsList != null && jobSettingsList.size() != 0) {
            List<GaugeJobRecordData> jobRecordDataList = new ArrayList<>();
            for (JobSettingsModel jobModel : jobSettingsList) {
                // The local primary key links records to their job; the same value is sent as
                // appJobId.
                int jobId = jobModel.getId();
                BaseGaugeJobInfo job = new BaseGaugeJobInfo();
                job.setAppJobId(jobModel.getId());
                job.setJobname(jobModel.getJobName());
                job.setCustomer(jobModel.getCustomer());
                job.setDispatch(jobModel.getDispatch());
                job.setPurchaseOrder(jobModel.getPurchaseOrder());
                job.setNotes(jobModel.getNotes());
                job.setCreateTime(DateUtils.formatTime(jobModel.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                // Jobs are always tagged with the current login name, unlike devices and records,
                // which prefer their own stored account.
                job.setLoginname(loginName);
                job.setJobUuid(jobModel.getJobUuid());

                GaugeJobRecordData data = new GaugeJobRecordData();
                data.setGaugeJobInfo(job);
                //record
                List<GaugeRecordData> allRecord = new ArrayList<>();
                try {
                    // Records are found by their jobId column, so a record whose jobId points to
                    // no job is never uploaded.
                    List<BleRecordDataModel> recordModelList = recordDataDao.queryByField("jobId",jobId);
                    Log.i(logTag, "record count: " + recordModelList.size());
                    if (recordModelList != null && recordModelList.size() > 0) {
                        //按id查找该job下的数据
                        for (BleRecordDataModel recordModel : recordModelList) {
                            BaseGaugeRecordInfo recordInfo = new BaseGaugeRecordInfo();
                            recordInfo.setAppRecordId(recordModel.getId());
                            recordInfo.setJobused(recordModel.getJobUsed());
                            recordInfo.setMaccode(recordModel.getMac());
                            recordInfo.setDataSource(recordModel.getDataSource());
                            recordInfo.setRecordtime(recordModel.getRecordTime());
                            recordInfo.setCreatetime(DateUtils.formatTime(recordModel.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                            recordInfo.setName(recordModel.getName());
                            // A missing device uuid is sent as an empty string rather than null.
                            recordInfo.setUuid(TextUtils.isEmpty(recordModel.getUuid()) ? "" : recordModel.getUuid());
                            String tmpAccount = TextUtils.isEmpty(recordModel.getAccount()) ? loginName : recordModel.getAccount();
                            recordInfo.setLoginname(tmpAccount);
                            recordInfo.setRecordUuid(recordModel.getRecordUuid());
                            // pressureJson holds a JSON list of BleRecordDataModelDto; each entry
                            // becomes a BaseGaugeDataInfo carrying its pressure as psidata and its
                            // record time as createTime.
                            List<BleRecordDataModelDto> dataList =
                                    JsonUtils.fromJson(recordModel.getPressureJson(),
                                            new TypeToken<List<BleRecordDataModelDto>>() {
                                            });
                            List<BaseGaugeDataInfo> baseGaugeDataInfoList = new ArrayList<>();
                            for (BleRecordDataModelDto gaugeDataModel : dataList) {
                                BaseGaugeDataInfo data2 = new BaseGaugeDataInfo();
                                data2.setPsidata(gaugeDataModel.getPressure());
                                data2.setCreateTime(gaugeDataModel.getRecordTime());
                                baseGaugeDataInfoList.add(data2);
                            }

                            GaugeRecordData recordData = new GaugeRecordData();
                            recordData.setGaugeRecordInfo(recordInfo);
                            recordData.setDataList(baseGaugeDataInfoList);

                            allRecord.add(recordData);
                        }

                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                data.setGaugeRecordDataList(allRecord);
                jobRecordDataList.add(data);
            }
            GaugeJobRecordDataList jobRecordDataList1 = new GaugeJobRecordDataList();
            jobRecordDataList1.setJobRecordDataList(jobRecordDataList);
            // With no jobs the string stays empty, which checkAndUpload reads as no job data.
            jobRecordDataStr = JsonUtils.toJson(jobRecordDataList1, GaugeJobRecordDataList.class);
        }
        // Receives both JSON strings; either may be empty when the matching list was empty or
        // null.
        checkAndUpload(deviceDataStr, jobRecordDataStr);
    }

    /**
     * Picks one of three paths: nothing to send gives a toast, files only start the file sequence
     * directly, and any data posts the JSON first, with files following from the response
     * callback.
     */
    void checkAndUpload(String deviceDataStr, String jobRecordDataStr) {
        // The packing step is over whichever path is taken, so its spinner is closed first.
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
        if (TextUtils.isEmpty(deviceDataStr) && TextUtils.isEmpty(jobRecordDataStr) && (fileList == null || fileList.size() < 1)) {  //无有效数据
            ToastUtils.showToast(getString(R.string.toast_no_data_syn));
        } else {
            // Example: no devices and no jobs but 3 scanned files takes this branch, and the files
            // are sent without a data request.
            if (TextUtils.isEmpty(deviceDataStr) && TextUtils.isEmpty(jobRecordDataStr) && (fileList != null && fileList.size() > 0)) { //无数据直接上传文件
                fileUploadDialog = new ProgressDialog(this);
                fileUploadDialog.setCanceledOnTouchOutside(false);
                fileUploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
                fileUploadDialog.setMessage(getString(R.string.dialog_upload_file));
                fileUploadDialog.show();
                uploadNextFile();
            } else { //上传数据
                attemptUpload(deviceDataStr, jobRecordDataStr);
            }
        }
    }


    /**
     * Posts loginName and both JSON strings through ApiService.saveAllData. The upload button is
     * disabled until the callback reports an outcome, and a successful data result then starts the
     * file sequence.
     */
    private void attemptUpload(String deviceDataStr, String jobRecordDataStr) {
        ResponseCallback<String> responseCallback = new ResponseCallback<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.i(logTag, response.get());
                if (TextUtils.isEmpty(response.get())) {
                    Log.e(logTag, "response result is null");
                    ToastUtils.showToastResource(R.string.toast_server_error);
                }
                // The body is parsed as an UploadResponse with an overall result plus separate
                // results for the device part and the job part.
                UploadResponse uploadResult = JsonUtils.fromJson(response.get(), UploadResponse.class);
                if (uploadResult != null && !TextUtils.isEmpty(uploadResult.getResult())) {
                    // On full success the files go next, one per request, under their own spinner;
                    // with no files the success toast is shown at once.
                    if ("success".equals(uploadResult.getResult())) {
                        Log.i(logTag, "upload success,and will update data... ");
                        "success".equals(uploadResult.getDeviceResult());
                        "success".equals(uploadResult.getJobRecordDataResult());
                        if (fileList != null && fileList.size() > 0) {
                            fileUploadDialog = new ProgressDialog(context);
                            fileUploadDialog.setCanceledOnTouchOutside(false);
                            fileUploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
                            fileUploadDialog.setMessage(getString(R.string.dialog_upload_file));
                            fileUploadDialog.show();
                            uploadNextFile();
                        } else {
                            ToastUtils.showToastResource(R.string.toast_upload_success);
                        }

                    } else if ("fail".equals(uploadResult.getResult())) {
                        Log.i(logTag, "upload fail,and may need to update data... ");
                        "success".equals(uploadResult.getDeviceResult());
                        "success".equals(uploadResult.getJobRecordDataResult());

                        if ("fail".equals(uploadResult.getDeviceResult()) && "fail".equals(uploadResult.getJobRecordDataResult())) {
                            ToastUtils.showToastResource(R.string.toast_upload_fail);
                        } else if ("success".equals(uploadResult.getDeviceResult()) || "success".equals(uploadResult.getJobRecordDataResult())) {
                            if (fileList != null && fileList.size() > 0) {
                                fileUploadDialog = new ProgressDialog(context);
                                fileUploadDialog.setCanceledOnTouchOutside(false);
                                fileUploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
                                fileUploadDialog.setMessage(getString(R.string.dialog_upload_file));
                                fileUploadDialog.show();
                                uploadNextFile();
                            } else {
                                ToastUtils.showToastResource(R.string.toast_upload_success);
                            }
                        }
                    } else if ("error".equals(uploadResult.getResult())) {
                        ToastUtils.showToastResource(R.string.toast_server_error);
                    }
                } else { //返回结果为空
                    Log.e(logTag, "数据解析失败！");
                    ToastUtils.showToastResource(R.string.toast_server_error);
                }
                // Re-enabled after any parsed or unparsed body, even while the file sequence may
                // still be running.
                uploadButton.setEnabled(true);
            }

            @Override
            public void onFailed(int what, Response response) {
                Log.e(logTag, response.toString());
                // On a transport failure the button is re-enabled so the user can try again.
                uploadButton.setEnabled(true);
            }

            @Override
            public void onFinish(int what) {
                Log.i(logTag, "finish what:" + what);
            }
        };
        Map<String, Object> paramPostMap = new HashMap<>();
        paramPostMap.put("loginName", loginName);
        paramPostMap.put("deviceList", deviceDataStr);
        Log.i(logTag, "attemptUpload: deviceDataStr->" + deviceDataStr);
        paramPostMap.put("jobRecordDataList", jobRecordDataStr);
        Log.i(logTag, "attemptUpload: jobRecordDataStr->" + jobRecordDataStr);
        ApiService.saveAllData(context, paramPostMap, responseCallback);
        // Disabled after the request is queued, to block a second upload until the callback
        // re-enables it.
        uploadButton.setEnabled(false);
    }


    /**
     * Rebuilds fileList from three folders under the external files directory. The order Excel,
     * then PDF, then screenshot folder is the order in which the files are later uploaded.
     */
    private void scanLocalFiles() {
        fileList = new ArrayList<>();
        // Starting again at 0 keeps uploadIndex in range of the new, possibly shorter, list.
        uploadIndex = 0;
        File filesDir = context.getExternalFilesDir(null);
        if (filesDir != null) {
            reportDir = filesDir.getPath() + "/SavedReports/Excel";
            pdfDir = filesDir.getPath() + "/SavedReports/PDF";
            screenshotDir = filesDir.getPath() + "/Screenshot";
            Log.i("TAG", "generate file dir :" + reportDir);
        }
        // Suffix matching is done by FileUtils; the Excel folder accepts either of its two
        // suffixes.
        List<File> allExcel = FileUtils.listFilesBySuffixes(reportDir, "XLS", "XLSX");
        List<File> allPDF = FileUtils.listFilesBySuffix(pdfDir, "PDF");
        List<File> allImage = FileUtils.listFilesBySuffix(screenshotDir, "PDF");
        if (allExcel != null && allExcel.size() > 0) {
            for (File file : allExcel) {
                // Files from the Excel folder get file type 2, the PDF folder 1 and the screenshot
                // folder 0; the code goes to the server as fileType.
                ScreenshotModel fileModel = new ScreenshotModel(file.getName(), file.length(), file.getAbsolutePath(), 2);
                fileList.add(fileModel);
            }
        }
        if (allPDF != null && allPDF.size() > 0) {
            for (File file : allPDF) {
                ScreenshotModel fileModel = new ScreenshotModel(file.getName(), file.length(), file.getAbsolutePath(), 1);
                fileList.add(fileModel);
            }
        }
        if (allImage != null && allImage.size() > 0) {
            for (File file : allImage) {
                ScreenshotModel fileModel = new ScreenshotModel(file.getName(), file.length(), file.getAbsolutePath(), 0);
                fileList.add(fileModel);
            }
        }
    }

    /**
     * Sends fileList[uploadIndex] and, on success, advances the index and calls itself from the
     * callback, so files go strictly one at a time. Example with 3 files: indexes 0, 1 and 2 are
     * sent; after the third success the index is 3, equal to the size, so the spinner closes, the
     * index goes back to 0 and the success toast shows.
     */
    private void uploadNextFile() {
        ResponseCallback<String> responseCallback = new ResponseCallback<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.i(logTag, response.get());
                if (TextUtils.isEmpty(response.get())) {
                    Log.e(logTag, "response result is null");
                    ToastUtils.showToastResource(R.string.toast_server_error);
                }
                // Parsed as UploadResponse but held as BaseResponse, since only the overall result
                // is read here.
                BaseResponse uploadResult = JsonUtils.fromJson(response.get(), UploadResponse.class);
                if (uploadResult != null && !TextUtils.isEmpty(uploadResult.getResult())) {
                    if ("success".equals(uploadResult.getResult())) {
                        uploadIndex++;
                        if (uploadIndex < fileList.size()) { //还有文件
                            uploadNextFile();
                        } else {
                            if (fileUploadDialog != null && fileUploadDialog.isShowing()) { //上传完毕
                                fileUploadDialog.dismiss();
                            }
                            uploadIndex = 0;
                            ToastUtils.showToast(getString(R.string.toast_upload_success));
                        }
                    } else if ("fail".equals(uploadResult.getResult())) {
                        if (fileUploadDialog != null && fileUploadDialog.isShowing()) {
                            fileUploadDialog.dismiss();
                        }
                        ToastUtils.showToast(getString(R.string.toast_file_upload_failed));
                    } else if ("error".equals(uploadResult.getResult())) {
                        if (fileUploadDialog != null && fileUploadDialog.isShowing()) {
                            fileUploadDialog.dismiss();
                        }
                        ToastUtils.showToastResource(R.string.toast_server_error);
                    }
                } else { //返回结果为空
                    if (fileUploadDialog != null && fileUploadDialog.isShowing()) {
                        fileUploadDialog.dismiss();
                    }
                    Log.e(logTag, "数据解析失败！");
                    ToastUtils.showToastResource(R.string.toast_server_error);
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                Log.e(logTag, response.toString());
            }

            @Override
            public void onFinish(int what) {
                Log.i(logTag, "finish what:" + what);
            }
        };
        // Precondition: uploadIndex is below fileList.size(); each caller checks that the list is
        // non-empty, and the recursive call checks the bound first.
        ScreenshotModel fileModel = fileList.get(uploadIndex);
        String fileName = fileModel.getName();
        String filePath = fileModel.getPath();
        int fileTyle = fileModel.getFileType();

        // The File is sent as the uploadedFile multipart value next to its name and type code.
        File file = FileUtils.toFile(filePath);
        Map<String, Object> paramPostMap = new HashMap<>();
        paramPostMap.put("loginName", loginName);
        paramPostMap.put("fileType", fileTyle);
        paramPostMap.put("fileName", fileName);
        paramPostMap.put("uploadedFile", file);
        ApiService.uploadFile(context, paramPostMap, responseCallback);
    }

    /**
     * Requests every job and record stored for loginName through ApiService.getAllData. The button
     * stays disabled until an outcome; every non-success path re-enables it here, and success
     * re-enables it at the end of saveDownloadedData.
     */
    private void attemptDownload() {
        ResponseCallback<String> responseCallback = new ResponseCallback<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.i(logTag, response.get());
                if (TextUtils.isEmpty(response.get())) {
                    Log.e(logTag, "response result is null");
                    ToastUtils.showToastResource(R.string.toast_server_error);
                    downloadButton.setEnabled(true);
                }
                DownloadResponse downloadResult = JsonUtils.fromJson(response.get(), DownloadResponse.class);
                if (downloadResult != null && !TextUtils.isEmpty(downloadResult.getResult())) {
                    if ("success".equals(downloadResult.getResult())) {
                        Log.i(logTag, "download data success ,try save to database...");
                        // Only a "success" result is written to the database; the other results
                        // only show a toast.
                        saveDownloadedData(downloadResult);
                    } else if ("fail".equals(downloadResult.getResult())) {
                        ToastUtils.showToastResource(R.string.toast_download_fail);
                        downloadButton.setEnabled(true);
                    } else if ("error".equals(downloadResult.getResult())) {
                        ToastUtils.showToastResource(R.string.toast_server_error);
                        downloadButton.setEnabled(true);
                    }
                } else { //返回结果为空
                    Log.e(logTag, "数据解析失败！");
                    ToastUtils.showToastResource(R.string.toast_server_error);
                    downloadButton.setEnabled(true);
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                Log.e(logTag, response.toString());
                downloadButton.setEnabled(true);
            }

            @Override
            public void onFinish(int what) {
                Log.i(logTag, "finish what:" + what);
            }
        };
        Map<String, Object> paramPostMap = new HashMap<>();
        paramPostMap.put("loginName", loginName);

        ApiService.getAllData(context, paramPostMap, responseCallback);
        downloadButton.setEnabled(false);
    }

    /**
     * Merges the downloaded jobs into the local tables. A job whose jobUuid already exists locally
     * is skipped along with all its records, and a job with an empty jobUuid is skipped too. A new
     * job is inserted first, so its records can point to its fresh local id.
     */
    private void saveDownloadedData(DownloadResponse downloadResult) {
        //工作数据信息
        List<GaugeJobRecordData> jobRecordDataList = downloadResult.getJobRecordDataList();
        if (jobRecordDataList != null && jobRecordDataList.size() > 0) {
            Log.i(logTag, "try to update or insert jobRecord data into database...");
            try {
                for (GaugeJobRecordData jobRecordData : jobRecordDataList) {
                    BaseGaugeJobInfo jobInfo = jobRecordData.getGaugeJobInfo();
                    String jobUuid = jobInfo.getJobUuid();
                    if (!TextUtils.isEmpty(jobUuid)) {
                        List<JobSettingsModel> existedJob = jobSettingsDao.queryByField("jobUuid", jobUuid);
                        if (existedJob != null && existedJob.size() >= 1) {
                            //如果该Job已存在不进行更新
                            continue;
                        } else {
                            //如果jobUuid不为空，但未在本地匹配到，那么插入新的Job与其下数据
                            JobSettingsModel jobModel = new JobSettingsModel();
                            jobModel.setJobName(jobInfo.getJobname());
                            jobModel.setCustomer(jobInfo.getCustomer());
                            jobModel.setDispatch(jobInfo.getDispatch());
                            jobModel.setPurchaseOrder(jobInfo.getPurchaseOrder());
                            jobModel.setNotes(jobInfo.getNotes());
                            // The server's "yyyy-MM-dd HH:mm:ss" text is parsed back to the
                            // numeric form stored locally; a bad value throws ParseException and
                            // ends the whole loop.
                            jobModel.setCreateTime(DateUtils.parseToSeconds(jobInfo.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                            jobModel.setJobUuid(jobInfo.getJobUuid());

                            jobSettingsDao.insert(jobModel);
                            // The id is read after insert, so the records below link to the newly
                            // created local row.
                            int jobId = jobModel.getId();
                            Log.d("jobId", jobId + "");


                            List<GaugeRecordData> recordDataList = jobRecordData.getGaugeRecordDataList();
                            if (recordDataList != null && recordDataList.size() > 0) {
                                for (GaugeRecordData recordData : recordDataList) {
                                    BaseGaugeRecordInfo recordInfo = recordData.getGaugeRecordInfo();
                                    String createtime = recordInfo.getCreatetime();
                                    String recordUuid = recordInfo.getRecordUuid();
                                    String uuuid = recordInfo.getUuid();
                                    // Records without a recordUuid are skipped, because that UUID
                                    // is the key used to match them against local rows.
                                    if (!TextUtils.isEmpty(recordUuid)) {
                                        Map<String, Object> paraMap = new HashMap<>();
                                        paraMap.put("recordUuid", recordUuid);
                                        paraMap.put("uuid", uuuid);
                                        // A local record matches only when both recordUuid and the
                                        // device uuid are equal.
                                        List<BleRecordDataModel> existedRecord = recordDataDao.queryByFields(paraMap);
                                        BleRecordDataModel recordDataModel;
                                        if (existedRecord != null && existedRecord.size() > 0) {
                                            recordDataModel = existedRecord.get(0);
                                            // An existing record with jobId -1 is attached to the
                                            // new job; a record already tied to another job keeps
                                            // that job but is still written back below.
                                            if (recordDataModel.getJobId() == -1) {
                                                recordDataModel.setJobId(jobId);
                                            }
                                        } else {
                                            recordDataModel = new BleRecordDataModel();
                                            recordDataModel.setName(recordInfo.getName());
                                            recordDataModel.setUuid(recordInfo.getUuid());
                                            recordDataModel.setMac(recordInfo.getMaccode());
                                            recordDataModel.setAccount(recordInfo.getLoginname());
                                            // A missing record time is stored as 0.
                                            recordDataModel.setRecordTime(recordInfo.getRecordtime() != null ?
                                                    recordInfo.getRecordtime() : 0);
                                            recordDataModel.setCreateTime(DateUtils.parseToSeconds(createtime, "yyyy-MM-dd HH:mm:ss"));
                                            recordDataModel.setRecordUuid(recordInfo.getRecordUuid());
                                            recordDataModel.setJobId(jobId);
                                            recordDataModel.setRecordUuid(recordInfo.getRecordUuid());

                                            List<BaseGaugeDataInfo> bleGaugeList = recordData.getDataList();
                                            List<BleRecordDataModelDto> dataDtoList = new ArrayList<>();
                                            for (BaseGaugeDataInfo gaugeInfo : bleGaugeList) {
                                                BleRecordDataModelDto dataDto = new BleRecordDataModelDto();
                                                dataDto.setPressure(gaugeInfo.getPsidata());
                                                dataDto.setRecordTime(gaugeInfo.getCreateTime());
                                                dataDtoList.add(dataDto);
                                            }

                                            // The readings are re-encoded in the same pressureJson
                                            // list format that packJobData decodes, so a
                                            // downloaded record can be uploaded again unchanged.
                                            String pressureJson = JsonUtils.toJson(dataDtoList);
                                            recordDataModel.setPressureJson(pressureJson);
                                        }
                                        // createOrUpdate covers both cases: it inserts a new model
                                        // and updates a matched one.
                                        recordDataDao.createOrUpdate(recordDataModel);


                                    }
                                }
                            }
                        }

                    }

                }
                // Shown only when every job is processed without an exception.
                ToastUtils.showToastResource(R.string.toast_download_success);
            } catch (SQLException | IllegalArgumentException e) {
                Log.e(logTag, e.getLocalizedMessage(), e);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(logTag, e.getLocalizedMessage(), e);
            }
            Log.i(logTag, " update or insert job record data completed ...");
        } else {
            ToastUtils.showToast(getString(R.string.toast_no_data_download));
            Log.e(logTag, "jobRecord list is null ,no need to sync.");
        }
        // Re-enabled after every save attempt, whether it succeeded, failed or found nothing.
        downloadButton.setEnabled(true);
    }
}
