/*
 * Lets the user pick saved recording jobs and export them to Excel or PDF. checkLanguageChange
 * reads unit preferences, creates the DAO and loading dialog, and loads the list once
 * external-storage write permission is granted. loadFromIntent takes the job list from the intent
 * and calls buildChartModels, which fills each job's pressure JSON from the database, parses it
 * into a ChartDataModel and ends in showList. The export button rechecks permission, prepares the
 * Chart folder and offers the export type for the checked rows, and an options-menu item toggles
 * landscape and portrait.
 */
package com.priteren.pgw.reporting.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.reporting.export.LineChartItemAdapter;
import com.priteren.pgw.reporting.model.BleRecordDataCheckModel;
import com.priteren.pgw.reporting.model.ChartDataModel;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportsExportActivity extends BaseActivity {

    /**
     * Both storage permissions are requested together under request code 1, which
     * onRequestPermissionsResult checks.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    Toolbar toolbar;
    TextView titleView;
    ListView listView;
    private List<BleRecordDataCheckModel> checkModels;
    /**
     * Maps row index to checked flag; replaced from LineChartItemAdapter.getCheckedStates when
     * exporting.
     */
    private HashMap<Integer, Boolean> checkedStates;
    /**
     * Built in the same order as checkModels, so row i of the list is element i here.
     */
    private List<ChartDataModel> chartModels;
    /**
     * Fallback units, used only for jobs whose pressure JSON holds no samples.
     */
    private int pressureUnit, vacuumUnit, temperatureUnit;
    private BaseDao<BleRecordDataModel, Integer> recordDao;
    private Dialog loadingDialog;
    private LineChartItemAdapter adapter;

    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.activity_select_export_data_title), true, titleView);

        // Preferences store each unit as a numeric string; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        pressureUnit = Integer.valueOf(PreferenceUtils.getString(this, "pref_default_pressure_unit", "0"));
        pressureUnit = PressureUnits2.mapUnitCode(48, pressureUnit);
        vacuumUnit = Integer.valueOf(PreferenceUtils.getString(this, "pref_default_vacuum_unit", "6"));
        vacuumUnit = PressureUnits2.mapUnitCode(52, vacuumUnit);
        temperatureUnit = Integer.valueOf(PreferenceUtils.getString(this, "pref_default_temp_unit", "0"));
        temperatureUnit = TemperatureUnitUtils.unitIndexToCode(temperatureUnit);

        // Fresh collections on each call, so repeated setup starts from empty results instead of
        // appending to old rows.
        checkModels = new ArrayList<>();
        checkedStates = new HashMap<>();
        chartModels = new ArrayList<>();

        recordDao = new TypedDao<>(this, BleRecordDataModel.class);

        loadingDialog = DialogUtils.createProgressDialog(this, getString(R.string.dialog_reading_data_content));
        // Cancelable so the user can dismiss it while rows are still being built.
        loadingDialog.setCancelable(true);

        // Check if we have write permission
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The list is loaded only when write permission is already granted. Otherwise this method
        // requests it, and onRequestPermissionsResult loads the list once it is granted.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else {
            loadFromIntent();
        }
    }

    void loadFromIntent() {
        // A missing extra gives null, which buildChartModels treats as nothing to show.
        checkModels = (List<BleRecordDataCheckModel>) getIntent().getSerializableExtra("bleRecordDataCheckModels");
        // Shown before building starts and dismissed in showList.
        loadingDialog.show();
        buildChartModels();
    }

    void buildChartModels() {
        // On null or empty input it returns before showList, so no adapter is attached.
        if(checkModels == null || checkModels.size() <= 0) return;

        for(int i = 0; i < checkModels.size(); i++) {
            BleRecordDataCheckModel checkModel = checkModels.get(i);
            int recordDataId = checkModel.getId();
            String jobName = checkModel.getJobName();
            String macAddress = checkModel.getMac();
            int deviceType = checkModel.getDeviceType();
            String deviceId = checkModel.getUuid();
            String name = checkModel.getName();
            // get record data by id
            try {
                // A database row, when found, overrides the pressure JSON carried in the intent;
                // on SQLException the JSON from the intent is kept.
                BleRecordDataModel recordDataModel = recordDao.queryById(recordDataId);
                if(recordDataModel != null) {
                    checkModel.setPressureJson(recordDataModel.getPressureJson());
                }
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e(logTag, e.getLocalizedMessage(), e);
            }
            //json to model
            String pressureJson = checkModel.getPressureJson();
            Gson gson = new Gson();
            Type type = new TypeToken<List<BleRecordDataModelDto>>(){}.getType();
            // Gson returns null for a null or empty string, and that case takes the branch for
            // jobs without samples.
            List<BleRecordDataModelDto> jsonDtoList = gson.fromJson(pressureJson, type);
            int dataSize = jsonDtoList != null ? jsonDtoList.size() : 0;
            if(jsonDtoList != null && dataSize > 0) {
                // Samples are read as being in time order: with three entries, the start time
                // comes from entry 0, the end time from entry 2, and both units from entry 0.
                String startTime = jsonDtoList.get(0).getRecordTime();
                String endTime = jsonDtoList.get(dataSize - 1).getRecordTime();
                ChartDataModel model = new ChartDataModel();
                model.setRecordDataId(recordDataId);
                model.setMac(macAddress);
                model.setDeviceType(deviceType);
                model.setDeviceId(deviceId);
                model.setName(name);
                model.setStartTime(startTime);
                model.setEndTime(endTime);
                model.setJobName(jobName);
                model.setPressureUnit(jsonDtoList.get(0).getPressureUnit());
                model.setTemperatureUnit(jsonDtoList.get(0).getTemperUnit());
                model.setBleRecordDataModelDtoList(jsonDtoList);
                chartModels.add(model);
            } else {//if the job doesn't contains record data, still show it.
                // Rows without samples get empty start and end times and the units read from
                // preferences.
                ChartDataModel model = new ChartDataModel();
                model.setMac(macAddress);
                model.setDeviceType(deviceType);
                model.setDeviceId(deviceId);
                model.setName(name);
                model.setStartTime("");
                model.setEndTime("");
                model.setJobName(jobName);
                model.setPressureUnit(pressureUnit);
                model.setTemperatureUnit(temperatureUnit);
                // The null or empty sample list is kept, so showExportDialog skips this row
                // whenever the list is null.
                model.setBleRecordDataModelDtoList(jsonDtoList);
                chartModels.add(model);
            }
        }

        // Runs on whatever thread ran this method; the subclass posts showList to the main thread.
        showList();
    }

    void showList() {
        // The adapter gets the chart rows and checkedStates; the checked flags are read back later
        // through the static getCheckedStates.
        adapter = new LineChartItemAdapter(this, chartModels, checkedStates);
        listView.setAdapter(adapter);
        // Dismissed only if still showing, since the user may already have cancelled it.
        if(loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    void onExportClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.ll_export:
                // Other clicked ids are ignored.
                prepareExportDir(this);
                break;
        }
    }

    void prepareExportDir(Activity activity) {
        // Check if we have write permission
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
        } else {
            // The export folder is "Chart" under the external storage root; mkdirs also creates
            // any missing parent folders.
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/Chart";
            Log.i(logTag, "generate file dir :" + filePath);
            File fileDir = new File(filePath);
            if(!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // Reached only when permission is already granted; after a grant from this path the
            // user taps export again, because onRequestPermissionsResult only loads the list.
            showExportDialog();
        }
    }

    //select export type: excel, pdf
    private void showExportDialog() {
        //checked data
        List<ChartDataModel> checkedChartModels = new ArrayList<>();

        // Reads the flags held by the adapter class into the field; an empty map returns without a
        // dialog or toast.
        checkedStates = LineChartItemAdapter.getCheckedStates();
        if(checkedStates.size() <= 0) return;

        // Walks keys 0 to size-1 as row indexes, e.g. {0:true, 1:false, 2:true} considers rows 0
        // and 2.
        for(int i = 0; i < checkedStates.size(); i++) {
            Boolean state = checkedStates.get(i);
            if(state.equals(true)) {
                ChartDataModel chartModel = chartModels.get(i);
                // Checked rows whose sample list is null are left out.
                if(chartModel != null && chartModel.getBleRecordDataModelDtoList() != null) {
                    ChartDataModel tmpModel = new ChartDataModel();
                    tmpModel.setRecordDataId(chartModel.getRecordDataId());
                    tmpModel.setMac(chartModel.getMac());
                    tmpModel.setDeviceType(chartModel.getDeviceType());
                    tmpModel.setDeviceId(chartModel.getDeviceId());
                    tmpModel.setName(chartModel.getName());
                    tmpModel.setStartTime(chartModel.getStartTime());
                    tmpModel.setEndTime(chartModel.getEndTime());
                    tmpModel.setJobName(chartModel.getJobName());
                    tmpModel.setPressureUnit(chartModel.getPressureUnit());
                    tmpModel.setTemperatureUnit(chartModel.getTemperatureUnit());
                    tmpModel.setChartFiles(chartModel.getChartFiles());
                    // The copy drops the sample list, so the Serializable extra carries only the
                    // row metadata and chart files.
                    tmpModel.setBleRecordDataModelDtoList(null);
                    checkedChartModels.add(tmpModel);
                }
            }
        }

        // Final copy so the dialog callback can capture it.
        final List<ChartDataModel> selectedModels = checkedChartModels;

        if(selectedModels.size() > 0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_export_type)
                    .titleGravity(GravityEnum.CENTER)
                    .items(R.array.select_export_type)
                    .itemsGravity(GravityEnum.CENTER)
                    .itemsColorRes(R.color.colorPrimary)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // which follows the order of R.array.select_export_type: 0 opens the
                            // Excel export and 1 the PDF export; both pass the selection as
                            // "chartDataModels" and finish this screen.
                            switch (which) {
                                case 0: //export to excel
                                    Intent intentExcel = new Intent(ReportsExportActivity.this, ExportExcelActivity_.class);
                                    intentExcel.putExtra("chartDataModels", (Serializable) selectedModels);
                                    startActivity(intentExcel);
                                    finish();
                                    break;
                                case 1: //export to pdf
                                    Intent intentPdf = new Intent(ReportsExportActivity.this, ExportPDFActivity_.class);
                                    intentPdf.putExtra("chartDataModels", (Serializable) selectedModels);
                                    startActivity(intentPdf);
                                    finish();
                                    break;
                            }
                        }
                    })
                    .show();
        } else {
            // Shown when flags exist but no checked row has a sample list.
            ToastUtils.showToast(getString(R.string.toast_select_data));
        }

    }

    /**
     * Tracks the requested orientation for the menu toggle; onCreateOptionsMenu resets it to
     * false.
     */
    private boolean landscape = false;
    //screen orientation
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        MenuItem land = menu.findItem(R.id.menu_save);
        // The menu_save item is reused as the orientation toggle, starting with the landscape
        // label.
        land.setTitle(R.string.menu_land_screen);
        landscape = false;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int landscapeItem_id = R.id.menu_save;

        // The title changes on each tap so it names the other orientation.
        if (item.getItemId() == landscapeItem_id) {
            if(landscape == false) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                item.setTitle(R.string.menu_portrait);
                landscape = true;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                item.setTitle(R.string.menu_land_screen);
                landscape = false;
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the language and redraws the existing rows after the configuration change.
        applyLanguage();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads only for request code 1, when permission is now granted and no adapter exists yet,
        // so a prompt from the export button does not rebuild rows already shown.
        if (requestCode == 1 && adapter == null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadFromIntent();
        }
    }

    @Override
    protected void onMessage(Message message) {

    }
}
