/*
 * Password-recovery screen: the user enters a phone number or an email, requests a verification
 * code, then submits the code with a new password. checkLanguageChange must run after the view
 * fields are bound. It sets up the toolbar, creates a 60-second countdown, hides the tabs, and
 * picks the account type from languageCode. onViewClick dispatches by button id to
 * sendVerificationCode or resetPassword. Each of these validates the input, disables its button
 * and calls ApiService with a callback that re-enables the button. The counting flag is shared by
 * the send-code callback and the timer. A successful reset hands the account and password back to
 * the caller through setResult and then finishes.
 */
package com.priteren.pgw.appportal.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priteren.common_module.prefs.ValidationUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.app.ApiService;
import com.priteren.pgw.nohttp.listener.ResponseCallback;
import com.priteren.pgw.nohttp.model.base.BaseResponseModel;
import com.priteren.common_module.prefs.JsonUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.joanzapata.iconify.widget.IconTextView;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码:发送验证码并重置密码
 */
public class FindPassWordActivity extends BaseActivity {

    /**
     * These view fields are not assigned in this class; they stay null until a subclass binds them
     * after the layout is set.
     */
    Toolbar toolbar;

    TextView titleView;

    TabLayout tabLayout;

    IconTextView emailPhoneIcon;

    EditText emailPhoneInput;

    EditText verificationCodeInput;

    EditText passwordInput;

    EditText confirmPasswordInput;

    AppCompatButton registerButton;

    AppCompatButton sendCodeButton;

    /**
     * Created in checkLanguageChange and cancelled in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;

    /**
     * True from a successful send-code response until the timer's onFinish, so the send button
     * stays disabled while the countdown runs.
     */
    private boolean counting;

    /**
     * 0 means phone, 1 means email; it drives both the input setup and the validation.
     */
    private int accountType;

    /**
     * Copied from the inputs at submit time so the success handler can return them to the caller.
     */
    private String account;
    private String password;

    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.title_find_password), true, titleView);
        // A 60000 ms total with 1000 ms ticks gives roughly one onTick per second and onFinish
        // after one minute.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        tabLayout.setVisibility(View.GONE);

        initAccountType();
        updateInputForAccountType();
    }

    private void initAccountType() {
        // Any languageCode other than "0" selects email.
        if (languageCode.equals("0")) {
            accountType = 0;
        } else {
            accountType = 1;
        }
    }

    private void updateInputForAccountType() {
        if (accountType == 0) {
            // setFilters replaces the input's filters, and the single LengthFilter caps the input
            // at 11 characters.
            emailPhoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(11);
            emailPhoneInput.setFilters(filters);
            emailPhoneInput.setHint(R.string.label_phone);
            emailPhoneIcon.setText("{fa-mobile}");
            emailPhoneIcon.setTextSize(28f);
        } else {
            emailPhoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailPhoneInput.setHint(R.string.label_email);
            emailPhoneIcon.setText("{fa-envelope-o}");
            emailPhoneIcon.setTextSize(23.0f);
        }
    }

    void onViewClick(View view) {
        // Only these two ids trigger an action; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.acb_send_code:
                sendVerificationCode();
                break;

            case R.id.btn_register:
                resetPassword();
                break;

        }
    }

    private void sendVerificationCode() {

        final String emailPhone = emailPhoneInput.getText().toString();

        // The first failing check shows a toast and returns before the button is disabled or any
        // request is sent.
        if (accountType == 0) {

            if (TextUtils.isEmpty(emailPhone)) {
                ToastUtils.showToast(getString(R.string.toast_register_empty_account_phone));
                return;
            }

            if (!ValidationUtils.isMobileNumber(emailPhone)) {
                ToastUtils.showToast(getString(R.string.toast_mobile_no_failure));
                return;
            }

        } else if (accountType == 1) {

            if (TextUtils.isEmpty(emailPhone)) {
                ToastUtils.showToast(getString(R.string.toast_register_empty_account_email));
                return;
            }

            if (!ValidationUtils.isEmail(emailPhone)) {
                ToastUtils.showToast(getString(R.string.toast_email_failure));
                return;
            }
        }


        //请求验证码
        ResponseCallback<String> sendCodeCallback = new ResponseCallback<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {

                Log.i(logTag, response.get());

                // An empty body, or JSON that fromJson turns into null, gives no toast; the button
                // is then re-enabled only by onFinish below.
                if (!TextUtils.isEmpty(response.get())) {

                    BaseResponseModel model = JsonUtils.fromJson(response.get(), BaseResponseModel.class);

                    if (model != null) {

                        if (model.isSuccess()) {
                            // The flag is set before the timer starts so that onFinish in this
                            // callback sees it and leaves the button disabled; the timer's ticks
                            // then take over the button label.
                            counting = true;
                            countDownTimer.start();
                            ToastUtils.showToastResource(R.string.toast_register_send_code_success);
                        } else {

                            sendCodeButton.setEnabled(true);

                            // A result of "error" means a server error; any other failed result
                            // gets the generic send-code failure message.
                            if ("error".equals(model.getResult())) {
                                ToastUtils.showToastResource(R.string.toast_server_error);
                            } else {
                                ToastUtils.showToastResource(R.string.toast_register_send_code_fail);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Response response) {

                sendCodeButton.setEnabled(true);

                Log.e(logTag, response.toString());
            }

            @Override
            public void onFinish(int what) {

                // When no countdown started (failure, empty body or unparsable reply), the button
                // is re-enabled here so the user can retry.
                if (!counting) {
                    sendCodeButton.setEnabled(true);
                }

                Log.i(logTag, "finish what:" + what);
            }
        };

        // Disabled before the request so repeated taps cannot send duplicate requests while one is
        // pending.
        sendCodeButton.setEnabled(false);

        Map<String, Object> params = new HashMap<>();
        // The same key carries either a phone number or an email, depending on accountType.
        params.put("username", emailPhone);//0:手机，1：邮箱

        ApiService.sendCode(context, params, sendCodeCallback);
    }

    private void resetPassword() {

        final String emailPhone = emailPhoneInput.getText().toString();
        final String pwd = passwordInput.getText().toString();
        final String vrifcCode = verificationCodeInput.getText().toString();
        final String confirmPwd = confirmPasswordInput.getText().toString();

        // Repeats the account checks from sendVerificationCode, since the field may have been
        // edited after the code was sent.
        if (accountType == 0) {

            if (TextUtils.isEmpty(emailPhone)) {
                ToastUtils.showToast(getString(R.string.toast_register_empty_account_phone));
                return;
            }

            if (!ValidationUtils.isMobileNumber(emailPhone)) {
                ToastUtils.showToast(getString(R.string.toast_mobile_no_failure));
                return;
            }

        } else if (accountType == 1) {

            if (TextUtils.isEmpty(emailPhone)) {
                ToastUtils.showToast(getString(R.string.toast_register_empty_account_email));
                return;
            }

            if (!ValidationUtils.isEmail(emailPhone)) {
                ToastUtils.showToast(getString(R.string.toast_email_failure));
                return;
            }
        }

        // Length is checked on the trimmed text and must be 6 to 20 characters, but the untrimmed
        // pwd is what gets compared and sent. For example, "abc12 " trims to 5 characters and is
        // rejected.
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.toast_register_empty_pwd, Toast.LENGTH_SHORT).show();
            return;
        }else if(!TextUtils.isEmpty(pwd)&&(pwd.trim().length()<6||pwd.trim().length()>20)){
            Toast.makeText(this, R.string.reset_password_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            Toast.makeText(this, R.string.toast_register_empty_pwd_confirm, Toast.LENGTH_SHORT).show();
            return;
        }

        // An exact match: case and surrounding spaces both count.
        if (!pwd.equals(confirmPwd)) {
            Toast.makeText(this, R.string.toast_register_empty_pwd_not_fit, Toast.LENGTH_SHORT).show();
            return;
        }

        // The code is only checked for being non-empty, and only after the password checks have
        // passed.
        if (TextUtils.isEmpty(vrifcCode)) {
            Toast.makeText(this, R.string.toast_register_empty_code, Toast.LENGTH_SHORT).show();
            return;
        }

        // Blocks duplicate submits; it is re-enabled in onSucceed or onFailed.
        registerButton.setEnabled(false);

        account = emailPhone;
        password = pwd;

        //重置密码
        ResponseCallback<String> registerCallback = new ResponseCallback<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.i(logTag, response.get());

                // Re-enabled as soon as any reply arrives, before the result is read, so the user
                // can retry after a rejected reset.
                registerButton.setEnabled(true);

                if (!TextUtils.isEmpty(response.get())) {

                    BaseResponseModel model = JsonUtils.fromJson(response.get(), BaseResponseModel.class);

                    if (model != null) {


                        if (model.isSuccess()) {
                            ToastUtils.showToastResource(R.string.toast_findpwd_success);

                            // "userAccount" and "pwd" are added only when non-empty; the caller
                            // receives them with RESULT_OK.
                            Intent intent=new Intent();
                            if (!TextUtils.isEmpty(account)) {
                                intent.putExtra("userAccount", account);
                            }
                            if (!TextUtils.isEmpty(password)) {
                                intent.putExtra("pwd", password);
                            }
                            setResult(RESULT_OK,intent);


                            finish();

                        } else {

                            // Known failure codes map to specific messages; any unrecognised
                            // result falls back to the generic failure toast.
                            if ("errorauthcode".equals(model.getResult())) {
                                ToastUtils.showToastResource(R.string.toast_register_code_error);
                            } else if("nouser".equals(model.getResult())){
                                ToastUtils.showToastResource(R.string.toast_findpwd_user_not_exist);
                            }else if("errorpassword".equals(model.getResult())){
                                ToastUtils.showToastResource(R.string.toast_findpwd_pwd_error);
                            }else if ("error".equals(model.getResult())) {
                                ToastUtils.showToastResource(R.string.toast_server_error);
                            } else {
                                ToastUtils.showToastResource(R.string.toast_find_password_fail);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                Log.e(logTag, response.toString());
                registerButton.setEnabled(true);
            }

            @Override
            public void onFinish(int what) {
                Log.i(logTag, "finish what:" + what);
            }
        };

        Map<String, Object> params = new HashMap<>();
        params.put("username", emailPhone);//0:手机，1：邮箱
        params.put("authcode", vrifcCode);
        params.put("newpassword", pwd);

        ApiService.changePassword(context, params, registerCallback);
    }

    /**
     * This screen handles no messages.
     */
    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops pending ticks from writing to the send button after the activity is
        // destroyed.
        countDownTimer.cancel();
    }

    /**
     * An inner class, so its callbacks can read and write counting and sendCodeButton on the
     * enclosing activity.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing the flag lets a later send-code callback re-enable the button; the label
            // goes back to its original text.
            counting = false;
            sendCodeButton.setText(getString(R.string.label_send_code));
            sendCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            String format = getString(R.string.label_count_seconds);

            // Integer division truncates the remaining time, so 42750 ms shows as 42.
            String countValue = String.format(format, millisUntilFinished / 1000);

            sendCodeButton.setText(countValue);
        }
    }


}
