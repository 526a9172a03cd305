// Stand-in for NoHttp's Request, written for this app.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP request; its parameters keep insertion order. A File value is sent as a file part. */
public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private volatile boolean canceled;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Adds every entry; a File stays a File, any other value becomes its toString(), null becomes "". */
    public void add(Map<String, Object> map) {
        if (map == null) return;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            params.put(e.getKey(), v instanceof File ? v : (v == null ? "" : v.toString()));
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;

    String url() {
        return url;
    }

    RequestMethod method() {
        return method;
    }

    Map<String, Object> params() {
        return params;
    }
}
