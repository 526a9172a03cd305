// Stand-in for NoHttp's NetworkError, written for this app.
package com.yanzhenjie.nohttp.error;

/** Any other I/O failure while talking to the server. */
public class NetworkError extends Exception {

    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
