// Stand-in for NoHttp's StringRequest, written for this app.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A request whose result is the body as text. */
public class StringRequest extends RestRequest<String> {

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        return parseResponseString(responseHeaders, responseBody);
    }

    /** Decodes the body with the charset named in Content-Type, UTF-8 if none or unknown; "" for no body. */
    public static String parseResponseString(Headers responseHeaders, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) return "";
        return new String(responseBody, charsetOf(responseHeaders == null ? null : responseHeaders.getContentType()));
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    String name = p.substring(8).trim().replace("\"", "").replace("'", "");
                    try {
                        return Charset.forName(name);
                    } catch (RuntimeException ignored) {
                        // unknown or illegal name: fall back to UTF-8
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
