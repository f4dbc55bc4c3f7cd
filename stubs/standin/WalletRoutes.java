// Stand-in for the app's backend server: the wallet and voucher calls (and the order calls
// they use): purse, trades, pay password (set, check, reset by SMS), cash coupons, deduction coupons, coupon
// offers, member cards, tickets and their holder photos, the shake for a deduction coupon, the profile
// totals. Everything is computed from each user's stored records (data.json keys trades, cashCouponLogs,
// userCoupons, couponOffers, shopCards, tickets, shakePrizes, shakePerDay, and the user's purse and
// payPassword). The profile totals and the image upload are registered only when no area before this one
// has registered those paths.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.copy;
import static standin.StandInServer.md5;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;

final class WalletRoutes {

    private static final long DAY = 24L * 3600 * 1000;
    private static final Random RANDOM = new Random();

    private WalletRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/api/me/purse/query.json", r -> purse(r));
        s.route("/api/me/trade/query_list.json", r -> trades(s, r));
        s.route("/api/me/querycashcoupon.json", r -> cashTotal(s, r));
        s.route("/api/me/cashcouponlog/query_list.json", r -> cashLog(s, r));
        s.route("/api/me/coupon/query_list.json", r -> myCoupons(s, r));
        s.route("/api/coupon/delete.json", r -> deleteCoupon(s, r));
        s.route("/api/coupon/query_list.json", r -> couponOffers(s, r));
        s.route("/api/me/shopcard/query_list.json", r -> shopCards(s, r));
        s.route("/api/me/ticket/query_list.json", r -> tickets(s, r));
        s.route("/api/ticket/up_avater.json", r -> ticketPhoto(s, r, true));
        s.route("/api/ticket/remove_avater.json", r -> ticketPhoto(s, r, false));
        s.route("/api/me/validate_paypass.json", r -> validatePayPass(r));
        s.route("/api/me/set_paypass.json", r -> setPayPass(r));
        s.route("/api/user/findpaypass_sms.json", r -> sendResetCode(s, r));
        s.route("/api/user/findpaypass_validate.json", r -> checkResetCode(s, r));
        s.route("/api/user/findpaypass.json", r -> resetPayPass(s, r));
        s.route("/api/order/pay_deduction_surplus.json", r -> shakesLeft(s, r));
        s.route("/api/order/pay_deduction.json", r -> shake(s, r));
        s.route("/api/order/pay_simple.json", r -> payShake(s, r));
        routeIfAbsent(s, "/api/me/query_user_total.json", r -> totals(s, r));
        routeIfAbsent(s, "/fileManages/img/uploadImgs.json", r -> upload(s, r));
    }

    private static void routeIfAbsent(StandInServer s, String path, StandInServer.Handler h) {
        if (!s.routes.containsKey(path)) {
            s.route(path, h);
        }
    }

    // ------------------------------------------------------------ helpers

    private static long id(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    /** The records of a table that belong to the signed-in user, newest (largest key) first. */
    private static List<JsonObject> mine(StandInServer s, JsonObject u, String table, String orderKey) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : s.table(table)) {
            if (id(e.getAsJsonObject(), "userId") == id(u, "id")) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> Long.compare(id(b, orderKey), id(a, orderKey)));
        return list;
    }

    private static long nextId(StandInServer s, String table, long floor) {
        long max = floor;
        for (JsonElement e : s.table(table)) {
            max = Math.max(max, id(e.getAsJsonObject(), "id"));
        }
        return max + 1;
    }

    private static JsonObject shop(StandInServer s, long shopId) {
        JsonObject shop = s.find("shops", "id", String.valueOf(shopId));
        return shop == null ? new JsonObject() : shop;
    }

    private static String shopText(JsonObject shop, String key) {
        return shop.has(key) ? shop.get(key).getAsString() : "";
    }

    /** The name of the shop's industry (a child or top-level entry of "industries"). */
    private static String industryName(StandInServer s, JsonObject shop) {
        String want = shop.has("industryId") ? shop.get("industryId").getAsString() : "";
        for (JsonElement e : s.table("industries")) {
            JsonObject in = e.getAsJsonObject();
            if (in.get("id").getAsString().equals(want)) {
                return in.get("name").getAsString();
            }
            if (in.has("children")) {
                for (JsonElement c : in.getAsJsonArray("children")) {
                    if (c.getAsJsonObject().get("id").getAsString().equals(want)) {
                        return c.getAsJsonObject().get("name").getAsString();
                    }
                }
            }
        }
        return "";
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(millis));
    }

    static double balance(JsonObject u) {
        return u.has("purse") ? num(u.getAsJsonObject("purse"), "balance") : 0;
    }

    static void setBalance(JsonObject u, double value) {
        if (!u.has("purse")) {
            u.add("purse", new JsonObject());
        }
        u.getAsJsonObject("purse").addProperty("balance", Math.round(value * 100) / 100.0);
    }

    /** Books a purse movement as a trade (cate 1 spend, 2 top-up, ...; inOut 1 in, 2 out). */
    private static void trade(StandInServer s, JsonObject u, int cate, int inOut, int type, double money, String name, long orderId) {
        setBalance(u, balance(u) + (inOut == 1 ? money : -money));
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId(s, "trades", 0));
        t.addProperty("userId", id(u, "id"));
        t.addProperty("cate", cate);
        t.addProperty("money", money);
        t.addProperty("inOut", inOut);
        t.addProperty("type", type);
        t.addProperty("content", name);
        t.addProperty("name", name);
        t.addProperty("createtime", System.currentTimeMillis());
        t.addProperty("balance", balance(u));
        t.addProperty("orderId", orderId);
        s.table("trades").add(t);
    }

    // ------------------------------------------------------------ purse and trades

    static JsonObject purse(StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject result = new JsonObject();
        result.addProperty("balance", balance(u));
        result.addProperty("id", id(u, "id"));
        result.addProperty("level", u.has("purse") ? (int) num(u.getAsJsonObject("purse"), "level") : 0);
        return ok(result);
    }

    /** J.wallet: cate = "0" (all) or a comma list of categories; inout and type narrow when not 0. */
    static JsonObject trades(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        String cate = r.str("cate", "0");
        int inOut = r.intg("inout", 0);
        int type = r.intg("type", 0);
        JsonArray items = new JsonArray();
        for (JsonObject t : mine(s, u, "trades", "createtime")) {
            boolean cateOk = cate.equals("0") || ("," + cate + ",").contains("," + t.get("cate").getAsString() + ",");
            if (cateOk && (inOut == 0 || id(t, "inOut") == inOut) && (type == 0 || id(t, "type") == type)) {
                items.add(copy(t, "id", "cate", "money", "inOut", "content", "type", "createtime", "balance", "name",
                        "orderId", "signId", "shareId"));
            }
        }
        return page(items, r);
    }

    // ------------------------------------------------------------ cash coupons

    static JsonObject cashTotal(StandInServer s, StandInServer.Req r) {
        JsonObject result = new JsonObject();
        result.addProperty("cashCoupon", cashCoupons(s, r.requireUser()));
        return ok(result);
    }

    /** Gains (type 1) less uses (type 2) of the user's cash-coupon log. */
    private static double cashCoupons(StandInServer s, JsonObject u) {
        double sum = 0;
        for (JsonObject c : mine(s, u, "cashCouponLogs", "createtime")) {
            sum += id(c, "type") == 1 ? num(c, "count") : -num(c, "count");
        }
        return sum;
    }

    static JsonObject cashLog(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        int type = r.intg("type", 0);
        JsonArray items = new JsonArray();
        for (JsonObject c : mine(s, u, "cashCouponLogs", "createtime")) {
            if (type == 0 || id(c, "type") == type) {
                items.add(copy(c, "id", "type", "count", "surplus", "createtime", "source"));
            }
        }
        return page(items, r);
    }

    // ------------------------------------------------------------ deduction coupons, offers, member cards

    /** 1 usable, 2 used, 3 expired. (priceUsed is the spend a coupon needs, as the apps' lists show it.) */
    private static int couponState(JsonObject c) {
        if (c.has("used") && c.get("used").getAsBoolean()) {
            return 2;
        }
        return id(c, "lostDateTime") < System.currentTimeMillis() ? 3 : 1;
    }

    /** J.cardDetailList of the user's deduction coupons; queryType (1, 2, 3) picks a state, absent = all. */
    static JsonObject myCoupons(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        int state = r.intg("queryType", 0);
        JsonArray items = new JsonArray();
        for (JsonObject c : mine(s, u, "userCoupons", "id")) {
            if (state != 0 && couponState(c) != state) {
                continue;
            }
            JsonObject shop = shop(s, id(c, "shopId"));
            JsonObject o = copy(c, "id", "par", "effectDateTime", "lostDateTime", "shopId", "code", "priceUsed");
            o.addProperty("price", c.get("price").getAsString());
            o.addProperty("effectDate", day(id(c, "effectDateTime")));
            o.addProperty("lostDate", day(id(c, "lostDateTime")));
            o.addProperty("shopName", shopText(shop, "name"));
            o.addProperty("industryName", industryName(s, shop));
            o.addProperty("shopLogo", shopText(shop, "logo"));
            items.add(o);
        }
        return page(items, r);
    }

    static JsonObject deleteCoupon(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        long couponId = r.lng("id", 0);
        JsonArray coupons = s.table("userCoupons");
        for (int i = 0; i < coupons.size(); i++) {
            JsonObject c = coupons.get(i).getAsJsonObject();
            if (id(c, "id") == couponId && id(c, "userId") == id(u, "id")) {
                coupons.remove(i);
                JsonObject reply = ok(null);
                reply.addProperty("message", "\u5220\u9664\u6210\u529f"); // "deleted"
                return reply;
            }
        }
        throw new ApiError(CODE_FAIL, "\u62b5\u6263\u5238\u4e0d\u5b58\u5728"); // "no such coupon"
    }

    /** Cards: the coupons shops offer for sale. */
    static JsonObject couponOffers(StandInServer s, StandInServer.Req r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : s.table("couponOffers")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = copy(c, "id", "par");
            o.addProperty("price", c.get("price").getAsString());
            o.addProperty("industryName", industryName(s, shop(s, id(c, "shopId"))));
            items.add(o);
        }
        return page(items, r);
    }

    /** J.cardList: the user's member cards with their shop's name, logo and phone. */
    static JsonObject shopCards(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonArray items = new JsonArray();
        for (JsonObject c : mine(s, u, "shopCards", "id")) {
            JsonObject shop = shop(s, id(c, "shopId"));
            JsonObject o = copy(c, "id", "balance", "level", "shopId");
            o.addProperty("discount", c.get("discount").getAsString());
            o.addProperty("shopName", shopText(shop, "name"));
            o.addProperty("logo", id(shop, "logo"));
            o.addProperty("tel", shopText(shop, "tel"));
            items.add(o);
        }
        return page(items, r);
    }

    // ------------------------------------------------------------ tickets

    /** useState as the lists see it: 0 unused, 1 used, 3 expired (unused past its end). */
    private static int ticketState(JsonObject t) {
        int state = (int) id(t, "useState");
        return state == 0 && id(t, "endTime") < System.currentTimeMillis() ? 3 : state;
    }

    static JsonObject tickets(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        int queryType = r.intg("queryType", 0);
        JsonArray items = new JsonArray();
        for (JsonObject t : mine(s, u, "tickets", "id")) {
            if (ticketState(t) != queryType) {
                continue;
            }
            JsonObject shop = shop(s, id(t, "shopId"));
            JsonObject o = copy(t, "id", "name", "price", "theCode", "avaterId", "startTime", "endTime", "registState",
                    "userId", "prodLogoId", "orderId", "shopId");
            o.addProperty("useState", ticketState(t));
            o.addProperty("shopLogoId", id(shop, "logo"));
            o.addProperty("shopName", shopText(shop, "name"));
            items.add(o);
        }
        return page(items, r);
    }

    /** Sets (a file id, registState 2 = awaiting check) or removes (registState 1) the holder's photo. */
    static JsonObject ticketPhoto(StandInServer s, StandInServer.Req r, boolean set) {
        JsonObject u = r.requireUser();
        JsonObject t = s.find("tickets", "id", String.valueOf(r.lng("ticketId", 0)));
        if (t == null || id(t, "userId") != id(u, "id")) {
            throw new ApiError(CODE_FAIL, "\u95e8\u7968\u4e0d\u5b58\u5728"); // "no such ticket"
        }
        if (ticketState(t) != 0) {
            throw new ApiError(CODE_FAIL, "\u95e8\u7968\u5df2\u4f7f\u7528\u6216\u5df2\u8fc7\u671f"); // "used or expired"
        }
        long photo = set ? r.lng("avaterId", 0) : 0;
        if (set && photo <= 0) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u4e0a\u4f20\u7167\u7247"); // "upload a photo"
        }
        t.addProperty("avaterId", photo);
        t.addProperty("registState", set ? 2 : 1);
        JsonObject reply = ok(null);
        reply.addProperty("message", set ? "\u7167\u7247\u5df2\u63d0\u4ea4" : "\u7167\u7247\u5df2\u5220\u9664"); // "photo sent" / "removed"
        return reply;
    }

    // ------------------------------------------------------------ pay password

    /** The stored UPPER(MD5(pay password)), from a reset/set hash or the plain seed; null when none. */
    private static String payHash(JsonObject u) {
        if (u.has("payPassHash")) {
            return u.get("payPassHash").getAsString();
        }
        return u.has("payPassword") ? md5(u.get("payPassword").getAsString()).toUpperCase() : null;
    }

    private static void setPayHash(JsonObject u, String hash) {
        u.remove("payPassword");
        u.addProperty("payPassHash", hash.toUpperCase());
        u.addProperty("hasPayPassword", true);
    }

    static JsonObject validatePayPass(StandInServer.Req r) {
        JsonObject u = r.requireUser();
        String hash = payHash(u);
        if (hash == null) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u5148\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801"); // "set a pay password first"
        }
        if (!hash.equalsIgnoreCase(r.str("password", ""))) {
            throw new ApiError(CODE_FAIL, "\u652f\u4ed8\u5bc6\u7801\u9519\u8bef"); // "wrong pay password"
        }
        return ok(null);
    }

    /** A user with a pay password must send the old one; a first one needs none. */
    static JsonObject setPayPass(StandInServer.Req r) {
        JsonObject u = r.requireUser();
        String hash = payHash(u);
        if (!r.has("password")) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u8f93\u5165\u652f\u4ed8\u5bc6\u7801"); // "enter a pay password"
        }
        if (hash != null && !hash.equalsIgnoreCase(r.str("oldPassword", ""))) {
            throw new ApiError(CODE_FAIL, "\u539f\u652f\u4ed8\u5bc6\u7801\u9519\u8bef"); // "wrong old pay password"
        }
        setPayHash(u, r.str("password", ""));
        return ok(null);
    }

    private static JsonObject ownPhone(StandInServer.Req r) {
        JsonObject u = r.requireUser();
        if (!u.get("phone").getAsString().equals(r.str("phone", ""))) {
            throw new ApiError(CODE_FAIL, "\u624b\u673a\u53f7\u4e0e\u8d26\u53f7\u4e0d\u7b26"); // "not this account's phone"
        }
        return u;
    }

    /** Sends (stores) a new 6-digit code for the phone; sendType 1 would call it out by voice. */
    static JsonObject sendResetCode(StandInServer s, StandInServer.Req r) {
        ownPhone(r);
        JsonArray codes = s.table("payPassCodes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).getAsJsonObject().get("phone").getAsString().equals(r.str("phone", ""))) {
                codes.remove(i);
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("phone", r.str("phone", ""));
        c.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        c.addProperty("sendType", r.intg("sendType", 0));
        c.addProperty("validated", false);
        codes.add(c);
        return ok(null);
    }

    static JsonObject checkResetCode(StandInServer s, StandInServer.Req r) {
        ownPhone(r);
        JsonObject c = s.find("payPassCodes", "phone", r.str("phone", ""));
        if (c == null || !c.get("code").getAsString().equals(r.str("code", ""))) {
            throw new ApiError(CODE_FAIL, "\u9a8c\u8bc1\u7801\u9519\u8bef"); // "wrong code"
        }
        c.addProperty("validated", true);
        return ok(null);
    }

    /** The new pay password (MD5 from the app) is taken only after the phone's code was validated. */
    static JsonObject resetPayPass(StandInServer s, StandInServer.Req r) {
        JsonObject u = ownPhone(r);
        JsonObject c = s.find("payPassCodes", "phone", r.str("phone", ""));
        if (c == null || !c.get("validated").getAsBoolean()) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u5148\u9a8c\u8bc1\u624b\u673a\u53f7"); // "verify the phone first"
        }
        if (!r.has("password")) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u8f93\u5165\u652f\u4ed8\u5bc6\u7801");
        }
        setPayHash(u, r.str("password", ""));
        s.table("payPassCodes").remove(c);
        JsonObject reply = ok(null);
        reply.addProperty("message", "\u652f\u4ed8\u5bc6\u7801\u91cd\u7f6e\u6210\u529f"); // "pay password reset"
        return reply;
    }

    // ------------------------------------------------------------ shake for a deduction coupon

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static int shakesLeft(StandInServer s, JsonObject u) {
        int perDay = s.data.has("shakePerDay") ? s.data.get("shakePerDay").getAsInt() : 0;
        int used = 0;
        for (JsonObject d : mine(s, u, "shakeDraws", "time")) {
            used += id(d, "time") >= startOfToday() ? 1 : 0;
        }
        return Math.max(0, perDay - used);
    }

    static JsonObject shakesLeft(StandInServer s, StandInServer.Req r) {
        JsonObject result = new JsonObject();
        result.addProperty("count", shakesLeft(s, r.requireUser()));
        return ok(result);
    }

    /** One draw spends a chance; the first prize in stock for the area (cityCode) is offered as an order. */
    static JsonObject shake(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        if (shakesLeft(s, u) <= 0) {
            throw new ApiError(CODE_FAIL, "\u4eca\u5929\u7684\u673a\u4f1a\u7528\u5b8c\u4e86"); // "no chances left today"
        }
        JsonObject draw = new JsonObject();
        draw.addProperty("id", nextId(s, "shakeDraws", 70000));
        draw.addProperty("userId", id(u, "id"));
        draw.addProperty("time", System.currentTimeMillis());
        s.table("shakeDraws").add(draw);
        String area = r.str("area", "");
        for (JsonElement e : s.table("shakePrizes")) {
            JsonObject p = e.getAsJsonObject();
            boolean here = area.isEmpty() || !p.has("cityCode") || p.get("cityCode").getAsString().equals(area);
            if (here && id(p, "stock") > 0) {
                draw.addProperty("prizeId", id(p, "id"));
                draw.addProperty("paid", false);
                JsonObject shop = shop(s, id(p, "shopId"));
                long now = System.currentTimeMillis();
                long lost = now + id(p, "days") * DAY;
                JsonObject d = copy(p, "id", "par", "price");
                d.addProperty("shopName", shopText(shop, "name"));
                d.addProperty("effectTime", now);
                d.addProperty("effectDate", day(now));
                d.addProperty("lostTime", lost);
                d.addProperty("lostDate", day(lost));
                JsonObject result = new JsonObject();
                result.addProperty("balance", balance(u));
                result.addProperty("payMoney", num(p, "price"));
                result.addProperty("orderId", id(draw, "id"));
                result.addProperty("shopId", id(p, "shopId"));
                result.add("deduction", d);
                return ok(result);
            }
        }
        throw new ApiError(CODE_FAIL, "\u5f88\u53ef\u60dc\uff0c\u4ec0\u4e48\u90fd\u6ca1\u6709"); // "nothing this time"
    }

    /** Takes the drawn coupon: its price (if any) is paid from the purse, the coupon joins the user's coupons. */
    static JsonObject payShake(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject draw = null;
        for (JsonObject d : mine(s, u, "shakeDraws", "time")) {
            draw = id(d, "id") == r.lng("id", 0) && d.has("prizeId") ? d : draw;
        }
        if (draw == null) {
            throw new ApiError(CODE_FAIL, "\u8ba2\u5355\u4e0d\u5b58\u5728"); // "no such order"
        }
        if (draw.get("paid").getAsBoolean()) {
            throw new ApiError(CODE_FAIL, "\u8ba2\u5355\u5df2\u652f\u4ed8"); // "already paid"
        }
        JsonObject p = s.find("shakePrizes", "id", draw.get("prizeId").getAsString());
        if (id(p, "stock") <= 0) {
            throw new ApiError(CODE_FAIL, "\u62b5\u6263\u5238\u5df2\u88ab\u62a2\u5b8c"); // "all taken"
        }
        double price = num(p, "price");
        if (price > balance(u)) {
            throw new ApiError(CODE_FAIL, "\u4f59\u989d\u4e0d\u8db3"); // "balance too low"
        }
        if (price > 0) {
            trade(s, u, 1, 2, 0, price, shopText(shop(s, id(p, "shopId")), "name"), id(draw, "id"));
        }
        p.addProperty("stock", id(p, "stock") - 1);
        draw.addProperty("paid", true);
        long now = System.currentTimeMillis();
        JsonObject c = new JsonObject();
        long couponId = nextId(s, "userCoupons", 700);
        c.addProperty("id", couponId);
        c.addProperty("userId", id(u, "id"));
        c.addProperty("shopId", id(p, "shopId"));
        c.addProperty("par", num(p, "par"));
        c.addProperty("price", price);
        c.addProperty("code", "DK" + couponId);
        c.addProperty("effectDateTime", now);
        c.addProperty("lostDateTime", now + id(p, "days") * DAY);
        c.addProperty("priceUsed", num(p, "minSpend"));   // the spend the coupon needs
        c.addProperty("used", false);
        s.table("userCoupons").add(c);
        return ok(null);
    }

    // ------------------------------------------------------------ shared calls (when no other area has them)

    /** J.userTotal: purse, cash coupons, usable deduction coupons and the user's orders per state (5: to be rated). */
    static JsonObject totals(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        int usable = 0;
        for (JsonObject c : mine(s, u, "userCoupons", "id")) {
            usable += couponState(c) == 1 ? 1 : 0;
        }
        int[] states = new int[8];
        for (JsonObject o : mine(s, u, "orders", "id")) {
            int state = (int) id(o, "state");
            if (state == 5 && id(o, "evaluateState") != 2) {
                continue;   // done and already rated
            }
            if (state >= 0 && state < states.length) {
                states[state]++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("userId", id(u, "id"));
        result.addProperty("balance", balance(u));
        result.addProperty("cashCoupon", cashCoupons(s, u));
        result.addProperty("deductionNum", usable);
        result.addProperty("order_pay", states[1]);
        result.addProperty("order_shop_confirm", states[2]);
        result.addProperty("order_user_confirm", states[3]);
        result.addProperty("order_evaluation", states[5]);
        return ok(result);
    }

    /** J.firstImageId: keeps the multipart part "files" under a new file id. */
    static JsonObject upload(StandInServer s, StandInServer.Req r) {
        String type = r.contentType == null ? "" : r.contentType;
        int b = type.indexOf("boundary=");
        if (b < 0 || r.body == null) {
            throw new ApiError(CODE_FAIL, "\u6ca1\u6709\u6587\u4ef6"); // "no file"
        }
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"files\"")) {
                String bytes = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                long fileId = 20000 + s.files.size() + 1;
                s.files.put(String.valueOf(fileId), bytes.getBytes(StandardCharsets.ISO_8859_1));
                JsonObject img = new JsonObject();
                img.addProperty("fileId", fileId);
                JsonArray list = new JsonArray();
                list.add(img);
                JsonObject result = new JsonObject();
                result.add("imgList", list);
                return ok(result);
            }
        }
        throw new ApiError(CODE_FAIL, "\u6ca1\u6709\u6587\u4ef6");
    }
}
