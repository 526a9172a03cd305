/*
 * Holds one process-wide request queue, created lazily on the first getInstance, and passes
 * requests with their dialog listeners into it. The listener then receives the queue's start,
 * success, failure and finish callbacks.
 */
package com.priteren.pgw.nohttp;

import com.priteren.pgw.nohttp.listener.DialogResponseListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * nohttp 工具类
 */

public class RequestManager {

    private RequestQueue requestQueue;
    private DownloadQueue downloadQueue;

    private static RequestManager instance;

    private RequestManager() {
        // 5 is passed as the queue's thread pool size.
        requestQueue = NoHttp.newRequestQueue(5);
        downloadQueue = NoHttp.newDownloadQueue();
    }

    public static RequestManager getInstance() {
        // Checked both outside and inside the class lock, so threads racing on the first call do
        // not each build a manager.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加网络请求
     *
     * @param request  请求对象
     * @param listener 响应监听器
     */
    public <T> void add(Request<T> request, DialogResponseListener<T> listener) {
        // Uses 0 as the what tag, so the listener cannot tell such requests apart by tag.
        add(0, request, listener);
    }

    /**
     * 添加网络请求
     *
     * @param what     标识
     * @param request  请求对象
     * @param listener 响应监听器
     */
    public <T> void add(int what, Request<T> request, DialogResponseListener<T> listener) {
        requestQueue.add(what, request, listener);
    }
}
