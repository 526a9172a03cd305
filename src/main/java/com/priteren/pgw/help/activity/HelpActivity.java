/*
 * Shows the help menu, setting its toolbar title and opening the about or certificate screen
 * depending on the clicked item.
 */
package com.priteren.pgw.help.activity;

import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.common_module.prefs.ActivityNavigator;

public class HelpActivity extends BaseActivity {


    Toolbar toolbar;
    TextView titleText;


    void checkLanguageChange(){

        setupToolbar(toolbar, getString(R.string.title_help), true, titleText);


    }


    /**
     * Both cases launch the underscore subclasses, which bind the views their parents rely on; any
     * other id does nothing.
     */
    void onItemClick(View v){
        switch (v.getId()){
            case R.id.rl_about_us:
                ActivityNavigator.startActivity(context, AboutUsActivity_.class);
                break;
            case R.id.rl_certificate:
                ActivityNavigator.startActivity(this, CalibrationCertificateActivity_.class);
                break;
        }
    }

    @Override
    protected void onMessage(Message msg) {

    }
}
