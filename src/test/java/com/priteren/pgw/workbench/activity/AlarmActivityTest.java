/*
 * Tests the per-device pressure alarm screen. The device's gauge type is read from preferences
 * under its address, and it decides which unit list is offered. The chosen units, the limits and
 * the on flags are stored under keys prefixed with that address. Saving checks that the low limit
 * is below the high one: a bad pair leaves the screen open with nothing stored, and a good pair
 * stores everything and finishes. Text that is only a decimal point is saved as 0.
 */
package com.priteren.pgw.workbench.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Pressure alarm settings per device, stored under the device's address where the workbench reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savesLimitsAndUnitsAndRefusesLowAboveHigh() {
        // The gauge type must be stored before the screen starts; type 52 makes both unit pickers
        // use the vacuum list.
        PreferenceUtils.putInt(app, MAC + "_type", 52);
        Intent intent = new Intent(app, AlarmActivity_.class).putExtra("DEVICE_ADDRESS", MAC).putExtra("DEVICE_NAME", "VGW");
        AlarmActivity_ activity = Robolectric.buildActivity(AlarmActivity_.class, intent).setup().get();

        // a vacuum gauge picks from the vacuum list; the pick sets both units at once
        activity.findViewById(R.id.tv_low_unit).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The selection callback is called directly with index 1, since the dialog's rows are not
        // laid out to be tapped.
        dialog.onItemSelected(dialog, new View(activity), 1, dialog.getItems().get(1), false);
        assertEquals("Torr", ((TextView) activity.findViewById(R.id.tv_high_unit)).getText().toString());
        // One pick sets both the low and high unit to code 49.
        assertEquals(49, PreferenceUtils.getInt(app, MAC + "_low_pressureUnit", 0));
        assertEquals(49, PreferenceUtils.getInt(app, MAC + "_high_pressureUnit", 0));

        // Both alarms are switched on so that both limits are checked and stored on save.
        activity.findViewById(R.id.sc_lowAlarm).performClick();
        activity.findViewById(R.id.sc_highAlarm).performClick();
        EditText low = activity.findViewById(R.id.et_low_pressure);
        ((EditText) activity.findViewById(R.id.et_high_pressure)).setText("20");
        low.setText("30");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Low 30 above high 20 is refused: a toast is shown and nothing is stored, not even the on
        // flag.
        assertEquals(app.getString(R.string.toast_alarm_value_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(PreferenceUtils.getBoolean(app, MAC + "_set_low_pressure", false));

        low.setText("5");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());
        // With low 5 below high 20 the save stores both limits and both flags, then closes the
        // screen.
        assertEquals(5f, PreferenceUtils.getFloat(app, MAC + "_low_pressure", 0f), 0f);
        assertEquals(20f, PreferenceUtils.getFloat(app, MAC + "_high_pressure", 0f), 0f);
        assertTrue(PreferenceUtils.getBoolean(app, MAC + "_set_low_pressure", false));
        assertTrue(PreferenceUtils.getBoolean(app, MAC + "_set_high_pressure", false));
    }

    @Test
    public void gauge96PicksTheHighUnitFromTheVacuumListAndSavesALoneDecimalPointAsZero() {
        // Gauge type 96 also offers the vacuum list for the high unit, with Torr at row 1.
        PreferenceUtils.putInt(app, MAC + "_type", 96);
        Intent intent = new Intent(app, AlarmActivity_.class).putExtra("DEVICE_ADDRESS", MAC).putExtra("DEVICE_NAME", "VGW");
        AlarmActivity_ activity = Robolectric.buildActivity(AlarmActivity_.class, intent).setup().get();

        activity.findViewById(R.id.tv_high_unit).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Torr", dialog.getItems().get(1).toString());

        ((EditText) activity.findViewById(R.id.et_low_pressure)).setText("-.");
        ((EditText) activity.findViewById(R.id.et_high_pressure)).setText(".");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());
        // The default of 1 in the read-back shows that the stored 0 came from the save and not
        // from a missing key.
        assertEquals(0f, PreferenceUtils.getFloat(app, MAC + "_low_pressure", 1f), 0f);
        assertEquals(0f, PreferenceUtils.getFloat(app, MAC + "_high_pressure", 1f), 0f);
    }
}
