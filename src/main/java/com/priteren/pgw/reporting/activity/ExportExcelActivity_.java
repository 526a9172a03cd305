/*
 * Binds this screen's views and runs ExportExcelActivity's steps on fixed threads. Reading the
 * intent extra, the permission check and the success and failure handlers are posted to the UI
 * thread, while record loading and file export run on a background executor. onCreate registers
 * this object with its own view-change notifier, and setContentView then triggers onViewChanged.
 * onViewChanged looks up the toolbar, title and result views and calls checkLanguageChange to
 * start the chain. Throwables from the background tasks are passed to the default
 * uncaught-exception handler.
 */
package com.priteren.pgw.reporting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.priteren.pgw.reporting.model.ChartDataModel;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExportExcelActivity_ extends ExportExcelActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate, so listeners registered during
        // that time attach to this instance's notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the restore still notifies this instance's own notifier, which
        // calls onViewChanged.
        setContentView(R.layout.activity_export_excel);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void injectExtras_(Bundle savedInstanceState_) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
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
        // The views must be assigned before checkLanguageChange runs, because setupToolbar and the
        // result handlers use them.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        resultView = ((TextView) hasViews.internalFindViewById(R.id.tv_result));
        checkLanguageChange();
    }

    @Override
    void loadChartDataFromIntent() {
        // Runs on the UI thread because this step shows the progress dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExportExcelActivity_.super.loadChartDataFromIntent();
            }
        }, 0);
    }

    @Override
    void checkPermissionAndExport(final Activity runningActivity) {
        // This is called from the background loader, so it moves back to the UI thread to request
        // permissions.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExportExcelActivity_.super.checkPermissionAndExport(runningActivity);
            }
        }, 0);
    }

    @Override
    void onExportSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExportExcelActivity_.super.onExportSuccess();
            }
        }, 0);
    }

    @Override
    void onExportFailed() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExportExcelActivity_.super.onExportFailed();
            }
        }, 0);
    }

    @Override
    void loadRecordData(final List<ChartDataModel> list) {
        // Database lookups and JSON parsing run off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ExportExcelActivity_.super.loadRecordData(list);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void exportExcelFiles() {
        // File writing, including the one-second pauses between files, runs in the background; the
        // result handlers then post back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ExportExcelActivity_.super.exportExcelFiles();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
