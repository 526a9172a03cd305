package com.priteren.pgw.workbench.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.utils.ModelCodec;
import com.priteren.pgw.utils.PermissionRuleDialog;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.service.SmartBluetoothManager;
import com.smart.ble.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseBTActivity
        implements PermissionRuleDialog.PermissionRuleListener, DeviceFoundListener, NotifyDataListener, ScanListener, DeviceDisconnectListener {

    private long dataLoggingInterval;

    private MenuItem recordMenuItem;

    NavigationView navigationView;

    ListView listView;

    private byte[] pendingCommandBytes;

    private BaseListAdapter<BlueToothDataModel> deviceAdapter;

    private List<BlueToothDataModel> deviceList;

    private BaseDao<BlueToothModel, Integer> blueToothModelDao;

    private BaseDao<BleRecordDataModel, Integer> recordDao;

    private ScheduledExecutorService scheduledExecutor;

    private ScheduledFuture<?> recordTask;


    /**
     * Saves a new device name to the stored device row and to every record row with the same mac,
     * then updates the on-screen list. If no stored row matches the mac, nothing changes and no
     * toast is shown.
     */
    void renameDevice(BlueToothDataModel deviceModel, int index, MaterialDialog dialog) {
        Log.i(tag, "saveOrUpdateDevices called");
        String mac = deviceModel.getMac();
        // A type 2 entry is stored under its mac minus the last three characters, so a
        // 20-character mac is looked up by its first 17 and shares one row with its type 1
        // partner.
        if (deviceModel.getType() == 2) {
            mac = mac.substring(0, mac.length() - 3);
        }
        String deviceName = deviceModel.getName();
        // Spaces are stripped before saving, so "Probe 1" is stored and shown as "Probe1".
        if (!TextUtils.isEmpty(deviceName)) {
            deviceName = deviceName.replaceAll(" ", "");
        }
        long lasttime = System.currentTimeMillis() / 1000;
        try {
            List<BlueToothModel> list = blueToothModelDao.queryByField("mac", mac);
            if (list != null && list.size() > 0) {
                BlueToothModel model = list.get(0);
                model.setName(deviceName);
                model.setLasttime(lasttime);
                model.setSyncState(0);
                int updateRows = blueToothModelDao.update(model);
                Log.i(tag, "updateRows" + updateRows);

                // Record rows are renamed too, so saved history shows the new name. Only the
                // device row's update count decides success.
                List<BleRecordDataModel> recordList = recordDao.queryByField("mac", mac);
                if (recordList != null && recordList.size() > 0) {
                    for (BleRecordDataModel dataModel : recordList) {
                        dataModel.setName(deviceName);
                        int updateRecordRows = recordDao.update(dataModel);
                        Log.i(tag, "updateRecordRows" + updateRecordRows);
                    }
                }

                applyRename(updateRows, index, deviceModel, dialog);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(tag, e.getLocalizedMessage(), e);
        }
    }

    /**
     * The list keeps a type 2 entry right after the type 1 entry whose mac equals the type 2 mac
     * minus its last three characters. A rename is copied to that partner only when the two are
     * adjacent in this order.
     */
    void applyRename(int updateRows, int index, BlueToothDataModel deviceModel, MaterialDialog dialog) {
        if (updateRows > 0) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            deviceList.remove(index);
            deviceList.add(index, deviceModel);

            if (deviceModel.getType() == 1) {
                // This guards index + 1, so a type 1 entry at the end of the list has no partner.
                if (deviceList.size() - index > 1) {
                    String mac = deviceModel.getMac();
                    String otherMac = deviceList.get(index + 1).getMac();
                    if (mac.equals(otherMac.substring(0, otherMac.length() - 3))) {
                        BlueToothDataModel otherModel = deviceList.get(index + 1);
                        otherModel.setName(deviceModel.getName());
                        deviceList.remove(index + 1);
                        deviceList.add(index + 1, otherModel);
                    }
                }
            } else if (deviceModel.getType() == 2) {
                if (index > 0) {
                    String mac = deviceModel.getMac();
                    if (deviceList.get(index - 1).getMac().equals(mac.substring(0, mac.length() - 3))) {
                        BlueToothDataModel otherModel = deviceList.get(index - 1);
                        otherModel.setName(deviceModel.getName());
                        deviceList.remove(index - 1);
                        deviceList.add(index - 1, otherModel);
                    }
                }
            }

            deviceAdapter.notifyDataSetChanged();
            ToastUtils.showToast(getString(R.string.toast_rename_device_success));
        } else {
            ToastUtils.showToast(getString(R.string.toast_rename_device_failed));
        }
    }

    /**
     * Refreshes the model code and last-seen time of a device that is already stored. Devices with
     * no stored row are not inserted here.
     */
    void saveDeviceInfo(BlueToothDataModel deviceModel) {
        Log.i(tag, "saveOrUpdateDevices called");
        byte[] deviceUUID = deviceModel.getmUuid();
        String uuid = ByteUtils.bytesToHex(deviceUUID);
        String model = ModelCodec.getModelCode(deviceModel.getmDevinfo());
        String mac = deviceModel.getMac();
        long lasttime = System.currentTimeMillis() / 1000;
        try {
            List<BlueToothModel> list = blueToothModelDao.queryByField("mac", mac);
            if (list != null && list.size() > 0) {
                BlueToothModel tm = list.get(0);
                byte[] emptyUUID = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                byte[] fakeUUID = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
                // The stored UUID is replaced only when the new one is present, is not six 0x00 or
                // six 0xff bytes, and starts with 0xaa. Otherwise the stored UUID is kept.
                // Arrays.equals also compares length, so a UUID of another length never matches
                // either pattern.
                if (deviceUUID != null
                        && !Arrays.equals(deviceUUID, emptyUUID)
                        && !Arrays.equals(deviceUUID, fakeUUID)
                        && deviceUUID[0] == (byte) 0xaa) {
                    tm.setDeviceUUID(uuid);
                }
                tm.setDeviceInfo(model);
                tm.setLasttime(lasttime);
                int updateRows = blueToothModelDao.update(tm);
                Log.i(tag, "updateRows" + updateRows);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(tag, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The checked state of this item is the recording flag. A white icon means off and a red
        // icon means on.
        recordMenuItem = menu.findItem(R.id.menu_record);
        recordMenuItem.setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_dot_circle_o)
                        .colorRes(R.color.white)
                        .actionBarSize())
                .setChecked(false);

        MenuItem screenshotMenuItem = menu.findItem(R.id.menu_screenshot);
        screenshotMenuItem.setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_camera)
                        .colorRes(R.color.white)
                        .actionBarSize())
                .setChecked(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_record:
                if (item.isChecked()) {
                    item.setIcon(
                            new IconDrawable(this, FontAwesomeIcons.fa_dot_circle_o)
                                    .colorRes(R.color.white)
                                    .actionBarSize());
                    item.setChecked(false);
                    ToastUtils.showToast(getString(R.string.toast_record_close));
                    // Cancelling with true may interrupt a run in progress. The data is saved
                    // after the task is stopped.
                    if (scheduledExecutor != null && !scheduledExecutor.isShutdown()) {
                        recordTask.cancel(true);
                    }
                    saveRecordData();
                } else {
                    // Recording starts only when the workbench lists at least one device and at
                    // least one device is connected.
                    if (deviceList != null && deviceList.size() > 0) {
                        List<String> connectedAddresses = new ArrayList<>();
                        connectedAddresses = SmartBluetoothManager.getConnectedAddresses();
                        if (connectedAddresses != null && connectedAddresses.size() > 0) {
                            item.setIcon(
                                    new IconDrawable(this, FontAwesomeIcons.fa_dot_circle_o)
                                            .colorRes(R.color.red)
                                            .actionBarSize());
                            item.setChecked(true);
                            ToastUtils.showToast(getString(R.string.toast_record_open));
                            // Start time is stored in epoch seconds.
                            PreferenceUtils.putLong(context, "RecordStartTime", System.currentTimeMillis() / 1000);
                            // The interval preference is a string in seconds, default "30". A
                            // value that is not a number throws NumberFormatException.
                            dataLoggingInterval = Long.valueOf(PreferenceUtils.getString(this, "pref_default_data_logging_interval", "30"));
                            if (scheduledExecutor != null) {
                                // The first tick fires at once and then repeats every interval.
                                // Each tick only posts message 4, so the work runs on the
                                // handler's thread, not the executor's.
                                recordTask = scheduledExecutor.scheduleAtFixedRate(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.i(tag, "schedule task called!");
                                                handler.sendEmptyMessage(4);
                                            }
                                        }
                                        , 0, dataLoggingInterval, TimeUnit.SECONDS);
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.toast_connect_device));
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.toast_add_device_to_workbench));
                    }
                }

                break;

            case R.id.menu_screenshot:
                takeScreenshot();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    void takeScreenshot() {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        final int mWidth = mDisplay.getWidth();
        final int mHeight = mDisplay.getHeight();
        // create bitmap screen capture
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        View v1 = getWindow().getDecorView();
        // The drawing cache of the decor view gives the bitmap that is saved.
        v1.setDrawingCacheEnabled(true);
        bitmap = v1.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        pendingCommandBytes = baos.toByteArray();

        openScreenshotPreview();
    }

    void openScreenshotPreview() {
        Intent intent = new Intent(this, ScreenshotSaveActivity_.class);
        // The full PNG is carried in the Intent extra, so its size counts toward the Binder
        // transaction limit.
        intent.putExtra("bitmap", pendingCommandBytes);
        startActivity(intent);
    }
}
