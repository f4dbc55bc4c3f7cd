// Stand-in for the app's backend server: a small localhost HTTP server (JDK com.sun.net.httpserver + gson)
// that answers the app's API calls from in-memory data seeded from stubs/standin/data.json.
// It routes on the URL path alone (the app's hosts differ, its paths are unique). Replies use the main API
// envelope {"code":0,"message":"","result":{...}}; JSON null is never sent (keys are left out instead).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One handler per path: returns the whole reply (usually {@link #ok} or {@link #page}). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply that is not JSON (an image, a page, a file): a handler returns {@link #raw}. */
    public static class Raw {
        final String type;
        final byte[] bytes;
        String location;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static Raw raw(String type, byte[] bytes) {
        return new Raw(type, bytes);
    }

    /** A 302 reply sending the client on to location (a captive portal's answer). */
    public static Raw redirect(String location) {
        Raw r = new Raw("text/html", new byte[0]);
        r.location = location;
        return r;
    }

    /** Thrown by a handler (or the sign check) to answer {"code":code,"message":message}. */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final int CODE_FAIL = 1;        // business failure (wrong password, bad input, ...)
    public static final int CODE_BAD_SIGN = 2;    // userId/time/sign do not match
    public static final int CODE_NOT_LOGGED = 3;  // call needs a signed-in user

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Map<String, Handler> routes = new HashMap<String, Handler>();
    final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();
    /** Files by id: what uploads store and the image and file routes serve. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    final JsonObject data;
    final String salt;
    private HttpServer http;
    private ExecutorService pool;

    public StandInServer(JsonObject data, String salt) {
        this.data = data;
        this.salt = salt;
        StartRoutes.register(this);
        AccountRoutes.register(this);
        FileRoutes.register(this);
        NewsRoutes.register(this);
        AppointmentRoutes.register(this);
        ShopRoutes.register(this);
        WalletRoutes.register(this);
        ContactRoutes.register(this);
        OrderRoutes.register(this);
        MapRoutes.register(this);
        ChatRoutes.register(this);
        WifiRoutes.register(this);
        HomeRoutes.register(this);
    }

    /** Starts on a free localhost port. */
    public static StandInServer start() {
        return start(0);
    }

    public static StandInServer start(int port) {
        StandInServer s = new StandInServer(loadData(), System.getProperty("standin.salt", "<API_SIGN_SALT>"));
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot bind port " + port, e);
        }
        s.pool = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "standin-http");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Forgets every change: the data is read again from the data file, as a fresh server would. */
    public void reset() {
        JsonObject fresh = loadData();
        synchronized (data) {
            for (String key : new java.util.ArrayList<String>(data.keySet())) {
                data.remove(key);
            }
            for (Map.Entry<String, JsonElement> e : fresh.entrySet()) {
                data.add(e.getKey(), e.getValue());
            }
            sessions.clear();
            files.clear();
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds (or replaces) the handler of a path such as "/api/user/login.json". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    static JsonObject loadData() {
        File f = new File(System.getProperty("standin.data", "stubs/standin/data.json"));
        try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not found: " + f.getAbsolutePath()
                    + " (run from /work/main or set -Dstandin.data)", e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        try {
            Map<String, String> params = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0 && (type == null || !type.startsWith("multipart/"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Handler h = routes.get(path);
            if (h == null) {
                status = 404;
                reply = fail(404, "no stand-in route for " + path);
            } else {
                synchronized (data) {
                    Req r = new Req(this, path, params);
                    r.body = body;
                    r.contentType = type;
                    if (params.containsKey("sign")) {
                        r.user();   // refuses a wrong userId/time/sign before the handler runs
                    }
                    reply = h.handle(r);
                }
            }
        } catch (ApiError e) {
            reply = fail(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = fail(500, String.valueOf(e));
        }
        if (Boolean.getBoolean("standin.log")) {
            System.err.println("[standin] " + ex.getRequestMethod() + " " + path + " -> " + (reply instanceof JsonObject ? ((JsonObject) reply).get("code") : "raw"));
        }
        byte[] out = reply instanceof Raw ? ((Raw) reply).bytes : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof Raw ? ((Raw) reply).type : "application/json;charset=UTF-8");
        if (reply instanceof Raw && ((Raw) reply).location != null) {
            ex.getResponseHeaders().set("Location", ((Raw) reply).location);
            status = 302;
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    // ---------------------------------------------------------------- envelope helpers

    public static JsonObject ok(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "");
        o.add("result", result == null ? new JsonObject() : result);
        return o;
    }

    public static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message == null ? "" : message);
        return o;
    }

    /**
     * One page of items as result{list, hasnext}. "start" is an item offset (0, 10, 20 ...) when it is a
     * multiple of "limit"; otherwise it is taken as a zero-based page index (screens that send page-1).
     */
    public static JsonObject page(JsonArray items, Req r) {
        int limit = Math.max(1, r.intg("limit", 10));
        int start = Math.max(0, r.intg("start", 0));
        int from = start % limit == 0 ? start : start * limit;
        JsonArray list = new JsonArray();
        for (int i = from; i < items.size() && i < from + limit; i++) {
            list.add(items.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("hasnext", from + limit < items.size());
        return ok(result);
    }

    /** A new object holding those of the keys that src has (non-null), in the order given. */
    public static JsonObject copy(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement v = src.get(k);
            if (v != null && !v.isJsonNull()) {
                o.add(k, v.deepCopy());
            }
        }
        return o;
    }

    // ---------------------------------------------------------------- data helpers

    /** The named array of the data file (created empty if absent). */
    public JsonArray table(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first record of a table whose key, read as text, equals value; or null. */
    public JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** BaseService's sign: MD5(userId + UPPER(MD5(password)) + salt + time), upper-cased. */
    public String sign(long userId, String plainPassword, String time) {
        return md5(userId + md5(plainPassword).toUpperCase() + salt + time).toUpperCase();
    }

    /** A user's UPPER(MD5(password)): "pwHash" once a password was set from its hash (register, reset, bind), else from the seed's plain one. */
    public static String pwHash(JsonObject u) {
        return u.has("pwHash") ? u.get("pwHash").getAsString() : md5(u.get("password").getAsString()).toUpperCase();
    }

    // ---------------------------------------------------------------- request

    /** One request: its path, its form/query parameters and the signed-in user. */
    public static class Req {
        public final StandInServer server;
        public final String path;
        public final Map<String, String> params;
        /** The request's body as sent (a multipart upload keeps its parts here) and its Content-Type. */
        public byte[] body;
        public String contentType;
        private JsonObject user;
        private boolean checked;

        Req(StandInServer server, String path, Map<String, String> params) {
            this.server = server;
            this.path = path;
            this.params = params;
        }

        public boolean has(String k) {
            String v = params.get(k);
            return v != null && !v.isEmpty();
        }

        public String str(String k, String def) {
            return has(k) ? params.get(k) : def;
        }

        public long lng(String k, long def) {
            try {
                return has(k) ? Long.parseLong(params.get(k).trim()) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public int intg(String k, int def) {
            return (int) lng(k, def);
        }

        public double dbl(String k, double def) {
            try {
                return has(k) ? Double.parseDouble(params.get(k).trim()) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user named by userId whose sign checks out; null when no userId (or 0) was sent. */
        public JsonObject user() {
            if (!checked) {
                checked = true;
                long id = lng("userId", 0);
                if (id > 0) {
                    JsonObject u = server.find("users", "id", String.valueOf(id));
                    if (u == null) {
                        throw new ApiError(CODE_NOT_LOGGED, "\u7528\u6237\u4e0d\u5b58\u5728\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55"); // "no such user, log in again"
                    }
                    String want = md5(id + pwHash(u) + server.salt + str("time", "")).toUpperCase();
                    if (!want.equalsIgnoreCase(str("sign", ""))) {
                        throw new ApiError(CODE_BAD_SIGN, "\u7b7e\u540d\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55"); // "bad sign, log in again"
                    }
                    user = u;
                }
            }
            return user;
        }

        /** Like user(), but refuses the call when nobody is signed in. */
        public JsonObject requireUser() {
            JsonObject u = user();
            if (u == null) {
                throw new ApiError(CODE_NOT_LOGGED, "\u8bf7\u5148\u767b\u5f55"); // "please log in first"
            }
            return u;
        }
    }
}
