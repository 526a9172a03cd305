/*
 * Binds DeviceManageActivityNew's toolbar, swipe-refresh container, tv_title text, device list and
 * empty-state text from the device-manage layout, then calls onFirstLinkClicked. It uses the same
 * onCreate pattern as the alarm screen: a private OnViewChangedNotifier is swapped in while the
 * parent's onCreate runs, and each setContentView overload triggers onViewChanged.
 */
package com.priteren.pgw.workbench.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceManageActivityNew_
    extends DeviceManageActivityNew
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the parent's onCreate runs before any of
        // these view fields is assigned.
        setContentView(R.layout.activity_device_manage);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change notifies listeners and leads back to onViewChanged on this
        // activity.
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
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        // The tv_title view is held in the field named toolbarRightText here.
        toolbarRightText = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        deviceListView = ((ListView) hasViews.internalFindViewById(R.id.lv_devices));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.tv_empty));
        // Runs after all five fields are assigned, and again on any later setContentView call.
        onFirstLinkClicked();
    }

}
