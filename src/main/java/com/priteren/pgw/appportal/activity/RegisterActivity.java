/*
 * Registers an account with a verification code. The account kind, phone number or e-mail address,
 * follows the language code and sets the input type, hint and icon. sendVerificationCode checks
 * the account and asks the server for a code, then locks the send button for a 60-second countdown
 * run by SendCodeTimer. register checks all fields and submits them. On success the account and
 * password go back to the caller as "userAccount" and "pwd" extras with RESULT_OK, which
 * LoginActivity reads to prefill its form.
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

public class RegisterActivity extends BaseActivity {

    /**
     * Views are assigned by RegisterActivity_ before checkLanguageChange runs and are null before
     * that.
     */
    Toolbar toolbar;

    TextView title;

    TabLayout tab_layout;

    IconTextView itv_email_phone;

    EditText et_emailPhone;

    EditText et_verification_code;

    EditText et_password;

    EditText et_confirm_password;

    AppCompatButton btn_register;

    AppCompatButton acb_send_code;

    /**
     * Copies of the submitted values, read by the register callback to build the result intent.
     */
    private String registeredAccount;
    private String registeredPassword;

    // 0: phone number, 1: e-mail address
    private int accountType;

    /**
     * Created in checkLanguageChange; onDestroy cancels it and relies on it existing.
     */
    private SendCodeTimer countDownTimer;

    /**
     * True from a successful send until the countdown ends; it keeps the send button disabled for
     * that time.
     */
    private boolean codeTimerRunning;

    /**
     * Called after the views are bound. The timer counts 60000 ms down in 1000 ms steps, so the
     * button shows the whole seconds remaining.
     */
    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.title_register), true, title);

        countDownTimer = new SendCodeTimer(60000L, 1000);

        //隐藏标签
        tab_layout.setVisibility(View.GONE);

        detectAccountType();
        updateInputHints();

    }




    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.acb_send_code:
                sendVerificationCode();
                break;
            case R.id.btn_register:
                register();
                break;
            default:
                break;
        }
    }


    // language "0" registers with a phone number, any other with an e-mail address
    private void detectAccountType() {
        switch (languageCode) {
            case "0":
                accountType = 0;
                break;

            default:
                accountType = 1;
                break;
        }
    }

    /**
     * Phone mode limits input to 11 characters with a phone keypad; e-mail mode sets no length
     * filter.
     */
    private void updateInputHints() {
        switch (accountType) {
            case 0:
                et_emailPhone.setInputType(InputType.TYPE_CLASS_PHONE);
                InputFilter[] filter = {new InputFilter.LengthFilter(11)};
                et_emailPhone.setFilters(filter);
                et_emailPhone.setHint(R.string.label_phone);
                itv_email_phone.setText("{fa-mobile}");
                itv_email_phone.setTextSize(28);
                break;

            default:
                et_emailPhone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                et_emailPhone.setHint(R.string.label_email);
                itv_email_phone.setText("{fa-envelope-o}");
                itv_email_phone.setTextSize(23);
                break;
        }
    }


    private void sendVerificationCode() {
        //发验证码
        final String account = et_emailPhone.getText().toString();

        // Same account checks as register. An empty or malformed account shows a toast and returns
        // before any request is made or the button is disabled.
        if (accountType == 0) {
            //检测手机号
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showToast(getString(R.string.toast_register_empty_account_phone));
                return;
            } else if (!ValidationUtils.isMobileNumber(account)) {
                ToastUtils.showToast(getString(R.string.toast_mobile_no_failure));
                return;
            }

        } else if (accountType == 1) {
            //检测邮箱
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showToast(getString(R.string.toast_register_empty_account_email));
                return;
            } else if (!ValidationUtils.isEmail(account)) {
                ToastUtils.showToast(getString(R.string.toast_email_failure));
                return;
            }
        }

        ResponseCallback callback = new ResponseCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.i(logTag, response.get());

                if (!TextUtils.isEmpty(response.get())) {
                    BaseResponseModel resultModel = JsonUtils.fromJson(response.get(), BaseResponseModel.class);
                    if (resultModel != null) {
                        // Starting the timer here keeps the send button disabled for the whole
                        // countdown; SendCodeTimer.onFinish re-enables it.
                        if (resultModel.isSuccess()) {
                            codeTimerRunning = true;
                            countDownTimer.start();

                            ToastUtils.showToastResource(R.string.toast_register_send_code_success);


                        } else {
                            // A refusal from the server re-enables the button at once. "error"
                            // gets the server-error message and any other result the send-failure
                            // message.
                            acb_send_code.setEnabled(true);

                            if ("error".equals(resultModel.getResult())) {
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
                acb_send_code.setEnabled(true);
                Log.e(logTag, response.toString());


            }

            @Override
            public void onFinish(int what) {
                // Re-enables the button after a failed or empty reply, but not while the countdown
                // runs. An empty body or unparsable JSON shows no message and relies on this.
                if (!codeTimerRunning) {
                    acb_send_code.setEnabled(true);
                }
                Log.i(logTag, "finish what:" + what);
            }
        };

        // Disabled before sending so that a second tap cannot issue a duplicate request.
        acb_send_code.setEnabled(false);

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("username", account);

        ApiService.sendCode(context, paramMap, callback);
    }


    /**
     * Checks run in a fixed order and stop at the first failure: account, password present,
     * password length, confirmation present, match, then code.
     */
    private void register() {
        final String account = et_emailPhone.getText().toString();
        final String code = et_verification_code.getText().toString();
        final String password = et_password.getText().toString();
        String confirmPassword = et_confirm_password.getText().toString();

        if (accountType == 0) {
            //检测手机号
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showToast(getString(R.string.toast_register_empty_account_phone));
                return;
            } else if (!ValidationUtils.isMobileNumber(account)) {
                ToastUtils.showToast(getString(R.string.toast_mobile_no_failure));
                return;
            }

        } else if (accountType == 1) {
            //检测邮箱
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showToast(getString(R.string.toast_register_empty_account_email));
                return;
            } else if (!ValidationUtils.isEmail(account)) {
                ToastUtils.showToast(getString(R.string.toast_email_failure));
                return;
            }
        }


        //检测密码
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.toast_register_empty_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        //检验新密码的有效性
        if(!TextUtils.isEmpty(password)
                && (password.trim().length()<6 || password.trim().length()>20)){
            Toast.makeText(this, R.string.reset_password_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        //检测字符串
        if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, R.string.toast_register_empty_pwd_confirm, Toast.LENGTH_SHORT).show();
            return;
        }
        //检测密码
        if (!password.equals(confirmPassword)) {
            Toast.makeText(this, R.string.toast_register_empty_pwd_not_fit, Toast.LENGTH_SHORT).show();
            return;
        }
        //检测验证码
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.toast_register_empty_code, Toast.LENGTH_SHORT).show();
            return;
        }

        // Re-enabled in both onSucceed and onFailed.
        btn_register.setEnabled(false);

        registeredAccount = account;
        registeredPassword = password;

        ResponseCallback callback = new ResponseCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.i(logTag, response.get());
                btn_register.setEnabled(true);

                if (!TextUtils.isEmpty(response.get())) {
                    BaseResponseModel resultModel = JsonUtils.fromJson(response.get(), BaseResponseModel.class);

                    if (resultModel != null) {
                        if (resultModel.isSuccess()) {

                            ToastUtils.showToastResource(R.string.toast_register_success);

                            // Extras are added only when non-empty; LoginActivity uses them only
                            // if both are present.
                            Intent intent = new Intent();
                            if (!TextUtils.isEmpty(registeredAccount)) {
                                intent.putExtra("userAccount", registeredAccount);
                            }

                            if (!TextUtils.isEmpty(registeredPassword)) {
                                intent.putExtra("pwd", registeredPassword);
                            }
                            setResult(RESULT_OK, intent);

                            finish();

                        } else if ("errorcode".equals(resultModel.getResult())) {
                            ToastUtils.showToastResource(R.string.toast_register_code_error);
                        } else if ("fail".equals(resultModel.getResult())) {
                            ToastUtils.showToastResource(R.string.toast_register_fail);
                        }else if ("error".equals(resultModel.getResult())) {
                            ToastUtils.showToastResource(R.string.toast_server_error);
                        } else {
                            ToastUtils.showToastResource(R.string.toast_register_fail);
                        }
                    }
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                Log.e(logTag, response.toString());
                btn_register.setEnabled(true);

            }

            @Override
            public void onFinish(int what) {
                Log.i(logTag, "finish what:" + what);
            }
        };

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("username", account);
        paramMap.put("authcode", code);
        paramMap.put("password", password);
        paramMap.put("source", "1");

        ApiService.register(context, paramMap, callback);
    }

    /**
     * Shows the seconds left on the send button at each tick. When done, it restores the button's
     * label and enabled state and clears the running flag.
     */
    private class SendCodeTimer extends CountDownTimer {


        SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            String text = getString(R.string.label_count_seconds);

            // Integer division drops the fraction, so 59400 ms remaining shows 59.
            acb_send_code.setText(String.format(text, (millisUntilFinished / 1000)));


        }

        @Override
        public void onFinish() {


            codeTimerRunning = false;
            acb_send_code.setText(getString(R.string.label_send_code));
            acb_send_code.setEnabled(true);

        }
    }


    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks do not update views of a destroyed activity.
        countDownTimer.cancel();
    }


}
