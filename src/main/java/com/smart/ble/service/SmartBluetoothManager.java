/*
 * Keeps one process-wide reference to SmartBluetoothService and offers static calls that forward
 * to it. bind() starts and binds the service through a wrapper around the calling activity. It
 * records a proxy connection in a weak map keyed by that wrapper. The proxy fills the static
 * service field when the connection comes up and clears it when the connection drops. unbind()
 * needs the ServiceBinding that bind() returned, because that handle holds the map key. While the
 * service field is null, every forwarding call does nothing or returns null or false.
 */
package com.smart.ble.service;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.WeakHashMap;

/**
 * @Description:蓝牙管理类.
 * 通过bind()方法将service绑定到Activity.
 */
public class SmartBluetoothManager {

    /**
     * 蓝牙服务
     */
    public static SmartBluetoothService service;

    /**
     * Keys are the ContextWrapper objects made in bind(). ContextWrapper does not override equals,
     * so lookup is by identity, and two binds from one activity give two entries. A weak key stays
     * reachable for as long as the caller holds the ServiceBinding that references it.
     */
    private static final WeakHashMap<Context, ServiceConnectionProxy> bindings = new WeakHashMap();

    /**
     * 绑定Service
     * @param activity Activity
     * @param connection ServiceConnection
     * @return ServiceBinding
     */
    public static ServiceBinding bind(Context activity, ServiceConnection connection) {

        Log.d("SmartBluetoothManager", "bindToService called!");
        // The context must be an Activity, or this cast throws. For an activity embedded in a
        // parent activity, the binding is made on the parent. Otherwise getParent() returns null
        // and the activity itself is used.
        Activity realActivity = ((Activity) activity).getParent();
        if (realActivity == null) {
            realActivity = (Activity) activity;
        }
        ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        // Starting the service before binding keeps it running as a started service after every
        // client unbinds. It also stays started when bindService fails and null is returned.
        contextWrapper.startService(new Intent(contextWrapper, SmartBluetoothService.class));
        ServiceConnectionProxy proxy = new ServiceConnectionProxy(connection, contextWrapper.getApplicationContext());
        boolean ret = contextWrapper.bindService(new Intent(contextWrapper, SmartBluetoothService.class), proxy, Context.BIND_AUTO_CREATE);
        if (ret) {
            Log.d("SmartBluetoothManager", "Activity-" + realActivity.getLocalClassName() + " successfully bound to service!");
            bindings.put(contextWrapper, proxy);
            return new ServiceBinding(contextWrapper);
        } else {
            return null;
        }
    }

    /**
     * 停止绑定Service
     * @param binding ServiceBinding
     */
    public static void unbind(ServiceBinding binding) {
        if (binding == null) return;

        ContextWrapper wrapper = binding.context;
        // The entry is removed first, so a second unbind with the same binding finds nothing and
        // returns before calling unbindService again.
        ServiceConnectionProxy proxy = (ServiceConnectionProxy) bindings.remove(wrapper);
        if (proxy == null) return;

        wrapper.unbindService(proxy);
        // The shared field is cleared only when the last recorded binding is gone, so other bound
        // activities keep a usable service.
        if (bindings.isEmpty()) {
            service = null;
        }
    }

    /**
     * 停止扫描Service
     */
    public static void stopScan() {
        if (service != null) {
            service.scanLeDevice(false);
        }
    }

    /**
     * 连接Service
     * @param address 蓝牙设备的address
     */
    public static void connect(String address) {
        if (service != null) {
            service.connect2(address);
        }
    }

    /**
     * 取消连接Service
     * @param address 蓝牙设备的address
     */
    public static void disconnect(String address) {
        if (service != null) {
            service.disconnect(address);
        }
    }

    /**
     * 获取已连接的Address list
     * @return List<String>
     */
    public static List<String> getConnectedAddresses() {
        if (service != null) {
            return service.getConnectedAddresses();
        }
        return null;
    }

    /**
     * 获取已连接的Device list
     * @return List<BluetoothDevice>
     */
    public static List<BluetoothDevice> getConnectedDevices() {
        if (service != null) {
            return service.getConnectedDevices();
        }
        return null;
    }

    /**
     * 通过UUID向蓝牙发送消息
     * @param address 蓝牙设备的address
     * @param serviceUUID Service的uuid
     * @param characteristicUUID Characteristic的uuid
     */
    public static void sendMessage(String address, String serviceUUID, String characteristicUUID) {
        // Turns on notifications for the characteristic by passing true; no payload is written.
        if (service != null) {
            service.setCharacteristicNotification(address, serviceUUID, characteristicUUID, true);
        }
    }

    /**
     * 通过UUID向蓝牙发送数据
     * @param address 蓝牙设备的address
     * @param serviceUUID Service的uuid
     * @param characteristicUUID Characteristic的uuid
     */
    public static boolean sendData(String address, String serviceUUID, String characteristicUUID, byte[] data) {
        if (service != null) {
            return service.writeCharacteristic(address, serviceUUID, characteristicUUID, data);
        }
        return false;
    }

    private static final class ServiceConnectionProxy
            implements ServiceConnection {
        private final ServiceConnection delegate;
        private final Context appContext;

        ServiceConnectionProxy(ServiceConnection delegate, Context appContext) {
            this.delegate = delegate;
            this.appContext = appContext;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            SmartBluetoothManager.service = SmartBluetoothService.getInstance();

            if (this.delegate != null) {
                this.delegate.onServiceConnected(name, service);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            if (this.delegate != null) {
                this.delegate.onServiceDisconnected(name);
            }
            SmartBluetoothManager.service = null;
        }
    }

    public static final class ServiceBinding {
        ContextWrapper context;

        ServiceBinding(ContextWrapper context) {
            this.context = context;
        }
    }
}
