/*
 * Two-tab reports screen that swaps a new-report fragment and a saved-reports fragment in the
 * ll_fragment container. checkLanguageChange sets up the toolbar, takes the fragment manager and
 * opens the new-report tab. Tab clicks and onNewIntent then call highlightTab to restyle the
 * labels and indicator lines, and showFragment to swap the fragment. currentFragment carries the
 * fragment last shown from one switch to the next.
 */
package com.priteren.pgw.reporting.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.reporting.fragment.NewReportFragment_;
import com.priteren.pgw.reporting.fragment.SavedReportsFragment_;
import com.priteren.pgw.utils.FragmentNavigator;

public class ReportsActivity extends BaseActivity {

    /**
     * View fields assigned by the subclass once the layout is set; they are null before that.
     */
    Toolbar toolbar;
    TextView titleView;
    TextView newReportText;
    View newReportIndicator;
    TextView savedReportsText;
    View savedReportsIndicator;

    private FragmentManager fragmentManager;
    /**
     * Fragment returned by the last FragmentNavigator.showFragment call, passed back in on the
     * next switch.
     */
    private Fragment currentFragment;

    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.activity_reports_title), true, titleView);

        // fragmentManager has to be set here, before showFragment reaches replaceFragment, which
        // uses it.
        fragmentManager = getSupportFragmentManager();

        highlightTab (newReportText, newReportIndicator, savedReportsText, savedReportsIndicator); // new report tab by default
        showFragment(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onMessage(Message message) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a "type" extra of exactly "Excel" or "PDF" switches to the saved-reports tab;
        // other, empty or missing values leave the current tab as it is.
        if(intent != null) {
            int gotoIndex = 0;
            String tag = intent.getStringExtra("type");
            if(!TextUtils.isEmpty(tag) && (tag.equals("Excel") || tag.equals("PDF")) ) {
                gotoIndex = 1;
                highlightTab(savedReportsText, savedReportsIndicator, newReportText, newReportIndicator);
                showFragment(gotoIndex);
                // Stores a flag keyed by the type, e.g. "PDF" gives the key "PDF_Show" set to
                // true.
                PreferenceUtils.putBoolean(this, tag + "_Show", true);
            }
        }
    }

    void onTabClicked(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Clicks on any other id fall through the switch and change nothing.
            case R.id.rl_new_report:
                highlightTab(newReportText, newReportIndicator, savedReportsText, savedReportsIndicator);
                showFragment(0);
                break;
            case R.id.rl_saved_reports:
                highlightTab(savedReportsText, savedReportsIndicator, newReportText, newReportIndicator);
                showFragment(1);
                break;
        }
    }

    private void showFragment(int index) {
        // Index 0 is the new-report tab and 1 the saved-reports tab; other indexes do nothing.
        switch (index) {
            case 0:
                replaceFragment(NewReportFragment_.class);
                break;
            case 1:
                replaceFragment(SavedReportsFragment_.class);
                break;
        }
    }

    private void replaceFragment(Class<? extends Fragment> fragmentClass) {
        currentFragment = FragmentNavigator.showFragment(fragmentManager, R.id.ll_fragment, currentFragment, fragmentClass, null, false);
    }

    /**
     * The first pair is styled as selected and the second as unselected, so callers pass the
     * chosen tab first.
     */
    private void highlightTab(TextView on, View onLine, TextView off, View offLine) {
        on.setTextColor(getResources().getColor(R.color.orangered));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onLine.getLayoutParams();
        // Layout-param heights are in pixels: 5 for the active indicator, 1 for the inactive one.
        layoutParams.height = 5;
        onLine.setLayoutParams(layoutParams);
        onLine.setBackgroundColor(getResources().getColor(R.color.orangered));
        off.setTextColor(getResources().getColor(R.color.black));
        layoutParams = (RelativeLayout.LayoutParams) offLine.getLayoutParams();
        layoutParams.height = 1;
        offLine.setLayoutParams(layoutParams);
        offLine.setBackgroundColor(getResources().getColor(R.color.black));
    }

}
