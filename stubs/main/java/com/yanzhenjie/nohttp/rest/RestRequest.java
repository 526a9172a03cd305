// Stand-in for NoHttp's RestRequest, written for this app.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

public abstract class RestRequest<T> extends Request<T> {

    public RestRequest(String url, RequestMethod method) {
        super(url, method);
    }
}
