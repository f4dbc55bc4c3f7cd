// Stand-in for the app's backend server: the calls of the app's start path (login, version check,
// industries, adverts, cities, push messages, news tabs). Keys follow the app's parsers.
// A later area adds its own XxxRoutes.register(server) beside this one.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.copy;
import static standin.StandInServer.md5;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;

final class StartRoutes {

    private StartRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/api/user/login.json", r -> login(s, r));
        s.route("/api/setupinfo/query.json", r -> version(s, r));
        s.route("/api/industry/query_all.json", r -> industries(s));
        s.route("/api/advert/query_info.json", r -> advert(s, r));
        s.route("/api/area/query_hot.json", r -> hotCities(s));
        s.route("/api/area/query_city_byname.json", r -> cityByName(s, r));
        s.route("/api/pushmessage/query_message_list.json", r -> pushMessages(s, r));
        s.route("/api/pushmessage/up_view_info.json", r -> markViewed(r));
        s.route("/news/api/newsinfo/query_list.json", r -> newsList(s, r));
        s.route("/news/api/newsinfo/query_collect_list.json", r -> userNews(s, r, "collectNews"));
        s.route("/news/api/newsinfo/query_visit_list.json", r -> userNews(s, r, "visitNews"));
        s.route("/news/api/blockinfo/query_block_list.json", r -> blocks(s, r));
        s.route("/news/api/blockinfo/query_activity_list.json", r -> activities(s, r));
    }

    // ------------------------------------------------------------ user

    /** login by phone or login name + UPPER(MD5(pw)); the reply is J.userInfo + J.loginUser. */
    static JsonObject login(StandInServer s, StandInServer.Req r) {
        String account = r.str("phone", "").trim();
        String pw = r.str("password", "");
        if (account.isEmpty() || pw.isEmpty()) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u8f93\u5165\u8d26\u53f7\u548c\u5bc6\u7801"); // "please enter account and password"
        }
        JsonObject u = null;
        for (JsonElement e : s.table("users")) {
            JsonObject o = e.getAsJsonObject();
            if (account.equals(o.get("phone").getAsString()) || account.equalsIgnoreCase(o.get("loginId").getAsString())) {
                u = o;
            }
        }
        if (u == null) {
            throw new ApiError(CODE_FAIL, "\u8d26\u53f7\u4e0d\u5b58\u5728"); // "no such account"
        }
        if (!StandInServer.pwHash(u).equalsIgnoreCase(pw)) {
            throw new ApiError(CODE_FAIL, "\u5bc6\u7801\u9519\u8bef"); // "wrong password"
        }
        long id = u.get("id").getAsLong();
        long now = System.currentTimeMillis();
        for (String k : new String[] {"token", "lng", "lat", "cityName", "areaName"}) {
            if (r.has(k)) {
                u.addProperty(k, r.str(k, ""));   // remembered for later calls (nearby users, push)
            }
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(sessionId, id);

        JsonObject user = copy(u, "loginId", "phone", "name", "sexCode", "birthday", "signature", "logo",
                "emUsername", "emPassword", "credit", "level", "hasPayPassword", "purse", "photoIds");
        user.addProperty("id", id);
        user.addProperty("userId", id);
        user.addProperty("mobile", u.get("phone").getAsString());
        String sexCode = u.has("sexCode") ? u.get("sexCode").getAsString() : "";
        user.addProperty("sex", sexCode.equals("10001") ? "\u7537" : sexCode.equals("10002") ? "\u5973" : ""); // the shown text: male / female
        user.addProperty("password", pw.toUpperCase());
        user.addProperty("isFirstLogin", false);
        user.addProperty("recomUrl", s.baseUrl() + "/app/download.html?recom=" + u.get("loginId").getAsString()); // the download page, recommended by the user
        user.addProperty("hasPurse", u.has("purse"));
        if (!user.has("purse")) {
            JsonObject purse = new JsonObject();
            purse.addProperty("balance", 0);
            purse.addProperty("level", 0);
            user.add("purse", purse);
        }
        if (!user.has("photoIds")) {
            user.add("photoIds", new JsonArray());
        }
        JsonObject result = new JsonObject();
        result.addProperty("sessionId", sessionId);
        result.addProperty("userId", id);
        result.addProperty("sign", md5(id + s.salt + now).toUpperCase());   // IM connect sign, with ts
        result.addProperty("ts", now);
        result.addProperty("serverTime", now);
        result.add("user", user);
        u.addProperty("lastLoginTime", now);
        return ok(result);
    }

    // ------------------------------------------------------------ common (HomeManager)

    /** setupinfo: the version record; needUpdate when it is newer than the "version" sent. */
    static JsonObject version(StandInServer s, StandInServer.Req r) {
        JsonObject v = s.data.getAsJsonObject("version");
        JsonObject result = copy(v, "id", "name", "version", "downUrl", "updateTime", "content", "updateType", "industryVersion");
        String down = v.get("downUrl").getAsString();
        if (down.startsWith("/")) {
            result.addProperty("downUrl", s.baseUrl() + down);
        }
        result.addProperty("needUpdate", r.has("version") && compareVersions(v.get("version").getAsString(), r.str("version", "")) > 0);
        return ok(result);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** U.categories: every item and child needs id, name, code, productShowType; items need children. */
    static JsonObject industries(StandInServer s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("industries")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject item = copy(in, "id", "name", "code", "productShowType");
            JsonArray children = new JsonArray();
            if (in.has("children")) {
                for (JsonElement c : in.getAsJsonArray("children")) {
                    children.add(copy(c.getAsJsonObject(), "id", "name", "code", "productShowType"));
                }
            }
            item.add("children", children);
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    /** Misc.advert + camera adverts: cityAdvert for the cityCode, waveAdvert, cameraAdvertList ids. */
    static JsonObject advert(StandInServer s, StandInServer.Req r) {
        String city = r.str("cityCode", "");
        JsonObject result = new JsonObject();
        JsonArray camera = new JsonArray();
        for (JsonElement e : s.table("adverts")) {
            JsonObject a = e.getAsJsonObject();
            String kind = a.get("kind").getAsString();
            boolean forCity = !a.has("cityCode") || a.get("cityCode").getAsString().equals(city);
            if (!forCity) {
                continue;
            }
            if (kind.equals("city") && !result.has("cityAdvert")) {
                JsonObject c = copy(a, "phoId", "advertUrl");
                String url = a.has("advertUrl") ? a.get("advertUrl").getAsString() : "";
                if (url.startsWith("/")) {
                    c.addProperty("advertUrl", s.baseUrl() + url);
                }
                result.add("cityAdvert", c);
            } else if (kind.equals("wave") && !result.has("waveAdvert")) {
                result.add("waveAdvert", copy(a, "phoId"));
            } else if (kind.equals("camera")) {
                camera.add(a.get("phoId"));
            }
        }
        result.add("cameraAdvertList", camera);
        return ok(result);
    }

    // ------------------------------------------------------------ area

    static JsonObject hotCities(StandInServer s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("isHot") && c.get("isHot").getAsInt() == 1) {
                list.add(copy(c, "id", "code", "name"));
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    /** City.detail + Location: map = the area (and parentMap = its city) when areaName matches, else map = city. */
    static JsonObject cityByName(StandInServer s, StandInServer.Req r) {
        String cityName = r.str("cityName", "");
        String areaName = r.str("areaName", "");
        for (JsonElement e : s.table("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (cityName.isEmpty() || !sameName(c.get("name").getAsString(), cityName)) {
                continue;
            }
            JsonObject result = new JsonObject();
            JsonObject cityMap = cityMap(c);
            result.add("map", cityMap);
            if (!areaName.isEmpty() && c.has("areas")) {
                for (JsonElement a : c.getAsJsonArray("areas")) {
                    if (sameName(a.getAsJsonObject().get("name").getAsString(), areaName)) {
                        result.add("map", cityMap(a.getAsJsonObject()));
                        result.add("parentMap", cityMap);
                    }
                }
            }
            result.addProperty("isFixed", 0);
            result.addProperty("indexUrl", s.baseUrl() + "/app/index.html?cityCode=" + c.get("code").getAsString());
            return ok(result);
        }
        throw new ApiError(CODE_FAIL, "\u8be5\u57ce\u5e02\u6682\u672a\u5f00\u901a"); // "city not served yet"
    }

    private static JsonObject cityMap(JsonObject c) {
        JsonObject m = new JsonObject();
        m.add("cityId", c.get("id"));
        m.add("cityCode", c.get("code"));
        m.add("cityName", c.get("name"));
        m.addProperty("isHot", c.has("isHot") ? c.get("isHot").getAsInt() : 0);
        return m;
    }

    /** Names match when one is a prefix of the other (a city name with or without its suffix). */
    private static boolean sameName(String a, String b) {
        return a.startsWith(b) || b.startsWith(a);
    }

    // ------------------------------------------------------------ push messages

    /**
     * result{list:[SysMsg JSON text], waterMark, hasnext}: broadcast messages (userId 0) and the signed-in
     * user's, newer than line70, of the "type" asked (0 = all).
     */
    static JsonObject pushMessages(StandInServer s, StandInServer.Req r) {
        JsonObject me = r.user();
        long myId = me == null ? 0 : me.get("id").getAsLong();
        long line = r.lng("line70", 0);
        int type = r.intg("type", 0);
        JsonArray texts = new JsonArray();
        long waterMark = line;
        for (JsonElement e : s.table("pushMessages")) {
            JsonObject m = e.getAsJsonObject();
            long to = m.has("userId") ? m.get("userId").getAsLong() : 0;
            long infoId = m.get("infoId").getAsLong();
            if ((to != 0 && to != myId) || infoId <= line || (type != 0 && m.get("type").getAsInt() != type)) {
                continue;
            }
            JsonObject msg = copy(m, "type", "msgType", "time", "title", "context", "infoId", "href", "id");
            if (m.has("shopLit")) {
                JsonElement shops = m.get("shopLit");
                msg.addProperty("shopLit", shops.isJsonPrimitive() ? shops.getAsString() : shops.toString());
            }
            if (!msg.has("id")) {
                msg.addProperty("id", infoId);
            }
            texts.add(msg.toString());
            waterMark = Math.max(waterMark, infoId);
        }
        JsonObject reply = page(texts, r);
        reply.getAsJsonObject("result").addProperty("waterMark", waterMark);
        return reply;
    }

    /** Records the viewed infoIds ("5" or "5,9") on the user, as "viewedMessages". */
    static JsonObject markViewed(StandInServer.Req r) {
        JsonObject u = r.requireUser();
        if (!u.has("viewedMessages")) {
            u.add("viewedMessages", new JsonArray());
        }
        for (String id : r.str("infoId", "").split(",")) {
            if (!id.trim().isEmpty()) {
                u.getAsJsonArray("viewedMessages").add(Long.parseLong(id.trim()));
            }
        }
        return ok(null);
    }

    // ------------------------------------------------------------ news (newsslow)

    /** One news record with the keys of all three news parsers (N.newsList, N.newsDetailList, N.authorNews). */
    private static JsonObject newsItem(StandInServer s, JsonObject n) {
        JsonObject o = copy(n, "newsInId", "newsInTitle", "newsInFiPsId", "newsInTypeId", "newsInCreatetime",
                "newsInIntrod", "newsInContent");
        JsonObject author = n.has("authorId") ? s.find("authors", "authorId", n.get("authorId").getAsString()) : null;
        if (author != null) {
            o.add("authorNikeName", author.get("authorNikeName"));
            o.add("authorAvaterId", author.get("authorAvaterId"));
        }
        return o;
    }

    /** The news tabs: type = tab position (0 = all, else newsInTypeId); authorId > 0 narrows to one author. */
    static JsonObject newsList(StandInServer s, StandInServer.Req r) {
        int type = r.intg("type", 0);
        long authorId = r.lng("authorId", 0);
        JsonArray items = new JsonArray();
        for (JsonElement e : s.table("news")) {
            JsonObject n = e.getAsJsonObject();
            boolean typeOk = type == 0 || n.get("newsInTypeId").getAsInt() == type;
            boolean authorOk = authorId <= 0 || (n.has("authorId") && n.get("authorId").getAsLong() == authorId);
            if (typeOk && authorOk) {
                items.add(newsItem(s, n));
            }
        }
        JsonObject reply = page(items, r);
        JsonObject author = authorId > 0 ? s.find("authors", "authorId", String.valueOf(authorId)) : null;
        if (author != null) {
            reply.getAsJsonObject("result").add("author",
                    copy(author, "authorId", "authorNikeName", "authorAvaterId", "authorGender", "authorIntro"));
        }
        return reply;
    }

    /** The signed-in user's collected or visited news (ids listed on the user record). */
    static JsonObject userNews(StandInServer s, StandInServer.Req r, String key) {
        JsonObject u = r.requireUser();
        JsonArray items = new JsonArray();
        if (u.has(key)) {
            for (JsonElement id : u.getAsJsonArray(key)) {
                JsonObject n = s.find("news", "newsInId", id.getAsString());
                if (n != null) {
                    JsonObject item = newsItem(s, n);
                    item.add("visitTime", n.get("newsInCreatetime"));
                    items.add(item);
                }
            }
        }
        return page(items, r);
    }

    /** Activity-centre blocks of one type (1 activities, 2 consultations). */
    static JsonObject blocks(StandInServer s, StandInServer.Req r) {
        int type = r.intg("type", 0);
        JsonArray items = new JsonArray();
        for (JsonElement e : s.table("blocks")) {
            JsonObject b = e.getAsJsonObject();
            if (type == 0 || b.get("blInTypeId").getAsInt() == type) {
                items.add(copy(b, "blInId", "blInBlockName", "blInTypeId", "blInPsId", "blInBlockCount"));
            }
        }
        return page(items, r);
    }

    static JsonObject activities(StandInServer s, StandInServer.Req r) {
        String block = r.str("blInId", "");
        JsonArray items = new JsonArray();
        for (JsonElement e : s.table("activities")) {
            JsonObject a = e.getAsJsonObject();
            if (block.isEmpty() || a.get("blInId").getAsString().equals(block)) {
                items.add(copy(a, "actDeInId", "actDeInTitle", "actDeInPsId", "actDeInStartDatetime",
                        "actDeInEndDatetime", "actDeInAddress"));
            }
        }
        return page(items, r);
    }
}
