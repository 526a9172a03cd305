/*
 * Binds the add-or-edit-job layout to EditJobsActivity's view fields and moves its load and save
 * steps between threads. onCreate registers this instance with its own OnViewChangedNotifier, and
 * setContentView fires it. onViewChanged then fills the fields, wires the two tabs and two buttons
 * to onViewClick, and calls checkLanguageChange. EditJobsActivity calls its steps through
 * overridable methods, so each override here picks the thread. The database steps
 * (loadCurrentSessions, loadAvailableSessions, updateJobSettings, saveSessions) run on
 * BackgroundExecutor. The steps that touch views or finish the activity (loadJob,
 * showCurrentSessions, showAvailableSessions, onUpdateResult, onSaveResult) are posted to the main
 * thread, so the chain alternates between the two.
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

public final class EditJobsActivity_
    extends EditJobsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that carries the listener added in initInjection and is fired by each
     * setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this notifier
        // must be installed before initInjection and the earlier one put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the override below, which starts the whole load chain via
        // checkLanguageChange.
        setContentView(R.layout.activity_add_or_edit_job);
    }

    /**
     * Each overload re-fires onViewChanged. That reruns checkLanguageChange, which rebuilds the
     * DAOs, empties every list and reloads the job.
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
     * Adds this activity as a listener to the notifier onCreate has just installed. The Bundle is
     * not read.
     */
    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * This is an unchecked cast, so a widget of another class fails at the explicit cast in
     * onViewChanged rather than here.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Views are bound before any listener is set and before checkLanguageChange, because that
     * method reads the button labels and colours the tab widgets right away. Fields for ids
     * missing from the layout stay null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        jobNameEdit = ((MaterialEditText) hasViews.internalFindViewById(R.id.et_job_name));
        customerEdit = ((MaterialEditText) hasViews.internalFindViewById(R.id.et_customer));
        dispatchEdit = ((MaterialEditText) hasViews.internalFindViewById(R.id.et_dispatch));
        purchaseOrderEdit = ((MaterialEditText) hasViews.internalFindViewById(R.id.et_purchase_order));
        notesEdit = ((MaterialEditText) hasViews.internalFindViewById(R.id.et_notes));
        jobInfoIcon = ((IconTextView) hasViews.internalFindViewById(R.id.itv_job_info));
        jobInfoTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_job_info));
        jobSessionsIcon = ((IconTextView) hasViews.internalFindViewById(R.id.itv_job_sessions));
        jobSessionsTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_job_sessions));
        jobInfoContent = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_job_info_content));
        jobSessionsContent = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_job_sessions_content));
        currentSessionsList = ((ListView) hasViews.internalFindViewById(R.id.lv_current_sessions));
        availableSessionsList = ((ListView) hasViews.internalFindViewById(R.id.lv_available_sessions));
        loadProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_load));
        currentDeleteButton = ((Button) hasViews.internalFindViewById(R.id.btn_current_delete));
        availableAddButton = ((Button) hasViews.internalFindViewById(R.id.btn_available_add));
        View view_job_info = hasViews.internalFindViewById(R.id.ll_job_info);
        View view_job_sessions = hasViews.internalFindViewById(R.id.ll_job_sessions);
        // Only these four views are null-checked before a listener is attached. All four go to
        // onViewClick, which branches on the view id.
        if (view_job_info !=null) {
            view_job_info.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditJobsActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (view_job_sessions !=null) {
            view_job_sessions.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditJobsActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (currentDeleteButton != null) {
            currentDeleteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditJobsActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (availableAddButton != null) {
            availableAddButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditJobsActivity_.this.onViewClick(view);
                }

            }
            );
        }
        checkLanguageChange();
    }

    /**
     * Posted even though checkLanguageChange already runs on the main thread. Reading the intent
     * and filling the form therefore happen in a later main-loop pass, after onViewChanged has
     * returned.
     */
    @Override
    void loadJob() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditJobsActivity_ .super.loadJob();
            }
        }
        ,0);
    }

    /**
     * Reached from the background thread at the end of loadCurrentSessions. The queried list is
     * handed to the main thread through the captured variable.
     */
    @Override
    void showCurrentSessions(final List<BleRecordDataModel> queryData) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditJobsActivity_ .super.showCurrentSessions(queryData);
            }
        }
        ,0);
    }

    /**
     * Reached from the background thread at the end of loadAvailableSessions. The list edits and
     * the progress-bar change then run on the main thread.
     */
    @Override
    void showAvailableSessions(final List<BleRecordDataModel> queryData) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditJobsActivity_ .super.showAvailableSessions(queryData);
            }
        }
        ,0);
    }

    /**
     * Receives the row count from the background update. On the main thread it either starts
     * saveSessions or shows the failure toast.
     */
    @Override
    void onUpdateResult(final int result) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditJobsActivity_ .super.onUpdateResult(result);
            }
        }
        ,0);
    }

    /**
     * Posted because the result leads to a toast and, on success, finish, both of which run on the
     * main thread here.
     */
    @Override
    void onSaveResult(final int result) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditJobsActivity_ .super.onSaveResult(result);
            }
        }
        ,0);
    }

    /**
     * Started on the main thread by loadJob. The query runs here, and its result returns through
     * the showCurrentSessions override. A Throwable goes to the default uncaught exception
     * handler.
     */
    @Override
    void loadCurrentSessions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditJobsActivity_.super.loadCurrentSessions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Called from showCurrentSessions and from the delete button. Each call starts its own
     * background task, and each result ends in a posted showAvailableSessions.
     */
    @Override
    void loadAvailableSessions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditJobsActivity_.super.loadAvailableSessions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * The menu handler returns right after starting this task, so the options event is consumed
     * before the database update finishes.
     */
    @Override
    void updateJobSettings(final JobSettingsModel jobSettings) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditJobsActivity_.super.updateJobSettings(jobSettings);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Started on the main thread by onUpdateResult. It reads originalSessions and currentSessions
     * and writes every session row on the background thread, then reports through the posted
     * onSaveResult.
     */
    @Override
    void saveSessions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditJobsActivity_.super.saveSessions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
