/*
 * Bluetooth-aware base activity: before the parent's onCreate it sets up a context alias, a log
 * tag from the runtime class, a main-thread Handler that forwards messages to dispatchMessage, and
 * the applied language. Subclasses override dispatchMessage, and onDestroy drops everything still
 * queued on that handler.
 */
package com.priteren.pgw.workbench.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.priteren.common_module.ui.base.BaseActivity;
import com.smart.ble.ui.BaseBluetoothActivity;

/**
 * 蓝牙页面基类，BaseActivity 的蓝牙版：消息交给 dispatchMessage
 */
public abstract class BaseBTActivity extends BaseBluetoothActivity {

    protected Context context;
    protected String tag;
    protected String language;
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // Uses the runtime class name, so a subclass logs under its own name.
        tag = getClass().getSimpleName();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BaseBTActivity.this.dispatchMessage(msg);
            }
        };
        language = BaseActivity.applyLanguage(this);
        // All fields are set before super.onCreate, so anything it calls back into can already use
        // them.
        super.onCreate(savedInstanceState);
    }

    protected void dispatchMessage(Message msg) {
    }

    protected void setupToolbar(Toolbar toolbar, String title, boolean showBack, TextView titleView) {
        BaseActivity.setupToolbar(this, toolbar, title, showBack, titleView);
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
        // A null token removes every pending message and runnable, so none reach dispatchMessage
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
