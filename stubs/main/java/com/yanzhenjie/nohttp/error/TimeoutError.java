// Stand-in for NoHttp's TimeoutError, written for this app.
package com.yanzhenjie.nohttp.error;

/** Connect or read timed out. */
public class TimeoutError extends Exception {

    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
