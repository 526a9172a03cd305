/*
 * Subclass of ReportsActivity that wires its views and tab clicks once the layout is set. onCreate
 * makes a per-instance notifier current, registers this activity with it, runs the parent
 * onCreate, restores the previous notifier and sets activity_reports. Each setContentView variant
 * then calls onViewChanged, which assigns the tab text and indicator views, attaches click
 * listeners to both tab containers and finally calls checkLanguageChange.
 */
package com.priteren.pgw.reporting.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportsActivity_
    extends ReportsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, which opens the default tab.
        setContentView(R.layout.activity_reports);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate has just made current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is in place, so every later setContentView rebinds the fields
        // and reopens the new-report tab through checkLanguageChange.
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
        newReportText = ((TextView) hasViews.internalFindViewById(R.id.tv_new_report));
        // Indicators are kept as plain View because highlightTab only changes their layout params
        // and background.
        newReportIndicator = hasViews.internalFindViewById(R.id.v_new_report);
        savedReportsText = ((TextView) hasViews.internalFindViewById(R.id.tv_saved_reports));
        savedReportsIndicator = hasViews.internalFindViewById(R.id.v_saved_reports);
        View view_rl_new_report = hasViews.internalFindViewById(R.id.rl_new_report);
        View view_rl_saved_reports = hasViews.internalFindViewById(R.id.rl_saved_reports);
        // A listener is attached only when its container exists in the layout; both listeners call
        // onTabClicked, which dispatches on the view id.
        if (view_rl_new_report!= null) {
            view_rl_new_report.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportsActivity_.this.onTabClicked(view);
                }

            });
        }
        if (view_rl_saved_reports!= null) {
            view_rl_saved_reports.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportsActivity_.this.onTabClicked(view);
                }

            });
        }
        // Called last so that every field it uses is already assigned.
        checkLanguageChange();
    }

}
