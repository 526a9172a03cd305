/*
 * The host's part for the app's Bluetooth under Robolectric (what Android itself would do): grants
 * the Bluetooth/location permissions, declares the phone's Bluetooth LE feature, switches the adapter
 * on, creates SmartBluetoothService and registers it for the bind SmartBluetoothManager.bind makes,
 * and keeps a screen's unbind from reporting the service as gone (Android does that only when the
 * service's process dies). Beyond Bluetooth it gives the media player a plain duration for any
 * sound, so the alarm sounds play. Not app code; used by the tests and the start together with the
 * stand-in gauge (StubGauge).
 */
package com.priteren.pgw.stub.gauge;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;

import com.smart.ble.service.SmartBluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

public class BleHost {

    private static SmartBluetoothService service;

    /**
     * Readies Bluetooth for the app and returns the service the app's activities will bind to.
     * Forgets gauges added before.
     */
    public static SmartBluetoothService setUp(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Every sound gets a 1000 ms duration and no preparation delay, whatever the file holds,
        // unlike a real MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StubGauge.reset();
        if (service != null) {
            // The old service's thread is quit, but its onDestroy never runs, unlike Android
            // stopping a service.
            serviceThread().quitSafely();
        }

        service = Robolectric.buildService(SmartBluetoothService.class).create().get();
        Intent intent = new Intent(app, SmartBluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SmartBluetoothService.class), service.onBind(intent));
        return service;
    }

    /** Runs the service's frame thread and the main looper until both have nothing left to do now. */
    public static void idle() {
        Looper frames = service == null ? null : serviceThread().getLooper();
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        // Capped at 100 rounds, so work that keeps posting itself stops being run here, where a
        // real looper would go on.
        for (int i = 0; i < 100; i++) {
            if (frames != null) {
                shadowOf(frames).idle();
            }
            mainLooper.idle();
            if (mainLooper.isIdle() && (frames == null || shadowOf(frames).isIdle())) {
                return;
            }
        }
    }

    private static HandlerThread serviceThread() {
        try {
            Field f = SmartBluetoothService.class.getDeclaredField("handlerThread");
            f.setAccessible(true);
            return (HandlerThread) f.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
