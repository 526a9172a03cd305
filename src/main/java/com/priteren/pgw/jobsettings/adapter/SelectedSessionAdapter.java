/*
 * Lists the sessions picked for a job, with a checkbox on each row that a tap toggles. Unlike the
 * available list, it has no delete action; the activity reads the checks and moves records out.
 * The check map lives only in a static field, so every read, write and reseed goes through the map
 * most recently handed to a constructor. Rows are bound by position, so each position needs a map
 * entry before getView runs.
 */
package com.priteren.pgw.jobsettings.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priteren.common_module.prefs.DateUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleRecordDataModel;

import java.util.HashMap;
import java.util.List;

public class SelectedSessionAdapter extends BaseAdapter {

    private static HashMap <Integer, Boolean> checkedStates;
    private List <BleRecordDataModel> sessions;
    private Context context;

    public SelectedSessionAdapter(Context mContext, List <BleRecordDataModel> sessions, HashMap <Integer, Boolean> checkedStates) {
        this.sessions = sessions;
        this.context = mContext;
        // Writes the static field through the instance, so a newer adapter replaces the map that
        // every instance reads.
        this.checkedStates = checkedStates;
        initCheckedStates();
    }

    public static HashMap <Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public static void setCheckedStates(HashMap <Integer, Boolean> checkedStates) {
        SelectedSessionAdapter.checkedStates = checkedStates;
    }

    public void initCheckedStates() {
        // 初始化数据
        for (int i = 0; i < sessions.size(); i++) {
            // Seeds false for positions 0 to size-1 in the static map; larger keys are left as
            // they were.
            getCheckedStates().put(i, false);// 初始化
        }
    }

    @Override
    public int getCount() {

        return sessions.size();
    }

    @Override
    public Object getItem(int position) {

        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position, which is also the key in the check map.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v("MyListViewBase", "getView " + position + " " + convertView);

        BleRecordDataModel checkSession = sessions.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        SelectedSessionViewHolder holder;
        // A row is inflated only when there is no recycled view; otherwise its holder is read from
        // the tag.
        if (convertView == null) {
            // 优化
            convertView = inflater.inflate(R.layout.item_content_job_sessions, null);
            holder = new SelectedSessionViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_session);
            holder.recordedDateText = (TextView) convertView.findViewById(R.id.tv_recorded_date);
            holder.durationText = (TextView) convertView.findViewById(R.id.tv_session_duration);
            holder.devicesUsedText = (TextView) convertView.findViewById(R.id.tv_devices_used);
            holder.devicesNameText = (TextView) convertView.findViewById(R.id.tv_devices_name);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_session);
            convertView.setTag(holder);
        } else {
            holder = (SelectedSessionViewHolder) convertView.getTag();
        }
        // 设置数据
        String recordedDateStr = DateUtils.formatTime(checkSession.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
        String sessionDuration = DateUtils.formatDuration(checkSession.getRecordTime());
        holder.recordedDateText.setText(recordedDateStr);
        holder.durationText.setText(sessionDuration);
        holder.devicesNameText.setText(checkSession.getName());
        holder.devicesUsedText.setText(checkSession.getMac());

        System.out.println(checkedStates.toString());
        // Set again on each bind so that the captured position matches the row now shown.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("点击：" + position);

                // Flips this position's entry in the static map, then redraws so the checkbox
                // follows it.
                if (getCheckedStates().get(position)) {

                    getCheckedStates().put(position, false);
                    setCheckedStates(checkedStates);
                } else {

                    getCheckedStates().put(position, true);
                    setCheckedStates(checkedStates);
                }
                SelectedSessionAdapter.this.notifyDataSetChanged();
            }
        });
        // Unboxing needs an entry for this position; a recycled checkbox is reset here from the
        // map.
        holder.checkBox.setChecked(getCheckedStates().get(position));

        return convertView;
    }

    /**
     * Caches the row's view lookups in the view's tag.
     */
    class SelectedSessionViewHolder {
        CheckBox checkBox;
        TextView recordedDateText;
        TextView durationText;
        TextView devicesNameText;
        TextView devicesUsedText;
        RelativeLayout rootLayout;
    }

}
