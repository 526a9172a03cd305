/*
 * Binds LoginActivity to its layout through AndroidAnnotations view notification. onCreate
 * installs its own notifier, registers itself as a listener, restores the previous notifier and
 * then sets the content view. Each setContentView override then notifies, and onViewChanged looks
 * up the views, attaches the click listeners and calls checkLanguageChange.
 */
package com.priteren.pgw.appportal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle)
    {
        // Swapping the notifier makes the registration in injectDependencies attach this instance
        // to lifecycleHelper; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        injectDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content last triggers onViewChanged, so all views and the LocationManager
        // are ready before onResume.
        setContentView(R.layout.activity_app_portal_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int i)
    {
        // Lets the notifier look up views through this activity.
        return findViewById(i);
    }

    private void injectDependencies(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Each cast assumes the type declared in the layout; a missing id leaves the field null.
        toolbar = (Toolbar)hasViews.internalFindViewById(R.id.toolbar);
        title = (TextView)hasViews.internalFindViewById(R.id.tv_title);
        cb_save_pwd = (CheckBox)hasViews.internalFindViewById(R.id.cb_save_pwd);
        et_email_phone = (EditText)hasViews.internalFindViewById(R.id.et_email_phone);
        et_password = (EditText)hasViews.internalFindViewById(R.id.et_password);
        btn_login = (Button)hasViews.internalFindViewById(R.id.btn_login);
        View view = hasViews.internalFindViewById(R.id.tv_go_register);
        View findPwdView = hasViews.internalFindViewById(R.id.tv_go_findpwd);
        // Listeners are attached only to views present in the layout. All three go to onViewClick,
        // which switches on the view id.
        if(btn_login!=null)
            btn_login.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                	LoginActivity_.this.onViewClick(view2);
                }

            });
        if(view!=null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                	LoginActivity_.this.onViewClick(view2);
                }

            });
        if(findPwdView!=null)
            findPwdView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                	LoginActivity_.this.onViewClick(view2);
                }

            });
        // Runs after the fields are assigned, because checkLanguageChange uses toolbar and title.
        checkLanguageChange();
    }
}
