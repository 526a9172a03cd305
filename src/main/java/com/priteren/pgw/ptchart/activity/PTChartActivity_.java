/*
 * Subclass of PTChartActivity that looks up its views and click handlers once the layout is set,
 * and moves loadFluidState onto a background thread. onCreate registers this activity as the
 * view-change listener around super.onCreate and then sets the layout. Each of the three
 * setContentView overloads notifies the injector, which calls onViewChanged. That method assigns
 * the view fields, routes the listed clicks to onViewClick and finally calls onFirstLinkClicked.
 * Because setContentView runs only after super.onCreate returns, this class has not yet assigned
 * the view fields while super.onCreate is running.
 */
package com.priteren.pgw.ptchart.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priteren.pgw.R;
import com.smart.ruler.ScaleView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PTChartActivity_
    extends PTChartActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. It holds the listener registered during onCreate, and each
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(injector);
        injectFields_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // The layout is set after the notifier is restored. This call therefore reaches the
        // setContentView override below, which triggers onViewChanged.
        setContentView(R.layout.activity_chart_pt);
    }

    @Override
    public <T
        extends View> T internalFindViewById(int id) {
        // onViewChanged resolves every view through this plain findViewById delegate.
        return findViewById(id);
    }

    private void injectFields_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each layout change re-runs onViewChanged, so the fields always point
        // into the current content view.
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
        // A lookup returns null when the id is absent from the layout. The listeners below are
        // attached only to views that were found.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        subtitleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        refrigerantColorView = ((TextView) hasViews.internalFindViewById(R.id.tv_ref_color));
        refrigerantText = ((TextView) hasViews.internalFindViewById(R.id.tv_preferred_refrigerant));
        pressureEdit = ((EditText) hasViews.internalFindViewById(R.id.et_pressure));
        pressureUnitText = ((TextView) hasViews.internalFindViewById(R.id.tv_pressure_unit));
        pressureAddIcon = ((ImageView) hasViews.internalFindViewById(R.id.iv_pres_add));
        temperatureAddIcon = ((ImageView) hasViews.internalFindViewById(R.id.iv_temperature_add));
        temperatureEdit = ((EditText) hasViews.internalFindViewById(R.id.et_temperature));
        temperatureUnitText = ((TextView) hasViews.internalFindViewById(R.id.tv_temperature_unit));
        saturationLabel = ((TextView) hasViews.internalFindViewById(R.id.tv_ruler_title));
        pressureScale = ((ScaleView) hasViews.internalFindViewById(R.id.sv_pres));
        temperatureScale = ((ScaleView) hasViews.internalFindViewById(R.id.sv_temp));
        bubbleSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.sc_bubble));
        {
            // The refrigerant selector row is not kept in a field. It is only wired so that its
            // clicks reach onViewClick.
            View view = hasViews.internalFindViewById(R.id.ll_refrigerant_select);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PTChartActivity_.this.onViewClick(view);
                    }

                });
            }
        }
        if (pressureUnitText!= null) {
            pressureUnitText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PTChartActivity_.this.onViewClick(view);
                }

            });
        }
        if (pressureAddIcon!= null) {
            pressureAddIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PTChartActivity_.this.onViewClick(view);
                }

            });
        }
        if (temperatureAddIcon!= null) {
            temperatureAddIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PTChartActivity_.this.onViewClick(view);
                }

            });
        }
        if (temperatureUnitText!= null) {
            temperatureUnitText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PTChartActivity_.this.onViewClick(view);
                }

            });
        }
        // This runs last, after every field is assigned and every listener is attached.
        onFirstLinkClicked();
    }

    @Override
    void  loadFluidState(final String fluid) {
        // The superclass load runs as a BackgroundExecutor task, so the caller, typically the UI
        // thread, returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PTChartActivity_.super.loadFluidState(fluid);
                } catch (Throwable e) {
                    // Any failure in the background load goes to the default uncaught-exception
                    // handler, so it is not swallowed silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
