/*
 * Edits an existing job taken from the starting intent, and lets the user move stored sessions
 * between the job's list and a list of every other stored session. Once the views are bound,
 * checkLanguageChange builds the DAOs and empty lists and starts a load chain: loadJob →
 * loadCurrentSessions → showCurrentSessions → loadAvailableSessions → showAvailableSessions. The
 * save menu item validates the name, then runs updateJobSettings → onUpdateResult → saveSessions →
 * onSaveResult. The session lists and check maps are shared by reference with the two adapters, so
 * in-place edits show up after notifyDataSetChanged. Because each step calls the next through an
 * overridable method, EditJobsActivity_ can put the database steps on a background thread and the
 * view steps on the main thread.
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

public class EditJobsActivity extends BaseActivity {

    /**
     * The view fields are package-visible and unassigned here. EditJobsActivity_.onViewChanged
     * fills them before it calls checkLanguageChange, so any use earlier than that sees null.
     */
    Toolbar toolbar;

    TextView titleView;

    MaterialEditText jobNameEdit;

    MaterialEditText customerEdit;

    MaterialEditText dispatchEdit;

    MaterialEditText purchaseOrderEdit;

    MaterialEditText notesEdit;

    IconTextView jobInfoIcon, jobSessionsIcon;

    TextView jobInfoTitle, jobSessionsTitle;

    LinearLayout jobInfoContent, jobSessionsContent;

    ListView currentSessionsList, availableSessionsList;

    ProgressBar loadProgress;

    Button currentDeleteButton, availableAddButton;

    /**
     * Copied from the intent's model in loadJob. jobId selects the job's sessions, excludes this
     * job from the duplicate-name check, and is written into each kept session on save.
     */
    private int jobId;
    private String jobName;
    private String customer;
    private String dispatch;
    private String purchaseOrder;
    private String notes;

    /**
     * Both DAOs are created in checkLanguageChange, so every DAO call depends on that method
     * having run.
     */
    private BaseDao<JobSettingsModel, Integer> jobSettingsDao;
    private BaseDao<BleRecordDataModel, Integer> sessionDao;

    /**
     * Replaced in loadJob by the intent's instance. That same object is edited in
     * onOptionsItemSelected and passed to update, so its id decides which row is written.
     */
    private JobSettingsModel jobSettings;
    /**
     * Sessions that belonged to the job when it was loaded. On save, each one is first given jobId
     * -1, so sessions the user removed end up detached.
     */
    private List<BleRecordDataModel> originalSessions;
    /**
     * Both adapters receive currentSessions, availableSessions and the check maps by reference, so
     * clear, add and remove on these lists change what the lists show.
     */
    private SelectedSessionAdapter currentAdapter;
    private AvailableSessionAdapter availableAdapter;
    private List<BleRecordDataModel> currentSessions;
    /**
     * Maps are keyed by row position. onViewClick replaces these fields with whatever the adapters
     * return from getCheckedStates.
     */
    private HashMap<Integer, Boolean> currentChecked;
    private List<BleRecordDataModel> availableSessions;
    private HashMap<Integer, Boolean> availableChecked;

    /**
     * Ignores every message.
     */
    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * Besides styling the toolbar and tabs, this resets all working state: new DAOs, empty session
     * lists and maps, and a fresh model. It then calls loadJob. It runs again on every
     * setContentView, so any earlier edits are discarded.
     */
    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.activity_edit_job), true, titleView);
        jobInfoIcon.setTextColor(getResources().getColor(R.color.orangered));
        jobInfoTitle.setTextColor(getResources().getColor(R.color.orangered));
        jobInfoContent.setVisibility(View.VISIBLE);
        // Labels longer than three characters are shrunk to 8 (TextView's default unit is sp). For
        // example, a six-letter "Delete" is shrunk, while "Add" at exactly three letters keeps its
        // size.
        String btn_delete = currentDeleteButton.getText().toString();
        if (!TextUtils.isEmpty(btn_delete)){
            if (btn_delete.length() > 3){
                currentDeleteButton.setTextSize(8);
            }
        }
        String btn_add = availableAddButton.getText().toString();
        if (!TextUtils.isEmpty(btn_add)){
            if (btn_add.length() > 3){
                availableAddButton.setTextSize(8);
            }
        }
        jobSettings = new JobSettingsModel();
        jobSettingsDao = new TypedDao(this, JobSettingsModel.class);
        sessionDao = new TypedDao(this, BleRecordDataModel.class);
        currentSessions = new ArrayList<>();
        currentChecked = new HashMap<>();
        availableSessions = new ArrayList<>();
        availableChecked = new HashMap<>();
        originalSessions = new ArrayList<>();
        loadJob();
    }

    void loadJob() {
        // The starting intent must carry a JobSettingsModel under "JobSettings". Without it, the
        // next line throws NullPointerException.
        jobSettings = (JobSettingsModel) getIntent().getSerializableExtra("JobSettings");
        jobId = jobSettings.getId();
        jobName = jobSettings.getJobName();
        customer = jobSettings.getCustomer();
        dispatch = jobSettings.getDispatch();
        purchaseOrder = jobSettings.getPurchaseOrder();
        notes = jobSettings.getNotes();

        jobNameEdit.setText(jobName);
        customerEdit.setText(customer);
        dispatchEdit.setText(dispatch);
        purchaseOrderEdit.setText(purchaseOrder);
        notesEdit.setText(notes);

        currentAdapter = new SelectedSessionAdapter(this, currentSessions, currentChecked);
        currentSessionsList.setAdapter(currentAdapter);

        // The available adapter also receives sessionDao and the "JobSettings" tag, unlike the
        // selected-sessions adapter.
        availableAdapter = new AvailableSessionAdapter(this, availableSessions, availableChecked, sessionDao, "JobSettings");
        availableSessionsList.setAdapter(availableAdapter);

        // The progress bar stays visible until showAvailableSessions hides it at the end of the
        // chain.
        loadProgress.setVisibility(View.VISIBLE);
        loadCurrentSessions();
    }

    /**
     * Selects sessions whose jobId column equals this job's id. On SQLException the error is only
     * logged, so the chain stops and the progress bar stays visible.
     */
    void loadCurrentSessions() {
        try {
            List<BleRecordDataModel> queryData = new ArrayList<>();
            queryData = sessionDao.queryByField("jobId", jobId);
            showCurrentSessions(queryData);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Appends each loaded session to originalSessions, replaces currentSessions in place and
     * resets the adapter's checks. It then starts loading the available list.
     */
    void showCurrentSessions(List<BleRecordDataModel> queryData) {
        if (queryData != null && queryData.size() > 0) {
            for (int i = 0; i < queryData.size(); i++) {
                BleRecordDataModel model = queryData.get(i);
                originalSessions.add(model);
            }
        }
        currentSessions.clear();
        currentSessions.addAll(queryData);
        currentAdapter.initCheckedStates();
        currentAdapter.notifyDataSetChanged();
        // This must come after currentSessions is filled, because showAvailableSessions subtracts
        // that list from the full query.
        loadAvailableSessions();
    }

    /**
     * Queries every stored session, including those already in this job. showAvailableSessions
     * removes the current ones.
     */
    void loadAvailableSessions() {
        try {
            List<BleRecordDataModel> queryData = new ArrayList<>();
            queryData = sessionDao.queryAll();
            showAvailableSessions(queryData);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Available becomes all sessions minus current. For example, if the query returns A, B, C, D
     * and current holds A and C, the list shows B and D. contains and remove compare with
     * BleRecordDataModel.equals. An empty query leaves the list as it was, but the progress bar is
     * still hidden.
     */
    void showAvailableSessions(List<BleRecordDataModel> queryData) {
        if (queryData.size() > 0) {
            availableSessions.clear();
            availableSessions.addAll(queryData);
            for (int m = 0; m < currentSessions.size(); m++) {
                BleRecordDataModel model = currentSessions.get(m);
                if (availableSessions.contains(model)) {
                    availableSessions.remove(model);
                }
            }
            availableAdapter.initCheckedStates();
            availableAdapter.notifyDataSetChanged();
        }
        loadProgress.setVisibility(View.GONE);
    }

    /**
     * The two tab cases swap the highlight colour and the visible panel. The add and delete
     * buttons change only the in-memory lists. The database is untouched until save.
     */
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_job_info:
                jobInfoIcon.setTextColor(getResources().getColor(R.color.orangered));
                jobInfoTitle.setTextColor(getResources().getColor(R.color.orangered));
                jobSessionsIcon.setTextColor(getResources().getColor(R.color.priteren_theme_color2));
                jobSessionsTitle.setTextColor(getResources().getColor(R.color.priteren_theme_color2));
                jobInfoContent.setVisibility(View.VISIBLE);
                jobSessionsContent.setVisibility(View.GONE);
                break;
            case R.id.ll_job_sessions:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard, which may still be open from the text fields, before
                // the sessions panel is shown.
                imm.hideSoftInputFromWindow(jobSessionsContent.getWindowToken(), 2);
                jobSessionsIcon.setTextColor(getResources().getColor(R.color.orangered));
                jobSessionsTitle.setTextColor(getResources().getColor(R.color.orangered));
                jobInfoIcon.setTextColor(getResources().getColor(R.color.priteren_theme_color2));
                jobInfoTitle.setTextColor(getResources().getColor(R.color.priteren_theme_color2));
                jobSessionsContent.setVisibility(View.VISIBLE);
                jobInfoContent.setVisibility(View.GONE);
                break;
            case R.id.btn_available_add:
                // Keys 0 to size-1 are read as row positions. For example, if four rows have rows
                // 1 and 3 checked, the sessions at those positions are appended to currentSessions
                // and their flags cleared. All rows are read before anything is removed from
                // availableSessions, so the positions stay valid.
                availableChecked = availableAdapter.getCheckedStates();
                if (availableChecked.size() > 0) {
                    for (int n = 0; n < availableChecked.size(); n++) {
                        if (availableChecked.get(n).equals(true)) {
                            BleRecordDataModel model = availableSessions.get(n);
                            currentSessions.add(model);
                            availableChecked.put(n, false);
                        }
                    }
                    currentAdapter.initCheckedStates();
                    currentAdapter.notifyDataSetChanged();
                    // Removes the moved sessions from the available list by equality, then resets
                    // checks on both adapters so the row positions line up again.
                    for (int m = 0; m < currentSessions.size(); m++) {
                        BleRecordDataModel model = currentSessions.get(m);
                        if (availableSessions.contains(model)) {
                            availableSessions.remove(model);
                        }
                    }
                    availableAdapter.initCheckedStates();
                    availableAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_current_delete:
                currentChecked = currentAdapter.getCheckedStates();
                if (currentChecked.size() > 0) {
                    // Checked sessions are collected first and removed afterwards. Removing by
                    // index inside the loop would shift later rows, so a later checked position
                    // would point at the wrong session.
                    List<BleRecordDataModel> toDelete = new ArrayList<>();
                    for (int i = 0; i < currentChecked.size(); i++) {
                        if (currentChecked.get(i).equals(true)) {
                            BleRecordDataModel model = currentSessions.get(i);
                            toDelete.add(model);
                        }
                    }
                    for (int m = 0; m < toDelete.size(); m++) {
                        currentSessions.remove(toDelete.get(m));
                    }
                    currentAdapter.initCheckedStates();
                    currentAdapter.notifyDataSetChanged();
                    // Re-queries the database and recomputes all-minus-current, so deleted
                    // sessions reappear in the available list.
                    loadAvailableSessions();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // Returning true makes the inflated save menu visible.
        return true;
    }

    /**
     * The trimmed job name must be non-empty and must not be used by any other job. For example,
     * when editing job 5 "Bridge", a query returning only id 5 passes, while ids 5 and 9 block the
     * save. If the query throws, the stack trace is printed and the save goes ahead unchecked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            jobName = jobNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(jobName)) {
                ToastUtils.showToast(getString(R.string.toast_job_name_empty));
                return true;
            } else {
                try {
                    List<JobSettingsModel> queryData = jobSettingsDao.queryByField("jobName", jobName);
                    if (queryData != null && queryData.size() > 0) {
                        for (int i = 0; i < queryData.size(); i++) {
                            JobSettingsModel model = queryData.get(i);
                            if (jobId != model.getId()) {
                                ToastUtils.showToast(getString(R.string.toast_job_exits));
                                return true;
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            customer = customerEdit.getText().toString().trim();
            dispatch = dispatchEdit.getText().toString().trim();
            purchaseOrder = purchaseOrderEdit.getText().toString().trim();
            notes = notesEdit.getText().toString().trim();
            jobSettings.setJobName(jobName);
            jobSettings.setCustomer(customer);
            jobSettings.setDispatch(dispatch);
            jobSettings.setPurchaseOrder(purchaseOrder);
            jobSettings.setNotes(notes);
            // Returns true right after starting the update. The outcome is reported later through
            // onUpdateResult.
            updateJobSettings(jobSettings);
            return true;
        }
        // Any item other than menu_save goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * update returns the number of rows changed, and that count alone decides whether
     * onUpdateResult continues. On SQLException the error is only logged, so no toast is shown and
     * saving stops.
     */
    void updateJobSettings(JobSettingsModel jobSettings) {
        try {
            int updateRows = jobSettingsDao.update(jobSettings);
            Log.i(logTag, "updateRows updateJobSettings : " + updateRows);
            onUpdateResult(updateRows);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    /**
     * A count above zero goes on to rewrite the session links. Zero shows the failure toast and
     * keeps the activity open.
     */
    void onUpdateResult(int result) {
        if (result > 0) {
            saveSessions();
        } else {
            ToastUtils.showToast(getString(R.string.toast_save_job_failed));
        }
    }

    /**
     * Detaches every originally loaded session, then attaches every current one. The order matters
     * for kept sessions. For example, with original A, B and current B, C, A and B get -1 and then
     * B and C get jobId, so B ends assigned. Reversing the loops would leave B detached.
     * saveResult holds only the last update's count, stays -1 if both lists are empty, and becomes
     * 0 on SQLException.
     */
    void saveSessions() {
        int saveResult = -1;
        try {
            for (int j = 0; j < originalSessions.size(); j++) {
                BleRecordDataModel model = originalSessions.get(j);
                model.setJobId(-1);
                saveResult = sessionDao.update(model);
            }
            for (int i = 0; i < currentSessions.size(); i++) {
                BleRecordDataModel model = currentSessions.get(i);
                model.setJobId(jobId);
                saveResult = sessionDao.update(model);
            }
            onSaveResult(saveResult);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
            onSaveResult(0);
        }
    }

    /**
     * Any positive count also means success. Zero, from a failed update or an exception, shows the
     * failure toast and leaves the user on the screen.
     */
    void onSaveResult(int result) {
        // -1 means no session had to be written
        if (result == -1 || result > 0) {
            ToastUtils.showToast(getString(R.string.toast_save_job_success));
            finish();
        } else {
            ToastUtils.showToast(getString(R.string.toast_save_job_failed));
        }
    }

}
