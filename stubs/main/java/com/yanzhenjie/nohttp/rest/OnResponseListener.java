// Stand-in for NoHttp's OnResponseListener, written for this app.
package com.yanzhenjie.nohttp.rest;

/** Called on the main thread: onStart, then onSucceed or onFailed (not for a canceled request), then onFinish. */
public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
