/*
 * Launch screen that immediately starts MainActivity_ and finishes itself, so Back from the main
 * screen does not return here.
 */
package com.priteren.pgw.workbench.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 启动页（全屏、无标题，由 SplashActivity_ 设置）：打开工作台后关闭
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }
}
