/*
 * Binds the certificate screen's toolbar, title and list. It swaps in its own notifier while the
 * parent's onCreate runs, so it registers with it, then inflates activity_calibration_certificate.
 * Each setContentView overload leads to onViewChanged, which looks up the three views and calls
 * checkLanguageChange.
 */
package com.priteren.pgw.help.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalibrationCertificateActivity_ extends CalibrationCertificateActivity
        implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Saves the notifier that was current so it can be restored once the parent's onCreate
        // returns.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
        injectAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
        // Inflation after the restore still reaches viewBinder through the overridden
        // setContentView, which triggers the view lookups.
        setContentView(R.layout.activity_calibration_certificate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    private void injectAnnotations(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        this.viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        this.viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        this.viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        this.toolbar = ((Toolbar)hasViews.internalFindViewById(R.id.toolbar));
        this.titleView = ((TextView)hasViews.internalFindViewById(R.id.tv_title));
        // The list must be found before checkLanguageChange, which sets its layout manager and
        // adapter.
        this.certificateList = ((RecyclerView)hasViews.internalFindViewById(R.id.recycler_view));
        // Runs on every content change, so each setContentView call builds a new adapter and calls
        // start again.
        checkLanguageChange();
    }
}
