/*
 * An Android service that holds the BLE GATT client and the scan callbacks, and turns their events
 * into listener calls and package-scoped broadcasts. A static instance is set when the service
 * object is constructed and cleared on unbind. onCreate fetches the BluetoothManager used to list
 * connected GATT devices. The GATT callback keeps the most recent client in a single field, starts
 * service discovery on connect and closes that client on disconnect, so only one client is held at
 * a time. Both scan callbacks share one list of seen devices, so each device is reported once to
 * scanListener and once as a broadcast carrying its name and address.
 */
package com.smart.ble.service.base;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.GattCharacteristicListener;
import com.smart.ble.callback.GattConnectionListener;
import com.smart.ble.callback.GattReadListener;
import com.smart.ble.callback.GattServicesListener;
import com.smart.ble.callback.ScanListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class BaseBleService extends Service {
    protected static final String TAG = "BaseBleService";

    private ScanListener scanListener;
    private GattServicesListener mtuListener;
    private GattConnectionListener connectionListener;
    private DeviceDisconnectListener servicesListener;
    private GattCharacteristicListener characteristicListener;
    private GattReadListener rssiListener;

    /**
     * Set by the constructor and cleared by onUnbind. It stays null after the last client unbinds
     * until a new service object is constructed.
     */
    private static BaseBleService instance = null;
    private BluetoothManager bluetoothManager;
    private BluetoothGatt bluetoothGatt;
    /**
     * Seen devices, used to drop duplicates. BluetoothDevice equality compares hardware addresses,
     * so a device found again under a new object is still recognised.
     */
    private List<BluetoothDevice> scannedDevices = new ArrayList<>();

    public class LocalBinder extends Binder {

    }

    public BaseBleService() {
        instance = this;
        Log.d(TAG, "SmartBleService initialized.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // The listener is called before any broadcast and before closeGatt(), so it always
            // receives a client that is still open.
            if (connectionListener != null) {
                connectionListener.onConnectionStateChange(bluetoothGatt, status, newState);
            }
            // The callback's client is the one to discover on and to close. The address is read
            // before any close, because closeGatt() drops the field on disconnect.
            BaseBleService.this.bluetoothGatt = bluetoothGatt;
            final String address = bluetoothGatt.getDevice().getAddress();
            // Each of the four profile states maps to one broadcast whose only extra is the device
            // address; any other state value is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "onConnectionStateChange: CONNECTED: " + getConnectedGattDevices().size());
                broadcastAddress("com.smartble.ACTION_GATT_CONNECTED", address);
                Log.i(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                Log.i(TAG, "Attempting to start service discovery:" + BaseBleService.this.bluetoothGatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.i(TAG, "onConnectionStateChange: CONNECTING: " + getConnectedGattDevices().size());
                Log.i(TAG, "Connecting to GATT server.");
                broadcastAddress("com.smartble.ACTION_GATT_CONNECTING", address);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "onConnectionStateChange: DISCONNECTED: " + getConnectedGattDevices().size());
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastAddress("com.smartble.ACTION_GATT_DISCONNECTED", address);
                // The client is closed after the broadcast is sent. A closed BluetoothGatt cannot
                // be reused, so a later reconnect needs a new client.
                closeGatt();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.i(TAG, "onConnectionStateChange: DISCONNECTING: " + getConnectedGattDevices().size());
                Log.i(TAG, "Disconnecting from GATT server.");
                broadcastAddress("com.smartble.ACTION_GATT_DISCONNECTING", address);
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            if (servicesListener != null) {
                servicesListener.onDeviceDisconnected(bluetoothGatt.getDevice(), status);
            }
            // Only a successful discovery is broadcast, and that broadcast carries no extras;
            // failures are only logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast("com.smartble.ACTION_GATT_SERVICES_DISCOVERED");
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristicListener != null) {
                characteristicListener.onCharacteristicWrite(bluetoothGatt, characteristic, status);
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(bluetoothGatt, characteristic, status);
            String indeAddress = bluetoothGatt.getDevice().getAddress();
            // Logs each written byte on its own line as a signed value. For example, a value of
            // {0x01, (byte) 0xFF} gives two lines ending in "Write: 1" and "Write: -1".
            for (int i = 0; i < characteristic.getValue().length; i++) {
                Log.i(TAG, "address: " + indeAddress + ",Write: " + characteristic.getValue()[i]);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            if (characteristicListener != null) {
                characteristicListener.onCharacteristicChanged(bluetoothGatt, characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            if (characteristicListener != null) {
                characteristicListener.onDescriptorWrite(bluetoothGatt, descriptor, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status) {
            if (rssiListener != null) {
                rssiListener.onCharacteristicRead(bluetoothGatt, rssi, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
            if (mtuListener != null) {
                mtuListener.onServicesDiscovered(bluetoothGatt, mtu, status);
            }
        }
    };

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The client is closed before the instance is cleared. Returning super's result, which is
        // false, means onRebind is not called when clients bind again.
        closeGatt();
        instance = null;
        return super.onUnbind(intent);
    }

    /**
     * Close gatt.
     */
    public void closeGatt() {
        // The null guard plus clearing the field means repeated calls close the client only once,
        // for example from both the disconnect callback and onUnbind.
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Gets the connected devices.
     *
     * @return the connected devices
     */
    public List<BluetoothDevice> getConnectedGattDevices() {
        // Null until onCreate has run, so callers must handle a null result.
        if (null == bluetoothManager) {
            return null;
        }
        return bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
    }

    /**
     * Every broadcast is addressed to this app's own package through setPackage, so only this
     * app's receivers get it.
     */
    private void broadcast(final String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastAddress(final String action, final String address) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("address", address);
        sendBroadcast(intent);
    }

    private void broadcastDevice(final String action, final BluetoothDevice device) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        // getName() can return null for a device that advertises no name, in which case this extra
        // is null.
        intent.putExtra("name", device.getName());
        intent.putExtra("address", device.getAddress());
        sendBroadcast(intent);
    }

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A null device, or one already in the list, is dropped before the listener or the
            // broadcast, so each device is reported once for as long as it stays in the list.
            if (device == null || scannedDevices.contains(device)) {
                return;
            }
            scannedDevices.add(device);
            if (scanListener != null) {
                scanListener.onScanResult(device, rssi, scanRecord);
            }
            broadcastDevice("com.smartble.ACTION_SCAN_FIND_DEVICE", device);
        }
    };

    /**
     * NewApi suppresses lint's API-level check for the ScanCallback class used here.
     */
    @SuppressLint("NewApi")
    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            // The raw advertisement bytes are taken before the duplicate check, so they are read
            // for repeats too. The rest follows the legacy callback above.
            byte[] scanRecord = result.getScanRecord().getBytes();
            if (device == null || scannedDevices.contains(device)) {
                return;
            }
            scannedDevices.add(device);
            if (scanListener != null) {
                scanListener.onScanResult(device, rssi, scanRecord);
            }
            broadcastDevice("com.smartble.ACTION_SCAN_FIND_DEVICE", device);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batch results and scan failures go only to the base class, so they reach neither
            // scanListener nor a broadcast.
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };
}
