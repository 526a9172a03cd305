/*
 * Adds view binding and thread dispatch to AddJobsActivity through the AndroidAnnotations runtime.
 * onCreate installs this instance's OnViewChangedNotifier while the superclass is created, then
 * sets the add-or-edit-job layout. Each setContentView overload fires the notifier, which calls
 * onViewChanged. That method looks up the widgets into the inherited fields, routes clicks on the
 * two tab containers and the two buttons to handleClick, and runs checkLanguageChange. Four
 * overrides post the inherited method to the main thread and three run it on BackgroundExecutor,
 * so a call to any of them returns at once and the real work happens later on the chosen thread.
 */
package com.priteren.pgw.jobsettings.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;
import com.joanzapata.iconify.widget.IconTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddJobsActivity_
    extends AddJobsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that holds the listener registered in initInjection and is fired after
     * every setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the static current one and returns the earlier one.
        // The registration in initInjection goes to whichever notifier is current, so it must run
        // between this call and the restore below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notifier has already been restored, but this still reaches this instance's listener,
        // because the setContentView overrides fire onViewChangedNotifier_ directly. This call is
        // what binds the views and triggers checkLanguageChange.
        setContentView(R.layout.activity_add_or_edit_job);
    }

    /**
     * Every overload fires the notifier after the layout changes, so any layout swap looks up all
     * view fields again and reruns checkLanguageChange.
     */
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

    /**
     * Adds this activity as a listener to the currently installed notifier, which onCreate has
     * just set to onViewChangedNotifier_. The Bundle is not read.
     */
    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * This is an unchecked cast, so the caller's target type decides T. A widget of another class
     * fails with ClassCastException at the explicit cast in onViewChanged, not here.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Fields are assigned without null checks, so an id missing from the layout leaves that field
     * null. Only the four views that receive click listeners are checked first.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        jobNameInput = ((MaterialEditText) hasViews.internalFindViewById(R.id.et_job_name));
        customerInput = ((MaterialEditText) hasViews.internalFindViewById(R.id.et_customer));
        dispatchInput = ((MaterialEditText) hasViews.internalFindViewById(R.id.et_dispatch));
        purchaseOrderInput = ((MaterialEditText) hasViews.internalFindViewById(R.id.et_purchase_order));
        notesInput = ((MaterialEditText) hasViews.internalFindViewById(R.id.et_notes));
        jobInfoTabIcon = ((IconTextView) hasViews.internalFindViewById(R.id.itv_job_info));
        jobInfoTabText = ((TextView) hasViews.internalFindViewById(R.id.tv_job_info));
        jobSessionsTabIcon = ((IconTextView) hasViews.internalFindViewById(R.id.itv_job_sessions));
        jobSessionsTabText = ((TextView) hasViews.internalFindViewById(R.id.tv_job_sessions));
        jobInfoPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_job_info_content));
        jobSessionsPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_job_sessions_content));
        selectedList = ((ListView) hasViews.internalFindViewById(R.id.lv_current_sessions));
        availableList = ((ListView) hasViews.internalFindViewById(R.id.lv_available_sessions));
        loadingBar = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_load));
        // primaryButton is bound to the btn_current_delete id and secondaryButton to
        // btn_available_add.
        primaryButton = ((Button) hasViews.internalFindViewById(R.id.btn_current_delete));
        secondaryButton = ((Button) hasViews.internalFindViewById(R.id.btn_available_add));
        View view_job_info = hasViews.internalFindViewById(R.id.ll_job_info);
        View view_job_sessions = hasViews.internalFindViewById(R.id.ll_job_sessions);
        // All four listeners call the same handleClick with the clicked view as argument.
        if (view_job_info !=null) {
            view_job_info.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddJobsActivity_.this.handleClick(view);
                }

            }
            );
        }
        if (view_job_sessions !=null) {
            view_job_sessions.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddJobsActivity_.this.handleClick(view);
                }

            }
            );
        }
        if (primaryButton!= null) {
            primaryButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddJobsActivity_.this.handleClick(view);
                }

            }
            );
        }
        if (secondaryButton != null) {
            secondaryButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddJobsActivity_.this.handleClick(view);
                }

            }
            );
        }
        // Runs last, after every field and listener is in place, so it can use any bound view.
        checkLanguageChange();
    }

    /**
     * Posts the inherited setUpAdapters to the main thread with no delay. The caller returns
     * before it runs, whatever thread the caller is on.
     */
    @Override
    void setUpAdapters() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddJobsActivity_ .super.setUpAdapters();
            }
        }
        ,0);
    }

    /**
     * queryData is captured by reference, so the main thread receives the same list object that
     * was passed in. Changes made to it before the post runs are visible there.
     */
    @Override
    void refreshAvailableList(final List<BleRecordDataModel> queryData) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddJobsActivity_ .super.refreshAvailableList(queryData);
            }
        }
        ,0);
    }

    /**
     * Both counts are captured as final ints in the posted task.
     */
    @Override
    void handleSaveResult(final int jobsCount, final int sessionsCount) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddJobsActivity_ .super.handleSaveResult(jobsCount, sessionsCount);
            }
        }
        ,0);
    }

    @Override
    void onSessionsSaved(final int saveResult) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddJobsActivity_ .super.onSessionsSaved(saveResult);
            }
        }
        ,0);
    }

    /**
     * Runs the inherited method on a BackgroundExecutor thread and returns at once. Any Throwable
     * is passed to the default uncaught exception handler instead of being lost inside the
     * executor.
     */
    @Override
    void loadAvailableSessions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AddJobsActivity_.super.loadAvailableSessions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * The job model is captured by reference and saved on the background thread, so changes made
     * to it afterwards on the caller's side may or may not be seen.
     */
    @Override
    void saveJobSettings(final JobSettingsModel jobSettings) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AddJobsActivity_.super.saveJobSettings(jobSettings);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Same background dispatch as the other two, with the job id captured as a final int.
     */
    @Override
    void saveSessionsForJob(final int jobId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AddJobsActivity_.super.saveSessionsForJob(jobId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
