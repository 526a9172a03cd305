/*
 * Lists stored recording sessions with a checkbox on each row. Tapping a row toggles its entry in
 * a check map keyed by position. A long press offers to delete every checked record from the
 * database once a dialog is confirmed. The list and map are the caller's own objects, and the
 * static field points at the same map, so the static getter sees the toggles. getView unboxes the
 * map entry for each position it binds, so initCheckedStates must run whenever the list grows.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.DateUtils;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.utils.ToastUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AvailableSessionAdapter extends BaseAdapter {

    /**
     * Static, so it holds the map of the adapter last built or clicked, as read through
     * getCheckedStates. Keys are positions in sessions; values are whether that row is checked.
     */
    private static HashMap <Integer, Boolean> checkedStates;
    /** This adapter's own map, with the same keys and values. */
    private HashMap <Integer, Boolean> states;
    private List <BleRecordDataModel> sessions;
    private Context context;
    private BaseDao <BleRecordDataModel, Integer> recordDao;
    private String source;

    /**
     * Keeps references rather than copies, then seeds a false entry for each current position.
     */
    public AvailableSessionAdapter(Context mContext, List <BleRecordDataModel> sessions, HashMap <Integer, Boolean> checkedStates, BaseDao <BleRecordDataModel, Integer> recordDao, String source) {
        this.sessions = sessions;
        this.context = mContext;
        // The caller's map itself is used, so the caller sees every toggle made
        // here.
        this.states = checkedStates;
        setCheckedStates(checkedStates);
        this.recordDao = recordDao;
        this.source = source;
        initCheckedStates();
    }

    public static HashMap <Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public static void setCheckedStates(HashMap <Integer, Boolean> checkedStates) {
        AvailableSessionAdapter.checkedStates = checkedStates;
    }

    /**
     * Only positions 0 to size-1 are set to false; keys at or beyond the current size keep their
     * old values.
     */
    public void initCheckedStates() {
        // 初始化数据
        for (int i = 0; i < sessions.size(); i++) {
            states.put(i, false); // 初始化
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

        // The row id is the position, the same key used in the check map.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v("MyListViewBase", "getView " + position + " " + convertView);

        BleRecordDataModel checkSession = sessions.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        AvailableSessionViewHolder holder;
        // A row is inflated and its views looked up only when there is no recycled view; otherwise
        // the holder stored in the tag is reused.
        if (convertView == null) {
            // 优化
            convertView = inflater.inflate(R.layout.item_content_job_sessions, null);
            holder = new AvailableSessionViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_session);
            holder.recordedDateText = (TextView) convertView.findViewById(R.id.tv_recorded_date);
            holder.durationText = (TextView) convertView.findViewById(R.id.tv_session_duration);
            holder.devicesUsedText = (TextView) convertView.findViewById(R.id.tv_devices_used);
            holder.devicesNameText = (TextView) convertView.findViewById(R.id.tv_devices_name);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_session);
            convertView.setTag(holder);
        } else {
            holder = (AvailableSessionViewHolder) convertView.getTag();
        }
        // 设置数据
        String recordedDateStr = DateUtils.formatTime(checkSession.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
        String sessionDuration = DateUtils.formatDuration(checkSession.getRecordTime());
        int jobUsed = checkSession.getJobUsed();
        int jobId = checkSession.getJobId();
        holder.recordedDateText.setText(recordedDateStr);
        // Both branches set a colour because a recycled row would otherwise keep the colour from
        // its last use.
        if(source.equals("JobSettings") && jobId!=-1){
            holder.recordedDateText.setTextColor(context.getResources().getColor(R.color.red));
        }else {
            holder.recordedDateText.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.durationText.setText(sessionDuration);
        holder.devicesNameText.setText(checkSession.getName());
        holder.devicesUsedText.setText(checkSession.getMac());

        System.out.println(states.toString());
        // Listeners are set again on every bind so that the captured position matches the row now
        // shown.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("点击：" + position);

                // Unboxing needs an entry for this position, which initCheckedStates provides.
                if (states.get(position)) {

                    states.put(position, false);
                    setCheckedStates(states);
                } else {

                    states.put(position, true);
                    setCheckedStates(states);
                }
                // Redraws so the checkbox follows the flipped entry.
                AvailableSessionAdapter.this.notifyDataSetChanged();
            }
        });
        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Collects the records whose map entry is true, using each key as a position in
                // sessions.
                final List <BleRecordDataModel> list = new ArrayList <>();
                for (Integer key : states.keySet()) {
                    if (states.get(key)) {
                        list.add(sessions.get(key));
                    }
                }
                if (list.size() > 0) {
                    DialogUtils.showDialog(context,
                            R.string.dialog_tip_title,
                            R.string.dialog_delete_session_content, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    try {
                                        // On success the records are removed from sessions, which
                                        // is the caller's list, and the map is cleared and
                                        // reseeded so no row stays checked.
                                        int rows = recordDao.deleteAll(list);
                                        if (rows > 0) {
                                            sessions.removeAll(list);
                                            states.clear();
                                            initCheckedStates();
                                            notifyDataSetChanged();
                                            ToastUtils.showToast(context.getString(R.string.toast_delete_session_success));
                                        } else {
                                            // A count of zero leaves the list and checks
                                            // unchanged.
                                            ToastUtils.showToast(context.getString(R.string.toast_delete_session_failed));
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        Log.e("AvailableAdapter", e.getLocalizedMessage(), e);
                                    }

                                }

                                @Override
                                public void onNegative(MaterialDialog materialDialog) {
                                    materialDialog.dismiss();
                                }
                            });
                } else {
                    // Nothing checked: only a prompt toast, no dialog.
                    ToastUtils.showToast(context.getString(R.string.toast_delete_session));
                }

                // Returning true consumes the long press, so the row's click listener does not
                // also toggle it.
                return true;
            }
        });
        // Set from the map on each bind, since a recycled checkbox keeps its last state.
        holder.checkBox.setChecked(states.get(position));

        return convertView;
    }

    /**
     * Caches the row's view lookups in the view's tag.
     */
    class AvailableSessionViewHolder {
        CheckBox checkBox;
        TextView recordedDateText;
        TextView durationText;
        TextView devicesUsedText;
        TextView devicesNameText;
        RelativeLayout rootLayout;
    }

}
