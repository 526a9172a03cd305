/*
 * Binds RuleActivity to its layout. onCreate registers this object on its own view-change notifier
 * around super.onCreate. setContentView then fires onViewChanged, which looks up the toolbar,
 * title, progress bar and WebView and calls checkLanguageChange.
 */
package com.priteren.pgw.workbench.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RuleActivity_
        extends RuleActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        // super.onCreate reads the title and url extras, so it has to run before setContentView
        // triggers checkLanguageChange, which uses them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_rule);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies listeners, so the views are bound again and
        // checkLanguageChange runs again after any layout change.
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
        // Views are looked up by id in the content just set; an id that is not in the layout
        // leaves its field null.
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        this.progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.pg1));
        this.webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        checkLanguageChange();
    }

}
