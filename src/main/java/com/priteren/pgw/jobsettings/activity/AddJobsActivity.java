/*
 * Builds a new job record from a form and attaches chosen recording sessions to it. The sessions
 * tab shows two lists: records picked for the job and the records still available. Both adapters
 * share this activity's lists and check maps. checkLanguageChange sets up the tabs and buttons,
 * creates the DAOs and empty lists, and loads every stored record into the available list.
 * handleClick moves checked records between the lists and switches tabs. Saving checks that the
 * name is set and not taken and inserts the job. It then writes the new job id into each selected
 * record and closes the screen on success.
 */
package com.priteren.pgw.jobsettings.activity;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteren.common_module.prefs.RandomUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.jobsettings.adapter.AvailableSessionAdapter;
import com.priteren.pgw.jobsettings.adapter.SelectedSessionAdapter;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;
import com.priteren.pgw.utils.ToastUtils;
import com.joanzapata.iconify.widget.IconTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddJobsActivity extends BaseActivity {

    Toolbar toolbar;
    TextView titleText;
    MaterialEditText jobNameInput;
    MaterialEditText customerInput;
    MaterialEditText dispatchInput;
    MaterialEditText purchaseOrderInput;
    MaterialEditText notesInput;
    Button primaryButton;
    Button secondaryButton;
    IconTextView jobInfoTabIcon;
    TextView jobInfoTabText;
    IconTextView jobSessionsTabIcon;
    TextView jobSessionsTabText;
    LinearLayout jobInfoPanel;
    LinearLayout jobSessionsPanel;
    ListView selectedList;
    ListView availableList;
    ProgressBar loadingBar;

    private JobSettingsModel jobSettings;
    private BaseDao<JobSettingsModel, Integer> jobSettingsDao;
    private BaseDao<BleRecordDataModel, Integer> recordDao;
    private List<BleRecordDataModel> selectedRecords;
    private SelectedSessionAdapter selectedAdapter;
    private HashMap<Integer, Boolean> selectedStates;
    private List<BleRecordDataModel> availableRecords;
    private AvailableSessionAdapter availableAdapter;
    private HashMap<Integer, Boolean> availableStates;

    private String jobName;
    private String customer;
    private String dispatch;
    private String purchaseOrder;
    private String notes;
    private long createTime;

    /**
     * Reads every view field, so these must be assigned before it runs; each call also starts a
     * new model and new empty lists, dropping earlier picks.
     */
    void checkLanguageChange() {

        setupToolbar(toolbar, getString(R.string.activity_add_job_title), true, titleText);
        jobInfoTabIcon.setTextColor(getResources().getColor(R.color.orangered));
        jobInfoTabText.setTextColor(getResources().getColor(R.color.orangered));
        jobInfoPanel.setVisibility(View.VISIBLE);
        // 文字过长时缩小底部按钮字号
        String btnStartText = primaryButton.getText().toString();
        if (!TextUtils.isEmpty(btnStartText)) {
            // Only labels longer than three characters shrink: a four-letter label drops to 8sp,
            // while a three-letter one keeps its size.
            if (btnStartText.length() > 3) {
                primaryButton.setTextSize(8.0f);
            }
        }

        String btnCancelText = secondaryButton.getText().toString();
        if (!TextUtils.isEmpty(btnCancelText)) {
            if (btnCancelText.length() > 3) {
                secondaryButton.setTextSize(8.0f);
            }
        }

        // Must come before setUpAdapters, which hands these same list and map objects to the
        // adapters.
        jobSettings = new JobSettingsModel();
        jobSettingsDao = new TypedDao<>(this, JobSettingsModel.class);
        recordDao = new TypedDao<>(this, BleRecordDataModel.class);
        selectedRecords = new ArrayList<>();
        selectedStates = new HashMap<>();
        availableRecords = new ArrayList<>();
        availableStates = new HashMap<>();
        setUpAdapters();
    }

    @Override
    protected void onMessage(Message msg) {

    }

    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_available_add:
                // The static getter returns the map last given to that adapter, which is this
                // activity's availableStates object.
                availableStates = availableAdapter.getCheckedStates();
                if (availableStates.size() > 0) {
                    // Keys are read as positions 0 to size-1 in availableRecords; each checked
                    // record is copied to selectedRecords and its entry is reset to false.
                    for (int key = 0; key < availableStates.size(); key++) {
                        if (availableStates.get(key).equals(true)) {
                            BleRecordDataModel record = availableRecords.get(key);
                            selectedRecords.add(record);
                            availableStates.put(key, false);
                        }
                    }
                    selectedAdapter.initCheckedStates();
                    selectedAdapter.notifyDataSetChanged();

                    // Removal waits until the position scan is done so indexes stay valid while
                    // copying; matching uses the record's equals.
                    for (int i = 0; i < selectedRecords.size(); i++) {
                        BleRecordDataModel record = selectedRecords.get(i);
                        if (availableRecords.contains(record)) {
                            availableRecords.remove(record);
                        }
                    }
                    // Reseeds false for each position in the now shorter list before redrawing.
                    availableAdapter.initCheckedStates();
                    availableAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_current_delete:
                selectedStates = selectedAdapter.getCheckedStates();
                if (selectedStates.size() > 0) {
                    final List<BleRecordDataModel> list = new ArrayList<>();
                    // Checked records are collected first and removed afterwards, so removing does
                    // not shift the positions still being scanned.
                    for (int key = 0; key < selectedStates.size(); key++) {
                        if (selectedStates.get(key).equals(true)) {
                            BleRecordDataModel record = selectedRecords.get(key);
                            list.add(record);
                            selectedStates.put(key, false);
                        }
                    }

                    for (int i = 0; i < list.size(); i++) {
                        selectedRecords.remove(list.get(i));
                    }
                    selectedAdapter.initCheckedStates();
                    selectedAdapter.notifyDataSetChanged();

                    // Rereads all records from the database and filters out the selected ones, so
                    // the removed records show as available again.
                    loadAvailableSessions();
                }
                break;
            case R.id.ll_job_info:
                jobInfoTabIcon.setTextColor(getResources().getColor(R.color.orangered));
                jobInfoTabText.setTextColor(getResources().getColor(R.color.orangered));
                jobSessionsTabIcon.setTextColor(getResources().getColor(R.color.priteren_theme_color2));
                jobSessionsTabText.setTextColor(getResources().getColor(R.color.priteren_theme_color2));
                jobInfoPanel.setVisibility(View.VISIBLE);
                jobSessionsPanel.setVisibility(View.GONE);
                break;
            case R.id.ll_job_sessions:
                // 隐藏软键盘
                InputMethodManager imm1 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(jobSessionsPanel.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                jobSessionsTabIcon.setTextColor(getResources().getColor(R.color.orangered));
                jobSessionsTabText.setTextColor(getResources().getColor(R.color.orangered));
                jobInfoTabIcon.setTextColor(getResources().getColor(R.color.priteren_theme_color2));
                jobInfoTabText.setTextColor(getResources().getColor(R.color.priteren_theme_color2));
                jobSessionsPanel.setVisibility(View.VISIBLE);
                jobInfoPanel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The available adapter gets source "JobSettings", which makes it show rows whose jobId is not
     * -1 with a red date.
     */
    void setUpAdapters() {
        selectedAdapter = new SelectedSessionAdapter(AddJobsActivity.this, selectedRecords, selectedStates);
        selectedList.setAdapter(selectedAdapter);
        availableAdapter = new AvailableSessionAdapter(AddJobsActivity.this, availableRecords, availableStates, recordDao, "JobSettings");
        availableList.setAdapter(availableAdapter);

        //加载可用列表
        loadingBar.setVisibility(View.VISIBLE);
        loadAvailableSessions();
    }

    void loadAvailableSessions() {
        try {
            List<BleRecordDataModel> totalRecords = new ArrayList<>();
            // The result of queryAll replaces the empty list made on the line above.
            totalRecords = recordDao.queryAll();
            refreshAvailableList(totalRecords);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Rebuilds availableRecords in place, keeping the object the adapter holds, and skips any
     * record already in selectedRecords.
     */
    void refreshAvailableList(List<BleRecordDataModel> allRecords) {
        availableRecords.clear();
        for (int i = 0; i < allRecords.size(); i++) {
            BleRecordDataModel record = allRecords.get(i);
            if (!selectedRecords.contains(record)) {
                availableRecords.add(record);
            }
        }
        availableAdapter.initCheckedStates();
        availableAdapter.notifyDataSetChanged();
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_save) {

            // An empty trimmed name or a name already stored stops the save with a toast; if the
            // lookup throws, the error is only printed and the save goes on.
            jobName = jobNameInput.getText().toString().trim();
            if (TextUtils.isEmpty(jobName)) {
                ToastUtils.showToast(getString(R.string.toast_job_name_empty));
                return true;
            } else {
                try {
                    List<JobSettingsModel> jobList = jobSettingsDao.queryByField("jobName", jobName);
                    if (jobList != null && jobList.size() > 0) {
                        ToastUtils.showToast(getString(R.string.toast_job_exits));
                        return true;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            customer = customerInput.getText().toString().trim();
            dispatch = dispatchInput.getText().toString().trim();
            purchaseOrder = purchaseOrderInput.getText().toString().trim();
            notes = notesInput.getText().toString().trim();
            // Seconds since the epoch; the uuid joins this value, an underscore and
            // randomDigits(3), so a time of 1234567890 gives a value starting with "1234567890_".
            createTime = System.currentTimeMillis() / 1000;
            jobSettings.setJobName(jobName);
            jobSettings.setCustomer(customer);
            jobSettings.setDispatch(dispatch);
            jobSettings.setPurchaseOrder(purchaseOrder);
            jobSettings.setNotes(notes);
            jobSettings.setCreateTime(createTime);
            jobSettings.setSyncState(0);
            jobSettings.setJobUuid(createTime + "_" + RandomUtils.randomDigits(3));
            saveJobSettings(jobSettings);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void saveJobSettings(JobSettingsModel jobSettings) {
        try {
            int saveRows = jobSettingsDao.insert(jobSettings);
            // The id is read back from the model after insert and used as the job id on the
            // selected records.
            int lastInsertId = jobSettings.getId();
            Log.i(logTag, "saveRows saveJobSettings : " + saveRows);
            handleSaveResult(saveRows, lastInsertId);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    void handleSaveResult(int saveRows, int lastInsertId) {

        // Sessions are linked only when the insert reported at least one row.
        if (saveRows > 0) {
            saveSessionsForJob(lastInsertId);
        } else {
            ToastUtils.showToast(getString(R.string.toast_save_job_failed));
        }
    }


    void saveSessionsForJob(int jobId) {
        // A -1 stays only when no sessions are selected; otherwise it holds the row count of the
        // last update alone.
        int saveSpsRows = -1;
        try {
            for (int i = 0; i < selectedRecords.size(); i++) {
                BleRecordDataModel record = selectedRecords.get(i);
                record.setJobId(jobId);
                saveSpsRows = recordDao.update(record);
            }
            onSessionsSaved(saveSpsRows);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    void onSessionsSaved(int saveSpsRows) {
        // With no sessions selected (-1) or a positive last count the job counts as saved and the
        // screen closes; a count of 0 shows the failure toast.
        if (saveSpsRows == -1 || saveSpsRows > 0) {
            ToastUtils.showToast(getString(R.string.toast_save_job_success));
            finish();
        } else {
            ToastUtils.showToast(getString(R.string.toast_save_job_failed));
        }
    }
}
