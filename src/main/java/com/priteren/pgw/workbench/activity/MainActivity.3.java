package com.priteren.pgw.workbench.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.log.Logger2;
import com.priteren.common_module.prefs.ByteHexFormatter;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.model.BleDataParser;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.utils.ModelCodec;
import com.priteren.pgw.utils.PermissionRuleDialog;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.uuid.GattServiceUuids;
import com.smart.ble.service.SmartBluetoothManager;
import com.smart.ble.util.ByteUtils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

// Workbench screen listing the Bluetooth devices added to the workbench.
public class MainActivity extends BaseBTActivity
        implements  PermissionRuleDialog.PermissionRuleListener,
        DeviceFoundListener,
        NotifyDataListener,
        ScanListener,
        DeviceDisconnectListener {
    NavigationView navigationView;
    ListView listView;
    private BaseListAdapter<BlueToothDataModel> deviceAdapter;
    private List<BlueToothDataModel> deviceList;
    private BaseDao<BlueToothModel, Integer> blueToothModelDao;
    private ScheduledExecutorService scheduledExecutor;
    private ScheduledFuture<?> recordTask;
    Map<String, List<Byte>> dataByMac;
    /**
     * The flag is stored as the text "true", not as a boolean. If the query fails, the list keeps
     * its previous contents.
     */
    void loadWorkBenchDevices() {
        try {
            List<BlueToothModel> list = blueToothModelDao
                    .queryByField("add_to_workBench", "true");
            populateDeviceList(list);
        } catch (SQLException e) {
            Log.e(this.tag, e.getLocalizedMessage(), e);
        }

    }
    /**
     * Rebuilds the list from stored records. Types 0 and 1 give one entry and type 2 gets a ":TM"
     * mac suffix. Type 3 gives a pressure entry under the plain mac, followed by a temperature
     * entry under mac + ":TM". Any other type is not listed, but it still gets a fresh buffer in
     * dataByMac.
     */
    void populateDeviceList(List<BlueToothModel> list) {
        deviceList.clear();
        for (BlueToothModel record : list) {
            BlueToothDataModel p = new BlueToothDataModel(this, record);
            String mac = p.getMac();
            List<Byte> bytes = new ArrayList<Byte>();
            dataByMac.put(mac, bytes);
            int type = p.getType();
            if (type == 0 || type == 1) {
                deviceList.add(p);
            } else {
                if (type == 2) {
                    mac += ":TM"; p.setMac(mac);
                    deviceList.add(p);
                } else {
                    if (type == 3) {
                        // A combined device is listed twice: pressure entry and temperature entry
                        p.setType(1);
                        deviceList.add(p);
                        p = new BlueToothDataModel(this, record);
                        mac += ":TM"; p.setMac(mac);
                        p.setType(2);
                        deviceList.add(p);
                    }
                }
            }
        }
        this.deviceAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list each time the screen comes back into view.
        loadWorkBenchDevices();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    /**
     * Marks only the workbench item as checked, so the drawer shows this screen as the current
     * one.
     */
    void checkWorkBenchNavItem() {
        Menu menu = this.navigationView.getMenu();
        menu.findItem(R.id.nav_workBench).setChecked(true);
        menu.findItem(R.id.nav_chart).setChecked(false);
        menu.findItem(R.id.nav_heat_cool).setChecked(false);
        menu.findItem(R.id.nav_cloud).setChecked(false);
        menu.findItem(R.id.nav_job).setChecked(false);
        menu.findItem(R.id.nav_report).setChecked(false);
        menu.findItem(R.id.nav_screenshot).setChecked(false);
        menu.findItem(R.id.nav_set).setChecked(false);
        menu.findItem(R.id.nav_help).setChecked(false);
        menu.findItem(R.id.nav_exit).setChecked(false);
    }
    /**
     * Removes one entry, pressure or temperature, from the workbench. Only the first stored row
     * with the mac is changed. If no row matches, the failure toast is shown. A SQLException is
     * only logged.
     */
    void deleteBlueDevice(BlueToothDataModel model, View view) {
        Log.e(this.tag, "deleteBlueDevice -> start ");
        boolean isEmpty = false;
        try {
            String mac = model.getMac();
            int type = model.getType();
            // A type 2 entry's mac ends in ":TM", and the stored row is keyed by the bare mac.
            if (type == 2) {
                // strip the ":TM" suffix of the temperature entry
                mac = mac.substring(0, mac.length() - 3);
            }
            List<BlueToothModel> blueToothModels = blueToothModelDao.queryByField("mac", mac);
            if (blueToothModels != null && blueToothModels.size() > 0) {
                BlueToothModel blueToothModel = blueToothModels.get(0);
                if (type == 2) {
                    PreferenceUtils.putString(this.context, mac + "_subview_temperature", "");
                    blueToothModel.setSubview_item_temperature("");
                } else {
                    PreferenceUtils.putString(this.context, mac + "_subview", "");
                    blueToothModel.setSubview_item("");
                }
                int preType = blueToothModel.getType(); int toType = preType - type;
                if (toType == 0) {
                    blueToothModel.setAdd_to_workBench("false"); isEmpty = true;
                }
                blueToothModel.setType(toType);
                int result = blueToothModelDao.update(blueToothModel);
                this.onDeviceDeleted(result, model, isEmpty, view);
            } else {
                this.onDeviceDeleted(0, model, false, view);
            }
        } catch (SQLException e) {
            Logger2.log(e, e.getMessage());
            e.printStackTrace();
        }
    }
    void onDeviceDeleted(int result, BlueToothDataModel model, boolean isEmpty, View view) {
        if (result > 0) {
            ToastUtils.showToast(getString(R.string.toast_delete_device_success));
            // Disconnect only when no entry of the device is left. The pressure and temperature
            // entries of a combined device share one connection.
            if (isEmpty) {
                String mac = model.getMac();
                int type = model.getType();
                if (type == 2) {
                    mac = mac.substring(0, mac.length() - 3);
                }
                SmartBluetoothManager.disconnect(mac);
            }
            LinearLayout llSubview = (LinearLayout) view.findViewById(R.id.ll_subview);
            llSubview.removeAllViews();
            this.deviceList.remove(model);
            this.deviceAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.showToast(getString(R.string.toast_delete_device_failed));
        }
    }
    /**
     * Returns null when there are no bytes or the record cannot be parsed. The result takes the
     * entry's mac, which may keep its ":TM" suffix.
     */
    private BlueToothDataModel parseDeviceData(byte[] value, BlueToothDataModel model) {
        if (value == null) {
            return null;
        }
        BlueToothDataModel temp = BleDataParser.parseRecord(context, value, model.getMac());
        if (temp == null) {
            return null;
        } else {
            temp.setMac(model.getMac());
        }
        return temp;
    }
    private void setBatteryIcon(int value, ImageView holder) {
        holder.setVisibility(View.VISIBLE);
        // The level is compared with the digit characters '1' to '5' (codes 49 to 53), not with
        // the numbers 1 to 5. Any other value leaves the icon visible with its previous
        // background.
        switch (value) {
            case '1':
                holder.setBackgroundResource(R.mipmap.ic_battery0);
                break;
            case '2':
                holder.setBackgroundResource(R.mipmap.ic_battery1);
                break;
            case '3':
                holder.setBackgroundResource(R.mipmap.ic_battery2);
                break;
            case '4':
                holder.setBackgroundResource(R.mipmap.ic_battery3);
                break;
            case '5':
                holder.setBackgroundResource(R.mipmap.ic_battery4);
                break;
            default:
                break;
        }
    }
    /**
     * The keys keep the trailing ": ", so deviceInfo must match exactly, and anything else gets
     * the generic logo. A null deviceInfo throws NullPointerException, because a switch on a
     * String does that.
     */
    public static void setDeviceLogo(ImageView logoView, String deviceInfo) {
        switch (deviceInfo) {
            case "PGW500: ":
            case "PT500: ":
                logoView.setImageResource(R.drawable.ic_device_logo_p500); break;
            case "PGW800: ":
            case "PT800: ":
                logoView.setImageResource(R.drawable.ic_device_logo_p800); break;
            case "VGW760: ":
                logoView.setImageResource(R.drawable.ic_device_logo_vgw); break;
            case "SVP-7: ":
            case "SVP-9: ":
            case "SVP-12: ":
                logoView.setImageResource(R.drawable.ic_device_logo_svp); break;
            case "V700: ":
            case "V900: ":
            case "V1200: ":
                logoView.setImageResource(R.drawable.ic_device_logo_svp_black); break;
            default: logoView.setImageResource(R.drawable.ic_device_logo);
        }
    }
    /**
     * Readings of 65535 or more are shown as "-OL-". For unit codes '1', '3' and '5' the value is
     * cut to a whole number, so 12.7 shows as "12". Other units show the float, for example
     * "12.7".
     */
    private void setValueText(TextView textView, float value, int units) {
        if (value >= 65535) {
            textView.setText("-OL-");
        } else if (units == '1' || units == '3' || units == '5') {
            textView.setText("" + (int) value);
        } else {
            textView.setText("" + value);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts a run that is in progress. A task that was already
        // cancelled is left alone.
        if (scheduledExecutor != null && recordTask != null && !recordTask.isCancelled()) {
            recordTask.cancel(true);
        }
        cancelNotifications();
    }
    /**
     * Finds the list entries for an incoming record by mac. The loop does not stop at a match, so
     * one record can update both entries of a combined device. The pressure entry is replaced by
     * newModel, while the temperature entry is updated in place.
     */
    public BlueToothDataModel mergeDeviceModel(BlueToothDataModel newModel) {
        for (int i = 0; i < deviceList.size(); i++) {
            BlueToothDataModel oldModel = deviceList.get(i);
            String oldMac = oldModel.getMac();
            if (oldMac.equals(newModel.getMac())) {
                newModel.setId(oldModel.getId());
                newModel.setName(oldModel.getName());
                newModel.setCreatetime(oldModel.getCreatetime());
                newModel.setLasttime(oldModel.getLasttime());
                newModel.setAdd_to_workBench(oldModel.getAdd_to_workBench());
                newModel.setType(oldModel.getType());
                newModel.setSubview_item(PreferenceUtils.getString(this, oldMac + "_subview", ""));
                newModel.setSubview_item_temperature(PreferenceUtils.getString(this, oldMac + "_subview_temperature", ""));
                // Keep the earlier device time and interval unless this record carries them
                // (mAtType 54 and 52).
                if (newModel.getmAtType() != 54) {
                    newModel.setDeviceTime(oldModel.getDeviceTime());
                }
                if (newModel.getmAtType() != 52) {
                    newModel.setmIntervalTime(oldModel.getmIntervalTime());
                }
                if (newModel.getmAtType() == 51) {
                    byte[] uuid = newModel.getmUuid();
                    int devInfo = newModel.getmDevinfo();
                    String uuidStr = ByteUtils.bytesToHex(uuid);
                    String modelName = ModelCodec.getModelName(devInfo);
                    newModel.setDeviceUUID(uuidStr);
                    newModel.setDeviceInfo(modelName);
                    // Device info is saved only the first time a record with mAtType 51 reaches
                    // this entry.
                    if (oldModel.getmAtType() < 51) {
                        saveDeviceInfo(newModel);
                    }
                } else {
                    newModel.setmPressure(oldModel.getmPressure());
                    newModel.setmPressureUnit(oldModel.getmPressureUnit());
                    newModel.setmPreSymbol(oldModel.getmPreSymbol());
                    newModel.setmTemperature(oldModel.getmTemperature());
                    newModel.setmTemperUnit(oldModel.getmTemperUnit());
                    newModel.setmTemperSymbol(oldModel.getmTemperSymbol());
                    newModel.setDeviceUUID(oldModel.getDeviceUUID());
                    newModel.setDeviceInfo(oldModel.getDeviceInfo());
                    newModel.setmDevinfo(oldModel.getmDevinfo());
                    newModel.setmMotorStatus(oldModel.getmMotorStatus());
                    newModel.setmEstimatedFinishTime(oldModel.getmEstimatedFinishTime());
                }
                deviceList.set(i, newModel);
            } else if (oldModel.getType() == 2 && oldMac.substring(0, oldMac.length() - 3).equals(newModel.getMac())) {
                if (newModel.getmAtType() == 51) {
                    oldModel.setmAtType(newModel.getmAtType());
                    oldModel.setmDevinfo(newModel.getmDevinfo());
                    oldModel.setmPressure(newModel.getmPressure());
                    oldModel.setmPressureUnit(newModel.getmPressureUnit());
                    oldModel.setmPreSymbol(newModel.getmPreSymbol());
                    oldModel.setmTemperature(newModel.getmTemperature());
                    oldModel.setmTemperUnit(newModel.getmTemperUnit());
                    oldModel.setmTemperSymbol(newModel.getmTemperSymbol());
                    byte[] uuid = newModel.getmUuid();
                    int devInfo = newModel.getmDevinfo();
                    String uuidStr = ByteUtils.bytesToHex(uuid);
                    String modelName = ModelCodec.getModelName(devInfo);
                    oldModel.setDeviceUUID(uuidStr);
                    oldModel.setDeviceInfo(modelName);
                    if (oldModel.getmAtType() < 51) {
                        saveDeviceInfo(newModel);
                    }
                } else {
                    newModel.setmPressure(oldModel.getmPressure());
                    newModel.setmPressureUnit(oldModel.getmPressureUnit());
                    newModel.setmPreSymbol(oldModel.getmPreSymbol());
                    newModel.setmTemperature(oldModel.getmTemperature());
                    newModel.setmTemperUnit(oldModel.getmTemperUnit());
                    newModel.setmTemperSymbol(oldModel.getmTemperSymbol());
                    newModel.setDeviceUUID(oldModel.getDeviceUUID());
                    newModel.setDeviceInfo(oldModel.getDeviceInfo());
                }
                if (newModel.getmAtType() == 54) {
                    oldModel.setDeviceTime(newModel.getDeviceTime());
                }
                if (newModel.getmAtType() == 52) {
                    oldModel.setmIntervalTime(newModel.getmIntervalTime());
                }
                deviceList.set(i, oldModel);
            }
        }
        return newModel;
    }
    @TargetApi(18)
    private void sendDataToDevice(BlueToothDataModel model, byte[] bytes, Dialog loadingDialog) {
        int type = model.getType();
        String macAddress = model.getMac();
        if (type == 2) {
            macAddress = macAddress.substring(0, macAddress.length() - 3);
        }
        List<String> addresses = new ArrayList<>();
        List<String> connectedAddresses = SmartBluetoothManager.getConnectedAddresses();
        boolean isConnected = false;
        if (connectedAddresses != null && connectedAddresses.contains(macAddress)) {
            isConnected = true;
        }
        if (!isConnected) {
            ToastUtils.showToast(getString(R.string.toast_device_disconnected));
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else if (bytes == null) {
            return;
        } else {
            boolean isSuccess = SmartBluetoothManager.sendData(
                    macAddress,
                    GattServiceUuids.DATA_SERVICE.getUuid().toString(),
                    GattServiceUuids.WRITE_CHARACTERISTIC.getUuid().toString(),
                    bytes);
            if (isSuccess) {
                ToastUtils.showToast(getString(R.string.toast_send_success));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } else {
                ToastUtils.showToast(getString(R.string.toast_send_failed));
                Log.i("send_failed", "mac ->" + macAddress + "\n" + "value -> " + ByteHexFormatter.toSpacedHex(bytes));
            }
        }
    }
    private MaterialDialog loadingDialog;
    @TargetApi(18)
    private void sendDataToMac(String macAddress, byte[] bytes) {
        List<String> addresses = new ArrayList<>();
        List<String> connectedAddresses = SmartBluetoothManager.getConnectedAddresses();
        boolean isConnected = false;
        if (connectedAddresses != null && connectedAddresses.contains(macAddress)) {
            isConnected = true;
        }
        if (!isConnected) {
            ToastUtils.showToast(getString(R.string.toast_device_disconnected));
        } else if (bytes == null) {
            return;
        } else {
            boolean isSuccess = SmartBluetoothManager.sendData(
                    macAddress,
                    GattServiceUuids.DATA_SERVICE.getUuid().toString(),
                    GattServiceUuids.WRITE_CHARACTERISTIC.getUuid().toString(),
                    bytes);
            if (!isSuccess) {
                ToastUtils.showToast(getString(R.string.toast_send_failed));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Log.i("send_failed", "mac ->" + macAddress + "\n" + "value -> " + ByteHexFormatter.toSpacedHex(bytes));
            }
        }
    }
}
