/*
 * Drives the login screen. It restores the last account and password from preferences, collects
 * the device's last location, sends the credentials with latitude and longitude through
 * ApiService.login, and on success records the session and opens AppPortalActivity_.
 * LoginActivity_ binds the views and then calls checkLanguageChange, which must run before
 * onResume because requestLocation relies on locationManager. onResume runs on every return to the
 * screen. If a successful login is stored it goes straight to the portal; otherwise it checks the
 * location permission and reads a location. The register and find-password screens hand an account
 * and password back through onActivityResult, and restoreLoginInfo puts them into the form.
 */
package com.priteren.pgw.appportal.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.app.ApiService;
import com.priteren.pgw.nohttp.listener.ResponseCallback;
import com.priteren.pgw.nohttp.model.LoginResultModel;
import com.priteren.pgw.nohttp.model.base.BaseResponseModel;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.common_module.prefs.JsonUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    /**
     * The view fields have package access and stay null until LoginActivity_ finds them in the
     * layout, so nothing may touch them before the content view is set.
     */
    Toolbar toolbar;

    TextView title;

    CheckBox cb_save_pwd;

    EditText et_email_phone;

    EditText et_password;

    Button btn_login;

    /**
     * Account and password returned by the register or find-password screen. Nothing clears them,
     * so once both are non-empty they override the stored values on every later resume.
     */
    private String agreeUserAccount;
    private String agreePwd;




    private LocationManager locationManager;
    /**
     * Last known coordinates, written by requestLocation and the listener. They stay 0.0 when no
     * fix arrives and are sent unchanged with the login request.
     */
    private double latitude;
    private double longitude;
    /**
     * Set the first time the permission is requested, so the prompt is not repeated on every
     * resume.
     */
    private boolean locationPermissionAsked;

    /**
     * Called once the layout is bound. It obtains the LocationManager here, so location code must
     * not run earlier.
     */
    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.title_login), true, title);
        //监听经纬度
        locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

    }

    // request codes: 1 = register, 2 = find password
    void onViewClick(View view) {
        // The find-password and register screens are started for a result so that the account and
        // password they return reach onActivityResult.
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_go_findpwd:
                ActivityNavigator.startForResult(this, FindPassWordActivity_.class, true, 2);
                break;
            case R.id.tv_go_register:
                ActivityNavigator.startForResult(this, RegisterActivity_.class, true, 1);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onMessage(Message msg) {

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the login check so the fields are filled even when the screen closes right
        // away. After a register result, onActivityResult has already stored the returned
        // credentials, so they appear here.
        restoreLoginInfo();

        // Set true only after a successful login response. When it is true the portal opens and
        // this screen finishes without asking for location.
        boolean in_success_login = PreferenceUtils.getBoolean(context, "preference_success_login", false);

        if(in_success_login){
            ActivityNavigator.startActivity( context, AppPortalActivity_.class);
            finish();
        }else{
            // Runtime permissions exist from API 23. On older versions the manifest grant is
            // enough, so location is read directly.
            if (android.os.Build.VERSION.SDK_INT >= 23) {

                checkLocationPermission();
            }else{

                requestLocation();
            }
        }



    }


    @SuppressLint("MissingPermission")
    public void requestLocation(){
        // Only enabled providers are returned, and GPS is preferred over network. With neither
        // enabled nothing happens and the coordinates keep their previous values.
        List<String> providerList = locationManager.getProviders(true);
        String provider = null;
        if (providerList.contains(LocationManager.GPS_PROVIDER)) {
            Log.i(logTag, "is GPS");
            provider = LocationManager.GPS_PROVIDER;
        }else if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            Log.i(logTag, "is network");
            provider = LocationManager.NETWORK_PROVIDER;
        }

        if(provider!=null){
            // A cached fix is used at once. The listener is then removed and set to null, so later
            // calls never request updates again.
            Location location = locationManager.getLastKnownLocation(provider);
            if(location!=null){
                String str = "纬度为："+location.getLatitude()+",经度为："+location.getLongitude();
                Log.i(logTag, "string"+str);
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                if(locationListener!=null){
                    locationManager.removeUpdates(locationListener);
                    locationListener = null;
                }
                Log.i(logTag, "onActivityStoped");
            }else if(locationListener!=null){

                // Without a cached fix, updates are requested at most every 3000 ms or every 1 m
                // of movement. They keep arriving until a later call finds a cached fix or
                // onDestroy removes the listener.
                locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any pending location updates so the manager no longer calls into a destroyed
        // activity.
        if(locationListener!=null){
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        Log.i(logTag, "onActivityStoped");
    }

    /**
     * Only stores each new fix into latitude and longitude; the login request reads whichever
     * values were written last.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if(location!=null){
                String str = "纬度为："+location.getLatitude()+",经度为："+location.getLongitude();
                Log.i(logTag, "string"+str);

                latitude = location.getLatitude();
                longitude = location.getLongitude();

            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Fills the form from preferences with the last account and password; the password is empty
     * when saving was turned off. The checkbox defaults to checked when no preference exists yet.
     */
    private void restoreLoginInfo() {

        String userAccount = PreferenceUtils.getString(context, "preference_last_loginname", "");
        String pwb = PreferenceUtils.getString(context, "preference_last_pwd", "");

        // Both returned values must be non-empty; if only one is present, the stored pair is kept.
        if(!TextUtils.isEmpty(agreeUserAccount) && !TextUtils.isEmpty(agreePwd)){
            userAccount = agreeUserAccount;
            pwb = agreePwd;
        }


        et_email_phone.setText(userAccount);
        et_password.setText(pwb);

        boolean isSavePwd = PreferenceUtils.getBoolean(context, "preference_save_password", true);
        if(isSavePwd){
            cb_save_pwd.setChecked(true);
        }else{
            cb_save_pwd.setChecked(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from request 1 or 2 that carries data is used. A missing extra
        // yields null, which restoreLoginInfo treats as absent.
        if(resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2) && data!=null){
            Bundle bundle = data.getExtras();
            agreeUserAccount = bundle.getString("userAccount");
            agreePwd = bundle.getString("pwd");
        }
    }

    /**
     * Checks that both fields are non-empty, disables the button so the request cannot be sent
     * twice, and sends it. The callback re-enables the button on success or failure.
     */
    private void login() {
        final String account = et_email_phone.getText().toString();
        final String password = et_password.getText().toString();

        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
            ToastUtils.showToast(getString(R.string.toast_name_or_pwd_null));
        }else{
            btn_login.setEnabled(false);
            ResponseCallback callback = new ResponseCallback<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    Log.i(logTag, "login response received");

                    btn_login.setEnabled(true);

                    // An empty body or unparsable JSON produces no message, leaving the user on
                    // the form with the button enabled again.
                    if(!TextUtils.isEmpty(response.get())){

                        BaseResponseModel resultModel = JsonUtils.fromJson(response.get(), BaseResponseModel.class);

                        if(resultModel!=null){
                            if(resultModel.isSuccess()){
                                ToastUtils.showToastResource(R.string.toast_login_success);

                                // The same body is parsed a second time, into LoginResultModel, to
                                // read the session id.
                                LoginResultModel loginResultModel = JsonUtils.fromJson(response.get(), LoginResultModel.class);


                                //登录状态
                                PreferenceUtils.putBoolean(context, "preference_success_login", true);
                                //上次登录账号
                                PreferenceUtils.putString(context, "preference_last_loginname", account);

                                // With the box unchecked, the stored password is overwritten with
                                // an empty string and the flag set false. restoreLoginInfo then
                                // shows an empty password and an unchecked box.
                                if(cb_save_pwd.isChecked()){
                                    //上次登录密码
                                    PreferenceUtils.putString(context, "preference_last_pwd", password);
                                    //保存密码
                                    PreferenceUtils.putBoolean(context, "preference_save_password", true);
                                }else{
                                    //上次登录密码
                                    PreferenceUtils.putString(context, "preference_last_pwd", "");
                                    //不保存密码
                                    PreferenceUtils.putBoolean(context, "preference_save_password", false);
                                }

                                //缓存登录sessionid
                                String  JSESSIONID = loginResultModel.getJSESSIONID();
                                // Stores the session id for later requests; the success flag
                                // written above makes the next onResume skip this screen.
                                PreferenceUtils.putString(context, "preference_success_login_session", JSESSIONID);

                                ActivityNavigator.startActivity(context, AppPortalActivity_.class);
                                finish();
                            }else if("login".equals(resultModel.getResult())){
                                ToastUtils.showToastResource(R.string.toast_login_false);
                            }else if("error".equals(resultModel.getResult())){
                                ToastUtils.showToastResource(R.string.toast_server_error);
                            }
                        }

                    }
                }

                @Override
                public void onFailed(int what, Response response) {
                    Log.e(logTag, response.toString());
                    // Transport failures only log and re-enable the button; no message is shown to
                    // the user.
                    btn_login.setEnabled(true);
                }

                @Override
                public void onFinish(int what) {
                    Log.i(logTag, "finish what:"+what);

                }
            };

            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("username",account);
            paramMap.put("password",password);
            paramMap.put("source","1");
            // Coordinates are whatever requestLocation or the listener last wrote, or 0.0 if no
            // location was ever obtained or permission was refused.
            paramMap.put("latitude",latitude);
            paramMap.put("longitude",longitude);
            ApiService.login(context, paramMap, callback);

        }

    }





    // permission request code: 16
    private void checkLocationPermission() {
        // Location is read only when fine location permission is granted; otherwise the prompt is
        // shown at most once per activity instance.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if( permission!= PackageManager.PERMISSION_GRANTED){

            // 进入到这里代表没有权限.
            if (locationPermissionAsked) {
                return;
            }
            locationPermissionAsked = true;

            // When the system says a rationale should be shown, an explanation dialog comes first
            // and the request is made only if the user confirms. Cancelling just shows a toast.
            if ( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // 这里是你需要解释的内容
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.label_common_text_tips))
                        .setMessage(getString(R.string.label_location_reason_need_permission))
                        .setPositiveButton(getString(R.string.label_common_text_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        16);
                            }
                        })
                        .setNegativeButton(getString(R.string.label_common_text_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 这里需要处理用户禁用权限的后续操作
                                ToastUtils.showToastResource(R.string.label_common_permission_grant_cancel);
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        16);
            }
        }else{

            requestLocation();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is handled. On grant the location is read; on denial or
        // an empty result array a toast explains why the permission is needed.
        if (requestCode == 16) {
            if (grantResults.length > 0) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();

                } else {
                    ToastUtils.showToastResource(R.string.label_location_reason_need_permission);

                }
            } else {
                ToastUtils.showToastResource(R.string.label_location_reason_need_permission);

            }

        }
    }
}
