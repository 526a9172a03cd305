/*
 * Device-adding screen built on BaseBTActivity: once the Bluetooth service is ready it scans,
 * collects each newly seen device into the devices list, and shows it through a row adapter whose
 * state label is read from the database on every bind. Tapping a row creates or updates that
 * device's BlueToothModel row, flags it for the workbench, stores its model code in preferences
 * once, and refreshes the list. The scan spinner follows onScanStart and onScanStop, and onDestroy
 * stops any running scan. onFirstLinkClicked must run after the view fields are assigned and
 * before any scan result arrives, because it creates the adapter that the scan callbacks use.
 */
package com.priteren.pgw.workbench.activity;

import android.bluetooth.BluetoothDevice;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.adapter.base.ViewHolder;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.BaseDao;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.utils.ModelCodec;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.service.SmartBluetoothManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备：扫描附近的仪表并列出，点一项把它加入工作台（BlueToothModel 行 add_to_workBench="true"）。
 * 下拉重新扫描。
 */
public class DeviceManageActivityNew extends BaseBTActivity implements DeviceFoundListener, NotifyDataListener, ScanListener, DeviceDisconnectListener {

    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView toolbarRightText;
    ListView deviceListView;
    TextView emptyView;

    /**
     * Backs the adapter directly, and its positions match the list rows, so every change here must
     * be followed by notifyDataSetChanged.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private BaseListAdapter<BluetoothDevice> deviceAdapter;
    private BaseDao<BlueToothModel, Integer> blueToothModelDao;

    /**
     * 视图绑定之后
     */
    void onFirstLinkClicked() {
        setupToolbar(toolbar, getString(R.string.title_device_manage), true, toolbarRightText);
        blueToothModelDao = new TypedDao<>(this, BlueToothModel.class);
        deviceAdapter = new BaseListAdapter<BluetoothDevice>(this, R.layout.item_device_manage, devices) {
            @Override
            public void convert(ViewHolder holder, BluetoothDevice device) {
                holder.setText2(R.id.tv_device_name, deviceName(device));
                holder.setText2(R.id.tv_device_mac, device.getAddress());
                // The database is queried each time a row is bound, so the label reflects the
                // latest addToWorkBench without extra in-memory state.
                holder.setText2(R.id.tv_device_state, getString(isOnWorkBench(device.getAddress())
                        ? R.string.device_on_workbench : R.string.device_tap_to_add));
            }
        };
        deviceListView.setEmptyView(emptyView);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes devices directly, which holds because the adapter was built on
                // this same list.
                addToWorkBench(devices.get(position));
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scanDevices();
            }
        });
    }

    /**
     * 重新扫描（20 秒）
     */
    void scanDevices() {
        // Cleared first so devices from the previous scan do not linger; a device still in range
        // is added again by onScanResult.
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
        if (SmartBluetoothManager.service != null) {
            // Stopping before starting makes a pull during a running scan begin a new one; the
            // spinner is then driven by onScanStart and onScanStop.
            SmartBluetoothManager.service.scanLeDevice(false);
            SmartBluetoothManager.service.scanLeDevice(true);
        } else {
            // Without the service nothing can scan, so the pull spinner is dismissed at once and
            // the list stays empty.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private String deviceName(BluetoothDevice device) {
        // Devices that advertise no name are shown and stored under their MAC address.
        return TextUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName();
    }

    private boolean isOnWorkBench(String mac) {
        try {
            // Several rows may share a MAC; any one flagged "true" counts. A database error is
            // logged and read as not on the workbench.
            for (BlueToothModel model : blueToothModelDao.queryByField("mac", mac)) {
                if ("true".equals(model.getAdd_to_workBench())) {
                    return true;
                }
            }
        } catch (SQLException e) {
            Log.e(tag, e.getLocalizedMessage(), e);
        }
        return false;
    }

    /**
     * 加入工作台。型号按设备名取（ModelCodec），PT 系列带温度探头：压力+温度（type 3），其余只有压力（type 1）。
     */
    void addToWorkBench(BluetoothDevice device) {
        String mac = device.getAddress();
        String name = deviceName(device);
        int devInfo = ModelCodec.getModelCode(name);
        // getModelCode's int is compared with the character codes of '2' and '3', that is 50 and
        // 51.
        int type = (devInfo == '2' || devInfo == '3') ? 3 : 1;
        // Unix time in whole seconds, used for both createtime and lasttime.
        long now = System.currentTimeMillis() / 1000;
        try {
            List<BlueToothModel> list = blueToothModelDao.queryByField("mac", mac);
            BlueToothModel model;
            // An existing row keeps its stored name and createtime; type, deviceInfo, the
            // workbench flag and lasttime are overwritten below.
            if (list != null && list.size() > 0) {
                model = list.get(0);
            } else {
                model = new BlueToothModel();
                model.setMac(mac);
                // Spaces are stripped only for new rows, so "Gauge 01" is stored as "Gauge01".
                model.setName(name.replaceAll(" ", ""));
                model.setCreatetime(now);
            }
            model.setType(type);
            model.setDeviceInfo(ModelCodec.getModelName(devInfo));
            model.setAdd_to_workBench("true");
            model.setLasttime(now);
            blueToothModelDao.createOrUpdate(model);
            // 设备类型码，收到实时数据前其他页面也要用
            if (PreferenceUtils.getInt(this, mac + "_type", -1) == -1) {
                PreferenceUtils.putInt(this, mac + "_type", devInfo);
            }
            // Shown only when the save succeeded, since a SQLException skips to the catch.
            ToastUtils.showToast(getString(R.string.toast_device_added));
        } catch (SQLException e) {
            Log.e(tag, e.getLocalizedMessage(), e);
        }
        // Outside the try, so the rows refresh whether or not the save failed.
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onServiceReady() {
        // The first scan waits for this callback, since scanDevices needs
        // SmartBluetoothManager.service.
        scanDevices();
    }

    @Override
    public void onScanStart() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onScanStop() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Devices are de-duplicated by address with a linear search, because a scan can report the
        // same device more than once.
        for (BluetoothDevice found : devices) {
            if (found.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Required by the implemented interfaces; this screen ignores connection, disconnection and
     * data events.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, int connectState) {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int serLen) {
    }

    @Override
    public void onDataNotify(String address, byte[] data) {
    }

    @Override
    protected void onDestroy() {
        // Stops scanning so scan callbacks no longer reach this finishing activity.
        if (SmartBluetoothManager.service != null) {
            SmartBluetoothManager.service.scanLeDevice(false);
        }
        super.onDestroy();
    }
}
