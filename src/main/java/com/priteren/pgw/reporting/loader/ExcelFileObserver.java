package com.priteren.pgw.reporting.loader;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Watches the Excel report directory and marks the loader's content changed on create, modify,
 * delete or move events.
 */
public class ExcelFileObserver extends FileObserver {
    private ExcelReportLoader loader;
    private int refreshInterval = 1800;

    public ExcelFileObserver(String path, ExcelReportLoader loader) {
        super(path);
        this.loader = loader;
    }

    @Override
    public void onEvent(int event, String path) {
        // Masks off flag bits above ALL_EVENTS, such as the directory flag, so the switch sees
        // only the event type.
        event = event & FileObserver.ALL_EVENTS;
        Log.i("ReportPDFObserver", "onEvent event:" + event+" path:"+path);
        switch(event){
            case FileObserver.MODIFY:
                break;
            case FileObserver.DELETE_SELF:
                break;
            case FileObserver.MOVED_FROM:
                break;
            case FileObserver.MOVED_TO:
                break;
            case FileObserver.DELETE:
                break;
            case FileObserver.MOVE_SELF:
                break;
            case FileObserver.CREATE:
                break;
            // Other events, such as open, access or close, return without touching the loader.
            default:return;
        }

        // Handed to the main thread, which owns the loader. There it forces a load while the
        // loader is started; otherwise it sets the flag that onStartLoading reads through
        // takeContentChanged.
        new Handler(Looper.getMainLooper()).post(loader::onContentChanged);
    }
}
