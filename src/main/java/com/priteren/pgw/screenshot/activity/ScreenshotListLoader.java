/*
 * Loads the list of files in the app's external Screenshot folder off the main thread, newest
 * first, and caches the last result. A file watcher on the folder marks the content as changed, so
 * a started loader, or the next start, runs a new load. Results reach the caller through
 * setScreenshots, which stores each one and delivers it only while started. Reset drops the cache
 * and stops the watcher.
 */
package com.priteren.pgw.screenshot.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.priteren.common_module.prefs.FileUtils;
import com.priteren.pgw.screenshot.model.ScreenshotModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScreenshotListLoader extends AsyncTaskLoader<List<ScreenshotModel>> {
    /**
     * Last delivered result; null means nothing has loaded yet, which forces a load on start.
     */
    private List<ScreenshotModel> screenshots;
    private ScreenshotObserver observer;
    /**
     * Stays null when external storage is not available, and then no watcher is created.
     */
    private String dirPath;

    /* Runs on a worker thread */
    @Override
    public List<ScreenshotModel> loadInBackground() {
        return loadScreenshots();
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<ScreenshotModel> screenshots) {
        setScreenshots(screenshots);
    }

    @Override
    public void onCanceled(List<ScreenshotModel> screenshots) {
        deliverCanceled(screenshots);
    }

    ScreenshotListLoader(Context context) {
        super(context);

        // getExternalFilesDir returns null when shared storage is not available.
        File screenshotDir = getContext().getExternalFilesDir(null);
        if (screenshotDir != null) {
            dirPath = screenshotDir.getPath() + "/Screenshot";
            Log.i("ScreenshotListLoader", "generate file dir :" + dirPath);

            observer = new ScreenshotObserver(dirPath, this);
            observer.startWatching();
        }
    }

    public List<ScreenshotModel> loadScreenshots() {
        List<File> files = FileUtils.listFilesBySuffix(dirPath, "PDF");
        List<ScreenshotModel> fileNames = new ArrayList<>();
        if (files != null) {
            // Newest files first
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file, File file1) {

                    return compareByLastModified(file, file1);

                }

                public int compareByLastModified(File file, File file1) {
                    if (file.lastModified() > file1.lastModified()) {
                        return -1;
                    } else if (file.lastModified() < file1.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            for (File file : files) {
                // Each entry keeps the name, byte length and absolute path, and the model reads
                // its date from the file itself.
                fileNames.add(new ScreenshotModel(file.getName(), file.length(), file.getAbsolutePath()));
            }
        }

        return fileNames;
    }

    public void setScreenshots(List<ScreenshotModel> screenshots) {
        // A result that arrives after reset is handed to releaseScreenshots.
        if (isReset() && (screenshots != null)) {
            releaseScreenshots(screenshots);
        }

        List<ScreenshotModel> oldScreenshots = this.screenshots;
        this.screenshots = screenshots;

        // Delivered only while started; otherwise it waits in the cache until onStartLoading.
        if (isStarted()) {
            super.deliverResult(screenshots);
        }

        // The replaced result is released after the new one is delivered, so the caller never
        // holds a released list.
        if (oldScreenshots != null) {
            releaseScreenshots(oldScreenshots);
        }
    }

    @Override
    protected void onStartLoading() {
        if (screenshots != null) {
            setScreenshots(screenshots);
        }

        // Recreates the watcher that onReset stopped.
        if (observer == null && dirPath != null) {
            observer = new ScreenshotObserver(dirPath, this);
            observer.startWatching();
        }

        // Has the content changed since we last loaded?
        if (takeContentChanged() || screenshots == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    public void deliverCanceled(List<ScreenshotModel> screenshots) {
        super.onCanceled(screenshots);
        releaseScreenshots(screenshots);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Clears the cache so the next start loads afresh.
        if (screenshots != null) {
            releaseScreenshots(screenshots);
            screenshots = null;
        }

        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }

    protected void releaseScreenshots(List<ScreenshotModel> data) {
        //nothing to do

    }

}
