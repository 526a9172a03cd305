/*
 * Extends AppPortalActivity to bind the layout's views into the parent's fields, attach click
 * handling, and move several parent methods onto specific threads. onCreate registers this object
 * as a view-change listener on its own notifier, which is installed only while the parent's
 * onCreate runs, and then sets the layout. Each setContentView overload then fires that notifier,
 * and onViewChanged looks up the views and ends with checkLanguageChange. prepareJobData and
 * checkAndUpload are posted to the UI thread. loadLocalData, packDeviceData and packJobData run on
 * BackgroundExecutor, and any throwable they raise goes to the default uncaught exception handler.
 */
package com.priteren.pgw.appportal.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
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

public final class AppPortalActivity_ extends com.priteren.pgw.appportal.activity.AppPortalActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_ and super.onCreate so that the registration in init_
        // attaches to this instance's notifier; restoring the previous notifier afterwards leaves
        // the shared static slot as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored, and the overridden setContentView
        // notifies this instance's notifier, so onViewChanged runs once the views exist.
        setContentView(R.layout.activity_app_portal);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type surfaces as a ClassCastException at the
        // assignment in onViewChanged, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is currently installed, which is
        // onViewChangedNotifier_ because onCreate installed it just before.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super means the view lookups in onViewChanged see the content that was
        // just set.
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
        // An id missing from the layout leaves its field null; only the three clickable views are
        // null-checked before listeners are attached.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        downloadButton = ((AppCompatImageView) hasViews.internalFindViewById(R.id.aciv_download));
        uploadButton = ((AppCompatImageView) hasViews.internalFindViewById(R.id.aciv_upload));
        deviceCountText = ((AppCompatTextView) hasViews.internalFindViewById(R.id.atv_device_count));
        jobCountText = ((AppCompatTextView) hasViews.internalFindViewById(R.id.atv_job_count));
        fileCountText = ((AppCompatTextView) hasViews.internalFindViewById(R.id.atv_file_count));
        // The log-out row is needed only for its click listener, so it stays a local variable.
        View view_rl_log_out = hasViews.internalFindViewById(R.id.rl_log_out);
        if (downloadButton != null) {
            downloadButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // All three clickable views call the same onViewClicked, which must tell them
                    // apart by view id.
                    AppPortalActivity_.this.onViewClicked(view);
                }

            });

        }
        if (uploadButton != null) {
            uploadButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppPortalActivity_.this.onViewClicked(view);
                }

            });

        }
        if (view_rl_log_out != null) {
            view_rl_log_out.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppPortalActivity_.this.onViewClicked(view);
                }

            });

        }
        // Runs last, after every field above has been assigned.
        checkLanguageChange();
    }

    @Override
    void prepareJobData(final String jobData) {
        // Posts the parent's work to the main thread with no delay, so a caller on any thread
        // reaches the parent's code on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppPortalActivity_.super.prepareJobData(jobData);
            }

        }, 0L);
    }

    @Override
    void checkAndUpload(final String localJobJsonArrayString, final String localDeviceJsonArrayString) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppPortalActivity_.super.checkAndUpload(localJobJsonArrayString, localDeviceJsonArrayString);
            }

        }, 0L);
    }

    @Override
    void loadLocalData() {
        // Runs the parent's loadLocalData off the UI thread; the caller returns before the work
        // finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {

                try {


                    AppPortalActivity_.super.loadLocalData();

                } catch (Throwable e) {

                    // Forwarding to the default handler keeps a failure from vanishing inside the
                    // executor and reports it like any uncaught exception.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);

                }
            }

        });
    }

    @Override
    void packDeviceData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {

                try {


                    // Same background pattern as loadLocalData.
                    AppPortalActivity_.super.packDeviceData();

                } catch (Throwable e) {

                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);

                }
            }

        });
    }

    @Override
    void packJobData(final String localDeviceJsonArrayString) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {

                try {


                    // The argument is final so the anonymous task can capture it for the parent
                    // call.
                    AppPortalActivity_.super.packJobData(localDeviceJsonArrayString);

                } catch (Throwable e) {

                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);

                }
            }

        });
    }

}
