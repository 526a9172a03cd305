/*
 * Shows the reset-password title in the toolbar when checkLanguageChange is called; messages
 * passed to onMessage are ignored.
 */
package com.priteren.pgw.appportal.activity;

import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;

public class ResetPassWordActivity extends BaseActivity {

    Toolbar toolbar;

    TextView title;


    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.title_reset_password), true, title);
    }

    @Override
    protected void onMessage(Message msg) {

    }



}
