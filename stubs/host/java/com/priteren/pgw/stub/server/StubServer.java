/*
 * Stand-in for the app's account, data and manual web servers, for local runs and tests.
 * Plain JDK HTTP server (com.sun.net.httpserver) plus Gson; all state lives in memory.
 *
 *   /apiLoginAction.do?method=sendCode|register|login
 *   /apiUserAction.do?method=newPassword
 *   /apiGaugeDataAction.do?method=saveAllData|getAllData|upload
 *   GET  /app/gauge/**.pdf      a small generated PDF, resumable with "Range: bytes=N-"
 *
 * The "method" selector is read from the query string; other parameters from the query, an
 * x-www-form-urlencoded body or a multipart/form-data body. API replies are always
 * 200 application/json;charset=UTF-8.
 */
package com.priteren.pgw.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final ExecutorService executor;
    private final File uploadDir;

    // All state below is guarded by "this".
    private final Map<String, String> accounts = new HashMap<>();          // username -> password
    private final Map<String, String> codes = new HashMap<>();             // username -> last code sent
    private final Map<String, Map<String, JsonObject>> devices = new HashMap<>(); // loginName -> uuid/maccode -> device
    private final Map<String, Map<String, Job>> jobs = new HashMap<>();     // loginName -> jobUuid -> job

    /** One stored job: its gaugeJobInfo and its records ({gaugeRecordInfo, dataList}) by recordUuid. */
    private static final class Job {
        JsonObject info;
        final Map<String, JsonObject> records = new LinkedHashMap<>();
    }

    /** A file part of a multipart body. */
    private static final class FilePart {
        final String filename;
        final byte[] data;
        FilePart(String filename, byte[] data) { this.filename = filename; this.data = data; }
    }

    private StubServer(HttpServer server, File uploadDir) {
        this.server = server;
        this.uploadDir = uploadDir;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    // ------------------------------------------------------------------ public API

    /** Starts on 127.0.0.1:port (0 = a free port), uploads go to a fresh temp directory. */
    public static StubServer start(int port) throws IOException {
        return start(port, Files.createTempDirectory("pgw-stub-uploads").toFile());
    }

    /** Starts on 127.0.0.1:port (0 = a free port), saving uploaded files under uploadDir. */
    public static StubServer start(int port, File uploadDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(http, uploadDir);
        http.start();
        return stub;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Directory uploads are written to, as uploadDir/&lt;loginName&gt;/&lt;fileName&gt;. */
    public File uploadDir() { return uploadDir; }

    /** The last verification code "sent" to username, or null. */
    public synchronized String lastCode(String username) { return codes.get(username); }

    /** The password registered for username, or null when there is no such account. */
    public synchronized String password(String username) { return accounts.get(username); }

    /** Creates or overwrites an account directly (test setup). */
    public synchronized void addAccount(String username, String password) { accounts.put(username, password); }

    /** Devices stored for loginName (copies), in upload order. */
    public synchronized List<JsonObject> devices(String loginName) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : devices.getOrDefault(loginName, Collections.emptyMap()).values()) out.add(d.deepCopy());
        return out;
    }

    /** What getAllData would return for loginName: [{gaugeJobInfo, gaugeRecordDataList:[{gaugeRecordInfo, dataList}]}]. */
    public synchronized JsonArray jobRecordData(String loginName) {
        JsonArray list = new JsonArray();
        for (Job job : jobs.getOrDefault(loginName, Collections.emptyMap()).values()) {
            JsonArray records = new JsonArray();
            for (JsonObject r : job.records.values()) records.add(r.deepCopy());
            JsonObject item = new JsonObject();
            item.add("gaugeJobInfo", job.info.deepCopy());
            item.add("gaugeRecordDataList", records);
            list.add(item);
        }
        return list;
    }

    /** Stores jobs as saveAllData would; json is {"jobRecordDataList":[...]} or a bare array (test setup). */
    public synchronized void putJobRecordData(String loginName, String json) {
        JsonElement root = new JsonParser().parse(json);
        storeJobs(loginName, root.isJsonArray() ? root.getAsJsonArray()
                : root.getAsJsonObject().getAsJsonArray("jobRecordDataList"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer stub = start(port);
        System.out.println("StubServer listening on " + stub.baseUrl() + " (uploads in " + stub.uploadDir() + ")");
        System.out.flush();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".pdf") && path.startsWith("/app/gauge/")) {
                servePdf(ex, path);
            } else if (path.endsWith(".do")) {
                Map<String, String> query = new HashMap<>();
                parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
                Map<String, String> params = new HashMap<>(query);
                Map<String, FilePart> files = new HashMap<>();
                readBody(ex, params, files);
                JsonObject reply = api(ex, path, query.getOrDefault("method", ""), params, files);
                sendJson(ex, reply);
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, result("error"));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(HttpExchange ex, String path, String method, Map<String, String> p,
                           Map<String, FilePart> files) throws IOException {
        switch (path + "#" + method) {
            case "/apiLoginAction.do#sendCode":      return sendCode(p.get("username"));
            case "/apiLoginAction.do#register":      return register(p.get("username"), p.get("authcode"), p.get("password"));
            case "/apiLoginAction.do#login":         return login(ex, p.get("username"), p.get("password"));
            case "/apiUserAction.do#newPassword":    return newPassword(p.get("username"), p.get("authcode"), p.get("newpassword"));
            case "/apiGaugeDataAction.do#saveAllData": return saveAllData(p.get("loginName"), p.get("deviceList"), p.get("jobRecordDataList"));
            case "/apiGaugeDataAction.do#getAllData":  return getAllData(p.get("loginName"));
            case "/apiGaugeDataAction.do#upload":      return upload(p.get("loginName"), p.get("fileName"), files.get("uploadedFile"));
            default: return result("error");
        }
    }

    // ------------------------------------------------------------------ account endpoints

    private synchronized JsonObject sendCode(String username) {
        if (isEmpty(username)) return result("fail");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(username, code);
        System.out.println("StubServer: verification code for " + username + " is " + code);
        return result("success");
    }

    private synchronized JsonObject register(String username, String authcode, String password) {
        if (isEmpty(username) || isEmpty(authcode) || isEmpty(password)) return result("fail");
        if (!authcode.equals(codes.get(username))) return result("errorcode");
        if (accounts.containsKey(username)) return result("fail");
        accounts.put(username, password);
        return result("success");
    }

    private synchronized JsonObject newPassword(String username, String authcode, String newpassword) {
        if (isEmpty(username) || !accounts.containsKey(username)) return result("nouser");
        if (isEmpty(authcode) || !authcode.equals(codes.get(username))) return result("errorauthcode");
        if (isEmpty(newpassword)) return result("errorpassword");
        accounts.put(username, newpassword);
        return result("success");
    }

    private synchronized JsonObject login(HttpExchange ex, String username, String password) {
        if (isEmpty(username) || password == null || !password.equals(accounts.get(username))) return result("login");
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
        JsonObject user = new JsonObject();
        user.addProperty("loginname", username);
        JsonObject reply = result("success");
        reply.addProperty("JSESSIONID", session);
        reply.add("user", user);
        return reply;
    }

    // ------------------------------------------------------------------ data endpoints

    private synchronized JsonObject saveAllData(String loginName, String deviceJson, String jobJson) {
        JsonObject reply = new JsonObject();
        if (isEmpty(loginName)) {
            reply.addProperty("result", "fail");
            reply.addProperty("deviceResult", "fail");
            reply.addProperty("deviceMessage", "loginName is empty");
            reply.addProperty("jobRecordDataResult", "fail");
            reply.addProperty("jobRecordDataMessage", "loginName is empty");
            return reply;
        }
        String deviceResult = "success", deviceMessage = "no device data";
        if (!isEmpty(deviceJson)) {
            try {
                JsonArray list = new JsonParser().parse(deviceJson).getAsJsonObject().getAsJsonArray("deviceList");
                int n = 0;
                Map<String, JsonObject> byKey = devices.computeIfAbsent(loginName, k -> new LinkedHashMap<>());
                if (list != null) for (JsonElement e : list) {
                    JsonObject d = e.getAsJsonObject();
                    String key = firstNonEmpty(str(d, "uuid"), str(d, "maccode"), UUID.randomUUID().toString());
                    byKey.put(key, d.deepCopy());
                    n++;
                }
                deviceMessage = n + " device(s) saved";
            } catch (RuntimeException e) {
                deviceResult = "fail";
                deviceMessage = "bad deviceList: " + e.getMessage();
            }
        }
        String jobResult = "success", jobMessage = "no job data";
        if (!isEmpty(jobJson)) {
            try {
                int n = storeJobs(loginName, new JsonParser().parse(jobJson).getAsJsonObject().getAsJsonArray("jobRecordDataList"));
                jobMessage = n + " job(s) saved";
            } catch (RuntimeException e) {
                jobResult = "fail";
                jobMessage = "bad jobRecordDataList: " + e.getMessage();
            }
        }
        boolean ok = deviceResult.equals("success") && jobResult.equals("success");
        reply.addProperty("result", ok ? "success" : "fail");
        reply.addProperty("deviceResult", deviceResult);
        reply.addProperty("deviceMessage", deviceMessage);
        reply.addProperty("jobRecordDataResult", jobResult);
        reply.addProperty("jobRecordDataMessage", jobMessage);
        return reply;
    }

    /** Stores [{gaugeJobInfo, gaugeRecordDataList}] for loginName; same jobUuid / recordUuid replace. */
    private synchronized int storeJobs(String loginName, JsonArray list) {
        if (list == null) return 0;
        Map<String, Job> byUuid = jobs.computeIfAbsent(loginName, k -> new LinkedHashMap<>());
        int n = 0;
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            JsonObject info = item.has("gaugeJobInfo") && item.get("gaugeJobInfo").isJsonObject()
                    ? item.getAsJsonObject("gaugeJobInfo") : new JsonObject();
            String key = firstNonEmpty(str(info, "jobUuid"),
                    str(info, "appJobId") == null ? null : "appJobId:" + str(info, "appJobId"),
                    UUID.randomUUID().toString());
            Job job = byUuid.computeIfAbsent(key, k -> new Job());
            job.info = info.deepCopy();
            JsonElement records = item.get("gaugeRecordDataList");
            if (records != null && records.isJsonArray()) for (JsonElement r : records.getAsJsonArray()) {
                JsonObject record = r.getAsJsonObject();
                JsonObject rInfo = record.has("gaugeRecordInfo") && record.get("gaugeRecordInfo").isJsonObject()
                        ? record.getAsJsonObject("gaugeRecordInfo") : new JsonObject();
                String rKey = firstNonEmpty(str(rInfo, "recordUuid"),
                        str(rInfo, "appRecordId") == null ? null : "appRecordId:" + str(rInfo, "appRecordId"),
                        UUID.randomUUID().toString());
                job.records.put(rKey, record.deepCopy());
            }
            n++;
        }
        return n;
    }

    private synchronized JsonObject getAllData(String loginName) {
        if (isEmpty(loginName)) return result("fail");
        JsonObject reply = result("success");
        reply.add("jobRecordDataList", jobRecordData(loginName));
        return reply;
    }

    private JsonObject upload(String loginName, String fileName, FilePart file) throws IOException {
        if (isEmpty(loginName) || file == null) return result("fail");
        String name = safeName(firstNonEmpty(fileName, file.filename, "upload.bin"));
        File dir = new File(uploadDir, safeName(loginName));
        if (!dir.isDirectory() && !dir.mkdirs()) return result("error");
        Files.write(new File(dir, name).toPath(), file.data);
        return result("success");
    }

    // ------------------------------------------------------------------ manual files

    private void servePdf(HttpExchange ex, String path) throws IOException {
        byte[] pdf = pdfBytes(path.substring(path.lastIndexOf('/') + 1));
        var h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        h.set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(pdf)) + "\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, "application/pdf", pdf);
            return;
        }
        // Only a single "bytes=first-" or "bytes=first-last" span is recognised here, so anything
        // else, such as a suffix range "bytes=-500" or a comma-separated list of spans, ends in
        // the 416 reply below; HTTP servers answer a suffix range with the last N bytes of the
        // file.
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        long start = m.matches() ? Long.parseLong(m.group(1)) : -1;
        if (start < 0 || start >= pdf.length) {
            h.set("Content-Range", "bytes */" + pdf.length);
            send(ex, 416, "application/pdf", new byte[0]);
            return;
        }
        int end = m.group(2).isEmpty() ? pdf.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), pdf.length - 1);
        h.set("Content-Range", "bytes " + start + "-" + end + "/" + pdf.length);
        send(ex, 206, "application/pdf", java.util.Arrays.copyOfRange(pdf, (int) start, end + 1));
    }

    /** A minimal one-page PDF 1.4 showing the given text; the same text always gives the same bytes. */
    static byte[] pdfBytes(String text) {
        String safe = text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 18 Tf 72 720 Td (" + safe + ") Tj 0 -28 Td /F1 12 Tf (Stand-in manual) Tj ET\n";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();   // ASCII only, so chars == bytes
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f\r\n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n\r\n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ------------------------------------------------------------------ request parsing

    private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, FilePart> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), params, files);
        } else if (lower.startsWith("application/x-www-form-urlencoded") || lower.equals("null")) {
            parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), params);
        }
    }

    private static void parseUrlEncoded(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: plain fields go to params, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, FilePart> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int partStart = pos + delim.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break; // closing
            partStart = skipCrlf(body, partStart);
            int next = indexOf(body, delim, partStart);
            if (next < 0) break;
            int partEnd = next;                                             // strip the CRLF before the delimiter
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') partEnd -= 2;
            else if (partEnd >= 1 && body[partEnd - 1] == '\n') partEnd -= 1;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd >= 0 && headerEnd <= partEnd) {
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, partEnd));
                String name = headerParam(headers, "name");
                String filename = headerParam(headers, "filename");
                if (name != null) {
                    if (filename != null) files.put(name, new FilePart(filename, data));
                    else params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        if (m.find()) return m.group(1);
        m = Pattern.compile("(?i)[;\\s]" + key + "=([^;\\r\\n]*)").matcher(headers);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int skipCrlf(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    private static void sendJson(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        }
    }

    private static JsonObject result(String result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) if (!isEmpty(v)) return v;
        return null;
    }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    /** Keeps only the last path element and refuses "." / "..", so uploads stay inside uploadDir. */
    private static String safeName(String s) {
        String n = s.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1);
        return n.isEmpty() || n.equals(".") || n.equals("..") ? "_" : n;
    }
}
