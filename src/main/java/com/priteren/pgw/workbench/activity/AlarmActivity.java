/*
 * Lets the user set low and high pressure alarm thresholds for one device. They are stored in
 * preferences under keys prefixed with the device address from the launching intent. Once the
 * views are bound, checkLanguageChange sets up the toolbar and calls loadSettings, which reads the
 * stored values and units into fields and views. refreshViews then mirrors the two enabled flags
 * onto the switches and edit boxes. handleClick updates those flags from the switches and saves a
 * picked unit at once for both sides, while thresholds and flags are written only when the save
 * menu item passes saveSettings' checks, after which the screen closes.
 */
package com.priteren.pgw.workbench.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.ToastUtils;

public class AlarmActivity extends BaseActivity {

    /**
     * These view fields are package-visible and never assigned in this class; the subclass's
     * onViewChanged fills them before checkLanguageChange runs.
     */
    Toolbar toolbar;
    TextView titleView;
    SwitchCompat lowAlarmSwitch;
    SwitchCompat highAlarmSwitch;
    EditText lowPressureEdit;
    EditText highPressureEdit;
    TextView lowUnitView;
    TextView highUnitView;
    TextView lowPressureView;
    TextView highPressureView;

    /**
     * Prefixes every preference key this screen reads or writes, so each device keeps its own
     * thresholds, units and flags.
     */
    private String deviceName;
    private String deviceAddress;
    private float lowPressure;
    private float highPressure;
    private int lowPressureUnit;
    private int highPressureUnit;
    /**
     * Working copies of the stored flags; switch clicks change them, and only saveSettings writes
     * them back.
     */
    private boolean lowAlarmEnabled;
    private boolean highAlarmEnabled;
    /**
     * Picks which unit list the unit dialogs offer and is passed to PressureUnits2 for unit names
     * and codes.
     */
    private int deviceType;


    // Runs once the views are bound.
    void checkLanguageChange(){

        setupToolbar(toolbar, getString(R.string.title_alarm), true, titleView);

        loadSettings();
    }

    private void loadSettings(){
        
        // The address has to be read before any preference key below is built from it.
        Intent intent = getIntent();
        if (intent != null){
            deviceName = intent.getStringExtra("DEVICE_NAME");
            deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
        }
        
        // For a device address A, the low threshold is read from A_low_pressure; missing entries
        // fall back to 0 for both thresholds and unit codes and false for both flags.
        lowPressure = PreferenceUtils.getFloat(AlarmActivity.this, deviceAddress + "_low_pressure", 0f);
        highPressure = PreferenceUtils.getFloat(AlarmActivity.this, deviceAddress + "_high_pressure", 0f);
        lowPressureUnit = PreferenceUtils.getInt(AlarmActivity.this, deviceAddress + "_low_pressureUnit", 0);
        highPressureUnit = PreferenceUtils.getInt(AlarmActivity.this, deviceAddress + "_high_pressureUnit", 0);
        lowAlarmEnabled = PreferenceUtils.getBoolean(AlarmActivity.this, deviceAddress + "_set_low_pressure", false);
        highAlarmEnabled = PreferenceUtils.getBoolean(AlarmActivity.this, deviceAddress + "_set_high_pressure", false);

        // With no type stored for this address, the type is taken as 48.
        deviceType = PreferenceUtils.getInt(AlarmActivity.this, deviceAddress + "_type",
                48);

        // Display names depend on both the device type and the stored unit code.
        String lowPressureUnitName = PressureUnits2.getPressureUnitName(deviceType, lowPressureUnit, AlarmActivity.this);
        String highPressureUnitName = PressureUnits2.getPressureUnitName(deviceType, highPressureUnit, AlarmActivity.this);
        lowUnitView.setText(lowPressureUnitName);
        highUnitView.setText(highPressureUnitName);

        // Concatenating with an empty string uses Java's default float text, so 0f shows as 0.0
        // and 1.5f as 1.5.
        lowPressureEdit.setText("" + lowPressure);
        highPressureEdit.setText("" + highPressure);

        // Size follows label length: an 11-character label drops to 12, while one of 10 or fewer
        // stays at 20.
        if (lowPressureView.getText().length() > 10){
            lowPressureView.setTextSize(12);
        } else {
            lowPressureView.setTextSize(20);
        }
        if (highPressureView.getText().length() > 10){
            highPressureView.setTextSize(12);
        } else {
            highPressureView.setTextSize(20);
        }

        refreshViews();
    }

    /**
     * Makes each side's switch and edit box match its flag: enabled means checked, editable,
     * focused and black text, disabled means unchecked, not focusable and grey; with both on, the
     * high box asks for focus last.
     */
    private void refreshViews(){

        if (lowAlarmEnabled){
            lowAlarmSwitch.setChecked(true);
            lowPressureEdit.setFocusable(true);
            lowPressureEdit.setFocusableInTouchMode(true);
            lowPressureEdit.requestFocus();
            lowPressureEdit.setTextColor(getResources().getColor(R.color.black));
        } else {
            lowAlarmSwitch.setChecked(false);
            // Turning focus off blocks typing into a disabled threshold but leaves its text in
            // place for saveSettings.
            lowPressureEdit.setFocusable(false);
            lowPressureEdit.setFocusableInTouchMode(false);
            lowPressureEdit.setTextColor(getResources().getColor(R.color.gray_cc));
        }
        if (highAlarmEnabled){
            highAlarmSwitch.setChecked(true);
            highPressureEdit.setFocusable(true);
            highPressureEdit.setFocusableInTouchMode(true);
            highPressureEdit.requestFocus();
            highPressureEdit.setTextColor(getResources().getColor(R.color.black));
        } else {
            highAlarmSwitch.setChecked(false);
            highPressureEdit.setFocusable(false);
            highPressureEdit.setFocusableInTouchMode(false);
            highPressureEdit.setTextColor(getResources().getColor(R.color.gray_cc));
        }

    }

    /**
     * Handles clicks on both switches and both unit labels: the switch cases copy the new checked
     * state into the flag, and the unit cases open a list dialog. refreshViews runs after every
     * case, and for a unit click the dialog has only been shown at that point, not answered.
     */
    void handleClick(View view){
        int id = view.getId();
        switch (id){
            case R.id.sc_lowAlarm:
                // Turning a switch off with an empty box fills in 0.0, so saveSettings does not
                // stop on the empty-value toast for a side that is disabled.
                if (!lowAlarmSwitch.isChecked()){
                    lowAlarmEnabled = false;
                    if (TextUtils.isEmpty(lowPressureEdit.getText())){
                        lowPressureEdit.setText("0" + ".0");
                    }
                } else {
                    lowAlarmEnabled = true;
                }
                break;
            case R.id.sc_highAlarm:
                if (!highAlarmSwitch.isChecked()){
                    highAlarmEnabled = false;
                    if (TextUtils.isEmpty(highPressureEdit.getText())){
                        highPressureEdit.setText("0" + ".0");
                    }
                } else {
                    highAlarmEnabled = true;
                }
                break;
            case R.id.tv_low_unit:
                // Device types 52 and 96 pick from the vacuum unit list.
                if (deviceType == 52 || deviceType == 96){
                    // The two branches differ only in the item array; the picked row's position is
                    // then mapped to a unit code for the current device type.
                    new MaterialDialog.Builder(context)
                            .title(R.string.dialog_pick_unit_title)
                            .titleGravity(GravityEnum.CENTER)
                            .items(R.array.select_vacUnit_items)
                            .itemsColorRes(R.color.colorPrimary)
                            .itemsGravity(GravityEnum.CENTER)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // A pick on either side sets both labels and both stored codes
                                    // to the same unit, so low and high share one unit after any
                                    // pick.
                                    String selectedText = text.toString();
                                    lowUnitView.setText(selectedText);
                                    highUnitView.setText(selectedText);

                                    // The list position is not stored directly; mapUnitCode turns
                                    // it into the code that loadSettings later passes to
                                    // getPressureUnitName.
                                    int key = PressureUnits2.mapUnitCode(deviceType, position);

                                    // Unit codes are saved here without waiting for the save menu
                                    // item, so leaving the screen without saving still keeps a
                                    // newly picked unit.
                                    PreferenceUtils.putInt(AlarmActivity.this, deviceAddress + "_low_pressureUnit", key);
                                    PreferenceUtils.putInt(AlarmActivity.this, deviceAddress + "_high_pressureUnit", key);
                                }
                            }).show();
                } else {
                    new MaterialDialog.Builder(context)
                            .title(R.string.dialog_pick_unit_title)
                            .titleGravity(GravityEnum.CENTER)
                            .items(R.array.select_presUnit_items)
                            .itemsColorRes(R.color.colorPrimary)
                            .itemsGravity(GravityEnum.CENTER)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    String selectedText = text.toString();
                                    lowUnitView.setText(selectedText);
                                    highUnitView.setText(selectedText);

                                    int key = PressureUnits2.mapUnitCode(deviceType, position);

                                    PreferenceUtils.putInt(AlarmActivity.this, deviceAddress + "_low_pressureUnit", key);
                                    PreferenceUtils.putInt(AlarmActivity.this, deviceAddress + "_high_pressureUnit", key);
                                }
                            }).show();
                }
                break;
            case R.id.tv_high_unit:
                // As on the low side, types 52 and 96 use the vacuum list; every other type
                // gets the pressure list.
                if (deviceType == 52 || deviceType == 96){
                    new MaterialDialog.Builder(context)
                            .title(R.string.dialog_pick_unit_title)
                            .titleGravity(GravityEnum.CENTER)
                            .items(R.array.select_vacUnit_items)
                            .itemsColorRes(R.color.colorPrimary)
                            .itemsGravity(GravityEnum.CENTER)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // The high-side dialogs write the same pair as the low-side
                                    // ones, only in the other order, so the end state is the same.
                                    String selectedText = text.toString();
                                    highUnitView.setText(selectedText);
                                    lowUnitView.setText(selectedText);

                                    int key = PressureUnits2.mapUnitCode(deviceType, position);

                                    PreferenceUtils.putInt(AlarmActivity.this, deviceAddress + "_high_pressureUnit", key);
                                    PreferenceUtils.putInt(AlarmActivity.this, deviceAddress + "_low_pressureUnit", key);
                                }
                            }).show();
                } else {
                    new MaterialDialog.Builder(context)
                            .title(R.string.dialog_pick_unit_title)
                            .titleGravity(GravityEnum.CENTER)
                            .items(R.array.select_presUnit_items)
                            .itemsColorRes(R.color.colorPrimary)
                            .itemsGravity(GravityEnum.CENTER)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    String selectedText = text.toString();
                                    highUnitView.setText(selectedText);
                                    lowUnitView.setText(selectedText);

                                    int key = PressureUnits2.mapUnitCode(deviceType, position);
                                    PreferenceUtils.putInt(AlarmActivity.this, deviceAddress + "_high_pressureUnit", key);
                                    PreferenceUtils.putInt(AlarmActivity.this, deviceAddress + "_low_pressureUnit", key);
                                }
                            }).show();
                }
                break;
        }
        refreshViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // Returning true lets the inflated save menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_save) {
            // The save item is consumed here; every other item goes to the superclass.
            saveSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates both boxes and, if they pass, stores thresholds and flags for this device and
     * closes the screen. The low box is checked first, and either box being empty stops the save
     * with a toast.
     */
    private void saveSettings(){
        String lowPressureString = lowPressureEdit.getText().toString();
        String highPressureString = highPressureEdit.getText().toString();
        if (TextUtils.isEmpty(lowPressureString)){
            ToastUtils.showToast(getString(R.string.toast_alarm_low_pressure_empty));
            return;
        } else {
            // A lone minus sign or decimal point counts as 0.
            if (lowPressureString.equals("-") || lowPressureString.equals(".") || lowPressureString.equals("-.")){
                lowPressureString = "0";
            }
        }

        if (TextUtils.isEmpty(highPressureString)){
            ToastUtils.showToast(getString(R.string.toast_alarm_high_pressure_empty));
            return;
        } else {
            if (highPressureString.equals("-") || highPressureString.equals(".") || highPressureString.equals("-.")){
                highPressureString = "0";
            }
        }
        // For example, "-.5" parses to -0.5, while a lone "-" was already turned into "0" above.
        float newLow = Float.valueOf(lowPressureString);
        float newHigh = Float.valueOf(highPressureString);

        // Low above high is refused only when both alarms are on; with high disabled, low 5.0 and
        // high 2.0 are both saved as typed.
        if (lowAlarmEnabled && highAlarmEnabled && newLow > newHigh){
            ToastUtils.showToast(getString(R.string.toast_alarm_value_wrong));
        } else {
            // Values are stored for a disabled side as well, so its last typed value shows again
            // on the next load.
            PreferenceUtils.putFloat(AlarmActivity.this, deviceAddress + "_low_pressure", newLow);
            PreferenceUtils.putFloat(AlarmActivity.this, deviceAddress + "_high_pressure", newHigh);
            PreferenceUtils.putBoolean(AlarmActivity.this, deviceAddress + "_set_low_pressure", lowAlarmEnabled);
            PreferenceUtils.putBoolean(AlarmActivity.this, deviceAddress + "_set_high_pressure", highAlarmEnabled);
            // Every successful save sets this device's _has_alarm flag to false.
            PreferenceUtils.putBoolean(AlarmActivity.this, deviceAddress + "_has_alarm", false);
            ToastUtils.showToast(getString(R.string.toast_alarm_setting_success));
            // The screen closes only after a successful save; a refused save leaves it open with
            // the user's edits.
            finish();
        }
    }

    /**
     * The message hook has an empty body, so messages have no effect on this screen.
     */
    @Override
    protected void onMessage(Message message) {

    }

}
