/*
 * Binds the trend chart screen's views and then starts its setup. onCreate swaps in its own
 * notifier while the parent's onCreate runs, restores the previous one, and then sets the chart
 * layout. Each setContentView variant notifies helper, which calls onViewChanged to look up the
 * toolbar, title, chart and text views and then run onFirstLinkClicked.
 */
package com.priteren.pgw.workbench.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.github.mikephil.charting.charts.LineChart;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrendChartActivity_
    extends TrendChartActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initAnnotations registers this object while helper is current, so it receives the
        // notification from the setContentView call below.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        setContentView(R.layout.activity_chart_trend);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.toolbar = ((Toolbar) finder.internalFindViewById(R.id.toolbar));
        this.titleView = ((TextView) finder.internalFindViewById(R.id.tv_title));
        this.chart = ((LineChart) finder.internalFindViewById(R.id.chart_trend));
        this.updateIntervalView = ((TextView) finder.internalFindViewById(R.id.tv_update_interval));
        this.deviceNameView = ((TextView) finder.internalFindViewById(R.id.tv_device_name));
        // The parent's setup runs only after every view field is assigned, because it reads the
        // chart and text views directly.
        onFirstLinkClicked();
    }

}
