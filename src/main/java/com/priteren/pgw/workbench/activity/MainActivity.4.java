package com.priteren.pgw.workbench.activity;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleDataParser;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.jobsettings.widget.ContainsEmojiEditText;
import com.priteren.pgw.svp.SVPDetailActivity_;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.pgw.utils.IntervalCodec;
import com.priteren.pgw.utils.PermissionRuleDialog;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.BleCommandUtils;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.joanzapata.iconify.widget.IconTextView;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.service.SmartBluetoothManager;
import com.smart.ble.util.BleUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device list screen. It listens for BLE scan results, notifications and disconnects, and builds
 * the action menu for each device. Which menu a row gets depends on the device's info code, its
 * type, and whether its address is among the connected addresses.
 */
public class MainActivity extends BaseBTActivity implements PermissionRuleDialog.PermissionRuleListener,
        DeviceFoundListener, NotifyDataListener, ScanListener, DeviceDisconnectListener {

    NavigationView navigationView;
    ListView listView;

    /**
     * Backs the device list. Rows are read from it by list position, so the position passed to
     * showDeviceActions must still be valid in this adapter.
     */
    private BaseListAdapter<BlueToothDataModel> deviceAdapter;
    /**
     * Holds records read back from a device. It may be null, and both read-records actions check
     * for null before clearing it.
     */
    private List<BleRecordDataModelDto> deviceRecords;
    /**
     * Set to false right after a read-records command is sent from either settings menu.
     */
    private boolean isReading;

    // 按设备类型和连接状态显示设备操作菜单
    private void showDeviceActions(final int position, final View anchorView) {
        // Shows the action menu for the row at position. anchorView is that row's view: it is
        // searched for the Bluetooth icon that shows the loading animation, and it is passed on to
        // add-subview and delete. The row's model and its MAC must be non-null.
        final BlueToothDataModel model = deviceAdapter.getItem(position);
        final int type = model.getType();
        String mac = model.getMac();
        // Type 2 entries have their last 3 characters cut before any lookup, connect or
        // disconnect. For example, a 20-character value becomes 17 characters, the length of a
        // colon-separated Bluetooth address. The value must have at least 3 characters or
        // substring throws.
        if (type == 2) {
            mac = mac.substring(0, mac.length() - 3);
        }

        //"蓝牙设备已经被连接":"蓝牙设备已经断开"
        List<String> connectedList = new ArrayList<>();
        boolean isConnected = false;
        // The initial empty list is replaced here. The result may be null, which counts as not
        // connected.
        connectedList = SmartBluetoothManager.getConnectedAddresses();
        // Membership is tested with the trimmed address, so for type 2 the connected list must
        // hold the address without the cut characters.
        if (connectedList != null && connectedList.contains(mac)) {
            isConnected = true;
        } else {
            isConnected = false;
        }

        // && binds tighter than ||, so this reads as (info in 53..95) or (device info text
        // contains "SVP"). Both bounds are exclusive, so info 52 and 96 fall through to the
        // generic menus, where the unit dialog treats them as vacuum gauges.
        if (model.getmDevinfo()>52&&model.getmDevinfo()<96 || (!TextUtils.isEmpty(model.getDeviceInfo())&& model.getDeviceInfo().contains("SVP"))){
            // Devices matched above get no menu. A tap opens the detail screen when connected, or
            // starts a connection otherwise. With Bluetooth off, only an enable request with code
            // 3 is made and no connect call happens in that branch.
            if (isConnected) {
                Map<String, Object> map = new HashMap<>();
                // "mac" carries the trimmed address, not the raw model.getMac() value.
                map.put("mac",mac);
                map.put("deviceName",model.getName());
                map.put("pressUnit",model.getmPressureUnit());
                map.put("deviceId",model.getId());
                map.put("uuid",model.getDeviceUUID());
                ActivityNavigator.startActivity(context, SVPDetailActivity_.class, map);
            }else{
                // 没连接的设备
                if (BleUtils.isBluetoothEnabled(context)){
                    // 已经打开蓝牙
                    SmartBluetoothManager.connect(mac);
                    // Starts the loading animation on this row's Bluetooth icon after the connect
                    // request. instanceof is false for null, so a row without the icon skips this.
                    // The cast to AnimationDrawable requires the loading drawable to be an
                    // animation.
                    IconTextView iconTextView = (IconTextView) anchorView.findViewById(R.id.itv_bluetooth);
                    if (iconTextView instanceof TextView) {
                        iconTextView.setBackgroundResource(R.drawable.pull_refresh_loading);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iconTextView.getBackground();
                        animationDrawable.start();
                    }
                }else{
                    // 尚未打开蓝牙
                    BleUtils.requestEnable(this,3);
                }
            }
        }else{
            // 设备其余类型的部分
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

            // Connected devices get a menu whose first item disconnects. Unconnected ones get a
            // shorter menu whose first item connects. Only type 1 uses the pressure menus; every
            // other type, including 2, uses the temperature menus.
            if (isConnected) {
                // 已在连接
                if (type == 1) {
                    // 压力设备的功能
                    final int devInfo = model.getmDevinfo();
                    // The case numbers in the callback below must follow the item order of
                    // select_pressure_dialog_items: 0 disconnect, 1 unit, 2 add subview, 3 device
                    // settings, 4 alarm, 5 delete, 6 rename. devInfo is read once when this menu
                    // is built, and the unit choice branches on that captured value.
                    builder.a(model.getName())
                            .c(R.color.black)
                            .a(GravityEnum.CENTER)
                            .f(R.array.select_pressure_dialog_items)
                            .h(R.color.colorPrimary)
                            .b(GravityEnum.CENTER)
                            .a(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    switch (which) {
                                        case 0://"连接":"断开"
                                            // The trimmed address is recomputed from the model
                                            // with the same type 2 rule used when the menu was
                                            // opened.
                                            int type1 = model.getType();
                                            String mac1 = model.getMac();
                                            if (type1 == 2) {
                                                mac1 = mac1.substring(0, mac1.length() - 3);
                                            }
                                            SmartBluetoothManager.disconnect(mac1);
                                            // The icon is looked up in anchorView, so the
                                            // animation runs on the row the menu was opened from.
                                            IconTextView iconTextView = (IconTextView) anchorView.findViewById(R.id.itv_bluetooth);
                                            if (iconTextView instanceof TextView) {
                                                iconTextView.setBackgroundResource(R.drawable.pull_refresh_loading);
                                                AnimationDrawable animationDrawable = (AnimationDrawable) iconTextView.getBackground();
                                                animationDrawable.start();
                                            }
                                            break;
                                        case 1:
                                            // "更改单位"
                                            int model_pressureUnit = model.getmPressureUnit();
                                            // Only info 52 and 96 count as vacuum gauges here and
                                            // get the vacuum unit list. Every other info value on
                                            // this path uses the pressure unit list. Info 53..95
                                            // never reaches this point, because the range check at
                                            // the top routes those devices to the detail screen.
                                            if (devInfo == 52 || devInfo == 96) {//真空表
                                                int selectedIndex = 0;
                                                    // Preselects the device's current unit. The returned
                                                    // index must be a position in select_vacUnit_items.
                                                    selectedIndex = PressureUnits2.getUnitIndexFromCode(model_pressureUnit);
                                                // 发送指令
                                                new MaterialDialog.Builder(context)
                                                        .a(R.string.action_remote_change_unit)
                                                        .f(R.array.select_vacUnit_items)
                                                        .h(R.color.colorPrimary)
                                                        .a(new Integer[0])
                                                        .a(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                                            @Override
                                                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                                // A value below 0 means no option was chosen. Only a
                                                                // toast is shown and nothing is sent.
                                                                if (which < 0) {
                                                                    ToastUtils.showToast(getString(R.string.toast_select_pressure_unit));
                                                                } else {
                                                                    // The chosen index goes straight to
                                                                    // getVacuumUnitBytes, so the order of
                                                                    // select_vacUnit_items must match the order that
                                                                    // method uses. Vacuum and pressure units both travel
                                                                    // as command 5.
                                                                    byte[] gettingbytes = BleCommandUtils.getVacuumUnitBytes(which);
                                                                    byte[] units = BleDataParser.buildCommand(5, gettingbytes);
                                                                    sendDataToDevice(model, units, null);
                                                                }
                                                                return false;
                                                            }
                                                        })
                                                        .i(R.string.dialog_sure)
                                                        .c();
                                            } else {
                                                int selectedIndex = 0;
                                                // Non-vacuum devices map the stored unit code
                                                // through mapUnitIndexOneToSix to get the
                                                // preselected item in select_presUnit_items.
                                                selectedIndex = PressureUnits2.mapUnitIndexOneToSix(model_pressureUnit);

                                                // 发送指令
                                                new MaterialDialog.Builder(context)
                                                        .a(R.string.action_remote_change_unit)
                                                        .f(R.array.select_presUnit_items)
                                                        .h(R.color.colorPrimary)
                                                        .a(new Integer[0])
                                                        .a(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                                            @Override
                                                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                                if (which < 0) {
                                                                    ToastUtils.showToast(getString(R.string.toast_select_pressure_unit));
                                                                } else {
                                                                    // Same flow as the vacuum path, but the bytes come
                                                                    // from getPressureUnitBytes. The order of
                                                                    // select_presUnit_items must match the order that
                                                                    // method uses.
                                                                    byte[] gettingbytes = BleCommandUtils.getPressureUnitBytes(which);
                                                                    byte[] units = BleDataParser.buildCommand(5, gettingbytes);
                                                                    sendDataToDevice(model, units, null);
                                                                }
                                                                return false;
                                                            }
                                                        })
                                                        .i(R.string.dialog_sure)
                                                        .c();
                                            }
                                            break;
                                        // Add subview receives the outer type captured when the
                                        // menu was built, not a fresh model.getType().
                                        case 2:
                                            //"添加分量设备"
                                            showAddSubviewDialog(anchorView, model, position, type);
                                            break;
                                        case 3:
                                            //"设备设置"
                                            new MaterialDialog.Builder(context)
                                                    .a(R.string.action_device_setting)
                                                    .c(R.color.black)
                                                    .a(GravityEnum.CENTER)
                                                    .f(R.array.select_dialog_device_setting_items)
                                                    .h(R.color.colorPrimary)
                                                    .b(GravityEnum.CENTER)
                                                    .a(new MaterialDialog.ListCallback() {
                                                        @Override
                                                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                            switch (which) {
                                                                case 0:
                                                                    //清除所有数据
                                                                    new MaterialDialog.Builder(context)
                                                                            .a(R.string.action_remote_clean_all)
                                                                            .d(R.string.dialog_clean_all_content_1)
                                                                            .j(R.string.dialog_cancel)
                                                                            .i(R.string.dialog_sure)
                                                                            .a(new MaterialDialog.SingleButtonCallback() {
                                                                                @Override
                                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                                    // Clearing sends command 8 with no payload, and only
                                                                                    // after the user confirms.
                                                                                    byte[] cleanData = BleDataParser.buildCommand(8, null);
                                                                                    sendDataToDevice(model, cleanData, null);
                                                                                }
                                                                            })
                                                                            .c();

                                                                    break;
                                                                case 1:
                                                                    //获取数据记录
                                                                    new MaterialDialog.Builder(context)
                                                                            .a(R.string.action_reading_data)
                                                                            .d(R.string.dialog_reading_data_content_action)
                                                                            .j(R.string.dialog_cancel)
                                                                            .i(R.string.dialog_sure)
                                                                            .a(new MaterialDialog.SingleButtonCallback() {
                                                                                @Override
                                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                                    // Old records are cleared before the read command
                                                                                    // goes out, so the list starts empty for the new
                                                                                    // transfer. A null list is left as is.
                                                                                    if (deviceRecords != null && deviceRecords.size() > 0) {
                                                                                        deviceRecords.clear();
                                                                                    }
                                                                                    // Command 3 with the single payload byte 0x30. The
                                                                                    // temperature menu sends the identical bytes.
                                                                                    byte[] readingData = BleDataParser.buildCommand(3, new byte[]{0x30});
                                                                                    sendDataToDevice(model, readingData, null);
                                                                                    // The flag is reset only after the command has been
                                                                                    // handed to sendDataToDevice.
                                                                                    isReading = false;

                                                                                }
                                                                            })
                                                                            .c();
                                                                    break;
                                                                case 2://"设置记录间隔"
                                                                    // Preselects the item for the model's current
                                                                    // interval. The chosen index is turned into bytes by
                                                                    // getIntervalBytes and sent as command 4, so
                                                                    // select_intervalTime_items must keep the order that
                                                                    // getIntervalIndex and getIntervalBytes use.
                                                                    int selectedIndex = IntervalCodec.getIntervalIndex(model.getmIntervalTime());
                                                                    new MaterialDialog.Builder(context)
                                                                            .a(R.string.action_set_record_interval)
                                                                            .f(R.array.select_intervalTime_items)
                                                                            .h(R.color.colorPrimary)
                                                                            .a(new Integer[0])
                                                                            .a(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                                                                @Override
                                                                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                                                    if (which < 0) {
                                                                                        ToastUtils.showToast(getString(R.string.toast_select_record_interval));
                                                                                    } else {
                                                                                        byte[] gettingbytes = BleCommandUtils.getIntervalBytes(which);
                                                                                        byte[] units = BleDataParser.buildCommand(4, gettingbytes);
                                                                                        sendDataToDevice(model, units, null);
                                                                                    }

                                                                                    return false;
                                                                                }
                                                                            })
                                                                            .i(R.string.dialog_sure)
                                                                            .c();
                                                                    break;


                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    })
                                                    .c();
                                            break;
                                        // The alarm screen gets the MAC as stored on the model,
                                        // without the type 2 trim used for connect and disconnect.
                                        case 4:
                                            //"设置警报器"
                                            String address = model.getMac();
                                            String deviceName = model.getName();
                                            Map<String,Object> map = new HashMap<>();
                                            map.put("DEVICE_NAME",deviceName);
                                            map.put("DEVICE_ADDRESS",address);
                                            ActivityNavigator.startActivity(context, AlarmActivity_.class,map);
                                            break;
                                        case 5:
                                            //"删除设备"
                                            DialogUtils.showDialog(context,
                                                    getString(R.string.dialog_tip_title),
                                                    getString(R.string.dialog_delete_device_content),
                                                    new MaterialDialog.ButtonCallback() {
                                                        // b deletes the device through deleteBlueDevice; c
                                                        // only dismisses the dialog.
                                                        @Override
                                                        public void b(MaterialDialog dialog) {
                                                            deleteBlueDevice(model, anchorView);
                                                        }

                                                        @Override
                                                        public void c(MaterialDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            break;
                                        case 6:
                                            //"蓝牙设备重命名"
                                            String deviceUUID = model.getDeviceUUID();
                                            // The prompt shows this text followed by the device
                                            // UUID, and the input is prefilled with the current
                                            // name.
                                            String string1 = getString(R.string.dialog_rename_device_id_content);
                                            new MaterialDialog.Builder(context)
                                                    .a(R.string.action_rename_title)
                                                    .b(string1 + deviceUUID)
                                                    .a(1, 10)
                                                    .a(model.getName(), model.getName(), new MaterialDialog.InputCallback() {
                                                        @Override
                                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                                            // Accepted names are 1 to 10 characters after
                                                            // trimming and contain no emoji. The emoji check
                                                            // runs on the untrimmed text. For example, "  Pump 1
                                                            // " is stored as "Pump 1". Input of "   " trims to
                                                            // length 0 and shows the empty-name toast. Eleven
                                                            // non-space characters show the too-long toast.
                                                            // Rejected input only shows a toast, and the model
                                                            // is left unchanged.
                                                            String string = input.toString();
                                                            if (!TextUtils.isEmpty(string) && string.trim().length() > 0 && string.trim().length() <= 10) {
                                                                boolean boo = ContainsEmojiEditText.containsEmoji(string);
                                                                if (boo) {
                                                                    Toast.makeText(context, R.string.toast_no_support_emoji, Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    // The model is renamed before renameDevice is
                                                                    // called, so renameDevice already sees the trimmed
                                                                    // new name.
                                                                    model.setName(string.trim());
                                                                    renameDevice(model, position, dialog);
                                                                }
                                                            } else {
                                                                // Reached for empty, whitespace-only or over-long
                                                                // input. Anything not longer than 10 after trimming
                                                                // is reported as empty.
                                                                if (string.trim().length() > 10) {
                                                                    ToastUtils.showToast(getString(R.string.toast_rename_too_long));
                                                                } else {
                                                                    ToastUtils.showToast(getString(R.string.toast_rename_null));
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .i(R.string.dialog_sure)
                                                    .c();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            })
                            .c();

                } else {
                    // 温度设备的功能
                    builder.a(model.getName())
                            .c(R.color.black)
                            .a(GravityEnum.CENTER)
                            .f(R.array.select_temperature_dialog_items)
                            .h(R.color.colorPrimary)
                            .b(GravityEnum.CENTER)
                            .a(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // This menu has no alarm item. The order is 0 disconnect, 1
                                    // unit, 2 add subview, 3 device settings, 4 delete, 5 rename,
                                    // and the case numbers must follow
                                    // select_temperature_dialog_items.
                                    switch (which) {
                                        case 0://"连接":"断开"
                                            String mac1 = model.getMac();
                                            // The type is read from the model again here, with the
                                            // same 3-character trim for type 2.
                                            if (model.getType() == 2) {
                                                mac1 = mac1.substring(0, mac1.length() - 3);
                                            }
                                            SmartBluetoothManager.disconnect(mac1);
                                            IconTextView iconTextView = (IconTextView) anchorView.findViewById(R.id.itv_bluetooth);
                                            if (iconTextView instanceof TextView) {
                                                iconTextView.setBackgroundResource(R.drawable.pull_refresh_loading);
                                                AnimationDrawable animationDrawable = (AnimationDrawable) iconTextView.getBackground();
                                                animationDrawable.start();
                                            }
                                            break;
                                        case 1:
                                            // The current temperature unit is taken from the text
                                            // shown in the row's tv_pressure_unit view, not from
                                            // the model. That text is converted to a unit code and
                                            // then to the list index to preselect.
                                            TextView tv_temperature_unit = (TextView) anchorView.findViewById(R.id.tv_pressure_unit);
                                            String temperatureUnitString = tv_temperature_unit.getText().toString();
                                            byte temperatureUnitCode = TemperatureUnitUtils.getTemperatureUnitCode(temperatureUnitString);
                                            int selectedIndex = TemperatureUnitUtils.unitCodeToIndex(temperatureUnitCode);
                                            // 更改温度单位
                                            new MaterialDialog.Builder(context)
                                                    .a(R.string.action_remote_change_unit_temp)
                                                    .f(R.array.select_tempUnit_items)
                                                    .h(R.color.colorPrimary)
                                                    .a(new Integer[0])
                                                    .a(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                                        @Override
                                                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                            if (which < 0) {
                                                                ToastUtils.showToast(getString(R.string.toast_select_temperature_unit));
                                                            } else {
                                                                // 更改传感器温度单位
                                                                byte[] gettingbytes = BleCommandUtils.getOnOffBytes(which);
                                                                // The temperature unit goes out as command 9, with
                                                                // its bytes built by getOnOffBytes from the chosen
                                                                // index. The order of select_tempUnit_items must
                                                                // match what that method expects.
                                                                byte[] units = BleDataParser.buildCommand(9, gettingbytes);
                                                                sendDataToDevice(model, units, null);
                                                            }
                                                            return false;
                                                        }
                                                    })
                                                    .i(R.string.dialog_sure)
                                                    .c();
                                            break;
                                        case 2:
                                            //"添加分量设备"
                                            showAddSubviewDialog(anchorView, model, position, type);
                                            break;
                                        case 3:
                                            //"设备设置"
                                            new MaterialDialog.Builder(context)
                                                    .a(R.string.action_device_setting)
                                                    .c(R.color.black)
                                                    .a(GravityEnum.CENTER)
                                                    .f(R.array.select_dialog_device_setting_items)
                                                    .h(R.color.colorPrimary)
                                                    .b(GravityEnum.CENTER)
                                                    .a(new MaterialDialog.ListCallback() {
                                                        @Override
                                                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                            switch (which) {
                                                                case 0:
                                                                    //清除所有数据
                                                                    new MaterialDialog.Builder(context)
                                                                            .a(R.string.action_remote_clean_all)
                                                                            .d(R.string.dialog_clean_all_content_1)
                                                                            .j(R.string.dialog_cancel)
                                                                            .i(R.string.dialog_sure)
                                                                            .a(new MaterialDialog.SingleButtonCallback() {
                                                                                @Override
                                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                                    byte[] cleanData = BleDataParser.buildCommand(8, null);
                                                                                    sendDataToDevice(model, cleanData, null);
                                                                                }
                                                                            })
                                                                            .c();
                                                                    break;
                                                                case 1:
                                                                    //获取数据记录
                                                                    new MaterialDialog.Builder(context)
                                                                            .a(R.string.action_reading_data)
                                                                            .d(R.string.dialog_reading_data_content_action)
                                                                            .j(R.string.dialog_cancel)
                                                                            .i(R.string.dialog_sure)
                                                                            .a(new MaterialDialog.SingleButtonCallback() {
                                                                                @Override
                                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                                    if (deviceRecords != null && deviceRecords.size() > 0) {
                                                                                        deviceRecords.clear();
                                                                                    }
                                                                                    // Same command 3 with payload 0x30 as the pressure
                                                                                    // menu, sent after the old records are cleared.
                                                                                    byte[] readingData = BleDataParser.buildCommand(3, new byte[]{0x30});
                                                                                    sendDataToDevice(model, readingData, null);
                                                                                    isReading = false;
                                                                                }
                                                                            })
                                                                            .c();
                                                                    break;
                                                                case 2://"设置记录间隔"
                                                                    // The initial 1 is always overwritten by
                                                                    // getIntervalIndex.
                                                                    int selectedIndex = 1;
                                                                    selectedIndex = IntervalCodec.getIntervalIndex(model.getmIntervalTime());
                                                                    new MaterialDialog.Builder(context)
                                                                            .a(R.string.action_set_record_interval)
                                                                            .f(R.array.select_intervalTime_items)
                                                                            .h(R.color.colorPrimary)
                                                                            .a(new Integer[0])
                                                                            .a(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                                                                @Override
                                                                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                                                    if (which < 0) {
                                                                                        ToastUtils.showToast(getString(R.string.toast_select_record_interval));
                                                                                    } else {
                                                                                        byte[] gettingbytes = BleCommandUtils.getIntervalBytes(which);
                                                                                        byte[] units = BleDataParser.buildCommand(4, gettingbytes);
                                                                                        sendDataToDevice(model, units, null);
                                                                                    }

                                                                                    return false;
                                                                                }
                                                                            })
                                                                            .i(R.string.dialog_sure)
                                                                            .c();
                                                                    break;

                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    })
                                                    .c();
                                            break;
                                        // Delete is item 4 in this menu, not 5 as in the connected
                                        // pressure menu.
                                        case 4:
                                            //"删除设备"
                                            DialogUtils.showDialog(context,
                                                    getString(R.string.dialog_tip_title),
                                                    getString(R.string.dialog_delete_device_content),
                                                    new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void b(MaterialDialog dialog) {
                                                            deleteBlueDevice(model, anchorView);
                                                        }

                                                        @Override
                                                        public void c(MaterialDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                            break;
                                        case 5:
                                            //"蓝牙设备重命名"
                                            String deviceUUID = model.getDeviceUUID();
                                            String string = getString(R.string.dialog_rename_device_id_content);
                                            // The 10-character limit for this dialog is enforced
                                            // only in the input callback below.
                                            new MaterialDialog.Builder(context)
                                                    .a(R.string.action_rename_title)
                                                    .b(string + deviceUUID)
                                                    .a(model.getName(), model.getName(), new MaterialDialog.InputCallback() {
                                                        @Override
                                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                                            // Same acceptance rules as the other rename dialogs:
                                                            // 1 to 10 characters after trimming, no emoji, and
                                                            // the name is stored trimmed.
                                                            String string = input.toString();
                                                            if (!TextUtils.isEmpty(string) && string.trim().length() > 0 && string.trim().length() <= 10) {
                                                                boolean boo = ContainsEmojiEditText.containsEmoji(string);
                                                                if (boo) {
                                                                    Toast.makeText(context, R.string.toast_no_support_emoji, Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    model.setName(string.trim());

                                                                    renameDevice(model, position, dialog);

                                                                }
                                                            } else {
                                                                if (string.trim().length() > 10) {
                                                                    ToastUtils.showToast(getString(R.string.toast_rename_too_long));
                                                                } else {
                                                                    ToastUtils.showToast(getString(R.string.toast_rename_null));
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .i(R.string.dialog_sure)
                                                    .c();
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            })
                            .c();

                }
            } else {
                // 没有在连接
                if (type == 1) {
                    // 压力设备
                    builder.a(model.getName())
                            .c(R.color.black)
                            .a(GravityEnum.CENTER)
                            .f(R.array.select_pressure_unConnect_dialog_items)
                            .h(R.color.colorPrimary)
                            .b(GravityEnum.CENTER)
                            .a(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // Unconnected pressure menu order is 0 connect, 1 add subview,
                                    // 2 alarm, 3 delete, 4 rename, matching
                                    // select_pressure_unConnect_dialog_items. The chosen index is
                                    // logged before dispatch.
                                    Log.i("listCallback", "which ->" + which);
                                    switch (which) {
                                        // With Bluetooth on, this connects to the trimmed address
                                        // and starts the row's loading animation. With Bluetooth
                                        // off, it only requests enabling with code 3, the same
                                        // code used on the detail-device path.
                                        case 0:
                                            //"连接":"断开"
                                            if (BleUtils.isBluetoothEnabled(context)){
                                                // 已经打开蓝牙
                                                int type1 = model.getType();
                                                String mac1 = model.getMac();
                                                if (type1 == 2) {
                                                    mac1 = mac1.substring(0, mac1.length() - 3);
                                                }
                                                SmartBluetoothManager.connect(mac1);
                                                IconTextView iconTextView = (IconTextView) anchorView.findViewById(R.id.itv_bluetooth);
                                                if (iconTextView instanceof TextView) {
                                                    iconTextView.setBackgroundResource(R.drawable.pull_refresh_loading);
                                                    AnimationDrawable animationDrawable = (AnimationDrawable) iconTextView.getBackground();
                                                    animationDrawable.start();
                                                }
                                            }else{
                                                // 尚未打开蓝牙
                                                BleUtils.requestEnable(MainActivity.this,3);
                                            }
                                            break;
                                        case 1:
                                            // "添加分量设备"
                                            showAddSubviewDialog(anchorView, model, position, type);
                                            break;
                                        // As in the connected menu, the alarm screen gets the
                                        // untrimmed MAC stored on the model.
                                        case 2:
                                            //"设置警报器"

                                            String address = model.getMac();
                                            String deviceName = model.getName();
                                            Map<String,Object> map = new HashMap<>();
                                            map.put("DEVICE_NAME",deviceName);
                                            map.put("DEVICE_ADDRESS",address);
                                            ActivityNavigator.startActivity(context, AlarmActivity_.class,map);

                                            break;
                                        // This delete uses the DialogUtils overload that takes
                                        // resource ids rather than resolved strings. The callback
                                        // behaviour is the same.
                                        case 3:
                                            //"删除设备"
                                            DialogUtils.showDialog(context, R.string.dialog_tip_title,
                                                    R.string.dialog_delete_device_content, new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void b(MaterialDialog dialog) {
                                                            deleteBlueDevice(model, anchorView);
                                                        }

                                                        @Override
                                                        public void c(MaterialDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            break;
                                        case 4:
                                            //"蓝牙设备重命名"
                                            String deviceUUID = model.getDeviceUUID();
                                            String string1 = getString(R.string.dialog_rename_device_id_content);
                                            new MaterialDialog.Builder(context)
                                                    .a(R.string.action_rename_title)
                                                    .b(string1 + deviceUUID)
                                                    .a(model.getName(), model.getName(), new MaterialDialog.InputCallback() {
                                                        @Override
                                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                                            String string = input.toString();
                                                            if (!TextUtils.isEmpty(string) && string.trim().length() > 0 && string.trim().length() <= 10) {
                                                                boolean boo = ContainsEmojiEditText.containsEmoji(string);
                                                                if (boo) {
                                                                    Toast.makeText(context, R.string.toast_no_support_emoji, Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    model.setName(string.trim());
                                                                    renameDevice(model, position, dialog);

                                                                }
                                                            } else {
                                                                if (string.trim().length() > 10) {
                                                                    ToastUtils.showToast(getString(R.string.toast_rename_too_long));
                                                                } else {
                                                                    ToastUtils.showToast(getString(R.string.toast_rename_null));
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .i(R.string.dialog_sure)
                                                    .b(false).c();
                                            break;
                                        default:
                                            break;

                                    }
                                }
                            })
                            .c();
                } else {
                    // 温度设备

                    builder.a(model.getName())
                            .c(R.color.black)
                            .a(GravityEnum.CENTER)
                            .f(R.array.select_temperature_unConnect_dialog_items)
                            .h(R.color.colorPrimary)
                            .b(GravityEnum.CENTER)
                            .a(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    Log.i("listCallback", "which ->" + which);
                                    // Unconnected temperature menu order is 0 connect, 1 add
                                    // subview, 2 delete, 3 rename, matching
                                    // select_temperature_unConnect_dialog_items.
                                    switch (which) {
                                        case 0:
                                            //"连接":"断开"
                                            if (BleUtils.isBluetoothEnabled(context)){
                                                // 已经打开蓝牙
                                                int type = model.getType();
                                                String mac = model.getMac();
                                                if (type == 2) {
                                                    mac = mac.substring(0, mac.length() - 3);
                                                }
                                                SmartBluetoothManager.connect(mac);
                                                IconTextView iconTextView = (IconTextView) anchorView.findViewById(R.id.itv_bluetooth);
                                                if (iconTextView instanceof TextView) {
                                                    iconTextView.setBackgroundResource(R.drawable.pull_refresh_loading);
                                                    AnimationDrawable animationDrawable = (AnimationDrawable) iconTextView.getBackground();
                                                    animationDrawable.start();
                                                }
                                            }else{
                                                // 尚未打开蓝牙
                                                BleUtils.requestEnable(MainActivity.this,3);
                                            }
                                            break;
                                        case 1:
                                            // "添加分量设备"
                                            showAddSubviewDialog(anchorView, model, position, type);
                                            break;
                                        case 2:
                                            //"删除设备"
                                            DialogUtils.showDialog(context, R.string.dialog_tip_title,
                                                    R.string.dialog_delete_device_content, new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void b(MaterialDialog dialog) {
                                                            deleteBlueDevice(model, anchorView);
                                                        }

                                                        @Override
                                                        public void c(MaterialDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            break;
                                        case 3:
                                            //"蓝牙设备重命名"
                                            String deviceUUID = model.getDeviceUUID();
                                            String string1 = getString(R.string.dialog_rename_device_id_content);
                                            new MaterialDialog.Builder(context)
                                                    .a(R.string.action_rename_title)
                                                    .b(string1 + deviceUUID)
                                                    .a(model.getName(), model.getName(), new MaterialDialog.InputCallback() {
                                                        @Override
                                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                                            String string = input.toString();
                                                            if (!TextUtils.isEmpty(string) && string.trim().length() > 0 && string.trim().length() <= 10) {
                                                                boolean boo = ContainsEmojiEditText.containsEmoji(string);
                                                                if (boo) {
                                                                    Toast.makeText(context, R.string.toast_no_support_emoji, Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    model.setName(string.trim());
                                                                    renameDevice(model, position, dialog);

                                                                }
                                                            } else {
                                                                if (string.trim().length() > 10) {
                                                                    ToastUtils.showToast(getString(R.string.toast_rename_too_long));
                                                                } else {
                                                                    ToastUtils.showToast(getString(R.string.toast_rename_null));
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .i(R.string.dialog_sure)
                                                    .b(false).c();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            })
                            .c();
                }
            }
        }
    }

}
