/*
 * Checks the live trend screen, TrendChartActivity_, against a gauge served by StubGauge through
 * SmartBluetoothService. The first test connects the gauge before the screen opens and waits for
 * the chart's first point. The second test leaves the connected list empty and checks that the
 * screen connects the gauge itself. Each test destroys the screen at the end.
 */
package com.priteren.pgw.workbench.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.priteren.pgw.R;
import com.priteren.pgw.stub.gauge.BleHost;
import com.priteren.pgw.stub.gauge.StubGauge;
import com.smart.ble.service.SmartBluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The live trend chart plots the readings of a gauge the workbench has connected.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendChartActivityTest {

    private static final String MAC = "AA:BB:CC:DD:EE:07";

    @Test
    public void plotsTheLiveReadings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the workbench has connected the gauge before it opens the trend
        SmartBluetoothService service = BleHost.setUp(app);
        // connect2 connects before the screen exists, and setPressureRaw 1500 is what every later
        // frame reports.
        StubGauge gauge = StubGauge.add(MAC, '1', "PGW800");
        service.connect2(MAC);
        BleHost.idle();
        gauge.setPressureRaw(1500);

        Intent intent = new Intent(app, TrendChartActivity_.class).putExtra("mac", MAC).putExtra("deviceName", "PGW800")
                .putExtra("pressUnit", 48).putExtra("temperUnit", 48);
        ActivityController<TrendChartActivity_> controller = Robolectric.buildActivity(TrendChartActivity_.class, intent).setup();
        TrendChartActivity_ activity = controller.get();
        BleHost.idle();
        // the plot starts a second after the screen finds the gauge connected
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LineChart chart = activity.findViewById(R.id.chart_trend);
        // Points arrive from the screen's timer, so the loop waits up to 50 × 20 ms, idling
        // BleHost each time, until the first entry appears.
        for (int i = 0; i < 50 && chart.getData().getEntryCount() == 0; i++) {
            Thread.sleep(20);
            BleHost.idle();
        }
        LineDataSet set = (LineDataSet) chart.getData().getDataSetByIndex(0);
        assertTrue(set.getEntryCount() > 0);
        // Raw 1500 is in tenths, so the first point is at 150.0.
        assertEquals(150f, set.getEntryForIndex(0).getY(), 0.01f);
        controller.destroy(); // stops the screen's timer
    }

    @Test
    public void connectsTheGaugeWhenNoneIsConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartBluetoothService service = BleHost.setUp(app);
        StubGauge.add(MAC, '1', "PGW800");
        // connected once and dropped again, so the connected list is there but empty
        service.connect2(MAC);
        BleHost.idle();
        service.disconnect(MAC);
        BleHost.idle();
        // Connecting and then disconnecting the gauge gives the service an empty connected list,
        // which is the case this test covers.
        assertTrue(service.getConnectedAddresses().isEmpty());

        Intent intent = new Intent(app, TrendChartActivity_.class).putExtra("mac", MAC).putExtra("deviceName", "PGW800")
                .putExtra("pressUnit", 48).putExtra("temperUnit", 48);
        ActivityController<TrendChartActivity_> controller = Robolectric.buildActivity(TrendChartActivity_.class, intent).setup();
        BleHost.idle();
        // The screen's own connect for the "mac" extra has put the gauge in the connected list
        // once BleHost is idled.
        assertTrue(service.getConnectedAddresses().contains(MAC));
        controller.destroy();
    }
}
