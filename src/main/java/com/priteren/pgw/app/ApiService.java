/*
 * Builds and dispatches the app's HTTP calls for account actions (verification code, registration,
 * password change, login) and for gauge data (bulk save, fetch, file upload). Each public method
 * checks that the caller's map holds its required keys, builds a URL from one of two base-address
 * helpers, attaches the whole map to a GET or POST request and hands it to the shared
 * RequestManager instance. A DialogResponseListener wraps the caller's callback for each request.
 * Results arrive only through that callback, and nothing is returned. Account calls use
 * getServerUrl and data calls use getDataServerUrl, and both helpers check the same system
 * property first.
 */
package com.priteren.pgw.app;

import android.content.Context;
import android.util.Log;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.config.AppConstants;
import com.priteren.pgw.nohttp.RequestManager;
import com.priteren.pgw.nohttp.listener.DialogResponseListener;
import com.priteren.pgw.nohttp.listener.ResponseCallback;
import com.priteren.pgw.nohttp.request.JsonGetRequest;
import com.priteren.pgw.nohttp.request.JsonPostRequest;

import java.util.Map;

/**
 * web接口
 */
public class ApiService {

    /**
     * 发送验证码
     * @param context 上下文
     * @param params 接口所须参数，username=用户名
     * @param callback 回调函数
     */
    static public void sendCode(Context context, Map<String, Object> params , ResponseCallback<String> callback){
        // Only the presence of a key is checked, so a key mapped to null still passes. When the
        // check fails, no request is built and the callback is never invoked, so the caller gets
        // no response at all, only the log line.
        if(null != params && params.containsKey("username")) {
            String url = getServerUrl(context) + "/apiLoginAction.do?method=sendCode";
            Log.i("APIService", "url->" + url);
            JsonGetRequest request = new JsonGetRequest(url);
            // The whole map is attached, so any extra keys the caller added are sent along with
            // username.
            request.add(params);
            DialogResponseListener<String> httpRequestCallBack = new DialogResponseListener<>(context, callback, request);
            RequestManager.getInstance().add(request, httpRequestCallBack);
        } else {
            Log.i("APIService", "params missed!");
        }
    }

    /**
     * 注册用户
     * @param context 上下文
     * @param params 接口所须参数，username=用户名 ，authcode=验证码 ，password=密码,source=来源
     * @param callback 回调函数
     */
    static public void register(Context context, Map<String, Object> params , ResponseCallback<String> callback){
        // All four keys are required; if any one is missing, for example source, the call is
        // dropped apart from the log line.
        if(null != params && params.containsKey("username")&& params.containsKey("authcode") && params.containsKey("password") && params.containsKey("source")) {
            String url = getServerUrl(context) + "/apiLoginAction.do?method=register";
            Log.i("APIService", "url->" + url);
            JsonGetRequest request = new JsonGetRequest(url);
            request.add(params);
            DialogResponseListener<String> httpRequestCallBack = new DialogResponseListener<>(context, callback, request);
            RequestManager.getInstance().add(request, httpRequestCallBack);
        } else {
            Log.i("APIService", "params missed!");
        }
    }


    /**
     * 更新密码
     * @param context 上下文
     * @param params   接口所需参数（username：用户名，authcode：验证码，newpassword：密码）
     * @param callback 回调函数
     */
    static public void changePassword(Context context, Map<String, Object> params , ResponseCallback<String> callback){
        if(null != params && params.containsKey("username") && params.containsKey("authcode") && params.containsKey("newpassword")) {
            // Unlike the other account calls, this one goes to apiUserAction rather than
            // apiLoginAction, and the password key is newpassword, not password.
            String url = getServerUrl(context) + "/apiUserAction.do?method=newPassword";
            Log.i("APIService", "url->" + url);
            JsonGetRequest request = new JsonGetRequest(url);
            request.add(params);
            DialogResponseListener<String> httpRequestCallBack = new DialogResponseListener<>(context, callback, request);
            RequestManager.getInstance().add(request, httpRequestCallBack);
        } else {
            Log.i("APIService", "params missed!");
        }
    }

    /**
     * 登录api
     * @param context 上下文
     * @param params 接口所须参数，username=用户名 ，password=密码,source=来源
     * @param callback 回调函数
     */
    static public void login(Context context, Map<String, Object> params , ResponseCallback<String> callback){
        if(null != params && params.containsKey("username")&& params.containsKey("password") && params.containsKey("source")) {
            String url = getServerUrl(context) + "/apiLoginAction.do?method=login";
            Log.i("APIService", "url->" + url);
            JsonGetRequest request = new JsonGetRequest(url);
            request.add(params);
            DialogResponseListener<String> httpRequestCallBack = new DialogResponseListener<>(context, callback, request);
            RequestManager.getInstance().add(request, httpRequestCallBack);
        } else {
            // From login onward a missing parameter is logged at error level, while the three
            // methods above log it at info level.
            Log.e("APIService", "params missed!");
        }
    }

    /**
     * 保存数据api
     * @param context 上下文
     * @param params 接口所须参数
     * @param callback 回调函数
     */
    static public void saveAllData(Context context, Map<String, Object> params , ResponseCallback<String> callback){
        // This call and uploadFile are the only ones sent as POST; the other five use GET.
        if(null != params && params.containsKey("loginName")&& params.containsKey("deviceList") && params.containsKey("jobRecordDataList")) {
            String url = getDataServerUrl(context) + "/apiGaugeDataAction.do?method=saveAllData";
            Log.i("APIService", "url->" + url);
            JsonPostRequest request = new JsonPostRequest(url);
            request.add(params);
            DialogResponseListener<String> httpRequestCallBack = new DialogResponseListener<>(context, callback, request);
            RequestManager.getInstance().add(request, httpRequestCallBack);
        } else {
            Log.e("APIService", "params missed!");
        }
    }

    /**
     * 获取数据api
     * @param context 上下文
     * @param params 接口所须参数
     * @param callback 回调函数
     */
    static public void getAllData(Context context, Map<String, Object> params , ResponseCallback<String> callback){
        // Only loginName is required, and the response reaches the callback as a String that the
        // caller must parse.
        if(null != params && params.containsKey("loginName")) {
            String url = getDataServerUrl(context) + "/apiGaugeDataAction.do?method=getAllData";
            Log.i("APIService", "url->" + url);
            JsonGetRequest request = new JsonGetRequest(url);
            request.add(params);
            DialogResponseListener<String> httpRequestCallBack = new DialogResponseListener<>(context, callback, request);
            RequestManager.getInstance().add(request, httpRequestCallBack);
        } else {
            Log.e("APIService", "params missed!");
        }
    }

    /**
     * 上传文件
     * @param context 上下文
     * @param params 接口所须参数，loginName=登录名 ，fileType=文件类型， fileName=文件名，uploadedFile=文件
     * @param callback 回调函数
     */
    static public void uploadFile(Context context, Map<String, Object> params , ResponseCallback<String> callback){
        if(null != params && params.containsKey("loginName")&& params.containsKey("fileType") && params.containsKey("fileName") && params.containsKey("uploadedFile")) {
            String url = getDataServerUrl(context) + "/apiGaugeDataAction.do?method=upload";
            Log.i("APIService", "url->" + url);
            JsonPostRequest request = new JsonPostRequest(url);
            request.add(params);

            // Only this call passes the two extra flags false and true to the listener; every
            // other call uses the three-argument constructor.
            DialogResponseListener<String> httpRequestCallBack = new DialogResponseListener<>(context, callback, request,false, true);
            RequestManager.getInstance().add(request, httpRequestCallBack);
        } else {
            Log.e("APIService", "params missed!");
        }
    }

    static public String getServerUrl(Context context) {
        String server = System.getProperty(AppConstants.SERVER_SETTING);
        if (server != null) {
            return server;
        }
        String languageKey = PreferenceUtils.getString(context, "pref_change_language", "-1");
        String serverUrl = "";
        if (languageKey.equals("0")) {
            serverUrl = "http://www.cn-server.example";
        } else {
            serverUrl = "http://www.intl-server.example";
        }
        return serverUrl;
    }

    /**
     * Makes the same choice as getServerUrl, but for the gauge-data paths: "0" gives the data.cn
     * host and any other value gives the international host on port 89. When pgw.server is set,
     * both helpers return that same value, so account and data calls then go to one server and
     * port 89 is not added.
     */
    static public String getDataServerUrl(Context context) {
        String server = System.getProperty(AppConstants.SERVER_SETTING);
        if (server != null) {
            return server;
        }
        String languageKey = PreferenceUtils.getString(context, "pref_change_language", "-1");
        String serverUrl = "";
        if (languageKey.equals("0")) {
            serverUrl = "http://data.cn-server.example";
        } else {
            serverUrl = "http://www.intl-server.example:89";
        }
        return serverUrl;
    }
}
