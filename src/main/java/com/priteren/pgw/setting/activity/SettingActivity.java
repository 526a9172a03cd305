/*
 * Shows the app's general settings screen. The activity sets up its toolbar and places a
 * SettingFragment in the setting_content container. The fragment loads pref_general, fills each
 * listed preference's summary from stored values, and adds its own handlers for keeping the screen
 * on and for switching language. A shared static summaryListener turns a new value into a summary:
 * list preferences show the visible entry label, and everything else shows the plain string. A new
 * language is stored only after the user confirms a dialog, and the settings screen is then
 * relaunched through SettingActivity_.
 */
package com.priteren.pgw.setting.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.common_module.prefs.ActivityNavigator;

public class SettingActivity extends BaseActivity {

    Toolbar toolbar;
    TextView titleView;

    /**
     * Shared by every bound preference; returning true lets the framework store the new value.
     * Being static, it holds no reference to any activity.
     */
    private static Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = String.valueOf(value);

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // Maps the value to its position among the entry values, e.g. a value at position
                // 2 shows entries[2] as the summary; a value not in the list gives -1 and clears
                // the summary.
                int index = listPreference.findIndexOfValue(stringValue);

                preference.setSummary(index >= 0
                        ? listPreference.getEntries()[index]
                        : null);

            }  else {
                // Switches and any other types show the raw string, so a switch reads "true" or
                // "false".
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * Runs once the layout's views are bound. The fragment is attached only when the layout
     * contains setting_content, and it receives the launching intent's extras as its arguments.
     */
    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.title_activity_settings), true, titleView);
        if (findViewById(R.id.setting_content) != null) {
            SettingFragment fragment = SettingFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            showFragment(R.id.setting_content, fragment);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showFragment(int id, Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(id, fragment).commit();
    }

    /**
     * Installs summaryListener and calls it once with the stored value, so the summary is right
     * before any change. When nothing is stored, switches read false and lists read an empty
     * string; other preference types get the listener but no initial summary.
     */
    private static void bindSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryListener);
        if (preference instanceof SwitchPreference) {
            summaryListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getBoolean(preference.getKey(), false));
        }
        else if (preference instanceof ListPreference) {
            summaryListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext())
                            .getString(preference.getKey(), ""));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingFragment extends PreferenceFragment {

        public static SettingFragment newInstance() {
            SettingFragment fragment = new SettingFragment();
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);
            // Preferences must already be inflated from pref_general before binding, which is why
            // addPreferencesFromResource comes first.
            bindSummary(findPreference("pref_keep_screen_on"));
            bindSummary(findPreference("pref_change_language"));
            bindSummary(findPreference("pref_default_length_unit"));
            bindSummary(findPreference("pref_default_pressure_unit"));
            bindSummary(findPreference("pref_default_temp_unit"));
            bindSummary(findPreference("pref_default_vacuum_unit"));
            bindSummary(findPreference("pref_vibrate"));
            bindSummary(findPreference("pref_sound"));
            bindSummary(findPreference("pref_default_data_logging_interval"));
            bindSummary(findPreference("pref_default_live_trend_interval"));
            ((SwitchPreference)findPreference("pref_keep_screen_on")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // This listener replaces summaryListener on the switch, so its summary is set
                    // only by bindSummary's first call. It adds or clears the keep-screen-on flag
                    // on the hosting activity's window; any value other than "true" or "false"
                    // changes nothing.
                    String flag = String.valueOf(o);
                    if(flag.equals("true")){
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else if (flag.equals("false")){
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    return true;
                }
            });

            ((ListPreference)findPreference("pref_change_language")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // This also replaces summaryListener for the language list. The new value is
                    // compared with the stored one, which reads as "-1" when unset, so picking the
                    // current language opens no dialog.
                    final String language = String.valueOf(o);
                    if(!language.equals(com.priteren.common_module.prefs.PreferenceUtils.getString(getActivity(), "pref_change_language", "-1"))) {
                        DialogUtils.showDialog(getActivity(), getString(R.string.setting_change_language_title), getString(R.string.md_change_language), new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Saves the language, sets preference_success_login to false, and
                                // relaunches the settings screen through startActivityClearTop.
                                PreferenceUtils.putValue(getActivity(), "pref_change_language", language);
                                PreferenceUtils.putValue(getActivity(), "preference_success_login", false);
                                ActivityNavigator.startActivityClearTop(getActivity(), SettingActivity_.class);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                    // Returning false stops the framework from storing the value itself. Storage
                    // happens only in onPositive, so cancelling the dialog keeps the old language.
                    return false;
                }
            });

            // The length-unit preference is removed from the pref_unit group after binding, so it
            // never appears on screen even though its listener was set.
            PreferenceGroup unitCategory = (PreferenceGroup) findPreference("pref_unit");
            Preference preference = findPreference("pref_default_length_unit");
            unitCategory.removePreference(preference);
            
        }
    }
}
