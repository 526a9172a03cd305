/*
 * Lists saved jobs from the local database and lets the user open, delete or add one. Once the
 * views are bound, afterViews creates both DAOs and the adapter, then loadJobs queries every job
 * and showJobs refills the jobs list that backs the adapter. A confirmed long press runs a delete
 * chain: deleteJob sets each linked record's jobId to -1, onRecordsUnlinked decides whether to go
 * on, removeJobRow deletes the job row, and onJobRowRemoved drops it from the list.
 * SavedJobsActivity_ overrides these steps to choose their threads, and onRestart reloads the list
 * when the user comes back to this screen.
 */
package com.priteren.pgw.jobsettings.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.adapter.base.ViewHolder;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.pgw.utils.ToastUtils;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SavedJobsActivity extends BaseActivity {

    /**
     * Bound by SavedJobsActivity_ in onViewChanged just before afterViews runs, and null until
     * then.
     */
    Toolbar toolbar;
    TextView title;
    ListView listView;
    ProgressBar progressBar;

    /**
     * DAOs for JobSettingsModel rows and BleRecordDataModel rows, created in afterViews; records
     * point at their job through a jobId field.
     */
    private BaseDao<JobSettingsModel, Integer> jobDao;
    private BaseDao<BleRecordDataModel, Integer> recordDao;

    /**
     * The list instance the adapter is built on; after afterViews it is only cleared and refilled
     * in place, so the adapter and this activity share it.
     */
    private List<JobSettingsModel> jobs;
    private BaseListAdapter<JobSettingsModel> jobAdapter;

    /**
     * Runs once the views are bound; the DAOs and the list must exist before setupListView,
     * because it ends by starting the first load.
     */
    void afterViews() {
        setupToolbar(toolbar, getString(R.string.activity_saved_job_title), true, title);

        jobDao = new TypedDao<>(this, JobSettingsModel.class);
        recordDao = new TypedDao<>(this, BleRecordDataModel.class);

        jobs = new ArrayList<>();
        setupListView();
    }

    /**
     * Wires the adapter and the listeners, then shows the progress bar and starts the load.
     */
    private void setupListView() {
        // convert fills four text views per row from the job; notes, sessions and sync state are
        // not shown in the list.
        jobAdapter = new BaseListAdapter<JobSettingsModel>(this, R.layout.item_saved_jobs, jobs) {
            @Override
            public void convert(ViewHolder holder, JobSettingsModel job) {
                holder.setText2(R.id.tv_job_name, job.getJobName());
                holder.setText2(R.id.tv_customer, job.getCustomer());
                holder.setText2(R.id.tv_dispatch, job.getDispatch());
                holder.setText2(R.id.tv_purchase_order, job.getPurchaseOrder());
                Log.e("jobCreateTime", job.getCreateTime() + "");
            }
        };
        listView.setAdapter(jobAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JobSettingsModel job = (JobSettingsModel) jobAdapter.getItem(position);
                // The whole model goes into the intent as a Serializable extra under the key
                // JobSettings.
                Intent intent = new Intent(SavedJobsActivity.this, EditJobsActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("JobSettings", job);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogUtils.showDialog(context, R.string.dialog_tip_title, getString(R.string.dialog_delete_job_content), new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The item is looked up from the position captured at long-press time,
                        // only once onPositive is called.
                        JobSettingsModel job = (JobSettingsModel) jobAdapter.getItem(position);
                        deleteJob(job);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // open the edit screen.
                return true;
            }
        });
        // Hidden only in showJobs; if the query throws, showJobs is never called and the bar stays
        // visible.
        progressBar.setVisibility(View.VISIBLE);
        loadJobs();
    }

    void loadJobs() {
        try {
            new ArrayList<>();
            // Loads every job row; no filter or ordering is applied here.
            showJobs(jobDao.queryAll());
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Touches views and the adapter, so it must run on the UI thread.
     */
    void showJobs(List<JobSettingsModel> list) {
        jobs.clear();
        jobs.addAll(list);
        jobAdapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);
    }

    void deleteJob(JobSettingsModel job) {
        try {
            int jobId = job.getId();
            // Detach the job's records before the job itself is deleted
            List<BleRecordDataModel> records = recordDao.queryByField("jobId", jobId);
            // With several records, row ends up as the count from the last update; with no linked
            // records it is set to 1, so a job without records still goes on to deletion.
            int row = 0;
            if (records != null && records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    BleRecordDataModel record = records.get(i);
                    // -1 leaves the record attached to no job, so records outlive the job deleted
                    // later in the chain.
                    record.setJobId(-1);
                    row = recordDao.update(record);
                }
            } else {
                row = 1;
            }
            // If a query or update throws, this line is skipped and the chain stops with only a
            // log entry.
            onRecordsUnlinked(row, job);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Gate between unlinking and deleting: a count of zero stops the chain and shows a failure
     * toast, and the job stays in the table and the list.
     */
    void onRecordsUnlinked(int row, JobSettingsModel job) {
        if (row > 0) {
            removeJobRow(job);
        } else {
            ToastUtils.showToast(getString(R.string.toast_delete_job_failed));
        }
    }

    void removeJobRow(JobSettingsModel job) {
        try {
            // row is the count of rows removed; onJobRowRemoved treats zero as failure.
            int row = jobDao.delete(job);
            onJobRowRemoved(row, job);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    /**
     * On success the job also leaves the in-memory list; JobSettingsModel does not override
     * equals, so remove matches by object reference.
     */
    void onJobRowRemoved(int row, JobSettingsModel job) {
        if (row > 0) {
            jobs.remove(job);
            jobAdapter.notifyDataSetChanged();
            ToastUtils.showToast(getString(R.string.toast_delete_job_success));
        } else {
            ToastUtils.showToast(getString(R.string.toast_delete_job_failed));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);

        MenuItem item = menu.findItem(R.id.menu_add);
        // A FontAwesome plus icon, tinted white and sized for the action bar, replaces the menu
        // item's icon.
        Drawable drawable = new IconDrawable(this, FontAwesomeIcons.fa_plus).colorRes(R.color.white).actionBarSize();
        item.setIcon(drawable).setChecked(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            ActivityNavigator.startActivity(this, AddJobsActivity_.class);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This screen handles no messages.
     */
    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * Fires when the user returns from another activity such as the add or edit screen, so the
     * list is queried again to pick up changes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadJobs();
    }
}
