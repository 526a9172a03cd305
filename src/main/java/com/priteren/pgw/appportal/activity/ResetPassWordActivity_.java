/*
 * Subclass of the reset-password screen that binds its views. onCreate swaps in this instance's
 * notifier, registers itself as listener, restores the previous notifier and only then sets the
 * layout. Each setContentView override fires the notifier, whose callback onViewChanged fills the
 * inherited toolbar and title fields and then calls checkLanguageChange.
 */
package com.priteren.pgw.appportal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetPassWordActivity_ extends ResetPassWordActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // Makes viewInjector the current static notifier so the registration in restoreState lands
        // on this instance; the notifier returned is the one to put back afterwards.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        restoreState(bundle);
        super.onCreate(bundle);
        // Puts the prior notifier back so later registrations by other objects do not attach to
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // The layout is set after registration, so the listener already exists when
        // notifyViewChanged fires.
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
        // Every setContentView variant notifies, so the fields are looked up again whenever the
        // content view is replaced.
        this.viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View v) {
        super.setContentView(v);
        this.viewInjector.notifyViewChanged((HasViews) this);
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks an id, the lookup yields null for that field; checkLanguageChange
        // runs only after both fields are assigned.
        this.toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        this.title = (TextView) hasViews.internalFindViewById(R.id.tv_title);
        checkLanguageChange();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
