/*
 * Checks the heat/cool calculator: from a refrigerant, a pressure and a line temperature, it shows
 * a saturation temperature and the difference from the line temperature, labelled and coloured by
 * status. open stores the preferred fluid and bubble flag under a key prefix before building the
 * activity: "preference" when no gauge is used, the gauge's MAC when one is connected. BleHost
 * provides the Bluetooth service, and BleHost.idle drains the pending work before views are read.
 */
package com.priteren.pgw.heatandcool.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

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

    private final Application app = RuntimeEnvironment.getApplication();
    private SmartBluetoothService service;

    @Before
    public void setUp() {
        BackgroundExecutor.setExecutor(Runnable::run);
        // the host's part: Bluetooth on, SmartBluetoothService ready for the BLE base class to bind
        service = BleHost.setUp(app);
    }

    private HeatCoolActivity_ open(String prefix, String fluid, boolean hasBubble, Intent intent) {
        // The keys are the prefix plus a suffix, e.g. "preference_last_preferred_fluid" or
        // "AA:BB:CC:DD:EE:01_last_preferred_fluid".
        PreferenceUtils.putString(app, prefix + "_last_preferred_fluid", fluid);
        PreferenceUtils.putBoolean(app, prefix + "_last_preferred_fluid_has_bubble", hasBubble);
        HeatCoolActivity_ activity = Robolectric.buildActivity(HeatCoolActivity_.class, intent).setup().get();
        BleHost.idle();
        return activity;
    }

    /**
     * A status of 0 expects an empty label. The colour is read from the ColorDrawable background.
     */
    private static void assertResult(HeatCoolActivity_ a, String saturation, String result, int status, int colour) {
        BleHost.idle();
        assertEquals(saturation, a.saturationTempView.getText().toString());
        assertEquals(result, a.resultValue.getText().toString());
        assertEquals(status == 0 ? "" : a.getString(status), a.resultLabel.getText().toString());
        assertEquals(a.getColor(colour), ((ColorDrawable) a.resultBackground.getBackground()).getColor());
    }

    @Test
    public void superheatFromPressureAndLineTemperature() {
        HeatCoolActivity_ a = open("preference", "R410A", false, new Intent());
        a.pressureInput.setText("118");
        a.temperatureInput.setText("12");
        // 118 psi of R410A gives a saturation of 4.36, shown as 4.4℃, and 12 − 4.36 = 7.64 is
        // shown as a superheat of 7.6℃.
        assertResult(a, "4.4℃", "7.6℃", R.string.hc_status_superheat, R.color.hc_status_superheat);
        // the line temperature is kept for the workbench's probe-less gauges
        assertEquals(12f, PreferenceUtils.getFloat(app, "default_temperature", 0f), 0.01f);

        // 3 − 4.36 = −1.36, shown as −1.4℃, which is labelled saturated with no status colour.
        a.temperatureInput.setText("3");
        assertResult(a, "4.4℃", "-1.4℃", R.string.hc_status_saturated, R.color.hc_status_none);
        // an empty or out-of-range pressure gives no result
        a.pressureInput.setText("");
        assertResult(a, "---", "---", 0, R.color.hc_status_none);
        a.pressureInput.setText("900");
        assertResult(a, "---", "---", 0, R.color.hc_status_none);
    }

    @Test
    public void connectedSubcoolingGaugeGivesSubcoolingOnBubbleCurve() {
        // the workbench has connected a 0x33 gauge (pressure and line temperature) and chose R407C for it
        String mac = "AA:BB:CC:DD:EE:01";
        // The gauge is added and connected through the service before the screen opens, so the
        // screen finds live values.
        StubGauge gauge = StubGauge.add(mac, '3', "PGW800");
        service.connect2(mac);
        BleHost.idle();
        // A raw value of 1180 shows as "118.0" and 100 tenths shows as "10.0".
        gauge.setPressureRaw(1180);
        gauge.setTemperatureTenths(100);

        // With the bubble flag set for R407C, 118 psi gives 15.6℃, and 15.6 − 10.0 = 5.6 is shown
        // as subcooling.
        HeatCoolActivity_ a = open(mac, "R407C", true, new Intent().putExtra("mac", mac).putExtra("deviceType", 0x33));
        assertEquals("118.0", a.pressureInput.getText().toString());
        assertEquals("10.0", a.temperatureInput.getText().toString());
        assertResult(a, "15.6℃", "5.6℃", R.string.hc_status_subcooling, R.color.hc_status_subcooling);
    }
}
