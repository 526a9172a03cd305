package com.priteren.pgw.workbench.activity;

import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.utils.LineChartUtil;
import com.priteren.pgw.utils.ModelCodec;
import com.priteren.pgw.utils.PermissionRuleDialog.PermissionRuleListener;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.widget.MySwipeLayout;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.service.SmartBluetoothManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseBTActivity implements PermissionRuleListener,
        DeviceFoundListener, NotifyDataListener, ScanListener, DeviceDisconnectListener{

    private BaseListAdapter<BlueToothDataModel> deviceAdapter;
    private List<BlueToothDataModel> deviceList;
    NavigationView navigationView;
    ListView listView;

    // data push interval for live trend
    private long liveTrendInterval;

    /**
     * 根据类型弹出可添加的minMAX选项
     * @param view
     * @param model
     * @param position
     * @param type 1：压力；2：温度
     */
    public void showAddSubviewDialog(final View view,
                                     final BlueToothDataModel model,
                                     final int position,
                                     final int type) {
        CharSequence[] array = null;
        List<CharSequence> listAdd = null;
        String subViewItem = "";
        final String originalSubview;

        // Device info 52 and 96 use the vacuum option list and read the "_subview" key, whatever
        // the type argument is.
        if(model.getmDevinfo() == 52
                || model.getmDevinfo() == 96) {
            array = getResources().getTextArray(R.array.select_add_subview_vacuum);
            listAdd = new ArrayList<CharSequence>(Arrays.asList(array));
            subViewItem = PreferenceUtils.getString(this,
                    model.getMac() + "_subview",
                    "");
        } else {
            if(type == 2) {
                array = getResources().getTextArray(R.array.select_add_subview_temperature);
                listAdd = new ArrayList<CharSequence>(Arrays.asList(array));

                String mac4Ble = model.getMac();
                // Temperature subviews are keyed by the address without its last three characters,
                // e.g. "AA:BB:CC:DD:EE:FF" becomes "AA:BB:CC:DD:EE". The address must be at least
                // three characters long or substring throws.
                subViewItem = PreferenceUtils.getString(this,
                        mac4Ble.substring(0, mac4Ble.length() - 3) + "_subview_temperature",
                        "");
            } else {
                array = getResources().getTextArray(R.array.select_add_subview);
                listAdd = new ArrayList<CharSequence>(Arrays.asList(array));
                subViewItem = PreferenceUtils.getString(this,
                        model.getMac() + "_subview",
                        "");
            }
        }
        // 保存置换前子选项
        originalSubview = subViewItem;

        // The full array is kept so the callbacks resolve indices against it, not against the
        // filtered list shown in the dialog.
        final CharSequence CHA_SEQ[] = array;
        // 被使用的子选项
        String[] subViewItems = new String[0];

        // 检测子选项合法性
        if(!TextUtils.isEmpty(subViewItem)) {
            if(subViewItem.contains(",")) {
                subViewItems = subViewItem.split(",");
            }
        }

        // 被使用的子选项个数
        int subCount = subViewItems.length;
        // 从序数获取子选项
        for(int i = 0; i < subCount; i++) {
            // Entries must be decimal integers; anything else makes Integer.valueOf throw
            // NumberFormatException and no dialog is shown.
            int index = Integer.valueOf(subViewItems[i]);

            // Indices at or beyond the array length are skipped, so the options they would have
            // named stay offered.
            if(index < CHA_SEQ.length) {
                // Removal is by text equality, so the remaining options keep their array order.
                listAdd.remove(CHA_SEQ[index].toString());
            }
        }

        // 剩下可使用的子选项
        int size = listAdd.size();
        if(size > 0) {
            String[] addArray = new String[size];
            addArray = listAdd.toArray(addArray);

            // The dialog lists only the unused options. The callback gets the checked texts and
            // maps them back to their indices in the full array.
            MaterialDialog.a builder =  new MaterialDialog.a(context)
                    .a(R.string.dialog_action_add_subview).a(
                            addArray
                    ).h(R.color.colorPrimary).a(null, new MaterialDialog.e() {
                                @Override
                                public boolean a(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                    // 压力
                                    if(type == 1) {
                                        // New indices are appended after the ones already stored,
                                        // so choosing options 2 and 5 on top of "0," yields
                                        // "0,2,5,". Since only unused options were offered, no
                                        // index is added twice.
                                        String subviewItems = originalSubview;
                                        if(TextUtils.isEmpty(subviewItems)) {
                                            subviewItems = "";
                                        }
                                        for (CharSequence val:text) {
                                            for(int j = 0; j < CHA_SEQ.length; j++) {
                                                if (CHA_SEQ[j].equals(val)) {
                                                    subviewItems += j + ",";
                                                }
                                            }
                                        }
                                        // 更新model
                                        model.setSubview_item(subviewItems);
                                        // Replacing at the same index keeps deviceList aligned
                                        // with the list rows. Position must be a valid index or
                                        // remove throws.
                                        deviceList.remove(position);
                                        deviceList.add(position, model);

                                        // 持久化
                                        String mac = model.getMac();
                                        // Written under the full address, the key the
                                        // non-temperature branches above read back.
                                        PreferenceUtils.putString(context,
                                                mac + "_subview",
                                                subviewItems);

                                        // 展示界面
                                        LinearLayout llSubview = (LinearLayout) view.findViewById(R.id.ll_subview);
                                        IconButton angleUp = (IconButton)view.findViewById(R.id.itv_angle_up);
                                        IconButton angleDown = (IconButton)view.findViewById(R.id.itv_angle_down);

                                        // The container and the collapse arrow are shown at once,
                                        // so the new items appear without waiting for the adapter
                                        // to rebind.
                                        llSubview.setVisibility(View.VISIBLE);
                                        angleDown.setVisibility(View.VISIBLE);
                                        // 创建子选项
                                        fillSubviews(false, llSubview, position);
                                        // 刷新listView
                                        deviceAdapter.notifyDataSetChanged();
                                    } else {
                                        // 温度
                                        String subviewItems = originalSubview;
                                        // Same as the pressure branch, but the result goes to the
                                        // temperature field and to the shortened-address key.
                                        if(TextUtils.isEmpty(subviewItems)) {
                                            subviewItems = "";
                                        }
                                        for (CharSequence val:text) {
                                            for(int j = 0; j < CHA_SEQ.length; j++) {
                                                if (CHA_SEQ[j].equals(val)) {
                                                    subviewItems += j + ",";
                                                }
                                            }
                                        }
                                        // 更新model
                                        model.setSubview_item_temperature(subviewItems);
                                        deviceList.remove(position);
                                        deviceList.add(position, model);

                                        // 持久化
                                        String mac = model.getMac();
                                        String mac4Ble = mac.substring(0, mac.length() - 3);
                                        PreferenceUtils.putString(context,
                                                mac4Ble + "_subview_temperature",
                                                subviewItems);

                                        // 展示界面
                                        LinearLayout llSubview = (LinearLayout) view.findViewById(R.id.ll_subview);
                                        IconButton angleUp = (IconButton)view.findViewById(R.id.itv_angle_up);
                                        IconButton angleDown = (IconButton)view.findViewById(R.id.itv_angle_down);

                                        llSubview.setVisibility(View.VISIBLE);
                                        angleDown.setVisibility(View.VISIBLE);
                                        // 创建子选项
                                        fillSubviews(false, llSubview, position);
                                        // 刷新listView
                                        deviceAdapter.notifyDataSetChanged();
                                    }
                                    return true;
                                }
                            });
            builder.i(R.string.md_subview_choose).c();
        } else {
            // Every option is already in use, so no dialog is opened.
            ToastUtils.showToast(getString(R.string.toast_all_subview_added));
        }
    }

    /**
     * 弹出删除对话框
     * @param delItem
     * @param array
     * @param model
     * @param position
     * @param view
     */
    private void showDeleteSubviewDialog(final String delItem,
                                         String[] array,
                                         final BlueToothDataModel model,
                                         final int position,
                                         final View view){

        // 存储删除后子选
        final StringBuffer buffer  = new StringBuffer();
        // The new string is built before the dialog opens. It keeps the other items in their
        // original order, drops every entry equal to delItem and ends each kept item with a comma.
        // Example: ["0","3","5"] without "3" gives "0,5,"; deleting the only item gives "".
        List<String> listAdd = new ArrayList<String>(Arrays.asList(array));
        // 构造新的子选项
        for(String item : listAdd) {
            if(!(item.equals(delItem))) {
                buffer.append(item).append(",");
            }
        }

        // 提示内容
        String msg = getString(R.string.dialog_delete_subview_content);

        DialogUtils.showDialog(
                context,
                R.string.dialog_tip_title,
                msg,
                new MaterialDialog.b() {

                    // 删除子选项
                    @Override
                    public void b(MaterialDialog dialog) {
                        // 新建子选项字符串
                        String subITems = buffer.toString();

                        // 更新model
                        if (model.getType() == 1) {
                            // 压力
                            model.setSubview_item(subITems);
                            // The key follows the model's own type, so a row of any type other
                            // than 1 is written under the shortened-address temperature key.
                            PreferenceUtils.putString(context, model.getMac() + "_subview", subITems);
                        } else {
                            // 温度
                            model.setSubview_item_temperature(subITems);
                            String mac4Ble = model.getMac();
                            PreferenceUtils.putString(context,
                                    mac4Ble.substring(0, mac4Ble.length() - 3) + "_subview_temperature",
                                    subITems);
                        }
                        // Same in-place replacement as in showAddSubviewDialog. Model, preferences
                        // and views change only after the user confirms.
                        deviceList.remove(position);
                        deviceList.add(position, model);

                        // 界面刷新
                        removeSubviewItem(view, delItem, model.getmDevinfo());
                        deviceAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void c(MaterialDialog dialog) {
                        dialog.dismiss();
                    }}
        );
    }

    /**
     * 移除子选项视图
     * @param view
     * @param delItem
     * @param productId
     */
    private void removeSubviewItem(View view, String delItem, int productId){
        // delItem is an index as stored by showAddSubviewDialog, so these cases follow the order
        // of the option array for the device. An unmatched value removes nothing.
        LinearLayout llSubview = (LinearLayout) view.findViewById(R.id.ll_subview);

        // For device info 52 and 96, index 6 is the sync-time item. Other devices have three more
        // items at 6 to 8 and sync time at 9.
        if (productId == 52
                || productId == 96) {
            switch (delItem) {
                case "0":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_min_pressure));
                    break;

                case "1":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_max_pressure));
                    break;

                case "2":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_hold_pressure));
                    break;

                case "3":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_timer));
                    break;

                case "4":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_alt));
                    break;

                case "5":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_roc));
                    break;

                case "6":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_synTime));
                    break;

            }
        } else {
            switch (delItem) {
                case "0":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_min_pressure));
                    break;

                case "1":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_max_pressure));
                    break;

                case "2":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_hold_pressure));
                    break;

                case "3":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_timer));
                    break;

                case "4":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_alt));
                    break;

                case "5":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_roc));
                    break;

                case "6":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_pt));
                    break;

                case "7":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_sc));
                    break;

                case "8":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_temp));
                    break;

                case "9":
                    llSubview.removeView((MySwipeLayout) view.findViewById(R.id.sl_synTime));
                    break;

            }
        }
    }


    /**
     * Converts an elapsed "mm:ss" or "HH:mm:ss" time into a start point on the elapsed-realtime clock.
     *
     * @return long
     */
    protected long computeStartTime(final String formatTime) {
        // Only "mm:ss" and "HH:mm:ss" are handled. Any other field count leaves ms at 0, so the
        // current elapsed time is returned. Non-numeric fields throw NumberFormatException.
        String[] form = formatTime.split(":");
        long ms = 0;
        if (form.length == 2) {  // mm:ss
            // Example: "01:30" gives 90,000 ms and "1:02:03" gives 3,723,000 ms.
            ms = Integer.parseInt(form[0]) * 1000 * 60 + Integer.parseInt(form[1]) * 1000;
        } else if (form.length == 3) {  // HH:mm:ss
            ms = Integer.parseInt(form[0]) * 1000 * 60 * 60 + Integer.parseInt(form[1]) * 1000 * 60 + Integer.parseInt(form[2]) * 1000;
        }
        // The elapsed-realtime clock counts from boot and ignores wall-clock changes, so the
        // result can serve as a timer base.
        return SystemClock.elapsedRealtime() - ms;
    }

    /**
     * Refreshes in place the visible rows whose address matches the incoming data, without
     * rebinding the adapter. Does nothing for null.
     */
    private void updateSingle(BlueToothDataModel blueToothDataModel) {
        if(blueToothDataModel != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                Log.d(tag, "updateSingle -> i " + i);
                BlueToothDataModel model = deviceList.get(i);
                String mac = model.getMac();
                int type = model.getType();
                if (type == 2) {
                    // Temperature rows store the full address but are matched on the shortened
                    // one. Incoming data keyed by the shortened address therefore reaches them.
                    mac = mac.substring(0, mac.length() - 3);
                }
                Log.d(tag, "updateSingle -> type " + type);
                if (mac.equals(blueToothDataModel.getMac())) {
                    Log.d(tag, "updateSingle -> position " + i);
                    if (listView != null && i != -1) {
                        int visibleFirst = listView.getFirstVisiblePosition();

                        // Only rows on screen have a child view. The child index is the list index
                        // minus the first visible position, e.g. first visible 5 and i = 7 give
                        // child 2.
                        if (i - visibleFirst >= 0 && i - visibleFirst < listView.getChildCount()) {
                            View view = listView.getChildAt(i - visibleFirst);
                            MySwipeLayout mySwipeLayout = (MySwipeLayout) view.findViewById(R.id.sl_item_workbench);
                            if (mySwipeLayout != null) {
                                // Rows swiped open are left as they are until they close.
                                if (mySwipeLayout.getOpenStatus() == MySwipeLayout.Status.Close) {
                                    TextView tvName = (TextView) view.findViewById(R.id.tv_device_name);
                                    ImageView ivBattery = (ImageView) view.findViewById(R.id.iv_battery);
                                    IconTextView itvBluetooth = (IconTextView) view.findViewById(R.id.itv_bluetooth);
                                    ImageView ivDeviceLogo = (ImageView) view.findViewById(R.id.iv_device_logo);
                                    final TextView tvValue = (TextView) view.findViewById(R.id.tv_pressure);
                                    TextView tvUnit = (TextView) view.findViewById(R.id.tv_pressure_unit);
                                    TextView tvMac = (TextView) view.findViewById(R.id.tv_device_description);
                                    LinearLayout llSubviewTitle = (LinearLayout) view.findViewById(R.id.ll_subview_title);
                                    LinearLayout llFinishTime = (LinearLayout) view.findViewById(R.id.ll_finish_time);
                                    TextView tvFinishTime = (TextView) view.findViewById(R.id.tv_finish_time);
                                    ImageView ivMotorStatus = (ImageView)  view.findViewById(R.id.iv_motor_status);

                                    if (itvBluetooth == null) {
                                        // This returns from the whole method, so rows further down
                                        // the list are not refreshed in this call.
                                        return;
                                    }
                                    String typeTitle = "";
                                    boolean connected = false;

                                    List<String> connectedDevices = new ArrayList<String>();
                                    connectedDevices = SmartBluetoothManager.getConnectedAddresses();
                                    if (connectedDevices != null) {
                                        // Connection state is taken from the incoming data's
                                        // address, not from the row's.
                                        connected = connectedDevices.contains(blueToothDataModel.getMac()) ? true : false;
                                    }
                                    if (connected) {
                                        itvBluetooth.setBackground(this.getResources().getDrawable(R.drawable.selector_round_blue));
                                        // AT type 51 carries a reading. Type 52 only updates the
                                        // battery icon.
                                        if (blueToothDataModel.getmAtType() == 51) {
                                            if (type == 1) {//交互压力
                                                final int productId = blueToothDataModel.getmDevinfo();
                                                final float press = blueToothDataModel.getPressure();
                                                final int pressureUnit = blueToothDataModel.getmPressureUnit();

                                                if (productId >= 52) {
                                                    // Readings of 65535 and above are shown as "---".
                                                    if (press >= 65535) {
                                                        tvValue.setText("---");
                                                    } else {
                                                        // For device info 53 to 95 the symbol flag picks
                                                        // whole or decimal display. For other devices,
                                                        // pressure units 52 and 54 are shown as whole
                                                        // numbers.
                                                        if (productId > 52
                                                                && productId < 96) {
                                                            if(blueToothDataModel.getmPreSymbol() == 0) {
                                                                tvValue.setText("" + (int) press);
                                                            } else {
                                                                tvValue.setText("" + press);
                                                            }
                                                        } else if(pressureUnit == 52
                                                                || pressureUnit == 54)  {
                                                            tvValue.setText("" + (int) press);
                                                        }else {
                                                            tvValue.setText("" + press);
                                                        }
                                                    }
                                                } else {
                                                    setValueText(tvValue, press, pressureUnit);
                                                }

                                                typeTitle = PressureUnits2.getPressureUnitName(productId, pressureUnit, this);
                                                // 适应文本
                                                if(!TextUtils.isEmpty(typeTitle) && typeTitle.length() > 4) {
                                                    tvUnit.setTextSize(14);
                                                } else {
                                                    tvUnit.setTextSize(16);
                                                }
                                                tvUnit.setText(typeTitle);

                                                if(productId > 52
                                                        && productId < 96) {
                                                    ivMotorStatus.setVisibility(View.VISIBLE);
                                                    if(blueToothDataModel.getmMotorStatus() == 1) {
                                                        ivMotorStatus.setImageResource(R.mipmap.ic_stop);
                                                        llFinishTime.setVisibility(View.VISIBLE);
                                                    } else {
                                                        ivMotorStatus.setImageResource(R.mipmap.ic_start);
                                                        llFinishTime.setVisibility(View.GONE);
                                                    }
                                                    // These devices never show the battery icon; the
                                                    // type-52 branch below hides it too.
                                                    ivBattery.setVisibility(View.GONE);
                                                } else {
                                                    ivMotorStatus.setVisibility(View.GONE);
                                                }

                                            } else {// 交互温度
                                                final float tempValue = blueToothDataModel.getTemperature();
                                                typeTitle = TemperatureUnitUtils.getTemperatureUnitName(blueToothDataModel.getmTemperUnit(), this);
                                                // Temperatures above 999 are shown as "---".
                                                if(tempValue > 999) {
                                                    tvValue.setText("---");
                                                } else {
                                                    tvValue.setText(tempValue + "");
                                                }
                                                tvUnit.setText(typeTitle);
                                                tvUnit.setTextSize(18);
                                            }

                                            // 设备名
                                            String strSortM = ModelCodec.getModelName(blueToothDataModel.getmDevinfo());
                                            if (!TextUtils.isEmpty(strSortM)) {
                                                strSortM += ": ";
                                            } else {
                                                strSortM = "";
                                            }
                                            String deviceName = model.getName();
                                            if (TextUtils.isEmpty(deviceName)) {
                                                deviceName = "";
                                            }
                                            tvName.setText(strSortM + deviceName);
                                            setDeviceLogo(ivDeviceLogo, strSortM);

                                            // 完成时间
                                            if(blueToothDataModel.getmDevinfo() > 52
                                                    && blueToothDataModel.getmDevinfo() < 96) {
                                                // 有效
                                                if(blueToothDataModel.getmEstimatedFinishTime() != -1) {
                                                    // -1 marks an unknown finish time, shown as "--".
                                                    tvFinishTime.setText(blueToothDataModel.getmEstimatedFinishTime() + " " + getString(R.string.time_minute));
                                                } else {
                                                    tvFinishTime.setText("-- " + getString(R.string.time_minute));
                                                }
                                            }
                                        } else if (blueToothDataModel.getmAtType() == 52) {
                                            if(blueToothDataModel.getmDevinfo() > 52
                                                    && blueToothDataModel.getmDevinfo() < 96) {
                                                ivBattery.setVisibility(View.GONE);
                                            } else {
                                                setBatteryIcon(blueToothDataModel.getmBattery(), ivBattery);
                                            }

                                        }
                                        tvValue.setTextColor(getResources().getColor(R.color.red));
                                        tvUnit.setTextColor(getResources().getColor(R.color.black));

                                    } else {
                                        // 型号获取
                                        String deviceType = blueToothDataModel.getDeviceInfo();
                                        if (!TextUtils.isEmpty(deviceType)) {
                                            deviceType += ": ";
                                        } else {
                                            deviceType = "";
                                        }
                                        String deviceName = model.getName();
                                        if (TextUtils.isEmpty(deviceName)) {
                                            deviceName = "";
                                        }
                                        tvName.setText(deviceType + deviceName);
                                        setDeviceLogo(ivDeviceLogo, deviceType);

                                        ivBattery.setVisibility(View.GONE);
                                        itvBluetooth.setBackground(this.getResources().getDrawable(R.drawable.selector_round_red));
                                        tvValue.setTextColor(getResources().getColor(R.color.salmon));
                                        tvUnit.setTextColor(getResources().getColor(R.color.silver));
                                    }

                                    // Device info above 52, except 96, gets the plain row with a
                                    // chart. 96 and values up to 52 get the subview layout.
                                    if(blueToothDataModel.getmDevinfo() > 52
                                            && blueToothDataModel.getmDevinfo() != 96) {
                                        // 主类型
                                        tvMac.setText(mac);
                                        llSubviewTitle.setVisibility(View.GONE);
                                        // 图表
                                        LinearLayout llChart = (LinearLayout) view.findViewById(R.id.ll_chart);
                                        llChart.setVisibility(View.GONE);

                                        LineChart svpChart = (LineChart) view.findViewById(R.id.svp_chart);
                                        // A pressure unit different from the row's stored unit
                                        // clears the chart, so old points are not mixed with the
                                        // new unit.
                                        if(blueToothDataModel.getmPressureUnit() != model.getmPressureUnit()) {
                                            svpChart.getLineData().getDataSets().clear();
                                            svpChart.getLineData().clearValues();
                                            svpChart.notifyDataSetChanged();
                                            svpChart.setData(new LineData());
                                            svpChart.invalidate();
                                        }

                                        final float pressValue = blueToothDataModel.getPressure();
                                        // Readings of 65535 and above are never plotted.
                                        if(pressValue < 65535) {
                                            long current = System.currentTimeMillis();
                                            long lastDate = PreferenceUtils.getLong(context, blueToothDataModel.getMac() + "_chart", 0L);
                                            // The interval preference is in seconds, with default
                                            // "1", and must be numeric or parseLong throws.
                                            // Example: "5" plots at most one point per 5,000 ms
                                            // for each device.
                                            liveTrendInterval = Long.parseLong(PreferenceUtils.getString(this,
                                                    "pref_default_live_trend_interval",
                                                    "1"
                                            ));

                                            if (current - lastDate > liveTrendInterval * 1000) {
                                                // The last plot time is kept in preferences per
                                                // address, so the throttle also holds across
                                                // restarts.
                                                PreferenceUtils.putLong(context, blueToothDataModel.getMac() + "_chart", current);
                                                Log.e(tag, "chart value ->" + pressValue);
                                                LineChartUtil.addEntry(svpChart, pressValue, type);
                                            }
                                        }

                                    } else {
                                        refreshSubviews(view, blueToothDataModel, type);
                                        // 主类型
                                        tvMac.setText(mac + " Subview");
                                        llFinishTime.setVisibility(View.GONE);
                                        llSubviewTitle.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
