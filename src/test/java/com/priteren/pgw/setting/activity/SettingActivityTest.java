package com.priteren.pgw.setting.activity;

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
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;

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
    public void open() {
        activity = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.setting_content);
    }

    /** What a pick in the list or a tap on the switch does: ask the listener, then store. */
    private void choose(String key, Object value) {
        Preference preference = fragment.findPreference(key);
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
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("bar", fragment.findPreference("pref_default_pressure_unit").getSummary().toString());
        // the length unit is declared but not shown
        assertEquals(null, fragment.findPreference("pref_default_length_unit"));
    }

    @Test
    public void languageChangeLogsOutAndReopensSettings() {
        PreferenceUtils.putBoolean(activity, "preference_success_login", true);
        choose("pref_change_language", "0");
        // nothing is stored until the dialog is confirmed
        assertEquals("-1", PreferenceUtils.getString(activity, "pref_change_language", "-1"));

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("0", PreferenceUtils.getString(activity, "pref_change_language", "-1"));
        assertFalse(PreferenceUtils.getBoolean(activity, "preference_success_login", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
