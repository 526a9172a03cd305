/*
 * Subclasses the alarm screen to load its layout, bind its view fields and send clicks to
 * handleClick. onCreate swaps in its own OnViewChangedNotifier while the parent's onCreate runs,
 * restores the previous notifier, and then sets the content view. Each setContentView overload
 * notifies the listeners, which calls onViewChanged on this object. onViewChanged looks up the
 * views, attaches click listeners and finally calls checkLanguageChange, so settings load only
 * after every view field is set.
 */
package com.priteren.pgw.workbench.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmActivity_
    extends AlarmActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered during onCreate; notifying it after a content change triggers
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap brackets registration and super.onCreate, so this object registers with its own
        // notifier, and the previously installed notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate means binding and settings loading happen only
        // once the parent's onCreate has finished.
        setContentView(R.layout.activity_alarm);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    private void registerViewListener(Bundle bundle) {
        // The bundle is not used; this only registers the activity as a view-change listener.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the change, so any later setContentView call rebinds every
        // field and runs checkLanguageChange again.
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
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        lowAlarmSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.sc_lowAlarm));
        highAlarmSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.sc_highAlarm));
        lowPressureEdit = ((EditText) hasViews.internalFindViewById(R.id.et_low_pressure));
        highPressureEdit = ((EditText) hasViews.internalFindViewById(R.id.et_high_pressure));
        lowUnitView = ((TextView) hasViews.internalFindViewById(R.id.tv_low_unit));
        highUnitView = ((TextView) hasViews.internalFindViewById(R.id.tv_high_unit));
        lowPressureView = ((TextView) hasViews.internalFindViewById(R.id.tv_low_pressure));
        highPressureView = ((TextView) hasViews.internalFindViewById(R.id.tv_high_pressure));
        // A listener is attached only when the view exists in the layout; a missing view stays
        // null and gets no click handling.
        if (lowAlarmSwitch != null) {
            lowAlarmSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmActivity_.this.handleClick(view);
                }
            });
        }
        if (highAlarmSwitch != null) {
            highAlarmSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmActivity_.this.handleClick(view);
                }
            });
        }
        if (lowUnitView != null) {
            lowUnitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmActivity_.this.handleClick(view);
                }
            });
        }
        if (highUnitView != null) {
            highUnitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmActivity_.this.handleClick(view);
                }
            });
        }
        // Called last so that loadSettings finds every field assigned.
        checkLanguageChange();
    }

}
