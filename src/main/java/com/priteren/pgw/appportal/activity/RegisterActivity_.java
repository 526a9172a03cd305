/*
 * Binds RegisterActivity to its layout the same way LoginActivity_ does. onCreate registers this
 * instance with its own notifier, then setting the content view triggers onViewChanged. That
 * method looks up the ten views, sends taps on the send-code and register buttons to onViewClick,
 * and finally calls checkLanguageChange.
 */
package com.priteren.pgw.appportal.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.joanzapata.iconify.widget.IconTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_ extends RegisterActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle)
    {
        // Installing lifecycleHelper for a moment makes injectDependencies register this activity
        // on it; restoring the previous notifier afterwards leaves the global one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        injectDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set after super.onCreate so the views exist when onViewChanged runs.
        setContentView(R.layout.activity_register);
    }

    @Override
    public <T extends View> T internalFindViewById(int i)
    {
        return findViewById(i);
    }

    private void injectDependencies(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every content change notifies the listener, so the views are looked up again whenever the
     * layout is replaced.
     */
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
        toolbar = (Toolbar)hasViews.internalFindViewById(R.id.toolbar);
        title = (TextView)hasViews.internalFindViewById(R.id.tv_title);
        // Each lookup returns null if the id is absent from the layout.
        tab_layout = (TabLayout)hasViews.internalFindViewById(R.id.tab_layout);
        itv_email_phone = (IconTextView)hasViews.internalFindViewById(R.id.itv_email_phone);
        et_emailPhone = (EditText)hasViews.internalFindViewById(R.id.et_emailPhone);
        et_verification_code = (EditText)hasViews.internalFindViewById(R.id.et_verification_code);
        et_password = (EditText)hasViews.internalFindViewById(R.id.et_password);
        et_confirm_password = (EditText)hasViews.internalFindViewById(R.id.et_confirm_password);
        btn_register = (AppCompatButton)hasViews.internalFindViewById(R.id.btn_register);
        acb_send_code = (AppCompatButton)hasViews.internalFindViewById(R.id.acb_send_code);
        // Listeners are attached only to buttons that exist. Both use onViewClick, which switches
        // on the view id.
        if(acb_send_code!=null)
            acb_send_code.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                	RegisterActivity_.this.onViewClick(view);
                }

            });
        if(btn_register!=null)
            btn_register.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                	RegisterActivity_.this.onViewClick(view);
                }

            });
        // Must come last, because it configures the toolbar, tab layout and input fields that were
        // just assigned.
        checkLanguageChange();
    }
}
