/*
 * Shows the about screen: the toolbar title, the app's version name, and two links. The links open
 * terms of service or the privacy policy in RuleActivity_. checkLanguageChange needs toolbar,
 * titleView and versionView filled first. onLinkClick picks one of two pages for each link by the
 * inherited languageCode.
 */
package com.priteren.pgw.help.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.workbench.activity.RuleActivity_;

public class AboutUsActivity extends BaseActivity {


    Toolbar toolbar;
    TextView titleView;
    TextView versionView;


    /**
     * Reads the three view fields, so it must only be called once they have been bound.
     */
    void checkLanguageChange(){
        setupToolbar(toolbar, getString(R.string.title_about_us), true, titleView);
        versionView.setText(getVersionName(context));
    }


    /**
     * Returns "" when the package's versionName is null or empty, and also when the lookup throws,
     * because versionName keeps its initial "".
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            String pkName = context.getPackageName();
            PackageInfo packageInfo = manager.getPackageInfo(pkName, 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    void onLinkClick(View v){
        String url;
        // The intent is built before the switch; for any other id it is dropped without starting
        // anything.
        Intent intent = new Intent(this, RuleActivity_.class);
        switch (v.getId()) {
            case R.id.tv_service:
                // A languageCode of "0" picks the first page of each pair; every other value picks
                // the second.
                if(languageCode.equals("0"))
                    url = "http://www.service-portal.example/service/user_service.html";
                else
                    url = "http://www.service-portal.example/service/agreement.html";
                // The page title and address travel under the keys "title" and "url".
                intent.putExtra("title", getString(R.string.terms_of_service));
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.tv_policy:
                if(languageCode.equals("0"))
                    url = "http://www.help-portal.example/dl/help/appright.html";
                else
                    url = "http://www.service-portal.example/service/privacy_Statement.html";
                intent.putExtra("title", getString(R.string.privacy_policy));
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMessage(Message msg) {

    }
}
