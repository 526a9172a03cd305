/*
 * Binds SavedJobsActivity's views and moves its data steps onto the right threads. onCreate
 * registers this object as a view-change listener, then setContentView inflates the layout and
 * notifies it, so onViewChanged looks up the four views and calls afterViews. Database steps
 * (loadJobs, deleteJob, removeJobRow) run on BackgroundExecutor. Steps that touch views or the
 * list (showJobs, onRecordsUnlinked, onJobRowRemoved) are posted to the UI thread, so each delete
 * switches threads four times.
 */
package com.priteren.pgw.jobsettings.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SavedJobsActivity_
  extends SavedJobsActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // This activity's notifier is made current while injectExtras_ registers the listener, then
    // the previous one is restored; setContentView must follow, or onViewChanged never runs and
    // the view fields stay null.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    injectExtras_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_saved_jobs);
  }

  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    // Gives onViewChanged a HasViews lookup backed by the activity's own findViewById.
    return findViewById(id);
  }

  private void injectExtras_(Bundle savedInstanceState)
  {
    // Registers on whichever notifier is current, which onCreate has just set to this activity's
    // notifier; the Bundle is not read.
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies, so each new content view rebinds the fields and runs
    // afterViews again.
    this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Each cast expects the layout's view of that id to have this type; a different type throws
    // ClassCastException here.
    this.toolbar = ((Toolbar)hasViews.internalFindViewById(R.id.toolbar));
    this.title = ((TextView)hasViews.internalFindViewById(R.id.tv_title));
    this.listView = ((ListView)hasViews.internalFindViewById(R.id.lv_saved_jobs));
    this.progressBar = ((ProgressBar)hasViews.internalFindViewById(R.id.pb_load));
    afterViews();
  }

  @Override
  void showJobs(final List<JobSettingsModel> list)
  {
    // Runs the real showJobs on the main thread with no delay, because loadJobs calls it from a
    // background task.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        SavedJobsActivity_.super.showJobs(list);
      }
    }, 0L);
  }

  @Override
  void onRecordsUnlinked(final int row, final JobSettingsModel job)
  {
    // Posted to the main thread because the failure path shows a toast; on success the chain goes
    // back to the background through removeJobRow.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        SavedJobsActivity_.super.onRecordsUnlinked(row, job);
      }
    }, 0L);
  }

  @Override
  void onJobRowRemoved(final int row, final JobSettingsModel job)
  {
    // Needs the main thread because it edits the adapter's list and calls notifyDataSetChanged.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        SavedJobsActivity_.super.onJobRowRemoved(row, job);
      }
    }, 0L);
  }

  @Override
  void loadJobs()
  {
    // The query runs off the main thread; SQLException is already caught inside, and any other
    // throwable goes to the default uncaught handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          SavedJobsActivity_.super.loadJobs();
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void deleteJob(final JobSettingsModel job)
  {
    // Record updates run in the background, and their result reaches the UI through
    // onRecordsUnlinked.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          SavedJobsActivity_.super.deleteJob(job);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void removeJobRow(final JobSettingsModel job)
  {
    // Second background step of a delete, started from the main thread by onRecordsUnlinked.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          SavedJobsActivity_.super.removeJobRow(job);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
