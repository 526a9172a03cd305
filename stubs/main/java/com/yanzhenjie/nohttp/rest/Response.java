// Stand-in for NoHttp's Response, written for this app.
package com.yanzhenjie.nohttp.rest;

/** Outcome of one request: the HTTP status and parsed body, or the exception that stopped it. */
public class Response<T> {

    private final String url;
    private final int responseCode;
    private final T result;
    private final Exception exception;

    Response(String url, int responseCode, T result, Exception exception) {
        this.url = url;
        this.responseCode = responseCode;
        this.result = result;
        this.exception = exception;
    }

    /** HTTP status code, or 0 when no response arrived. */
    public int responseCode() {
        return responseCode;
    }

    /** Parsed body, or null on failure. */
    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    boolean isSucceed() {
        return exception == null;
    }

    /** Short description without the body or query parameters (they may hold credentials). */
    @Override
    public String toString() {
        return "Response{url=" + url + ", code=" + responseCode
                + (exception == null ? "" : ", exception=" + exception) + "}";
    }
}
