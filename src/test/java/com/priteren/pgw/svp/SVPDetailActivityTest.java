/*
 * Runs the vacuum pump's detail screen against a StubGauge pump. open() repeats the user's steps
 * to reach it: add the pump on the workbench, connect it through the device manager, then tap its
 * card twice. It ends by sending one reading. The tests then click controls and check two things.
 * Each command reaches the pump's state (motor, units, interval, logger, name, stored records),
 * and the screen shows what the pump reports. Background work runs inline and BleHost.idle()
 * delivers pending Bluetooth traffic, so each step is finished before its assertions run.
 */
package com.priteren.pgw.svp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.stub.gauge.BleHost;
import com.priteren.pgw.stub.gauge.StubGauge;
import com.priteren.pgw.workbench.activity.DeviceManageActivityNew_;
import com.priteren.pgw.workbench.activity.MainActivity_;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The vacuum pump's detail screen against the stand-in pump: what it shows comes from the pump's
 * readings, and what it sends changes the pump.
 */
@RunWith(RobolectricTestRunner.class)
public class SVPDetailActivityTest {

    /**
     * The counter is static, so each test instance, created once per test, formats a different
     * last byte into its address. Gauges and records saved by earlier tests then never match this
     * test's address.
     */
    private static int pumps = 0x10;
    private final String MAC = String.format("AA:BB:CC:DD:EE:%02X", pumps++);
    private final Application app = RuntimeEnvironment.getApplication();
    private StubGauge pump;
    private ActivityController<SVPDetailActivity_> controller;
    private SVPDetailActivity_ activity;

    @Before
    public void setUp() {
        // Running @Background work inline on the test thread keeps database and command work in
        // step with the assertions.
        BackgroundExecutor.setExecutor(Runnable::run);
        BleHost.setUp(app);
        // BleHost must be set up before the pump is added so the pump can be found during the scan
        // that open() triggers.
        pump = StubGauge.add(MAC, '5', "SVP-7");
    }

    @After
    public void tearDown() {
        // The controller stays null when a test fails before open() builds the detail screen.
        if (controller != null) {
            controller.destroy(); // stops the screen's chart timer
        }
    }

    /** As a user does: adds the pump on the workbench, taps its card to connect, taps it again for the detail screen. */
    private void open() {
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        BleHost.idle();
        // Confirms the dialog the workbench shows once it has found the pump, which adds the pump
        // as a card.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        BleHost.idle();
        // Tapping the first card opens the device manager, whose started intent is replayed to
        // build that screen.
        row(main.get(), R.id.lv_mydevices, 0).performClick();
        ActivityController<DeviceManageActivityNew_> manage = Robolectric.buildActivity(DeviceManageActivityNew_.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        BleHost.idle();
        ((ListView) manage.get().findViewById(R.id.lv_devices)).performItemClick(null, 0, 0);
        manage.pause().stop();
        main.pause().resume();
        BleHost.idle();
        // The first tap on the card's content and the second lead to the detail screen being
        // started, per the steps above; idling after each lets the connection work finish.
        for (int tap = 0; tap < 2; tap++) {
            row(main.get(), R.id.lv_mydevices, 0).findViewById(R.id.ll_content).performClick();
            BleHost.idle();
        }
        controller = Robolectric.buildActivity(SVPDetailActivity_.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        activity = controller.get();
        BleHost.idle();
        // A fresh reading is sent after the screen is up, so its values come from the pump and not
        // from a default.
        pump.sendReading();
        BleHost.idle();
    }

    private static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // A ListView creates row views only during layout, so without measuring and laying it out
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a row of the latest single-choice list and confirms it. */
    private static void choose(int index) {
        // dialog() fetches the latest dialog each time, which is the single-choice list just
        // opened.
        dialog().setSelectedIndex(index);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        BleHost.idle();
    }

    @Test
    public void showsLiveValuesAndDrivesMotorUnitIntervalAndLogger() {
        open();
        // The pump's reading shows as 500 micron. After the switch to Torr below it shows as 0.5,
        // since 1 Torr is 1000 micron.
        assertEquals("500", text(R.id.tv_current_value));
        assertEquals("micron", text(R.id.tv_press_unit));

        activity.findViewById(R.id.iv_motor_status).performClick();
        // The motor toggle asks for confirmation; the motor starts only after the positive button.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        BleHost.idle();
        assertTrue(pump.motorOn());
        // pumping: the pump reports extraction going down
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_extraction_status).getVisibility());

        activity.findViewById(R.id.ll_press_unit).performClick();
        choose(2);
        assertEquals('1', pump.pressureUnit());
        assertEquals("Torr", text(R.id.tv_press_unit));
        assertEquals("0.5", text(R.id.tv_current_value));

        activity.findViewById(R.id.ll_logger_interval).performClick();
        choose(3);
        // Row 3 of the interval list is sent as the same index and shows as 30 seconds.
        assertEquals(3, pump.intervalIndex());
        assertEquals("30 S", text(R.id.tv_logger_interval));

        // The logger switch sends its command directly, with no dialog.
        activity.findViewById(R.id.sc_log_status).performClick();
        BleHost.idle();
        assertTrue(pump.loggerOn());

        // the settings screen gets the pump's temperature unit as shown
        activity.findViewById(R.id.tv_set).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SVPSettingActivity_.class.getName(), settings.getComponent().getClassName());
        assertEquals("℃", settings.getStringExtra("tempUnit"));
    }

    @Test
    public void renamesThePumpAndItsRecords() throws Exception {
        // The name is also stored in the device table and the record table; a record is inserted
        // beforehand so the rename has a stored record to update.
        TypedDao<BlueToothModel, Integer> devices = new TypedDao<>(app, BlueToothModel.class);
        TypedDao<BleRecordDataModel, Integer> records = new TypedDao<>(app, BleRecordDataModel.class);
        BleRecordDataModel record = new BleRecordDataModel();
        record.setMac(MAC);
        record.setName("SVP-7");
        records.insert(record);
        open();

        activity.findViewById(R.id.ll_device_name).performClick();
        // The rename dialog's input is filled in directly and confirmed; the pump, the label and
        // both tables must then all hold the new name.
        dialog().getInputEditText().setText("Pump A");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        BleHost.idle();
        assertEquals("Pump A", pump.name());
        assertEquals("Pump A", text(R.id.tv_device_name));
        assertEquals("Pump A", devices.queryByField("mac", MAC).get(0).getName());
        assertEquals("Pump A", records.queryByField("mac", MAC).get(0).getName());
    }

    @Test
    public void readsStoredRecordsIntoASavedRecordAndChartsThem() throws Exception {
        // two pages: the screen asks for the next page until it has the total
        for (int i = 0; i < 12; i++) {
            // Reading i is 4000 - i*100 at 5-second steps. The last one, i = 11, is 2900 at 55
            // seconds.
            pump.addRecord(String.format("2024-05-01 10:00:%02d", i * 5), 4000 - i * 100, 200);
        }
        open();
        activity.findViewById(R.id.ll_press_unit).performClick();
        // Row 3 switches the display to mbar, which sets the unit of the values read and charted
        // below.
        choose(3);
        assertEquals("mbar", text(R.id.tv_press_unit));
        activity.findViewById(R.id.tv_read_data).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the read dialog starts the paged read; the idle lets every page arrive before
        // the saved rows are queried.
        BleHost.idle();

        List<BleRecordDataModel> saved = new TypedDao<BleRecordDataModel, Integer>(app, BleRecordDataModel.class)
                .queryByField("mac", MAC);
        // the workbench, still open under this screen, hears the same pages and saves them too
        assertFalse(saved.isEmpty());
        int deviceId = new TypedDao<BlueToothModel, Integer>(app, BlueToothModel.class).queryByField("mac", MAC).get(0).getId();
        for (BleRecordDataModel record : saved) {
            assertEquals("deviceRecord", record.getDataSource());
            assertEquals(deviceId + "", record.getDeviceId());
            // All saved rows carry the same time, 55, the same span as from the first reading to
            // the last (11 gaps of 5 seconds).
            assertEquals(55, record.getRecordTime());
        }

        // "clear the pump's records?" - yes: the pump is cleared and the chart opens
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        BleHost.idle();
        // After the records are read, a second dialog asks whether to clear them on the pump.
        // Confirming it empties the pump and starts the chart screen.
        assertEquals(0, pump.recordCount());
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataChartActivity_.class.getName(), chart.getComponent().getClassName());
        // the data chart plots and lists the saved record
        DataChartActivity_ chartScreen = Robolectric.buildActivity(DataChartActivity_.class, chart).setup().get();
        LineDataSet set = (LineDataSet) ((LineChart) chartScreen.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        // All 12 readings from both pages end up in one data set.
        assertEquals(12, set.getEntryCount());
        // 2900 micron = 3.87 mbar, sent in tenths
        assertEquals(3.9f, set.getEntryForIndex(11).getY(), 0.001f);
        ListView list = chartScreen.findViewById(R.id.lv_data);
        // The list shows the same rounded value as the chart, followed by the unit text.
        assertEquals("3.9mbar", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.tv_data)).getText().toString());
    }

    @Test
    public void aFinishedJobRaisesANotification() {
        open();
        // The job-finished flag takes effect only with the next reading, so one is sent.
        pump.setJobFinished(true);
        pump.sendReading();
        BleHost.idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        assertEquals(app.getString(R.string.dialog_content_job_finished),
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
        // The screen stays open and shows a dialog alongside the notification.
        assertTrue(dialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
