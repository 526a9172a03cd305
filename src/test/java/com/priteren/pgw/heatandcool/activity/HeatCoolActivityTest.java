package com.priteren.pgw.heatandcool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.stub.gauge.BleHost;
import com.priteren.pgw.stub.gauge.StubGauge;
import com.smart.ble.service.SmartBluetoothService;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeatCoolActivityTest {

    private Application app;
    private SmartBluetoothService service;

    @Before
    public void setUp() {
        BackgroundExecutor.setExecutor(Runnable::run);
        // the host's part: Bluetooth on, SmartBluetoothService ready for the BLE base class to bind
        app = RuntimeEnvironment.getApplication();
        service = BleHost.setUp(app);
    }

    private HeatCoolActivity_ open(String prefix, String fluid, boolean hasBubble, Intent intent) {
        PreferenceUtils.putString(app, prefix + "_last_preferred_fluid", fluid);
        PreferenceUtils.putBoolean(app, prefix + "_last_preferred_fluid_has_bubble", hasBubble);
        HeatCoolActivity_ activity = Robolectric.buildActivity(HeatCoolActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(HeatCoolActivity_ activity, String pressure, String line) {
        activity.pressureInput.setText(pressure);
        activity.temperatureInput.setText(line);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(HeatCoolActivity_ activity) {
        return ((ColorDrawable) activity.resultBackground.getBackground()).getColor();
    }

    @Test
    public void superheatFromPressureAndLineTemperature() {
        HeatCoolActivity_ activity = open("preference", "R410A", false, new Intent());
        type(activity, "118", "12");
        assertEquals("4.4℃", activity.saturationTempView.getText().toString());
        assertEquals("7.6℃", activity.resultValue.getText().toString());
        assertEquals(activity.getString(R.string.hc_status_superheat), activity.resultLabel.getText().toString());
        assertEquals(activity.getColor(R.color.hc_status_superheat), background(activity));
        // the line temperature is kept for the workbench's probe-less gauges
        assertEquals(12f, PreferenceUtils.getFloat(app, "default_temperature", 0f), 0.01f);

        type(activity, "118", "3");
        assertEquals("-1.4℃", activity.resultValue.getText().toString());
        assertEquals(activity.getString(R.string.hc_status_saturated), activity.resultLabel.getText().toString());
    }

    @Test
    public void connectedSubcoolingGaugeGivesSubcoolingOnBubbleCurve() {
        // the workbench has connected a 0x33 gauge (pressure and line temperature) and chose R407C for it
        String mac = "AA:BB:CC:DD:EE:01";
        StubGauge gauge = StubGauge.add(mac, '3', "PGW800");
        service.connect2(mac);
        BleHost.idle();
        gauge.setPressureRaw(1180);
        gauge.setTemperatureTenths(100);

        Intent intent = new Intent().putExtra("mac", mac).putExtra("deviceType", 0x33);
        HeatCoolActivity_ activity = open(mac, "R407C", true, intent);
        BleHost.idle();
        assertEquals("118.0", activity.pressureInput.getText().toString());
        assertEquals("10.0", activity.temperatureInput.getText().toString());
        assertEquals("15.6℃", activity.saturationTempView.getText().toString());
        assertEquals("5.6℃", activity.resultValue.getText().toString());
        assertEquals(activity.getString(R.string.hc_status_subcooling), activity.resultLabel.getText().toString());
        assertEquals(activity.getColor(R.color.hc_status_subcooling), background(activity));
    }

    @Test
    public void emptyOrOutOfRangePressureShowsNoResult() {
        HeatCoolActivity_ activity = open("preference", "R410A", false, new Intent());
        type(activity, "118", "12");
        type(activity, "", "12");
        assertEquals("---", activity.saturationTempView.getText().toString());
        assertEquals("---", activity.resultValue.getText().toString());
        type(activity, "900", "12");
        assertEquals("---", activity.saturationTempView.getText().toString());
        assertEquals(activity.getColor(R.color.hc_status_none), background(activity));
    }
}
