// Stand-in for the app's backend server (ApiConfig.API_BASE_URL / WEB_HOST / STATIC_HOST): a small working replacement, data in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Answers the paths the app calls, under "/api" (API_BASE_URL) or at the root (STATIC_HOST), GET and POST alike,
 * with the app's two envelopes: {code, description, detail} and {status, errorMsg, data}.
 * Content comes from data.json (system property health.data, default stubs/server/data.json).
 * Start alone: java -cp CLASSES:GSON server.HealthServer [port]; from a test: HealthServer.start().
 */
public class HealthServer {

    private static HttpServer http;
    private static volatile HealthServer current;
    private static volatile boolean down;

    /**
     * Starts the server on a free 127.0.0.1 port, or keeps the port it already has, with a fresh store; returns the
     * port and points the setting health.server at it (read by ApiConfig when that class is first used).
     */
    public static synchronized int start() throws IOException {
        return start(0);
    }

    public static synchronized int start(int port) throws IOException {
        if (http == null || (port != 0 && port != http.getAddress().getPort())) {
            stop();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "health-server");
                t.setDaemon(true);
                return t;
            }));
            http.createContext("/", ex -> current.handle(ex));
            cling.ClingCloud.mount(http); // the band SDK's licence check and address lookup
            http.start();
        }
        current = new HealthServer();
        down = false;
        port = http.getAddress().getPort();
        System.setProperty("health.server", "http://127.0.0.1:" + port);
        return port;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("health server on http://127.0.0.1:" + port + " (-Dhealth.server=http://127.0.0.1:" + port + ")");
    }

    /** The SMS code last sent to a mobile number (the user reads it on the phone). */
    public static String lastCaptcha(String mobile) {
        synchronized (current) {
            return current.captchas.get(mobile);
        }
    }

    /** The feedback users have sent (userId, content, deviceModel, images), as the maker's staff read it. */
    public static List<JsonObject> feedback() {
        synchronized (current) {
            return new ArrayList<>(current.feedback);
        }
    }

    /** VIP status of a user: "0" none (the default), "1" opened, "2" has a consultant. Only a test's own call sets it. */
    public static void setVip(String userId, String status) {
        synchronized (current) {
            current.users.get(userId).addProperty("vipStatus", status);
        }
    }

    /** The push registration id the user's phone bound through /user/pushbind ("" if none). */
    public static String pushRegistration(String userId) {
        synchronized (current) {
            return str(current.users.get(userId), "registrationId");
        }
    }

    /** A doctor's message to a patient, as the doctor's app would send it through the chat service. */
    public static void sendFromDoctor(String doctorId, String userId, String text) {
        synchronized (current) {
            current.storeMessage(doctorId, userId, "TEXT", encodeMsg(text, System.currentTimeMillis()));
        }
    }

    /** The pillow maker publishes a firmware: its version and its file, as the firmware server then serves them. */
    public static void publishPillowFirmware(String version, byte[] bin) {
        synchronized (current) {
            current.pillowFirmwareVersion = version;
            current.pillowFirmware = bin;
        }
    }

    /** A network outage between the phone and the server: while down, every request fails (503); the store stays. */
    public static void outage(boolean down) {
        HealthServer.down = down;
    }

    static String encodeMsg(String text, long ts) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", UUID.randomUUID().toString());
        msg.addProperty("timestamp", ts);
        msg.addProperty("payload", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(msg.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- state

    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** userId -> kind -> records, oldest first */
    private final Map<String, Map<String, List<JsonObject>>> records = new HashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    /** account -> how many of the messages its MIMC client has pulled */
    private final Map<String, Integer> pulled = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String pillowFirmwareVersion;
    private byte[] pillowFirmware;
    /** planId -> userIds that joined */
    private final Map<String, Set<String>> planMembers = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private long nextId = 1;
    private final Random random = new Random();

    private HealthServer() throws IOException {
        String path = System.getProperty("health.data", "stubs/server/data.json");
        data = new JsonParser().parse(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = newUser(str(e.getAsJsonObject(), "mobile"));
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                u.add(f.getKey(), f.getValue());
            }
        }
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private JsonObject newUser(String mobile) {
        JsonObject u = new JsonObject();
        String id = id();
        u.addProperty("userId", id);
        u.addProperty("mobile", mobile);
        u.addProperty("password", "");
        u.addProperty("nickName", mobile);
        for (String f : new String[]{"avatar", "gender", "birthday", "height", "weight", "email", "identityCard", "realName", "securityID"}) {
            u.addProperty(f, "");
        }
        u.addProperty("isBasicInfo", "1");
        u.addProperty("vipStatus", "0");
        u.addProperty("point", 0);
        u.addProperty("sportGoal", "8000");
        u.addProperty("sleepGoal", "480");
        u.add("doctors", new JsonArray());
        u.add("signDays", new JsonArray());
        u.add("newsCollect", new JsonArray());
        u.add("recipeCollect", new JsonArray());
        u.add("done", new JsonArray());
        for (String f : new String[]{"cases", "followUps", "guidance", "healthReports"}) {
            u.add(f, new JsonArray()); // the user's own records; data.json holds the first account's
        }
        users.put(id, u);
        return u;
    }

    // ---------------------------------------------------------------- HTTP

    static class Req {
        String method, path, body = "";
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String token, base;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if (down) {
            send(ex, 503, new byte[0], "text/plain");
            return;
        }
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                path = path.substring(4);
            }
            r.path = path;
            r.token = ex.getRequestHeaders().getFirst("AuthCode");
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (ex.getRequestURI().getRawQuery() != null) {
                parseForm(ex.getRequestURI().getRawQuery(), r.params);
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            } else {
                r.body = new String(body, StandardCharsets.UTF_8);
            }
            if (path.startsWith("/files/")) {
                byte[] f;
                synchronized (this) {
                    f = files.get(path.substring(7));
                }
                if (f == null && path.matches(".*\\.(png|jpg)")) {
                    f = placeholder(path);
                }
                if (f == null && path.equals(str(data.getAsJsonObject("version"), "url"))) {
                    f = updateApk();
                }
                send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f, "application/octet-stream");
                return;
            }
            if (path.equals("/alcohol/data/downloadother")) {
                byte[] f;
                synchronized (this) {
                    f = pillowFirmware;
                }
                send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f, "application/octet-stream");
                return;
            }
            if (path.equals("/Service/companyDatas/sleepAnalyse")) {
                send(ex, 200, sleepAnalyse(r.body).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            if (path.endsWith(".html")) {
                String html;
                synchronized (this) {
                    html = page(r);
                }
                send(ex, html == null ? 404 : 200, html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
                return;
            }
            JsonElement reply;
            synchronized (this) {
                reply = route(r);
            }
            if (reply == null) {
                send(ex, 404, "{\"code\":\"404\",\"description\":\"not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(ex, 200, new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, ("{\"code\":\"500\",\"description\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    /** A content image that data.json names but no one uploaded: one solid square, its colour taken from the name. */
    private static byte[] placeholder(String name) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x406080 | (name.hashCode() & 0x3f3f3f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The published update that the version answer points at: a zip, as an APK is, naming its version. */
    private byte[] updateApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion-Name: " + str(data.getAsJsonObject("version"), "versionName") + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- web pages

    /** Chart pages by name less its period: the record kind and the values shown; weightN and dayWeightN by their number. */
    static final String[][] CHARTS = {
            {"bloodPress", "bloodPressure", "highPress", "lowPress", "pulse"}, {"bloodSugar", "bloodSugar", "bloodSugar", "emptyBloodSugar"},
            {"hbA1c", "hbA1c", "hbA1c"}, {"bloodLipid", "bloodLipid", "tc", "tg", "ldl", "hdl"}, {"bloodOxygen", "bloodOxygen", "spo2", "pr", "pi"},
            {"uricAcid", "uricAcid", "uricAcid"}, {"waistline", "waistline", "waistline"}, {"temperature", "temperature", "temperature"},
            {"sleep", "sleep", "sleepTime", "deepSleep", "lightSleep", "awakeTime"}, {"sport", "sport", "runSteps", "runDistance", "activeCalories"},
            {"heartRate", "heartRate", "heartRate"}, {"heartRateLite", "heartRate", "heartRate"}, {"sleepHeartRate", "heartRate", "heartRate"},
            {"pillowDataStatistics", "pillow", "sleepTime", "snoreCount", "stopSnoreCount"},
            {"weight1", "weight", "weight", "bmi"}, {"weight2", "weight", "muscle", "bf"}, {"weight3", "weight", "sfat", "infat"},
            {"weight4", "weight", "water"}, {"weight5", "weight", "bmr"},
            {"Weight1", "weight", "weight", "bmi"}, {"Weight2", "weight", "bf"}, {"Weight3", "weight", "infat"}, {"Weight4", "weight", "water"},
            {"Weight5", "weight", "bmr"}, {"Weight6", "weight", "muscle"}, {"Weight7", "weight", "bone"},
            {"Weight8", "weight", "fatControl", "muscularControl"}, {"Weight9", "weight", "bodyAge"}, {"Weight10", "weight", "grade"},
    };

    /** Pages whose content the data doesn't hold: their title. */
    static final String[][] TITLED = {{"/survey/self-test/survey.html", "健康体检自测"}, {"/survey/self-test/itemList.html", "体检预约"},
            {"/survey/self-test/phyNotice.html", "注意事项"}, {"/invite.html", "邀请好友"}, {"/reservation/home.html", "我的预约"}};

    /** The web page the app loads at r.path, or null (404) for an unknown page, item or user. */
    private String page(Req r) {
        String[] seg = r.path.substring(1, r.path.length() - 5).split("/");
        if (seg.length == 2 && (seg[0].equals("charts") || seg[0].equals("pillow"))) {
            JsonObject u = user(r, null);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*?)([Dd]ay|[Ww]eek|[Mm]onth)(.*)").matcher(seg[1]);
            boolean dated = m.matches();
            String name = dated ? m.group(1) + m.group(3) : seg[1];
            int days = dated && m.group(2).equalsIgnoreCase("week") ? 7 : dated && m.group(2).equalsIgnoreCase("month") ? 30 : 1;
            for (String[] c : CHARTS) {
                if (c[0].equals(name) && u != null) return table(u, c, days);
            }
            return null;
        }
        JsonObject item;
        String text;
        switch (seg[0] + seg.length) {
            case "news2":
                item = findContent("news", seg[1]);
                text = "<p>" + str(item, "summary") + "</p>";
                break;
            case "recipe2":
                item = findContent("recipes", seg[1]);
                text = "<p>" + str(item, "tag") + "</p><p>" + str(item, "keywords") + "</p>";
                break;
            case "plan3":
                item = seg[2].equals("description") || seg[2].equals("detail") ? findContent("plans", seg[1]) : null;
                text = "<p>" + str(item, "summary") + "</p>" + (seg[2].equals("description") ? "<p>" + str(item, "period") + "天</p>" : "");
                break;
            case "doctor3":
                item = seg[2].equals("service") ? findContent("doctors", seg[1]) : null;
                StringBuilder rows = new StringBuilder("<table><tr><th>服务</th><th>价格</th></tr>");
                for (JsonElement e : data.getAsJsonArray("doctorServes")) {
                    rows.append("<tr><td>").append(str(e.getAsJsonObject(), "title")).append("</td><td>").append(str(e.getAsJsonObject(), "price")).append("元</td></tr>");
                }
                text = rows + "</table>";
                break;
            case "survey3":
                item = seg[1].equals("mentalTests") || seg[1].equals("evaluations") ? findContent(seg[1], seg[2]) : null;
                text = "<p>" + str(item, "summary") + "</p>";
                break;
            default:
                item = null;
                text = "";
        }
        if (item != null) return html(str(item, item.has("name") ? "name" : "title"), text);
        // an item of data.json or of a user's records (the user the address names, else any) that holds this address
        JsonObject named = user(r, null);
        JsonArray where = new JsonArray();
        where.add(data);
        if (named != null) where.add(named);
        else if (!r.params.containsKey("userId")) users.values().forEach(where::add);
        item = holding(where, r.path);
        if (item != null) {
            // its title or name heads the page (else its first text value), its other text values follow
            String head = item.has("title") ? "title" : item.has("name") ? "name" : null;
            StringBuilder values = new StringBuilder();
            for (Map.Entry<String, JsonElement> f : item.entrySet()) {
                if (f.getKey().equals(head) || !f.getValue().isJsonPrimitive() || f.getValue().getAsString().startsWith("/")) continue;
                if (head == null) head = f.getKey();
                else values.append("<p>").append(f.getValue().getAsString()).append("</p>");
            }
            return html(head == null ? "" : str(item, head), values.toString());
        }
        for (String[] t : TITLED) {
            if (!t[0].equals(r.path)) continue;
            if (!t[0].equals("/invite.html")) return r.params.containsKey("userId") && named == null ? null : html(t[1], "");
            for (JsonObject u : users.values()) {
                if (inviteCodeOf(u).equals(r.p("code"))) return html(t[1], "<p>邀请码：" + r.p("code") + "</p>");
            }
        }
        return null;
    }

    /** The object under e whose url, articleUrl or giftUrl is address; the server's own users list aside. */
    private static JsonObject holding(JsonElement e, String address) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                JsonObject o = holding(c, address);
                if (o != null) return o;
            }
        }
        if (!e.isJsonObject()) return null;
        for (String f : new String[]{"url", "articleUrl", "giftUrl"}) {
            if (str(e.getAsJsonObject(), f).equals(address)) return e.getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
            JsonObject o = f.getKey().equals("users") ? null : holding(f.getValue(), address);
            if (o != null) return o;
        }
        return null;
    }

    /** A chart page: the user's records of c's kind dated within the last days days, oldest first, with c's values. */
    private String table(JsonObject u, String[] c, int days) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, 1 - days);
        String since = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(from.getTime());
        StringBuilder t = new StringBuilder("<table><tr><th>date</th>");
        for (int i = 2; i < c.length; i++) t.append("<th>").append(c[i]).append("</th>");
        t.append("</tr>");
        for (JsonObject rec : c[1].equals("sport") ? sportDays(str(u, "userId")) : list(str(u, "userId"), c[1])) {
            if (str(rec, "recordDate").compareTo(since) < 0) continue;
            t.append("<tr><td>").append(str(rec, "recordDate")).append("</td>");
            for (int i = 2; i < c.length; i++) t.append("<td>").append(str(rec, c[i])).append("</td>");
            t.append("</tr>");
        }
        return html(c[0], t + "</table>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    static String inviteCodeOf(JsonObject u) {
        return Long.toString(Long.parseLong(str(u, "userId")) * 7919 + 100000, 36).toUpperCase(Locale.US);
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- envelopes

    static JsonObject ok(Object detail) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "200");
        o.addProperty("description", "success");
        o.add("detail", detail instanceof JsonElement ? (JsonElement) detail : detail == null ? JsonNull.INSTANCE : new Gson().toJsonTree(detail));
        return o;
    }

    static JsonObject fail(String description) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "500");
        o.addProperty("description", description);
        return o;
    }

    static JsonObject srv(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("errorMsg", "");
        o.add("data", data);
        return o;
    }

    static JsonObject srvFail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("errorMsg", msg);
        return o;
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    static void remove(JsonArray a, String v) {
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).getAsString().equals(v)) {
                a.remove(i);
            }
        }
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- routing

    /** The user a request is for: the userId-like parameter, else the id in the path, else the token's owner. */
    private JsonObject user(Req r, String idInPath) {
        JsonObject owner = tokenOwner(r), u = owner;
        for (String k : new String[]{"userId", "appUserId"}) {
            if (u == owner && users.containsKey(r.p(k))) {
                u = users.get(r.p(k));
            }
        }
        if (u == owner && idInPath != null && users.containsKey(idInPath)) {
            u = users.get(idInPath);
        }
        // a request signed with one user's token is never answered with another user's data
        return owner != null && u != owner ? null : u;
    }

    private JsonObject tokenOwner(Req r) {
        for (JsonObject u : users.values()) {
            if (r.token != null && !r.token.isEmpty() && r.token.equals(str(u, "token"))) {
                return u;
            }
        }
        return null;
    }

    static final String[] KINDS = {"bloodPressure", "bloodSugar", "hbA1c", "bloodLipid", "uricAcid", "waistline",
            "temperature", "weight", "ecg", "heartRate", "sleep", "sport", "pillow", "bloodOxygen"};

    /**
     * The Fitband's sleep-analysis service: each night of baseSleep ({gtime: its end, acts: [{gt, gv}] movement per
     * minute, yyyyMMddHHmm}) runs from its first act to gtime; a minute the band sent no movement for (the app drops
     * zeros) is still. Staged with the LS band's thresholds (stubs/native/LSSleepAnalyze.c): movement up to 5 is deep
     * sleep ("3"), up to 20 light ("2"), above that awake ("0"). Request rqdata and the reply are Base64 of UTF-8 JSON.
     */
    static String sleepAnalyse(String body) {
        JsonObject reply = obj("stateCode", "002", "msg", "没有可分析的睡眠数据");
        JsonArray nights = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        try {
            String rqdata = new JsonParser().parse(body).getAsJsonObject().get("rqdata").getAsString();
            JsonObject rq = new JsonParser().parse(new String(Base64.getMimeDecoder().decode(rqdata), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : rq.getAsJsonArray("baseSleep")) {
                JsonObject night = e.getAsJsonObject();
                JsonArray acts = night.has("acts") ? night.getAsJsonArray("acts") : new JsonArray();
                if (acts.size() == 0) continue;
                long start = f.parse(str(acts.get(0).getAsJsonObject(), "gt")).getTime() / 60000;
                int minutes = (int) (f.parse(str(night, "gtime")).getTime() / 60000 - start);
                if (minutes <= 0) continue;
                String[] state = new String[minutes];
                java.util.Arrays.fill(state, "3");
                for (JsonElement a : acts) {
                    int m = (int) (f.parse(str(a.getAsJsonObject(), "gt")).getTime() / 60000 - start);
                    int v = (int) num(str(a.getAsJsonObject(), "gv"));
                    if (m >= 0 && m < minutes) state[m] = v <= 5 ? "3" : v <= 20 ? "2" : "0";
                }
                int deep = 0, light = 0, wakes = 0;
                JsonArray states = new JsonArray();
                for (int i = 0, from = 0; i < minutes; i++) {
                    deep += state[i].equals("3") ? 1 : 0;
                    light += state[i].equals("2") ? 1 : 0;
                    if (i + 1 == minutes || !state[i + 1].equals(state[i])) {
                        if (state[i].equals("0") && from > 0) wakes++; // woken after falling asleep
                        states.add(obj("stateCode", state[i], "startTime", f.format(new Date((start + from) * 60000)),
                                "endTime", f.format(new Date((start + i + 1) * 60000))));
                        from = i + 1;
                    }
                }
                JsonObject n = obj("sleepTime", f.format(new Date(start * 60000)), "gdate", str(night, "gtime").substring(0, 8),
                        "wakeupTime", str(night, "gtime"));
                n.addProperty("gtime", deep + light);
                n.addProperty("wakeup", wakes);
                n.addProperty("quantity", Math.round(deep * 100f / Math.max(1, deep + light))); // the deep share of the sleep
                n.add("sleepState", states);
                nights.add(n);
            }
        } catch (RuntimeException | java.text.ParseException e) {
            reply = obj("stateCode", "003", "msg", "睡眠数据格式错误");
            nights = new JsonArray();
        }
        if (nights.size() > 0) {
            reply = obj("stateCode", "001", "msg", "分析成功");
            reply.add("data", nights);
        }
        return Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(Req r) {
        String p = r.path;
        String[] seg = p.substring(1).split("/");
        String last = seg[seg.length - 1];
        if (p.equals("/alcohol/data/otherversion")) {
            return pillowFirmwareVersion == null ? fail("暂无固件") : ok(pillowFirmwareVersion);
        }
        // account
        if (p.equals("/user/login")) return login(r);
        if (p.equals("/user/register")) return register(r);
        if (p.equals("/user/password/new")) return newPassword(r);
        if (p.equals("/user/openConnect")) return openConnect(r);
        if (p.equals("/user/login/Idcard")) return idCardLogin(r);
        if (p.equals("/sms/send")) return smsSend(r);
        if (p.equals("/user/changeMobile")) return changeMobile(r);
        if (p.equals("/user/cancle")) return cancel(r);
        if (p.equals("/user/sign")) return sign(r);
        if (p.equals("/user/inviteCode")) return inviteCode(r);
        if (p.equals("/user/pushbind")) return pushBind(r);
        if (p.startsWith("/user/password/change/")) return changePassword(r, last);
        if (p.startsWith("/user/basicInfo/")) return basicInfo(r, last);
        if (p.startsWith("/user/update/")) return updateUser(r, last);
        if (p.startsWith("/user/avatar/")) return avatar(r, last);
        if (p.startsWith("/user/") && seg.length == 2) return userInfo(r, last);
        if (p.startsWith("/version/jkhnUser/")) return version(r, last);
        if (p.startsWith("/splash/")) return ok(absolute(r, data.getAsJsonArray("splash"), "url"));
        if (p.equals("/feedBack")) return feedBack(r);
        if (p.equals("/point/share")) return share(r);
        if (p.equals("/point/exchange")) return ok(absolute(r, data.getAsJsonArray("gifts"), "giftPic", "giftUrl"));
        if (p.startsWith("/point/")) return myPoint(r, last);
        // devices
        if (p.startsWith("/device/bound/")) return bound(r, last);
        if (p.startsWith("/device/binding/")) return binding(r, last);
        if (p.startsWith("/device/")) return deviceSettings(r, last);
        // measurements
        if (p.equals("/everyDay/") || p.startsWith("/everyDay/")) return everyDay(r, last);
        if (seg.length >= 2 && seg[1].equals("history") && isKind(seg[0])) {
            return seg.length == 4 && seg[2].equals("delete") ? deleteRecord(r, seg[0], seg[3]) : history(r, seg[0]);
        }
        if (p.equals("/hbA1c")) return measure(r, "hbA1c");
        if (seg.length == 2 && isKind(seg[0]) && (last.equals("manual") || last.equals("device") || last.equals("upload"))) {
            return measure(r, seg[0]);
        }
        if (p.equals("/sport/goal") || p.equals("/sleep/goal")) return goal(r, seg[0]);
        if (p.equals("/sport/group")) return sportGroup(r);
        // home, tests, reports
        if (p.startsWith("/home/newFromST/")) return homePage(r);
        if (p.startsWith("/home/detection/")) return detection(r);
        if (p.startsWith("/home/mentalTest/")) return ok(tests(r, "mentalTests"));
        if (p.startsWith("/home/riskEvaluate/")) return riskEvaluate(r);
        if (p.startsWith("/report/health/")) {
            JsonObject u = user(r, last);
            return u == null ? fail("用户不存在") : ok(absolute(r, u.getAsJsonArray("healthReports"), "url"));
        }
        if (p.equals("/survey/chq")) return chq(r);
        if (p.startsWith("/survey/third/")) return ok(absolute(r, data.getAsJsonArray("thirdReports"), "url", "image"));
        if (p.startsWith("/report/physical")) return physical(r, seg);
        // plans
        if (p.startsWith("/plan")) return plan(r, p);
        // discovery
        if (p.equals("/discovery")) return discovery(r);
        if (p.startsWith("/discovery/news") || p.startsWith("/discovery/recipe") || p.startsWith("/recipe/")) return content(r, p, last);
        // groups
        if (p.startsWith("/group")) return group(r, seg);
        // doctors, vip, chat
        if (p.startsWith("/rest/")) return rest(r, p);
        return null;
    }

    private static boolean isKind(String k) {
        for (String s : KINDS) {
            if (s.equals(k)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject pushBind(Req r) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        u.addProperty("registrationId", r.p("registrationId"));
        return ok(null);
    }

    private JsonArray absolute(Req r, JsonArray list, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String f : fields) {
                if (str(o, f).startsWith("/")) {
                    o.addProperty(f, r.base + str(o, f));
                }
            }
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- account

    private JsonObject loginData(JsonObject u) {
        if (str(u, "token").isEmpty()) {
            u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        }
        JsonObject d = obj("userId", str(u, "userId"), "token", str(u, "token"), "isBasicInfo", str(u, "isBasicInfo"),
                "MIMCtoken", "mimc-" + str(u, "token"));
        d.addProperty("point", String.valueOf(award(u, "login", 2))); // the first login of a day earns points
        return ok(d);
    }

    private JsonObject login(Req r) {
        if (!r.p("token").isEmpty()) {
            r.token = r.p("token");
            JsonObject u = tokenOwner(r);
            return u == null ? fail("登录已失效，请重新登录") : loginData(u);
        }
        for (JsonObject u : users.values()) {
            if (str(u, "mobile").equals(r.p("mobile"))) {
                if (!str(u, "password").isEmpty() && str(u, "password").equals(r.p("password"))) {
                    return loginData(u);
                }
                return fail("密码错误");
            }
        }
        return fail("用户不存在");
    }

    private JsonObject openConnect(Req r) {
        if (r.p("uid").isEmpty()) {
            return fail("缺少uid");
        }
        for (JsonObject u : users.values()) {
            if (str(u, "wxUid").equals(r.p("uid"))) {
                return loginData(u);
            }
        }
        JsonObject u = newUser("");
        u.addProperty("wxUid", r.p("uid"));
        u.addProperty("nickName", r.p("nickName"));
        u.addProperty("avatar", r.p("avatar"));
        return loginData(u);
    }

    private JsonObject idCardLogin(Req r) {
        if (!r.p("token").isEmpty()) {
            r.token = r.p("token");
            JsonObject u = tokenOwner(r);
            return u == null ? fail("登录已失效，请重新登录") : loginData(u);
        }
        String card = r.p("Idcard");
        if (card.isEmpty() || r.p("name").isEmpty()) {
            return fail("身份证信息不完整");
        }
        for (JsonObject u : users.values()) {
            if (str(u, "identityCard").equals(card)) {
                return str(u, "realName").equals(r.p("name")) ? loginData(u) : fail("姓名与身份证不符");
            }
        }
        JsonObject u = newUser("");
        u.addProperty("identityCard", card);
        u.addProperty("realName", r.p("name"));
        return loginData(u);
    }

    private JsonObject smsSend(Req r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        boolean exists = findByMobile(mobile) != null;
        if ("0".equals(r.p("flag")) && exists) {
            return fail("该手机号已注册");
        }
        if (("1".equals(r.p("flag")) || "3".equals(r.p("flag"))) && !exists) {
            return fail("该手机号未注册");
        }
        captchas.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok(new JsonObject());
    }

    private JsonObject findByMobile(String mobile) {
        for (JsonObject u : users.values()) {
            if (!mobile.isEmpty() && str(u, "mobile").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private boolean takeCaptcha(String mobile, String code) {
        if (code.isEmpty() || !code.equals(captchas.get(mobile))) {
            return false;
        }
        captchas.remove(mobile);
        return true;
    }

    private JsonObject register(Req r) {
        if (findByMobile(r.p("mobile")) != null) return fail("该手机号已注册");
        if (!takeCaptcha(r.p("mobile"), r.p("captcha"))) return fail("验证码错误");
        if (r.p("password").length() < 6) return fail("密码不能少于6位");
        JsonObject u = newUser(r.p("mobile"));
        u.addProperty("password", r.p("password"));
        return loginData(u);
    }

    private JsonObject newPassword(Req r) {
        JsonObject u = findByMobile(r.p("mobile"));
        if (u == null) return fail("该手机号未注册");
        if (!takeCaptcha(r.p("mobile"), r.p("captcha"))) return fail("验证码错误");
        if (r.p("password").length() < 6) return fail("密码不能少于6位");
        u.addProperty("password", r.p("password"));
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return ok(null);
    }

    private JsonObject changeMobile(Req r) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        if (findByMobile(r.p("mobile")) != null) return fail("该手机号已注册");
        if (!takeCaptcha(r.p("mobile"), r.p("captcha"))) return fail("验证码错误");
        u.addProperty("mobile", r.p("mobile"));
        return ok(null);
    }

    private JsonObject cancel(Req r) {
        JsonObject u = findByMobile(r.p("mobile"));
        if (u == null) return fail("用户不存在");
        if (!takeCaptcha(r.p("mobile"), r.p("captcha"))) return fail("验证码错误");
        users.remove(str(u, "userId"));
        records.remove(str(u, "userId"));
        return ok(null);
    }

    private JsonObject changePassword(Req r, String id) {
        JsonObject u = users.get(id);
        if (u == null) return fail("用户不存在");
        if (!str(u, "password").equals(r.p("oldPassword"))) return fail("原密码错误");
        if (r.p("newPassword").length() < 6) return fail("密码不能少于6位");
        u.addProperty("password", r.p("newPassword"));
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return ok(obj("token", str(u, "token")));
    }

    private JsonObject userInfo(Req r, String id) {
        JsonObject u = users.get(id);
        if (u == null) return fail("用户不存在");
        JsonObject d = new JsonObject();
        for (String f : new String[]{"avatar", "gender", "birthday", "height", "weight", "securityID", "nickName",
                "email", "identityCard", "realName", "mobile", "point"}) {
            d.addProperty(f, str(u, f));
        }
        d.addProperty("isVip", "0".equals(str(u, "vipStatus")) ? "1" : "0");
        int groupsIn = 0;
        for (JsonObject g : groups.values()) {
            if (has(g.getAsJsonArray("members"), id)) groupsIn++;
        }
        d.addProperty("groupNumber", String.valueOf(groupsIn));
        d.addProperty("collect", String.valueOf(u.getAsJsonArray("newsCollect").size() + u.getAsJsonArray("recipeCollect").size()));
        return ok(d);
    }

    private JsonObject basicInfo(Req r, String id) {
        JsonObject u = users.get(id);
        if (u == null) return fail("用户不存在");
        for (String f : new String[]{"gender", "birthday", "height", "weight"}) {
            if (r.p(f).isEmpty()) return fail("信息不完整");
            u.addProperty(f, r.p(f));
        }
        u.addProperty("isBasicInfo", "0");
        return ok("success");
    }

    private JsonObject updateUser(Req r, String id) {
        JsonObject u = users.get(id);
        if (u == null) return fail("用户不存在");
        boolean any = false;
        for (String f : new String[]{"nickName", "realName", "email", "securityID", "identityCard", "gender", "birthday", "height", "weight"}) {
            if (r.params.containsKey(f)) {
                u.addProperty(f, r.p(f));
                any = true;
            }
        }
        return any ? ok(null) : fail("没有可修改的信息");
    }

    private String saveFile(Req r, String name, byte[] bytes) {
        String key = id() + "_" + name;
        files.put(key, bytes);
        return r.base + "/files/" + key;
    }

    private JsonObject avatar(Req r, String id) {
        JsonObject u = users.get(id);
        byte[] f = r.files.get("avatar");
        if (u == null || f == null) return fail("上传失败");
        u.addProperty("avatar", saveFile(r, "avatar.jpg", f));
        return ok(obj("avatar", str(u, "avatar")));
    }

    private JsonObject version(Req r, String versionName) {
        JsonObject v = data.getAsJsonObject("version");
        boolean newer = compareVersions(str(v, "versionName"), versionName) > 0;
        return ok(obj("hasNew", newer ? "0" : "1", "force", str(v, "force"), "content", str(v, "content"), "url", r.base + str(v, "url")));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (int) num(i < x.length ? x[i] : "0") - (int) num(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    private JsonObject feedBack(Req r) {
        if (r.p("content").isEmpty()) return fail("反馈内容不能为空");
        JsonObject f = obj("userId", r.p("userId"), "content", r.p("content"), "deviceModel", r.p("deviceModel"));
        f.addProperty("images", r.files.size());
        feedback.add(f);
        return ok(null);
    }

    private int award(JsonObject u, String doneKey, int points) {
        JsonArray done = u.getAsJsonArray("done");
        String key = doneKey + "@" + now("yyyy-MM-dd");
        if (has(done, key)) return 0;
        done.add(key);
        u.addProperty("point", u.get("point").getAsInt() + points);
        return points;
    }

    private JsonObject share(Req r) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        return ok(obj("point", String.valueOf(award(u, "share" + r.p("shareType"), 2))));
    }

    private JsonObject myPoint(Req r, String id) {
        JsonObject u = users.get(id);
        if (u == null) return fail("用户不存在");
        JsonObject d = obj("point", str(u, "point"));
        String today = "@" + now("yyyy-MM-dd");
        boolean shared = false, measured = false, planDone = false;
        for (JsonElement e : u.getAsJsonArray("done")) {
            String k = e.getAsString();
            if (!k.endsWith(today)) continue;
            shared |= k.startsWith("share");
            measured |= isKind(k.substring(0, k.length() - today.length()));
            planDone |= k.startsWith("plan");
        }
        JsonArray daily = new JsonArray(), extra = new JsonArray();
        daily.add(obj("taskName", "每日登录", "point", "2", "isDone", has(u.getAsJsonArray("done"), "login" + today) ? "0" : "1"));
        daily.add(obj("taskName", "每日签到", "point", "5", "isDone", has(u.getAsJsonArray("signDays"), now("yyyy-MM-dd")) ? "0" : "1"));
        daily.add(obj("taskName", "记录健康数据", "point", "2", "isDone", measured ? "0" : "1"));
        extra.add(obj("taskName", "分享", "point", "2", "isDone", shared ? "0" : "1"));
        extra.add(obj("taskName", "完成健康计划", "point", "2", "isDone", planDone ? "0" : "1"));
        d.add("dailyTask", daily);
        d.add("extraTask", extra);
        return ok(d);
    }

    private JsonObject inviteCode(Req r) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        String code = inviteCodeOf(u);
        return ok(obj("inviteCode", code, "shareUrl", r.base + "/invite.html?code=" + code));
    }

    private JsonObject sign(Req r) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        JsonArray days = u.getAsJsonArray("signDays");
        String today = now("yyyy-MM-dd");
        if (r.method.equals("POST")) {
            if (has(days, today)) return fail("今日已签到");
            days.add(today);
            u.addProperty("point", u.get("point").getAsInt() + 5);
            return ok(obj("point", "5"));
        }
        JsonObject d = obj("isSigned", has(days, today) ? "0" : "1", "total", String.valueOf(days.size()), "thisPoint", "5", "next", "5");
        JsonArray week = new JsonArray();
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (c.getTime().after(new Date())) c.add(Calendar.DATE, -7);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 1; i <= 7; i++) {
            week.add(obj("week", String.valueOf(i), "status", has(days, f.format(c.getTime())) ? "0" : "1"));
            c.add(Calendar.DATE, 1);
        }
        d.add("data", week);
        return ok(d);
    }

    // ---------------------------------------------------------------- devices

    private JsonObject bound(Req r, String id) {
        JsonObject u = users.get(id);
        if (u == null) return fail("用户不存在");
        JsonObject b = u.getAsJsonObject("4".equals(r.p("type")) ? "scale" : "band");
        return ok(b == null ? obj("brand", "", "model", "", "deviceId", "") : b);
    }

    private JsonObject binding(Req r, String id) {
        JsonObject u = users.get(id);
        if (u == null) return fail("用户不存在");
        u.add("4".equals(r.p("type")) ? "scale" : "band", obj("brand", r.p("brand"), "model", r.p("model"), "deviceId", r.p("deviceId")));
        return ok(null);
    }

    /** Reminders, alarm clocks and the sedentary reminder of a band, kept per user and device. */
    private JsonObject deviceSettings(Req r, String action) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        if (action.equals("wristband")) return wristband(r, u);
        String dev = r.p("deviceId");
        JsonObject all = u.getAsJsonObject("devices");
        if (all == null) u.add("devices", all = new JsonObject());
        JsonObject d = all.getAsJsonObject(dev);
        if (d == null) {
            all.add(dev, d = obj("note", "0", "phone", "0", "heartRate", "0", "weixin", "0", "sit", "0"));
            d.add("clocks", new JsonArray());
            d.add("sitData", obj("id", "1", "status", "0", "quantity", "1", "startTime", "09:00", "endTime", "18:00", "days", "0,1,2,3,4"));
        }
        switch (action) {
            case "remind": {
                JsonObject o = d.deepCopy();
                o.remove("clocks");
                o.remove("sitData");
                o.addProperty("sit", str(d.getAsJsonObject("sitData"), "status"));
                return ok(o);
            }
            case "editRemind":
                for (String f : new String[]{"note", "phone", "heartRate", "weixin"}) {
                    if (r.params.containsKey(f)) d.addProperty(f, r.p(f));
                }
                return ok(null);
            case "clockList":
                return ok(d.getAsJsonArray("clocks"));
            case "clock": {
                JsonArray clocks = d.getAsJsonArray("clocks");
                JsonObject c = null;
                for (JsonElement e : clocks) {
                    if (!r.p("id").isEmpty() && str(e.getAsJsonObject(), "id").equals(r.p("id"))) c = e.getAsJsonObject();
                }
                if (c == null) {
                    clocks.add(c = obj("id", id()));
                }
                for (String f : new String[]{"clockIndex", "clockTime", "status", "type", "typeName", "days", "space"}) {
                    if (r.params.containsKey(f)) c.addProperty(f, r.p(f));
                }
                return ok(null);
            }
            case "removeClock": {
                JsonArray clocks = d.getAsJsonArray("clocks");
                for (int i = clocks.size() - 1; i >= 0; i--) {
                    if (str(clocks.get(i).getAsJsonObject(), "id").equals(r.p("id"))) clocks.remove(i);
                }
                return ok(null);
            }
            case "sitData":
                return ok(d.getAsJsonObject("sitData"));
            case "sitRemind":
                for (String f : new String[]{"status", "quantity", "startTime", "endTime", "days"}) {
                    if (r.params.containsKey(f)) d.getAsJsonObject("sitData").addProperty(f, r.p(f));
                }
                return ok(null);
            default:
                return null;
        }
    }

    /** A band's upload: sport, sleep and heart-rate data, stored per user; answers the day's summary. */
    private JsonObject wristband(Req r, JsonObject u) {
        JsonObject body;
        try {
            body = new JsonParser().parse(r.p("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("数据格式错误");
        }
        String uid = str(u, "userId");
        if (body.has("sport")) {
            for (JsonElement e : body.getAsJsonArray("sport")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject rec = obj("recordDate", dateTime(str(s, "dateTime")));
                rec.addProperty("runSteps", (int) num(str(s, "steps")));
                rec.addProperty("runDistance", (int) num(str(s, "distance")));
                rec.addProperty("activeCalories", (int) num(str(s, "calories")));
                replaceSameTime(uid, "sport", rec);
            }
        }
        if (body.has("sleep")) {
            for (JsonElement e : body.getAsJsonArray("sleep")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject rec = obj("recordDate", dateTime(str(s, "gdate")));
                rec.addProperty("sleepTime", (int) num(str(s, "gtime")));
                rec.addProperty("deepSleep", (int) num(str(s, "deepSleepTime")));
                rec.addProperty("lightSleep", (int) num(str(s, "lightSleepTime")));
                rec.addProperty("dreamTime", (int) num(str(s, "dreamTime")));
                rec.addProperty("awakeTime", (int) num(str(s, "awakeTime")));
                rec.addProperty("asleepTime", (int) num(str(s, "fallAsleepTime")));
                replaceSameTime(uid, "sleep", rec);
            }
        }
        if (body.has("fullDayHeartRateData")) {
            for (JsonElement e : body.getAsJsonArray("fullDayHeartRateData")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject rec = obj("recordDate", dateTime(str(s, "gt")), "heartRate", str(s, "gv"));
                rec.addProperty("time", str(rec, "recordDate"));
                describe("heartRate", rec, u);
                replaceSameTime(uid, "heartRate", rec);
            }
        }
        JsonObject reply = everyDay(r, uid);
        // the day's first synced steps earn points, as a measurement does
        reply.getAsJsonObject("detail").getAsJsonObject("sport").addProperty("point", String.valueOf(body.has("sport") ? award(u, "sport", 2) : 0));
        // and so does the day's first synced night (the sleep screen reads its point)
        reply.getAsJsonObject("detail").getAsJsonObject("sleep").addProperty("point", String.valueOf(body.has("sleep") && body.getAsJsonArray("sleep").size() > 0 ? award(u, "sleep", 2) : 0));
        return reply;
    }

    /** Dates as the bands send them (yyyyMMddHHmm, yyyy-MM-dd HH:mm, epoch seconds) to yyyy-MM-dd HH:mm:ss. */
    static String dateTime(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        if (digits.length() == 10 && !s.contains("-")) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Long.parseLong(digits) * 1000));
        }
        digits = (digits + "00000000000000").substring(0, 14);
        if (digits.startsWith("0000")) {
            return now("yyyy-MM-dd HH:mm:ss");
        }
        return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8) + " "
                + digits.substring(8, 10) + ":" + digits.substring(10, 12) + ":" + digits.substring(12, 14);
    }

    private void replaceSameTime(String uid, String kind, JsonObject rec) {
        List<JsonObject> list = list(uid, kind);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (str(list.get(i), "recordDate").equals(str(rec, "recordDate"))) list.remove(i);
        }
        rec.addProperty("id", id());
        list.add(rec);
        list.sort(Comparator.comparing(o -> str(o, "recordDate")));
    }

    private List<JsonObject> list(String uid, String kind) {
        return records.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- measurements

    static final String[][] FIELDS = {
            {"bloodPressure", "highPress", "lowPress", "pulse"},
            {"bloodSugar", "bloodSugar", "emptyBloodSugar"},
            {"hbA1c", "hbA1c"},
            {"bloodLipid", "tc", "tg", "ldl", "hdl"},
            {"uricAcid", "uricAcid"},
            {"waistline", "waistline"},
            {"temperature", "temperature"},
            {"weight", "weight", "bf", "water", "muscle", "bone", "bmr", "sfat", "infat", "bodyAge", "grade", "protein",
                    "muscleMass", "fatMass", "skeletalMuscle", "fatControl", "muscularControl", "ffm", "bodily", "uploadType"},
            {"ecg", "heartRate", "result"},
            {"pillow", "deviceNumber", "sleepRequestDtoList", "snoreRequestDtoList"},
            {"bloodOxygen", "spo2", "pr", "pi"},
    };

    static final String[] WORDS = {"正常", "偏高", "偏低", "危险"};

    /** type "0" normal, "1" high, "2" low, "3" danger for value v against [low, high, danger]. */
    static String level(double v, double low, double high, double danger) {
        return v >= danger ? "3" : v > high ? "1" : v < low ? "2" : "0";
    }

    /** Sets type and description (and the per-value types of a lipid panel or a weighing) on a record. */
    private void describe(String kind, JsonObject rec, JsonObject u) {
        String type;
        switch (kind) {
            case "bloodPressure": {
                double hi = num(str(rec, "highPress")), lo = num(str(rec, "lowPress"));
                type = hi >= 180 || lo >= 110 ? "3" : hi >= 140 || lo >= 90 ? "1" : hi < 90 || lo < 60 ? "2" : "0";
                break;
            }
            case "bloodSugar":
                type = str(rec, "emptyBloodSugar").isEmpty()
                        ? level(num(str(rec, "bloodSugar")), 3.9, 11.1, 16.7)
                        : level(num(str(rec, "emptyBloodSugar")), 3.9, 6.1, 13.9);
                break;
            case "hbA1c": // the screens' codes: "0" regular (or low), "1" high, "2" danger
                type = level(num(str(rec, "hbA1c")), 4, 6.5, 9);
                rec.addProperty("description", WORDS[Integer.parseInt(type)]);
                type = type.equals("3") ? "2" : type.equals("2") ? "0" : type;
                break;
            case "bloodLipid": {
                String[][] limits = {{"tc", "5.2", "0"}, {"tg", "1.7", "0"}, {"ldl", "3.4", "0"}, {"hdl", "99", "1.0"}};
                type = "0";
                for (String[] l : limits) {
                    String v = str(rec, l[0]);
                    String t = v.isEmpty() ? "0" : num(v) > num(l[1]) ? "1" : num(v) < num(l[2]) ? "2" : "0";
                    rec.addProperty(l[0] + "Type", t);
                    rec.addProperty(l[0] + "Description", WORDS[Integer.parseInt(t)]);
                    if (!t.equals("0")) type = "1";
                }
                break;
            }
            case "uricAcid":
                type = level(num(str(rec, "uricAcid")), 150, 420, 600);
                rec.addProperty("normalRange", "150-420");
                break;
            case "waistline":
                type = level(num(str(rec, "waistline")), 50, "0".equals(str(u, "gender")) ? 85 : 90, 200);
                rec.addProperty("normalRange", "<90");
                break;
            case "temperature":
                type = level(num(str(rec, "temperature")), 36, 37.3, 39);
                rec.addProperty("normalRange", "36-37.3");
                break;
            case "weight": {
                double h = num(str(u, "height")) / 100;
                double bmi = h > 0 ? num(str(rec, "weight")) / (h * h) : 0;
                type = h > 0 ? level(bmi, 18.5, 24, 28) : "0";
                rec.addProperty("bmi", h > 0 ? String.format(Locale.US, "%.1f", bmi) : "");
                // a scale's states: "0" normal, "1" slightly low, "3" over; a value not measured has none
                String[][] limits = {{"bmi", "18.5", "24"}, {"bf", "10", "25"}, {"water", "50", "65"}, {"muscle", "30", "60"},
                        {"bone", "2", "4"}, {"bmr", "1000", "2500"}, {"infat", "1", "9"}, {"sfat", "8", "25"}, {"bodyAge", "1", "200"},
                        {"protein", "16", "20"}, {"muscleMass", "30", "60"}, {"fatMass", "5", "25"}, {"ffm", "35", "75"},
                        {"skeletalMuscle", "20", "40"}};
                for (String[] l : limits) {
                    String v = str(rec, l[0]);
                    if (!v.isEmpty()) rec.addProperty(l[0] + "State", num(v) > num(l[2]) ? "3" : num(v) < num(l[1]) ? "1" : "0");
                }
                rec.addProperty("description", WORDS[Integer.parseInt(type)]);
                if (rec.has("bf")) type = str(rec, "bmiState").isEmpty() ? "0" : str(rec, "bmiState");
                break;
            }
            case "heartRate":
            case "ecg":
                type = level(num(str(rec, "heartRate")), 60, 100, 150);
                break;
            case "bloodOxygen": // SpO2 below 95% low, below 90% danger
                type = num(str(rec, "spo2")) < 90 ? "3" : num(str(rec, "spo2")) < 95 ? "2" : "0";
                break;
            default:
                type = "0";
        }
        rec.addProperty("type", type);
        if (!rec.has("description")) rec.addProperty("description", WORDS[Integer.parseInt(type)]);
    }

    private JsonObject measure(Req r, String kind) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        JsonObject rec = obj("recordDate", now("yyyy-MM-dd HH:mm:ss"));
        boolean any = false;
        for (String[] f : FIELDS) {
            if (!f[0].equals(kind)) continue;
            for (int i = 1; i < f.length; i++) {
                if (r.params.containsKey(f[i])) {
                    rec.addProperty(f[i], r.p(f[i]));
                    any |= !r.p(f[i]).isEmpty() && !f[i].equals("uploadType");
                }
            }
        }
        if (!any) return fail("数据不能为空");
        if (kind.equals("ecg")) {
            byte[] f = r.files.get("ecgFile");
            if (f == null) return fail("缺少心电文件");
            rec.addProperty("fileUrl", saveFile(r, "ecg.ECG", f));
        }
        if (kind.equals("pillow")) return pillow(r, u, rec);
        describe(kind, rec, u);
        rec.addProperty("id", id());
        if (kind.equals("weight")) u.addProperty("weight", r.p("weight"));
        list(str(u, "userId"), kind).add(rec);
        JsonObject d = rec.deepCopy();
        d.addProperty("point", String.valueOf(award(u, kind, 2)));
        return ok(d);
    }

    private JsonObject pillow(Req r, JsonObject u, JsonObject rec) {
        int sleep = 0, snore = 0, stops = 0;
        try {
            for (JsonElement e : new JsonParser().parse(r.p("sleepRequestDtoList")).getAsJsonArray()) {
                sleep += (int) num(str(e.getAsJsonObject(), "sleepTime"));
            }
            for (JsonElement e : new JsonParser().parse(r.p("snoreRequestDtoList")).getAsJsonArray()) {
                snore += (int) num(str(e.getAsJsonObject(), "snoreTime"));
                stops += (int) num(str(e.getAsJsonObject(), "stopSnore"));
            }
        } catch (RuntimeException e) {
            return fail("数据格式错误");
        }
        JsonObject d = obj("sleepTime", new java.math.BigDecimal(sleep).divide(new java.math.BigDecimal(60), 1, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(), "sleepRatio", String.valueOf(Math.min(100, sleep * 100 / 480)),
                "snoreCount", String.valueOf(snore), "stopSnoreCount", String.valueOf(stops),
                "snoreRate", sleep == 0 ? "0" : String.valueOf(snore * 100 / sleep));
        for (Map.Entry<String, JsonElement> e : d.entrySet()) rec.add(e.getKey(), e.getValue());
        rec.addProperty("id", id());
        list(str(u, "userId"), "pillow").add(rec);
        return ok(d);
    }

    private JsonObject goal(Req r, String kind) {
        JsonObject u = user(r, null);
        String v = r.p(kind + "Goal");
        if (u == null) return fail("用户不存在");
        if (num(v) <= 0) return fail("目标不正确");
        u.addProperty(kind + "Goal", v);
        return ok(null);
    }

    private JsonObject history(Req r, String kind) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        List<JsonObject> all = kind.equals("sport") ? sportDays(str(u, "userId")) : new ArrayList<>(list(str(u, "userId"), kind));
        java.util.Collections.reverse(all);
        int page = Math.max(1, (int) num(r.p("pageNo").isEmpty() ? "1" : r.p("pageNo")));
        List<JsonObject> slice = all.subList(Math.min(all.size(), (page - 1) * 20), Math.min(all.size(), page * 20));
        JsonArray out = new JsonArray();
        if (kind.equals("sleep") || kind.equals("sport")) {
            for (JsonObject rec : slice) {
                JsonObject o = rec.deepCopy();
                int goal = (int) num(str(u, kind + "Goal"));
                int v = (int) num(str(o, kind.equals("sleep") ? "sleepTime" : "runSteps"));
                o.addProperty(kind.equals("sleep") ? "sleepGoal" : "runGoal", goal);
                o.addProperty("progress", goal > 0 ? Math.min(100, v * 100 / goal) : 0);
                out.add(o);
            }
            return ok(out);
        }
        Map<String, JsonArray> byDate = new LinkedHashMap<>();
        for (JsonObject rec : slice) {
            byDate.computeIfAbsent(str(rec, "recordDate").substring(0, 10), k -> new JsonArray()).add(rec);
        }
        for (Map.Entry<String, JsonArray> e : byDate.entrySet()) {
            JsonObject g = obj("date", e.getKey());
            g.add("data", e.getValue());
            out.add(g);
        }
        return ok(out);
    }

    /** A band's sport records summed per day, oldest first. */
    private List<JsonObject> sportDays(String uid) {
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonObject s : list(uid, "sport")) {
            String day = str(s, "recordDate").substring(0, 10);
            JsonObject d = days.get(day);
            if (d == null) {
                days.put(day, d = obj("id", str(s, "id"), "recordDate", day));
            }
            for (String f : new String[]{"runSteps", "runDistance", "activeCalories"}) {
                d.addProperty(f, (int) (num(str(d, f)) + num(str(s, f))));
            }
        }
        return new ArrayList<>(days.values());
    }

    private JsonObject deleteRecord(Req r, String kind, String id) {
        JsonObject u = user(r, null);
        if (u == null) return fail("未登录");
        List<JsonObject> list = list(str(u, "userId"), kind);
        for (int i = 0; i < list.size(); i++) {
            if (str(list.get(i), "id").equals(id)) {
                list.remove(i);
                return ok(null);
            }
        }
        return fail("记录不存在");
    }

    private JsonObject latest(String uid, String kind) {
        List<JsonObject> l = list(uid, kind);
        return l.isEmpty() ? null : l.get(l.size() - 1).deepCopy();
    }

    private int todaySteps(String uid) {
        return (int) today(uid, "runSteps");
    }

    private int steps(String uid, String from, String to) {
        int sum = 0;
        for (JsonObject s : list(uid, "sport")) {
            String day = str(s, "recordDate").length() >= 10 ? str(s, "recordDate").substring(0, 10) : "";
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) sum += (int) num(str(s, "runSteps"));
        }
        return sum;
    }

    private double today(String uid, String field) {
        double sum = 0;
        String today = now("yyyy-MM-dd");
        for (JsonObject s : list(uid, "sport")) {
            if (str(s, "recordDate").startsWith(today)) sum += num(str(s, field));
        }
        return sum;
    }

    private JsonObject everyDay(Req r, String id) {
        JsonObject u = users.get(id);
        if (u == null) u = user(r, null);
        if (u == null) return fail("用户不存在");
        String uid = str(u, "userId");
        JsonObject d = new JsonObject();
        String[][] names = {{"bloodPressure", "bloodPress"}, {"bloodSugar", "bloodSugar"}, {"hbA1c", "hbA1c"},
                {"bloodLipid", "bloodLipid"}, {"uricAcid", "uricAcid"}, {"waistline", "waistLine"}, {"temperature", "temperature"},
                {"weight", "weight"}, {"ecg", "ecgBean"}, {"heartRate", "heartRate"}, {"pillow", "pillow"}, {"sleep", "sleep"},
                {"bloodOxygen", "bloodOxygen"}};
        for (String[] n : names) {
            JsonObject rec = latest(uid, n[0]);
            if (n[0].equals("sleep")) { // the sleep section always carries the user's goal, like sport
                if (rec == null) rec = obj("sleepTime", "0", "deepSleep", "0", "lightSleep", "0", "dreamTime", "0", "asleepTime", "0", "awakeTime", "0");
                int goal = (int) num(str(u, "sleepGoal"));
                rec.addProperty("sleepGoal", goal);
                rec.addProperty("progress", Math.min(100, (int) num(str(rec, "sleepTime")) * 100 / Math.max(1, goal)));
            }
            d.add(n[1], rec);
        }
        int steps = todaySteps(uid), goal = (int) num(str(u, "sportGoal"));
        JsonObject sport = obj("recordDate", now("yyyy-MM-dd"), "type", "0", "point", "0"); // no points for an upload
        sport.addProperty("runSteps", steps);
        sport.addProperty("runGoal", goal);
        sport.addProperty("runDistance", (int) today(uid, "runDistance"));
        sport.addProperty("activeCalories", (float) today(uid, "activeCalories"));
        sport.addProperty("progress", Math.min(100, steps * 100 / Math.max(1, goal)));
        d.add("sport", sport);
        return ok(d);
    }

    private JsonObject sportGroup(Req r) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        for (JsonObject g : groups.values()) {
            if (has(g.getAsJsonArray("members"), str(u, "userId"))) {
                JsonObject d = obj("groupId", str(g, "groupId"), "groupName", str(g, "groupName"));
                d.add("groupRank", ranking(g, str(u, "userId"), "sport/day/" + now("yyyy-MM-dd"), now("yyyy-MM-dd"), now("yyyy-MM-dd")));
                return ok(d);
            }
        }
        return ok(obj("groupId", "", "groupName", ""));
    }

    /** The group's members by the steps of their sport records dated from..to (yyyy-MM-dd, inclusive). */
    private JsonArray ranking(JsonObject g, String viewer, String likeKey, String from, String to) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement m : g.getAsJsonArray("members")) {
            JsonObject mu = users.get(m.getAsString());
            if (mu == null) continue;
            Set<String> who = likes.getOrDefault(likeKey + "/" + m.getAsString(), new LinkedHashSet<>());
            JsonObject row = obj("userName", str(mu, "nickName"), "avatar", str(mu, "avatar"), "isLiked", who.contains(viewer) ? "0" : "1");
            row.addProperty("runSteps", steps(m.getAsString(), from, to));
            row.addProperty("groupUserId", Integer.parseInt(m.getAsString()));
            row.addProperty("likeNum", who.size());
            rows.add(row);
        }
        rows.sort((a, b) -> b.get("runSteps").getAsInt() - a.get("runSteps").getAsInt());
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rank", i + 1);
            out.add(rows.get(i));
        }
        return out;
    }

    // ---------------------------------------------------------------- home, tests, reports

    /** "血压上升"/"体重下降"...: each measurement whose last two records differ, by its main value. */
    private JsonArray trends(String uid) {
        JsonArray out = new JsonArray();
        String[][] kinds = {{"bloodPressure", "highPress", "血压"}, {"bloodSugar", "bloodSugar", "血糖"}, {"weight", "weight", "体重"},
                {"uricAcid", "uricAcid", "尿酸"}};
        for (String[] k : kinds) {
            List<JsonObject> l = list(uid, k[0]);
            if (l.size() < 2) continue;
            double was = num(str(l.get(l.size() - 2), k[1])), now = num(str(l.get(l.size() - 1), k[1]));
            if (was != now) out.add(obj("name", k[2] + (now > was ? "上升" : "下降")));
        }
        return out;
    }

    private JsonObject homePage(Req r) {
        JsonObject d = new JsonObject();
        JsonObject u = user(r, r.path.substring(r.path.lastIndexOf('/') + 1));
        int assessed = u == null ? 0 : assessed(str(u, "userId"));
        d.addProperty("healthScore", String.valueOf(healthScore(assessed)));
        d.addProperty("isAssessed", assessed > 0 ? "0" : "1");
        d.addProperty("beatUser", Math.min(99, assessed * 10) + "%");
        JsonObject condition = new JsonObject();
        for (String k : new String[]{"healthRiskList", "diseaseList", "trendList", "diseaseRiskList"}) condition.add(k, new JsonArray());
        if (u != null) condition.add("trendList", trends(str(u, "userId")));
        d.add("healthCondition", condition);
        JsonArray news = newsList(r, u, null, null);
        d.add("dailyRecommend", news.size() > 0 ? news.get(0) : JsonNull.INSTANCE);
        JsonArray detection = absolute(r, data.getAsJsonArray("homeDetection"), "image", "url");
        for (JsonElement e : detection) e.getAsJsonObject().addProperty("shareUrl", str(e.getAsJsonObject(), "url"));
        d.add("healthDetection", detection);
        JsonArray act = new JsonArray();
        act.add(data.getAsJsonObject("activity"));
        JsonObject activity = absolute(r, act, "image", "articleUrl").get(0).getAsJsonObject();
        activity.addProperty("shareUrl", str(activity, "articleUrl"));
        d.add("activity", activity);
        return ok(d);
    }

    /** How many kinds of measurement the user has recorded. */
    private int assessed(String uid) {
        int assessed = 0;
        for (String k : KINDS) {
            if (!list(uid, k).isEmpty()) assessed++;
        }
        return assessed;
    }

    private static int healthScore(int assessed) {
        return assessed == 0 ? 0 : 60 + Math.min(40, assessed * 5);
    }

    private JsonObject detection(Req r) {
        JsonObject d = new JsonObject();
        JsonArray t = new JsonArray();
        t.add(data.getAsJsonObject("tizhiTest"));
        JsonObject tizhi = absolute(r, t, "image", "url").get(0).getAsJsonObject();
        tizhi.addProperty("shareUrl", str(tizhi, "url"));
        d.add("tizhiTest", tizhi);
        d.add("mentalTest", tests(r, "mentalTests"));
        d.add("evaluation", tests(r, "evaluations"));
        return ok(d);
    }

    private JsonArray tests(Req r, String key) {
        JsonArray out = absolute(r, data.getAsJsonArray(key), "image");
        for (JsonElement e : out) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("url", r.base + "/survey/" + key + "/" + str(o, "id") + ".html");
            o.addProperty("image", r.base + "/files/" + key + str(o, "id") + ".png");
            o.addProperty("shareUrl", str(o, "url"));
            o.addProperty("isTested", "0");
        }
        return out;
    }

    /** The risk evaluations as {name, descUrl}. */
    private JsonObject riskEvaluate(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : tests(r, "evaluations")) {
            out.add(obj("name", str(e.getAsJsonObject(), "title"), "descUrl", str(e.getAsJsonObject(), "url")));
        }
        return ok(out);
    }

    /** The basic health questionnaire: its answers ("1" yes) and the user's profile give the risk factors, the result and, once a day, points. */
    private JsonObject chq(Req r) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        List<String> factors = new ArrayList<>();
        if (num(r.p("sbp")) >= 140 || num(r.p("dbp")) >= 90 || r.p("hypertension").equals("1")) factors.add("血压偏高");
        if (num(r.p("fbg")) >= 7.0 || r.p("glycuresis").equals("1")) factors.add("血糖偏高");
        if (num(r.p("waistline")) >= 90) factors.add("腰围超标");
        double h = num(str(u, "height")) / 100;
        if (h > 0 && num(str(u, "weight")) / (h * h) >= 28) factors.add("肥胖");
        if (r.p("smoking").equals("1")) factors.add("吸烟");
        if (r.p("drink").equals("1")) factors.add("饮酒");
        if (r.p("family_hypertension").equals("1") || r.p("family_glycuresis").equals("1")) factors.add("家族病史");
        JsonObject answers = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) answers.addProperty(e.getKey(), e.getValue());
        u.add("chq", answers);
        String result = factors.isEmpty() ? "低风险" : factors.size() <= 2 ? "中风险" : "高风险";
        return ok(obj("result", result, "tips", factors.isEmpty() ? "继续保持健康的生活方式" : String.join("、", factors),
                "point", String.valueOf(award(u, "chq", 5))));
    }

    private JsonObject physical(Req r, String[] seg) {
        if (seg.length == 2) {
            JsonObject u = user(r, null);
            if (u == null) return fail("用户不存在");
            if (r.files.isEmpty()) return fail("请选择报告图片");
            if (r.p("date").isEmpty()) return fail("请选择日期");
            List<JsonObject> list = list(str(u, "userId"), "physical");
            list.removeIf(o -> str(o, "date").equals(r.p("date")));
            StringBuilder urls = new StringBuilder();
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                urls.append(urls.length() == 0 ? "" : ";").append(saveFile(r, f.getKey() + ".jpg", f.getValue()));
            }
            JsonObject rep = obj("id", id(), "date", r.p("date"), "title", r.p("date") + " " + r.p("remark"), "flag", "0",
                    "url", urls.toString(), "photos", urls.toString());
            list.add(rep);
            return ok(null);
        }
        if (seg[2].equals("check")) {
            JsonObject u = user(r, null);
            if (u == null) return fail("用户不存在");
            boolean exists = false;
            for (JsonObject o : list(str(u, "userId"), "physical")) exists |= str(o, "date").equals(r.p("date"));
            return ok(obj("isExisted", exists ? "0" : "1"));
        }
        if (seg[2].equals("delete")) {
            JsonObject u = user(r, null);
            if (u == null) return fail("未登录");
            return list(str(u, "userId"), "physical").removeIf(o -> str(o, "id").equals(seg[3])) ? ok(null) : fail("报告不存在");
        }
        JsonObject u = users.get(seg[2]);
        if (u == null) return fail("用户不存在");
        Map<String, JsonArray> byYear = new LinkedHashMap<>();
        List<JsonObject> list = new ArrayList<>(list(str(u, "userId"), "physical"));
        list.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        for (JsonObject o : list) byYear.computeIfAbsent(str(o, "date").substring(0, 4), k -> new JsonArray()).add(o);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byYear.entrySet()) {
            JsonObject g = obj("date", e.getKey());
            g.add("data", e.getValue());
            out.add(g);
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- plans

    private JsonObject planEntity(Req r, JsonObject plan, JsonObject u) {
        JsonObject o = plan.deepCopy();
        String pid = str(plan, "id");
        Set<String> members = planMembers.computeIfAbsent(pid, k -> new LinkedHashSet<>());
        String uid = u == null ? "" : str(u, "userId");
        String detailId = pid + "_" + now("yyyyMMdd");
        int doneDays = 0;
        if (u != null) {
            for (JsonElement e : u.getAsJsonArray("done")) {
                if (e.getAsString().startsWith("plan" + pid + "_")) doneDays++;
            }
        }
        o.addProperty("isAdded", members.contains(uid) ? "0" : "1");
        o.addProperty("addNum", String.valueOf(members.size()));
        o.addProperty("detailId", detailId);
        o.addProperty("isFinished", u != null && has(u.getAsJsonArray("done"), "plan" + detailId + "@" + now("yyyy-MM-dd")) ? "0" : "1");
        o.addProperty("progress", String.valueOf(Math.min(100, doneDays * 100 / Math.max(1, (int) num(str(plan, "period"))))));
        o.addProperty("image", r.base + "/files/plan" + pid + ".png");
        o.addProperty("shareImage", str(o, "image"));
        o.addProperty("description", r.base + "/plan/" + pid + "/description.html");
        o.addProperty("detail", r.base + "/plan/" + pid + "/detail.html");
        return o;
    }

    private JsonObject findPlan(String id) {
        for (JsonElement e : data.getAsJsonArray("plans")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject plan(Req r, String p) {
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        String uid = str(u, "userId");
        JsonArray out = new JsonArray();
        switch (p) {
            case "/plan":
            case "/plan/list":
                for (JsonElement e : data.getAsJsonArray("plans")) {
                    JsonObject o = planEntity(r, e.getAsJsonObject(), u);
                    if (p.equals("/plan/list") || str(o, "isAdded").equals("0")) out.add(o);
                }
                return ok(out);
            case "/plan/detail": {
                JsonObject plan = findPlan(r.p("planId"));
                return plan == null ? fail("计划不存在") : ok(planEntity(r, plan, u));
            }
            case "/plan/add":
            case "/plan/cancel": {
                if (findPlan(r.p("planId")) == null) return fail("计划不存在");
                Set<String> m = planMembers.computeIfAbsent(r.p("planId"), k -> new LinkedHashSet<>());
                if (p.endsWith("add") ? !m.add(uid) : !m.remove(uid)) return fail(p.endsWith("add") ? "已加入该计划" : "未加入该计划");
                return ok(null);
            }
            case "/plan/finish": {
                String detailId = r.p("detailId");
                String pid = detailId.contains("_") ? detailId.substring(0, detailId.indexOf('_')) : "";
                if (!detailId.equals(pid + "_" + now("yyyyMMdd")) || !planMembers.getOrDefault(pid, new LinkedHashSet<>()).contains(uid)) {
                    return fail("任务不存在");
                }
                int pts = award(u, "plan" + detailId, 2);
                return pts == 0 ? fail("今日任务已完成") : ok(obj("point", String.valueOf(pts)));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- discovery

    private JsonArray newsList(Req r, JsonObject u, String folderId, String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject o = e.getAsJsonObject();
            if ((folderId == null || folderId.isEmpty() || str(o, "folderId").equals(folderId))
                    && (type == null || type.isEmpty() || str(o, "type").equals(type))) {
                out.add(newsItem(r, o));
            }
        }
        return out;
    }

    private JsonObject newsItem(Req r, JsonObject o) {
        JsonObject n = obj("id", str(o, "id"), "title", str(o, "title"), "summary", str(o, "summary"), "pageView", str(o, "pageView"),
                "imageUrl", r.base + "/files/news" + str(o, "id") + ".png", "articleUrl", r.base + "/news/" + str(o, "id") + ".html");
        n.addProperty("shareUrl", str(n, "articleUrl"));
        return n;
    }

    private static JsonArray page(JsonArray all, String pageNo, int size) {
        int page = Math.max(1, (int) num(pageNo.isEmpty() ? "1" : pageNo));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
        return out;
    }

    private JsonObject discovery(Req r) {
        JsonObject d = new JsonObject();
        d.addProperty("knowledge", r.base + data.get("knowledge").getAsString());
        d.add("topic", absolute(r, data.getAsJsonArray("topics"), "imageUrl", "articleUrl"));
        d.add("news", page(newsList(r, null, null, null), "1", 5));
        return ok(d);
    }

    private JsonObject findContent(String key, String id) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject recipeItem(Req r, JsonObject o, JsonObject u) {
        JsonObject n = o.deepCopy();
        n.addProperty("icon", r.base + "/files/recipe" + str(o, "id") + ".png");
        n.addProperty("url", r.base + "/recipe/" + str(o, "id") + ".html");
        n.addProperty("shareUrl", str(n, "url"));
        n.addProperty("isCollected", u != null && has(u.getAsJsonArray("recipeCollect"), str(o, "id")) ? "0" : "1");
        return n;
    }

    private JsonObject content(Req r, String p, String last) {
        if (p.equals("/discovery/news/type")) return ok(data.getAsJsonArray("newsTypes"));
        if (p.equals("/discovery/recipe/category")) return ok(data.getAsJsonArray("recipeCategories"));
        JsonObject u = user(r, null);
        if (u == null) return fail("用户不存在");
        boolean news = p.startsWith("/discovery/news");
        JsonArray mine = u.getAsJsonArray(news ? "newsCollect" : "recipeCollect");
        String key = news ? "news" : "recipes";
        if (p.equals("/discovery/news/") || p.equals("/discovery/news")) {
            return ok(page(newsList(r, u, r.p("folderId"), r.p("type")), r.p("pageNo"), 10));
        }
        if (p.equals("/discovery/news/isCollected") || p.equals("/discovery/recipe/isCollected")) {
            String id = r.p("articleId").isEmpty() ? r.p("recipeId").isEmpty() ? r.p("id") : r.p("recipeId") : r.p("articleId");
            return ok(obj("isCollected", has(mine, id) ? "0" : "1"));
        }
        if (p.equals("/discovery/news/collect") || p.equals("/recipe/collect")) {
            JsonArray out = new JsonArray();
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject o = findContent(key, mine.get(i).getAsString());
                if (o != null) out.add(news ? newsItem(r, o) : recipeItem(r, o, u));
            }
            return ok(page(out, r.p("pageNo"), 10));
        }
        if (p.contains("/collect/")) {
            JsonObject o = findContent(key, last);
            if (o == null) return fail("内容不存在");
            if (p.contains("/cancel/")) {
                if (!has(mine, last)) return fail("未收藏");
                remove(mine, last);
                if (!news) o.addProperty("favorites", String.valueOf((int) num(str(o, "favorites")) - 1));
            } else {
                if (has(mine, last)) return fail("已收藏");
                mine.add(last);
                if (!news) o.addProperty("favorites", String.valueOf((int) num(str(o, "favorites")) + 1));
            }
            return ok(null);
        }
        if (p.equals("/discovery/recipe") || p.equals("/discovery/recipe/search") || p.equals("/discovery/recipe/suggest")) {
            List<JsonObject> found = new ArrayList<>();
            String words = r.p("keywords").trim();
            for (JsonElement e : data.getAsJsonArray("recipes")) {
                JsonObject o = e.getAsJsonObject();
                boolean match = p.equals("/discovery/recipe") ? r.p("categoryId").isEmpty() || str(o, "categoryId").equals(r.p("categoryId"))
                        : !words.isEmpty() && (str(o, "name").contains(words) || str(o, "keywords").contains(words) || str(o, "tag").contains(words));
                if (match) found.add(o);
            }
            if ("1".equals(r.p("sortType"))) found.sort((a, b) -> (int) (num(str(b, "favorites")) - num(str(a, "favorites"))));
            JsonArray out = new JsonArray();
            for (JsonObject o : found) {
                if (p.endsWith("suggest")) out.add(obj("keywords", str(o, "name")));
                else out.add(recipeItem(r, o, u));
            }
            return ok(page(out, r.p("pageNo"), 10));
        }
        return null;
    }

    // ---------------------------------------------------------------- groups

    private JsonObject group(Req r, String[] seg) {
        if (seg.length == 2 && seg[1].equals("query")) {
            for (JsonObject g : groups.values()) {
                if (str(g, "invitationCode").equals(r.p("invitationCode"))) {
                    return ok(obj("groupId", str(g, "groupId"), "groupName", str(g, "groupName"), "groupDesc", str(g, "groupDesc"),
                            "avatar", str(g, "avatar"), "memberNumber", String.valueOf(g.getAsJsonArray("members").size())));
                }
            }
            return fail("邀请码无效");
        }
        JsonObject u = user(r, seg.length == 3 && seg[1].equals("list") ? seg[2] : null);
        if (u == null) return fail("用户不存在");
        String uid = str(u, "userId");
        if (seg.length == 3 && seg[1].equals("list")) return ok(groupList(uid));
        if (seg.length == 1) {
            if (r.p("groupName").trim().isEmpty()) return fail("群名称不能为空");
            String gid = id();
            JsonObject g = obj("groupId", gid, "groupName", r.p("groupName").trim(), "groupDesc", "", "avatar", "", "master", uid,
                    "isAllowed", "0", "invitationCode", String.format("%06d", 100000 + random.nextInt(900000)));
            g.add("members", new JsonArray());
            g.getAsJsonArray("members").add(uid);
            g.add("top", new JsonArray());
            groups.put(gid, g);
            return ok(obj("groupId", gid));
        }
        if (seg[1].equals("rank") && !last(seg).equals("like")) return groupRank(r, seg, uid);
        if (seg[1].equals("rank")) {
            String key = seg[2].equals("health") ? "health" : "sport/" + seg[3] + "/" + (r.p("date").isEmpty() ? r.p("startDate") : r.p("date"));
            Set<String> who = likes.computeIfAbsent(key + "/" + r.p("groupUserId"), k -> new LinkedHashSet<>());
            if (!who.add(uid)) who.remove(uid);
            return ok(obj("likeNum", String.valueOf(who.size())));
        }
        JsonObject g = groups.get(seg[seg.length - 1]);
        if (g == null) return fail("群组不存在");
        JsonArray members = g.getAsJsonArray("members");
        boolean master = str(g, "master").equals(uid);
        switch (seg[1]) {
            case "join":
                if (has(members, uid)) return fail("已在群组中");
                if (!"0".equals(str(g, "isAllowed"))) return fail("该群组不允许加入");
                members.add(uid);
                return ok(null);
            case "quit":
                if (master) return fail("群主不能退出群组");
                if (!has(members, uid)) return fail("不在群组中");
                remove(members, uid);
                return ok(null);
            case "member":
                if (!master) return fail("只有群主可以删除成员");
                for (String m : r.p("memberIds").split(",")) {
                    if (!m.equals(uid)) remove(members, m);
                }
                return ok(null);
            case "delete":
                if (!master) return fail("只有群主可以解散群组");
                groups.remove(str(g, "groupId"));
                return ok(null);
            case "update":
                if (!has(members, uid)) return fail("不在群组中");
                if (r.params.containsKey("top")) {
                    remove(g.getAsJsonArray("top"), uid);
                    if ("0".equals(r.p("top"))) g.getAsJsonArray("top").add(uid);
                }
                if (r.params.containsKey("groupName") || r.params.containsKey("isAllowed") || r.params.containsKey("groupDesc")) {
                    if (!master) return fail("只有群主可以修改");
                    if (r.params.containsKey("groupName")) {
                        if (r.p("groupName").trim().isEmpty()) return fail("群名称不能为空");
                        g.addProperty("groupName", r.p("groupName").trim());
                    }
                    if (r.params.containsKey("isAllowed")) g.addProperty("isAllowed", r.p("isAllowed"));
                    if (r.params.containsKey("groupDesc")) g.addProperty("groupDesc", r.p("groupDesc").trim());
                }
                return ok(null);
            case "avatar": {
                if (!master) return fail("只有群主可以修改");
                byte[] f = r.files.get("avatar");
                if (f == null) return fail("上传失败");
                g.addProperty("avatar", saveFile(r, "group.jpg", f));
                return ok(obj("groupId", str(g, "groupId"), "avatar", str(g, "avatar")));
            }
            default: {
                if (!has(members, uid)) return fail("不在群组中");
                JsonObject d = obj("groupName", str(g, "groupName"), "groupDesc", str(g, "groupDesc"), "avatar", str(g, "avatar"),
                        "invitationCode", str(g, "invitationCode"), "isAllowed", str(g, "isAllowed"),
                        "isMaster", master ? "0" : "1", "top", has(g.getAsJsonArray("top"), uid) ? "0" : "1",
                        "memberNumber", String.valueOf(members.size()), "masterName", str(users.get(str(g, "master")), "nickName"));
                JsonArray list = new JsonArray();
                for (JsonElement m : members) {
                    JsonObject mu = users.get(m.getAsString());
                    list.add(obj("id", m.getAsString(), "name", str(mu, "nickName"), "avatar", str(mu, "avatar"),
                            "isMaster", m.getAsString().equals(str(g, "master")) ? "0" : "1"));
                }
                d.add("memberList", list);
                return ok(d);
            }
        }
    }

    private static String last(String[] seg) {
        return seg[seg.length - 1];
    }

    /** The groups the user belongs to, those set on top first. */
    private JsonArray groupList(String uid) {
        JsonArray top = new JsonArray(), rest = new JsonArray();
        for (JsonObject g : groups.values()) {
            if (!has(g.getAsJsonArray("members"), uid)) continue;
            boolean onTop = has(g.getAsJsonArray("top"), uid);
            (onTop ? top : rest).add(obj("groupId", str(g, "groupId"), "groupName", str(g, "groupName"), "groupDesc", str(g, "groupDesc"),
                    "avatar", str(g, "avatar"), "isMaster", str(g, "master").equals(uid) ? "0" : "1",
                    "memberNumber", String.valueOf(g.getAsJsonArray("members").size()), "top", onTop ? "0" : "1"));
        }
        top.addAll(rest);
        return top;
    }

    /** /group/rank/health/{gid}: members by health score; /group/rank/sport/{day|week|month}/{gid}: by steps in that period of date. */
    private JsonObject groupRank(Req r, String[] seg, String uid) {
        JsonObject g = groups.get(last(seg));
        if (g == null) return fail("群组不存在");
        if (!has(g.getAsJsonArray("members"), uid)) return fail("不在群组中");
        String date = r.p("date").isEmpty() ? now("yyyy-MM-dd") : r.p("date");
        if (seg[2].equals("sport")) {
            String from = date, to = date;
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                c.setTime(f.parse(date));
                if (seg[3].equals("week")) {
                    c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                    from = f.format(c.getTime());
                    c.add(Calendar.DATE, 6);
                    to = f.format(c.getTime());
                } else if (seg[3].equals("month")) {
                    from = date.substring(0, 8) + "01";
                    to = date.substring(0, 8) + c.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
            } catch (java.text.ParseException e) {
                return fail("日期格式错误");
            }
            return ok(ranking(g, uid, "sport/" + seg[3] + "/" + date, from, to));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement m : g.getAsJsonArray("members")) {
            JsonObject mu = users.get(m.getAsString());
            Set<String> who = likes.getOrDefault("health/" + m.getAsString(), new LinkedHashSet<>());
            JsonObject row = obj("userName", str(mu, "nickName"), "avatar", str(mu, "avatar"), "isLiked", who.contains(uid) ? "0" : "1",
                    "groupUserId", m.getAsString());
            row.addProperty("score", healthScore(assessed(m.getAsString())));
            row.addProperty("likeNum", who.size());
            rows.add(row);
        }
        rows.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rank", i + 1);
            out.add(rows.get(i));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- doctors, VIP, chat

    private JsonElement rest(Req r, String p) {
        switch (p) {
            case "/rest/area/getArea":
                return data.getAsJsonArray("areas");
            case "/rest/doctor/listDepartment": {
                JsonObject d = new JsonObject();
                d.add("userTitles", data.getAsJsonArray("userTitles"));
                d.add("deparments", data.getAsJsonArray("departments"));
                return srv(d);
            }
            case "/rest/doctor/listDoctor": {
                JsonArray out = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("doctors")) {
                    JsonObject o = e.getAsJsonObject();
                    if (matches(r, o, "provinceId") && matches(r, o, "cityId") && matches(r, o, "departmentId")
                            && matches(r, o, "userTitle") && matches(r, o, "hospitalLevel") && scanned(r.p("scanString"), o)) {
                        out.add(doctor(r, o, null));
                    }
                }
                int rows = (int) num(r.p("rows").isEmpty() ? "10" : r.p("rows"));
                return srv(page(out, r.p("page"), rows));
            }
            case "/rest/doctor/clickDoc":
                return srv(null);
            case "/rest/pay/priceList":
                return srv(data.getAsJsonArray("doctorServes"));
            case "/rest/pay/order": {
                JsonObject u = user(r, null);
                if (u == null) return srvFail("用户不存在");
                boolean known = false;
                for (JsonElement e : data.getAsJsonArray("doctorServes")) {
                    known |= str(e.getAsJsonObject(), "title").equals(r.p("title"));
                }
                if (!known) return srvFail("服务不存在");
                // a WeChat prepay order; WeChat pay itself is outside and answers the app
                String id = id();
                JsonObject req = obj("appId", "YOUR_WECHAT_APP_ID", "partnerId", "health", "prepayId", "wx" + id, "packageValue", "Sign=WXPay",
                        "nonceStr", UUID.randomUUID().toString().replace("-", ""), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign here is only the hex of the order's Java hash code, and the appId is a
                // fixed text. WeChat Pay instead expects app payment parameters signed with the
                // merchant's key, so only a payment side that skips that check will accept this
                // order.
                req.addProperty("sign", Integer.toHexString(req.toString().hashCode()));
                return srv(req);
            }
            case "/rest/doctor/privateDoctorList": {
                JsonObject u = user(r, null);
                if (u == null) return srvFail("用户不存在");
                JsonArray out = new JsonArray();
                for (JsonElement id : u.getAsJsonArray("doctors")) {
                    JsonObject o = findContent("doctors", id.getAsString());
                    if (o != null) out.add(doctor(r, o, out.size() == 0));
                }
                JsonObject d = new JsonObject();
                d.add("doctorList", out);
                return srv(d);
            }
            case "/rest/vip/isVipNew": {
                JsonObject u = user(r, null);
                if (u == null) return srvFail("用户不存在");
                // the offering organisation, and once confirmed the service's dates
                JsonObject org = data.getAsJsonObject("vipOrg");
                return srv(obj("status", str(u, "vipStatus"), "orgName", str(org, "orgName"), "orgLogoUrl", r.base + str(org, "orgLogoUrl"),
                        "duration", str(org, "duration"), "startTime", str(u, "vipStart"), "endTime", str(u, "vipEnd")));
            }
            case "/rest/vip/confirmNew": {
                JsonObject u = user(r, null);
                if (u == null) return srvFail("用户不存在");
                if (!"1".equals(str(u, "vipStatus"))) return srv(obj("status", "0", "msg", "没有待确认的服务"));
                u.addProperty("vipStatus", "1".equals(r.p("result")) ? "2" : "3");
                if ("1".equals(r.p("result"))) { // the service starts today and runs its months
                    Calendar c = Calendar.getInstance();
                    u.addProperty("vipStart", now("yyyy-MM-dd"));
                    c.add(Calendar.MONTH, (int) num(str(data.getAsJsonObject("vipOrg"), "duration")));
                    u.addProperty("vipEnd", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
                }
                return srv(obj("status", "1", "msg", "1".equals(r.p("result")) ? "已开通" : "已拒绝"));
            }
            case "/rest/medicalRecord/list": {
                JsonObject u = user(r, null);
                if (u == null) return srvFail("用户不存在");
                return srv(absolute(r, u.getAsJsonArray("cases"), "url"));
            }
            case "/rest/followup/listFilled": {
                JsonObject u = user(r, null);
                if (u == null) return srvFail("用户不存在");
                JsonArray years = new JsonArray();
                for (JsonElement y : u.getAsJsonArray("followUps")) {
                    JsonObject year = y.getAsJsonObject().deepCopy();
                    year.add("dtos", absolute(r, year.getAsJsonArray("dtos"), "url"));
                    years.add(year);
                }
                return srv(years);
            }
            case "/rest/vip/getUserGuidenceNew": {
                JsonObject u = user(r, null);
                if (u == null) return srvFail("用户不存在");
                return srv(u.getAsJsonArray("guidance"));
            }
            case "/rest/sendMessage/chatHistory":
                return chatHistory(r);
            case "/rest/sendMessage/send": {
                if (!r.p("token").equals(mimcToken(r.p("fromAccount")))) return srvFail("token无效");
                if (r.p("payload").isEmpty() || r.p("toAccount").isEmpty()) return srvFail("消息为空");
                return srv(storeMessage(r.p("fromAccount"), r.p("toAccount"), r.p("bizType").isEmpty() ? "TEXT" : r.p("bizType"), r.p("payload")));
            }
            case "/rest/sendMessage/checkError":
                return srv(null);
            case "/rest/sendMessage/pull":
                return pull(r.p("account"), r.p("token"));
            default:
                return null;
        }
    }

    private static boolean matches(Req r, JsonObject o, String k) {
        String v = r.p(k);
        return v.isEmpty() || v.equals("-1") || str(o, k).equals(v);
    }

    /** A doctor's card QR code carries "doctorId=..." (or other doctor fields) after its "?". */
    private static boolean scanned(String scanString, JsonObject doctor) {
        for (String pair : scanString.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !str(doctor, kv[0].equals("doctorId") ? "id" : kv[0]).equals(kv[1])) return false;
        }
        return true;
    }

    private JsonObject doctor(Req r, JsonObject o, Boolean selected) {
        JsonObject d = o.deepCopy();
        d.addProperty("userPhoto", r.base + "/files/doctor" + str(o, "id") + ".png");
        d.addProperty("serviceUrl", r.base + "/doctor/" + str(o, "id") + "/service.html");
        if (selected != null) d.addProperty("selected", selected);
        return d;
    }

    private JsonObject storeMessage(String from, String to, String bizType, String payload) {
        long ts = System.currentTimeMillis();
        if (!messages.isEmpty()) ts = Math.max(ts, messages.get(messages.size() - 1).get("ts").getAsLong() + 1);
        JsonObject m = obj("sequence", String.valueOf(messages.size() + 1), "bizType", bizType, "fromAccount", from, "toAccount", to, "payload", payload);
        m.addProperty("ts", String.valueOf(ts));
        messages.add(m);
        return obj("packetId", UUID.randomUUID().toString(), "sequence", str(m, "sequence"), "ts", str(m, "ts"));
    }

    /** The MIMC token the login gave a user ("mimc-" + its token); null for an account that is no logged-in user. */
    private String mimcToken(String account) {
        JsonObject u = users.get(account);
        return u == null || str(u, "token").isEmpty() ? null : "mimc-" + str(u, "token");
    }

    /** The chat cloud's delivery: the messages to the account that its client has not pulled yet, kept while it is offline. */
    private JsonObject pull(String account, String token) {
        if (!token.equals(mimcToken(account))) return srvFail("token无效");
        int from = pulled.containsKey(account) ? pulled.get(account) : 0;
        JsonArray list = new JsonArray();
        for (int i = from; i < messages.size(); i++) {
            if (str(messages.get(i), "toAccount").equals(account)) list.add(messages.get(i));
        }
        pulled.put(account, messages.size());
        JsonObject d = new JsonObject();
        d.add("messages", list);
        return srv(d);
    }

    private JsonObject chatHistory(Req r) {
        String a = r.p("fromAccount"), b = r.p("toAccount");
        long before = r.p("utcToTime").isEmpty() ? Long.MAX_VALUE : (long) num(r.p("utcToTime"));
        int count = (int) num(r.p("count").isEmpty() ? "20" : r.p("count"));
        List<JsonObject> page = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
            JsonObject m = messages.get(i);
            boolean between = (str(m, "fromAccount").equals(a) && str(m, "toAccount").equals(b))
                    || (str(m, "fromAccount").equals(b) && str(m, "toAccount").equals(a));
            if (between && Long.parseLong(str(m, "ts")) < before) page.add(0, m);
        }
        JsonObject d = new JsonObject();
        d.addProperty("timestamp", page.isEmpty() ? String.valueOf(before) : str(page.get(0), "ts"));
        JsonArray list = new JsonArray();
        for (JsonObject m : page) list.add(m);
        d.add("messages", list);
        return srv(d);
    }
}
