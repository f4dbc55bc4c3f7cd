// Stand-in for the app's backend server: contacts (follow, fans, block), user pages, nearby and signing
// users, the push token, and the chat relay that the Hyphenate SDK stand-in (stubs/com/hyphenate/chat)
// logs in to, sends through and polls. Keys follow the app's parsers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.copy;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;

final class ContactRoutes {

    /** The relay's codes, as the SDK's EMError numbers them. */
    static final int EM_AUTH_FAILED = 202;
    static final int EM_LOGIN_ANOTHER_DEVICE = 206;
    static final int EM_NOT_LOGGED = 201;
    static final int EM_NO_SUCH_USER = 204;

    private ContactRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/api/usercontacts/query_usercontacts_list.json", r -> contacts(s, r));
        s.route("/api/usercontacts/addcontacts.json", r -> follow(s, r, true));
        s.route("/api/usercontacts/removecontacts.json", r -> follow(s, r, false));
        s.route("/api/usercontacts/changecontactstate.json", r -> shield(s, r));
        s.route("/api/user/lookuserdetails.json", r -> details(s, r));
        s.route("/api/me/query_nearuser_list.json", r -> nearby(s, r));
        s.route("/api/user/query_signuser_list.json", r -> signUsers(s, r));
        s.route("/api/me/updatetoken.json", r -> updateToken(r));
        s.route("/easemob/login", r -> chatLogin(s, r));
        s.route("/easemob/send", r -> chatSend(s, r));
        s.route("/easemob/poll", r -> chatPoll(s, r));
        s.route("/easemob/logout", r -> chatLogout(s, r));
    }

    // ------------------------------------------------------------ contacts

    /** The record of "who" about "whom" in table usercontacts: follow (bool) and contactIsShield (0/1). */
    private static JsonObject relation(StandInServer s, long who, long whom, boolean create) {
        for (JsonElement e : s.table("usercontacts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userId").getAsLong() == who && c.get("contactUserId").getAsLong() == whom) {
                return c;
            }
        }
        if (!create) {
            return null;
        }
        JsonObject c = new JsonObject();
        c.addProperty("userId", who);
        c.addProperty("contactUserId", whom);
        c.addProperty("follow", false);
        c.addProperty("contactIsShield", 0);
        s.table("usercontacts").add(c);
        return c;
    }

    private static boolean follows(JsonObject c) {
        return c != null && c.get("follow").getAsBoolean();
    }

    private static boolean shields(JsonObject c) {
        return c != null && c.get("contactIsShield").getAsInt() == 1;
    }

    private static JsonObject user(StandInServer s, long id) {
        JsonObject u = s.find("users", "id", String.valueOf(id));
        if (u == null) {
            throw new ApiError(CODE_FAIL, "\u7528\u6237\u4e0d\u5b58\u5728"); // "no such user"
        }
        return u;
    }

    /** U.user + lastLoginTime and dis (metres from x/y when both are sent and the user has a position). */
    private static JsonObject userItem(JsonObject u, StandInServer.Req r) {
        JsonObject o = copy(u, "id", "emUsername", "sexCode", "birthday", "name", "signature", "credit", "level", "loginId");
        o.addProperty("logoId", u.has("logo") ? u.get("logo").getAsLong() : 0);
        o.addProperty("lastLoginTime", u.has("lastLoginTime") ? u.get("lastLoginTime").getAsLong() : 0);
        o.addProperty("dis", distance(u, r));
        return o;
    }

    /** The user pages and lists of users send the latitude as x and the longitude as y. */
    private static long distance(JsonObject u, StandInServer.Req r) {
        double lat = r.dbl("x", -1), lng = r.dbl("y", -1);
        if (lat == -1 || lng == -1 || !u.has("lng") || !u.has("lat")) {
            return 0;
        }
        double dx = (u.get("lng").getAsDouble() - lng) * 111320 * Math.cos(Math.toRadians(lat));
        double dy = (u.get("lat").getAsDouble() - lat) * 110540;
        return Math.round(Math.sqrt(dx * dx + dy * dy));
    }

    /** A user's public sign-ins at shops (table signLogs, written by the sign-in calls), latest first. */
    private static JsonArray signs(StandInServer s, long userId) {
        JsonArray signs = new JsonArray();
        JsonArray logs = s.table("signLogs");
        for (int i = logs.size() - 1; i >= 0; i--) {
            JsonObject l = logs.get(i).getAsJsonObject();
            if (l.get("userId").getAsLong() != userId || l.get("public").getAsInt() != 1) {
                continue;
            }
            JsonObject shop = s.find("shops", "name", l.get("shopName").getAsString());
            JsonObject sign = copy(l, "activeId", "activeTypeId");
            sign.add("logUserSignDatetime", l.get("time"));
            sign.add("logUserSignShopName", l.get("shopName"));
            sign.add("logUserSignGetMo", l.get("money"));
            if (shop != null) {
                sign.add("logUserSignShopId", shop.get("id"));
                sign.add("logUserSignShopAdd", shop.get("address"));
                sign.add("lng", shop.get("x"));
                sign.add("lat", shop.get("y"));
            }
            signs.add(sign);
        }
        return signs;
    }

    /** queryType 0: whom I follow; 1: who follows me; 3: whom I blocked. userName narrows by name. */
    static JsonObject contacts(StandInServer s, StandInServer.Req r) {
        long me = r.requireUser().get("id").getAsLong();
        int type = r.intg("queryType", 0);
        String name = r.str("userName", "");
        JsonArray items = new JsonArray();
        for (JsonElement e : s.table("usercontacts")) {
            JsonObject c = e.getAsJsonObject();
            long other;
            if (type == 1) {
                other = c.get("contactUserId").getAsLong() == me && follows(c) ? c.get("userId").getAsLong() : 0;
            } else if (c.get("userId").getAsLong() == me && (type == 3 ? shields(c) : follows(c) && !shields(c))) {
                other = c.get("contactUserId").getAsLong();
            } else {
                other = 0;
            }
            JsonObject u = other > 0 ? s.find("users", "id", String.valueOf(other)) : null;
            if (u != null && u.get("name").getAsString().contains(name)) {
                items.add(userItem(u, r));
            }
        }
        return page(items, r);
    }

    static JsonObject follow(StandInServer s, StandInServer.Req r, boolean on) {
        long me = r.requireUser().get("id").getAsLong();
        long other = user(s, r.lng("contactUserId", 0)).get("id").getAsLong();
        if (other == me) {
            throw new ApiError(CODE_FAIL, "\u4e0d\u80fd\u5173\u6ce8\u81ea\u5df1"); // "cannot follow yourself"
        }
        relation(s, me, other, true).addProperty("follow", on);
        return ok(null);
    }

    static JsonObject shield(StandInServer s, StandInServer.Req r) {
        long me = r.requireUser().get("id").getAsLong();
        long other = user(s, r.lng("contactUserId", 0)).get("id").getAsLong();
        relation(s, me, other, true).addProperty("contactIsShield", r.intg("contactIsShield", 0) == 1 ? 1 : 0);
        return ok(null);
    }

    /**
     * U.userMap and U.userDetail in one map. allStates bits, seen from the caller: 3 I follow them,
     * 1 they follow me, 2 I blocked them, 0 neither follows the other.
     */
    static JsonObject details(StandInServer s, StandInServer.Req r) {
        JsonObject meUser = r.requireUser();
        long me = meUser.get("id").getAsLong();
        JsonObject u = user(s, r.lng("lookUserId", 0));
        long id = u.get("id").getAsLong();
        JsonObject mine = relation(s, me, id, false);
        JsonObject theirs = relation(s, id, me, false);
        int states = (follows(mine) ? 1 << 3 : 0) | (follows(theirs) ? 1 << 1 : 0) | (shields(mine) ? 1 << 2 : 0);
        if (!follows(mine) && !follows(theirs)) {
            states |= 1;
        }
        JsonObject map = userItem(u, r);
        map.add("photoIds", u.has("photoIds") ? u.get("photoIds").deepCopy() : new JsonArray());
        map.addProperty("toSignCount", count(s, "signLogs", id, null));
        map.addProperty("publicSignCount", count(s, "signLogs", id, "public"));
        map.addProperty("toShareCount", count(s, "userShares", id, "shareTo"));
        map.addProperty("activityCount", count(s, "appointments", id, null));
        map.addProperty("createTime", u.has("createTime") ? u.get("createTime").getAsLong() : 0);
        map.addProperty("allStates", states);
        if (id == me) {
            map.add("emPassword", u.get("emPassword"));
        }
        JsonObject result = new JsonObject();
        result.add("map", map);
        return ok(result);
    }

    /** Records of a table by this userId; with key, only those where it is 1 ("public") or present ("shareTo"). */
    private static int count(StandInServer s, String table, long userId, String key) {
        int n = 0;
        for (JsonElement e : s.table(table)) {
            JsonObject o = e.getAsJsonObject();
            boolean keyOk = key == null || (key.equals("public") ? o.has(key) && o.get(key).getAsInt() == 1 : o.has(key));
            n += o.has("userId") && o.get("userId").getAsLong() == userId && keyOk ? 1 : 0;
        }
        return n;
    }

    /** Other users with a position, nearest first; sexCode and age ("min,max") narrow the list. */
    static JsonObject nearby(StandInServer s, StandInServer.Req r) {
        long me = r.requireUser().get("id").getAsLong();
        String sex = r.str("sexCode", "");
        String[] age = r.str("age", "").split(",");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("id").getAsLong() == me || !u.has("lng") || (!sex.isEmpty() && !sex.equals(u.get("sexCode").getAsString()))) {
                continue;
            }
            if (age.length == 2 && u.has("birthday")) {
                int years = age(u.get("birthday").getAsLong());
                if (years < Integer.parseInt(age[0].trim()) || years > Integer.parseInt(age[1].trim())) {
                    continue;
                }
            }
            JsonObject o = userItem(u, r);
            o.add("userSigns", signs(s, u.get("id").getAsLong()));
            found.add(o);
        }
        found.sort((a, b) -> Long.compare(a.get("dis").getAsLong(), b.get("dis").getAsLong()));
        JsonArray items = new JsonArray();
        found.forEach(items::add);
        return page(items, r);
    }

    private static int age(long birthday) {
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? years - 1 : years;
    }

    /**
     * Users with public sign-ins, latest first, with those sign-ins; "line" is the signLastTime of the last
     * user already shown, the next page starts below it.
     */
    static JsonObject signUsers(StandInServer s, StandInServer.Req r) {
        r.requireUser();
        long line = r.lng("line", 0);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonArray signs = signs(s, u.get("id").getAsLong());
            long last = signs.size() == 0 ? 0 : signs.get(0).getAsJsonObject().get("logUserSignDatetime").getAsLong();
            if (signs.size() == 0 || (line > 0 && last >= line)) {
                continue;
            }
            JsonObject o = userItem(u, r);
            o.addProperty("signTimes", signs.size());
            o.addProperty("signLastTime", last);
            o.add("userSigns", signs);
            found.add(o);
        }
        found.sort((a, b) -> Long.compare(b.get("signLastTime").getAsLong(), a.get("signLastTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (int i = 0; i < found.size() && i < Math.max(1, r.intg("limit", 10)); i++) {
            list.add(found.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    /** The push token (the app sends its push tag) is kept on the user, where a push sender would look. */
    static JsonObject updateToken(StandInServer.Req r) {
        r.requireUser().addProperty("pushToken", r.str("token", ""));
        return ok(null);
    }

    // ------------------------------------------------------------ chat relay (Hyphenate stand-in)

    /**
     * Signs a chat account (the user's emUsername/emPassword) in and answers its session token. A
     * session the same account still holds elsewhere is marked replaced: its next poll gets 206.
     */
    static JsonObject chatLogin(StandInServer s, StandInServer.Req r) {
        String name = r.str("username", "");
        JsonObject u = s.find("users", "emUsername", name);
        if (u == null || !u.get("emPassword").getAsString().equals(r.str("password", ""))) {
            throw new ApiError(EM_AUTH_FAILED, "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef"); // "wrong user name or password"
        }
        for (JsonElement e : s.table("chatSessions")) {
            JsonObject old = e.getAsJsonObject();
            if (old.get("username").getAsString().equals(name)) {
                old.addProperty("replaced", true);
            }
        }
        JsonObject session = new JsonObject();
        session.addProperty("token", UUID.randomUUID().toString());
        session.addProperty("username", name);
        session.addProperty("replaced", false);
        s.table("chatSessions").add(session);
        JsonObject result = new JsonObject();
        result.add("token", session.get("token"));
        return ok(result);
    }

    private static JsonObject session(StandInServer s, StandInServer.Req r) {
        JsonObject session = s.find("chatSessions", "token", r.str("token", ""));
        if (session == null) {
            throw new ApiError(EM_NOT_LOGGED, "not logged in");
        }
        if (session.get("replaced").getAsBoolean()) {
            throw new ApiError(EM_LOGIN_ANOTHER_DEVICE, "\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55"); // "signed in elsewhere"
        }
        return session;
    }

    /** Stores a text message for its receiver (an existing chat account), who gets it at the next poll. */
    static JsonObject chatSend(StandInServer s, StandInServer.Req r) {
        String from = session(s, r).get("username").getAsString();
        String to = r.str("to", "");
        if (s.find("users", "emUsername", to) == null) {
            throw new ApiError(EM_NO_SUCH_USER, "no such chat user: " + to);
        }
        JsonObject m = new JsonObject();
        m.addProperty("msgId", s.table("chatMessages").size() + 1);
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("text", r.str("text", ""));
        m.addProperty("time", r.lng("time", System.currentTimeMillis()));
        m.add("attributes", r.has("attributes") ? JsonParser.parseString(r.str("attributes", "{}")) : new JsonObject());
        m.addProperty("delivered", false);
        s.table("chatMessages").add(m);
        JsonObject result = new JsonObject();
        result.add("msgId", m.get("msgId"));
        return ok(result);
    }

    /** The messages waiting for this session's account, each handed out once. */
    static JsonObject chatPoll(StandInServer s, StandInServer.Req r) {
        String me = session(s, r).get("username").getAsString();
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("chatMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("to").getAsString().equals(me) && !m.get("delivered").getAsBoolean()) {
                m.addProperty("delivered", true);
                list.add(copy(m, "msgId", "from", "to", "text", "time", "attributes"));
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    static JsonObject chatLogout(StandInServer s, StandInServer.Req r) {
        JsonObject session = s.find("chatSessions", "token", r.str("token", ""));
        if (session != null) {
            s.table("chatSessions").remove(session);
        }
        return ok(null);
    }
}
