/*
 * Runs Bluetooth LE work inside an Android Service: it scans for devices, opens and tracks GATT
 * connections keyed by device address, writes characteristics, enables notifications, and turns
 * notified bytes into framed packets. Callers should call initialize before scanning or
 * connecting; it fetches the adapter and builds the scan callback that fits the platform level.
 * onCreate must already have run, because scan timeouts and notification handling use the static
 * handler it builds on a background thread. Events flow from the platform callbacks to optional
 * listener fields and to broadcasts limited to this app's package, with action strings starting
 * with com.smartble. Notification bytes are handed to the handler thread and buffered per address
 * in pendingData, and are broadcast only when assembleFrame finds a complete frame whose checksum
 * matches.
 */
package com.smart.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.GattCharacteristicListener;
import com.smart.ble.callback.GattReadListener;
import com.smart.ble.callback.GattServicesListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.util.ByteUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SmartBluetoothService extends Service {

    protected final static String TAG = SmartBluetoothService.class.getSimpleName();
    /**
     * Set by every constructor call, so it holds the most recently constructed service;
     * getInstance and LocalBinder.getService both read it.
     */
    private static SmartBluetoothService INSTANCE;

    public SmartBluetoothService() {
        Log.d(TAG, "SmartBleService initialized.");
        INSTANCE = this;
    }

    /**
     * Returns INSTANCE and constructs a new service only when none has been constructed yet; the
     * second check under the class lock keeps two threads from both constructing one.
     */
    public static SmartBluetoothService getInstance() {

        if (INSTANCE == null) {
            synchronized (SmartBluetoothService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SmartBluetoothService();
                }
            }
        }
        return INSTANCE;
    }

    // Bluetooth
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Devices already reported during the current scan. Both scan callbacks skip any device found
     * here, and startOrStopScan empties the list at every start and stop, so each scan reports
     * each device once; BluetoothDevice equality is by address.
     */
    private List<BluetoothDevice> scannedDevices = new ArrayList();
    /**
     * Guards initScanCallbacks so the scan callbacks are built once, even when initialize runs
     * many times.
     */
    private boolean bluetoothInitialized = false;
    /**
     * Per-address byte buffers that assembleFrame uses to join notifications that split a frame;
     * created lazily on the first notification that carries data.
     */
    private Map<String, List<Byte>> pendingData;
    // Bluetooth Scan
    private boolean scanning;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;
    private ScanListener scanListener;
    /**
     * Identity token attached to the scan timeout runnable, so removeCallbacksAndMessages can
     * cancel just that timeout without touching notification messages on the same handler.
     */
    private final Object scanTimeoutToken = new Object();
    // Bluetooth Connect
    private DeviceFoundListener connectionListener;
    /**
     * Open GATT objects keyed by address, created lazily in connect2 or disconnect. closeGatt,
     * closeAllConnections, writeCharacteristic, setCharacteristicNotification, readRemoteRssi2,
     * requestMtu2 and getServices2 read it without a null check, so one of those two must have run
     * first.
     */
    private Map<String, BluetoothGatt> bluetoothGatts;
    /**
     * Addresses that reached STATE_CONNECTED and have not yet reported STATE_DISCONNECTED;
     * connect2 uses it to return true at once for a device that is already connected.
     */
    private List<String> connectedAddresses;
    /**
     * Receives the GATT events of every connection opened by connect2 and tells devices apart by
     * gatt.getDevice().getAddress().
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        /**
         * 设备连接状态改变时的回调
         * @param gatt
         * @param status
         * @param newState
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {

            // connectionListener hears every state change, failures included, with the raw status,
            // before the state-specific handling below.
            if (connectionListener != null) {
                connectionListener.onDeviceFound(gatt.getDevice(), status);
            }

            final String address = gatt.getDevice().getAddress();
            // Example: a link dropped by the remote device arrives here with STATE_DISCONNECTED.
            // The address leaves connectedAddresses and closeGatt closes and forgets the GATT
            // object, so the next connect2 for that address opens a fresh connection.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "onConnectionStateChange: DISCONNECTED... ,and ConnectDevices size: " + getConnectedDevices().size());
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastDevice("com.smartble.ACTION_GATT_DISCONNECTED", gatt.getDevice(), newState);

                if (null != connectedAddresses && connectedAddresses.contains(address)) {
                    connectedAddresses.remove(address);
                }

                // Closing releases the GATT client that connectGatt registered, which a disconnect
                // alone does not do.
                closeGatt(address);

            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.i(TAG, "onConnectionStateChange: CONNECTING... ,and ConnectDevices size:" + getConnectedDevices().size());
                Log.i(TAG, "Connecting to GATT server.");
                broadcastDevice("com.smartble.ACTION_GATT_CONNECTING", gatt.getDevice(), newState);

            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "onConnectionStateChange: CONNECTED... ,and ConnectDevices size:" + getConnectedDevices().size());

                // The GATT object is stored here, on STATE_CONNECTED. connect2 also keeps the
                // object returned by connectGatt, so a failed attempt is still closed on
                // STATE_DISCONNECTED.
                bluetoothGatts.put(address, gatt);

                Log.d(TAG, "Trying to create a new connection.");
                // The check keeps the list free of duplicates if the same connection reports
                // STATE_CONNECTED more than once.
                if (!connectedAddresses.contains(address)) {
                    connectedAddresses.add(address);
                }

                Log.i(TAG, "Connected to GATT server.");
                broadcastDevice("com.smartble.ACTION_GATT_CONNECTED", gatt.getDevice(), newState);

                // Service discovery starts automatically on every connection, and its result
                // arrives in onServicesDiscovered. Below Lollipop the callback thread first pauses
                // for 300 ms before discovery starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Attempts to discover services after successful connection.
                    boolean result = gatt.discoverServices();
                    Log.i(TAG, "Attempting to start service discovery:" + result);
                } else {
                    try {
                        Thread.sleep(300);

                        boolean result = gatt.discoverServices();
                        Log.i(TAG, "Attempting to start service discovery:" + result);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.i(TAG, "onConnectionStateChange: DISCONNECTING: " + getConnectedDevices().size());

                Log.i(TAG, "Disconnecting from GATT server.");
                broadcastDevice("com.smartble.ACTION_GATT_DISCONNECTING", gatt.getDevice(), newState);
            }
        }

        /**
         * 设备连接成功，Service被发现的回调
         * @param gatt
         * @param status
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered received called!,device Address:" + gatt.getDevice().getAddress() + ",and status:" + status);

            // Services are looked up through bluetoothGatts rather than the gatt argument, so
            // nothing is logged for an address whose GATT object has already been removed.
            String address = gatt.getDevice().getAddress();
            if (!TextUtils.isEmpty(address)) {
                Log.d(TAG, "print all services of address :" + address);
                List<BluetoothGattService> list = getServices2(address);
                logGattServices(list);
            }

            // servicesListener receives the discovery status through its onDeviceDisconnected
            // method whether or not discovery succeeded, while the broadcast below goes out only
            // on GATT_SUCCESS.
            if (null != servicesListener) {
                servicesListener.onDeviceDisconnected(gatt.getDevice(), status);
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastDevice("com.smartble.ACTION_GATT_SERVICES_DISCOVERED", gatt.getDevice(), status);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Read completions go to characteristicListener's onCharacteristicWrite method with
            // the read status; no broadcast is sent for reads.
            if (null != characteristicListener) {
                characteristicListener.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            String address = gatt.getDevice().getAddress();
            // Logs the written value one signed decimal byte per line, so 0xFF appears as -1.
            for (int i = 0; i < characteristic.getValue().length; i++) {
                Log.i(TAG, "address: " + address + ",Write: " + characteristic.getValue()[i]);
            }
        }


        /**
         * 设备回传数据,
         * @param gatt
         * @param characteristic
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // The listener sees every raw notification at once, before any framing, while
            // broadcast receivers see only complete frames.
            if (null != characteristicListener) {
                characteristicListener.onCharacteristicChanged(gatt, characteristic);
            }

            // The key names and what = 0 must match the case 0 branch of ServiceHandler, which
            // reads the same two keys.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", gatt.getDevice().getAddress());
            bundle.putByteArray("charaNotifyData", characteristic.getValue());
            msg.setData(bundle);
            msg.what = 0;
            // Posting moves frame assembly off the GATT callback and onto the single handler
            // thread, so pendingData is touched by that one thread, in notification order.
            handler.sendMessage(msg);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor reads are reported through characteristicListener's onDescriptorWrite
            // method.
            if (null != characteristicListener) {
                characteristicListener.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        /**
         * 启用特定的notification时触发
         * @param gatt
         * @param descriptor
         * @param status
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor writes, such as the one made by setCharacteristicNotification, complete
            // here with no listener call or broadcast.
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        /**
         * rssi完成读取时的回调
         *
         * @param gatt
         * @param rssi
         * @param status
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Result of readRemoteRssi2, passed to rssiListener's onCharacteristicRead method.
            if (null != rssiListener) {
                rssiListener.onCharacteristicRead(gatt, rssi, status);
            }
        }

        /**
         * mtu改变时的回调
         *
         * @param gatt
         * @param mtu
         * @param status
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Result of requestMtu2, passed with its status to mtuListener's onServicesDiscovered
            // method.
            if (null != mtuListener) {
                mtuListener.onServicesDiscovered(gatt, mtu, status);
            }
        }

    };

    // Service
    private boolean bound = false;
    /**
     * Start id from the latest onStartCommand, used by the stopSelf call in onUnbind; it stays -1
     * until the service is started.
     */
    private int lastStartId = -1;
    /**
     * Built in onCreate, so onCreate must run before scanLeDevice or any notification, since both
     * post to this handler.
     */
    private static ServiceHandler handler;
    private HandlerThread handlerThread;
    private final IBinder binder = new LocalBinder();

    /**
     * Holds the service only weakly, so a queued message cannot keep the service reachable;
     * messages that arrive after it is collected are dropped.
     */
    private final class ServiceHandler extends Handler {
        private final WeakReference<SmartBluetoothService> serviceRef;

        ServiceHandler(SmartBluetoothService service, Looper looper) {
            super(looper);
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            SmartBluetoothService service = serviceRef.get();
            if (service == null)
                return;
            // Locks the service so message handling does not interleave with other code that
            // synchronizes on the same object.
            synchronized (service) {
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();

                        // Messages that lack either key are ignored.
                        if (bundle.containsKey("charaNotifyData") && bundle.containsKey("address")) {

                            byte[] byteArray = bundle.getByteArray("charaNotifyData");
                            String address = bundle.getString("address");

                            Log.e(TAG, "NOTIFY -> Device:" + address + ",Data:" + ByteUtils.bytesToHexWithColons(byteArray));
                            // Null means there is no complete, valid frame yet; the bytes stay
                            // buffered for the next notification.
                            byte[] data = assembleFrame(address, byteArray);

                            if (null != data && data.length > 0) {
                                broadcastData("com.smartble.ACTION_DATA_AVAILABLE", address, data);
                            }
                        }
                        break;
                    case 6:
                        service.readRemoteRssi2("address");
                        break;
                    case 7:
                        service.requestMtu2("address", -1);
                        break;
                }
            }
        }
    }

    /**
     * Local binder; bound clients call getService to get the instance held by getInstance.
     */
    public class LocalBinder extends Binder {
        public SmartBluetoothService getService() {
            return getInstance();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Service bound, intent = " + intent);
        bound = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Service unbound");
        bound = false;

        // The service keeps running while any GATT device is connected; with none it asks to stop,
        // and stopSelf(startId) stops only when lastStartId is the newest start request. Returning
        // true makes a later bind call onRebind.
        if (getConnectedDeviceCount() > 0) {
            return true;
        } else {
            stopSelf(lastStartId);
        }

        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Creating service");

        super.onCreate();

        // Background-priority thread whose looper serves the static handler for scan timeouts and
        // notification frames.
        handlerThread = new HandlerThread("SmartBluetoothManagerHandler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        // Built after the thread has started, because getLooper waits until the thread's looper
        // exists.
        handler = new ServiceHandler(getInstance(), handlerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Got new intent " + intent + ", startId = " + startId);

        // Remeber last start id
        this.lastStartId = startId;

        if (intent != null) {
            intent.getAction();
        }

        // With START_NOT_STICKY, a service killed with its process is not recreated until a new
        // start request arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying service");
        super.onDestroy();
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            // The manager is cached across calls, but the adapter is fetched again on each call.
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to initialize BluetoothAdapter.");
            return false;
        }

        // Only the first call builds scan callbacks; on later calls initScanCallbacks returns
        // early.
        initScanCallbacks();

        return true;
    }

    private void initScanCallbacks() {

        if (bluetoothInitialized) {
            Log.i(TAG, "Bluetooth already initialized!");
            return;
        }

        // Lollipop and newer use BluetoothLeScanner with scanCallback, and older platforms use the
        // adapter's LeScanCallback. startOrStopScan makes the same version choice, so both sides
        // always use the callback that was built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BluetoothDevice device = result.getDevice();
                        int rssi = result.getRssi();

                        byte[] scanRecord = null;

                        ScanRecord record = result.getScanRecord();
                        // The scan record may be absent; in that case null is passed on as the
                        // record.
                        if (record != null) scanRecord = result.getScanRecord().getBytes();

                        // Example: a device that advertises ten times during one scan is reported
                        // to scanListener and broadcast only for its first result, with that
                        // result's rssi and record.
                        if (device != null && !scannedDevices.contains(device)) {
                            scannedDevices.add(device);

                            if (scanListener != null)
                                scanListener.onScanResult(device, rssi, scanRecord);

                            broadcastScanResult("com.smartble.ACTION_SCAN_FIND_DEVICE", device, rssi, scanRecord);
                        }
                    }
                }

                // Batch results and scan failures are not reported to listeners or broadcasts.
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };
        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    if (device != null && !scannedDevices.contains(device)) {
                        scannedDevices.add(device);

                        if (scanListener != null)
                            scanListener.onScanResult(device, rssi, scanRecord);

                        broadcastScanResult("com.smartble.ACTION_SCAN_FIND_DEVICE", device, rssi, scanRecord);
                    }
                }
            };
        }

        bluetoothInitialized = true;
    }

    // Scan Api

    /**
     * Scans for BLE devices for a period of time.
     *
     * @param enable  - If true, scans for BLE devices, if false, stops.
     * @param timeout - Timout for scanning
     */
    public void scanLeDevice(final boolean enable, long timeout) {

        // A second start while a scan is running is ignored and does not reset the timeout.
        if (enable) {
            if (scanning)
                return;

            // Stops scanning after a pre-defined scan period.
            handler.removeCallbacksAndMessages(scanTimeoutToken);
            // Schedules the automatic stop by uptime, tagged with scanTimeoutToken; the removal
            // just above drops any timeout left from an earlier scan, so it cannot end this one
            // early. Example: a timeout of 20000 at uptime 1000 stops the scan at uptime 21000.
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    startOrStopScan(false);
                }
            }, scanTimeoutToken, SystemClock.uptimeMillis() + timeout);

            startOrStopScan(true);
        } else {
            // Cancels the pending timeout so it cannot stop a later scan.
            handler.removeCallbacksAndMessages(scanTimeoutToken);
            startOrStopScan(false);
        }
    }

    private void startOrStopScan(boolean enable) {
        // Initializes lazily when a scan is requested before initialize; if initialize fails, the
        // adapter stays null.
        if (bluetoothAdapter == null) {
            initialize();
        }

        // With Bluetooth off, the state is reset, and SCAN_FINISHED is sent only if a scan was
        // marked running; scanListener.onScanStop is not called on this path.
        if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth is not enabled!");
            if (scanning)
                broadcastAction("com.smartble.ACTION_SCAN_FINISHED");
            scanning = false;
            return;
        }

        // Stopping reports onScanStop and SCAN_FINISHED even if no scan was running.
        if (!enable) {
            scanning = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            } else {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }

            if (scanListener != null)
                scanListener.onScanStop();

            broadcastAction("com.smartble.ACTION_SCAN_FINISHED");

            // Clearing on both stop and start means the list of seen devices lasts for one scan
            // only.
            if (scannedDevices != null) {
                scannedDevices.clear();
            }
        } else {
            // Clear the scannedDevices before a new scan
            if (scannedDevices != null) {
                scannedDevices.clear();
            }
            scanning = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
            } else {
                bluetoothAdapter.startLeScan(leScanCallback);
            }

            if (scanListener != null)
                scanListener.onScanStart();

            broadcastAction("com.smartble.ACTION_SCAN_STARTED");
        }
    }

    /**
     * 指定超时时长，自动调用~scanLeDevice(boolean enable,long timeout);
     *
     * @param enable
     * @see #scanLeDevice(boolean, long)
     */
    public void scanLeDevice(final boolean enable) {
        // Default scan window of 20000 ms; when enable is false the value has no effect, because
        // stopping ignores the timeout.
        final int TIMEOUT = 20000;
        scanLeDevice(enable, TIMEOUT);
    }

    //Connect Api

    /**
     * @param address
     * @return
     * @see #getConnectedAddresses() 需要使用已连接的地址来发现此设备是否已连接
     */
    public boolean connect2(final String address) {
        // A running scan is stopped before connecting.
        if (scanning) {
            scanLeDevice(false);
        }

        // Counts every GATT-connected device that BluetoothManager reports, not just those in
        // connectedAddresses, and refuses at 7 or more. Example: with 6 connected a seventh
        // attempt goes ahead, and with 7 connected it returns false.
        if (getConnectedDeviceCount() > 6) {
            return false;
        }

        if (connectedAddresses == null) {
            connectedAddresses = new ArrayList<>();
        }

        // Returns true, with no new connection attempt, for an address already marked connected.
        if (connectedAddresses.contains(address)) {
            Log.d(TAG, "This device has already connected.");
            return true;
        }

        // Initializes on demand when the adapter is missing.
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            initialize();
        }

        if (bluetoothGatts == null) {
            bluetoothGatts = new HashMap<>();
        }

        // Previously connected device.  Try to reconnect.
        if (bluetoothGatts.get(address) != null && connectedAddresses.contains(address)) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");

            return bluetoothGatts.get(address).connect();
        }

        // getRemoteDevice builds a device object from the address text without scanning; it throws
        // IllegalArgumentException for a malformed address.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found. Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        BluetoothGatt gatt = device.connectGatt(this, false, gattCallback);
        // Returns true as soon as the attempt starts; success or failure arrives later in
        // onConnectionStateChange.
        if (gatt != null) {
            bluetoothGatts.put(address, gatt);
        }
        return (gatt != null);
    }

    public void disconnect(final String address) {

        if (bluetoothGatts == null) {
            bluetoothGatts = new HashMap<>();
        }

        // Returns after only logging when no GATT object is stored for the address.
        final BluetoothGatt bluetoothGatt = bluetoothGatts.get(address);
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized.");
            return;
        }
        // This only begins disconnecting; the GATT object is closed and removed when
        // STATE_DISCONNECTED arrives in gattCallback.
        bluetoothGatt.disconnect();
    }

    /**
     * Closes and forgets the GATT object for the address, and does nothing when none is stored;
     * connectedAddresses is not changed here.
     */
    public void closeGatt(String address) {
        if (bluetoothGatts.get(address) != null) {
            bluetoothGatts.get(address).close();
            bluetoothGatts.remove(address);
        }
    }

    /**
     * Works on the connectedAddresses field itself, so clearing the local list empties the field.
     * It closes each stored GATT object whose address is in that list, then removes every entry
     * from the map.
     */
    public void closeAllConnections() {
        List<String> connectedAddresses = getConnectedAddresses();
        if (connectedAddresses == null) {
            return;
        }

        for (String addr : connectedAddresses) {
            if (bluetoothGatts.get(addr) != null) {
                bluetoothGatts.get(addr).close();
            }
        }

        bluetoothGatts.clear();
        connectedAddresses.clear();
    }

    /**
     * @param address               蓝牙地址
     * @param gattServiceUUIDString ServiceUUID
     * @param gattCharUUIDString    CharacteristicUUID
     * @param data                  需要下发的数据
     * @return
     */
    public boolean writeCharacteristic(String address, String gattServiceUUIDString, String gattCharUUIDString, byte[] data) {

        // Returns false when no GATT object is stored, the service or characteristic is not found,
        // or the platform refuses to queue the write. A true result only means the write was
        // queued; completion arrives in onCharacteristicWrite. The UUID strings must be in
        // standard form, or UUID.fromString throws.
        BluetoothGatt bluetoothGatt = bluetoothGatts.get(address);

        boolean result = false;

        if (bluetoothGatt != null) {

            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(gattServiceUUIDString));
            if (gattService == null) {
                Log.w(TAG, "BluetoothGattService is null,or service not exist with uuid:" + gattServiceUUIDString);
                return result;
            }

            Log.e(TAG, "writeCharacteristic -> " + ByteUtils.bytesToHexWithColons(data));
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(gattCharUUIDString));
            if (gattCharacteristic == null) {
                Log.w(TAG, "BluetoothGattCharacteristic is null,or characteristic not exist with uuid:" + gattCharUUIDString);
                return result;
            }
            // The value is set on the characteristic object before queuing, and the queued write
            // sends it.
            gattCharacteristic.setValue(data);
            result = bluetoothGatt.writeCharacteristic(gattCharacteristic);
        }

        return result;
    }

    /**
     * Turns notifications on or off in two steps. First it sets the local flag so the platform
     * delivers onCharacteristicChanged, then it writes the Client Characteristic Configuration
     * descriptor (0x2902) so the device starts or stops sending. If the characteristic has no such
     * descriptor it returns without writing, and the local flag stays set.
     */
    public void setCharacteristicNotification(String address, String gattServiceUUIDString, String gattCharUUIDString, boolean enable) {
        if (bluetoothAdapter == null || bluetoothGatts.get(address) == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        BluetoothGatt bluetoothGatt = bluetoothGatts.get(address);
        if (bluetoothGatt == null) {
            Log.w(TAG, "bluetoothGatt is null");
            return;
        }

        UUID serviceUuid = UUID.fromString(gattServiceUUIDString);
        UUID uuid = UUID.fromString(gattCharUUIDString);

        BluetoothGattService gattService = bluetoothGatt.getService(serviceUuid);
        if (gattService == null) {
            Log.w(TAG, "BluetoothGattService is null,or service not exist with uuid:" + serviceUuid);
            return;
        }

        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(uuid);
        if (gattCharacteristic == null) {
            Log.w(TAG, "BluetoothGattCharacteristic is null,or characteristic not exist with uuid:" + uuid);
            return;
        }

        bluetoothGatt.setCharacteristicNotification(gattCharacteristic, enable);

        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
        if (descriptor == null) {
            Log.w(TAG, "BluetoothGattDescriptor is null,or descriptor not exist for characteristic:" + uuid);
            return;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // The write completes asynchronously in onDescriptorWrite; its boolean result is not
        // checked.
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * True only means the read was started; the value arrives in onReadRemoteRssi.
     */
    public boolean readRemoteRssi2(String address) {
        if (bluetoothGatts.get(address) == null) {
            return false;
        }
        return bluetoothGatts.get(address).readRemoteRssi();
    }

    /**
     * Returns false below Lollipop or when no GATT object is stored; otherwise it returns whether
     * the request started, and the negotiated mtu arrives later in onMtuChanged.
     */
    public boolean requestMtu2(String address, int mtu) {
        if (bluetoothGatts.get(address) == null) {
            return false;
        }

        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = bluetoothGatts.get(address).requestMtu(mtu);
        }
        return result;
    }

    /**
     * Debug dump of every service, characteristic and descriptor with uuid, type, permissions and
     * properties; cached values are printed as text in the platform's default charset.
     */
    private void logGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;

        Log.e(TAG, "╔══gattServices size:" + gattServices.size());
        for (BluetoothGattService gattService : gattServices) {
            Log.e(TAG, " ════service uuid:" + gattService.getUuid());
            Log.e(TAG, " ════service type:" + gattService.getType());
            Log.e(TAG, " ════includedServices size:" + gattService.getIncludedServices().size());

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            BluetoothGattCharacteristic gattCharacteristic;
            for (int i = 0; i < gattCharacteristics.size(); i++) {
                gattCharacteristic = gattCharacteristics.get(i);
                UUID charUuid = gattCharacteristic.getUuid();

                int permission = gattCharacteristic.getPermissions();
                int property = gattCharacteristic.getProperties();    // 可以根据这个字段确定是否具有read/write权限
                Log.e(TAG, " \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 char uuid:" + charUuid + ",char permission:" + permission + ",char property:" + property);

                byte[] data = gattCharacteristic.getValue();
                if (data != null && data.length > 0) {
                    // Shows whatever value is cached on the object, which may be empty before any
                    // read.
                    Log.e(TAG, " \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 char value:" + new String(data));
                }

                List<BluetoothGattDescriptor> gattDescriptors = gattCharacteristic.getDescriptors();
                BluetoothGattDescriptor gattDescriptor;
                for (int j = 0; j < gattDescriptors.size(); j++) {
                    gattDescriptor = gattDescriptors.get(j);
                    UUID descUuid = gattDescriptor.getUuid();
                    int descPermission = gattDescriptor.getPermissions();
                    Log.e(TAG, " \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 desc uuid:" + descUuid + ",desc permission:" + descPermission);

                    byte[] desData = gattDescriptor.getValue();
                    if (desData != null && desData.length > 0) {
                        Log.e(TAG, " \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550desc value:" + new String(desData));
                    }
                }
            }
        }
        Log.e(TAG, " \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    }

    private DeviceDisconnectListener servicesListener;

    private GattCharacteristicListener characteristicListener;

    private GattReadListener rssiListener;

    private GattServicesListener mtuListener;


    /**
     * Returns the live list rather than a copy, so callers can change the service's state through
     * it; it is null until the first connect2.
     */
    public List<String> getConnectedAddresses() {
        return connectedAddresses;
    }

    /**
     * Asks BluetoothManager for GATT-connected devices, so the result can include devices that are
     * not in connectedAddresses; returns null before initialize has set bluetoothManager.
     */
    public List<BluetoothDevice> getConnectedDevices() {

        if (null == bluetoothManager) {
            return null;
        }
        return bluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
    }

    /**
     * Returns zero when bluetoothManager is not set; otherwise it queries the manager twice.
     */
    public int getConnectedDeviceCount() {
        if (null == getConnectedDevices()) {
            return 0;
        }
        return getConnectedDevices().size();
    }

    /**
     * Null if no GATT object is stored for the address; otherwise the services found by the last
     * discovery.
     */
    private List<BluetoothGattService> getServices2(String address) {
        if (bluetoothGatts.get(address) == null) {
            return null;
        }
        return bluetoothGatts.get(address).getServices();
    }

    // Broadcast Util
    private void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app's own package, and every broadcast
        // helper here does the same.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Carries a complete frame from assembleFrame under the extras address and receiveData.
     */
    private void broadcastData(final String action, String address, final byte[] data) {
        final Intent intent = new Intent(action);
        intent.putExtra("address", address);
        intent.putExtra("receiveData", data);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * status holds either the new connection state or a GATT status, depending on the caller.
     */
    private void broadcastDevice(String action, BluetoothDevice device, int status) {
        Intent intent = new Intent(action);
        intent.putExtra("device", device);
        intent.putExtra("status", status);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The scanRecord extra may be null when the scan result carried no record.
     */
    private void broadcastScanResult(String action, BluetoothDevice device, int rssi, byte[] scanRecord) {
        Intent intent = new Intent(action);
        intent.putExtra("device", device);
        intent.putExtra("rssi", rssi);
        intent.putExtra("scanRecord", scanRecord);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Buffers notified bytes per address and extracts a frame of the form
     * 0xFF, length, payload, checksum, 0x55, 0xAA.
     */
    private byte[] assembleFrame(String key, byte[] origData) {
        // Empty notifications are rejected before the buffer is touched.
        if (origData == null || origData.length == 0) {
            Log.e(TAG, "data is null or 0 size.");
            return null;
        }

        List<Byte> pendingFrame;
        byte[] result = null;

        if (pendingData == null) {
            pendingData = new HashMap<String, List<Byte>>();
        }

        pendingFrame = new ArrayList<Byte>();

        // Creates an empty buffer only for an address seen for the first time; otherwise the
        // existing buffer is reused, so bytes from earlier notifications stay in front.
        if (!pendingData.containsKey(key)) {
            pendingData.put(key, pendingFrame);
        }

        pendingFrame = pendingData.get(key);

        for (byte mOrigData : origData) {
            pendingFrame.add(mOrigData);
        }

        pendingData.put(key, pendingFrame);

        if (pendingFrame.size() == 0) {
            return null;
        }

        // A frame starts at the first 0xFF anywhere in the buffer; bytes before it are removed
        // later by the clear below.
        int start = pendingFrame.indexOf((byte) 0xff);
        if (-1 != start && pendingFrame.size() > start + 1) {

            // The length byte is read unsigned, so 0x80 means 128 payload bytes.
            int len = ByteUtils.unsignedByteToInt(pendingFrame.get(start + 1));

            // Requires index start+len+4 to exist, meaning the whole frame of len+5 bytes is
            // buffered; otherwise the buffer is left unchanged and null is returned until more
            // bytes arrive.
            if (pendingFrame.size() > start + 1 + len + 1 + 2) {
                byte crc = pendingFrame.get(start + 1 + len + 1 + 1);
                byte end = pendingFrame.get(start + 1 + len + 1 + 2);
                // crc holds the byte at start+len+3 and end holds the byte at start+len+4; they
                // must be 0x55 and 0xAA for a frame to be copied.
                if (crc == (byte) 0x55 && end == (byte) 0xaa) {
                    // Copies the len+5 bytes from start: 0xFF, the length byte, the payload, the
                    // checksum, 0x55 and 0xAA.
                    result = new byte[pendingFrame.subList(start, start + 1 + len + 1 + 2 + 1).size()];
                    for (int i = 0; i < result.length; i++) {
                        result[i] = pendingFrame.subList(start, start + 1 + len + 1 + 2 + 1).get(i);
                    }

                    // Adds 0xFF, the length byte and the payload as signed bytes, truncates the
                    // sum to a byte and compares it with the checksum byte. Example: FF 02 10 20
                    // 31 55 AA gives -1 + 2 + 16 + 32 = 49 = 0x31, which matches, so all seven
                    // bytes are returned.
                    int sum = 0;
                    for (int i = 0; i < result.length - 3; i++) {
                        sum += result[i];
                    }

                    // A mismatch is logged and null is returned, but the bytes are still removed
                    // below.
                    if ((byte) sum != result[result.length - 3]) {
                        Log.e(TAG, "校验校验和失败，请检查错误数据如下：");
                        Log.e(TAG, "Dirty Data:mac ->" + key + ",result ->" + ByteUtils.bytesToHexWithColons(result));
                        result = null;
                    }
                }
                // Runs whenever enough bytes were buffered, whether the trailer failed, the
                // checksum failed or a frame was returned, and removes the first start+len+4
                // buffered bytes; in the example above that is six bytes.
                pendingFrame.subList(0, start + 1 + len + 1 + 2).clear();
                pendingData.put(key, pendingFrame);
            }
        }

        if (null != result) {
            if (result.length > 0)
                Log.w(TAG, "generateBLEData:mac ->" + key + ",result ->" + ByteUtils.bytesToHexWithColons(result));
        }
        // Null when no complete, valid frame is found; otherwise a newly built array.
        return result;
    }

}
