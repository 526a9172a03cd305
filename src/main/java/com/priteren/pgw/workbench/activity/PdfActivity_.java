/*
 * Wires PdfActivity to its layout and moves its work onto the right threads. onCreate registers
 * this object as the view-change listener on its own notifier. setContentView then notifies it, so
 * onViewChanged binds the toolbar, title and result views before calling checkLanguageChange.
 * createPdf runs the parent's PDF writing on a background executor. onPdfCreated and showError
 * post the parent's UI updates back to the UI thread, because they are called from that background
 * task.
 */
package com.priteren.pgw.workbench.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PdfActivity_
    extends PdfActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around injectDependencies and super.onCreate, so the
        // listener registration lands on this activity's notifier; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so it comes after super.onCreate, once the
        // activity is set up for checkLanguageChange.
        setContentView(R.layout.activity_pdf);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        this.resultView = ((TextView) hasViews.internalFindViewById(R.id.tv_result));
        checkLanguageChange();
    }

    @Override
    void onPdfCreated() {
        // The call goes through UiThreadExecutor with no delay, so the dialog and views are
        // touched from the UI thread even though createPdf calls this from a background thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PdfActivity_.super.onPdfCreated();
            }

        }, 0L);
    }

    @Override
    void showError(final String errorMessage) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PdfActivity_.super.showError(errorMessage);
            }

        }, 0L);
    }

    @Override
    void createPdf() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PdfActivity_.super.createPdf();
                } catch (Throwable e) {
                    // Any throwable from the background task is handed to the default
                    // uncaught-exception handler instead of vanishing with the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
