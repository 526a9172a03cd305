/*
 * Runs the workbench end to end under Robolectric: the splash screen, the policy dialog, and a
 * PT800 added and connected through BleHost and StubGauge. It covers live readings and the unit,
 * interval, record, rename and remove actions, then the subview cards, recording, the pressure
 * alarm, screenshots and the drawer. Shared helpers build MainActivity_ through a kept controller,
 * lay out the list so rows exist, tap through MaterialDialogs, and push a gauge reading followed
 * by BleHost.idle(). Results are checked on screen and in the database through two TypedDao
 * instances. Preferences keyed by the MAC set the fluid, the rate timing and the alarm limits for
 * each gauge.
 */
package com.priteren.pgw.workbench.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.appportal.activity.AppPortalActivity_;
import com.priteren.pgw.appportal.activity.LoginActivity_;
import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.ptchart.activity.PTChartActivity_;
import com.priteren.pgw.stub.gauge.BleHost;
import com.priteren.pgw.stub.gauge.StubGauge;
import com.priteren.pgw.widget.MySwipeLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowVibrator;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * The workbench as the app starts it (splash, then MainActivity_), against the stand-in gauge.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Identifies the gauge and prefixes its preference keys.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private TypedDao<BlueToothModel, Integer> devices;
    private TypedDao<BleRecordDataModel, Integer> records;
    /**
     * Kept so tests can drive the workbench's lifecycle, as addGauge and the alarm test do.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;
    private StubGauge gauge;

    @Before
    public void setUp() throws Exception {
        // Runs AndroidAnnotations background tasks synchronously, so tests see their effects
        // without waiting.
        BackgroundExecutor.setExecutor(Runnable::run);
        BleHost.setUp(app);
        // These DAOs read the same tables the workbench writes, so stored devices and records can
        // be checked directly.
        devices = new TypedDao<>(app, BlueToothModel.class);
        records = new TypedDao<>(app, BleRecordDataModel.class);
    }

    /**
     * After setup the latest dialog is the policy dialog; tv_ok accepts it and tv_cancel declines
     * it. Idling before and after lets Bluetooth work and the button's effects complete.
     */
    private void start(int policyButton) {
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        activity = controller.get();
        BleHost.idle();
        ShadowDialog.getLatestDialog().findViewById(policyButton).performClick();
        BleHost.idle();
    }

    /**
     * Measures and lays out the list at 1080×1920 so its child views exist. getChildAt counts
     * visible children, which for these short lists equals the adapter position.
     */
    private View row(int position) {
        activity.listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        activity.listView.layout(0, 0, 1080, 1920);
        return activity.listView.getChildAt(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        BleHost.idle();
    }

    /**
     * A MySwipeLayout card reacts to taps on its surface view, not on the layout itself.
     */
    private static void tapCard(View cards, int id) {
        ((MySwipeLayout) cards.findViewById(id)).getSurfaceView().performClick();
        BleHost.idle();
    }

    /** Opens a row's action menu and taps through the list dialogs. */
    private void menu(int position, int... path) {
        tap(row(position), R.id.ll_content);
        pick(path);
    }

    /**
     * Short class names are relative to the app package, for example
     * .ptchart.activity.PTChartActivity_.
     */
    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps entries of the list dialogs that open one after the other. */
    private static void pick(int... path) {
        for (int index : path) {
            MaterialDialog d = dialog();
            // Calls the dialog's item callback as a tap on that entry would. The dialog is fetched
            // again on each step because a pick may open the next one.
            d.onItemSelected(d, new View(d.getContext()), index, d.getItems().get(index), false);
            BleHost.idle();
        }
    }

    /** Chooses an entry of the latest single-choice dialog and confirms. */
    private static void choose(int index) {
        dialog().setSelectedIndex(index);
        ok();
    }

    private static void ok() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        BleHost.idle();
    }

    /**
     * Raw pressure is in tenths of psi, so 1234 shows as 123.4; the idle delivers the sent reading
     * to the UI.
     */
    private void reading(int pressureRaw) {
        gauge.setPressureRaw(pressureRaw);
        gauge.sendReading();
        BleHost.idle();
    }

    /** A PT800 (pressure and temperature) added through the add-device screen the list footer opens. */
    private void addGauge() throws Exception {
        start(R.id.tv_ok);
        gauge = StubGauge.add(MAC, '3', "PT800");
        // With no stored device, row 0 is the list footer, which opens the add-device screen.
        View footer = row(0);
        footer.performClick();
        ActivityController<DeviceManageActivityNew_> manage =
                Robolectric.buildActivity(DeviceManageActivityNew_.class, shadowOf(activity).getNextStartedActivity()).setup();
        BleHost.idle();
        ListView found = manage.get().deviceListView;
        assertEquals("PT800", text(found.getAdapter().getView(0, null, found), R.id.tv_device_name));
        // Tapping the found gauge adds it. Pausing the add screen, then pausing and resuming the
        // workbench, lets the workbench show the new device.
        found.performItemClick(null, 0, 0);
        manage.pause().stop();
        controller.pause().resume();
        BleHost.idle();
    }

    private void connectedGauge() throws Exception {
        addGauge();
        tap(row(0), R.id.itv_bluetooth);
        // Connects the added gauge and delivers a first reading of 100.0 psi.
        reading(1000);
    }

    @Test
    public void splashOpensTheWorkbenchAndDecliningThePolicyLeaves() {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // The splash hands over to MainActivity_ and finishes at once.
        assertEquals(MainActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Declining the policy finishes the workbench; a fresh start that accepts it stays open
        // with its title.
        start(R.id.tv_cancel);
        assertTrue(activity.isFinishing());
        start(R.id.tv_ok);
        assertEquals("Workbench", text(activity.toolbar, R.id.tv_title));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addedGaugeConnectsAndShowsLiveReadings() throws Exception {
        addGauge();
        // The stored row for the added device carries the workbench flag and type 3.
        assertEquals(3, devices.queryByField("add_to_workBench", "true").get(0).getType());
        assertEquals("PT800: PT800", text(row(0), R.id.tv_device_name));
        tap(row(0), R.id.itv_bluetooth);
        assertTrue(gauge.connected());
        gauge.setTemperatureTenths(215);
        reading(1234);
        // One PT800 shows as two rows: row 0 is pressure in psi, and row 1 is temperature, where
        // 215 tenths shows as 21.5 ℃.
        assertEquals("123.4", text(row(0), R.id.tv_pressure));
        assertEquals("psi", text(row(0), R.id.tv_pressure_unit));
        assertEquals("21.5", text(row(1), R.id.tv_pressure));
        assertEquals("℃", text(row(1), R.id.tv_pressure_unit));
        // Entry 0 of row 0's action menu disconnects the gauge.
        menu(0, 0);
        assertFalse(gauge.connected());
    }

    @Test
    public void deviceActionsChangeTheGaugeAndTheStoredDevice() throws Exception {
        connectedGauge();
        // Entry 1 opens the unit choice. Entry 4 sets the gauge's pressure unit to '4', and the
        // row shows bar only after the next reading.
        menu(0, 1);
        choose(4);
        assertEquals('4', gauge.pressureUnit());
        reading(100);
        assertEquals("bar", text(row(0), R.id.tv_pressure_unit));
        menu(1, 1);
        choose(1);
        assertEquals('1', gauge.temperatureUnit());
        // The path 3 then 2 reaches the interval setting, and choosing entry 3 sets the gauge's
        // interval index to 3.
        menu(0, 3, 2);
        choose(3);
        assertEquals(3, gauge.intervalIndex());
        gauge.addRecord("2024-01-02 10:00:00", 1000, 200);
        gauge.addRecord("2024-01-02 10:30:00", 1100, 210);
        // The two records are 30 minutes apart. Downloading them through path 3, 1 saves one
        // deviceRecord whose recordTime is that span in seconds, 1800.
        menu(0, 3, 1);
        ok();
        List<BleRecordDataModel> saved = records.queryAll();
        assertEquals(1, saved.size());
        assertEquals("deviceRecord", saved.get(0).getDataSource());
        assertEquals(1800, saved.get(0).getRecordTime());
        // The second confirmation clears the gauge's stored records.
        ok();
        assertEquals(0, gauge.recordCount());
        // Entry 6 renames the device; the new name appears once the next reading refreshes the
        // row.
        menu(0, 6);
        dialog().getInputEditText().setText("Bench1");
        ok();
        reading(100);
        assertEquals("PT800: Bench1", text(row(0), R.id.tv_device_name));
        // Removing the temperature row leaves two adapter items. The stored device keeps the new
        // name, and its type changes from 3 to 1.
        menu(1, 4);
        ok();
        assertEquals(2, activity.listView.getAdapter().getCount());
        BlueToothModel stored = devices.queryByField("mac", MAC).get(0);
        assertEquals("Bench1", stored.getName());
        assertEquals(1, stored.getType());
    }

    @Test
    public void subviewCardsFollowTheReadings() throws Exception {
        connectedGauge();
        // The PT card reads its fluid from this MAC's preference.
        PreferenceUtils.putString(app, MAC + "_last_preferred_fluid", "R410A");
        tap(row(0), R.id.itv_angle_down);
        // Selecting all ten entries of the multi-choice dialog shows every card under row 0.
        dialog().setSelectedIndices(new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        ok();
        View cards = row(0).findViewById(R.id.ll_subview);
        // Readings go 100.0, 150.0, 120.0 psi: the rise shows the up arrow and the fall the down
        // arrow, the last rate being (120.0 − 150.0) / 2 s = −15 psi/s.
        for (int raw : new int[]{1000, 1500, 1200}) {
            // the rate is taken over the time since the last sample: two seconds ago
            PreferenceUtils.putLong(app, MAC + "_RocTime", System.currentTimeMillis() - 2000);
            reading(raw);
            if (raw == 1500) {
                assertEquals(View.VISIBLE, cards.findViewById(R.id.itv_roc_up).getVisibility());
            }
        }
        assertEquals(View.VISIBLE, cards.findViewById(R.id.itv_roc_down).getVisibility());
        assertTrue(text(cards, R.id.tv_roc).endsWith(" psi/s"));
        // Min and max keep the extremes of the three readings.
        assertEquals("100.0", text(cards, R.id.tv_min_pressure));
        assertEquals("150.0", text(cards, R.id.tv_max_pressure));
        tap(cards, R.id.itv_hold_refresh);
        // Refreshing the hold captures the current 120.0.
        assertEquals("120.0", text(cards, R.id.tv_hold_pressure));
        assertEquals("R410A", text(cards, R.id.tv_pt_refrigerant));
        // At 120 psi R410A saturates at 4.8, and the card beside it shows 4.8 − 20.0 = −15.2
        // against the 20.0 temperature.
        assertEquals("4.8", text(cards, R.id.tv_pt_temperature));
        assertEquals("-15.2", text(cards, R.id.tv_sc_temperature));
        assertEquals("20.0", text(cards, R.id.tv_temp));
        tapCard(cards, R.id.sl_alt);
        choose(4);
        // Entry 4 switches the alternate card to bar.
        assertEquals("6.89", text(cards, R.id.tv_alt_pressure));
        assertEquals("bar", text(cards, R.id.tv_alt_pressureUnit));
        tap(cards, R.id.itv_time_start);
        assertEquals(View.VISIBLE, cards.findViewById(R.id.itv_time_pause).getVisibility());
        tap(cards, R.id.itv_synTime_refresh);
        // Syncing the time sends a command whose third byte is 6, read from the last command the
        // gauge received.
        assertEquals(6, gauge.commands().get(gauge.commands().size() - 1)[2]);
        tap(cards, R.id.itv_get_time);
        // The first ten characters of the shown time match the gauge's clock.
        assertEquals(gauge.clock().substring(0, 10), text(cards, R.id.tv_time).substring(0, 10));
        tapCard(cards, R.id.sl_roc);
        assertEquals(".workbench.activity.TrendChartActivity_", started());
        tapCard(cards, R.id.sl_pt);
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(".ptchart.activity.PTChartActivity_", chart.getComponent().getShortClassName());
        // closing a screen opened from a card leaves the workbench's gauges connected and live
        Robolectric.buildActivity(PTChartActivity_.class, chart).setup().pause().stop().destroy();
        reading(1300);
        // A raw 1300 still arrives as 130.0 after the chart's full lifecycle.
        assertEquals("130.0", text(row(0), R.id.tv_pressure));
        tapCard(cards, R.id.sl_sc);
        assertEquals(".heatandcool.activity.HeatCoolActivity_", started());
    }

    @Test
    public void temperatureCardMinAndMaxAreTheLowestAndHighestReadings() throws Exception {
        connectedGauge();
        // The temperature row's cards reuse the pressure cards' view ids. Readings of 21.2, 25.0
        // and 18.0 leave 18.0 as min and 25.0 as max.
        tap(row(1), R.id.itv_angle_down);
        dialog().setSelectedIndices(new Integer[]{0, 1});
        ok();
        for (int tenths : new int[]{212, 250, 180}) {
            gauge.setTemperatureTenths(tenths);
            reading(1000);
        }
        View cards = row(1).findViewById(R.id.ll_subview);
        assertEquals("18.0", text(cards, R.id.tv_min_pressure));
        assertEquals("25.0", text(cards, R.id.tv_max_pressure));
    }

    /**
     * The record item toggles: the first call starts sampling and the second stops it and saves.
     * Twenty 10 ms sleeps with idling give the timer thread time to sample and the main thread
     * time to handle the sample.
     */
    private List<BleRecordDataModel> recordBriefly() throws Exception {
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.menu_record));
        // the first sample is taken at once, on the recording timer's thread
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            BleHost.idle();
        }
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.menu_record));
        return records.queryAll();
    }

    @Test
    public void recordMenuSamplesConnectedGaugesAndSavesOnStop() throws Exception {
        connectedGauge();
        reading(1500);
        List<BleRecordDataModel> saved = recordBriefly();
        assertEquals(1, saved.size());
        assertEquals("phoneRecord", saved.get(0).getDataSource());
        // the gauge's pressure and temperature entries give one sample per tick
        assertEquals(1, saved.get(0).getPressureJson().split("\"pressure\":150.0").length - 1);
    }

    @Test
    public void recordMenuSamplesADeviceListedForTemperatureOnly() throws Exception {
        // A type-2 device flagged for the workbench is stored before start, so it is listed
        // without going through the add screen.
        BlueToothModel stored = new BlueToothModel();
        stored.setMac(MAC);
        stored.setName("PT500");
        stored.setType(2);
        stored.setAdd_to_workBench("true");
        devices.insert(stored);
        start(R.id.tv_ok);
        gauge = StubGauge.add(MAC, '2', "PT500");
        tap(row(0), R.id.itv_bluetooth);
        reading(1500);
        List<BleRecordDataModel> saved = recordBriefly();
        assertEquals(1, saved.size());
        assertEquals(MAC, saved.get(0).getMac());
    }

    @Test
    public void readingPastTheLimitRaisesTheAlarmAndNormalEndsIt() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the test can reach each alarm's player; the
        // second alarm uses a new one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        connectedGauge();
        // Alarm settings keyed by the MAC: the high-pressure check is on, at 150 in unit '0'.
        PreferenceUtils.putBoolean(app, MAC + "_set_high_pressure", true);
        PreferenceUtils.putFloat(app, MAC + "_high_pressure", 150f);
        PreferenceUtils.putInt(app, MAC + "_high_pressureUnit", '0');
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // A reading of 200.0 psi exceeds 150 and raises the notification, vibration, sound and
        // dialog; 100.0 psi ends all four.
        reading(2000);
        assertEquals("High pressure alarm", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // a channel, without which Android 8+ shows nothing
        assertNotNull(manager.getNotificationChannel(notifications.getAllNotifications().get(0).getChannelId()));
        assertTrue(vibrator.isVibrating());
        assertTrue(players.get(0).isPlaying());
        MaterialDialog alarmDialog = dialog();
        assertTrue(alarmDialog.isShowing());
        reading(1000);
        assertEquals("Pressure back to normal", notifications.getAllNotifications().get(1).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(vibrator.isVibrating());
        assertFalse(alarmDialog.isShowing());
        assertFalse(players.get(0).isPlaying());
        // leaving the workbench during an alarm ends it too
        reading(2000);
        assertTrue(players.get(1).isPlaying());
        // Destroying the workbench during the second alarm stops its vibration and its player.
        controller.pause().stop().destroy();
        assertFalse(vibrator.isVibrating());
        assertFalse(players.get(1).isPlaying());
    }

    @Test
    public void screenshotMenuPassesTheScreenToTheSaveScreen() {
        start(R.id.tv_ok);
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.menu_screenshot));
        BleHost.idle();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenshotSaveActivity_.class.getName(), save.getComponent().getClassName());
        byte[] png = save.getByteArrayExtra("bitmap");
        // The PNG passed as the bitmap extra is as wide as the window's decor view.
        assertEquals(activity.getWindow().getDecorView().getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void cloudWhileLoggedInHandsOverToThePortal() {
        start(R.id.tv_ok);
        // With the login flag set, LoginActivity_ forwards straight to the portal.
        PreferenceUtils.putBoolean(app, "preference_success_login", true);
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_cloud, 0);
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(AppPortalActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // the login screen is done, so Back from the portal returns to the workbench
        assertTrue(login.isFinishing());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndExitLeaves() {
        start(R.id.tv_ok);
        // items and screens are parallel arrays: each drawer entry must start the screen at the
        // same index.
        int[] items = {R.id.nav_chart, R.id.nav_heat_cool, R.id.nav_cloud, R.id.nav_job, R.id.nav_report, R.id.nav_screenshot, R.id.nav_set, R.id.nav_help};
        String[] screens = {".ptchart.activity.PTChartActivity_", ".heatandcool.activity.HeatCoolActivity_", ".appportal.activity.LoginActivity_",
                ".jobsettings.activity.SavedJobsActivity_", ".reporting.activity.ReportsActivity_", ".screenshot.activity.ScreenshotActivity_",
                ".setting.activity.SettingActivity_", ".help.activity.HelpActivity_"};
        for (int i = 0; i < items.length; i++) {
            activity.navigationView.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i], started());
        }
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        // exit ends the process (System.exit); stop it there so the test run goes on
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // Confirms the exit dialog.
            ok();
        } catch (SecurityException exited) {
            // finish() came first
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }
}
