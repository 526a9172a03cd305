/*
 * Subclass of RefrigerantSelectActivity that looks up its views, routes clicks to handleClick, and
 * runs loadRefrigerants and updateRefrigerant on a background thread. onCreate registers this
 * activity as the view-change listener around super.onCreate and then sets the layout. The layout
 * change fires onViewChanged, which assigns the fields and wires the clicks and then calls
 * checkLanguageChange. The two DAO methods are overridden so that each call becomes a
 * BackgroundExecutor task. Their results come back to the UI thread through the base class's
 * handler messages.
 */
package com.priteren.pgw.ptchart.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.priteren.pgw.ptchart.model.RefrigerantModel;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RefrigerantSelectActivity_
    extends RefrigerantSelectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This notifier receives the listener registered in onCreate, and every setContentView
     * overload fires it.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current only while injectFields_ and super.onCreate
        // run. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(injector);
        injectFields_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // This call reaches the override below, which fires onViewChanged for the new layout.
        setContentView(R.layout.activity_refrigerant_select);
    }

    @Override
    public <T
        extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void injectFields_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change re-runs onViewChanged, so the fields track the current content view.
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null. Click listeners are attached only
        // to views that were found.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        favoriteButton = ((Button) hasViews.internalFindViewById(R.id.btn_favorite));
        libraryButton = ((Button) hasViews.internalFindViewById(R.id.btn_library));
        colorView = ((TextView) hasViews.internalFindViewById(R.id.tv_ref_color));
        selectedRefrigerantText = ((TextView) hasViews.internalFindViewById(R.id.tv_preferred_refrigerant));
        refrigerantList = ((ListView) hasViews.internalFindViewById(R.id.lv_refrigerant));
        emptyView = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_empty));
        {
            // The safety-tip view is not stored in a field. It only forwards its clicks to
            // handleClick.
            View view = hasViews.internalFindViewById(R.id.itv_tip);
            if (favoriteButton!= null) {
                favoriteButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefrigerantSelectActivity_.this.handleClick(view);
                    }

                });
            }
            if (libraryButton!= null) {
                libraryButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefrigerantSelectActivity_.this.handleClick(view);
                    }

                });
            }
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefrigerantSelectActivity_.this.handleClick(view);
                    }

                });
            }
        }
        // checkLanguageChange dereferences the toolbar, the header views and the list, so it must
        // run after all the lookups above.
        checkLanguageChange();
    }

    @Override
    void  loadRefrigerants(final boolean favorite) {
        // The DAO query runs off the UI thread. The base method then posts message 0 so that the
        // list is updated on the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RefrigerantSelectActivity_.super.loadRefrigerants(favorite);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler instead of
                    // disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void  updateRefrigerant(final RefrigerantModel refrigerant) {
        // This runs after the row's favorite flag has already been flipped on the UI thread, and
        // only the database write happens here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RefrigerantSelectActivity_.super.updateRefrigerant(refrigerant);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
