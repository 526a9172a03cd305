/*
 * Shows a web page whose title and address come from the launching intent, in a WebView with
 * JavaScript and zoom on and cache and file access off. checkLanguageChange sets the toolbar and
 * attaches a chrome client that copies the page title into the toolbar and drives the progress
 * bar. configureWebView then applies the settings, loads the URL and keeps followed links inside
 * the WebView. Each finished page is appended to history, and onKeyDown uses it on the back key to
 * step back one page at a time, finishing the activity on the first page.
 */
package com.priteren.pgw.workbench.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteren.common_module.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则Activity
 */
public class RuleActivity extends BaseActivity {

    Toolbar toolbar;

    TextView titleView;

    ProgressBar progressBar;

    WebView webView;

    /**
     * Read in onCreate from the "title" and "url" extras; both must be set before
     * checkLanguageChange runs.
     */
    private String title;
    private String url;

    /**
     * URLs in the order their pages finished loading, so the last entry is the current page.
     */
    private List<String> history = new ArrayList<>();

    @Override
    protected void onCreate(Bundle saveInstancesState) {
        super.onCreate(saveInstancesState);
        this.title = getIntent().getStringExtra("title");
        this.url = getIntent().getStringExtra("url");
    }

    void checkLanguageChange() {
        setupToolbar(toolbar, title, true, titleView);

        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden, and any lower value shows it again, so a new
                // navigation brings the bar back.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        };
        webView.setWebChromeClient(wvcc);
        configureWebView();
    }

    public void configureWebView() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        settings.setDisplayZoomControls(false); //隐藏webview缩放按钮
        settings.setJavaScriptEnabled(true);
        //启用或禁用WebView访问文件数据
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        //支持缩放
        settings.setBuiltInZoomControls(true);//设置是否支持使用其屏幕缩放机制
        settings.setSupportZoom(true);
        //关闭webview中缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        // Default zoom by screen density: 240, 320 and 213 dpi map to FAR, 120 to CLOSE, and 160
        // or any other value to MEDIUM.
        if (densityDpi == 240) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);//默认缩放模式
        } else if (densityDpi == 160) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == 120) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == 320) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == 213) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        //设置如何排版页面
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //加载网络地址
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
                view.loadUrl(url);
                // 记得消耗掉这个事件。给不知道的朋友再解释一下，Android中返回True的意思就是到此为止吧,事件就会不会冒泡传递了，我们称之为消耗掉
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {//页面加载完成时记录URL
                // Pages reloaded during back navigation also pass through here, which is why
                // onKeyDown removes the target entry before loading it.
                history.add(url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example with history [A, B, C]: the target is B; C and then B are removed, leaving
            // [A], and loading B appends it again to give [A, B].
            if (webView.canGoBack()) {//判断回退键是否可以后退
                if (history.size() > 1) {//如果不是首页
                    String url = history.get(history.size() - 2);//加载history中倒数第二条URL
                    history.remove(history.size() - 1);
                    if (history.size() > 0) {
                        history.remove(history.size() - 1);
                    }
                    webView.loadUrl(url);
                    return true;
                } else {
                    finish();//首页直接退出
                }
            } else {//首页直接退出
                finish();
            }
        }
        // Back presses that navigate return true; other keys and the finishing paths return false
        // without passing the event to the superclass.
        return false;
    }

    @Override
    protected  void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onMessage(Message msg) {

    }

}
