/*
 * Checks SmartBluetoothService through SmartBluetoothManager with a minimal BaseBluetoothActivity
 * that records scan results, connection states and parsed frames. setUp connects to a StubGauge
 * once the screen exists, so the notify setup and the first reading reach its listeners. Tests
 * then send commands built by BleDataParser.buildCommand and read the newest parsed model of a
 * given type with last(). Other tests cover dropped bad frames, scanning and stopping, and
 * listener registration across a restart.
 */
package com.smart.ble.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleDataParser;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.stub.gauge.BleHost;
import com.priteren.pgw.stub.gauge.StubGauge;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.ui.BaseBluetoothActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartBluetoothServiceTest {

    private static final String MAC = "AA:BB:CC:00:11:22";
    /**
     * The full 128-bit forms of two 16-bit UUIDs on the Bluetooth base UUID. sendData takes FCFD
     * first and FCFE second.
     */
    private static final String FCFD = "0000fcfd-0000-1000-8000-00805f9b34fb";
    private static final String FCFE = "0000fcfe-0000-1000-8000-00805f9b34fb";

    /** A screen as the app's screens are: enables notify once services are found, parses what arrives. */
    public static class GaugeActivity extends BaseBluetoothActivity
            implements ScanListener, DeviceFoundListener, DeviceDisconnectListener, NotifyDataListener {
        /**
         * Every model BleDataParser.parseRecord returns for a notification, in arrival order.
         * Frames that fail parsing leave no entry.
         */
        final List<BlueToothDataModel> models = new ArrayList<>();
        final List<String> found = new ArrayList<>();
        /**
         * The status values passed to onDeviceFound, including adapter states delivered from
         * broadcasts.
         */
        final List<Integer> states = new ArrayList<>();
        boolean scanStopped;

        /**
         * The theme is set before super.onCreate so that anything the base class creates there is
         * built with it.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override protected void onServiceReady() { }
        @Override public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) { found.add(device.getAddress()); }
        @Override public void onScanStart() { }
        @Override public void onScanStop() { scanStopped = true; }
        @Override public void onDeviceFound(BluetoothDevice device, int status) { states.add(status); }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device, int status) {
            SmartBluetoothManager.sendMessage(device.getAddress(), FCFD, FCFD);
        }

        /**
         * The parser gets the screen as its context and the sender's address along with the bytes.
         */
        @Override
        public void onDataNotify(String mac, byte[] data) {
            BlueToothDataModel model = BleDataParser.parseRecord(this, data, mac);
            if (model != null) models.add(model);
        }
    }

    private Application app;
    private StubGauge gauge;
    private ActivityController<GaugeActivity> controller;
    private GaugeActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BleHost.setUp(app);
        // The gauge is registered before the screen is built and before connect, so the screen's
        // listeners are in place when the first frames arrive.
        gauge = StubGauge.add(MAC, '0', "PGW500");
        gauge.setPressureRaw(1234);        // 123.4 psi
        gauge.setTemperatureTenths(-53);   // -5.3 ℃
        controller = Robolectric.buildActivity(GaugeActivity.class).setup();
        activity = controller.get();
        SmartBluetoothManager.connect(MAC);
        BleHost.idle();
    }

    /**
     * Scans from the newest entry backwards, so it returns the latest model of that type, or null
     * if none arrived.
     */
    private BlueToothDataModel last(int atType) {
        for (int i = activity.models.size() - 1; i >= 0; i--) {
            if (activity.models.get(i).getmAtType() == atType) return activity.models.get(i);
        }
        return null;
    }

    /**
     * One connect gives a connected gauge with notify enabled and exactly one connected address.
     * The first model parsed carries the preset reading in unit '0'. The gauge's type is also
     * stored under MAC_type.
     */
    @Test
    public void connectsEnablesNotifyAndDeliversTheGaugesReading() {
        assertTrue(gauge.connected());
        assertTrue(gauge.notifying());
        assertEquals(List.of(MAC), SmartBluetoothManager.getConnectedAddresses());
        // the very first notification carries the first reading
        BlueToothDataModel reading = activity.models.get(0);
        assertEquals(0x33, reading.getmAtType());
        assertEquals(123.4f, reading.getPressure(), 0.001f);
        assertEquals('0', reading.getmPressureUnit());
        assertEquals(-5.3f, reading.getTemperature(), 0.001f);
        assertEquals('0', PreferenceUtils.getInt(app, MAC + "_type", 0));
        assertEquals('1', last(0x34).getmIntervalTime());        // interval 1 s
    }

    /**
     * The 16-byte payload builds a frame of the same type as a reading. Adding one to the byte
     * third from the end makes parseRecord return null, as the last assertion shows. Only the
     * frame that follows arrives: raw 250 gives 25.0.
     */
    @Test
    public void frameWithBadChecksumIsDroppedAndTheNextArrives() {
        activity.models.clear();
        gauge.setPressureRaw(250);
        byte[] bad = BleDataParser.buildCommand(0x33, new byte[]{1, 2, 3, 4, 5, 6, '0', '+', 0, 99, '0', 0x30, '+', 0, 1, '0'});
        bad[bad.length - 3]++;
        gauge.sendRaw(bad);
        gauge.sendReading();
        BleHost.idle();
        assertEquals(1, activity.models.size());
        assertEquals(25.0f, activity.models.get(0).getPressure(), 0.001f);
        assertNull(BleDataParser.parseRecord(app, bad, MAC));
    }

    @Test
    public void unitCommandChangesWhatTheGaugeSendsNext() {
        // sendData returns true for both writes. The gauge then reports in the units sent, as the
        // next reading shows.
        assertTrue(SmartBluetoothManager.sendData(MAC, FCFD, FCFE, BleDataParser.buildCommand(5, new byte[]{'4'})));
        assertTrue(SmartBluetoothManager.sendData(MAC, FCFD, FCFE, BleDataParser.buildCommand(9, new byte[]{'1'})));
        BleHost.idle();
        BlueToothDataModel reading = last(0x33);
        assertEquals('4', reading.getmPressureUnit());             // bar
        assertEquals(8.51f, reading.getPressure(), 0.001f);        // 123.4 psi
        assertEquals('1', reading.getmTemperUnit());
        assertEquals(22.5f, reading.getTemperature(), 0.001f);     // -5.3 ℃ in ℉
    }

    /**
     * Twelve records are stored, and their times are built from i modulo 9 and i modulo 10. Every
     * model of type 0x35 reports the total of 12, and together they deliver all twelve records.
     * The record built at i = 2 has raw pressure 102 and temperature 200, read back as 10.2 and
     * 20.0.
     */
    @Test
    public void recordPagesAndDeviceClockComeBackParsed() {
        for (int i = 0; i < 12; i++) {
            gauge.addRecord("2024-03-0" + (1 + i % 9) + " 10:4" + (i % 10) + ":05", 100 + i, 200);
        }
        SmartBluetoothManager.sendData(MAC, FCFD, FCFE, BleDataParser.buildCommand(6, new byte[]{0x24, 0x12, 0x31, 0x23, 0x59, 0x58}));
        SmartBluetoothManager.sendData(MAC, FCFD, FCFE, BleDataParser.buildCommand(3, new byte[]{'0'}));
        // This idle lets the first two commands finish before the record and clock requests are
        // sent.
        BleHost.idle();
        SmartBluetoothManager.sendData(MAC, FCFD, FCFE, BleDataParser.buildCommand(1, new byte[]{'0'}));
        SmartBluetoothManager.sendData(MAC, FCFD, FCFE, BleDataParser.buildCommand(7, null));
        BleHost.idle();
        List<BleRecordDataModelDto> records = new ArrayList<>();
        for (BlueToothDataModel m : activity.models) {
            if (m.getmAtType() == 0x35) {
                assertEquals(12, m.getRecordCount());
                records.addAll(m.getBleRecordDataModelDtos());
            }
        }
        assertEquals(12, records.size());
        assertEquals("2024-03-03 10:42:05", records.get(2).getRecordTime());
        assertEquals(10.2f, records.get(2).getPressure(), 0.001f);
        assertEquals(20.0f, records.get(2).getTemperature(), 0.001f);
        assertEquals("2024-12-31 23:59:58", last(0x36).getDeviceTime());
    }

    /**
     * The scan reports only the stub's address. stopScan notifies the screen and removes the
     * scanner callback.
     */
    @Test
    public void scanFindsTheGaugeAndStopScanStopsIt() {
        SmartBluetoothManager.service.scanLeDevice(true);
        BleHost.idle();
        assertEquals(List.of(MAC), activity.found);
        SmartBluetoothManager.stopScan();
        BleHost.idle();
        assertTrue(activity.scanStopped);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // a scan started again soon after runs its own full time: the stopped scan's timeout does not end it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SmartBluetoothManager.service.scanLeDevice(true);
        // A 15 s idle after a 10 s one: if the stopped scan's pending timeout could still end a
        // scan, it would fire in that window and remove the callback this assertion expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        BleHost.idle();
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    /**
     * After pause, stop, restart and resume, a single frame gives exactly one model, so the
     * screen's listener is not registered twice. A STATE_TURNING_OFF broadcast reaches
     * onDeviceFound as a status.
     */
    @Test
    public void screenHearsEachFrameOnceAfterRestartAndHearsBluetoothTurningOff() {
        controller.pause().stop().restart().resume();
        activity.models.clear();
        gauge.sendReading();
        BleHost.idle();
        assertEquals(1, activity.models.size());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        BleHost.idle();
        assertTrue(activity.states.contains(BluetoothAdapter.STATE_TURNING_OFF));
    }
}
