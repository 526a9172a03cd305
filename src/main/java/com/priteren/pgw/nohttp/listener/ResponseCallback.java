package com.priteren.pgw.nohttp.listener;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * success callback interface
 */

public interface ResponseCallback<T> {

    /**
     * success
     */
    void onSucceed(int what, Response<T> response);


    /**
     * fail
     */
    void onFailed(int what, Response<T> response);

    /**
     * request finish
     */
    void onFinish(int what);
}
