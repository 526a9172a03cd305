/*
 * Runs the pump's settings screen against a StubGauge pump. The intent's extras supply the
 * address, name and display units. Each wheel pick or list choice is sent as a command, and the
 * pump's stored alarms, hold time, units and interval are checked. The screen must show the values
 * read back from the pump. A low temperature limit that is not below the high one is refused
 * before any command is sent.
 */
package com.priteren.pgw.svp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.pgw.R;
import com.priteren.pgw.stub.gauge.BleHost;
import com.priteren.pgw.stub.gauge.StubGauge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The vacuum pump's settings screen against the stand-in pump: each setting is sent to the pump and
 * shown back from the pump's own settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SVPSettingActivityTest {

    private static final String MAC = "AA:BB:CC:DD:EE:06";
    private final Application app = RuntimeEnvironment.getApplication();
    private SVPSettingActivity_ activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view, turns the wheel picker it opens to the value and confirms. */
    private void pick(int id, String value) {
        activity.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker wheel = (NumberPicker) shadowOf(dialog).getView();
        // The wheel's position is found by looking up the shown text in its displayed values, so
        // the value must match a wheel entry exactly.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BleHost.idle();
    }

    /** Clicks the view and confirms the given row of the list it opens. */
    private void choose(int id, int index) {
        activity.findViewById(id).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The selected row is set directly and then confirmed, as a tap on it would do.
        dialog.setSelectedIndex(index);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        BleHost.idle();
    }

    @Test
    public void settingsGoToThePumpAndShowBack() {
        BleHost.setUp(app);
        // The pump is added before the screen starts, so the screen's first read of its settings
        // gets an answer.
        StubGauge pump = StubGauge.add(MAC, '5', "SVP-7");
        Intent intent = new Intent(app, SVPSettingActivity_.class).putExtra("mac", MAC).putExtra("deviceName", "SVP-7")
                .putExtra("pressUnit", 0x36).putExtra("tempUnit", "℃");
        activity = Robolectric.buildActivity(SVPSettingActivity_.class, intent).setup().get();
        BleHost.idle();
        // Both oil limits are shown from the pump's own settings once the read has been idled
        // through.
        assertEquals("-10 ℃", text(R.id.tv_oil_temper_low));
        assertEquals("60 ℃", text(R.id.tv_oil_temper_up));

        pick(R.id.tv_oil_temper_up, "70");
        // Temperatures go to the pump in tenths: 70 ℃ is stored as 700 in alarm slot 3.
        assertEquals(700, pump.alarms()[3]);
        assertEquals("70 ℃", text(R.id.tv_oil_temper_up));
        // a low limit not below the high one is refused and not sent
        int sent = pump.commands().size();
        pick(R.id.tv_oil_temper_low, "70");
        assertEquals(app.getString(R.string.low_limit_more_up_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, pump.commands().size());
        assertEquals("-10 ℃", text(R.id.tv_oil_temper_low));
        pick(R.id.tv_shell_temper_low, "5");
        // The shell low limit goes to slot 4 in the same tenths: 5 becomes 50.
        assertEquals(50, pump.alarms()[4]);

        pick(R.id.tv_alarm_value, "30.0");
        // Picking 30.0 sets the first two alarm slots to 30 and 3.
        assertArrayEquals(new int[]{30, 3}, Arrays.copyOf(pump.alarms(), 2));
        assertEquals("30.0 micron", text(R.id.tv_alarm_value));

        pick(R.id.tv_hold_time, "30");
        assertEquals(30, pump.holdMinutes());
        assertEquals("30 min", text(R.id.tv_hold_time));

        choose(R.id.tv_temper_unit, 1);
        assertEquals('1', pump.temperatureUnit());
        assertEquals("℉", text(R.id.tv_temper_unit));
        // A unit change also redraws the limits: 70 ℃ becomes 70 × 9/5 + 32 = 158 ℉.
        assertEquals("158 ℉", text(R.id.tv_oil_temper_up));

        choose(R.id.tv_logger_interval, 6);
        assertEquals(6, pump.intervalIndex());
        // Row 6 of the interval list is sent as index 6 and shown as 5 minutes.
        assertEquals("5 Min", text(R.id.tv_logger_interval));
        activity.findViewById(R.id.sc_log_status).performClick();
        BleHost.idle();
        assertTrue(pump.loggerOn());
    }
}
