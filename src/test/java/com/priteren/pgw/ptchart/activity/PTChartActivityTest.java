package com.priteren.pgw.ptchart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PTChartActivityTest {

    private SmartBluetoothService service;

    @Before
    public void setUp() {
        BackgroundExecutor.setExecutor(Runnable::run);
        // the host's part: Bluetooth on, SmartBluetoothService ready for the BLE base class to bind
        service = BleHost.setUp(RuntimeEnvironment.getApplication());
    }

    private PTChartActivity_ open(String fluid, boolean hasBubble) {
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "preference_last_preferred_fluid", fluid);
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "preference_last_preferred_fluid_color", "#E0A3AE");
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "preference_last_preferred_fluid_has_bubble", hasBubble);
        PTChartActivity_ activity = Robolectric.buildActivity(PTChartActivity_.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pressureGivesSaturationTemperatureAndBack() {
        PTChartActivity_ activity = open("R410A", false);
        assertEquals("R410A", activity.refrigerantText.getText().toString());
        assertFalse(activity.bubbleSwitch.isEnabled());

        activity.pressureEdit.setText("118");
        assertEquals("4.4", activity.temperatureEdit.getText().toString());

        activity.temperatureEdit.setText("4.36");
        assertEquals(118f, Float.parseFloat(activity.pressureEdit.getText().toString()), 0.2f);

        // the rulers followed to row 126 (118 psi; rows start at -8 psi); scrolling one row up
        assertEquals(126, activity.pressureScale.getCurrentLineIndex());
        activity.pressureScale.setCurrentLineIndex(127);
        assertEquals("119.0", activity.pressureEdit.getText().toString());
        assertEquals("4.6", activity.temperatureEdit.getText().toString());
        assertEquals(127, activity.temperatureScale.getCurrentLineIndex());
    }

    @Test
    public void emptyAndOutOfRangeInput() {
        PTChartActivity_ activity = open("R410A", false);
        activity.pressureEdit.setText("118");
        activity.pressureEdit.setText("");
        assertEquals("", activity.temperatureEdit.getText().toString());
        activity.pressureEdit.setText("900");
        assertEquals("---", activity.temperatureEdit.getText().toString());
        activity.temperatureEdit.setText("120");
        assertEquals("---", activity.pressureEdit.getText().toString());
    }

    @Test
    public void bubbleSwitchForZeotropicFluid() {
        PTChartActivity_ activity = open("R407C", true);
        activity.pressureEdit.setText("118");
        assertEquals("21.3", activity.temperatureEdit.getText().toString());
        assertTrue(activity.bubbleSwitch.isEnabled());
        activity.bubbleSwitch.setChecked(true);
        assertEquals("15.6", activity.temperatureEdit.getText().toString());
        assertEquals(activity.getString(R.string.pt_bubble_point), activity.saturationLabel.getText().toString());
    }

    @Test
    public void unitPickersChangeShownUnits() {
        PTChartActivity_ activity = open("R410A", false);
        activity.pressureEdit.setText("118");

        activity.pressureUnitText.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(4);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("bar", activity.pressureUnitText.getText().toString());
        assertEquals(8.14f, Float.parseFloat(activity.pressureEdit.getText().toString()), 0.02f);
        assertEquals("4.4", activity.temperatureEdit.getText().toString());

        activity.temperatureUnitText.performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("℉", activity.temperatureUnitText.getText().toString());
        assertEquals("39.9", activity.temperatureEdit.getText().toString());
        // a typed pressure now gives ℉
        activity.pressureEdit.setText("8.14");
        assertEquals("39.9", activity.temperatureEdit.getText().toString());
    }

    @Test
    public void connectedGaugeReadingGivesSaturationTemperature() {
        String mac = "AA:BB:CC:DD:EE:03";
        // the workbench has connected the gauge and chosen R410A for it
        StubGauge gauge = StubGauge.add(mac, '0', "PGW500");
        service.connect2(mac);
        BleHost.idle();
        gauge.setPressureRaw(1180);
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), mac + "_last_preferred_fluid", "R410A");

        Intent intent = new Intent().putExtra("mac", mac).putExtra("type", 1).putExtra("deviceType", 0x30);
        PTChartActivity_ activity = Robolectric.buildActivity(PTChartActivity_.class, intent).setup().get();
        BleHost.idle();
        assertEquals("118.0", activity.pressureEdit.getText().toString());
        assertEquals("4.4", activity.temperatureEdit.getText().toString());

        // its refrigerant is chosen per gauge
        activity.findViewById(R.id.ll_refrigerant_select).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RefrigerantSelectActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(mac, started.getStringExtra("mac"));
        assertFalse(started.getBooleanExtra("fromMenu", true));
    }
}
