package com.priteren.pgw.screenshot.activity;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 目录文件监控
 */
public class ScreenshotObserver extends FileObserver {

    private int refreshInterval = 30 * 60;
    private ScreenshotListLoader listener;

    public ScreenshotObserver(String path, ScreenshotListLoader screenshotListLoader) {
        super(path);
        listener = screenshotListLoader;
    }

    @Override
    public void onEvent(int event, String path) {
        // Masking strips flag bits that can be combined with the event, so the cases below can
        // match.
        int realEvent = event & FileObserver.ALL_EVENTS;
        Log.i("ScreenshotObserver", "onEvent event:" + realEvent + " path:" + path);
        switch (realEvent) {
            // Each handled event only marks the loader's content as changed. A started loader
            // reloads, a stopped one reloads on its next start. The change is handed from the
            // observer's own thread to the main thread, which owns the loader.
            case FileObserver.MODIFY://文件变化事务
                new Handler(Looper.getMainLooper()).post(listener::onContentChanged);
                break;
            case FileObserver.MOVED_FROM://文件移动
            case FileObserver.CREATE://文件添加
            case FileObserver.DELETE://文件删除
            case FileObserver.DELETE_SELF://监控目录自身删除
            case FileObserver.MOVED_TO://文件移动
            case FileObserver.MOVE_SELF://监控目录自身移动
                new Handler(Looper.getMainLooper()).post(listener::onContentChanged);
                break;
        }

    }

}
