/*
 * Base for the app's screens. onCreate fills the shared context, activity and logTag fields,
 * builds a main-thread Handler that forwards every message to the subclass's onMessage, and
 * applies the saved language before the framework's own creation runs. Static forms of the
 * language and toolbar helpers let other code reuse them without subclassing. Pending messages are
 * dropped in onDestroy.
 */
package com.priteren.common_module.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.priteren.common_module.prefs.PreferenceUtils;

import java.util.Locale;

/**
 * 页面基类：context、activity、logTag、主线程 handler（消息交给 onMessage）、语言和标题栏
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected Activity activity;
    protected String logTag;
    protected String languageCode;
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        activity = this;
        logTag = getClass().getSimpleName();
        // Bound to the main looper, so messages sent from any thread are handled on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg);
            }
        };
        // Runs before super.onCreate, so resources loaded during and after creation already use
        // the chosen locale.
        applyLanguage();
        super.onCreate(savedInstanceState);
    }

    protected abstract void onMessage(Message msg);

    /**
     * 按设置里的语言（pref_change_language："0" 简体中文，其他英文）更新界面语言
     */
    protected void applyLanguage() {
        languageCode = applyLanguage(this);
    }

    public static String applyLanguage(Context context) {
        // Any value other than "0", including the missing-key default "-1", selects English.
        String code = PreferenceUtils.getString(context, "pref_change_language", "-1");
        Locale locale = "0".equals(code) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        // Returns the raw preference string, not the Locale, and that string is what languageCode
        // keeps.
        return code;
    }

    protected void setupToolbar(Toolbar toolbar, String title, boolean showBack, TextView titleView) {
        setupToolbar(this, toolbar, title, showBack, titleView);
    }

    /**
     * 标题栏作为 ActionBar：标题写进 titleView，showBack 时显示返回箭头
     */
    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar, String title, boolean showBack, TextView titleView) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The action bar's own title is hidden and the text goes to titleView instead; a null
            // titleView shows no title.
            actionBar.setDisplayShowTitleEnabled(false);
            // The back arrow reports android.R.id.home, which onOptionsItemSelected turns into
            // finish().
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so none reaches onMessage after
        // the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
