/*
 * Feeds an expandable list with one group per job and one child per recorded session of that job.
 * Each group row shows the job name and an options button whose dialog either opens the job for
 * editing or ticks or unticks all of its sessions. Each child row shows the session's date,
 * duration, device name and MAC beside a checkbox. Check state lives on each
 * BleRecordDataCheckModel rather than in the views, so recycled rows are re-synced from the model
 * on every bind, and group-wide changes call notifyDataSetChanged to redraw.
 */
package com.priteren.pgw.reporting.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.DateUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.jobsettings.activity.EditJobsActivity_;
import com.priteren.pgw.reporting.model.BleRecordDataCheckModel;
import com.priteren.pgw.reporting.model.JobAndRecordModel;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告显示  Adapter
 */

public class ReportAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<JobAndRecordModel> jobs;

    /**
     * The caller's list is kept as is and not copied, so the caller's edits to it show up once
     * notifyDataSetChanged is called.
     */
    public ReportAdapter(Context context, List<JobAndRecordModel> jobs) {
        this.context = context;
        this.jobs = jobs;
    }

    @Override
    public int getGroupCount() {
        return this.jobs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<BleRecordDataCheckModel> bleRecordDataCheckModelList = new ArrayList<>();
        JobAndRecordModel jars = this.jobs.get(groupPosition);
        bleRecordDataCheckModelList = jars.getBleRecordDataCheckModelList();
        // A job whose session list is null counts as having zero children, so its group shows but
        // expands to no rows.
        return bleRecordDataCheckModelList != null ? bleRecordDataCheckModelList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.jobs.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        BleRecordDataCheckModel bleRecordDataCheckModel = new BleRecordDataCheckModel();
        List<BleRecordDataCheckModel> bleRecordDataCheckModelList = new ArrayList<>();
        JobAndRecordModel jars = this.jobs.get(groupPosition);
        bleRecordDataCheckModelList = jars.getBleRecordDataCheckModelList();
        // With a null session list this returns a fresh empty model instead of null; with a
        // non-null list, an out-of-range childPosition throws from List.get.
        bleRecordDataCheckModel = bleRecordDataCheckModelList != null ?
                bleRecordDataCheckModelList.get(childPosition) : bleRecordDataCheckModel;
        return bleRecordDataCheckModel;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so although hasStableIds returns true, an id follows the slot
        // in the list, not a particular job or session.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final JobAndRecordModel jobRecord = (JobAndRecordModel) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing a null parent means the layout params on the XML root are not applied.
            convertView = inflater.inflate(R.layout.item_report_parent_layout, null);
        }
        TextView tvJobName = (TextView) convertView
                .findViewById(R.id.tv_job_name);
        tvJobName.setText(jobRecord.getJobSettingsModel().getJobName());
        IconTextView itvMore = (IconTextView) convertView.findViewById(R.id.itv_more);
        // A new listener is attached on every bind, so a recycled row's button always acts on the
        // job currently shown in that row.
        itvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session list is read when the button is clicked, not when the row was bound,
                // so the dialog works on the job's current sessions.
                final List<BleRecordDataCheckModel> bleRecordDataCheckModelList = jobRecord.getBleRecordDataCheckModelList();
                new MaterialDialog.Builder(context)
                        .title(R.string.dialog_job_options_title)
                        .titleGravity(GravityEnum.CENTER)
                        .items(R.array.select_report_by_job)
                        .itemsGravity(GravityEnum.CENTER)
                        .itemsColorRes(R.color.colorPrimary)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                                // Positions follow the order of entries in
                                // R.array.select_report_by_job; any position other than 0, 1 or 2
                                // does nothing.
                                switch (position) {
                                    case 0:
                                        //编辑Job
                                        Intent intent = new Intent(context, EditJobsActivity_.class);
                                        Bundle bundle = new Bundle();
                                        // The whole job settings object goes into the extras under
                                        // the key JobSettings, which putSerializable only accepts
                                        // for a Serializable value.
                                        bundle.putSerializable("JobSettings",jobRecord.getJobSettingsModel());
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                        break;
                                    case 1:
                                        //Select All
                                        if(bleRecordDataCheckModelList !=null && bleRecordDataCheckModelList.size()>0){
                                            for (int i=0;i<bleRecordDataCheckModelList.size();i++){
                                                bleRecordDataCheckModelList.get(i).setChecked(true);
                                            }
                                            // Children take their checkbox state from the models
                                            // in getChildView, so this redraw is what makes the
                                            // new ticks appear.
                                            notifyDataSetChanged();
                                        }
                                        break;
                                    case 2:
                                        //Cancel All
                                        if(bleRecordDataCheckModelList != null && bleRecordDataCheckModelList.size() > 0) {
                                            for (int j = 0; j < bleRecordDataCheckModelList.size(); j++) {
                                                bleRecordDataCheckModelList.get(j).setChecked(false);
                                            }
                                            notifyDataSetChanged();
                                        }
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Unlike getChildrenCount, this does not guard against a null session list; the view only
        // asks for positions below the count, which is zero in that case.
        final BleRecordDataCheckModel bleRecordDataCheckModel =  this.jobs.get(groupPosition).getBleRecordDataCheckModelList().get(childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_content_job_sessions, null);
        }
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_session);
        TextView tvRecordedDate = (TextView) convertView.findViewById(R.id.tv_recorded_date);
        TextView tvSessionDuration = (TextView) convertView.findViewById(R.id.tv_session_duration);
        TextView tvDevicesName = (TextView) convertView.findViewById(R.id.tv_devices_name);
        TextView tvDevicesMac = (TextView) convertView.findViewById(R.id.tv_devices_used);
        RelativeLayout rlSession = (RelativeLayout) convertView.findViewById(R.id.rl_session);

        String recordDate = DateUtils.formatTime(bleRecordDataCheckModel.getCreateTime(),"yyyy-MM-dd HH:mm:ss");
        String sessionDurations = DateUtils.formatDuration(bleRecordDataCheckModel.getRecordTime());

        tvRecordedDate.setText(recordDate);
        tvSessionDuration.setText(sessionDurations);
        tvDevicesName.setText(bleRecordDataCheckModel.getName());
        tvDevicesMac.setText(bleRecordDataCheckModel.getMac());
        // Set from the model on every bind, because a recycled view still carries the checkbox
        // state of whichever row it showed before.
        checkBox.setChecked(bleRecordDataCheckModel.getChecked());
        // A tap anywhere on the row toggles the box, and the model is then given the box's new
        // state, so later rebinds and the select-all or cancel-all actions see the same value; no
        // redraw is needed because this view already shows the change.
        rlSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.toggle();
                if (checkBox.isChecked()) {
                    bleRecordDataCheckModel.setChecked(true);
                } else
                    {
                        bleRecordDataCheckModel.setChecked(false);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
