/*
 * Drives the heat-and-cool screen by binding its views and clicks and running refrigerant loading
 * off the calling thread. onCreate installs its own OnViewChangedNotifier while the parent's
 * onCreate runs, so this activity registers with that notifier, and then restores the previous
 * one. It then inflates activity_heat_cool. Each setContentView overload calls notifyViewChanged,
 * which reaches onViewChanged. That method copies the looked-up views into inherited fields, hooks
 * five views to onViewClick and calls onFirstLinkClicked. loadRefrigerantInfo is overridden so the
 * inherited body runs as a BackgroundExecutor task.
 */
package com.priteren.pgw.heatandcool.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HeatCoolActivity_
  extends HeatCoolActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Gathers the listeners registered while it is the current notifier and is told of every content
   * change made through the setContentView overrides.
   */
  private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // replaceNotifier hands back whatever notifier was current before, so it can be put back once
    // the parent's onCreate has finished.
    Object localObject = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
    // Must run while viewBinder is current, so that this activity's onViewChanged is registered
    // with viewBinder and not with the outer notifier.
    injectAnnotations(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier)localObject);
    // Runs after the swap is undone, but the overridden setContentView still notifies viewBinder
    // directly, so onViewChanged runs right after inflation.
    setContentView(com.priteren.pgw.R.layout.activity_heat_cool);
  }
  
  @Override
  public <T extends View> T internalFindViewById(int paramInt)
  {
    return findViewById(paramInt);
  }
  
  private void injectAnnotations(Bundle paramBundle)
  {
    // Registers with whichever notifier is current, which is viewBinder when called from onCreate.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    // Views must be found again after any content change, so each overload notifies once the
    // parent has installed the new content.
    this.viewBinder.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    this.viewBinder.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    this.viewBinder.notifyViewChanged(this);
  }
  
  @Override
  public void onViewChanged(HasViews parama)
  {
    // Fields are assigned even when a lookup returns null; below, listeners are attached only to
    // views that were found.
    this.toolbar = ((Toolbar)parama.internalFindViewById(com.priteren.pgw.R.id.toolbar));
    this.toolbarSubtitle = ((TextView)parama.internalFindViewById(com.priteren.pgw.R.id.tv_title));
    this.refrigerantColorBar = ((TextView)parama.internalFindViewById(com.priteren.pgw.R.id.tv_ref_color));
    this.refrigerantName = ((TextView)parama.internalFindViewById(com.priteren.pgw.R.id.tv_preferred_refrigerant));
    this.pressureInput = ((EditText)parama.internalFindViewById(com.priteren.pgw.R.id.et_pressure));
    this.pressureUnitView = ((TextView)parama.internalFindViewById(com.priteren.pgw.R.id.tv_pressure_unit));
    this.pressureIcon = ((ImageView)parama.internalFindViewById(com.priteren.pgw.R.id.iv_pres_add));
    this.temperatureIcon = ((ImageView)parama.internalFindViewById(com.priteren.pgw.R.id.iv_temperature_add));
    this.temperatureInput = ((EditText)parama.internalFindViewById(com.priteren.pgw.R.id.et_temperature));
    this.temperatureUnitView = ((TextView)parama.internalFindViewById(com.priteren.pgw.R.id.tv_temperature_unit));
    this.saturationTempView = ((TextView)parama.internalFindViewById(com.priteren.pgw.R.id.tv_sat_temp));
    this.resultBackground = ((RelativeLayout)parama.internalFindViewById(com.priteren.pgw.R.id.rl_result));
    this.resultLabel = ((TextView)parama.internalFindViewById(com.priteren.pgw.R.id.tv_result_status));
    this.switchLabel = ((TextView)parama.internalFindViewById(com.priteren.pgw.R.id.tv_label_sat_temp));
    this.resultValue = ((TextView)parama.internalFindViewById(com.priteren.pgw.R.id.tv_result));
    this.modeSwitch = ((SwitchCompat)parama.internalFindViewById(com.priteren.pgw.R.id.sc_bubble));
    // This row is not kept in a field and only needs its click listener.
    View refrigerantSelect = parama.internalFindViewById(com.priteren.pgw.R.id.ll_refrigerant_select);
    if (refrigerantSelect != null) {
      // All five clickable views share onViewClick, which has to tell them apart by view id.
      refrigerantSelect.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          HeatCoolActivity_.this.onViewClick(paramAnonymousView);
        }
      });
    }
    if (this.pressureUnitView != null) {
      this.pressureUnitView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          HeatCoolActivity_.this.onViewClick(paramAnonymousView);
        }
      });
    }
    if (this.temperatureUnitView != null) {
      this.temperatureUnitView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          HeatCoolActivity_.this.onViewClick(paramAnonymousView);
        }
      });
    }
    if (this.pressureIcon != null) {
      this.pressureIcon.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          HeatCoolActivity_.this.onViewClick(paramAnonymousView);
        }
      });
    }
    if (this.temperatureIcon != null) {
      this.temperatureIcon.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          HeatCoolActivity_.this.onViewClick(paramAnonymousView);
        }
      });
    }
    // Called last, after every field and listener is in place, so onFirstLinkClicked can use them.
    onFirstLinkClicked();
  }
  
  @Override
  void loadRefrigerantInfo(final String paramString)
  {
    // The task has an empty id, zero delay and an empty serial, so the inherited body runs later
    // on another thread and the caller returns at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          // HeatCoolActivity_.super targets the parent's body; calling loadRefrigerantInfo plainly
          // would reach this override and schedule itself again without end.
          HeatCoolActivity_.super.loadRefrigerantInfo(paramString);
          return;
        }
        catch (Throwable localThrowable)
        {
          // Any throwable is handed to the default uncaught-exception handler, as it would be if
          // it escaped a plain thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }
}
