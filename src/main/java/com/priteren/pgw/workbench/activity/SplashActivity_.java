/*
 * Adds window setup and content-change notification to the splash screen. Before the parent's
 * onCreate it switches the window to fullscreen with no title bar, and each setContentView variant
 * tells the helper notifier that views changed.
 */
package com.priteren.pgw.workbench.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashActivity_
    extends SplashActivity
    implements HasViews
{

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        // Called ahead of super.onCreate because window features such as FEATURE_NO_TITLE must be
        // requested before any content view is installed.
        initWindow(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Only the notifier is swapped here: this class registers no listener of its own.
        // Notifications go to whatever was registered on helper during super.onCreate.
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    private void initWindow(Bundle savedInstanceState) {
        {
            getWindow().setFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN), (WindowManager.LayoutParams.FLAG_FULLSCREEN));
            super.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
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

}
