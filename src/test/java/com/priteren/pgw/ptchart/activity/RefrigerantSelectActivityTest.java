/*
 * Robolectric tests for the refrigerant picker: its favourites and library tabs, starring a fluid,
 * the tip dialog, and a per-gauge choice that the P/T chart then reads. Rows are found by name
 * through rowOf rather than by fixed position. The main looper is idled after each tab change or
 * star, so the reloaded list is the one read. A gauge's choice is stored in preferences with the
 * gauge MAC as prefix, and that is how the chart finds it.
 */
package com.priteren.pgw.ptchart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.stub.gauge.BleHost;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RefrigerantSelectActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs @Background work inline so the list is loaded during setup.
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    private static RefrigerantSelectActivity_ open(Intent intent) {
        RefrigerantSelectActivity_ activity = Robolectric.buildActivity(RefrigerantSelectActivity_.class, intent).setup().get();
        // Drains work posted to the main looper during setup, so the adapter is filled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds every row with getView and returns the first whose name text matches. If none does,
     * it throws an AssertionError naming the fluid, which fails the test.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_ref_name)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void favouritesAndLibraryTabsAndStarring() {
        RefrigerantSelectActivity_ activity = open(new Intent().putExtra("fromMenu", true));
        // The favourites tab shows first with 4 entries; the library tab lists 8.
        assertEquals(4, activity.refrigerantList.getAdapter().getCount());

        activity.libraryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, activity.refrigerantList.getAdapter().getCount());

        // star R32 in the library: it is stored and shows in the favourites
        int r32 = rowOf(activity.refrigerantList, "R32");
        // Clicks the star inside the built R32 row; after the switch back, favourites grow from 4
        // to 5.
        activity.refrigerantList.getAdapter().getView(r32, null, activity.refrigerantList).findViewById(R.id.itv_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.favoriteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, activity.refrigerantList.getAdapter().getCount());
        // Called only for its throw: fails the test if R32 is missing from the favourites.
        rowOf(activity.refrigerantList, "R32");

        activity.findViewById(R.id.itv_tip).performClick();
        // The tip icon must open a dialog that is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void choiceForGaugeIsReadBackByPtChart() {
        String mac = "AA:BB:CC:DD:EE:02";
        RefrigerantSelectActivity_ activity = open(new Intent().putExtra("mac", mac).putExtra("fromMenu", false));
        int r407c = rowOf(activity.refrigerantList, "R407C");
        // performItemClick with a null view still calls the item click listener for that position.
        activity.refrigerantList.performItemClick(null, r407c, r407c);
        assertEquals("R407C", activity.selectedRefrigerantText.getText().toString());
        assertEquals("R407C", PreferenceUtils.getString(app, mac + "_last_preferred_fluid", null));
        // The choice is saved in three keys under the MAC prefix: name, colour and bubble flag.
        assertEquals("#B86125", PreferenceUtils.getString(app, mac + "_last_preferred_fluid_color", null));
        assertTrue(PreferenceUtils.getBoolean(app, mac + "_last_preferred_fluid_has_bubble", false));

        // the P/T chart opened for that gauge shows the choice (BleHost: the host's part for its BLE base)
        BleHost.setUp(app);
        PTChartActivity_ chart = Robolectric.buildActivity(PTChartActivity_.class,
                new Intent().putExtra("mac", mac).putExtra("type", 1).putExtra("deviceType", 0x30)).setup().get();
        assertEquals("R407C", chart.refrigerantText.getText().toString());
        assertTrue(chart.bubbleSwitch.isEnabled());
    }
}
