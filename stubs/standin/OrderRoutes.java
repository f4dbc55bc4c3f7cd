// Stand-in for the app's backend server: orders (create, compute, pay with the wallet and pay password, states,
// refunds, logistics, quick pay, tickets), the in-store e-menu ("touch" orders at a table), evaluations and the
// receiving addresses. Keys follow the app's parsers. Orders keep the
// wallet's record shape ("orders": id, userId, shopId, type, state, totalMoney, products); money moves through
// the user's purse and "trades", cash coupons through "cashCouponLogs", deduction coupons through "userCoupons".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.copy;
import static standin.StandInServer.md5;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;

final class OrderRoutes {

    /** Order states: 1 to pay, 2 to ship, 3 shipped, 4 to use (a code), 5 finished, 8 closed. */
    static final int TO_PAY = 1, TO_SHIP = 2, SHIPPED = 3, TO_USE = 4, DONE = 5, CLOSED = 8;
    /** Order types (tradeType): 1 goods, 5 wallet top-up, 6 quick pay, 7 ticket, 8 e-menu at a table. */
    static final int GOODS = 1, QUICK = 6, TICKET = 7, TOUCH = 8;
    private static final long DAY = 24L * 3600 * 1000;
    private static final Random RANDOM = new Random();

    private OrderRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/api/order/create.json", r -> create(s, r));
        s.route("/api/order/query.json", r -> detail(s, mine(s, r, "id")));
        s.route("/api/order/query_simple.json", r -> simple(s, mine(s, r, "id")));
        s.route("/api/me/order/query_list_new.json", r -> list(s, r));
        s.route("/api/order/query_car.json", r -> car(s, r));
        s.route("/api/order/compute.json", r -> compute(s, r));
        s.route("/api/order/pay.json", r -> pay(s, r));
        s.route("/api/order/quickpay_getcash.json", r -> quickPayCash(s, r));
        s.route("/api/order/ticketpay_getcash.json", r -> ticketCash(s, r));
        s.route("/api/order/close.json", r -> move(s, r, TO_PAY, CLOSED, "\u53ea\u80fd\u5173\u95ed\u5f85\u4ed8\u6b3e\u7684\u8ba2\u5355"));
        s.route("/api/order/receipt.json", r -> receipt(s, r));
        s.route("/api/order/delete.json", r -> delete(s, r));
        s.route("/api/order/copy.json", r -> copyOrder(s, r));
        s.route("/api/order/refund.json", r -> refund(s, r));
        s.route("/api/order/query_refund.json", r -> refunds(s, r));
        s.route("/api/order/cancelrefund.json", r -> cancelRefund(s, r));
        s.route("/api/kdgold/getOrderTracesByJson.json", r -> traces(s, r));
        s.route("/api/evaluate/insert.json", r -> evaluate(s, r));
        s.route("/api/touchorder/create_touch_order.json", r -> createTouch(s, r));
        s.route("/api/touchorder/query_touch_list.json", r -> touches(s, r));
        s.route("/api/touchorder/delete_touch.json", r -> deleteTouches(s, r));
        s.route("/api/touchorder/submit_to_pay.json", r -> submitTouches(s, r));
        s.route("/api/touchorder/query_shop_list.json", r -> touchShops(s, r));
        s.route("/api/deliveryaddr/query_deliveryaddr_list.json", r -> addresses(s, r));
        s.route("/api/deliveryaddr/adddeliveryaddr.json", r -> saveAddress(s, r, false));
        s.route("/api/deliveryaddr/updatedeliveryaddr.json", r -> saveAddress(s, r, true));
        s.route("/api/deliveryaddr/updatetodefault.json", r -> defaultAddress(s, r));
        s.route("/api/deliveryaddr/removedeliveryaddr.json", r -> removeAddress(s, r));
    }

    // ------------------------------------------------------------ helpers

    private static ApiError fail(String message) {
        return new ApiError(CODE_FAIL, message);
    }

    static long id(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsLong() : 0;
    }

    static double num(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    static String text(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsString() : "";
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static long nextId(StandInServer s, String table, String key, long floor) {
        long max = floor;
        for (JsonElement e : s.table(table)) {
            max = Math.max(max, id(e.getAsJsonObject(), key));
        }
        return max + 1;
    }

    private static JsonObject shop(StandInServer s, long shopId) {
        JsonObject shop = s.find("shops", "id", String.valueOf(shopId));
        if (shop == null) {
            throw fail("\u5546\u94fa\u4e0d\u5b58\u5728"); // "no such shop"
        }
        return shop;
    }

    private static JsonObject goods(JsonObject shop, long goodsId) {
        if (shop.has("goods")) {
            for (JsonElement g : shop.getAsJsonArray("goods")) {
                if (id(g.getAsJsonObject(), "id") == goodsId) {
                    return g.getAsJsonObject();
                }
            }
        }
        throw fail("\u5546\u54c1\u4e0d\u5b58\u5728"); // "no such goods"
    }

    /** The signed-in user's order named by the parameter key (not deleted). */
    private static JsonObject mine(StandInServer s, StandInServer.Req r, String key) {
        JsonObject u = r.requireUser();
        JsonObject o = s.find("orders", "id", r.str(key, "-1"));
        if (o == null || id(o, "userId") != id(u, "id") || (o.has("deleted") && o.get("deleted").getAsBoolean())) {
            throw fail("\u8ba2\u5355\u4e0d\u5b58\u5728"); // "no such order"
        }
        return o;
    }

    private static double balance(JsonObject u) {
        return u.has("purse") ? num(u.getAsJsonObject("purse"), "balance") : 0;
    }

    /** The user's cash coupons: gains (type 1) less uses (type 2) of "cashCouponLogs". */
    private static double cashCoupons(StandInServer s, JsonObject u) {
        double sum = 0;
        for (JsonElement e : s.table("cashCouponLogs")) {
            JsonObject c = e.getAsJsonObject();
            if (id(c, "userId") == id(u, "id")) {
                sum += id(c, "type") == 1 ? num(c, "count") : -num(c, "count");
            }
        }
        return money(sum);
    }

    /** What the order lets the shop's cash-coupon allowance cover (quick pay: only the discountable part). */
    private static double cashAllowance(JsonObject shop, JsonObject order) {
        double base = num(order, "totalMoney");
        if (id(order, "type") == QUICK) {
            base -= undiscounted(order);
        }
        return money(Math.max(0, Math.min(num(shop, "maxCashCoupon"), base)));
    }

    private static double undiscounted(JsonObject order) {
        JsonArray p = order.getAsJsonArray("products");
        return p.size() == 2 ? num(p.get(1).getAsJsonObject(), "price") : 0;
    }

    /** The user's unused, unexpired deduction coupons of a shop. */
    private static List<JsonObject> coupons(StandInServer s, JsonObject u, long shopId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("userCoupons")) {
            JsonObject c = e.getAsJsonObject();
            if (id(c, "userId") == id(u, "id") && id(c, "shopId") == shopId && num(c, "priceUsed") < num(c, "par")
                    && id(c, "lostDateTime") > System.currentTimeMillis()) {
                list.add(c);
            }
        }
        return list;
    }

    private static String day(long millis) {
        return new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date(millis));
    }

    private static JsonArray deductions(StandInServer s, JsonObject u, JsonObject shop, String chosen) {
        JsonArray list = new JsonArray();
        for (JsonObject c : coupons(s, u, id(shop, "id"))) {
            JsonObject d = copy(c, "id", "code", "par", "priceUsed", "shopId");
            d.addProperty("effectDate", day(id(c, "effectDateTime")));
            d.addProperty("lostDate", day(id(c, "lostDateTime")));
            d.addProperty("shopLogo", text(shop, "logo"));
            d.addProperty("shopName", text(shop, "name"));
            d.addProperty("single", true);
            d.addProperty("isuse", (',' + chosen + ',').contains(',' + text(c, "id") + ','));
            list.add(d);
        }
        return list;
    }

    /** The face value of the chosen coupons (ids "1,2"; "0" or empty = none); each must be usable here. */
    private static double couponValue(StandInServer s, JsonObject u, long shopId, String ids) {
        double sum = 0;
        for (String one : ids.split(",")) {
            if (one.trim().isEmpty() || one.trim().equals("0")) {
                continue;
            }
            JsonObject found = null;
            for (JsonObject c : coupons(s, u, shopId)) {
                found = text(c, "id").equals(one.trim()) ? c : found;
            }
            if (found == null) {
                throw fail("\u62b5\u6263\u5238\u4e0d\u53ef\u7528"); // "coupon not usable"
            }
            sum += num(found, "par") - num(found, "priceUsed");
        }
        return sum;
    }

    /** Freight to the user's door: the shop's outPrice, free from outFuFree (when set) upwards. */
    private static double freight(JsonObject shop, double total) {
        JsonObject car = shop.has("car") ? shop.getAsJsonObject("car") : new JsonObject();
        double free = num(car, "outFuFree");
        return free > 0 && total >= free ? 0 : num(car, "outPrice");
    }

    private static String code12() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            sb.append(i == 0 ? 1 + RANDOM.nextInt(9) : RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static JsonObject address(StandInServer s, JsonObject u, long addrId) {
        JsonObject a = s.find("addresses", "addrId", String.valueOf(addrId));
        return a != null && id(a, "userId") == id(u, "id") ? a : null;
    }

    // ------------------------------------------------------------ create and read

    /**
     * A new order waiting for payment. Goods items are priced from the shop's goods (stock permitting); a top-up
     * (type 5 items) and quick pay (type 6 items) carry their own prices.
     */
    static JsonObject create(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        int type = r.intg("type", GOODS);
        long shopId = r.lng("shopId", 0);
        JsonObject shop = shopId > 0 ? shop(s, shopId) : null;
        JsonArray items = JsonParser.parseString(r.str("products", "[]")).getAsJsonArray();
        JsonArray products = new JsonArray();
        double total = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            int count = (int) Math.max(1, id(item, "count"));
            JsonObject p = new JsonObject();
            int itemType = (int) id(item, "type");
            if (itemType == 5 || itemType == QUICK) {
                p.addProperty("id", id(item, "id"));
                p.addProperty("name", itemType == 5 ? "\u94b1\u5305\u5145\u503c" : "\u5feb\u6377\u4e70\u5355"); // top-up, quick pay
                p.addProperty("price", money(num(item, "price")));
                p.addProperty("logo", shop == null ? "0" : text(shop, "logo"));
            } else {
                if (shop == null) {
                    throw fail("\u5546\u94fa\u4e0d\u5b58\u5728");
                }
                JsonObject g = goods(shop, id(item, "id"));
                if (num(g, "state") != 0 || id(g, "stock") < count) {
                    throw fail(text(g, "name") + "\u5e93\u5b58\u4e0d\u8db3"); // "... out of stock"
                }
                p = copy(g, "id", "name", "price");
                p.addProperty("logo", text(g, "logo"));
            }
            p.addProperty("count", count);
            p.addProperty("type", itemType);
            products.add(p);
            total += num(p, "price") * count;
        }
        if (products.size() == 0 || !(total > 0)) {
            throw fail("\u8ba2\u5355\u91d1\u989d\u65e0\u6548"); // "invalid amount"
        }
        JsonObject o = newOrder(s, u, shopId, type, products, total);
        int style = (int) num(shop, "saleStyle");
        o.addProperty("way", style == 2 ? 2 : 1);
        s.table("orders").add(o);
        JsonObject result = new JsonObject();
        result.addProperty("orderId", id(o, "id"));
        return ok(result);
    }

    private static JsonObject newOrder(StandInServer s, JsonObject u, long shopId, int type, JsonArray products, double total) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(s, "orders", "id", 90000));
        o.addProperty("userId", id(u, "id"));
        o.addProperty("shopId", shopId);
        o.addProperty("type", type);
        o.addProperty("state", TO_PAY);
        o.addProperty("evaluateState", 0);
        o.addProperty("refundState", 0);
        o.addProperty("createTime", System.currentTimeMillis());
        o.addProperty("payTime", 0);
        o.addProperty("totalMoney", money(total));
        o.addProperty("payType", 2);
        o.add("products", products);
        o.addProperty("payMoney", money(total));
        return o;
    }

    /** What the user pays: goods less coupons and cash coupon, plus freight when delivered; never below 0. */
    private static double payable(StandInServer s, JsonObject u, JsonObject o) {
        double pay = num(o, "totalMoney") - num(o, "couponMoney") - num(o, "cashPoupon") + (id(o, "way") == 2 ? num(o, "car") : 0);
        return money(Math.max(0, pay));
    }

    /** O.orderDetail united with O.goodsList (products carry stock; shop has its id). */
    static JsonObject detail(StandInServer s, JsonObject o) {
        JsonObject u = s.find("users", "id", text(o, "userId"));
        JsonObject shop = shop(s, id(o, "shopId"));
        JsonObject d = copy(o, "id", "totalMoney", "createTime", "way", "state", "evaluateState", "refundState", "userId",
                "payType", "tableId", "tableCode");
        d.addProperty("payMoney", o.has("computed") ? num(o, "payMoney") : payable(s, u, o));
        d.addProperty("tradeType", id(o, "type"));
        d.addProperty("theCode", text(o, "theCode"));
        d.addProperty("bill", text(o, "bill"));
        d.addProperty("compName", text(o, "compName"));
        d.addProperty("remark", text(o, "remark"));
        d.addProperty("payTime", String.valueOf(id(o, "payTime")));
        d.addProperty("car", o.has("car") ? num(o, "car") : freight(shop, num(o, "totalMoney")));
        d.addProperty("userCashPoupon", cashCoupons(s, u));
        d.addProperty("orderCashPoupon", num(o, "cashPoupon"));
        d.addProperty("canUseCashCoupon", cashAllowance(shop, o));
        d.addProperty("isInvo", num(shop, "isInvo") > 0 ? 1 : 0);
        d.addProperty("returnCashCoupon", money(num(o, "totalMoney") * num(shop, "coReRate") / 100));
        JsonObject sh = new JsonObject();
        sh.add("id", shop.get("id"));
        sh.add("name", shop.get("name"));
        sh.addProperty("score", num(shop, "score"));
        sh.addProperty("addr", text(shop, "address"));
        sh.addProperty("judge", ShopRoutes.reviews(s, text(shop, "id")).size());
        sh.addProperty("logoId", id(shop, "logo"));
        sh.addProperty("shopUserId", id(shop, "userId"));
        sh.addProperty("saleStyle", (int) num(shop, "saleStyle"));
        sh.addProperty("icons", (int) num(shop, "icons"));
        d.add("shop", sh);
        JsonObject addr = new JsonObject();
        JsonObject a = o.has("address") ? o.getAsJsonObject("address") : null;
        if (a != null) {
            addr = copy(a, "addrId", "addrMobile", "addrConsignee");
            addr.addProperty("addr", text(a, "cityabCodeName") + text(a, "addrStreet"));
        }
        d.add("deliveryAddress", addr);
        d.addProperty("deductionAndVoucherJointUse", false);
        d.add("deductions", o.get("state").getAsInt() == TO_PAY
                ? deductions(s, u, shop, text(o, "deductionIds")) : new JsonArray());
        d.add("vouchers", new JsonArray());
        JsonArray products = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject p = copy(e.getAsJsonObject(), "id", "name", "price", "count", "logo");
            JsonObject g = null;
            for (JsonElement x : shop.has("goods") ? shop.getAsJsonArray("goods") : new JsonArray()) {
                g = id(x.getAsJsonObject(), "id") == id(p, "id") ? x.getAsJsonObject() : g;
            }
            p.addProperty("stock", g == null ? 0 : id(g, "stock"));
            p.addProperty("logo", text(p, "logo").isEmpty() ? "0" : text(p, "logo"));
            products.add(p);
        }
        d.add("products", products);
        JsonObject card = null;
        for (JsonElement e : s.table("shopCards")) {
            JsonObject c = e.getAsJsonObject();
            card = id(c, "userId") == id(u, "id") && id(c, "shopId") == id(shop, "id") ? c : card;
        }
        d.addProperty("hasShopCard", card != null);
        d.addProperty("useShopCard", card != null && id(o, "payType") == 1);
        JsonObject sc = new JsonObject();
        sc.addProperty("balance", num(card, "balance"));
        sc.addProperty("discount", card == null ? 10 : Double.parseDouble(text(card, "discount")));
        sc.addProperty("id", id(card, "id"));
        sc.addProperty("level", id(card, "level"));
        d.add("shopCard", sc);
        d.addProperty("hasUserPurse", u.has("purse"));
        d.addProperty("useUserPurse", id(o, "payType") == 2);
        JsonObject purse = new JsonObject();
        purse.addProperty("balance", balance(u));
        purse.addProperty("discount", 10);
        purse.addProperty("id", id(u, "id"));
        purse.addProperty("level", u.has("purse") ? id(u.getAsJsonObject("purse"), "level") : 0);
        d.add("userPurse", purse);
        if (id(o, "type") == TICKET) {
            d.add("priceList", priceList(shop, o));
        }
        return ok(d);
    }

    /** O.status */
    static JsonObject simple(StandInServer s, JsonObject o) {
        JsonObject d = new JsonObject();
        d.add("state", o.get("state"));
        d.addProperty("isStartAdv", o.has("isStartAdv") && o.get("isStartAdv").getAsBoolean());
        d.addProperty("theCode", text(o, "theCode"));
        return ok(d);
    }

    private static final String[] STATE_NAMES = {"", "\u5f85\u4ed8\u6b3e", "\u5f85\u53d1\u8d27", "\u5f85\u6536\u8d27",
            "\u5f85\u6d88\u8d39", "\u5df2\u5b8c\u6210", "", "", "\u5df2\u5173\u95ed"}; // to pay, to ship, shipped, to use, done, closed

    /** O.orderList: the user's shop orders, newest first; type, state and way (0 = any) narrow it. */
    static JsonObject list(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        int type = r.intg("type", 0), state = r.intg("state", 0), way = r.intg("way", 0);
        int productLimit = r.intg("prodctLimit", 0);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            boolean deleted = o.has("deleted") && o.get("deleted").getAsBoolean();
            if (id(o, "userId") != id(u, "id") || deleted || id(o, "shopId") == 0
                    || (type != 0 && id(o, "type") != type) || (state != 0 && id(o, "state") != state)
                    || (way != 0 && id(o, "way") != way)) {
                continue;
            }
            found.add(o);
        }
        found.sort((a, b) -> Long.compare(id(b, "createTime"), id(a, "createTime")));
        JsonArray items = new JsonArray();
        for (JsonObject o : found) {
            JsonObject d = detail(s, o).getAsJsonObject("result");
            JsonObject item = copy(d, "id", "createTime", "payTime", "state", "evaluateState", "refundState", "totalMoney",
                    "payMoney", "way", "tradeType", "remark");
            item.addProperty("stateName", STATE_NAMES[(int) id(o, "state")]);
            JsonArray products = d.getAsJsonArray("products");
            int count = 0;
            JsonArray shown = new JsonArray();
            for (JsonElement p : products) {
                count += id(p.getAsJsonObject(), "count");
                if (productLimit <= 0 || shown.size() < productLimit) {
                    shown.add(p);
                }
            }
            item.addProperty("productsCount", count);
            item.add("products", shown);
            item.add("shop", copy(d.getAsJsonObject("shop"), "id", "name", "icons", "logoId"));
            items.add(item);
        }
        return page(items, r);
    }

    // ------------------------------------------------------------ compute and pay

    static JsonObject car(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject o = s.find("orders", "id", r.str("orderId", "-1"));
        if (o == null || id(o, "userId") != id(u, "id")) {
            throw fail("\u8ba2\u5355\u4e0d\u5b58\u5728");
        }
        if (address(s, u, r.lng("addrId", 0)) == null) {
            throw fail("\u6536\u8d27\u5730\u5740\u4e0d\u5b58\u5728"); // "no such address"
        }
        JsonObject result = new JsonObject();
        result.addProperty("car", freight(shop(s, id(o, "shopId")), num(o, "totalMoney")));
        return ok(result);
    }

    /**
     * Fixes how the order is paid: the way (1 at the shop, 2 delivered to addrId), coupons, the cash coupon (up to
     * the order's allowance and the user's coupons), remark and invoice; answers the purse balance and what to pay.
     */
    static JsonObject compute(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject o = mine(s, r, "id");
        if (id(o, "state") != TO_PAY) {
            throw fail("\u8ba2\u5355\u5df2\u652f\u4ed8\u6216\u5df2\u5173\u95ed"); // "paid or closed"
        }
        JsonObject shop = shop(s, id(o, "shopId"));
        int way = r.intg("orderWay", 1);
        o.addProperty("way", way == 2 ? 2 : 1);
        o.remove("address");
        o.addProperty("car", 0);
        if (way == 2) {
            JsonObject a = address(s, u, r.lng("addrId", 0));
            if (a == null) {
                throw fail("\u6536\u8d27\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a"); // "address must not be empty"
            }
            o.add("address", a.deepCopy());
            o.addProperty("car", freight(shop, num(o, "totalMoney")));
        }
        String ids = r.str("deductionIds", "");
        o.addProperty("deductionIds", ids);
        o.addProperty("couponMoney", couponValue(s, u, id(shop, "id"), ids));
        double cash = Math.min(r.dbl("cashPoupon", 0), Math.min(cashAllowance(shop, o), cashCoupons(s, u)));
        o.addProperty("cashPoupon", money(Math.max(0, cash)));
        o.addProperty("remark", r.str("remark", ""));
        o.addProperty("payType", r.intg("payType", 2));
        o.addProperty("isInvo", r.intg("isInvo", 0));
        o.addProperty("invoTitle", r.str("invoTitle", ""));
        o.addProperty("payMoney", payable(s, u, o));
        o.addProperty("computed", true);
        JsonObject result = new JsonObject();
        result.addProperty("balance", balance(u));
        result.addProperty("payMoney", num(o, "payMoney"));
        return ok(result);
    }

    /** The stored UPPER(MD5(pay password)) (as WalletRoutes keeps it), or null when none is set. */
    private static String payHash(JsonObject u) {
        if (u.has("payPassHash")) {
            return u.get("payPassHash").getAsString();
        }
        return u.has("payPassword") ? md5(u.get("payPassword").getAsString()).toUpperCase() : null;
    }

    /**
     * Pays from the purse. validateType 2: validateCode = UPPER(MD5(UPPER(MD5(pay password)) + time)); validateType 1:
     * validateCode = the sound code that wave/send issued for the order (HomeRoutes.waveSent). The order
     * then waits for shipping (delivered), for its code to be used (at the shop, tickets) or is done (quick pay, e-menu).
     */
    static JsonObject pay(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject o = mine(s, r, "id");
        if (id(o, "state") != TO_PAY) {
            throw fail("\u8ba2\u5355\u5df2\u652f\u4ed8\u6216\u5df2\u5173\u95ed");
        }
        int validateType = r.intg("validateType", 0);
        JsonObject sent = s.find("waveSends", "orderId", text(o, "id"));
        if (validateType != 2 && (validateType != 1 || sent == null || !text(sent, "code").equals(r.str("validateCode", "")))) {
            throw fail("\u9a8c\u8bc1\u7801\u9519\u8bef"); // "wrong verification code" (not the sound code issued for the order)
        }
        if (validateType == 2) {
            String hash = payHash(u);
            if (hash == null) {
                throw fail("\u8bf7\u5148\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801"); // "set a pay password first"
            }
            String want = md5(hash + r.str("time", "")).toUpperCase();
            if (!want.equalsIgnoreCase(r.str("validateCode", ""))) {
                throw fail("\u652f\u4ed8\u5bc6\u7801\u9519\u8bef"); // "wrong pay password"
            }
        }
        JsonObject shop = shop(s, id(o, "shopId"));
        double payMoney = o.has("computed") ? num(o, "payMoney") : payable(s, u, o);
        if (payMoney > balance(u)) {
            throw fail("\u4f59\u989d\u4e0d\u8db3"); // "balance too low"
        }
        long now = System.currentTimeMillis();
        u.getAsJsonObject("purse").addProperty("balance", money(balance(u) - payMoney));
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId(s, "trades", "id", 0));
        t.addProperty("userId", id(u, "id"));
        t.addProperty("cate", 1);
        t.addProperty("money", payMoney);
        t.addProperty("inOut", 2);
        t.addProperty("type", 0);
        t.addProperty("name", text(shop, "name"));
        t.addProperty("content", text(shop, "name"));
        t.addProperty("createtime", now);
        t.addProperty("balance", balance(u));
        t.addProperty("orderId", id(o, "id"));
        s.table("trades").add(t);
        for (String one : text(o, "deductionIds").split(",")) {
            for (JsonObject c : coupons(s, u, id(shop, "id"))) {
                if (text(c, "id").equals(one.trim())) {
                    c.addProperty("priceUsed", num(c, "par"));
                }
            }
        }
        if (num(o, "cashPoupon") > 0) {
            JsonObject log = new JsonObject();
            log.addProperty("id", nextId(s, "cashCouponLogs", "id", 0));
            log.addProperty("userId", id(u, "id"));
            log.addProperty("type", 2);
            log.addProperty("count", num(o, "cashPoupon"));
            log.addProperty("surplus", money(cashCoupons(s, u) - num(o, "cashPoupon")));
            log.addProperty("createtime", now);
            log.addProperty("source", 3);
            s.table("cashCouponLogs").add(log);
        }
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (id(p, "type") != QUICK && id(p, "type") != 5) {
                JsonObject g = goods(shop, id(p, "id"));
                g.addProperty("stock", Math.max(0, id(g, "stock") - id(p, "count")));
                g.addProperty("sell", id(g, "sell") + id(p, "count"));
            }
        }
        int type = (int) id(o, "type");
        int state = type == QUICK || type == TOUCH ? DONE : id(o, "way") == 2 ? TO_SHIP : TO_USE;
        o.addProperty("state", state);
        o.addProperty("evaluateState", state == DONE ? 2 : 0);
        if (state == TO_USE) {
            o.addProperty("theCode", code12());
        }
        o.addProperty("payMoney", payMoney);
        o.addProperty("computed", true);
        o.addProperty("payTime", now);
        o.addProperty("isStartAdv", luckyDraw(s, shop));
        if (type == TOUCH) {
            for (JsonElement e : s.table("touches")) {
                JsonObject tch = e.getAsJsonObject();
                if ((',' + text(o, "touchIds") + ',').contains(',' + text(tch, "touchId") + ',')) {
                    tch.addProperty("paid", true);
                    tch.addProperty("orderId", id(o, "id"));
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("balance", balance(u));
        result.addProperty("payMoney", payMoney);
        result.addProperty("isStartAdv", o.get("isStartAdv").getAsBoolean());
        if (o.has("theCode")) {
            result.add("theCode", o.get("theCode"));
        }
        return ok(result);
    }

    /** Whether the shop runs a sign-in activity with places left (its lucky draw follows the payment). */
    private static boolean luckyDraw(StandInServer s, JsonObject shop) {
        for (JsonElement e : s.table("signActs")) {
            JsonObject a = e.getAsJsonObject();
            if (id(a, "shopId") == id(shop, "id") && id(a, "signActEndTime") > System.currentTimeMillis()
                    && id(a, "compCount") < id(a, "totalCount")) {
                return true;
            }
        }
        return false;
    }

    /** O.couponSummary for a shop's cash-coupon allowance over total less the undiscounted part. */
    private static JsonObject summary(StandInServer s, JsonObject u, JsonObject shop, double total, double undiscounted,
                                      boolean useCash) {
        double max = num(shop, "maxCashCoupon");
        double can = money(Math.max(0, Math.min(Math.min(max, cashCoupons(s, u)), total - undiscounted)));
        double off = useCash ? can : 0;
        JsonObject result = new JsonObject();
        result.addProperty("maxUseCashCoupon", max);
        result.addProperty("canUseCashCoupon", can);
        result.addProperty("returnCashCoupon", money((total - off) * num(shop, "coReRate") / 100));
        result.addProperty("discountMoney", off);
        result.addProperty("actualMoney", money(total - off));
        result.add("deductions", deductions(s, u, shop, ""));
        return ok(result);
    }

    /** Quick pay at a shop: what the typed amount (totalMoney, unDisMoney not discounted) comes to. */
    static JsonObject quickPayCash(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        double total = r.dbl("totalMoney", 0), undiscounted = r.dbl("unDisMoney", 0);
        if (total < 0 || undiscounted < 0 || undiscounted > total) {
            throw fail("\u4e0d\u53c2\u4e0e\u4f18\u60e0\u91d1\u989d\u4e0d\u80fd\u5927\u4e8e\u6d88\u8d39\u91d1\u989d"); // "undiscounted > total"
        }
        return summary(s, u, shop(s, r.lng("shopId", 0)), total, undiscounted, r.intg("isUseCashCoupon", 2) == 1);
    }

    private static long midnight(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A ticket's next 30 days: t (midnight), p (price), s (on sale: tickets left). */
    private static JsonArray priceList(JsonObject shop, JsonObject o) {
        JsonObject g = goods(shop, id(o.getAsJsonArray("products").get(0).getAsJsonObject(), "id"));
        JsonArray list = new JsonArray();
        long today = midnight(System.currentTimeMillis());
        for (int i = 0; i < 30; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("t", midnight(today + i * DAY + DAY / 2));
            d.addProperty("p", (long) num(g, "price"));
            d.addProperty("s", id(g, "stock") > 0);
            list.add(d);
        }
        return list;
    }

    /** A ticket order: count tickets for the day ticketUseDate (one of the next 30, not sold out). */
    static JsonObject ticketCash(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject o = mine(s, r, "orderId");
        if (id(o, "type") != TICKET || id(o, "state") != TO_PAY) {
            throw fail("\u8ba2\u5355\u72b6\u6001\u9519\u8bef"); // "wrong order state"
        }
        JsonObject shop = shop(s, id(o, "shopId"));
        JsonObject p = o.getAsJsonArray("products").get(0).getAsJsonObject();
        if (r.lng("prodId", 0) != id(p, "id")) {
            throw fail("\u5546\u54c1\u4e0d\u5b58\u5728");
        }
        JsonObject g = goods(shop, id(p, "id"));
        long date = midnight(r.lng("ticketUseDate", 0));
        long today = midnight(System.currentTimeMillis());
        int count = r.intg("count", 1);
        if (date < today || date > today + 30 * DAY || id(g, "stock") < count || count < 1) {
            throw fail("\u8be5\u65e5\u671f\u95e8\u7968\u5df2\u552e\u5b8c"); // "sold out for that day"
        }
        p.addProperty("count", count);
        o.addProperty("ticketDate", date);
        o.addProperty("totalMoney", money(num(g, "price") * count));
        o.remove("computed");
        return summary(s, u, shop, num(o, "totalMoney"), 0, r.intg("isUseCashCoupon", 2) == 1);
    }

    // ------------------------------------------------------------ states

    private static JsonObject move(StandInServer s, StandInServer.Req r, int from, int to, String refusal) {
        JsonObject o = mine(s, r, "orderId");
        if (id(o, "state") != from) {
            throw fail(refusal);
        }
        o.addProperty("state", to);
        return ok(null);
    }

    /** Confirms receipt (shipped) or the use of the order's code (at the shop): the order is done and can be rated. */
    static JsonObject receipt(StandInServer s, StandInServer.Req r) {
        JsonObject o = mine(s, r, "orderId");
        if (id(o, "state") != SHIPPED && id(o, "state") != TO_USE) {
            throw fail("\u8ba2\u5355\u72b6\u6001\u5df2\u6539\u53d8"); // "order state changed"
        }
        if (id(o, "refundState") == 1) {
            throw fail("\u9000\u6b3e\u5904\u7406\u4e2d"); // "refund in progress"
        }
        o.addProperty("state", DONE);
        o.addProperty("evaluateState", 2);
        return ok(null);
    }

    static JsonObject delete(StandInServer s, StandInServer.Req r) {
        JsonObject o = mine(s, r, "orderId");
        if (id(o, "state") != DONE && id(o, "state") != CLOSED) {
            throw fail("\u53ea\u80fd\u5220\u9664\u5df2\u5b8c\u6210\u6216\u5df2\u5173\u95ed\u7684\u8ba2\u5355"); // "only done or closed"
        }
        o.addProperty("deleted", true);
        return ok(null);
    }

    /** The same goods again as a new order waiting for payment. */
    static JsonObject copyOrder(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject o = mine(s, r, "orderId");
        JsonObject c = newOrder(s, u, id(o, "shopId"), (int) id(o, "type"), o.getAsJsonArray("products").deepCopy(),
                num(o, "totalMoney"));
        c.addProperty("way", id(o, "way"));
        s.table("orders").add(c);
        JsonObject result = new JsonObject();
        result.addProperty("orderId", id(c, "id"));
        return ok(result);
    }

    // ------------------------------------------------------------ refunds and logistics

    private static JsonArray refundLog(JsonObject o) {
        if (!o.has("refunds")) {
            o.add("refunds", new JsonArray());
        }
        return o.getAsJsonArray("refunds");
    }

    private static void logRefund(JsonObject o, int type, int state, double money, String info, int reason, String desc,
                                  String photoIds) {
        JsonArray log = refundLog(o);
        JsonObject e = new JsonObject();
        e.addProperty("refundInfoLogId", id(o, "id") * 100 + log.size() + 1);
        e.addProperty("orderId", id(o, "id"));
        e.addProperty("refundInfoType", type);
        e.addProperty("refundInfoState", state);
        e.addProperty("refundInfoMoney", money);
        e.addProperty("refundInfo", info);
        e.addProperty("refundInfoReason", reason);
        e.addProperty("refundInfoDesc", desc);
        e.addProperty("refundInfoDatetime", System.currentTimeMillis());
        JsonArray photos = new JsonArray();
        for (String id : photoIds.split(",")) {
            if (!id.trim().isEmpty()) {
                JsonObject p = new JsonObject();
                p.addProperty("phoId", Long.parseLong(id.trim()));
                photos.add(p);
            }
        }
        e.add("phoList", photos);
        log.add(e);
    }

    /** A paid order not yet done (and with no refund running) may ask for up to what was paid, for a reason 1..5. */
    static JsonObject refund(StandInServer s, StandInServer.Req r) {
        JsonObject o = mine(s, r, "orderId");
        int state = (int) id(o, "state");
        if (state != TO_SHIP && state != SHIPPED && state != TO_USE) {
            throw fail("\u8be5\u8ba2\u5355\u4e0d\u80fd\u7533\u8bf7\u9000\u6b3e"); // "this order cannot be refunded"
        }
        if (id(o, "refundState") == 1 || id(o, "refundState") == 2) {
            throw fail("\u9000\u6b3e\u5df2\u5728\u5904\u7406\u4e2d"); // "refund already in progress"
        }
        double amount = r.dbl("refundInfoMoney", 0);
        int reason = r.intg("refundInfoReason", 0);
        if (amount <= 0 || amount > num(o, "payMoney")) {
            throw fail("\u9000\u6b3e\u91d1\u989d\u4e0d\u80fd\u8d85\u8fc7\u8ba2\u5355\u91d1\u989d"); // "more than paid"
        }
        if (reason < 1 || reason > 5) {
            throw fail("\u8bf7\u9009\u62e9\u9000\u6b3e\u539f\u56e0"); // "choose a reason"
        }
        o.addProperty("refundState", 1);
        logRefund(o, r.intg("refundInfoType", 1), 1, amount, "\u4e70\u5bb6\u7533\u8bf7\u9000\u6b3e", reason, // "buyer asks for a refund"
                r.str("refundInfoDesc", ""), r.str("refundPhoIds", ""));
        JsonObject reply = ok(null);
        reply.addProperty("message", "\u9000\u6b3e\u7533\u8bf7\u5df2\u63d0\u4ea4"); // "refund request sent"
        return reply;
    }

    static JsonObject refunds(StandInServer s, StandInServer.Req r) {
        JsonObject o = mine(s, r, "orderId");
        JsonObject result = new JsonObject();
        result.add("state", o.get("state"));
        result.addProperty("shopName", text(shop(s, id(o, "shopId")), "name"));
        JsonArray list = new JsonArray();
        JsonArray log = refundLog(o);
        for (int i = log.size() - 1; i >= 0; i--) {
            list.add(log.get(i));
        }
        result.add("detailsList", list);
        return ok(result);
    }

    static JsonObject cancelRefund(StandInServer s, StandInServer.Req r) {
        JsonObject o = mine(s, r, "orderId");
        if (id(o, "refundState") != 1) {
            throw fail("\u6ca1\u6709\u5904\u7406\u4e2d\u7684\u9000\u6b3e"); // "no refund in progress"
        }
        JsonArray log = refundLog(o);
        JsonObject last = log.get(log.size() - 1).getAsJsonObject();
        o.addProperty("refundState", 4);
        logRefund(o, (int) id(last, "refundInfoType"), 4, num(last, "refundInfoMoney"), "\u4e70\u5bb6\u64a4\u9500\u9000\u6b3e", // "buyer withdrew"
                (int) id(last, "refundInfoReason"), text(last, "refundInfoDesc"), "");
        return ok(null);
    }

    /** O.traces of a shipped order (its carrier, waybill and stations). */
    static JsonObject traces(StandInServer s, StandInServer.Req r) {
        JsonObject o = mine(s, r, "orderId");
        if (text(o, "bill").isEmpty()) {
            throw fail("\u6682\u65e0\u7269\u6d41\u4fe1\u606f"); // "no logistics yet"
        }
        JsonObject result = new JsonObject();
        result.addProperty("comName", text(o, "compName"));
        result.addProperty("comPhone", text(o, "comPhone"));
        result.addProperty("birdCode", text(o, "birdCode"));
        result.addProperty("logisticCode", text(o, "bill"));
        result.add("dataList", o.has("traces") ? o.get("traces").deepCopy() : new JsonArray());
        return ok(result);
    }

    /** A rating of a done order (once): it joins the shop's evaluations, which the shop's review list shows. */
    static JsonObject evaluate(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject o = mine(s, r, "orderId");
        if (id(o, "state") != DONE || id(o, "evaluateState") != 2) {
            throw fail("\u8be5\u8ba2\u5355\u4e0d\u80fd\u8bc4\u4ef7"); // "cannot be rated"
        }
        String content = r.str("content", "").trim();
        int score = r.intg("score", 0);
        if (content.isEmpty() || content.length() > 200 || score < 1 || score > 5) {
            throw fail("\u8bc4\u8bba\u5185\u5bb9\u6216\u5206\u6570\u65e0\u6548"); // "invalid content or score"
        }
        JsonObject e = new JsonObject();
        e.addProperty("id", nextId(s, "evaluations", "id", 0));
        e.addProperty("shopId", id(o, "shopId"));
        e.addProperty("orderId", id(o, "id"));
        e.addProperty("userId", id(u, "id"));
        e.addProperty("dateTime", System.currentTimeMillis());
        e.addProperty("score", score);
        e.addProperty("name", text(o.getAsJsonArray("products").get(0).getAsJsonObject(), "name"));
        e.addProperty("anonymous", r.intg("anonymous", 2) == 1);
        e.addProperty("showOrder", r.intg("showOrder", 2) == 1);
        e.addProperty("content", content);
        JsonArray photos = new JsonArray();
        for (String id : r.str("photoIds", "").split(",")) {
            if (!id.trim().isEmpty()) {
                photos.add(Long.parseLong(id.trim()));
            }
        }
        e.add("photos", photos);
        s.table("evaluations").add(e);
        o.addProperty("evaluateState", 1);
        return ok(null);
    }

    // ------------------------------------------------------------ e-menu (touch orders at a table)

    private static JsonObject table(StandInServer s, long shopId, long tableId) {
        JsonObject t = s.find("tables", "id", String.valueOf(tableId));
        if (t == null || id(t, "shopId") != shopId) {
            throw fail("\u684c\u53f7\u4e0d\u5b58\u5728"); // "no such table"
        }
        return t;
    }

    /** R.parseTouchId: the dishes of one round ordered at a table, unpaid until an order for them is paid. */
    static JsonObject createTouch(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject shop = shop(s, r.lng("shopId", 0));
        JsonObject t = table(s, id(shop, "id"), r.lng("tableId", 0));
        JsonArray items = JsonParser.parseString(r.str("products", "[]")).getAsJsonArray();
        if (items.size() == 0) {
            throw fail("\u8d2d\u7269\u8f66\u91cc\u6ca1\u6709\u5546\u54c1"); // "cart is empty"
        }
        JsonArray products = new JsonArray();
        for (JsonElement e : items) {
            JsonObject g = goods(shop, id(e.getAsJsonObject(), "id"));
            JsonObject p = new JsonObject();
            p.add("prodId", g.get("id"));
            p.addProperty("logoId", text(g, "logo"));
            p.add("prodPrice", g.get("price"));
            p.addProperty("count", Math.max(1, id(e.getAsJsonObject(), "count")));
            p.add("prodName", g.get("name"));
            products.add(p);
        }
        JsonObject touch = new JsonObject();
        touch.addProperty("touchId", nextId(s, "touches", "touchId", 300));
        touch.addProperty("userId", id(u, "id"));
        touch.add("shopId", shop.get("id"));
        touch.add("tableId", t.get("id"));
        touch.addProperty("createTime", System.currentTimeMillis());
        touch.addProperty("paid", false);
        touch.add("products", products);
        s.table("touches").add(touch);
        JsonObject result = new JsonObject();
        result.add("touchId", touch.get("touchId"));
        return ok(result);
    }

    private static List<JsonObject> myTouches(StandInServer s, JsonObject u, long shopId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("touches")) {
            JsonObject t = e.getAsJsonObject();
            if (id(t, "userId") == id(u, "id") && (shopId == 0 || id(t, "shopId") == shopId)) {
                list.add(t);
            }
        }
        list.sort((a, b) -> Long.compare(id(b, "createTime"), id(a, "createTime")));
        return list;
    }

    /** T.touches: the user's rounds at a shop, queryType 1 unpaid, 2 paid. */
    static JsonObject touches(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        boolean paid = r.intg("queryType", 1) == 2;
        JsonArray items = new JsonArray();
        for (JsonObject t : myTouches(s, u, r.lng("shopId", 0))) {
            if (t.get("paid").getAsBoolean() == paid) {
                JsonObject table = s.find("tables", "id", text(t, "tableId"));
                JsonObject o = copy(t, "touchId", "tableId", "createTime", "products");
                o.addProperty("tableCode", text(table, "code"));
                o.addProperty("tableName", text(table, "name"));
                items.add(o);
            }
        }
        return page(items, r);
    }

    static JsonObject deleteTouches(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        String ids = ',' + r.str("touchId", "") + ',';
        JsonArray all = s.table("touches");
        int removed = 0;
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject t = all.get(i).getAsJsonObject();
            if (id(t, "userId") == id(u, "id") && ids.contains(',' + text(t, "touchId") + ',')) {
                if (!t.get("paid").getAsBoolean()) {
                    throw fail("\u672a\u652f\u4ed8\u7684\u70b9\u5355\u4e0d\u80fd\u5220\u9664"); // "unpaid rounds cannot be deleted"
                }
                all.remove(i);
                removed++;
            }
        }
        if (removed == 0) {
            throw fail("\u70b9\u5355\u8bb0\u5f55\u4e0d\u5b58\u5728"); // "no such round"
        }
        return ok(null);
    }

    /** One order (type 8, the table's code) for the chosen unpaid rounds; products are the merged dishes sent. */
    static JsonObject submitTouches(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject shop = shop(s, r.lng("shopId", 0));
        JsonObject table = table(s, id(shop, "id"), r.lng("tableId", 0));
        String ids = ',' + r.str("payTouchIds", "") + ',';
        int rounds = 0;
        for (JsonObject t : myTouches(s, u, id(shop, "id"))) {
            if (ids.contains(',' + text(t, "touchId") + ',')) {
                if (t.get("paid").getAsBoolean()) {
                    throw fail("\u70b9\u5355\u5df2\u652f\u4ed8"); // "round already paid"
                }
                rounds++;
            }
        }
        if (rounds == 0 || rounds != r.str("payTouchIds", "").split(",").length) {
            throw fail("\u8bf7\u9009\u62e9\u9700\u8981\u7ed3\u8d26\u7684\u70b9\u5355\u8bb0\u5f55"); // "choose the rounds to pay"
        }
        JsonArray products = new JsonArray();
        double total = 0;
        for (JsonElement e : JsonParser.parseString(r.str("products", "[]")).getAsJsonArray()) {
            JsonObject g = goods(shop, id(e.getAsJsonObject(), "id"));
            JsonObject p = copy(g, "id", "name", "price");
            p.addProperty("logo", text(g, "logo"));
            p.addProperty("count", Math.max(1, id(e.getAsJsonObject(), "count")));
            p.addProperty("type", 1);
            products.add(p);
            total += num(g, "price") * id(p, "count");
        }
        JsonObject o = newOrder(s, u, id(shop, "id"), TOUCH, products, total);
        o.addProperty("way", 1);
        o.add("tableId", table.get("id"));
        o.add("tableCode", table.get("code"));
        o.addProperty("touchIds", r.str("payTouchIds", ""));
        s.table("orders").add(o);
        JsonObject result = new JsonObject();
        result.addProperty("orderId", id(o, "id"));
        return ok(result);
    }

    /** J.touchShops: the shops where the user has ordered at a table. */
    static JsonObject touchShops(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonArray items = new JsonArray();
        List<Long> seen = new ArrayList<Long>();
        for (JsonObject t : myTouches(s, u, 0)) {
            if (seen.contains(id(t, "shopId"))) {
                continue;
            }
            seen.add(id(t, "shopId"));
            JsonObject shop = shop(s, id(t, "shopId"));
            JsonObject o = copy(shop, "id", "name", "score", "icons", "saleStyle");
            o.addProperty("judge", ShopRoutes.reviews(s, text(shop, "id")).size());
            o.addProperty("addr", text(shop, "address"));
            o.add("shopUserId", shop.get("userId"));
            o.addProperty("shopTel", text(shop, "tel"));
            o.addProperty("logoId", id(shop, "logo"));
            items.add(o);
        }
        return page(items, r);
    }

    // ------------------------------------------------------------ receiving addresses

    private static List<JsonObject> myAddresses(StandInServer s, JsonObject u) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("addresses")) {
            if (id(e.getAsJsonObject(), "userId") == id(u, "id")) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> a.get("addrIsDefault").getAsInt() != b.get("addrIsDefault").getAsInt()
                ? b.get("addrIsDefault").getAsInt() - a.get("addrIsDefault").getAsInt()
                : Long.compare(id(b, "addrCreatetime"), id(a, "addrCreatetime")));
        return list;
    }

    /** Addr: the user's addresses, the default one first, then the newest. */
    static JsonObject addresses(StandInServer s, StandInServer.Req r) {
        JsonArray items = new JsonArray();
        for (JsonObject a : myAddresses(s, r.requireUser())) {
            JsonObject o = a.deepCopy();
            for (String k : new String[] {"addrPostcode", "addrAreaCode", "addrTelephone", "addrExtension"}) {
                o.addProperty(k, text(a, k));
            }
            items.add(o);
        }
        return page(items, r);
    }

    /** Adds (at most 15; the first becomes the default) or updates one; the region is named from "regions". */
    static JsonObject saveAddress(StandInServer s, StandInServer.Req r, boolean update) {
        JsonObject u = r.requireUser();
        JsonObject region = s.find("regions", "code", r.str("cityabCode", "0"));
        if (region == null) {
            throw fail("\u8bf7\u9009\u62e9\u6240\u5728\u5730\u533a"); // "choose a region"
        }
        String mobile = r.str("addrMobile", "");
        if (r.str("addrConsignee", "").trim().isEmpty() || r.str("addrStreet", "").trim().isEmpty()
                || !mobile.matches("1\\d{10}")) {
            throw fail("\u6536\u8d27\u4eba\u3001\u624b\u673a\u53f7\u6216\u8be6\u7ec6\u5730\u5740\u65e0\u6548"); // "bad name, mobile or street"
        }
        List<JsonObject> mine = myAddresses(s, u);
        JsonObject a;
        if (update) {
            a = address(s, u, r.lng("addrId", 0));
            if (a == null) {
                throw fail("\u6536\u8d27\u5730\u5740\u4e0d\u5b58\u5728");
            }
        } else {
            if (mine.size() >= 15) {
                throw fail("\u6536\u8d27\u5730\u5740\u6700\u591a\u4e3a15\u6761!"); // "at most 15"
            }
            a = new JsonObject();
            a.addProperty("addrId", nextId(s, "addresses", "addrId", 0));
            a.addProperty("userId", id(u, "id"));
            a.addProperty("addrIsDefault", mine.isEmpty() ? 1 : 0);
            a.addProperty("addrIsUsed", 1);
            a.addProperty("addrCreatetime", System.currentTimeMillis());
            s.table("addresses").add(a);
        }
        a.addProperty("cityabCode", r.lng("cityabCode", 0));
        a.add("cityabCodeName", region.get("name"));
        for (String k : new String[] {"addrStreet", "addrPostcode", "addrConsignee", "addrAreaCode", "addrTelephone",
                "addrExtension", "addrMobile"}) {
            a.addProperty(k, r.str(k, ""));
        }
        return ok(null);
    }

    static JsonObject defaultAddress(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject chosen = address(s, u, r.lng("addrId", 0));
        if (chosen == null) {
            throw fail("\u6536\u8d27\u5730\u5740\u4e0d\u5b58\u5728");
        }
        for (JsonObject a : myAddresses(s, u)) {
            a.addProperty("addrIsDefault", a == chosen ? 1 : 0);
        }
        return ok(null);
    }

    /** Removes one; when it was the default, the newest remaining one becomes the default. */
    static JsonObject removeAddress(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonObject gone = address(s, u, r.lng("addrId", 0));
        if (gone == null) {
            throw fail("\u6536\u8d27\u5730\u5740\u4e0d\u5b58\u5728");
        }
        s.table("addresses").remove(gone);
        List<JsonObject> rest = myAddresses(s, u);
        if (gone.get("addrIsDefault").getAsInt() == 1 && !rest.isEmpty()) {
            rest.get(0).addProperty("addrIsDefault", 1);
        }
        return ok(null);
    }
}
