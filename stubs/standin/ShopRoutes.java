// Stand-in for the app's backend server: the shop calls (a shop, its goods, reviews, photos, search, favourites,
// visits, complaints, shop cameras and their comments) and the video server (device list, stream address).
// Keys follow the app's parsers (data/parser/ResultParser, VideoParser). The app sends a
// point as x = latitude, y = longitude, and the shop records keep theirs the same way.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.copy;
import static standin.StandInServer.md5;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;

final class ShopRoutes {

    private ShopRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/api/shop/query.json", r -> shop(s, r));
        s.route("/api/shop/query_list.json", r -> search(s, r));
        s.route("/api/shop/search/query_hotlist.json", r -> hotWords(s, r));
        s.route("/api/shop/product/query_list.json", r -> menus(s, r));
        s.route("/api/product/query.json", r -> goodsDetail(s, r));
        s.route("/api/product/query_list.json", r -> tickets(s, r));
        s.route("/api/evaluate/query_list.json", r -> appraises(s, r));
        s.route("/api/shop/photo/query_list.json", r -> photos(s, r));
        s.route("/api/shop/collect.json", r -> collect(s, r, "collectShops", true));
        s.route("/api/shop/remove_collect.json", r -> collect(s, r, "collectShops", false));
        s.route("/api/shop/product/collect.json", r -> collect(s, r, "collectGoods", true));
        s.route("/api/shop/product/remove_collect.json", r -> collect(s, r, "collectGoods", false));
        s.route("/api/shop/query_collect.json", r -> collectedShops(s, r));
        s.route("/api/shop/product/query_collect.json", r -> collectedGoods(s, r));
        s.route("/api/me/visit/add.json", r -> visit(s, r));
        s.route("/api/examine/complain_shop.json", r -> complain(s, r));
        s.route("/api/shop/camera_setup_req.json", r -> cameraRequest(s, r));
        s.route("/api/camera/query_comment_list.json", r -> comments(s, r));
        s.route("/api/camera/up_comment.json", r -> addComment(s, r));
        s.route("/api/camera/query_share_list.json", r -> liveList(s, r));
        s.route("/famvideo/httpservice/api.html", r -> videoServer(s, r));
    }

    // ------------------------------------------------------------ lookups

    static JsonObject shopOf(StandInServer s, String id) {
        JsonObject shop = s.find("shops", "id", id);
        if (shop == null) {
            throw new ApiError(CODE_FAIL, "\u5e97\u94fa\u4e0d\u5b58\u5728"); // "no such shop"
        }
        return shop;
    }

    /** The goods record of that id and the shop that sells it: {goods, shop}; or null. */
    static JsonObject[] goodsOf(StandInServer s, String id) {
        for (JsonElement e : s.table("shops")) {
            for (JsonElement g : array(e.getAsJsonObject(), "goods")) {
                if (g.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return new JsonObject[] { g.getAsJsonObject(), e.getAsJsonObject() };
                }
            }
        }
        return null;
    }

    static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    static String areaName(StandInServer s, JsonObject shop) {
        String code = shop.has("areaCode") ? shop.get("areaCode").getAsString() : "";
        for (JsonElement c : s.table("cities")) {
            for (JsonElement a : array(c.getAsJsonObject(), "areas")) {
                if (a.getAsJsonObject().get("code").getAsString().equals(code)) {
                    return a.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return "";
    }

    /** The shop's industry and its parent, as [industry, parent] (either may be null). */
    static JsonObject[] industry(StandInServer s, JsonObject shop) {
        String id = shop.has("industryId") ? shop.get("industryId").getAsString() : "";
        for (JsonElement e : s.table("industries")) {
            JsonObject top = e.getAsJsonObject();
            if (top.get("id").getAsString().equals(id)) {
                return new JsonObject[] { top, null };
            }
            for (JsonElement c : array(top, "children")) {
                if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return new JsonObject[] { c.getAsJsonObject(), top };
                }
            }
        }
        return new JsonObject[] { null, null };
    }

    /** Metres between the asked point (x = lat, y = lng) and the shop; 0 when no point was sent. */
    static int distance(StandInServer.Req r, JsonObject shop) {
        double lat = r.dbl("x", 0), lng = r.dbl("y", 0);
        if (lat <= 0 || lng <= 0) {
            return 0;
        }
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(shop.get("x").getAsDouble());
        double dLng = Math.toRadians(shop.get("y").getAsDouble() - lng);
        double c = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLng);
        return (int) Math.round(6371000 * Math.acos(Math.min(1, c)));
    }

    static List<JsonObject> reviews(StandInServer s, String shopId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("evaluations")) {
            if (e.getAsJsonObject().get("shopId").getAsString().equals(shopId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The summary keys every shop list parser reads (R.parseShops, R.parseShopSummaries, A.shopList). */
    static JsonObject summary(StandInServer s, StandInServer.Req r, JsonObject shop) {
        JsonObject o = copy(shop, "id", "name", "logo", "score", "address", "icons", "maxCashCoupon", "ticketDesc",
                "productShowType", "x", "y");
        o.addProperty("judge", reviews(s, shop.get("id").getAsString()).size());
        o.addProperty("areaName", areaName(s, shop));
        JsonObject kind = industry(s, shop)[0];
        o.addProperty("industryName", kind == null ? "" : kind.get("name").getAsString());
        o.addProperty("dis", distance(r, shop));
        return o;
    }

    /** A goods record in the keys of the goods parsers; icons bit 0 = collected by the signed-in user. */
    static JsonObject goodsItem(JsonObject g, JsonObject user) {
        JsonObject o = copy(g, "id", "name", "price", "oldPrice", "sell", "logo", "stock", "state");
        o.add("disPrice", g.has("disPrice") ? g.get("disPrice") : g.get("price"));
        boolean collected = user != null && array(user, "collectGoods").contains(g.get("id"));
        o.addProperty("icons", collected ? 1 : 0);
        return o;
    }

    static boolean onSale(JsonObject g) {
        return num(g, "state") == 0;
    }

    // ------------------------------------------------------------ shop

    /** R.parseShopDetail: the shop, its car (delivery) prices, the caller's purse, its ticket notes when type 1. */
    static JsonObject shop(StandInServer s, StandInServer.Req r) {
        JsonObject shop = shopOf(s, r.str("id", ""));
        JsonObject o = summary(s, r, shop);
        for (String k : new String[] { "banner", "coReRate", "isDisOrder", "noPayText", "hasThemeIntro", "isInvo",
                "isShopShake", "tel", "businessTime", "microSite", "isOldMicroSite", "ticketBuyInfo" }) {
            if (shop.has(k)) {
                o.add(k, shop.get(k));
            }
        }
        o.add("userId", shop.get("userId"));
        JsonObject car = new JsonObject();
        JsonObject stored = shop.has("car") ? shop.getAsJsonObject("car") : new JsonObject();
        for (String k : new String[] { "loPrice", "loFuFree", "outPrice", "outFuFree" }) {
            car.addProperty(k, stored.has(k) ? stored.get(k).getAsDouble() : 0);
        }
        o.add("car", car);
        JsonObject me = r.user();
        o.add("userPurse", me != null && me.has("purse") ? me.get("purse").deepCopy() : new JsonObject());
        if (num(shop, "productShowType") == 1 && !o.has("ticketBuyInfo")) {
            o.add("ticketBuyInfo", new JsonArray());
        }
        return ok(o);
    }

    /**
     * Shop search (R.parseShops + hasnext): searchVal in the name, address or industry; area = city or district
     * code; industry = an industry id or code (a parent takes its children); icons = flags all set; nearest first
     * when a point is sent.
     */
    static JsonObject search(StandInServer s, StandInServer.Req r) {
        String word = r.str("searchVal", "");
        String area = r.str("area", "");
        String kind = r.str("industry", "");
        long icons = r.lng("icons", 0);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("shops")) {
            JsonObject shop = e.getAsJsonObject();
            JsonObject item = summary(s, r, shop);
            JsonObject[] ind = industry(s, shop);
            String text = shop.get("name").getAsString() + " " + shop.get("address").getAsString() + " "
                    + item.get("industryName").getAsString();
            boolean kindOk = kind.isEmpty();
            for (JsonObject i : ind) {
                kindOk |= i != null && (i.get("id").getAsString().equals(kind) || i.get("code").getAsString().equals(kind));
            }
            if ((word.isEmpty() || text.contains(word)) && kindOk && (num(shop, "icons") & icons) == icons
                    && (area.isEmpty() || area.equals(shop.get("cityCode").getAsString())
                            || area.equals(shop.get("areaCode").getAsString()))) {
                JsonArray products = new JsonArray();
                for (JsonElement g : array(shop, "goods")) {
                    if (onSale(g.getAsJsonObject())) {
                        products.add(goodsItem(g.getAsJsonObject(), null));
                    }
                }
                item.add("products", products);
                found.add(item);
            }
        }
        found.sort((a, b) -> Integer.compare(a.get("dis").getAsInt(), b.get("dis").getAsInt()));
        JsonArray items = new JsonArray();
        found.forEach(items::add);
        return page(items, r);
    }

    /** The hot search words (R.parseTexts), at most "limit". */
    static JsonObject hotWords(StandInServer s, StandInServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement w : s.table("hotWords")) {
            if (list.size() < r.intg("limit", 10)) {
                list.add(w);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    /** R.parseMenus: the shop's menus, each with its goods on sale; classifyId narrows to one menu. */
    static JsonObject menus(StandInServer s, StandInServer.Req r) {
        JsonObject shop = shopOf(s, r.str("shopId", ""));
        JsonObject me = r.user();
        long only = r.lng("classifyId", -1);
        JsonArray items = new JsonArray();
        for (JsonElement m : array(shop, "menus")) {
            JsonObject menu = m.getAsJsonObject();
            if (only != -1 && menu.get("id").getAsLong() != only) {
                continue;
            }
            JsonArray products = new JsonArray();
            for (JsonElement g : array(shop, "goods")) {
                JsonObject goods = g.getAsJsonObject();
                if (onSale(goods) && goods.has("menuId") && goods.get("menuId").equals(menu.get("id"))) {
                    products.add(goodsItem(goods, me));
                }
            }
            JsonObject item = copy(menu, "id", "name");
            item.add("products", products);
            items.add(item);
        }
        return page(items, r);
    }

    /** R.parseGoodsDetail: result.map, the stock as stockCount. */
    static JsonObject goodsDetail(StandInServer s, StandInServer.Req r) {
        JsonObject[] found = goodsOf(s, r.str("id", ""));
        if (found == null) {
            throw new ApiError(CODE_FAIL, "\u5546\u54c1\u4e0d\u5b58\u5728"); // "no such goods"
        }
        JsonObject map = goodsItem(found[0], r.user());
        map.add("stockCount", map.remove("stock"));
        JsonObject result = new JsonObject();
        result.add("map", map);
        return ok(result);
    }

    /** R.parseTickets: a travel shop's tickets on sale (its goods). */
    static JsonObject tickets(StandInServer s, StandInServer.Req r) {
        JsonArray items = new JsonArray();
        for (JsonElement g : array(shopOf(s, r.str("shopId", "")), "goods")) {
            if (onSale(g.getAsJsonObject())) {
                items.add(copy(g.getAsJsonObject(), "id", "name", "price", "oldPrice"));
            }
        }
        return page(items, r);
    }

    /**
     * R.parseAppraises + statistics: level 1 good (score 4-5), 2 neutral (3), 3 bad (1-2), else all;
     * newest first. The user's name and logo come from the users table.
     */
    static JsonObject appraises(StandInServer s, StandInServer.Req r) {
        String shopId = r.str("shopId", "");
        shopOf(s, shopId);
        int level = r.intg("level", 0);
        int[] counts = new int[4];
        double sum = 0;
        List<JsonObject> all = reviews(s, shopId);
        all.sort((a, b) -> Long.compare(b.get("dateTime").getAsLong(), a.get("dateTime").getAsLong()));
        JsonArray items = new JsonArray();
        for (JsonObject e : all) {
            double score = e.get("score").getAsDouble();
            int lv = score >= 4 ? 1 : score >= 3 ? 2 : 3;
            counts[lv]++;
            sum += score;
            if (level < 1 || level > 3 || level == lv) {
                JsonObject o = copy(e, "id", "orderId", "dateTime", "score", "name", "anonymous", "showOrder", "content");
                JsonObject u = s.find("users", "id", e.get("userId").getAsString());
                o.add("userName", u.get("name"));
                o.add("userLogoId", u.get("logo"));
                JsonObject reply = e.has("reply") ? e.getAsJsonObject("reply").deepCopy() : new JsonObject();
                for (String k : new String[] { "userName", "content" }) {
                    if (!reply.has(k)) {
                        reply.addProperty(k, "");
                    }
                }
                o.add("reply", reply);
                o.add("photos", e.has("photos") ? e.get("photos") : new JsonArray());
                items.add(o);
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("total", all.size());
        stats.addProperty("score", all.isEmpty() ? 0 : Math.round(sum / all.size() * 10) / 10.0);
        stats.addProperty("positive", counts[1]);
        stats.addProperty("neutral", counts[2]);
        stats.addProperty("negative", counts[3]);
        JsonObject reply = page(items, r);
        reply.getAsJsonObject("result").add("statistics", stats);
        return reply;
    }

    /** R.parseTopIds: the shop's photo ids. */
    static JsonObject photos(StandInServer s, StandInServer.Req r) {
        return page(array(shopOf(s, r.str("id", "")), "photos"), r);
    }

    // ------------------------------------------------------------ favourites, visits, complaints

    /** Adds or removes a shop (collectShops) or goods (collectGoods) id on the signed-in user. */
    static JsonObject collect(StandInServer s, StandInServer.Req r, String key, boolean add) {
        JsonObject u = r.requireUser();
        String id = r.str("id", "");
        if (key.equals("collectShops")) {
            shopOf(s, id);
        } else if (goodsOf(s, id) == null) {
            throw new ApiError(CODE_FAIL, "\u5546\u54c1\u4e0d\u5b58\u5728"); // "no such goods"
        }
        JsonArray ids = array(u, key);
        JsonElement value = new com.google.gson.JsonPrimitive(Long.parseLong(id));
        ids.remove(value);
        if (add) {
            ids.add(value);
        }
        return ok(null);
    }

    /** The signed-in user's collected shops, newest first (R.parseShopSummaries and R.parseIds). */
    static JsonObject collectedShops(StandInServer s, StandInServer.Req r) {
        JsonArray ids = array(r.requireUser(), "collectShops");
        JsonArray items = new JsonArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            JsonObject shop = s.find("shops", "id", ids.get(i).getAsString());
            if (shop != null) {
                items.add(summary(s, r, shop));
            }
        }
        return page(items, r);
    }

    /**
     * The signed-in user's collected goods with their counts (R.parseGoods + statistics): state 0 on sale,
     * 2 taken off the shelf, 3 shop closed; a "state" other than 0 narrows the list to that state.
     */
    static JsonObject collectedGoods(StandInServer s, StandInServer.Req r) {
        JsonArray ids = array(r.requireUser(), "collectGoods");
        int state = r.intg("state", 0);
        int[] counts = new int[4];
        JsonArray items = new JsonArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            JsonObject[] found = goodsOf(s, ids.get(i).getAsString());
            if (found == null) {
                continue;
            }
            int st = Math.min(3, num(found[0], "state"));
            counts[st]++;
            if (state == 0 || state == st) {
                JsonObject o = goodsItem(found[0], null);
                o.addProperty("state", st);
                o.add("shopId", found[1].get("id"));
                items.add(o);
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("sell", counts[0] + counts[1]);
        stats.addProperty("undercarriage", counts[2]);
        stats.addProperty("closeDown", counts[3]);
        JsonObject reply = page(items, r);
        reply.getAsJsonObject("result").add("statistics", stats);
        return reply;
    }

    /** Keeps the signed-in user's visits (type 1 shop, 2 goods) on the user record, newest last. */
    static JsonObject visit(StandInServer s, StandInServer.Req r) {
        JsonObject v = new JsonObject();
        v.addProperty("id", r.lng("id", 0));
        v.addProperty("type", r.intg("type", 0));
        array(r.requireUser(), "visits").add(v);
        return ok(null);
    }

    static JsonObject complain(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        shopOf(s, r.str("shopId", ""));
        if (r.str("content", "").trim().isEmpty()) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u586b\u5199\u4e3e\u62a5\u5185\u5bb9"); // "please write the report"
        }
        JsonObject c = new JsonObject();
        c.add("userId", u.get("id"));
        c.addProperty("shopId", r.lng("shopId", 0));
        c.addProperty("type", r.intg("type", 0));
        c.addProperty("content", r.str("content", ""));
        s.table("complaints").add(c);
        return ok(null);
    }

    /** A user asks the shop to set up cameras: kept on the shop record. */
    static JsonObject cameraRequest(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        array(shopOf(s, r.str("shopId", "")), "cameraRequests").add(u.get("id"));
        return ok(null);
    }

    // ------------------------------------------------------------ shop cameras

    /**
     * V.comments: order 1 = those newer than "line" (oldest first), otherwise the newest page older than "line"
     * (oldest first) with hasnext when older ones remain; allCount = all of the shop's comments.
     */
    static JsonObject comments(StandInServer s, StandInServer.Req r) {
        String shopId = r.str("shopId", "");
        long line = r.lng("line", Long.MAX_VALUE);
        boolean newer = r.intg("order", 2) == 1;
        int limit = Math.max(1, r.intg("limit", 10));
        List<JsonObject> all = new ArrayList<JsonObject>();
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("cameraComments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("shopId").getAsString().equals(shopId)) {
                all.add(c);
                long t = c.get("time").getAsLong();
                if (newer ? t > line : t < line) {
                    hits.add(c);
                }
            }
        }
        hits.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
        boolean more = !newer && hits.size() > limit;
        List<JsonObject> shown = newer ? hits : hits.subList(Math.max(0, hits.size() - limit), hits.size());
        JsonArray list = new JsonArray();
        for (JsonObject c : shown) {
            JsonObject o = new JsonObject();
            o.add("onViComId", c.get("id"));
            o.add("onViComUserId", c.get("userId"));
            o.add("onViComContent", c.get("content"));
            o.add("onViComCreatetime", c.get("time"));
            o.add("shopId", c.get("shopId"));
            person(s, o, "sayUser", c.get("userId").getAsString());
            if (c.has("replyUserId")) {
                o.add("onViComReplyUserId", c.get("replyUserId"));
                person(s, o, "replyUser", c.get("replyUserId").getAsString());
            }
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("hasnext", more);
        result.addProperty("allCount", all.size());
        return ok(result);
    }

    private static void person(StandInServer s, JsonObject o, String prefix, String userId) {
        JsonObject u = s.find("users", "id", userId);
        if (u != null) {
            o.add(prefix + "LoginId", u.get("id"));
            o.add(prefix + "Name", u.get("name"));
            o.add(prefix + "Logo", u.get("logo"));
        }
    }

    static JsonObject addComment(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        shopOf(s, r.str("shopId", ""));
        String content = r.str("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiError(CODE_FAIL, "\u8f93\u5165\u7684\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a"); // "the text may not be empty"
        }
        JsonArray table = s.table("cameraComments");
        JsonObject c = new JsonObject();
        c.addProperty("id", table.size() + 1);
        c.addProperty("shopId", r.lng("shopId", 0));
        c.add("userId", u.get("id"));
        c.addProperty("content", content);
        c.addProperty("time", System.currentTimeMillis());
        if (r.lng("replyUserId", 0) > 0) {
            c.addProperty("replyUserId", r.lng("replyUserId", 0));
        }
        table.add(c);
        return ok(null);
    }

    /** V.videoList: every camera of the shops in the area (a city or district code; all when none is sent). */
    static JsonObject liveList(StandInServer s, StandInServer.Req r) {
        String area = r.str("areaCode", "");
        JsonArray items = new JsonArray();
        for (JsonElement e : s.table("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (!area.isEmpty() && !area.equals(shop.get("cityCode").getAsString())
                    && !area.equals(shop.get("areaCode").getAsString())) {
                continue;
            }
            for (JsonElement c : array(shop, "cameras")) {
                JsonObject cam = c.getAsJsonObject();
                JsonObject o = copy(cam, "deviceId", "imgAddr");
                o.add("colInfoName", cam.get("deviceName"));
                o.add("shopId", shop.get("id"));
                o.add("shopName", shop.get("name"));
                o.add("shopLogo", shop.get("logo"));
                items.add(o);
            }
        }
        return page(items, r);
    }

    /**
     * The video server: GetUserVideoDeviceIdListInfo lists a shop's cameras; x9.media.getvideourl gives a
     * camera's stream, or code 99 when the camera has a password and the lower-case MD5 sent does not match.
     */
    static JsonObject videoServer(StandInServer s, StandInServer.Req r) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "");
        String function = r.str("function", "");
        if (function.equals("GetUserVideoDeviceIdListInfo")) {
            JsonArray list = new JsonArray();
            JsonObject shop = s.find("shops", "id", r.str("shopId", ""));
            for (JsonElement c : shop == null ? new JsonArray() : array(shop, "cameras")) {
                list.add(copy(c.getAsJsonObject(), "deviceId", "deviceName", "imgAddr"));
            }
            reply.add("deviceList", list);
            return reply;
        }
        if (function.equals("x9.media.getvideourl")) {
            for (JsonElement e : s.table("shops")) {
                for (JsonElement c : array(e.getAsJsonObject(), "cameras")) {
                    JsonObject cam = c.getAsJsonObject();
                    if (!cam.get("deviceId").getAsString().equals(r.str("deviceId", ""))) {
                        continue;
                    }
                    if (cam.has("password") && !md5(cam.get("password").getAsString()).equals(r.str("password", ""))) {
                        reply.addProperty("code", 99);
                        reply.addProperty("msg", r.has("password") ? "\u5bc6\u7801\u9519\u8bef" // "wrong password"
                                : "\u8bf7\u8f93\u5165\u89c2\u770b\u5bc6\u7801"); // "enter the viewing password"
                    } else {
                        reply.add("streamUrl", cam.get("streamUrl"));
                    }
                    return reply;
                }
            }
            reply.addProperty("code", CODE_FAIL);
            reply.addProperty("msg", "\u8bbe\u5907\u4e0d\u5b58\u5728"); // "no such device"
            return reply;
        }
        reply.addProperty("code", CODE_FAIL);
        reply.addProperty("msg", "unknown function " + function);
        return reply;
    }
}
