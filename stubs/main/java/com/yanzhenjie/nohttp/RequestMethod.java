// Stand-in for NoHttp's RequestMethod, written for this app.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    /**
     * Only GET and POST, where NoHttp also has PUT, DELETE, HEAD and others.
     */
    GET, POST
}
