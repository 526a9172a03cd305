/*
 * Adds view binding and thread dispatch to the screenshot-save screen. onCreate installs its own
 * notifier while the parent's onCreate runs, then sets the layout. Each setContentView variant
 * fires that notifier, which calls onViewChanged to fill the parent's view fields and then run
 * checkLanguageChange. PDF creation is pushed onto a background executor, while the completion and
 * error callbacks are posted back to the UI thread.
 */
package com.priteren.pgw.workbench.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScreenshotSaveActivity_
    extends ScreenshotSaveActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap lasts only for super.onCreate, so the listener registered in
        // initAnnotations lands on helper. The previous notifier is restored before
        // setContentView, and the layout call below then reaches onViewChanged through helper.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        setContentView(R.layout.activity_screen_shot_save);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Runs after setContentView, so the parent's view fields stay null until then;
        // checkLanguageChange is called only once they are all assigned.
        this.toolbar = ((Toolbar) finder.internalFindViewById(R.id.toolbar));
        this.titleView = ((TextView) finder.internalFindViewById(R.id.tv_title));
        this.imageView = ((ImageView) finder.internalFindViewById(R.id.iv_screen));
        this.nameEdit = ((MaterialEditText) finder.internalFindViewById(R.id.et_name));
        this.dateEdit = ((MaterialEditText) finder.internalFindViewById(R.id.et_time));
        this.companyEdit = ((MaterialEditText) finder.internalFindViewById(R.id.et_company));
        this.cityEdit = ((MaterialEditText) finder.internalFindViewById(R.id.et_city));
        this.postalCodeEdit = ((MaterialEditText) finder.internalFindViewById(R.id.et_postcodes));
        checkLanguageChange();
    }

    @Override
    void onPdfCreated() {
        // A delay of 0 posts the parent's handler to the main thread without waiting; the empty
        // string is the task id passed to the executor.
        org.androidannotations.api.UiThreadExecutor
            .runTask("", new Runnable() {


            @Override
            public void run() {
                ScreenshotSaveActivity_.super.onPdfCreated();
            }

        }, 0);
    }

    @Override
    void showError(final String errorString) {
        org.androidannotations.api.UiThreadExecutor
            .runTask("", new Runnable() {


            @Override
            public void run() {
                ScreenshotSaveActivity_.super.showError(errorString);
            }

        }, 0);
    }

    @Override
    void createPdf() {
        // Runs the parent's createPdf off the calling thread. Any Throwable is handed to the
        // default uncaught-exception handler rather than being swallowed inside the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ScreenshotSaveActivity_.super.createPdf();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
