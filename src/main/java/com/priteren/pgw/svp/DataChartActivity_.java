/*
 * Subclass of DataChartActivity that sets activity_data_chart as its content and binds toolbar,
 * titleView, chart and listView whenever the content view is set. onCreate registers this instance
 * with its own notifier and restores the previous notifier after super.onCreate. It then calls
 * setContentView, which triggers onViewChanged and, through it, checkLanguageChange. The activity
 * must be launched as this subclass for the view fields to be filled.
 */
package com.priteren.pgw.svp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.github.mikephil.charting.charts.LineChart;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataChartActivity_
    extends DataChartActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current before restoreState, so the registration lands
        // on it and not on whatever notifier was active.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_data_chart);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        chart = ((LineChart) hasViews.internalFindViewById(R.id.chart));
        listView = ((ListView) hasViews.internalFindViewById(R.id.lv_data));
        // chart and listView must be bound before this call, because checkLanguageChange fills the
        // list and builds the chart straight away.
        checkLanguageChange();
    }

    /**
     * Ignores the bundle; it only registers this instance as the view-change listener.
     */
    private void restoreState(Bundle androidAnnotationsBundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // The cast is unchecked, so asking for the wrong view type fails at the caller's cast.
        return ((T) findViewById(viewId));
    }

}
