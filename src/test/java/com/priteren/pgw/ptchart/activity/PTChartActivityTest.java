/*
 * Drives PTChartActivity_ under Robolectric to check several behaviours: the pressure–temperature
 * lookup in both directions, unit switching, the bubble switch, a connected gauge filling the
 * pressure field, and the ScaleView rulers. Each test seeds the last preferred fluid and bubble
 * flag under a key prefix before the activity is built. The prefix is "preference" when no gauge
 * is named, or the gauge's MAC when the intent carries one. Edits to one field are read back from
 * the other field and from the ruler row.
 */
package com.priteren.pgw.ptchart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.view.View;
import android.view.View.MeasureSpec;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.stub.gauge.BleHost;
import com.priteren.pgw.stub.gauge.StubGauge;
import com.smart.ble.service.SmartBluetoothService;
import com.smart.ruler.ScaleView;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PTChartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can connect a gauge through connect2 before opening the chart.
     */
    private SmartBluetoothService service;

    @Before
    public void setUp() {
        // Makes AndroidAnnotations background tasks run at once on the calling thread, so their
        // results are in place by the time a test asserts.
        BackgroundExecutor.setExecutor(Runnable::run);
        // the host's part: Bluetooth on, SmartBluetoothService ready for the BLE base class to bind
        service = BleHost.setUp(app);
    }

    /**
     * The preferences are written before buildActivity because setup() runs the lifecycle that
     * reads them. Each key joins the prefix to a fixed suffix, for example
     * "preference_last_preferred_fluid". BleHost.idle() afterwards lets pending Bluetooth work
     * settle before the caller checks fields.
     */
    private PTChartActivity_ open(String prefix, String fluid, boolean hasBubble, Intent intent) {
        PreferenceUtils.putString(app, prefix + "_last_preferred_fluid", fluid);
        PreferenceUtils.putBoolean(app, prefix + "_last_preferred_fluid_has_bubble", hasBubble);
        PTChartActivity_ activity = Robolectric.buildActivity(PTChartActivity_.class, intent).setup().get();
        BleHost.idle();
        return activity;
    }

    /**
     * Opens a unit dialog by clicking its label, selects the entry at the given index in the
     * latest dialog, and confirms with the positive button.
     */
    private static void pick(View unitView, int index) {
        unitView.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(index);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void pressureAndTemperatureLookupsWithRulersAndUnits() {
        PTChartActivity_ a = open("preference", "R410A", false, new Intent());
        assertEquals("R410A", text(a.refrigerantText));
        assertFalse(a.bubbleSwitch.isEnabled());

        a.pressureEdit.setText("118");
        // Forward lookup: 118 psi of R410A gives 4.4 in the default temperature unit.
        assertEquals("4.4", text(a.temperatureEdit));
        // the rulers followed to row 126 (rows start at -8 psi); one row up is 119 psi
        assertEquals(126, a.pressureScale.getCurrentLineIndex());
        a.pressureScale.setCurrentLineIndex(127);
        assertEquals("119.0", text(a.pressureEdit));
        assertEquals("4.6", text(a.temperatureEdit));
        assertEquals(127, a.temperatureScale.getCurrentLineIndex());
        // Reverse lookup: 4.36 lands back within 0.2 of the 118 psi it came from.
        a.temperatureEdit.setText("4.36");
        assertEquals(118f, Float.parseFloat(text(a.pressureEdit)), 0.2f);

        // Entry 4 switches pressure to bar and converts the shown value in place: 118 × 0.0689 ≈
        // 8.14 bar.
        pick(a.pressureUnitText, 4);
        assertEquals("bar", text(a.pressureUnitText));
        assertEquals(8.14f, Float.parseFloat(text(a.pressureEdit)), 0.02f);
        // After entry 1 the result reads 39.9, which is 4.4 °C in °F (4.4 × 1.8 + 32 ≈ 39.9), so
        // 8.14 bar lands on the same row as 118 psi.
        pick(a.temperatureUnitText, 1);
        a.pressureEdit.setText("8.14");
        assertEquals("39.9", text(a.temperatureEdit));

        // an empty field clears the other one, a value outside the table shows "---"
        a.pressureEdit.setText("");
        assertEquals("", text(a.temperatureEdit));
        // With bar and the second temperature unit now in force, 90 bar and 250 degrees both lie
        // outside the R410A table.
        a.pressureEdit.setText("90");
        assertEquals("---", text(a.temperatureEdit));
        a.temperatureEdit.setText("250");
        assertEquals("---", text(a.pressureEdit));
    }

    @Test
    public void bubbleSwitchForZeotropicFluid() {
        // The flag stored under the prefix marks R407C as having a bubble point, which enables the
        // switch. Unchecked, 118 psi gives 21.3; checking the switch moves the same pressure to
        // 15.6 and relabels the saturation row.
        PTChartActivity_ a = open("preference", "R407C", true, new Intent());
        a.pressureEdit.setText("118");
        assertEquals("21.3", text(a.temperatureEdit));
        a.bubbleSwitch.setChecked(true);
        assertEquals("15.6", text(a.temperatureEdit));
        assertEquals(a.getString(R.string.pt_bubble_point), text(a.saturationLabel));
    }

    @Test
    public void connectedGaugeReadingGivesSaturationTemperature() {
        // the workbench has connected the gauge and chosen R410A for it
        String mac = "AA:BB:CC:DD:EE:03";
        // The gauge is registered and connected through the service, and idling lets the
        // connection finish before the chart opens.
        StubGauge gauge = StubGauge.add(mac, '0', "PGW500");
        service.connect2(mac);
        BleHost.idle();
        // A raw value of 1180 reads as 118.0 psi, one tenth of a psi per unit.
        gauge.setPressureRaw(1180);

        Intent intent = new Intent().putExtra("mac", mac).putExtra("type", 1).putExtra("deviceType", 0x30);
        // The MAC doubles as the preference prefix, so the fluid set here belongs to this gauge
        // only.
        PTChartActivity_ a = open(mac, "R410A", false, intent);
        assertEquals("118.0", text(a.pressureEdit));
        assertEquals("4.4", text(a.temperatureEdit));

        // its refrigerant is chosen per gauge
        a.findViewById(R.id.ll_refrigerant_select).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(RefrigerantSelectActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(mac, started.getStringExtra("mac"));
        assertFalse(started.getBooleanExtra("fromMenu", true));
    }

    @Test
    public void rulersKeepTheirRowThroughLayoutAndARestore() {
        PTChartActivity_ a = open("preference", "R410A", false, new Intent());
        // laying the rulers out picks no row
        assertEquals("", text(a.pressureEdit));
        assertEquals(0, a.pressureScale.getCurrentLineIndex());
        // after a rotation the state comes back before the first layout
        a.pressureScale.setCurrentLineIndex(60);
        Parcelable saved = a.pressureScale.onSaveInstanceState();
        // A freshly inflated ruler from the same layout gets the saved state before it is ever
        // measured. The 320×72 layout that follows must keep row 60 rather than reset it.
        ScaleView restored = a.getLayoutInflater().inflate(R.layout.activity_chart_pt, null).findViewById(R.id.sv_pres);
        restored.onRestoreInstanceState(saved);
        restored.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(72, MeasureSpec.EXACTLY));
        restored.layout(0, 0, 320, 72);
        assertEquals(60, restored.getCurrentLineIndex());
    }

    /**
     * Native graphics mode gives real text measurement, which the drawText override below relies
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRulerBuiltInCodeFollowsItsSettingsAndStaysInView() {
        ScaleView ruler = new ScaleView(app);
        ruler.setScaleSize(100);
        // setScaleSize(100) yields 101 labels, both ends included. With start 5 and step 2, the
        // last label is 5 + 100 × 2 = 205.
        assertEquals(101, ruler.getScaleItems().size());
        ruler.setStartLineValue(5);
        assertEquals("5", ruler.getScaleItems().get(0));
        ruler.setStepValue(2);
        assertEquals("205", ruler.getScaleItems().get(100));
        // wrap_content keeps within the parent, so the marker stays at the visible middle
        ruler.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(480, MeasureSpec.AT_MOST));
        // Under AT_MOST 320 the measured width is capped at the 320 px the parent offers.
        assertEquals(320, ruler.getMeasuredWidth());
        ruler.layout(0, 0, 320, ruler.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        ruler.draw(new Canvas(bitmap));
        // an upright ruler draws its first label inside the label column
        ruler.setOrientation(1);
        ruler.setTextSize(24);
        List<Float> lefts = new ArrayList<>();
        // This Canvas subclass records each label's left edge by treating x as the label's centre,
        // so the first label must start at or right of zero.
        ruler.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String label, float x, float y, Paint paint) {
                lefts.add(x - paint.measureText(label) / 2);
            }
        });
        assertTrue(lefts.get(0) >= 0);
    }
}
