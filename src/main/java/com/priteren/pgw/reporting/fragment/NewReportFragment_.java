/*
 * Subclass that supplies the threading the load chain relies on. Each UI-step override wraps the
 * super call in a Runnable posted through UiThreadExecutor, and each load-step override submits
 * the super call to BackgroundExecutor, passing any Throwable to the default uncaught exception
 * handler. It also keeps the inflated view for internalFindViewById and swaps the
 * OnViewChangedNotifier around onCreate. The fragment has to be created as this subclass for the
 * split to apply; the plain class runs every step on the calling thread.
 */
package com.priteren.pgw.reporting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;
import com.priteren.pgw.reporting.model.JobAndRecordModel;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewReportFragment_
    extends NewReportFragment
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is active only while init_ and super.onCreate run, and the previous one is
        // restored afterwards, so registrations made during creation go to this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups outside that span find
        // nothing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped here so a destroyed view is not kept alive by the fragment.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    void loadAdapters() {
        // Even when called from the UI thread, as setupViews does, the work is posted and runs
        // later rather than inline.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NewReportFragment_.super.loadAdapters();
            }

        }
        , 0);
    }

    @Override
    void handleJobs(final List<JobSettingsModel> models) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NewReportFragment_.super.handleJobs(models);
            }

        }
        , 0);
    }

    @Override
    void applyJobRecords(final List<JobAndRecordModel> modelList) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NewReportFragment_.super.applyJobRecords(modelList);
            }

        }
        , 0);
    }

    @Override
    void applyRecords(final List<BleRecordDataModel> modelList) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NewReportFragment_.super.applyRecords(modelList);
            }

        }
        , 0);
    }

    @Override
    void loadJobs() {
        // The load runs off the UI thread; a failure is sent to the default uncaught exception
        // handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NewReportFragment_.super.loadJobs();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void buildJobRecords(final List<JobSettingsModel> jobs) {
        // Runs all the per-job record queries off the UI thread and then posts the result back
        // through applyJobRecords.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NewReportFragment_.super.buildJobRecords(jobs);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadRecords() {
        // Loads the flat record table off the UI thread; handleJobs and applyJobRecords both end
        // by calling this.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NewReportFragment_.super.loadRecords();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
