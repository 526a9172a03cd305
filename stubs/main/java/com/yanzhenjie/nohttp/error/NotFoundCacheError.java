// Stand-in for NoHttp's NotFoundCacheError, written for this app.
package com.yanzhenjie.nohttp.error;

/** No cached response exists (never raised by the stand-in, which does not cache). */
public class NotFoundCacheError extends Exception {

    public NotFoundCacheError(String message, Throwable cause) {
        super(message, cause);
    }
}
