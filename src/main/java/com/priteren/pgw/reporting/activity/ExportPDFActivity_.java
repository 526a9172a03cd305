/*
 * Subclass of ExportPDFActivity that binds its views once the layout is set and picks the thread
 * each hook runs on. onCreate makes a per-instance notifier current, registers this activity with
 * it, runs the parent onCreate, restores the previous notifier and then sets activity_export_pdf.
 * Each setContentView variant then fires onViewChanged, which looks up the toolbar, title and
 * status views and calls checkLanguageChange. readIntentData and the three result callbacks are
 * queued on the main thread, while loadRecordData and generatePdfFiles run on a background
 * executor.
 */
package com.priteren.pgw.reporting.activity;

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

public final class ExportPDFActivity_
    extends ExportPDFActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that the setContentView overrides use to call onViewChanged on this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only around injectExtras_ and super.onCreate, so the
        // registration in injectExtras_ lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the view fields stay null until this
        // line triggers onViewChanged.
        setContentView(com.priteren.pgw.R.layout.activity_export_pdf);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through the HasViews interface.
        return super.findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the views exist so onViewChanged can find them; any later
        // setContentView rebinds the fields and reruns checkLanguageChange.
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
        // A lookup gives null when the layout lacks the id, and the cast passes that null through.
        toolbar = ((Toolbar) hasViews.internalFindViewById(com.priteren.pgw.R.id.toolbar));
        titleView = ((TextView) hasViews.internalFindViewById(com.priteren.pgw.R.id.tv_title));
        statusText = ((TextView) hasViews.internalFindViewById(com.priteren.pgw.R.id.tv_result));
        // Called last so that all three fields are already assigned when it runs.
        checkLanguageChange();
    }

    @Override
    void readIntentData() {
        // Queued on the main thread with no delay, so the parent body runs from the main looper
        // after the caller returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExportPDFActivity_.super.readIntentData();
            }

        }
        , 0L);
    }

    @Override
    void onExportSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExportPDFActivity_.super.onExportSuccess();
            }

        }
        , 0L);
    }

    @Override
    void onExportFailed(final String path) {
        // path is final so the queued Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExportPDFActivity_.super.onExportFailed(path);
            }

        }
        , 0L);
    }

    @Override
    void onNoData() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExportPDFActivity_.super.onNoData();
            }

        }
        , 0L);
    }

    @Override
    void loadRecordData(final List<ChartDataModel> chartModels) {
        // Runs the parent load off the main thread; any Throwable is handed to the process default
        // uncaught exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            @SuppressWarnings("try")
            public void execute() {
                try {
                    ExportPDFActivity_.super.loadRecordData(chartModels);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void generatePdfFiles() {
        // Same background wrapping as loadRecordData, keeping PDF generation off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            @SuppressWarnings("try")
            public void execute() {
                try {
                    ExportPDFActivity_.super.generatePdfFiles();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
