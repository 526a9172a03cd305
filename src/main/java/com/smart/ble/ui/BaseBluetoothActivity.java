/*
 * An abstract activity that binds to the Bluetooth service, listens for the service's broadcasts
 * and turns them into calls on listener interfaces that the subclass itself implements. onCreate
 * binds through SmartBluetoothManager, using this activity as the connection, and builds the
 * receiver. onStart registers the receiver once, and onDestroy unbinds and unregisters. When the
 * connection comes up, the activity stores the service in SmartBluetoothManager and then calls
 * onServiceReady(), which is where a subclass can first use the manager's forwarding calls. The
 * receiver reads each broadcast's extras and calls the matching listener only when all the extras
 * it needs are present.
 */
package com.smart.ble.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.service.SmartBluetoothManager;
import com.smart.ble.service.SmartBluetoothService;
import com.smart.ble.util.BleUtils;

import java.lang.ref.WeakReference;

/**
 * 通过继承BaseBluetoothActivity，implements各种Listener实现相关功能.
 */
public abstract class BaseBluetoothActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * The handle returned by bind(). It is null when binding failed, and then onDestroy has
     * nothing to unbind.
     */
    private SmartBluetoothManager.ServiceBinding serviceBinding;

    private BleActionReceiver receiver;

    /**
     * Guards registerReceiver, which onStart would otherwise repeat each time the activity returns
     * to the foreground. It is never reset, which matches the single unregister in onDestroy.
     */
    private boolean receiverRegistered;

    private ScanListener scanListener;

    private DeviceFoundListener gattStateListener;

    private DeviceDisconnectListener servicesListener;

    private NotifyDataListener dataListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //与蓝牙Service相绑定
        serviceBinding = SmartBluetoothManager.bind(this, this);
        //初始化广播接收
        receiver = new BleActionReceiver(this);
        //不用接口回调方式，直接将this强转赋值给监听器
        scanListener = (ScanListener) this;
        // A subclass must implement ScanListener, DeviceFoundListener, DeviceDisconnectListener
        // and NotifyDataListener. If any one is missing, these casts throw ClassCastException in
        // onCreate.
        gattStateListener = (DeviceFoundListener) this;
        servicesListener = (DeviceDisconnectListener) this;
        dataListener = (NotifyDataListener) this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        //判断是否支持ble
        if (!BleUtils.isBleSupported(this)) {
            // The support check runs before the registration guard, so the toast appears on every
            // start, not only the first.
            Toast.makeText(this, "Your Phone don't support ble!", Toast.LENGTH_SHORT).show();
        }
        //注册所需广播（只注册一次，onDestroy 时取消）
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smartble.ACTION_SCAN_STARTED");
        filter.addAction("com.smartble.ACTION_SCAN_FIND_DEVICE");
        filter.addAction("com.smartble.ACTION_SCAN_FINISHED");
        filter.addAction("com.smartble.ACTION_GATT_CONNECTED");
        filter.addAction("com.smartble.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.smartble.ACTION_GATT_CONNECTING");
        filter.addAction("com.smartble.ACTION_GATT_DISCONNECTING");
        filter.addAction("com.smartble.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.smartble.ACTION_DATA_AVAILABLE");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // On API 33 and above, the flags overload marks the receiver as not exported, so
        // broadcasts from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            // 4 == Context.RECEIVER_NOT_EXPORTED
            registerReceiver(receiver, filter, 4);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑Service
        if (serviceBinding != null) {
            // Nulling the field drops this activity's handle, which lets the weak key in
            // SmartBluetoothManager's map be collected.
            SmartBluetoothManager.unbind(serviceBinding);
            serviceBinding = null;
        }
        //取消已注册的广播
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, for example when the activity is destroyed before onStart. The catch
            // logs that instead of crashing.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Throwable e) {
            Log.e(BaseBluetoothActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(BaseBluetoothActivity.class.getSimpleName(), "onServiceConnected called,connected to " + name.getShortClassName());
        // The binder must be SmartBluetoothService.LocalBinder, or the cast throws. This
        // overwrites the value the manager's proxy set just before. It is set before
        // onServiceReady() so that the hook can call the manager at once.
        SmartBluetoothManager.service = ((SmartBluetoothService.LocalBinder) service).getService();
        onServiceReady();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The manager's proxy clears the same field again after this returns.
        SmartBluetoothManager.service = null;
    }

    /**
     * Called on each service connection, after SmartBluetoothManager.service has been set.
     */
    protected abstract void onServiceReady();

    /**
     * 此处使用弱引用，避免内存泄漏
     */
    private final class BleActionReceiver extends BroadcastReceiver {
        private final WeakReference<BaseBluetoothActivity> activityRef;

        public BleActionReceiver(BaseBluetoothActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            BaseBluetoothActivity activity = activityRef.get();
            // If the activity has been collected, the intent is logged and dropped.
            if (activity == null) {
                Log.e(BaseBluetoothActivity.class.getSimpleName(), "Weak Reference is null");
                return;
            }
            // The action is matched against each known string in turn. An intent whose extras lack
            // any key that a branch needs is ignored without a log.
            if (action.equals("com.smartble.ACTION_SCAN_STARTED")) {
                if (scanListener != null) {
                    scanListener.onScanStart();
                }

            } else if (action.equals("com.smartble.ACTION_SCAN_FIND_DEVICE")) {
                if (scanListener != null) {
                    Bundle bd = intent.getExtras();
                    // All three of device, rssi and scanRecord must be present before onScanResult
                    // is called.
                    if (bd != null && bd.containsKey("device") && bd.containsKey("rssi") && bd.containsKey("scanRecord")) {

                        BluetoothDevice device = bd.getParcelable("device");
                        int rssi = bd.getInt("rssi");
                        byte[] scanRecord = (byte[]) bd.getByteArray("scanRecord");
                        scanListener.onScanResult(device, rssi, scanRecord);
                    }
                }
            } else if (action.equals("com.smartble.ACTION_SCAN_FINISHED")) {
                if (scanListener != null) {
                    scanListener.onScanStop();
                }
            } else if (action.equals("com.smartble.ACTION_GATT_CONNECTED") ||
                    action.equals("com.smartble.ACTION_GATT_DISCONNECTED") ||
                    action.equals("com.smartble.ACTION_GATT_CONNECTING") ||
                    action.equals("com.smartble.ACTION_GATT_DISCONNECTING")) {
                Log.e(BaseBluetoothActivity.class.getSimpleName(), "BLE Action：" + action);
                if (gattStateListener != null) {
                    Bundle bd = intent.getExtras();
                    // The four connection actions share one path: each needs both a device and a
                    // status extra before onDeviceFound is called.
                    if (bd != null && bd.containsKey("device") && bd.containsKey("status")) {

                        BluetoothDevice device = bd.getParcelable("device");
                        int status = bd.getInt("status");
                        gattStateListener.onDeviceFound(device, status);
                    }
                }
            } else if (action.equals("com.smartble.ACTION_GATT_SERVICES_DISCOVERED")) {
                if (servicesListener != null) {
                    Bundle bd = intent.getExtras();
                    if (bd != null && bd.containsKey("device") && bd.containsKey("status")) {

                        BluetoothDevice device = bd.getParcelable("device");
                        int status = bd.getInt("status");
                        servicesListener.onDeviceDisconnected(device, status);
                    }
                }

            } else if (action.equals("com.smartble.ACTION_DATA_AVAILABLE")) {
                if (dataListener != null) {
                    Bundle bd = intent.getExtras();
                    // Notification data needs the sender's address and the receiveData bytes, and
                    // both are passed to onDataNotify unchanged.
                    if (bd != null && bd.containsKey("address") && bd.containsKey("receiveData")) {

                        String address = bd.getString("address");
                        byte[] data = bd.getByteArray("receiveData");
                        dataListener.onDataNotify(address, data);
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log.e(BaseBluetoothActivity.class.getSimpleName(), "BLE Action：" + action);
                if (gattStateListener != null) {
                    // Defaults to 0 when the extra is missing. Only STATE_TURNING_OFF is forwarded,
                    // with a null device and the adapter state in place of a status.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                        gattStateListener.onDeviceFound(null, state);
                    }
                }
            }
        }
    }
}
