/*
 * The start: what a phone does when the app's icon is tapped, with Robolectric as the phone. Not
 * app code. Starts the stand-in web server and a stand-in gauge, does the host's part (permissions,
 * Bluetooth on, the app's service registered for binding), opens the manifest's MAIN/LAUNCHER
 * activity (SplashActivity_, which opens MainActivity_), then acts as the user: accepts the privacy
 * policy, adds the gauge from the add-device screen and connects it. After each screen it prints
 * the texts the screen shows; at the end it writes a PNG of the workbench.
 *
 *   mvn -q test -Dtest=AppStart [-Dpgw.png=target/app-start.png]
 *
 * (The name does not match the test run's patterns, so a plain "mvn test" leaves it out.)
 */
package com.priteren.pgw.stub.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.priteren.pgw.stub.gauge.BleHost;
import com.priteren.pgw.stub.gauge.StubGauge;
import com.priteren.pgw.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    private static final String GAUGE = "AA:BB:CC:DD:EE:01";

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(URI.create(System.getProperty("pgw.server", "http://127.0.0.1:18089")).getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric grants these permissions outright, so no request dialog ever appears; on
            // a phone the location permissions are dangerous permissions that the user must accept
            // in a system prompt.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            BleHost.setUp(app);
            StubGauge gauge = StubGauge.add(GAUGE, '3', "PT800");
            gauge.setPressureRaw(1185);
            gauge.setTemperatureTenths(212);

            // the launcher: the manifest's MAIN/LAUNCHER activity
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = open(launch).get();
            ActivityController<? extends Activity> workbench = open(shadowOf(splash).getNextStartedActivity());
            Activity main = workbench.get();
            Dialog policy = ShadowDialog.getLatestDialog();
            print("Privacy policy", policy.getWindow().getDecorView());
            policy.findViewById(R.id.tv_ok).performClick();
            BleHost.idle();
            print("Workbench", main.getWindow().getDecorView());

            // + Add device: the add-device screen scans and lists the gauge; tap it
            ListView list = main.findViewById(R.id.lv_mydevices);
            layout(main);
            list.getChildAt(list.getChildCount() - 1).performClick();
            ActivityController<? extends Activity> adding = open(shadowOf(main).getNextStartedActivity());
            Activity manage = adding.get();
            print("Add device", manage.getWindow().getDecorView());
            ListView found = manage.findViewById(R.id.lv_devices);
            found.performItemClick(found.getChildAt(0), 0, 0);
            // On a phone, finishing an activity makes the system pause and stop it and resume the
            // activity beneath it. Robolectric's controllers do none of this by themselves, so the
            // next two lines step both lifecycles by hand.
            manage.finish();
            adding.pause().stop();
            workbench.pause().resume();
            BleHost.idle();

            // connect it and let it report for a few seconds
            layout(main);
            list.getChildAt(0).findViewById(R.id.itv_bluetooth).performClick();
            BleHost.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            BleHost.idle();
            print("Workbench", main.getWindow().getDecorView());
            png(main.getWindow().getDecorView(), new File(System.getProperty("pgw.png", "target/app-start.png")));
        } finally {
            server.stop();
        }
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        BleHost.idle();
        layout(controller.get());
        return controller;
    }

    private static void layout(Activity activity) {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /** The texts of the visible TextViews, top to bottom as the view tree has them. */
    private static void print(String title, View root) {
        System.out.println("=== " + title);
        collect(root);
    }

    private static void collect(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void png(View decor, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== PNG: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
