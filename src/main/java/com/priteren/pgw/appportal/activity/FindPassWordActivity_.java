/*
 * Extends FindPassWordActivity to fill its view fields from activity_find_password and route
 * button clicks back to it. onCreate registers this object as listener on its own notifier,
 * installed only while the parent's onCreate runs, and then sets the layout. Each setContentView
 * overload fires that notifier. onViewChanged binds all ten view fields, sends both buttons'
 * clicks to onViewClick, and calls checkLanguageChange last so the parent's setup sees bound
 * views.
 */
package com.priteren.pgw.appportal.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.joanzapata.iconify.widget.IconTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindPassWordActivity_ extends FindPassWordActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_ and super.onCreate so the registration attaches to this
        // instance's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_find_password);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched view type fails at the assignment in onViewChanged.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super means lookups see the layout that was just set.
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
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        emailPhoneIcon = ((IconTextView) hasViews.internalFindViewById(R.id.itv_email_phone));
        emailPhoneInput = ((EditText) hasViews.internalFindViewById(R.id.et_emailPhone));
        verificationCodeInput = ((EditText) hasViews.internalFindViewById(R.id.et_verification_code));
        passwordInput = ((EditText) hasViews.internalFindViewById(R.id.et_password));
        confirmPasswordInput = ((EditText) hasViews.internalFindViewById(R.id.et_confirm_password));
        registerButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.btn_register));
        sendCodeButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.acb_send_code));
        // A listener is attached only if the layout contains the button.
        if (sendCodeButton != null) {
            sendCodeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FindPassWordActivity_.this.onViewClick(view);
                }

            });

        }
        if (registerButton != null) {
            // Both buttons share onViewClick, which branches on the view id.
            registerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FindPassWordActivity_.this.onViewClick(view);
                }

            });

        }
        // Must come after binding, because checkLanguageChange dereferences toolbar, tabLayout,
        // emailPhoneInput and emailPhoneIcon.
        checkLanguageChange();
    }

}
