// Stand-in for the app's backend server: the calls of the older home screen, the sound-code screen, settings
// and the app update: wave/request and wave/send, usersuggestinfo/up_suggest,
// the plain web pages (data.json "pages": path -> title, text and the bridge calls its script makes) and the
// app's download at the version record's downUrl. The version record (setupinfo/query), the user totals
// (me/query_user_total) and order/copy are answered by StartRoutes, WalletRoutes and OrderRoutes.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.copy;
import static standin.StandInServer.ok;

final class HomeRoutes {

    private static final Random RANDOM = new Random();

    private HomeRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/api/wave/request.json", r -> waveCode(s, r));
        s.route("/api/wave/send.json", r -> waveSent(s, r));
        s.route("/api/usersuggestinfo/up_suggest.json", r -> suggestion(s, r));
        if (s.data.has("pages")) {
            for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("pages").entrySet()) {
                s.route(e.getKey(), r -> page(s, r, e.getValue().getAsJsonObject()));
            }
        }
        s.route(s.data.getAsJsonObject("version").get("downUrl").getAsString(), r -> download(s));
    }

    // ------------------------------------------------------------ sound codes

    /**
     * What a sound code stands for (data.json "waveCodes"): 1 the code itself, 2 an order, 3 a target by codeType,
     * 4/7 a shop, 5 a table of a shop (hasNoPayTouch when the user has an unpaid round there), 6 a page.
     */
    static JsonObject waveCode(StandInServer s, StandInServer.Req r) {
        JsonObject w = s.find("waveCodes", "code", r.str("code", ""));
        if (w == null) {
            throw new ApiError(CODE_FAIL, "\u65e0\u6548\u7684\u58f0\u6ce2\u7801"); // "no such sound code"
        }
        JsonObject result = copy(w, "type", "id", "codeType", "codeOp", "canSign", "jumpUrl", "wifiName", "wifiPwd");
        if (w.has("url")) {
            String url = w.get("url").getAsString();
            result.addProperty("url", url.startsWith("/") ? s.baseUrl() + url : url);
        }
        JsonObject table = w.has("tableId") ? s.find("tables", "id", w.get("tableId").getAsString()) : null;
        if (table != null) {
            long shopId = table.get("shopId").getAsLong();
            result.addProperty("id", shopId);
            result.add("tableId", table.get("id"));
            result.add("tableCode", table.get("code"));
            result.add("tableName", table.get("name"));
            boolean unpaid = false;
            for (JsonElement e : s.table("touches")) {
                JsonObject t = e.getAsJsonObject();
                unpaid |= t.get("userId").getAsLong() == r.lng("userId", 0) && t.get("shopId").getAsLong() == shopId
                        && !t.get("paid").getAsBoolean();
            }
            result.addProperty("hasNoPayTouch", unpaid);
        }
        return ok(result);
    }

    /**
     * Sound-code pay of an order: the sound code that led to it, kept with the order's shop as "waveSends", and a
     * new four-digit code issued for the order, which the shop's device plays; order/pay with validateType 1 takes it.
     */
    static JsonObject waveSent(StandInServer s, StandInServer.Req r) {
        JsonObject sent = s.find("waveSends", "orderId", r.str("orderId", ""));
        if (sent == null) {
            sent = new JsonObject();
            s.table("waveSends").add(sent);
        }
        for (String k : new String[] {"prevWaveCode", "shopId", "orderId", "cityId", "userId"}) {
            sent.addProperty(k, r.str(k, ""));
        }
        sent.addProperty("code", String.valueOf(1000 + RANDOM.nextInt(9000)));
        return ok(null);
    }

    // ------------------------------------------------------------ feedback

    static JsonObject suggestion(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        String content = r.str("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u586b\u5199\u60a8\u7684\u610f\u89c1"); // "please write your opinion"
        }
        JsonObject o = new JsonObject();
        o.add("userId", u.get("id"));
        o.addProperty("content", content);
        o.addProperty("tel", r.str("tel", ""));
        o.addProperty("time", System.currentTimeMillis());
        s.table("suggestions").add(o);
        return ok(null);
    }

    // ------------------------------------------------------------ pages and the download

    /**
     * A page: its title and text, the signed-in user of its sessionId, and a link per bridge call its script
     * makes, as window.common.exec(JSON.stringify({name, params})).
     */
    static Object page(StandInServer s, StandInServer.Req r, JsonObject p) {
        StringBuilder body = new StringBuilder("<h1>").append(esc(p.get("title").getAsString())).append("</h1>");
        if (p.has("text")) {
            body.append("<p>").append(esc(p.get("text").getAsString())).append("</p>");
        }
        Long userId = s.sessions.get(r.str("sessionId", ""));
        JsonObject u = userId == null ? null : s.find("users", "id", String.valueOf(userId));
        if (u != null) {
            body.append("<p class=\"user\">").append(esc(u.get("name").getAsString())).append("</p>");
        }
        if (p.has("calls")) {
            for (JsonElement e : p.getAsJsonArray("calls")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject call = copy(c, "name", "params");
                body.append("<a onclick='common.exec(JSON.stringify(").append(call).append("))'>")
                        .append(esc(c.get("text").getAsString())).append("</a>");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p.get("title").getAsString())
                + "</title></head><body>" + body + "<script>var GLB={appSelectPhotoCallback:function(id){},"
                + "appIntefaceAdd:function(){}};</script></body></html>";
        return StandInServer.raw("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The app's package for the version record: a zip whose manifest names the app and its version. */
    static Object download(StandInServer s) throws IOException {
        JsonObject v = s.data.getAsJsonObject("version");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Unlike a real Android package, this zip has a text manifest, a zero-filled
            // classes.dex and no binary AndroidManifest.xml or signature, so Android will not
            // install it.
            zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
            zip.write(("package=com.misavan.slowjournalism\nversionName=" + v.get("version").getAsString()
                    + "\nname=" + v.get("name").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[48 * 1024]);
        }
        return StandInServer.raw("application/vnd.android.package-archive", bytes.toByteArray());
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
