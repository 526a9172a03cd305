// Stand-in for NoHttp's UnKnownHostError, written for this app.
package com.yanzhenjie.nohttp.error;

/** The host name could not be resolved. */
public class UnKnownHostError extends Exception {

    public UnKnownHostError(String message, Throwable cause) {
        super(message, cause);
    }
}
