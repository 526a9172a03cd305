/*
 * Subclass of SVPDetailActivity that binds its detail views and moves four of its methods onto
 * other threads. After onCreate sets activity_svp_detail, onViewChanged fills the toolbar, chart,
 * text, layout, icon and switch fields and then calls onFirstLinkClicked. saveRecords and
 * updateDeviceName run their inherited bodies on a background executor. onRecordsSaved and
 * showRenameResult run theirs on the main thread, so calls to them from any thread end up on the
 * main thread.
 */
package com.priteren.pgw.svp;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.github.mikephil.charting.charts.LineChart;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SVPDetailActivity_
    extends SVPDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in restoreState must happen while this instance's notifier is current; the
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_svp_detail);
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
        toolbarSubtitle = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        lineChart = ((LineChart) hasViews.internalFindViewById(R.id.chart_trend));
        renameLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_device_name));
        deviceNameText = ((TextView) hasViews.internalFindViewById(R.id.tv_device_name));
        finishTimeText = ((TextView) hasViews.internalFindViewById(R.id.tv_finish_time));
        motorButton = ((ImageView) hasViews.internalFindViewById(R.id.iv_motor_status));
        oilTempText = ((TextView) hasViews.internalFindViewById(R.id.tv_oil_temper_status));
        shellTempText = ((TextView) hasViews.internalFindViewById(R.id.tv_shell_status));
        unitLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_press_unit));
        vacuumValueText = ((TextView) hasViews.internalFindViewById(R.id.tv_press_unit));
        readDataButton = ((TextView) hasViews.internalFindViewById(R.id.tv_read_data));
        settingsLayout = ((TextView) hasViews.internalFindViewById(R.id.tv_set));
        intervalLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_logger_interval));
        intervalText = ((TextView) hasViews.internalFindViewById(R.id.tv_logger_interval));
        pressureText = ((TextView) hasViews.internalFindViewById(R.id.tv_current_value));
        extractionIcon = ((ImageView) hasViews.internalFindViewById(R.id.iv_extraction_status));
        extractionEmptyText = ((TextView) hasViews.internalFindViewById(R.id.tv_extraction_status));
        leakageText = ((TextView) hasViews.internalFindViewById(R.id.tv_leakage_level));
        logSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.sc_log_status));
        // Called only after every field above is assigned, so it can use any of them.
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
    void onRecordsSaved(final int count) {
        // Posts the inherited onRecordsSaved to the main thread with no delay. The caller returns
        // at once, and count is captured for the later run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SVPDetailActivity_.super.onRecordsSaved(count);
            }

        }, 0);
    }

    @Override
    void showRenameResult(final int resId) {
        // Same main-thread hand-off for showRenameResult, with resId captured as a final value.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SVPDetailActivity_.super.showRenameResult(resId);
            }

        }, 0);
    }

    @Override
    void saveRecords() {
        // Runs the inherited saveRecords on the background executor, with an empty id and serial
        // and a delay of 0. Callers return before the work finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SVPDetailActivity_.super.saveRecords();
                } catch (Throwable e) {
                    // A throwable is passed to the default uncaught-exception handler rather than
                    // being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateDeviceName() {
        // Same background hand-off and error routing for updateDeviceName.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SVPDetailActivity_.super.updateDeviceName();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
