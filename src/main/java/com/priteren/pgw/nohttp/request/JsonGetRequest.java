/*
 * GET request whose parsed result is the response body as a string. parseResponse hands the
 * headers and bytes to parseJson, which decodes them with StringRequest.parseResponseString, logs
 * only the decoded length and returns the string. A null decode is logged as length 0. The second
 * constructor lets another RequestMethod use the same parsing.
 */
package com.priteren.pgw.nohttp.request;

import android.util.Log;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;

/**
 * 获取Json 数据请求
 */

public class JsonGetRequest extends RestRequest {

    public JsonGetRequest(String url) {
        this(url, RequestMethod.GET);
    }

    public JsonGetRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    public String parseJson(Headers headers, byte[] responseBody) {
        String jsonStr = StringRequest.parseResponseString(headers, responseBody);
        // 响应可能含会话凭据，只记录长度
        Log.i("BaseJsonRequest", "jsonStr length=" + (jsonStr == null ? 0 : jsonStr.length()));
        return jsonStr;
    }

    @Override
    public Object parseResponse(Headers headers, byte[] responseBody) {
        return parseJson(headers, responseBody);
    }
}
