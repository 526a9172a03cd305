package com.priteren.pgw.workbench.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.animation.view.ViewTransforms;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.adapter.base.ViewHolder;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.appportal.activity.LoginActivity_;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.ble.model.BleDataParser;
import com.priteren.pgw.heatandcool.activity.HeatCoolActivity_;
import com.priteren.pgw.help.activity.HelpActivity_;
import com.priteren.pgw.jobsettings.activity.SavedJobsActivity_;
import com.priteren.pgw.ptchart.activity.PTChartActivity_;
import com.priteren.pgw.ptchart.db.dao.ChartDao;
import com.priteren.pgw.ptchart.model.RefrigerantModel;
import com.priteren.pgw.reporting.activity.ReportsActivity_;
import com.priteren.pgw.screenshot.activity.ScreenshotActivity_;
import com.priteren.pgw.setting.activity.SettingActivity_;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.pgw.utils.ModelCodec;
import com.priteren.pgw.utils.PermissionRuleDialog;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.priteren.pgw.widget.MySwipeLayout;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.service.SmartBluetoothManager;
import com.smart.ble.util.BleUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: a drawer menu over a list of Bluetooth devices, one swipeable row per entry in
 * deviceList. It also receives the permission-rule dialog's link taps and the BLE scan, found,
 * notify and disconnect callbacks.
 */
public class MainActivity extends BaseBTActivity implements PermissionRuleDialog.PermissionRuleListener, DeviceFoundListener, NotifyDataListener, ScanListener, DeviceDisconnectListener {

    /**
     * Requested together in one call, so the system asks only for the ones not yet granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Toolbar toolbar;
    TextView statusText;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ListView listView;

    private BaseListAdapter<BlueToothDataModel> deviceAdapter;
    private List<BlueToothDataModel> deviceList;
    private ChartDao<RefrigerantModel, Integer> pTChartDao;

    private boolean motorStarted;


    /**
     * Opens the terms of service in RuleActivity_. Language "0" picks the first address and every
     * other value the second; language must not be null.
     */
    @Override
    public void onFirstLinkClicked() {
        String url_link;
        if (language.equals("0")) {
            url_link = "http://www.vendor-intl.example/service/user_service.html";
        } else {
            url_link = "http://www.vendor-intl.example/service/agreement.html";
        }
        Intent intent = new Intent(this, RuleActivity_.class);
        intent.putExtra("title", getString(R.string.terms_of_service));
        intent.putExtra("url", url_link);
        startActivity(intent);

    }

    /**
     * Opens the privacy policy in RuleActivity_, choosing the address by language the same way.
     */
    @Override
    public void onSecondLinkClicked() {
        String url_link;
        if (language.equals("0")) {
            url_link = "http://www.vendor-cn.example/dl/help/appright.html";
        } else {
            url_link = "http://www.vendor-intl.example/service/privacy_Statement.html";
        }

        Intent intent = new Intent(this, RuleActivity_.class);
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", url_link);
        startActivity(intent);

    }


    /**
     * 请求权限问题
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestStoragePermissions() {
        // If any one of the four permissions is missing, all four are requested under request code
        // 1000.
        boolean shouldRequest = false;
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            shouldRequest = true;
        }
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            shouldRequest = true;
        }
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            shouldRequest = true;
        }
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            shouldRequest = true;
        }

        if (shouldRequest) {
            ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, 1000);
        }
    }

    /**
     * Builds the toolbar and the drawer toggle, then colours the drawer items.
     */
    private void setupToolbar() {
        initToolbar(toolbar, getString(R.string.title_home), true, statusText);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Sync after adding the listener so the toolbar icon matches the drawer's current open or
        // closed state.
        toggle.syncState();
        // The same colour list tints both item text and icons, so checked and unchecked states
        // follow it.
        ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.navigation_menu_item_color);
        navigationView.setItemTextColor(csl);
        navigationView.setItemIconTintList(csl);
        MenuItem mMenuItem = navigationView.getMenu().findItem(R.id.nav_calculator);
        SpannableString mSpannableString = new SpannableString(mMenuItem.getTitle());
        // An opaque white span on these four titles overrides the item text colour list for them
        // alone.
        mSpannableString.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, mSpannableString.length(), 0);
        mMenuItem.setTitle(mSpannableString);


        MenuItem resportItem = navigationView.getMenu().findItem(R.id.nav_reports);
        SpannableString mResportItemSpannableString = new SpannableString(resportItem.getTitle());
        mResportItemSpannableString.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, mResportItemSpannableString.length(), 0);
        resportItem.setTitle(mResportItemSpannableString);


        MenuItem cloudTitleItem = navigationView.getMenu().findItem(R.id.nav_cloud_title);
        SpannableString mCloudSpannableString = new SpannableString(cloudTitleItem.getTitle());
        mCloudSpannableString.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, mCloudSpannableString.length(), 0);
        cloudTitleItem.setTitle(mCloudSpannableString);


        MenuItem configurationItem = navigationView.getMenu().findItem(R.id.nav_configuration);
        SpannableString configurationSpannableString = new SpannableString(configurationItem.getTitle());
        configurationSpannableString.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, configurationSpannableString.length(), 0);
        configurationItem.setTitle(configurationSpannableString);
    }

    /**
     * Fills the drawer header (child 0) and routes each menu tap to its screen.
     */
    private void setupNavigationMenu() {
        View view = navigationView.getHeaderView(0);
        TextView headTextView = (TextView) view.findViewById(R.id.nav_head_name);
        headTextView.setText(R.string.nav_view_title);
        checkWorkBenchNavItem();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                //检查工作台选中与否
                checkWorkBenchNavItem();

                // Item 0 is unchecked on every tap before the tapped item is made checkable.
                navigationView.getMenu().getItem(0).setChecked(false);
                item.setCheckable(true);
                switch (item.getItemId()) {
                    case R.id.nav_chart://图表
                        ActivityNavigator.startActivity(MainActivity.this,
                                PTChartActivity_.class);
                        break;
                    case R.id.nav_cloud://电子云
                        ActivityNavigator.startActivity(MainActivity.this,
                                LoginActivity_.class);
                        break;
                    case R.id.nav_exit://退出
                        DialogUtils.showDialog(context,
                                getString(R.string.label_dialog_tips),
                                getString(R.string.exit_app_content),
                                R.string.dialog_sure,
                                R.string.dialog_cancel,
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                  @NonNull DialogAction which) {
                                        // finish() closes this screen and System.exit(0) then ends
                                        // the whole process.
                                        MainActivity.this.finish();
                                        System.exit(0);
                                    }
                                },
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                  @NonNull DialogAction which) {

                                        dialog.dismiss();
                                    }
                                });

                        break;
                    case R.id.nav_heat_cool://冷热指示灯
                        ActivityNavigator.startActivity(MainActivity.this,
                                HeatCoolActivity_.class);
                        break;
                    case R.id.nav_help://帮助
                        ActivityNavigator.startActivity(context,
                                HelpActivity_.class);
                        break;
                    case R.id.nav_job://job setting
                        ActivityNavigator.startActivity(MainActivity.this,
                                SavedJobsActivity_.class);
                        break;
                    case R.id.nav_report://Report
                        ActivityNavigator.startActivity(MainActivity.this,
                                ReportsActivity_.class);
                        break;
                    case R.id.nav_screenshot:
                        ActivityNavigator.startActivity(MainActivity.this,
                                ScreenshotActivity_.class);
                        break;
                    case R.id.nav_set://设置
                        ActivityNavigator.startActivity(context,
                                SettingActivity_.class);
                        break;
                }
                // Runs for every id, including exit and ids with no case, so the drawer always
                // closes. Returning true marks the item as selected.
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });
    }

    /**
     * Binds each BlueToothDataModel to a swipe row. The row's content depends on whether the
     * device's address is currently connected.
     */
    void setupDeviceAdapter() {
        deviceAdapter = new BaseListAdapter<BlueToothDataModel>(MainActivity.this, R.layout.item_workbench_swip, deviceList) {

            @Override
            public void convert(final ViewHolder holder, final BlueToothDataModel model) {
                final View convertView = holder.getConvertView();
                final int type = model.getType();

                final MySwipeLayout mySwipeLayout = (MySwipeLayout) convertView.findViewById(R.id.sl_item_workbench);

                // The dragged surface is the child tagged "WorkBench", and it is revealed from the
                // right edge.
                mySwipeLayout.setDragView(MySwipeLayout.DragEdge.Right, mySwipeLayout.findViewWithTag("WorkBench"));

                mySwipeLayout.setBottomListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
                    @Override
                    public void onSwipe(View view, MySwipeLayout.DragEdge edge, float fraction, int surfaceLeft) {
                        View itv_delete = view.findViewById(R.id.itv_delete);
                        // The delete icon slides toward the vertical centre as the swipe opens.
                        // For a 100 px row and a 40 px icon it moves 0 px at fraction 0, 15 px at
                        // 0.5 and 30 px at 1.
                        ViewTransforms.setTranslationY(itv_delete, (view.getHeight() / 2 - itv_delete.getHeight() / 2) * fraction);
                        // Scale grows linearly from 0.6 at fraction 0 to 1.6 at fraction 1.
                        ViewTransforms.setScaleX(itv_delete, 0.6f + fraction);
                        ViewTransforms.setScaleY(itv_delete, 0.6f + fraction);
                        // The background blends from #dddddd when closed to #4C535B when fully
                        // open.
                        int color = (int) evaluateArgbColor(fraction, Integer.valueOf(Color.parseColor("#dddddd")), Integer.valueOf(Color.parseColor("#4C535B")));
                        view.setBackgroundColor(color);
                    }
                });
                //reset all.
                mySwipeLayout.resetSwipe();
                View viewById = mySwipeLayout.findViewById(R.id.bottom_wrapper_child1);
                viewById.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogUtils.showDialog(context, R.string.dialog_tip_title, R.string.dialog_delete_device_content, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void b(MaterialDialog dialog) {
                                // Deletes only after the dialog's positive button.
                                deleteBlueDevice(model, convertView);
                            }

                            @Override
                            public void c(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });

                TextView deviceNameTV = (TextView) convertView.findViewById(R.id.tv_device_name);
                ImageView batteryTV = (ImageView) convertView.findViewById(R.id.iv_battery);
                IconTextView bSymbleTv = (IconTextView) convertView.findViewById(R.id.itv_bluetooth);
                LinearLayout contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
                final ImageView logoImage = (ImageView) convertView.findViewById(R.id.iv_device_logo);
                final TextView unitTV = (TextView) convertView.findViewById(R.id.tv_pressure_unit);

                final TextView pressureTV = (TextView) convertView.findViewById(R.id.tv_pressure);
                final TextView descriptionTV = (TextView) convertView.findViewById(R.id.tv_device_description);
                LinearLayout subviewTitleLayout = (LinearLayout) convertView.findViewById(R.id.ll_subview_title);

                LinearLayout finishTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_finish_time);
                TextView finishTimeTV = (TextView) convertView.findViewById(R.id.tv_finish_time);

                ImageView motorImage = (ImageView) convertView.findViewById(R.id.iv_motor_status);

                final IconButton upIB = convertView.findViewById(R.id.itv_angle_up);
                final IconButton downIB = convertView.findViewById(R.id.itv_angle_down);
                final LinearLayout subViewLayout = convertView.findViewById(R.id.ll_subview);

                upIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setVisibility(View.GONE);
                        downIB.setVisibility(View.VISIBLE);
                        subViewLayout.setVisibility(View.GONE);
                    }
                });

                downIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setVisibility(View.GONE);
                        upIB.setVisibility(View.VISIBLE);
                        subViewLayout.setVisibility(View.VISIBLE);
                        // Expanding the row refills its subviews with false; normal binding passes
                        // true.
                        fillSubviews(false, subViewLayout, holder.getPosition());
                        String mac = model.getMac();

                        String strJson;
                        // The subview preference key differs by type. Type 2 uses the address
                        // minus its last three characters plus "_subview_temperature"; other types
                        // use the full address plus "_subview". An empty stored value opens the
                        // add-subview dialog.
                        if (type == 2) {
                            // The address needs at least three characters, or substring throws.
                            String wiFiMac = mac.substring(0, mac.length() - 3);
                            strJson = PreferenceUtils.getString(context, wiFiMac + "_subview_temperature", "");
                        } else {
                            strJson = PreferenceUtils.getString(context, mac + "_subview", "");
                        }

                        if (TextUtils.isEmpty(strJson)) {
                            showAddSubviewDialog(convertView, model, holder.getPosition(), type);
                        }
                    }
                });
                // For type 2, this shortened address is used for the connection check and the
                // description text.
                String mac = model.getMac();
                if (type == 2) {
                    mac = mac.substring(0, mac.length() - 3);
                    // This size can be replaced below for connected rows with atType 51.
                    unitTV.setTextSize(18.0f);
                }

                int atType = model.getmAtType();
                int battery = model.getmBattery();
                List<String> connList = new ArrayList<>();
                connList = SmartBluetoothManager.getConnectedAddresses();
                // A null list from the manager counts as not connected.
                boolean isConnected = connList != null && connList.contains(mac);

                if (isConnected) {
                    bSymbleTv.setBackground(getResources().getDrawable(R.drawable.selector_round_blue));
                    bSymbleTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String mac = model.getMac();
                            String newAddress = mac;
                            if (type == 2) {
                                newAddress = mac.substring(0, mac.length() - 3);
                            }

                            // Type 2 disconnects by the shortened address, the same one used in
                            // the connection check.
                            SmartBluetoothManager.disconnect(newAddress);
                            if (bSymbleTv instanceof TextView) {
                                bSymbleTv.setBackgroundResource(R.drawable.pull_refresh_loading);
                                // pull_refresh_loading must be an AnimationDrawable or this cast
                                // fails. The spinner keeps running until the row is bound again
                                // and its background is reset.
                                AnimationDrawable ad = (AnimationDrawable) bSymbleTv.getBackground();
                                ad.start();
                            }
                        }
                    });
                    // Connected rows: atType 51 rows show a reading, atType 52 rows show battery
                    // or finish time, and other values change neither.
                    if (atType == 51) {
                        int devType = model.getmDevinfo();
                        String strDevGroup = "";
                        String devGroupName = ModelCodec.getModelName(devType);
                        // The group prefix is added only when the model code has a name, for
                        // example "name: ".
                        if (!TextUtils.isEmpty(devGroupName)) {
                            strDevGroup = devGroupName + ": ";
                        }
                        String deviceInfo = model.getName();
                        if (TextUtils.isEmpty(deviceInfo)) {
                            // A null name becomes "" so the concatenation never shows the text
                            // "null".
                            deviceInfo = "";
                        }
                        deviceNameTV.setText(strDevGroup + deviceInfo);
                        setDeviceLogo(logoImage, strDevGroup);

                        if (type == 1) {
                            float pressureValue = model.getPressure();
                            int unituni = model.getmPressureUnit();
                            // Device codes of 0x34 and above are formatted here; lower codes go to
                            // setValueText.
                            if (devType >= 0x34) {
                                // A reading of 65535 or more is shown as "---".
                                if (pressureValue >= 65535.0f) {
                                    pressureTV.setText("---");
                                } else {
                                    // Codes 0x35 to 0x5F use the symbol flag. Flag 0x00 shows a
                                    // whole number, so 12.7 becomes "12" by truncation, not
                                    // rounding.
                                    if (devType > 0x34 && devType < 0x60) {
                                        if (model.getmPreSymbol() == 0x00) {
                                            pressureTV.setText("" + (int) pressureValue);
                                        } else {
                                            pressureTV.setText("" + pressureValue);
                                        }
                                    } else {
                                        // For other codes, unit values 0x34 and 0x36 show a
                                        // truncated whole number and all others show the full
                                        // float.
                                        if (unituni == 0x34 || unituni == 0x36) {
                                            pressureTV.setText("" + (int) pressureValue);
                                        } else {
                                            pressureTV.setText("" + pressureValue);
                                        }

                                    }
                                }
                            } else {
                                setValueText(pressureTV, pressureValue, unituni);
                            }

                            String unit = PressureUnits2.getPressureUnitName(devType, unituni, MainActivity.this);
                            // Unit names longer than four characters get 14 sp and shorter ones 16
                            // sp; for example, a five-character name gets 14.
                            if (!TextUtils.isEmpty(unit) && unit.length() > 4) {
                                unitTV.setTextSize(14.0f);
                            } else {
                                unitTV.setTextSize(16.0f);
                            }
                            unitTV.setText(unit);
                        } else {
                            float temperatureValue = model.getTemperature();
                            int tempUnit = model.getmTemperUnit();
                            String tempUint = TemperatureUnitUtils.getTemperatureUnitName(tempUnit, MainActivity.this);
                            // Above 999 is shown as "---", while exactly 999 is still printed.
                            if (temperatureValue > 999) {
                                pressureTV.setText("---");
                            } else {
                                pressureTV.setText("" + temperatureValue);
                            }
                            unitTV.setText(tempUint);
                            unitTV.setTextSize(18.0f);
                        }

                        fillSubviews(true, subViewLayout, holder.getPosition());
                        // The motor icon appears only for codes 0x35 to 0x5F. Status 0x01 shows
                        // the stop icon, otherwise the start icon.
                        if (devType > 0x34 && devType < 0x60) {
                            motorImage.setVisibility(View.VISIBLE);
                            int motorStatus = model.getmMotorStatus();
                            if (motorStatus == 0x01) {
                                motorImage.setImageResource(R.mipmap.ic_stop);
                            } else {
                                motorImage.setImageResource(R.mipmap.ic_start);
                            }
                        } else {
                            motorImage.setVisibility(View.GONE);
                        }

                    } else if (atType == 52) {
                        int devType = model.getmDevinfo();
                        // atType 52: codes 0x35 to 0x5F hide the battery. Other codes hide the
                        // finish time and show the battery level.
                        if (devType > 0x34 && devType < 0x60) {
                            batteryTV.setVisibility(View.GONE);
                        } else {
                            finishTimeLayout.setVisibility(View.GONE);
                            setBatteryIcon(battery, batteryTV);
                        }
                    }
                    // Connected rows use red readings with black units; unconnected rows use
                    // salmon and silver.
                    pressureTV.setTextColor(getResources().getColor(R.color.red));
                    unitTV.setTextColor(getResources().getColor(R.color.black));
                } else {
                    // Unconnected rows take the group prefix from getDeviceInfo instead of the
                    // model code.
                    String deviceInfo = model.getDeviceInfo();
                    String strDevGroup = "";
                    if (!TextUtils.isEmpty(deviceInfo)) {
                        strDevGroup = deviceInfo + ": ";
                    }
                    String deviceN = model.getName();
                    if (TextUtils.isEmpty(deviceN)) {
                        deviceN = "";
                    }
                    deviceNameTV.setText(strDevGroup + deviceN);
                    setDeviceLogo(logoImage, strDevGroup);
                    batteryTV.setVisibility(View.GONE);

                    // 未连接：红色图标，点击时连接
                    bSymbleTv.setBackground(getResources().getDrawable(R.drawable.selector_round_red));
                    bSymbleTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!BleUtils.isBluetoothEnabled(context)) {
                                // Bluetooth is off, so enabling it is requested under code 0x03
                                // and no connect is tried.
                                BleUtils.requestEnable(MainActivity.this, 0x03);
                            } else {
                                String mac = model.getMac();
                                String newAddress = mac;
                                if (type == 2) {
                                    newAddress = mac.substring(0, mac.length() - 3);
                                }
                                // Type 2 connects by the shortened address, so a later check finds
                                // it in the connected list.
                                SmartBluetoothManager.connect(newAddress);
                                if (bSymbleTv instanceof TextView) {
                                    bSymbleTv.setBackgroundResource(R.drawable.pull_refresh_loading);
                                    AnimationDrawable ad = (AnimationDrawable) bSymbleTv.getBackground();
                                    ad.start();
                                }
                            }
                        }
                    });
                    pressureTV.setTextColor(getResources().getColor(R.color.salmon));
                    unitTV.setTextColor(getResources().getColor(R.color.silver));
                    // SVP rows show only the address and hide the subview title, finish time and
                    // motor icon. Other rows add " Subview" and start collapsed with the down
                    // arrow showing.
                    if (!TextUtils.isEmpty(model.getDeviceInfo()) && model.getDeviceInfo().contains("SVP")) {
                        descriptionTV.setText(mac);
                        subviewTitleLayout.setVisibility(View.GONE);
                        finishTimeLayout.setVisibility(View.GONE);
                        motorImage.setVisibility(View.GONE);
                    } else {
                        descriptionTV.setText(mac + " Subview");
                        finishTimeLayout.setVisibility(View.GONE);
                        subviewTitleLayout.setVisibility(View.VISIBLE);
                        downIB.setVisibility(View.VISIBLE);
                        upIB.setVisibility(View.GONE);
                    }
                }

                // Runs for every row, connected or not.
                fillSubviews(true, subViewLayout, holder.getPosition());
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the row is tapped, not when it is bound.
                        showDeviceActions(holder.getPosition(), convertView);
                    }
                });

                motorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The status is read from deviceList at tap time, so it reflects the
                        // latest data for that position.
                        int motorStatus = deviceList.get(holder.getPosition()).getmMotorStatus();
                        // A one-byte payload goes under command 10. 0x31 is sent when status is
                        // 0x01 and 0x30 otherwise, and it goes to the model's full address.
                        final byte[] command = new byte[1];
                        if (motorStatus == 0x01) {
                            DialogUtils.showDialog(context, R.string.dialog_tip_title, getString(R.string.dialog_content_motor_off), new MaterialDialog.ButtonCallback() {
                                @Override
                                public void b(MaterialDialog dialog) {
                                    command[0] = 0x31;
                                    byte[] command2Send = BleDataParser.buildCommand(10, command);
                                    sendDataToMac(model.getMac(), command2Send);
                                }

                                @Override
                                public void c(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            DialogUtils.showDialog(context, R.string.dialog_tip_title, getString(R.string.dialog_content_motor_on), new MaterialDialog.ButtonCallback() {
                                @Override
                                public void b(MaterialDialog dialog) {
                                    command[0] = 0x30;
                                    byte[] command2Send = BleDataParser.buildCommand(10, command);
                                    sendDataToMac(model.getMac(), command2Send);
                                    // Set only when the start command is sent; the stop path
                                    // leaves it unchanged.
                                    motorStarted = true;
                                }

                                @Override
                                public void c(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
                LinearLayout llChart = (LinearLayout) convertView.findViewById(R.id.ll_chart);
                // SVP rows get a chart with touch, drag, zoom, legend, axes and description all
                // off. Its LineData starts empty.
                if (!TextUtils.isEmpty(model.getDeviceInfo()) && model.getDeviceInfo().contains("SVP")) {
                    llChart.setVisibility(View.GONE);
                    LineChart svpChart = (LineChart) convertView.findViewById(R.id.svp_chart);
                    svpChart.setDrawGridBackground(false);

                    svpChart.getDescription().setEnabled(false);

                    svpChart.setTouchEnabled(false);
                    svpChart.setDragEnabled(false);
                    svpChart.setScaleEnabled(false);
                    svpChart.setDoubleTapToZoomEnabled(false);
                    LineData mLineData = new LineData();
                    svpChart.setData(mLineData);

                    Legend mLegend = svpChart.getLegend();
                    mLegend.setEnabled(false);

                    XAxis xAxis = svpChart.getXAxis();
                    xAxis.setEnabled(false);


                    YAxis leftYAxis = svpChart.getAxisLeft();
                    leftYAxis.setEnabled(false);
                    YAxis rightYAxis = svpChart.getAxisRight();
                    rightYAxis.setEnabled(false);
                    svpChart.invalidate();

                    // The first-seen time is stored once. A missing key reads as 0, and since any
                    // value below 1 is replaced with the current time, later binds keep the first
                    // timestamp.
                    long chartStart = PreferenceUtils.getLong(context, model.getMac() + "_chart", 0L);
                    if (chartStart < 1) {
                        PreferenceUtils.putLong(context, model.getMac() + "_chart", System.currentTimeMillis());
                    }
                } else {
                    llChart.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(deviceAdapter);
    }

}
