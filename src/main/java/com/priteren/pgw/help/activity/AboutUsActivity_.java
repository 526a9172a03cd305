/*
 * Binds the about screen's views and link clicks before handing over to checkLanguageChange. It
 * swaps its notifier in during the parent's onCreate so it is registered there, then inflates
 * activity_about_us. Every setContentView overload triggers onViewChanged, which fills the three
 * view fields, routes both links to onLinkClick and then sets the title and version.
 */
package com.priteren.pgw.help.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutUsActivity_ extends AboutUsActivity
        implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Keeps the previously current notifier so it can be restored after the parent's onCreate.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
        injectAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
        // Inflating here, after the restore, still notifies viewBinder through the overridden
        // setContentView.
        setContentView(R.layout.activity_about_us);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    private void injectAnnotations(Bundle savedInstanceState)
    {
        // Adds this activity to the notifier current at call time, which is viewBinder during
        // onCreate.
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
        // Lookups may yield null; the fields are assigned either way.
        this.toolbar = ((Toolbar)hasViews.internalFindViewById(R.id.toolbar));
        this.titleView = ((TextView)hasViews.internalFindViewById(R.id.tv_title));
        this.versionView = ((TextView)hasViews.internalFindViewById(R.id.tv_app_version_name));
        Object view = hasViews.internalFindViewById(R.id.tv_service);
        final View view1 = hasViews.internalFindViewById(R.id.tv_policy);
        // The service link is held as an Object, so it is cast back to View before its listener is
        // set.
        if (view != null) {
            ((View)view).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AboutUsActivity_.this.onLinkClick(view);
                }
            });
        }
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AboutUsActivity_.this.onLinkClick(view);
                }
            });
        }
        // Must follow the lookups, since it writes to toolbar, titleView and versionView.
        checkLanguageChange();
    }
}
