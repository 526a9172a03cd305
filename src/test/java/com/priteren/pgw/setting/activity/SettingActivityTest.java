/*
 * Drives the preference screen the way a user would and checks where each choice ends up. A pick
 * first goes to the preference's change listener and is stored only if the listener accepts it.
 * Most choices are then readable through PreferenceUtils under the same keys. A language change is
 * held back until its dialog is confirmed; it then clears the login flag and restarts Settings
 * with CLEAR_TOP. The reopened Settings and workbench screens are checked for texts in the new
 * language.
 */
package com.priteren.pgw.setting.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.stub.gauge.BleHost;
import com.priteren.pgw.workbench.activity.MainActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity_ activity;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        // Each test starts on a freshly built Settings screen; open() is reused after a language
        // change to switch to the relaunched one.
        open(Robolectric.buildActivity(SettingActivity_.class).setup().get());
    }

    private void open(SettingActivity_ screen) {
        activity = screen;
        // The preference fragment is committed through the main looper, so it can only be found
        // after the looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.setting_content);
    }

    /** What a pick in the list or a tap on the switch does: ask the listener, then store. */
    private void choose(String key, Object value) {
        Preference preference = fragment.findPreference(key);
        // A listener that returns false vetoes the change, and nothing is stored; the language
        // preference relies on this until its dialog is confirmed.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            if (preference instanceof ListPreference) {
                ((ListPreference) preference).setValue((String) value);
            } else {
                ((SwitchPreference) preference).setChecked((Boolean) value);
            }
        }
    }

    @Test
    public void choicesAreSavedUnderTheKeysTheAppReads() {
        choose("pref_default_pressure_unit", "4");
        choose("pref_default_temp_unit", "1");
        choose("pref_default_vacuum_unit", "0");
        choose("pref_default_data_logging_interval", "60");
        choose("pref_default_live_trend_interval", "5");
        choose("pref_vibrate", false);
        choose("pref_sound", false);
        choose("pref_keep_screen_on", true);

        assertEquals("4", PreferenceUtils.getString(activity, "pref_default_pressure_unit", "0"));
        assertEquals("1", PreferenceUtils.getString(activity, "pref_default_temp_unit", "0"));
        assertEquals("0", PreferenceUtils.getString(activity, "pref_default_vacuum_unit", "6"));
        assertEquals("60", PreferenceUtils.getString(activity, "pref_default_data_logging_interval", "30"));
        assertEquals("5", PreferenceUtils.getString(activity, "pref_default_live_trend_interval", "1"));
        assertFalse(PreferenceUtils.getBoolean(activity, "pref_vibrate", true));
        assertFalse(PreferenceUtils.getBoolean(activity, "pref_sound", true));
        assertTrue(PreferenceUtils.getBoolean(activity, "pref_keep_screen_on", false));
        // Turning on the keep-screen-on choice also sets the window flag right away, not just the
        // stored value.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The summary shows the unit's name rather than its stored code: code "4" shows as "bar".
        assertEquals("bar", fragment.findPreference("pref_default_pressure_unit").getSummary().toString());
        // the length unit is declared but not shown
        assertEquals(null, fragment.findPreference("pref_default_length_unit"));
    }

    /** Confirms the language dialog and opens the Settings screen that the change starts. */
    private Intent confirmAndReopen(String title) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The language change starts a new Settings screen; that intent is rebuilt here so later
        // checks run against the relaunched screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        open(Robolectric.buildActivity(SettingActivity_.class, next).setup().get());
        assertEquals(title, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        return next;
    }

    /** The workbench's title and its drawer's Help entry. */
    private static String[] workbenchTexts() {
        // A fresh workbench is built after each change so its texts come from the language now in
        // effect.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        return new String[]{((TextView) main.findViewById(R.id.tv_title)).getText().toString(),
                drawer.getMenu().findItem(R.id.nav_help).getTitle().toString()};
    }

    @Test
    public void languageChangeLogsOutAndReopensSettingsInThatLanguage() {
        // The language change logs out and restarts screens, and BleHost has to be set up for that
        // path to run.
        BleHost.setUp(activity.getApplication());
        PreferenceUtils.putBoolean(activity, "preference_success_login", true);
        choose("pref_change_language", "0");
        // nothing is stored until the dialog is confirmed
        assertEquals("-1", PreferenceUtils.getString(activity, "pref_change_language", "-1"));

        // Language "0" brings up Chinese texts, so the reopened Settings title is checked in that
        // language.
        Intent next = confirmAndReopen("设置");
        assertEquals("0", PreferenceUtils.getString(activity, "pref_change_language", "-1"));
        // The confirmed change clears the login flag that was set to true above.
        assertFalse(PreferenceUtils.getBoolean(activity, "preference_success_login", true));
        assertEquals(SettingActivity_.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP removes the screens above Settings, so nothing older stays behind in the
        // previous language.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertArrayEquals(new String[]{"工作台", "帮助"}, workbenchTexts());

        // Switching to "1" goes through the same dialog and restart, and returns the English
        // texts.
        choose("pref_change_language", "1");
        confirmAndReopen("Settings");
        assertArrayEquals(new String[]{"Workbench", "Help"}, workbenchTexts());
    }
}
