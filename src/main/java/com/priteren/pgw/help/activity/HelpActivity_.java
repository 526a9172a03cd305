/*
 * Sets up the help screen's views once its layout is in place. onCreate makes this object's
 * notifier current, registers itself as the listener and runs the parent's onCreate. It then
 * restores the previous notifier and sets the help layout. Each setContentView variant tells the
 * notifier, which calls onViewChanged. That method looks up the toolbar, the title and two rows,
 * sends taps on either row to onItemClick, and finally calls checkLanguageChange.
 */
package com.priteren.pgw.help.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteren.pgw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpActivity_
    extends HelpActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; the listener registered while it is current is told each time a
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in injectExtras_ goes to whichever notifier is current, so this one is
        // swapped in first and the returned one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, so the view fields are still unset while
        // super.onCreate runs.
        setContentView(R.layout.activity_help);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either row may be missing from the layout; a null lookup just skips that listener.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        View view_aboutUs = hasViews.internalFindViewById(R.id.rl_about_us);
        View view_certificate = hasViews.internalFindViewById(R.id.rl_certificate);

        if (view_aboutUs!= null) {
            view_aboutUs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HelpActivity_.this.onItemClick(view);
                }


            }
            );
        }
        if (view_certificate!= null) {
            view_certificate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HelpActivity_.this.onItemClick(view);
                }


            }
            );
        }
        // Called last, so toolbar and titleText are already assigned when it runs.
        checkLanguageChange();
    }


}
