/*
 * Lists the .pdf files in SavedReports/PDF under the app's external files directory, newest first,
 * as ScreenshotModel entries of name, size and path. A PdfFileObserver on that directory calls
 * onContentChanged, which triggers a reload while the loader is started. The latest list is cached
 * in reports and republished on each onStartLoading, and a load is forced when content changed or
 * no list is cached yet. onReset clears the cache and stops the observer, and onStartLoading
 * recreates it. With no external files directory, reportDir and observer stay null.
 */
package com.priteren.pgw.reporting.loader;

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

public class PdfReportLoader extends AsyncTaskLoader<List<ScreenshotModel>> {
    private PdfFileObserver observer;
    private List<ScreenshotModel> reports;
    private String reportDir;

    public PdfReportLoader(Context context) {
        super(context);

        File externalFilesDir = getContext().getExternalFilesDir(null);
        if(externalFilesDir!=null){
            this.reportDir = externalFilesDir.getPath() + "/SavedReports/PDF";
            Log.i("ReportPDFListLoader", "generate file dir :" + this.reportDir);

            this.observer = new PdfFileObserver(this.reportDir, this);
            this.observer.startWatching();
        }
    }

    @Override
    public List<ScreenshotModel> loadInBackground() {
        return loadReports();
    }

    public List<ScreenshotModel> loadReports(){
        // Only the single PDF suffix is passed; the matching rule belongs to FileUtils.
        List<File> files = FileUtils.listFilesBySuffix(this.reportDir, "PDF");
        List<ScreenshotModel> models = new ArrayList<>();

        if(files!=null){
            Collections.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModified((File) o1, (File) o2);
                }

                public int compareByModified(File o1, File o2) {
                    // Newer files sort first: a file modified at 300 precedes one modified at 250.
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }

            });

            for (File f : files) {
                models.add(new ScreenshotModel(f.getName(), f.length(), f.getAbsolutePath()));
            }
        }

        return models;
    }

    @Override
    public void deliverResult(List<ScreenshotModel> reports) {
        publishReports(reports);
    }

    /**
     * Swaps in the new list, hands it to the framework only while started, then releases the list
     * it replaced.
     */
    public void publishReports(List<ScreenshotModel> reports){
        if(isReset()){
            if(reports!=null){
                releaseReports(reports);
            }
        }

        List<ScreenshotModel> oldReports = this.reports;
        this.reports = reports;

        if(isStarted()){
            super.deliverResult(reports);
        }

        if(oldReports!=null){
            releaseReports(oldReports);
        }
    }

    @Override
    protected void onStartLoading() {
        if(this.reports!=null){
           publishReports(this.reports);
        }

        // Rebuilt here after onReset has stopped and cleared the previous observer.
        if (observer == null && this.reportDir != null) {
            observer = new PdfFileObserver(this.reportDir, this);
            observer.startWatching();
        }

        // A cached list with no pending change is republished without another load; a missing list
        // or a change flag forces a load.
        if(takeContentChanged() || this.reports==null){
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(List<ScreenshotModel> models) {
        super.onCanceled(models);
        releaseReports(models);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Stops any pending load before the cached list is released.
        onStopLoading();

        if(this.reports!=null){
            releaseReports(this.reports);
            this.reports = null;
        }

        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }

    /**
     * Empty hook that every replaced, cancelled or reset list passes through.
     */
    protected void releaseReports(List<ScreenshotModel> reports){

    }

}
