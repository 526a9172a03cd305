/*
 * Extends MainActivity to bind its views and move selected methods onto a chosen thread. View
 * binding uses the same notifier pattern as the alarm screen and ends by calling initData. Eight
 * overrides hand the parent's version to UiThreadExecutor with zero delay, and six run it as a
 * BackgroundExecutor task. The parent's body for each of these therefore runs on that chosen
 * thread whichever thread makes the call.
 */
package com.priteren.pgw.workbench.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the five fields and then calls
        // initData.
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        statusText = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        navigationView = ((NavigationView) hasViews.internalFindViewById(R.id.nav_view));
        listView = ((ListView) hasViews.internalFindViewById(R.id.lv_mydevices));
        // initData runs only after all five fields are set, and again if the content view is
        // replaced.
        initData();
    }

    @Override
    void confirmClearRecords(final int position, final String PID) {
        // Arguments are final so the Runnable can capture them; the parent's body runs on the main
        // thread through UiThreadExecutor with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // MainActivity_.super runs the parent's body directly; calling the method on this
                // would re-enter the override and queue the work again.
                MainActivity_.super.confirmClearRecords(position, PID);
            }
        }
        , 0);
    }

    @Override
    void setupDeviceAdapter() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.setupDeviceAdapter();
            }
        }
        , 0);
    }

    @Override
    void populateDeviceList(final List<BlueToothModel> blueDevices) {
        // The list reference is captured, not copied, so the parent sees the list's contents as
        // they are when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.populateDeviceList(blueDevices);
            }
        }
        , 0);
    }

    @Override
    void checkWorkBenchNavItem() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.checkWorkBenchNavItem();
            }
        }
        , 0);
    }

    @Override
    void onDeviceDeleted(final int position, final BlueToothDataModel tBlueDevice, final boolean showDialog, final View viewToRestore) {
        // The view to restore is passed through unchanged to the parent on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.onDeviceDeleted(position, tBlueDevice, showDialog, viewToRestore);
            }
        }
        , 0);
    }

    @Override
    void applyRename(final int position, final int deviceType, final BlueToothDataModel blueToothDataModel, final MaterialDialog dialog) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.applyRename(position, deviceType, blueToothDataModel, dialog);
            }
        }
        , 0);
    }

    @Override
    void takeScreenshot() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.takeScreenshot();
            }
        }
        , 0);
    }

    @Override
    void openScreenshotPreview() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.openScreenshotPreview();
            }
        }
        , 0);
    }

    @Override
    void saveRecordData() {
        // The parent's body runs as a BackgroundExecutor task rather than on the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.saveRecordData();
                } catch (Throwable e) {
                    // Anything thrown, errors included, is passed to the default
                    // uncaught-exception handler with the worker thread, so failures reach that
                    // handler rather than stopping at this catch.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void saveDeviceRecordData(final BlueToothDataModel blueToothModel) {
        // The same background hand-off and error reporting as saveRecordData, applied to one
        // device's model.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.saveDeviceRecordData(blueToothModel);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void loadWorkBenchDevices() {
        // Because this body runs off the main thread, any view change it makes must go through a
        // main-thread method such as the UI-posting overrides in this class.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.loadWorkBenchDevices();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void deleteBlueDevice(final BlueToothDataModel tBlueDevice, final View viewToRestore) {
        // The view passed in is only captured here; this task does not touch it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.deleteBlueDevice(tBlueDevice, viewToRestore);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void renameDevice(final BlueToothDataModel blueToothModel, final int position, final MaterialDialog dialog) {
        // The dialog is captured and passed to the parent's body on the worker thread; any view
        // work on it needs a main-thread method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.renameDevice(blueToothModel, position, dialog);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void saveDeviceInfo(final BlueToothDataModel blueToothModel) {
        // The last background override; the model is captured by reference, like the other
        // arguments in this class.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.saveDeviceInfo(blueToothModel);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
