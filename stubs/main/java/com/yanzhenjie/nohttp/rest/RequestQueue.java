// Stand-in for NoHttp's RequestQueue, written for this app.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs requests on a fixed pool of worker threads and reports to listeners on the main thread. */
public class RequestQueue {

    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    private static final String CRLF = "\r\n";

    /** Cookies shared by every queue: sent with each request, updated from each Set-Cookie. */
    static final CookieManager COOKIES = new CookieManager();

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response = null;
                try {
                    if (!request.isCanceled()) {
                        InitializationConfig config = NoHttp.getInitializeConfig();
                        response = config == null
                                ? execute(request, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT)
                                : execute(request, config.getConnectTimeout(), config.getReadTimeout());
                    }
                } finally {
                    deliver(what, request, listener, response);
                }
            }
        });
    }

    private <T> void deliver(final int what, final Request<T> request, final OnResponseListener<T> listener,
                             final Response<T> response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response != null && !request.isCanceled()) {
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                    }
                } finally {
                    listener.onFinish(what);
                }
            }
        });
    }

    /** Does the HTTP exchange on the calling thread. Any HTTP status is a success; I/O and parse errors are failures. */
    static <T> Response<T> execute(Request<T> request, int connectTimeout, int readTimeout) {
        int code = 0;
        try {
            boolean post = request.method() == RequestMethod.POST;
            String url = request.url();
            if (!post && !request.params().isEmpty()) {
                url += (url.indexOf('?') >= 0 ? "&" : "?") + urlEncode(request.params());
            }
            URL target = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            try {
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                // This stub keeps no response cache at all, unlike NoHttp, which can read and
                // store responses in its own cache according to each request's cache mode.
                conn.setUseCaches(false);
                conn.setRequestMethod(request.method().name());
                URI uri = toUri(target);
                if (uri != null) {
                    for (Map.Entry<String, List<String>> e
                            : COOKIES.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
                        if (!e.getValue().isEmpty()) {
                            conn.setRequestProperty(e.getKey(), join(e.getValue()));
                        }
                    }
                }
                if (post) {
                    writeBody(conn, request.params());
                }
                code = conn.getResponseCode();
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                if (uri != null) {
                    Map<String, List<String>> setCookies = new HashMap<>();
                    for (Map.Entry<String, List<String>> e : headerFields.entrySet()) {
                        if ("Set-Cookie".equalsIgnoreCase(e.getKey()) || "Set-Cookie2".equalsIgnoreCase(e.getKey())) {
                            setCookies.put(e.getKey(), e.getValue());
                        }
                    }
                    if (!setCookies.isEmpty()) {
                        // Cookies here live only in memory for the life of the process, unlike
                        // NoHttp, whose default cookie store saves them to a database so they
                        // outlast a restart.
                        COOKIES.put(uri, setCookies);
                    }
                }
                byte[] body = readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
                T result = request.parseResponse(new Headers(headerFields), body);
                return new Response<>(request.url(), code, result, null);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return new Response<>(request.url(), code, null, mapError(e));
        }
    }

    private static Exception mapError(Exception e) {
        if (e instanceof UnknownHostException) return new UnKnownHostError(e.getMessage(), e);
        if (e instanceof SocketTimeoutException) return new TimeoutError(e.getMessage(), e);
        if (e instanceof MalformedURLException) return new URLError(e.getMessage(), e);
        if (e instanceof IOException) return new NetworkError(e.getMessage(), e);
        return e;
    }

    private static URI toUri(URL url) {
        try {
            return url.toURI();
        } catch (Exception e) {
            return null;
        }
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) sb.append("; ");
            sb.append(v);
        }
        return sb.toString();
    }

    private static String urlEncode(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeBody(HttpURLConnection conn, Map<String, Object> params) throws IOException {
        conn.setDoOutput(true);
        boolean multipart = false;
        for (Object v : params.values()) {
            multipart |= v instanceof File;
        }
        if (!multipart) {
            byte[] body = urlEncode(params).getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return;
        }
        String boundary = "----NoHttpStandIn" + UUID.randomUUID().toString().replace("-", "");
        // Each part is a header block plus either text bytes or a file; lengths are known up front.
        List<byte[]> heads = new ArrayList<>();
        List<Object> contents = new ArrayList<>();
        long length = 0;
        for (Map.Entry<String, Object> e : params.entrySet()) {
            String name = e.getKey().replace("\"", "%22");
            StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF)
                    .append("Content-Disposition: form-data; name=\"").append(name).append('"');
            Object content;
            long contentLength;
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName().replace("\"", "%22")).append('"').append(CRLF)
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type);
                content = file;
                contentLength = file.length();
            } else {
                head.append(CRLF).append("Content-Type: text/plain; charset=UTF-8");
                content = String.valueOf(e.getValue()).getBytes("UTF-8");
                contentLength = ((byte[]) content).length;
            }
            byte[] headBytes = head.append(CRLF).append(CRLF).toString().getBytes("UTF-8");
            heads.add(headBytes);
            contents.add(content);
            length += headBytes.length + contentLength + CRLF.length();
        }
        byte[] tail = ("--" + boundary + "--" + CRLF).getBytes("UTF-8");
        length += tail.length;
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(length);
        OutputStream out = conn.getOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int i = 0; i < heads.size(); i++) {
                out.write(heads.get(i));
                Object content = contents.get(i);
                if (content instanceof File) {
                    InputStream in = new FileInputStream((File) content);
                    try {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) content);
                }
                out.write(CRLF.getBytes("UTF-8"));
            }
            out.write(tail);
        } finally {
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) return new byte[0];
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
