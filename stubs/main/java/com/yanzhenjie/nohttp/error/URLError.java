// Stand-in for NoHttp's URLError, written for this app.
package com.yanzhenjie.nohttp.error;

/** The request URL is malformed. */
public class URLError extends Exception {

    public URLError(String message, Throwable cause) {
        super(message, cause);
    }
}
