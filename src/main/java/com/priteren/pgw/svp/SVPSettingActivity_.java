/*
 * Subclass of SVPSettingActivity that sets activity_svp_setting as its content and binds the
 * device-name, alarm, temperature-limit, unit, hold-time, interval and logging-switch views. It
 * then calls onFirstLinkClicked. Each setContentView variant notifies this instance, so the fields
 * are bound again whenever the content changes. updateDeviceName is moved onto a background
 * executor and showRenameResult onto the main thread.
 */
package com.priteren.pgw.svp;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SVPSettingActivity_
    extends SVPSettingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier must be current while restoreState registers the listener; the
        // earlier notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_svp_setting);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        deviceNameView = ((TextView) hasViews.internalFindViewById(R.id.tv_device_name));
        alarmPressureView = ((TextView) hasViews.internalFindViewById(R.id.tv_alarm_value));
        oilTempLowView = ((TextView) hasViews.internalFindViewById(R.id.tv_oil_temper_low));
        oilTempHighView = ((TextView) hasViews.internalFindViewById(R.id.tv_oil_temper_up));
        shellTempLowView = ((TextView) hasViews.internalFindViewById(R.id.tv_shell_temper_low));
        shellTempHighView = ((TextView) hasViews.internalFindViewById(R.id.tv_shell_temper_up));
        pressureUnitView = ((TextView) hasViews.internalFindViewById(R.id.tv_press_unit));
        tempUnitView = ((TextView) hasViews.internalFindViewById(R.id.tv_temper_unit));
        holdTimeView = ((TextView) hasViews.internalFindViewById(R.id.tv_hold_time));
        intervalView = ((TextView) hasViews.internalFindViewById(R.id.tv_logger_interval));
        logSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.sc_log_status));
        // Runs only after every field above is assigned.
        onFirstLinkClicked();
    }

    /**
     * Ignores the bundle; it only registers this instance as the view-change listener.
     */
    private void restoreState(Bundle androidAnnotationsBundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        return ((T) findViewById(viewId));
    }

    @Override
    void showRenameResult(final int resId) {
        // Posts the inherited showRenameResult to the main thread with no delay, so it can be
        // called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SVPSettingActivity_.super.showRenameResult(resId);
            }

        }, 0);
    }

    @Override
    void updateDeviceName() {
        // Runs the inherited updateDeviceName on a background thread and returns at once. A
        // throwable from it is handed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SVPSettingActivity_.super.updateDeviceName();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
