/*
 * Subclass of ReportsExportActivity that binds its views and picks the thread for each loading
 * step. onCreate makes a per-instance notifier current, registers this activity, runs the parent
 * onCreate, restores the previous notifier and sets activity_reports_export. That triggers
 * onViewChanged, which assigns the toolbar, title and list, wires the export button and calls
 * checkLanguageChange. loadFromIntent, showList and prepareExportDir are queued on the main thread
 * while buildChartModels runs on a background executor, so database reads and JSON parsing stay
 * off the main thread while the adapter is still set on it.
 */
package com.priteren.pgw.reporting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportsExportActivity_
    extends ReportsExportActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which starts the unit and permission setup in
        // checkLanguageChange.
        setContentView(com.priteren.pgw.R.layout.activity_reports_export);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout exists; a later setContentView would rerun checkLanguageChange
        // and all its setup.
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
        toolbar = ((Toolbar) hasViews.internalFindViewById(com.priteren.pgw.R.id.toolbar));
        titleView = ((TextView) hasViews.internalFindViewById(com.priteren.pgw.R.id.tv_title));
        // The list is bound before checkLanguageChange below starts loading, so showList finds it
        // set.
        listView = ((ListView) hasViews.internalFindViewById(com.priteren.pgw.R.id.lv_line_chart));
        View view_ll_export = hasViews.internalFindViewById(com.priteren.pgw.R.id.ll_export);
        // The click listener is attached only if the layout contains ll_export.
        if (view_ll_export!= null) {
            view_ll_export.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportsExportActivity_.this.onExportClick(view);
                }

            });
        }
        checkLanguageChange();
    }

    @Override
    void loadFromIntent() {
        // Queued on the main thread, so the intent read and dialog show run after the current
        // callback returns.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportsExportActivity_.super.loadFromIntent();
            }

        }
        , 0L);
    }

    @Override
    void showList() {
        // buildChartModels calls this from a background thread; queuing it here keeps the adapter
        // and dialog changes on the main thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportsExportActivity_.super.showList();
            }

        }
        , 0);
    }

    @Override
    void prepareExportDir(final Activity activity) {
        // activity is final so the Runnable can capture it.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportsExportActivity_.super.prepareExportDir(activity);
            }

        }
        , 0);
    }

    @Override
    void buildChartModels() {
        // Database queries and Gson parsing run here off the main thread; any Throwable goes to
        // the process default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            @SuppressWarnings("try")
            public void execute() {
                try {
                    ReportsExportActivity_.super.buildChartModels();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
