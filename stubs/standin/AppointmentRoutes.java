// Stand-in for the app's backend server: the appointment ("约会") and sign-in activity ("签到") calls of
// ActivityApi and ActivityCommentApi, with the sign statistics (me/query) the sign screens
// ask for. Appointments, sign-ups, favourites, comments, visits, sign activities, reservations,
// sign records and shares are kept in the data tables and change with each call.
// Coordinates: the app sends and reads x/y in one order everywhere, so the points are kept as sent.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.copy;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;

final class AppointmentRoutes {

    private AppointmentRoutes() {
    }

    static final int CLOSED = 0x01, SIGNED_UP = 0x04, FAVOURITE = 0x10, OWNER = 0x20;

    static void register(StandInServer s) {
        String a = "/api/activity/";
        s.route(a + "query_activity_list.json", r -> page(sorted(s, r, mine(s, r, "all")), r));
        s.route(a + "query_userpublish_list.json", r -> page(sorted(s, r, mine(s, r, "user")), r));
        s.route(a + "query_mypublish_list.json", r -> page(sorted(s, r, mine(s, r, "publish")), r));
        s.route(a + "query_myjoin_list.json", r -> page(sorted(s, r, mine(s, r, "join")), r));
        s.route(a + "query_myjoined_list.json", r -> page(sorted(s, r, mine(s, r, "joined")), r));
        s.route(a + "query_myfavorite_list.json", r -> page(sorted(s, r, mine(s, r, "favourite")), r));
        s.route(a + "query_activity.json", r -> detail(s, r));
        s.route(a + "query_citycreditused_index.json", r -> rank(s, r));
        s.route(a + "add.json", r -> add(s, r));
        s.route(a + "update.json", r -> update(s, r));
        s.route(a + "remove.json", r -> owned(s, r, "closed"));
        s.route(a + "delete.json", r -> owned(s, r, "deleted"));
        String j = "/api/activityjoinuser/";
        s.route(j + "query_activityjoinuser_list.json", r -> joinUsers(s, r));
        s.route(j + "addjoinuser.json", r -> join(s, r));
        s.route(j + "removejoinuser.json", r -> leave(s, r, false));
        s.route(j + "delete.json", r -> leave(s, r, true));
        s.route(j + "addjoinuserselected.json", r -> select(s, r, 1));
        s.route(j + "removejoinuserselected.json", r -> select(s, r, 0));
        s.route("/api/activityfavorite/addfavorite.json", r -> favourite(s, r, true));
        s.route("/api/activityfavorite/removefavorite.json", r -> favourite(s, r, false));
        s.route("/api/uservisitor/query_uservisitor_list.json", r -> visitors(s, r));
        s.route("/api/examine/complain_activity.json", r -> complain(s, r, "activity"));
        s.route("/api/examine/complain_sign_activity.json", r -> complain(s, r, "sign"));
        s.route("/api/activitycomment/query_activitycomment_list.json", r -> comments(s, r));
        s.route("/api/activitycomment/addcomment.json", r -> addComment(s, r));
        s.route("/api/activitycomment/removecomment.json", r -> removeComment(s, r));
        s.route("/api/signact/query_list.json", r -> signActs(s, r));
        s.route("/api/signact/query.json", r -> signAct(s, r));
        s.route("/api/shopsignact/query.json", r -> shopSignAct(s, r));
        s.route("/api/agentadvacitve/query.json", r -> adActive(s, r));
        s.route("/api/signact/reserve_sign.json", r -> reserve(s, r));
        s.route("/api/signact/complete_sign.json", r -> complete(s, r));
        s.route("/api/signact/updatepublic.json", r -> setPublic(s, r));
        s.route("/api/me/signact/query_my_list.json", r -> signLogs(s, r, r.requireUser().get("id").getAsLong(), true));
        s.route("/api/user/signact/query_user_list.json", r -> signLogs(s, r, r.lng("queryUserId", 0), false));
        s.route("/api/shopshareact/query_list.json", r -> shareActs(s, r));
        s.route("/api/shopshareact/query.json", r -> shareAct(s, r));
        s.route("/api/shopshareact/share.json", r -> share(s, r));
        s.route("/api/shopshareact/share_callback.json", r -> shareCallback(s, r));
        s.route("/api/shopshareact/query_my_list.json", r -> shares(s, r, r.requireUser().get("id").getAsLong()));
        s.route("/api/shopshareact/query_user_list.json", r -> shares(s, r, r.lng("queryUserId", 0)));
        if (!s.routes.containsKey("/api/me/query.json")) {
            s.route("/api/me/query.json", r -> signStats(s, r));
        }
    }

    // ------------------------------------------------------------ helpers

    static long id(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsLong() : 0;
    }

    static double num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsDouble() : 0;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    static boolean flag(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    static JsonObject user(StandInServer s, long id) {
        JsonObject u = s.find("users", "id", String.valueOf(id));
        return u == null ? new JsonObject() : u;
    }

    static long myId(StandInServer.Req r) {
        JsonObject me = r.user();
        return me == null ? 0 : me.get("id").getAsLong();
    }

    static JsonObject appt(StandInServer s, long id) {
        JsonObject a = s.find("appointments", "id", String.valueOf(id));
        if (a == null || flag(a, "deleted")) {
            throw new ApiError(CODE_FAIL, "\u6d3b\u52a8\u4e0d\u5b58\u5728"); // "no such activity"
        }
        return a;
    }

    /** The record of a user in an array of {userId, ...} records (a sign-up), or null. */
    static JsonObject entry(JsonObject a, String key, long userId) {
        if (a.has(key)) {
            for (JsonElement e : a.getAsJsonArray(key)) {
                if (id(e.getAsJsonObject(), "userId") == userId) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static int age(long birthday) {
        if (birthday <= 0) {
            return 0;
        }
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        return now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
    }

    /** Metres between two points given as (x, y) = (longitude-like, latitude-like) degrees. */
    static int dis(double x1, double y1, double x2, double y2) {
        if ((x1 == 0 && y1 == 0) || (x2 == 0 && y2 == 0)) {
            return 0;
        }
        double dLat = Math.toRadians(y2 - y1), dLng = Math.toRadians(x2 - x1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(y1))
                * Math.cos(Math.toRadians(y2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
    }

    static String name(int code) {
        switch (code) {
            case 4001: return "\u5927\u5403\u5927\u559d";       // eat and drink
            case 4002: return "\u4f11\u95f2\u5a31\u4e50";       // leisure
            case 4003: return "\u65c5\u6e38";                   // travel
            case 5001: return "\u514d\u8d39";                   // free
            case 5002: return "AA\u5236";                       // split the bill
            case 5003: return "\u8d39\u7528\u4e00\u4eba\u627f\u62c5"; // one person pays
            case 6001: return "\u7537";                         // men
            case 6002: return "\u5973";                         // women
            default: return "\u4e0d\u9650";                     // anyone
        }
    }

    /** 1 open, 2 its time has passed, 3 closed by its publisher. */
    static int state(JsonObject a) {
        return flag(a, "closed") ? 3 : id(a, "startDatetime") < System.currentTimeMillis() ? 2 : 1;
    }

    static int allStates(JsonObject a, long me) {
        int states = flag(a, "closed") || state(a) == 2 ? CLOSED : 0;
        JsonObject join = entry(a, "joins", me);
        if (join != null && !flag(join, "cancelled")) {
            states |= SIGNED_UP;
        }
        if (a.has("favorites") && a.getAsJsonArray("favorites").contains(new com.google.gson.JsonPrimitive(me))) {
            states |= FAVOURITE;
        }
        return id(a, "userId") == me ? states | OWNER : states;
    }

    static int count(StandInServer s, String table, String key, long value) {
        int n = 0;
        for (JsonElement e : s.table(table)) {
            n += id(e.getAsJsonObject(), key) == value ? 1 : 0;
        }
        return n;
    }

    static int joinCount(JsonObject a) {
        int n = 0;
        for (JsonElement e : arr(a, "joins")) {
            n += flag(e.getAsJsonObject(), "cancelled") ? 0 : 1;
        }
        return n;
    }

    /** One appointment with the keys of parseAppointmentList/Detail (every string key present). */
    static JsonObject item(StandInServer s, StandInServer.Req r, JsonObject a) {
        JsonObject o = copy(a, "id", "title", "content", "userId", "shopId", "startDatetime", "createDatetime",
                "type", "inviteStyle", "objType", "creditCount", "seeCount");
        JsonObject u = user(s, id(a, "userId"));
        JsonObject shop = s.find("shops", "id", String.valueOf(id(a, "shopId")));
        o.addProperty("loginId", id(a, "userId"));
        o.addProperty("typeName", name((int) id(a, "type")));
        o.addProperty("inviteStyleName", name((int) id(a, "inviteStyle")));
        o.addProperty("objTypeName", name((int) id(a, "objType")));
        o.addProperty("favoriteCount", a.has("favorites") ? a.getAsJsonArray("favorites").size() : 0);
        o.addProperty("replyCount", count(s, "appointmentComments", "activityId", id(a, "id")));
        o.addProperty("shopName", shop == null ? "" : str(shop, "name"));
        o.addProperty("address", shop == null ? "" : str(shop, "address"));
        o.addProperty("nikeName", str(u, "name"));
        o.addProperty("sexCode", str(u, "sexCode"));
        o.addProperty("level", id(u, "level"));
        o.addProperty("signature", str(u, "signature"));
        o.addProperty("birthday", id(u, "birthday"));
        o.addProperty("age", age(id(u, "birthday")));
        o.addProperty("cons", 0);
        o.addProperty("consName", "");
        o.add("point", new JsonArray());
        o.addProperty("logo", String.valueOf(id(u, "logo")));
        o.addProperty("joinCount", joinCount(a));
        o.addProperty("dis", dis(r.dbl("x", 0), r.dbl("y", 0), num(a, "x"), num(a, "y")));
        o.addProperty("state", state(a));
        return o;
    }

    /** The appointments of one list: all open ones (filtered), a user's, or the signed-in user's. */
    static List<JsonObject> mine(StandInServer s, StandInServer.Req r, String list) {
        long me = list.equals("all") ? myId(r) : r.requireUser().get("id").getAsLong();
        long owner = r.lng("activityUserId", 0);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("appointments")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject join = entry(a, "joins", me);
            boolean joined = join != null && !flag(join, "cancelled") && !flag(join, "hidden");
            boolean take;
            switch (list) {
                case "all":
                    take = !flag(a, "closed") && filter(r, "cityId", a) && filter(r, "type", a)
                            && filter(r, "objType", a) && filter(r, "inviteStyle", a);
                    break;
                case "user": take = id(a, "userId") == owner; break;
                case "publish": take = id(a, "userId") == me; break;
                case "join": take = joined && state(a) == 1; break;
                case "joined": take = joined && state(a) != 1; break;
                default: take = a.has("favorites") && a.getAsJsonArray("favorites").contains(
                        new com.google.gson.JsonPrimitive(me));
            }
            if (take && !flag(a, "deleted")) {
                out.add(a);
            }
        }
        return out;
    }

    static boolean filter(StandInServer.Req r, String key, JsonObject a) {
        long want = r.lng(key, 0);
        return want <= 0 || id(a, key) == want;
    }

    /** sortType 1 nearest first, 2 hottest (most viewed and joined) first, else newest first. */
    static JsonArray sorted(StandInServer s, StandInServer.Req r, List<JsonObject> list) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject a : list) {
            items.add(item(s, r, a));
        }
        int sort = r.intg("sortType", 0);
        Comparator<JsonObject> by = sort == 1 ? Comparator.comparingLong(o -> id(o, "dis"))
                : sort == 2 ? Comparator.comparingLong(o -> -(id(o, "seeCount") + id(o, "joinCount")))
                : Comparator.comparingLong(o -> -id(o, "createDatetime"));
        items.sort(by);
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    // ------------------------------------------------------------ appointments

    /** result.map: the appointment and allStates; a first view by someone else counts, and each visit is listed for its publisher. */
    static JsonObject detail(StandInServer s, StandInServer.Req r) {
        long me = r.requireUser().get("id").getAsLong();
        JsonObject a = appt(s, r.lng("activityId", 0));
        long owner = id(a, "userId");
        com.google.gson.JsonPrimitive viewer = new com.google.gson.JsonPrimitive(me);
        if (owner != me && !arr(a, "viewers").contains(viewer)) {
            arr(a, "viewers").add(viewer);
            a.addProperty("seeCount", id(a, "seeCount") + 1);
        }
        if (owner != me) {
            JsonArray visits = s.table("userVisitors");
            for (int i = visits.size() - 1; i >= 0; i--) {
                JsonObject v = visits.get(i).getAsJsonObject();
                if (id(v, "userId") == owner && id(v, "visitorId") == me) {
                    visits.remove(i);
                }
            }
            JsonObject v = new JsonObject();
            v.addProperty("userId", owner);
            v.addProperty("visitorId", me);
            v.addProperty("time", System.currentTimeMillis());
            visits.add(v);
        }
        JsonObject map = item(s, r, a);
        map.addProperty("allStates", allStates(a, me));
        JsonObject result = new JsonObject();
        result.add("map", map);
        return ok(result);
    }

    /** The rank today's open appointments of the city would give this credit (1 = top). */
    static JsonObject rank(StandInServer s, StandInServer.Req r) {
        r.requireUser();
        long credit = r.lng("credit", 0), city = r.lng("cityId", 0);
        int index = 1;
        for (JsonElement e : s.table("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (state(a) == 1 && !flag(a, "deleted") && id(a, "cityId") == city && id(a, "creditCount") > credit) {
                index++;
            }
        }
        JsonObject map = new JsonObject();
        map.addProperty("index", index);
        JsonObject result = new JsonObject();
        result.add("map", map);
        return ok(result);
    }

    /** Publishing spends the credit it offers from the publisher's credit. */
    static JsonObject add(StandInServer s, StandInServer.Req r) {
        JsonObject me = r.requireUser();
        String title = r.str("activityTitle", "").trim();
        int credit = r.intg("activityCreditCount", 0);
        long start = r.lng("activityStartDatetimeMillis", 0);
        if (title.isEmpty() || r.str("activityContent", "").trim().isEmpty()) {
            throw new ApiError(CODE_FAIL, "\u6d3b\u52a8\u6807\u9898\u548c\u8bf4\u660e\u4e0d\u80fd\u4e3a\u7a7a"); // title and text needed
        }
        if (start <= System.currentTimeMillis()) {
            throw new ApiError(CODE_FAIL, "\u6d3b\u52a8\u65f6\u95f4\u4e0d\u80fd\u65e9\u4e8e\u73b0\u5728"); // time before now
        }
        if (s.find("shops", "id", r.str("shopId", "")) == null) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u9009\u62e9\u5546\u5bb6"); // choose a shop
        }
        spend(me, credit);
        long id = 600;
        for (JsonElement e : s.table("appointments")) {
            id = Math.max(id, id(e.getAsJsonObject(), "id"));
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", id + 1);
        a.addProperty("title", title);
        a.addProperty("content", r.str("activityContent", ""));
        a.add("userId", me.get("id"));
        a.addProperty("shopId", r.lng("shopId", 0));
        a.addProperty("cityId", r.lng("cityId", 0));
        a.addProperty("startDatetime", start);
        a.addProperty("createDatetime", System.currentTimeMillis());
        a.addProperty("type", r.intg("activityType", 4001));
        a.addProperty("inviteStyle", r.intg("activityInviteStyle", 5001));
        a.addProperty("objType", r.intg("activityObjType", 6003));
        a.addProperty("creditCount", credit);
        a.addProperty("seeCount", 0);
        a.addProperty("x", r.dbl("x", 0));
        a.addProperty("y", r.dbl("y", 0));
        s.table("appointments").add(a);
        JsonObject result = new JsonObject();
        result.addProperty("activityId", id + 1);
        return ok(result);
    }

    static void spend(JsonObject me, int credit) {
        if (credit > id(me, "credit")) {
            throw new ApiError(CODE_FAIL, "\u4fe1\u7528\u503c\u4e0d\u8db3"); // not enough credit
        }
        me.addProperty("credit", id(me, "credit") - credit);
    }

    static JsonObject ownedBy(StandInServer s, StandInServer.Req r) {
        JsonObject me = r.requireUser();
        JsonObject a = appt(s, r.lng("activityId", 0));
        if (id(a, "userId") != id(me, "id")) {
            throw new ApiError(CODE_FAIL, "\u53ea\u80fd\u7ba1\u7406\u81ea\u5df1\u53d1\u5e03\u7684\u6d3b\u52a8"); // only your own
        }
        return a;
    }

    static JsonObject update(StandInServer s, StandInServer.Req r) {
        JsonObject a = ownedBy(s, r);
        if (flag(a, "closed")) {
            throw new ApiError(CODE_FAIL, "\u6d3b\u52a8\u5df2\u5173\u95ed"); // closed
        }
        int add = r.intg("addCreditCount", 0);
        spend(r.user(), add);
        a.addProperty("title", r.str("activityTitle", str(a, "title")));
        a.addProperty("content", r.str("activityContent", str(a, "content")));
        a.addProperty("creditCount", id(a, "creditCount") + add);
        return ok(null);
    }

    /** remove.json closes an appointment; delete.json takes an ended or closed one off the lists. */
    static JsonObject owned(StandInServer s, StandInServer.Req r, String mark) {
        JsonObject a = ownedBy(s, r);
        if (mark.equals("deleted") && state(a) == 1) {
            throw new ApiError(CODE_FAIL, "\u6b63\u5728\u8fdb\u884c\u7684\u6d3b\u52a8\u4e0d\u80fd\u5220\u9664"); // still running
        }
        a.addProperty(mark, true);
        return ok(null);
    }

    // ------------------------------------------------------------ sign-ups, favourites, visitors

    static JsonObject joinUsers(StandInServer s, StandInServer.Req r) {
        r.requireUser();
        JsonArray list = new JsonArray();
        JsonObject a = appt(s, r.lng("activityId", 0));
        for (JsonElement e : arr(a, "joins")) {
            JsonObject j = e.getAsJsonObject();
            if (flag(j, "cancelled")) {
                continue;
            }
            JsonObject u = user(s, id(j, "userId"));
            JsonObject o = new JsonObject();
            o.add("activityId", a.get("id"));
            o.add("userId", j.get("userId"));
            o.add("loginId", j.get("userId"));
            o.add("joinUserCreatetime", j.get("time"));
            o.addProperty("joinUserIsSelected", id(j, "selected"));
            o.addProperty("userName", str(u, "name"));
            o.addProperty("userLogoId", id(u, "logo"));
            o.addProperty("userBirthday", id(u, "birthday"));
            o.addProperty("userSexCode", str(u, "sexCode"));
            o.addProperty("userPhone", str(u, "phone"));
            o.addProperty("state", state(a));
            list.add(o);
        }
        return page(list, r);
    }

    static JsonObject join(StandInServer s, StandInServer.Req r) {
        long me = r.requireUser().get("id").getAsLong();
        JsonObject a = appt(s, r.lng("activityId", 0));
        if (id(a, "userId") == me) {
            throw new ApiError(CODE_FAIL, "\u4e0d\u80fd\u62a5\u540d\u81ea\u5df1\u53d1\u5e03\u7684\u6d3b\u52a8"); // own activity
        }
        if (state(a) != 1) {
            throw new ApiError(CODE_FAIL, "\u6d3b\u52a8\u5df2\u7ed3\u675f"); // over
        }
        String sex = str(user(s, me), "sexCode");
        if ((id(a, "objType") == 6001 && !sex.equals("10001")) || (id(a, "objType") == 6002 && !sex.equals("10002"))) {
            throw new ApiError(CODE_FAIL, "\u8be5\u6d3b\u52a8\u53ea\u9650" + name((int) id(a, "objType")) + "\u6027\u62a5\u540d");
        }
        JsonObject j = entry(a, "joins", me);
        if (j != null && !flag(j, "cancelled")) {
            throw new ApiError(CODE_FAIL, "\u60a8\u5df2\u62a5\u540d"); // already
        }
        if (j == null) {
            j = new JsonObject();
            j.addProperty("userId", me);
            arr(a, "joins").add(j);
        }
        j.remove("cancelled");
        j.remove("hidden");
        j.addProperty("selected", 0);
        j.addProperty("time", System.currentTimeMillis());
        return ok(null);
    }

    /** removejoinuser cancels a sign-up; activityjoinuser/delete takes it off the user's own lists. */
    static JsonObject leave(StandInServer s, StandInServer.Req r, boolean hide) {
        long me = r.requireUser().get("id").getAsLong();
        JsonObject a = appt(s, r.lng("activityId", 0));
        JsonObject j = entry(a, "joins", me);
        if (j == null || flag(j, hide ? "hidden" : "cancelled")) {
            throw new ApiError(CODE_FAIL, "\u60a8\u672a\u62a5\u540d\u8be5\u6d3b\u52a8"); // not signed up
        }
        j.addProperty(hide ? "hidden" : "cancelled", true);
        return ok(null);
    }

    static JsonObject select(StandInServer s, StandInServer.Req r, int selected) {
        JsonObject a = ownedBy(s, r);
        JsonObject j = entry(a, "joins", r.lng("joinUserId", 0));
        if (j == null || flag(j, "cancelled")) {
            throw new ApiError(CODE_FAIL, "\u8be5\u7528\u6237\u672a\u62a5\u540d"); // not signed up
        }
        j.addProperty("selected", selected);
        return ok(null);
    }

    static JsonObject favourite(StandInServer s, StandInServer.Req r, boolean add) {
        long me = r.requireUser().get("id").getAsLong();
        JsonArray favs = arr(appt(s, r.lng("activityId", 0)), "favorites");
        com.google.gson.JsonPrimitive mine = new com.google.gson.JsonPrimitive(me);
        if (favs.contains(mine) == add) {
            throw new ApiError(CODE_FAIL, add ? "\u5df2\u6536\u85cf" : "\u672a\u6536\u85cf"); // already / not favoured
        }
        if (add) {
            favs.add(mine);
        } else {
            favs.remove(mine);
        }
        return ok(null);
    }

    static JsonObject visitors(StandInServer s, StandInServer.Req r) {
        long me = r.requireUser().get("id").getAsLong();
        JsonArray list = new JsonArray();
        JsonArray visits = s.table("userVisitors");
        for (int i = visits.size() - 1; i >= 0; i--) {
            JsonObject v = visits.get(i).getAsJsonObject();
            if (id(v, "userId") != me) {
                continue;
            }
            JsonObject u = user(s, id(v, "visitorId"));
            JsonObject o = copy(u, "id", "name", "phone", "sexCode", "signature", "credit", "birthday");
            o.add("visitorId", v.get("visitorId"));
            o.add("visitorCreatetime", v.get("time"));
            o.add("loginId", u.get("id"));
            o.addProperty("email", "");
            o.addProperty("logoId", String.valueOf(id(u, "logo")));
            o.addProperty("age", age(id(u, "birthday")));
            list.add(o);
        }
        return page(list, r);
    }

    static JsonObject complain(StandInServer s, StandInServer.Req r, String kind) {
        JsonObject me = r.requireUser();
        if (r.str("content", "").trim().isEmpty()) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u586b\u5199\u4e3e\u62a5\u5185\u5bb9"); // give a reason
        }
        JsonObject c = new JsonObject();
        c.addProperty("kind", kind);
        c.add("userId", me.get("id"));
        c.addProperty("activityId", r.lng("activityId", 0));
        c.addProperty("type", r.intg("type", 0));
        c.addProperty("content", r.str("content", ""));
        c.addProperty("phoIds", r.str("phoIds", ""));
        s.table("complaints").add(c);
        return ok(null);
    }

    // ------------------------------------------------------------ comments

    static JsonObject comments(StandInServer s, StandInServer.Req r) {
        r.requireUser();
        long activity = r.lng("activityId", 0);
        JsonArray list = new JsonArray();
        JsonArray all = s.table("appointmentComments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (id(c, "activityId") != activity) {
                continue;
            }
            JsonObject u = user(s, id(c, "userId"));
            JsonObject o = new JsonObject();
            o.add("aComtId", c.get("aComtId"));
            o.add("aComtContent", c.get("content"));
            o.add("aComtUserId", c.get("userId"));
            o.add("aComtCreatetime", c.get("time"));
            o.addProperty("userName", str(u, "name"));
            o.addProperty("userLogoId", id(u, "logo"));
            o.addProperty("aComtReplyUserId", id(c, "replyUserId"));
            o.addProperty("replayUserName", str(user(s, id(c, "replyUserId")), "name"));
            list.add(o);
        }
        JsonObject reply = page(list, r);
        reply.getAsJsonObject("result").addProperty("count", list.size());
        return reply;
    }

    static JsonObject addComment(StandInServer s, StandInServer.Req r) {
        JsonObject me = r.requireUser();
        JsonObject a = appt(s, r.lng("activityId", 0));
        String text = r.str("comtContent", "");
        if (text.trim().isEmpty()) {
            throw new ApiError(CODE_FAIL, "\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9"); // empty comment
        }
        long id = 0;
        for (JsonElement e : s.table("appointmentComments")) {
            id = Math.max(id, id(e.getAsJsonObject(), "aComtId"));
        }
        JsonObject c = new JsonObject();
        c.addProperty("aComtId", id + 1);
        c.add("activityId", a.get("id"));
        c.add("userId", me.get("id"));
        c.addProperty("content", text);
        c.addProperty("replyUserId", r.lng("comtReplyUserId", 0));
        c.addProperty("time", System.currentTimeMillis());
        s.table("appointmentComments").add(c);
        return ok(null);
    }

    static JsonObject removeComment(StandInServer s, StandInServer.Req r) {
        long me = r.requireUser().get("id").getAsLong();
        JsonArray all = s.table("appointmentComments");
        for (int i = 0; i < all.size(); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (id(c, "aComtId") == r.lng("comtId", -1)) {
                if (id(c, "userId") != me) {
                    throw new ApiError(CODE_FAIL, "\u53ea\u80fd\u5220\u9664\u81ea\u5df1\u7684\u8bc4\u8bba"); // only your own
                }
                all.remove(i);
                return ok(null);
            }
        }
        throw new ApiError(CODE_FAIL, "\u8bc4\u8bba\u4e0d\u5b58\u5728"); // no such comment
    }

    // ------------------------------------------------------------ sign-in activities

    static JsonObject act(StandInServer s, long signActId, long forId) {
        for (JsonElement e : s.table("signActs")) {
            JsonObject a = e.getAsJsonObject();
            if ((signActId > 0 && id(a, "signActId") == signActId) || (signActId <= 0 && id(a, "agAcInId") == forId)) {
                return a;
            }
        }
        throw new ApiError(CODE_FAIL, "\u7b7e\u5230\u6d3b\u52a8\u4e0d\u5b58\u5728"); // no such sign activity
    }

    static int signsToday(StandInServer s, long userId, long act) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        int n = 0;
        for (JsonElement e : s.table("signLogs")) {
            JsonObject l = e.getAsJsonObject();
            n += id(l, "userId") == userId && id(l, "activeId") == act && id(l, "time") >= day.getTimeInMillis() ? 1 : 0;
        }
        return n;
    }

    /** A district code (350203) lies in its city's code (350200) and its province's (350000). */
    static boolean inArea(String code, String area) {
        String prefix = area.replaceAll("(00)+$", "");
        return code.startsWith(prefix) || area.startsWith(code);
    }

    static double rate(JsonObject a) {
        return num(a, "totalCount") <= 0 ? 0 : 100.0 * id(a, "compCount") / num(a, "totalCount");
    }

    /** The keys of parseSignActivityList (and, with more, parseSignActivityDetail). */
    static JsonObject actItem(StandInServer s, JsonObject a) {
        JsonObject shop = s.find("shops", "id", String.valueOf(id(a, "shopId")));
        JsonObject o = copy(a, "signActId", "shopId", "signActTypeId", "signActPhoId", "signActOtPhId",
                "signActMaxMo", "signActLimitSex", "signActStartTime", "signActEndTime", "signActCreatetime");
        o.add("signActForId", a.get("agAcInId"));
        o.addProperty("signActTitle", str(a, "title"));
        o.addProperty("signActName", shop == null ? str(a, "sponsor") : str(shop, "name"));
        o.addProperty("signActAddress", shop == null ? "" : str(shop, "address"));
        o.add("signActCompCount", a.get("compCount"));
        o.addProperty("signActComp", rate(a));
        o.addProperty("state", id(a, "signActEndTime") < System.currentTimeMillis() ? 2 : 1);
        return o;
    }

    static JsonObject signActs(StandInServer s, StandInServer.Req r) {
        String area = r.str("areaCode", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("signActs")) {
            JsonObject a = e.getAsJsonObject();
            if (inArea(str(a, "areaCode"), area)) {
                list.add(actItem(s, a));
            }
        }
        return page(list, r);
    }

    static JsonObject signAct(StandInServer s, StandInServer.Req r) {
        JsonObject a = act(s, r.lng("signActId", 0), r.lng("signActForId", 0));
        JsonObject o = actItem(s, a);
        JsonObject shop = s.find("shops", "id", String.valueOf(id(a, "shopId")));
        o.addProperty("signActIntro", str(a, "intro"));
        o.addProperty("lng", shop == null ? 0 : num(shop, "y")); // shop records keep x = latitude, y = longitude
        o.addProperty("lat", shop == null ? 0 : num(shop, "x"));
        o.add("eachDay", a.get("eachDay"));
        o.add("totalUseCount", a.get("totalCount"));
        o.addProperty("signActUrl", s.baseUrl() + "/app/acoSignDetail.html?signActInId=" + id(a, "signActId"));
        o.add("phoIds", a.has("phoIds") ? a.get("phoIds") : new JsonArray());
        JsonArray users = new JsonArray();
        for (JsonElement e : s.table("signLogs")) {
            JsonObject l = e.getAsJsonObject();
            if (id(l, "activeId") == id(a, "agAcInId") && users.size() < 3) {
                JsonObject u = new JsonObject();
                u.addProperty("logoId", id(user(s, id(l, "userId")), "logo"));
                users.add(u);
            }
        }
        o.add("signUserList", users);
        o.addProperty("signActRule", a.has("rule") ? a.get("rule").toString() : "[]");
        return ok(o);
    }

    /** A shop's sign activity as parseSignActivityInfo reads it. */
    static JsonObject shopSignAct(StandInServer s, StandInServer.Req r) {
        long me = r.requireUser().get("id").getAsLong();
        JsonObject a = act(s, r.lng("id", 0), 0);
        JsonObject sh = s.find("shops", "id", String.valueOf(id(a, "shopId")));
        JsonObject o = new JsonObject();
        o.add("id", a.get("signActId"));
        o.add("shopId", a.get("shopId"));
        o.add("signActInMaxGiMo", a.get("signActMaxMo"));
        o.add("signActInMinGiMo", a.get("money"));
        o.add("signActInStartTime", a.get("signActStartTime"));
        o.add("signActInEndTime", a.get("signActEndTime"));
        o.add("signActInLimitSex", a.get("signActLimitSex"));
        o.add("signActInCount", a.get("totalCount"));
        o.add("signActInCompCount", a.get("compCount"));
        o.addProperty("signActInComp", rate(a));
        o.addProperty("signActInName", str(a, "title"));
        o.addProperty("signActInIntro", str(a, "intro"));
        o.add("signActInPhoId", a.get("signActPhoId"));
        o.addProperty("sponsor", sh == null ? str(a, "sponsor") : str(sh, "name"));
        o.addProperty("signAddress", sh == null ? "" : str(sh, "address"));
        o.addProperty("x", sh == null ? 0 : num(sh, "x"));
        o.addProperty("y", sh == null ? 0 : num(sh, "y"));
        o.addProperty("isUserSign", signsToday(s, me, id(a, "agAcInId")) > 0);
        o.addProperty("agAcInRule", a.has("rule") ? a.get("rule").toString() : "");
        o.add("phoIds", a.has("phoIds") ? a.get("phoIds") : new JsonArray());
        return ok(o);
    }

    /** The sponsor's ("agent") activity behind a sign activity, as parseAdInfo reads it. */
    static JsonObject adActive(StandInServer s, StandInServer.Req r) {
        r.requireUser();
        JsonObject a = act(s, 0, r.lng("id", 0));
        JsonObject o = new JsonObject();
        o.add("id", a.get("agAcInId"));
        o.add("agAcInPhoId", a.get("signActPhoId"));
        o.addProperty("agentId", id(a, "shopId"));
        o.addProperty("agAcInUrl", s.baseUrl() + "/app/acoSignDetail.html?signActInId=" + id(a, "signActId"));
        o.addProperty("agAcInName", str(a, "sponsor"));
        o.add("agAcInCreatetime", a.get("signActCreatetime"));
        o.add("agAcInStartTime", a.get("signActStartTime"));
        o.add("agAcInEndTime", a.get("signActEndTime"));
        o.add("agAcInMinGiMo", a.get("money"));
        o.add("agAcInMaxGiMo", a.get("signActMaxMo"));
        o.add("agAcInCompCount", a.get("compCount"));
        JsonObject shop = s.find("shops", "id", String.valueOf(id(a, "shopId")));
        o.addProperty("agAcInAddress", shop == null ? "" : str(shop, "address"));
        o.addProperty("agAcInCompRate", rate(a));
        o.add("shopId", a.get("shopId"));
        return ok(o);
    }

    /**
     * A sign-in starts with a reservation: the first running sign activity of the shop behind the sound code
     * heard (else of the user's district) that the user may still sign today. Its money is fixed then.
     */
    static JsonObject reserve(StandInServer s, StandInServer.Req r) {
        JsonObject me = r.requireUser();
        long myId = id(me, "id");
        String area = r.str("areaCode", ""), code = r.str("hardEquiId", "");
        JsonObject found = null;
        boolean used = false;
        for (int i = 0; found == null && i < 2 * s.table("signActs").size(); i++) { // the shop of the code heard first
            JsonObject a = s.table("signActs").get(i % s.table("signActs").size()).getAsJsonObject();
            boolean here = i < s.table("signActs").size() ? !code.isEmpty() && code.equals(str(a, "waveCode"))
                    : !area.isEmpty() && area.equals(str(a, "areaCode"));
            if (!here || id(a, "signActEndTime") < System.currentTimeMillis() || id(a, "compCount") >= id(a, "totalCount")) {
                continue;
            }
            int sex = (int) id(a, "signActLimitSex");
            if ((sex == 2 && !str(me, "sexCode").equals("10002")) || (sex == 3 && !str(me, "sexCode").equals("10001"))) {
                continue;
            }
            if (signsToday(s, myId, id(a, "agAcInId")) >= Math.max(1, id(a, "eachDay"))) {
                used = true;
                continue;
            }
            found = a;
        }
        if (found == null) {
            throw new ApiError(CODE_FAIL, used ? "\u4eca\u5929\u5df2\u7b7e\u5230\uff0c\u660e\u5929\u518d\u6765\u5427" // signed today
                    : "\u9644\u8fd1\u6682\u65e0\u7b7e\u5230\u6d3b\u52a8"); // no sign activity here
        }
        JsonArray reserves = s.table("signReserves");
        JsonObject res = new JsonObject();
        res.addProperty("reserveId", 9000 + reserves.size() + 1);
        res.addProperty("userId", myId);
        res.add("agAcInId", found.get("agAcInId"));
        res.add("money", found.get("money"));
        reserves.add(res);
        JsonObject o = new JsonObject();
        o.add("agAcinId", found.get("agAcInId"));
        o.add("signType", found.get("signActTypeId"));
        o.add("phoId", found.get("signActPhoId"));
        o.add("otPhoId", found.get("signActOtPhId"));
        o.addProperty("acInUrl", s.baseUrl() + "/app/acoSignDetail.html?signActInId=" + id(found, "signActId"));
        o.add("money", found.get("money"));
        o.addProperty("agAcInName", str(found, "sponsor"));
        o.addProperty("nextSingTime", System.currentTimeMillis() + 24L * 3600 * 1000);
        o.addProperty("signShareUrl", s.baseUrl() + "/app/acoSignDetail.html?signActInId=" + id(found, "signActId"));
        o.addProperty("isShake", false);
        o.add("reserveId", res.get("reserveId"));
        o.addProperty("questionType", found.has("question") ? found.getAsJsonObject("question").get("type").getAsInt() : 0);
        if (found.has("question")) {
            o.add("question", found.getAsJsonObject("question"));
        }
        return ok(o);
    }

    /**
     * Completing a reservation records the sign-in and pays its money into the user's purse. It needs the
     * proof of presence the sign screens pass on: the device code heard (hardEquiId) or the order paid.
     */
    static JsonObject complete(StandInServer s, StandInServer.Req r) {
        JsonObject me = r.requireUser();
        JsonObject res = s.find("signReserves", "reserveId", r.str("reserveId", ""));
        boolean present = r.has("hardEquiId") || r.lng("orderId", 0) > 0; // a code heard there or an order paid
        if (res == null || id(res, "userId") != id(me, "id") || id(res, "agAcInId") != r.lng("agAcinId", -1)
                || flag(res, "done") || !present) {
            throw new ApiError(CODE_FAIL, "\u7b7e\u5230\u5931\u8d25"); // sign-in failed
        }
        JsonObject a = act(s, 0, id(res, "agAcInId"));
        res.addProperty("done", true);
        a.addProperty("compCount", id(a, "compCount") + 1);
        WalletRoutes.setBalance(me, WalletRoutes.balance(me) + num(res, "money"));
        JsonObject shop = s.find("shops", "id", String.valueOf(id(a, "shopId")));
        JsonObject log = new JsonObject();
        log.addProperty("logUserSignId", 7000 + s.table("signLogs").size() + 1);
        log.add("userId", me.get("id"));
        log.add("activeId", a.get("agAcInId"));
        log.addProperty("shopName", shop == null ? str(a, "sponsor") : str(shop, "name"));
        log.addProperty("time", System.currentTimeMillis());
        log.add("money", res.get("money"));
        log.add("activeTypeId", a.get("signActTypeId"));
        log.addProperty("public", r.intg("isPublic", 2));
        s.table("signLogs").add(log);
        JsonObject result = new JsonObject();
        result.add("logId", log.get("logUserSignId"));
        return ok(result);
    }

    /** state 1 shows a sign record on the user's public page, 2 hides it. */
    static JsonObject setPublic(StandInServer s, StandInServer.Req r) {
        JsonObject me = r.requireUser();
        JsonObject log = s.find("signLogs", "logUserSignId", r.str("signActId", ""));
        if (log == null || id(log, "userId") != id(me, "id")) {
            throw new ApiError(CODE_FAIL, "\u7b7e\u5230\u8bb0\u5f55\u4e0d\u5b58\u5728"); // no such record
        }
        log.addProperty("public", r.intg("state", 2));
        return ok(null);
    }

    static JsonObject signLogs(StandInServer s, StandInServer.Req r, long userId, boolean own) {
        r.requireUser();
        JsonArray list = new JsonArray();
        JsonArray logs = s.table("signLogs");
        for (int i = logs.size() - 1; i >= 0; i--) {
            JsonObject l = logs.get(i).getAsJsonObject();
            if (id(l, "userId") != userId || (!own && id(l, "public") != 1)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("logUserSignId", l.get("logUserSignId"));
            o.add("activeId", l.get("activeId"));
            o.add("logUserSignShopName", l.get("shopName"));
            o.add("logUserSignDatetime", l.get("time"));
            o.add("logUserSignGetMo", l.get("money"));
            o.add("activeTypeId", l.get("activeTypeId"));
            o.add("logUserIdPublic", l.get("public"));
            list.add(o);
        }
        return page(list, r);
    }

    // ------------------------------------------------------------ shop share activities

    static JsonObject shareItem(StandInServer s, JsonObject a) {
        JsonObject shop = s.find("shops", "id", String.valueOf(id(a, "shopId")));
        JsonObject o = copy(a, "id", "shopId", "shopShAcInGiMo", "shopShAcInEachGiMo", "shopShAcInCreatetime",
                "shopShAcInStartTime", "shopShAcInEndTime", "shopShAcInTitle", "shopShAcInCount");
        int given = count(s, "userShares", "actId", id(a, "id"));
        o.addProperty("shopShAcInGiCount", given);
        o.addProperty("shopShAcInUsedMo", given * num(a, "shopShAcInEachGiMo"));
        o.addProperty("shopShAcInSurCount", Math.max(0, id(a, "shopShAcInCount") - given));
        o.addProperty("shopShAcInCompRate", id(a, "shopShAcInCount") <= 0 ? 0 : 100.0 * given / id(a, "shopShAcInCount"));
        o.addProperty("shopName", shop == null ? "" : str(shop, "name"));
        o.addProperty("shopAddress", shop == null ? "" : str(shop, "address"));
        o.addProperty("logoId", shop == null ? 0 : id(shop, "logo"));
        o.addProperty("state", id(a, "shopShAcInEndTime") < System.currentTimeMillis() ? 2 : 1);
        return o;
    }

    /** A district's share activities; showHistory 1 also lists ended ones; order 1 richest reward first. */
    static JsonObject shareActs(StandInServer s, StandInServer.Req r) {
        String area = r.str("areaCode", "");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("shopShareActs")) {
            JsonObject a = e.getAsJsonObject();
            boolean running = id(a, "shopShAcInEndTime") >= System.currentTimeMillis();
            if (inArea(str(a, "areaCode"), area) && (running || r.intg("showHistory", 0) == 1)) {
                items.add(shareItem(s, a));
            }
        }
        if (r.intg("order", 0) == 1) {
            items.sort(Comparator.comparingDouble(o -> -num(o, "shopShAcInEachGiMo")));
        }
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        return page(list, r);
    }

    static JsonObject shareActOf(StandInServer s, long id) {
        JsonObject a = s.find("shopShareActs", "id", String.valueOf(id));
        if (a == null) {
            throw new ApiError(CODE_FAIL, "\u5206\u4eab\u6d3b\u52a8\u4e0d\u5b58\u5728"); // no such share activity
        }
        return a;
    }

    static JsonObject shareAct(StandInServer s, StandInServer.Req r) {
        r.requireUser();
        return ok(copy(shareItem(s, shareActOf(s, r.lng("id", 0))), "id", "shopShAcInTitle", "shopName", "shopAddress"));
    }

    /** A share record for the signed-in user: the page to share and its id for the callback. */
    static JsonObject share(StandInServer s, StandInServer.Req r) {
        JsonObject me = r.requireUser();
        JsonObject a = shareActOf(s, r.lng("id", 0));
        if (id(a, "shopShAcInEndTime") < System.currentTimeMillis()) {
            throw new ApiError(CODE_FAIL, "\u6d3b\u52a8\u5df2\u7ed3\u675f"); // over
        }
        JsonArray shares = s.table("userShares");
        JsonObject sh = new JsonObject();
        sh.addProperty("shareId", 9500 + shares.size() + 1);
        sh.add("userId", me.get("id"));
        sh.add("actId", a.get("id"));
        sh.addProperty("time", System.currentTimeMillis());
        sh.addProperty("money", 0);
        shares.add(sh);
        JsonObject result = new JsonObject();
        result.addProperty("shareUrl", s.baseUrl() + "/app/activityShopDetail.html?shopShAcInId=" + id(a, "id")
                + "&shareId=" + id(sh, "shareId"));
        result.add("shareId", sh.get("shareId"));
        return ok(result);
    }

    /** The first report of a done share pays the activity's reward per share into the purse. */
    static JsonObject shareCallback(StandInServer s, StandInServer.Req r) {
        JsonObject me = r.requireUser();
        JsonObject sh = s.find("userShares", "shareId", r.str("shareId", ""));
        if (sh == null || id(sh, "userId") != id(me, "id")) {
            throw new ApiError(CODE_FAIL, "\u5206\u4eab\u8bb0\u5f55\u4e0d\u5b58\u5728"); // no such share
        }
        if (!sh.has("shareTo")) {
            double reward = num(shareActOf(s, id(sh, "actId")), "shopShAcInEachGiMo");
            sh.addProperty("money", reward);
            WalletRoutes.setBalance(me, WalletRoutes.balance(me) + reward);
        }
        sh.addProperty("shareTo", r.intg("shareTo", 0));
        return ok(null);
    }

    static JsonObject shares(StandInServer s, StandInServer.Req r, long userId) {
        r.requireUser();
        JsonArray list = new JsonArray();
        JsonArray all = s.table("userShares");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject sh = all.get(i).getAsJsonObject();
            if (id(sh, "userId") != userId) {
                continue;
            }
            JsonObject o = shareItem(s, shareActOf(s, id(sh, "actId")));
            o.add("shopShAcInId", o.remove("id"));
            o.add("userShareCreatetime", sh.get("time"));
            o.addProperty("userShareClCount", sh.has("shareTo") ? 1 : 0);
            o.add("userShareGiMo", sh.get("money"));
            list.add(o);
        }
        return page(list, r);
    }

    // ------------------------------------------------------------ sign statistics

    static JsonObject signStats(StandInServer s, StandInServer.Req r) {
        long me = r.requireUser().get("id").getAsLong();
        long signs = 0, shares = 0;
        double signMoney = 0, shareMoney = 0;
        for (JsonElement e : s.table("signLogs")) {
            JsonObject l = e.getAsJsonObject();
            if (id(l, "userId") == me) {
                signs++;
                signMoney += num(l, "money");
            }
        }
        for (JsonElement e : s.table("userShares")) {
            JsonObject sh = e.getAsJsonObject();
            if (id(sh, "userId") == me && sh.has("shareTo")) {
                shares++;
                shareMoney += num(sh, "money");
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("toSignCount", signs);
        result.addProperty("toSignMoney", signMoney);
        result.addProperty("toShareCount", shares);
        result.addProperty("toShareMoney", shareMoney);
        return ok(result);
    }
}
