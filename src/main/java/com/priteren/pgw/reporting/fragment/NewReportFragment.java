/*
 * Shows saved BLE records in two tabs, one grouping records under their jobs in an expandable list
 * and one listing every record flat, and sends the records the user checked to an export screen.
 * onCreateView binds the views, and setupViews builds the DAOs, the empty backing lists and the
 * adapters. onResume and each tab click start the load chain loadJobs, handleJobs,
 * buildJobRecords, applyJobRecords, loadRecords, applyRecords, which refreshes both tabs. The
 * apply steps refill the jobRecords and records lists in place and notify the adapters that were
 * built around those lists. NewReportFragment_ moves the load steps onto a background thread and
 * the handle and apply steps onto the UI thread.
 */
package com.priteren.pgw.reporting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.jobsettings.adapter.AvailableSessionAdapter;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;
import com.priteren.pgw.reporting.activity.ReportsExportActivity_;
import com.priteren.pgw.reporting.adapter.ReportAdapter;
import com.priteren.pgw.reporting.model.BleRecordDataCheckModel;
import com.priteren.pgw.reporting.model.JobAndRecordModel;
import com.priteren.pgw.utils.ToastUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NewReportFragment extends Fragment implements View.OnClickListener{

    private static String logTag = "NewReportFragment";
    /**
     * Static, so every instance of this fragment shares one DAO, and each setupViews call replaces
     * it.
     */
    private static BaseDao<JobSettingsModel, Integer> jobDao;

    private TextView jobTabLabel;

    private View jobTabIndicator;

    private TextView dateTabLabel;

    private View dateTabIndicator;

    private LinearLayout tabContainer;

    private RelativeLayout jobTab;

    private RelativeLayout dateTab;

    private ExpandableListView jobList;

    private ListView dateList;

    private ProgressBar progressBar;

    private LinearLayout graphSelection;

    /**
     * Exactly one of these two flags is true once setupViews has run; the export branch of onClick
     * reads them to choose where the checked records come from.
     */
    private boolean byJob = false;
    private boolean byDate = false;
    private BaseDao<BleRecordDataModel, Integer> recordDao;
    private ReportAdapter jobAdapter;
    private AvailableSessionAdapter recordAdapter;
    private List<JobAndRecordModel> jobRecords;
    private List<BleRecordDataModel> records;
    /**
     * Keys are positions in records and values are checked flags; it is handed to recordAdapter
     * and replaced by the adapter's own map at export time.
     */
    private HashMap<Integer, Boolean> checkedStates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_report, container, false);

        jobTabLabel = (TextView) view.findViewById(R.id.tv_by_job);
        jobTabIndicator = (View) view.findViewById(R.id.v_by_job);
        dateTabLabel = (TextView) view.findViewById(R.id.tv_by_date);
        dateTabIndicator = (View) view.findViewById(R.id.v_by_date);
        tabContainer = (LinearLayout) view.findViewById(R.id.ll_new_report_tab);

        jobTab = (RelativeLayout) view.findViewById(R.id.rl_by_job);
        dateTab = (RelativeLayout) view.findViewById(R.id.rl_by_date);
        jobList = (ExpandableListView) view.findViewById(R.id.elv_by_job);
        jobList.setGroupIndicator(getResources().getDrawable(R.drawable.expandablelistviewselector));
        dateList = (ListView) view.findViewById(R.id.lv_by_date);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_load);
        graphSelection = (LinearLayout) view.findViewById(R.id.ll_graph_selection);

        setupViews();
        return view;
    }


    private void setupViews() {
        jobTab.setOnClickListener(this);
        dateTab.setOnClickListener(this);
        graphSelection.setOnClickListener(this);
        // The job tab starts out selected and visible, and the date list starts hidden.
        highlightTab(jobTabLabel, jobTabIndicator, dateTabLabel, dateTabIndicator);

        jobList.setVisibility(View.VISIBLE);
        byJob = true;
        dateList.setVisibility(View.GONE);
        byDate = false;

        // The DAOs must exist before onResume calls loadJobs; onCreateView runs before onResume,
        // so the order holds.
        jobDao = new TypedDao<JobSettingsModel, Integer>(getActivity(), JobSettingsModel.class);
        recordDao = new TypedDao<BleRecordDataModel, Integer>(getActivity(), BleRecordDataModel.class);
        // The lists are created empty here because the adapters in loadAdapters are built around
        // these same list objects, and later loads only refill them.
        jobRecords = new ArrayList<>();
        records = new ArrayList<>();
        checkedStates = new HashMap<>();
        loadAdapters();
    }

    // Posted to the UI thread by NewReportFragment_
    void loadAdapters() {
        jobAdapter = new ReportAdapter(getActivity(), jobRecords);
        jobList.setAdapter(jobAdapter);

        recordAdapter = new AvailableSessionAdapter(getActivity(), records, checkedStates, recordDao, "Reporting");
        dateList.setAdapter(recordAdapter);
        // The spinner stays visible until applyRecords runs at the end of the load chain.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, both tabs are reloaded from the database.
        loadJobs();
    }

    // Run on a background thread by NewReportFragment_
    void loadJobs() {
        try {
            List<JobSettingsModel> models = new ArrayList<>();
            models = jobDao.queryAll();
            // Passes the query result to handleJobs, which chooses between the job path and the
            // records-only path.
            handleJobs(models);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    // Posted to the UI thread by NewReportFragment_
    void handleJobs(List<JobSettingsModel> models) {
        // With no jobs, the job grouping step is skipped and only the flat record list is loaded,
        // so the spinner still gets hidden.
        if (models != null && models.size() > 0) {
            buildJobRecords(models);
        } else {
            loadRecords();
        }
    }

    // Run on a background thread by NewReportFragment_
    void buildJobRecords(List<JobSettingsModel> jobs) {
        try {
            List<JobAndRecordModel> jobRecordsList = new ArrayList<>();
            // Runs one query per job by jobId. A job with no records still gets an entry with its
            // job set, but setBleRecordDataCheckModelList is not called for it. Null rows are
            // skipped.
            for (int i = 0; i < jobs.size(); i++) {
                JobAndRecordModel jobAndRecordModel = new JobAndRecordModel();
                JobSettingsModel job = jobs.get(i);
                int jobId = job.getId();
                List<BleRecordDataModel> models = recordDao.queryByField("jobId", jobId);
                if (models != null && models.size() > 0) {
                    List<BleRecordDataCheckModel> bleRecordDataCheckModels = new ArrayList<>();
                    for (int j = 0;  j < models.size(); j++) {
                        BleRecordDataModel model = models.get(j);
                        if (model != null) {
                            BleRecordDataCheckModel checkModel = new BleRecordDataCheckModel(model);
                            bleRecordDataCheckModels.add(checkModel);
                        }
                    }
                    jobAndRecordModel.setBleRecordDataCheckModelList(bleRecordDataCheckModels);
                }
                jobAndRecordModel.setJobSettingsModel(job);
                jobRecordsList.add(jobAndRecordModel);
            }
            // The whole list is built off the UI thread and then handed over in one step, so
            // jobRecords is only changed inside applyJobRecords.
            applyJobRecords(jobRecordsList);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    // Posted to the UI thread by NewReportFragment_
    void applyJobRecords(List<JobAndRecordModel> modelList) {
        // A null or empty list keeps the old entries. buildJobRecords adds one entry per job and
        // is only called with at least one job, so from there this list is never empty.
        if (modelList != null && modelList.size() > 0) {
            jobRecords.clear();
            jobRecords.addAll(modelList);
            jobAdapter.notifyDataSetChanged();
        }

        // Expands every group so each job's records show without a tap. This runs even when no new
        // data arrived.
        int count = jobAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            jobList.expandGroup(i);
        }

        // Loads the flat list only after the job list is applied, so one load refreshes both tabs
        // whichever tab is showing.
        loadRecords();
    }

    // Run on a background thread by NewReportFragment_
    void loadRecords() {
        try {
            List<BleRecordDataModel> recordModelList = new ArrayList<>();;
            recordModelList = recordDao.queryAll();
            // applyRecords receives the full table, and it runs whether or not the job step ran
            // first.
            applyRecords(recordModelList);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(logTag, e.getLocalizedMessage(), e);
        }
    }

    // Posted to the UI thread by NewReportFragment_
    void applyRecords(List<BleRecordDataModel> modelList) {
        if (modelList != null && modelList.size() > 0) {
            records.clear();
            // Reverses the caller's list in place, so the last row returned by queryAll ends up at
            // position 0; checkedStates keys refer to these reversed positions.
            Collections.reverse(modelList);
            records.addAll(modelList);
            // Only called when new rows arrived; an empty query keeps the previous list and its
            // checked states.
            recordAdapter.initCheckedStates();
            recordAdapter.notifyDataSetChanged();
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_by_job:
                highlightTab(jobTabLabel, jobTabIndicator, dateTabLabel, dateTabIndicator);
                jobList.setVisibility(View.VISIBLE);
                byJob = true;
                dateList.setVisibility(View.GONE);
                byDate = false;
                // Switching tabs reloads both lists, not just the one being shown.
                loadJobs();
                break;
            case R.id.rl_by_date:
                highlightTab(dateTabLabel, dateTabIndicator, jobTabLabel, jobTabIndicator);
                dateList.setVisibility(View.VISIBLE);
                byDate = true;
                jobList.setVisibility(View.GONE);
                byJob = false;
                // Same reload as the job tab, so checked states on the date tab are rebuilt by
                // applyRecords after this load.
                loadJobs();
                break;
            case R.id.ll_graph_selection:
                // This local list hides the records field, which is reached below as this.records.
                List<BleRecordDataCheckModel> records = new ArrayList<>();
                // On the job tab, every job's check models are walked and only those whose
                // getChecked is true are kept.
                if (byJob) {
                    for (int i = 0; i < jobRecords.size(); i++) {
                        JobAndRecordModel jobAndRecordModel = jobRecords.get(i);
                        String jobName = jobAndRecordModel.getJobSettingsModel().getJobName();
                        List<BleRecordDataCheckModel> recordCheckModels = jobAndRecordModel.getBleRecordDataCheckModelList();
                        if (recordCheckModels != null && recordCheckModels.size() > 0) {
                            for (int j = 0; j < recordCheckModels.size(); j++) {
                                BleRecordDataCheckModel checkModel = recordCheckModels.get(j);
                                if (checkModel.getChecked()) {
                                    // These are the same objects held in jobRecords, so the job
                                    // name and blank pressure JSON stay on them after the export.
                                    checkModel.setJobName(jobName);
                                    checkModel.setPressureJson("");
                                    records.add(checkModel);
                                }
                            }
                        }
                    }
                } else if (byDate) {
                    // Takes the adapter's current map so the latest checks made in the date list
                    // are used.
                    checkedStates = recordAdapter.getCheckedStates();
                    if (checkedStates.size() > 0) {
                        // Treats the keys as positions 0 to size minus 1 in this.records. For
                        // example, with three records and states {0: false, 1: true, 2: true},
                        // positions 1 and 2 become new check models with a blank job name.
                        for (int i = 0; i < checkedStates.size(); i++) {
                            if (checkedStates.get(i).equals(true)) {
                                BleRecordDataModel model = this.records.get(i);
                                BleRecordDataCheckModel checkModel = new BleRecordDataCheckModel(model);
                                checkModel.setJobName("");
                                checkModel.setPressureJson("");
                                records.add(checkModel);
                            }
                        }
                    }
                }

                // The ArrayList goes into the Intent as a Serializable extra, so its elements are
                // serialized along with it.
                if (records.size() > 0) {
                    Intent intent = new Intent(getActivity(), ReportsExportActivity_.class);
                    intent.putExtra("bleRecordDataCheckModels", (Serializable) records);
                    startActivity(intent);
                } else {
                    // Nothing was checked, so a toast is shown and no screen is opened.
                    ToastUtils.showToastResource(R.string.toast_select_data);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Gives the selected tab an orangered label and a 5-pixel indicator, and the other tab a black
     * label and a 1-pixel indicator. Both indicator views must use RelativeLayout params, or the
     * casts fail.
     */
    private void highlightTab(TextView topTextView, View topView, TextView lowTextView, View lowView) {
        topTextView.setTextColor(getResources().getColor(R.color.orangered));
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        topParams.height = 5;
        topView.setLayoutParams(topParams);
        topView.setBackgroundColor(getResources().getColor(R.color.orangered));
        lowTextView.setTextColor(getResources().getColor(R.color.black));
        RelativeLayout.LayoutParams lowParams = (RelativeLayout.LayoutParams) lowView.getLayoutParams();
        lowParams.height = 1;
        lowView.setLayoutParams(lowParams);
        lowView.setBackgroundColor(getResources().getColor(R.color.black));
        tabContainer.setBackgroundColor(getResources().getColor(R.color.white));
    }

}
