/*
 * Stand-in for a device: the BLE pressure/temperature gauge or SVP vacuum pump the app talks to
 * (the frames that BleFrameUtils builds and BleDataParser reads). It lives under Robolectric's
 * Bluetooth shadows: scans find it (ShadowBluetoothLeScanner), it accepts a GATT connection
 * (ShadowBluetoothDevice connection interceptor, ShadowBluetoothGatt) with service fcfd, write
 * characteristic fcfe and notify characteristic fcfd with its 0x2902 descriptor, and it speaks the
 * app's frames FF LEN BODY CHK 55 AA in 20-byte notifications.
 *
 * It keeps its own state: the reading (as a physical pressure and temperature, sent in the units
 * chosen on the device), units, interval, name, motor, logger, hold time, alarm limits, clock and
 * stored records. Commands change that state; every frame it sends is built from it.
 *
 * Sends 0x33 (reading) and 0x34 (settings) when notifications are enabled, 0x33 every second
 * while notifying (on the main looper's clock), both again after each settings command; answers
 * 0x03/0x01 with 0x35 record pages and 0x07 with 0x36. While its logger is on it stores a record
 * every interval. All replies are posted to the main looper (BleHost.idle() delivers them).
 *
 * Use BleHost.setUp(app) first (adapter on), then StubGauge.add(mac, devinfo, name).
 */
package com.priteren.pgw.stub.gauge;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubGauge implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public static final UUID SERVICE = UUID.fromString("0000fcfd-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fcfe-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fcfd-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 20 bytes is the payload of the default 23-byte ATT MTU, and this stub keeps it even after
     * the app negotiates a larger MTU, which onMtuChanged only passes on to the app.
     */
    private static final int CHUNK = 20;
    private static final int PAGE = 10;
    private static final long TICK_MS = 1000;
    private static final int[] INTERVAL_S = {1, 5, 10, 30, 60, 120, 300};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Pa per unit and raw scale per unit code '0'.. ; regular gauges (devinfo < 52)
    private static final double[] REG_PA = {6894.757, 3386.389, 98066.5, 1333.224, 100000, 1000, 1000000};
    private static final int[] REG_SCALE = {10, 1, 100, 1, 100, 1, 1000};
    // vacuum gauges and pumps (devinfo >= 52): inHg, Torr, psia, mbar, mTorr, Pa, micron, kPa
    private static final double[] VAC_PA = {3386.389, 133.3224, 6894.757, 100, 0.1333224, 1, 0.1333224, 1000};
    private static final int[] VAC_SCALE = {1000, 1000, 1000, 1000, 1, 10, 1, 1000};

    private static final Map<String, StubGauge> GAUGES = new LinkedHashMap<>();

    private final String mac;
    private final char devinfo;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> commands = new ArrayList<>();
    private final List<double[]> records = new ArrayList<>();      // {pa, celsius}
    private final List<LocalDateTime> recordTimes = new ArrayList<>();

    private String name;
    private byte[] uuid;
    private double pressurePa;
    private double celsius = 20;
    private char pressureUnit = '0';
    private char temperatureUnit = '0';
    private final int battery = 5;
    private int intervalIndex = 0;
    private boolean motorOn;
    private boolean loggerOn;
    private int holdMinutes;
    private boolean jobFinished;
    private int alarmPressureRaw;
    private int alarmPressureIndex;
    private int oilLowTenths = -100, oilHighTenths = 600, shellLowTenths = -100, shellHighTenths = 600;
    private LocalDateTime clockBase = LocalDateTime.now().withNano(0);
    private long clockSetAt = SystemClock.uptimeMillis();
    private long lastLogAt = SystemClock.uptimeMillis();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;
    private boolean connected;
    private boolean notifying;
    private int uploadCursor = -1;

    private StubGauge(String mac, char devinfo, String name) {
        this.mac = mac;
        this.devinfo = devinfo;
        this.name = name;
        String[] octets = mac.split(":");
        uuid = new byte[6];
        uuid[0] = (byte) 0xAA;
        for (int i = 1; i < 6; i++) {
            uuid[i] = (byte) Integer.parseInt(octets[i], 16);
        }
        if (devinfo >= 52) {
            pressureUnit = '6';            // micron
            pressurePa = 500 * VAC_PA[6];  // 500 micron
        }
    }

    /**
     * A gauge that appears in scans and accepts connections. mac "AA:BB:CC:DD:EE:FF", devinfo the
     * model char ('0' PGW500 .. '4' VGW760, '5'..'F' SVP / V pumps, '`' VGW760-v2).
     */
    public static StubGauge add(String mac, char devinfo, String name) {
        StubGauge gauge = new StubGauge(mac, devinfo, name);
        GAUGES.put(mac, gauge);
        BluetoothAdapter adapter = adapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gauge);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // Signal strength is fixed at -60 dBm and the result is made once, so every scan sees the
        // same record, unlike a real radio.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(gauge.advertisement()), -60,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(scanner).addScanResult(result);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            gauge.main.post(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
        }
        gauge.main.postDelayed(gauge::tick, TICK_MS);
        return gauge;
    }

    public static StubGauge get(String mac) {
        return GAUGES.get(mac);
    }

    static void reset() {
        for (StubGauge gauge : GAUGES.values()) {
            gauge.main.removeCallbacksAndMessages(null);
        }
        GAUGES.clear();
    }

    private static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    // ---- state the host sets ----

    /** Pressure as the raw value the gauge shows in its current unit (negative for below zero). */
    public void setPressureRaw(int raw) {
        pressurePa = raw / (double) scale(pressureUnit) * paPer(pressureUnit);
    }

    /** Temperature in tenths of the gauge's current temperature unit. */
    public void setTemperatureTenths(int tenths) {
        double t = tenths / 10.0;
        celsius = temperatureUnit == '1' ? (t - 32) / 1.8 : t;
    }

    /** SVP pumps: the "job finished" alarm flag in the following readings. */
    public void setJobFinished(boolean finished) {
        jobFinished = finished;
    }

    /** Stores the current reading at the gauge clock's time. */
    public void addRecord() {
        records.add(new double[]{pressurePa, celsius});
        recordTimes.add(now());
    }

    /** Stores a reading at time "yyyy-MM-dd HH:mm:ss", values as for the setters. */
    public void addRecord(String time, int pressureRaw, int temperatureTenths) {
        double pa = pressurePa, c = celsius;
        setPressureRaw(pressureRaw);
        setTemperatureTenths(temperatureTenths);
        records.add(new double[]{pressurePa, celsius});
        recordTimes.add(LocalDateTime.parse(time, TIME));
        pressurePa = pa;
        celsius = c;
    }

    // ---- what it sends ----

    /** A 0x33 reading now (if the app has enabled notifications). */
    public void sendReading() {
        notifyFrame(reading());
    }

    /** A 0x34 settings frame now (if the app has enabled notifications). */
    public void sendSettings() {
        notifyFrame(settings());
    }

    /** Any bytes as notifications (20 per notification), e.g. a damaged frame. */
    public void sendRaw(byte[] bytes) {
        notifyFrame(bytes.clone());
    }

    // ---- getters ----

    public char pressureUnit() {
        return pressureUnit;
    }

    public char temperatureUnit() {
        return temperatureUnit;
    }

    public int intervalIndex() {
        return intervalIndex;
    }

    public String name() {
        return name;
    }

    public boolean motorOn() {
        return motorOn;
    }

    public boolean loggerOn() {
        return loggerOn;
    }

    public int recordCount() {
        return records.size();
    }

    public int holdMinutes() {
        return holdMinutes;
    }

    /** Alarm limits as last set: {pressureRaw, pickerIndex, oilLow, oilHigh, shellLow, shellHigh} (tenths ℃). */
    public int[] alarms() {
        return new int[]{alarmPressureRaw, alarmPressureIndex, oilLowTenths, oilHighTenths, shellLowTenths, shellHighTenths};
    }

    /** The gauge clock, "yyyy-MM-dd HH:mm:ss". */
    public String clock() {
        return now().format(TIME);
    }

    /** Every frame written to the gauge, in order. */
    public List<byte[]> commands() {
        return Collections.unmodifiableList(commands);
    }

    public boolean connected() {
        return connected;
    }

    public boolean notifying() {
        return notifying;
    }

    // ---- GATT ----

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);

        gatt = newGatt;
        notifyChar = notify;
        notifying = false;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        // the link comes up a moment later, as over the air
        main.post(() -> shadow.notifyConnection(mac));
    }

    /** Sits between ShadowBluetoothGatt and the app's callback: sees the app's writes. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (!connected) {
                notifying = false;
                uploadCursor = -1;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // The app's write callback runs before the gauge handles the frame, the reverse of a
            // real write with response, where the peripheral has the data before the callback
            // comes; replies are posted, so they still reach the app afterwards.
            app.onCharacteristicWrite(g, c, status);
            if (WRITE.equals(c.getUuid()) && c.getValue() != null) {
                receive(c.getValue().clone());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (CCCD.equals(d.getUuid())) {
                boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (on && !notifying) {
                    notifying = true;
                    sendReading();
                    sendSettings();
                }
                notifying = on;
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }

    private void notifyFrame(byte[] frame) {
        if (gatt == null || !connected || !notifying) {
            return;
        }
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = notifyChar;
        BluetoothGattCallback a = app;
        main.post(() -> {
            for (int i = 0; i < frame.length; i += CHUNK) {
                byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK));
                c.setValue(chunk);
                a.onCharacteristicChanged(g, c, chunk);
            }
        });
    }

    private void tick() {
        if (loggerOn && SystemClock.uptimeMillis() - lastLogAt >= INTERVAL_S[intervalIndex] * 1000L) {
            lastLogAt = SystemClock.uptimeMillis();
            addRecord();
        }
        sendReading();
        main.postDelayed(this::tick, TICK_MS);
    }

    // ---- commands (app -> gauge) ----

    private void receive(byte[] f) {
        commands.add(f);
        if (f.length < 6 || f[0] != (byte) 0xFF) {
            return;
        }
        int len = f[1] & 0xFF;
        if (f.length < len + 5 || f[len + 2] != checksum(f, len) || f[len + 3] != 0x55 || f[len + 4] != (byte) 0xAA) {
            return;
        }
        int cmd = f[2] & 0xFF;
        byte[] d = Arrays.copyOfRange(f, 3, 2 + len);
        switch (cmd) {
            case 0x01: // next record page
                if (uploadCursor >= 0 && uploadCursor < records.size()) {
                    notifyFrame(page());
                }
                return;
            case 0x02: // device id
                uuid = d;
                break;
            case 0x03: // '0' start upload, '1' cancel
                if (d[0] == '0') {
                    uploadCursor = 0;
                    notifyFrame(page());
                } else {
                    uploadCursor = -1;
                }
                return;
            case 0x04: // interval '1'..'7'
                intervalIndex = d[0] - '1';
                break;
            case 0x05: // pressure unit
                pressureUnit = (char) d[0];
                break;
            case 0x06: // clock yyMMddHHmmss as hex digits
                clockBase = LocalDateTime.parse(String.format("20%02X-%02X-%02X %02X:%02X:%02X",
                        d[0], d[1], d[2], d[3], d[4], d[5]), TIME);
                clockSetAt = SystemClock.uptimeMillis();
                return;
            case 0x07: // read clock
                notifyFrame(time());
                return;
            case 0x08: // clear records
                records.clear();
                recordTimes.clear();
                break;
            case 0x09: // temperature unit '0' ℃ / '1' ℉
                temperatureUnit = (char) d[0];
                break;
            case 0x0A: // '0'/'1' motor start/stop, '2'/'3' logger start/stop
                if (d[0] == '0' || d[0] == '1') {
                    motorOn = d[0] == '0';
                } else {
                    loggerOn = d[0] == '2';
                    lastLogAt = SystemClock.uptimeMillis();
                }
                break;
            case 0x0B: // hold minutes
                holdMinutes = d[0] & 0xFF;
                break;
            case 0x0C: // rename, UTF-8
                name = new String(d, StandardCharsets.UTF_8);
                shadowOf(gatt.getDevice()).setName(name);
                break;
            case 0x37: { // alarm limits
                int v = (short) (((d[1] & 0xFF) << 8) | (d[2] & 0xFF));
                switch (d[0]) {
                    case 0x30:
                        alarmPressureRaw = v & 0xFFFF;
                        alarmPressureIndex = d.length > 3 ? d[3] & 0xFF : 0;
                        break;
                    case 0x31: oilLowTenths = v; break;
                    case 0x32: oilHighTenths = v; break;
                    case 0x33: shellLowTenths = v; break;
                    case 0x34: shellHighTenths = v; break;
                }
                break;
            }
            default:
                return;
        }
        // settings changed: show them again
        sendReading();
        sendSettings();
    }

    // ---- frames (gauge -> app) ----

    private boolean svp() {
        return devinfo >= 53;
    }

    private boolean vacuum() {
        return devinfo >= 52;
    }

    private double paPer(char unit) {
        return vacuum() ? VAC_PA[unit - '0'] : REG_PA[unit - '0'];
    }

    /** raw = value × scale in that unit. SVP pumps send tenths (flag 1) except for mTorr/micron. */
    private int scale(char unit) {
        if (svp() && devinfo != 96) {
            return unit == '4' || unit == '6' ? 1 : 10;
        }
        return vacuum() ? VAC_SCALE[unit - '0'] : REG_SCALE[unit - '0'];
    }

    private int rawPressure(double pa) {
        long raw = Math.round(Math.abs(pa) / paPer(pressureUnit) * scale(pressureUnit));
        return raw > 0xFFFE ? 0xFFFF : (int) raw;
    }

    private int tenths(double c) {
        return (int) Math.round((temperatureUnit == '1' ? c * 1.8 + 32 : c) * 10);
    }

    private byte[] reading() {
        ByteArrayOutputStream b = body(0x33);
        b.write(devinfo);
        b.write(signOrTenths(pressurePa));
        u16(b, rawPressure(pressurePa));
        b.write(pressureUnit);
        b.write(0x30);
        int t = tenths(celsius);
        b.write(t < 0 ? '-' : '+');
        u16(b, Math.abs(t));
        b.write(temperatureUnit);
        if (svp()) {
            b.write(motorOn ? 0x01 : 0x00);
            b.write(0x30);                 // oil temperature normal
            b.write(0x30);                 // shell temperature normal
            b.write(motorOn ? 0x01 : 0x02); // extraction: down while pumping, else normal
            b.write(0x00);                 // leakage unknown
            b.write(loggerOn ? 1 : 0);
            b.write(holdMinutes);
            u16(b, 0xFFFF);                // finish time unknown
            b.write(jobFinished ? 1 : 0);  // job-finished alarm
            b.write(devinfo == 96 ? decimals() : 0);
        }
        return frame(b);
    }

    /** The byte before a pressure: SVP pumps' tenths flag, else the sign. */
    private int signOrTenths(double pa) {
        if (svp() && devinfo != 96) {
            return scale(pressureUnit) == 10 ? 1 : 0;
        }
        return pa < 0 ? '-' : '+';
    }

    private int decimals() {
        int s = scale(pressureUnit);
        return s >= 1000 ? 3 : s >= 100 ? 2 : s >= 10 ? 1 : 0;
    }

    private byte[] settings() {
        ByteArrayOutputStream b = body(0x34);
        b.write('0' + battery);
        b.write('0');                      // auto off disabled
        b.write('0');
        b.write(0x30);
        b.write(records.isEmpty() ? 0x31 : 0x30);
        b.write('1' + intervalIndex);
        if (svp()) {
            u16(b, alarmPressureRaw);
            u16(b, oilHighTenths);
            u16(b, oilLowTenths);
            u16(b, shellHighTenths);
            u16(b, shellLowTenths);
        }
        return frame(b);
    }

    private byte[] page() {
        int total = records.size();
        int n = Math.min(PAGE, total - uploadCursor);
        ByteArrayOutputStream b = body(0x35);
        u16(b, total);
        b.write(n);
        for (int i = uploadCursor; i < uploadCursor + n; i++) {
            double[] r = records.get(i);
            time(b, recordTimes.get(i));
            b.write(signOrTenths(r[0]));
            u16(b, rawPressure(r[0]));
            b.write(pressureUnit);
            int t = tenths(r[1]);
            b.write(t < 0 ? '-' : '+');
            u16(b, Math.abs(t));
            b.write(temperatureUnit);
        }
        uploadCursor += n;
        return frame(b);
    }

    private byte[] time() {
        ByteArrayOutputStream b = body(0x36);
        time(b, now());
        return frame(b);
    }

    private LocalDateTime now() {
        // The gauge clock counts SystemClock uptime, so under Robolectric's paused looper it
        // stands still until the test advances time, unlike a device's own clock, which runs on
        // its own.
        return clockBase.plusNanos((SystemClock.uptimeMillis() - clockSetAt) * 1000000L).withNano(0);
    }

    private ByteArrayOutputStream body(int at) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(at);
        b.write(uuid, 0, 6);
        return b;
    }

    private static void time(ByteArrayOutputStream b, LocalDateTime t) {
        int[] parts = {t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
        for (int p : parts) {
            b.write(Integer.parseInt(Integer.toString(p), 16));   // 45 -> 0x45
        }
    }

    private static void u16(ByteArrayOutputStream b, int v) {
        b.write(v >> 8);
        b.write(v);
    }

    private static byte[] frame(ByteArrayOutputStream body) {
        byte[] d = body.toByteArray();
        byte[] f = new byte[d.length + 5];
        f[0] = (byte) 0xFF;
        f[1] = (byte) d.length;
        System.arraycopy(d, 0, f, 2, d.length);
        f[d.length + 2] = checksum(f, d.length);
        f[d.length + 3] = 0x55;
        f[d.length + 4] = (byte) 0xAA;
        return f;
    }

    private static byte checksum(byte[] f, int len) {
        int sum = 0;
        for (int i = 0; i < len + 2; i++) {
            sum += f[i];
        }
        return (byte) sum;
    }

    private byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(2); b.write(0x01); b.write(0x06);                         // flags
        b.write(3); b.write(0x03); b.write(0xFD); b.write(0xFC);          // 16-bit service fcfd
        b.write(n.length + 1); b.write(0x09); b.write(n, 0, n.length);     // complete local name
        return b.toByteArray();
    }
}
