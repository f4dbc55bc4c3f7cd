// Stand-in for the app's backend server: the account calls (UserApi2). The SMS and voice codes
// it would send are kept in the store's "smsOutbox" table, where a test reads them as the user reads the message.
// Covers the secret key and SMS signs, SMS login, register, password reset, third-party login, bind / unbind /
// rebind of the phone, profile, photos and push token, user details (user/login.json is StartRoutes',
// the image upload WalletRoutes'). Calls that other areas also use are added only when no other routes file has them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.copy;
import static standin.StandInServer.md5;
import static standin.StandInServer.ok;

final class AccountRoutes {

    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/api/user/query_sys_secretkey.json", r -> secretKey(s));
        s.route("/api/user/login_sms.json", r -> sendCode(s, r, "login", true, true));
        s.route("/api/user/regist_sms.json", r -> sendCode(s, r, "regist", true, false));
        s.route("/api/user/findpass_sms.json", r -> sendCode(s, r, "findpass", false, true));
        s.route("/api/user/bindphone_sms.json", r -> sendCode(s, r, "bindphone", false, false));
        s.route("/api/user/unbindphone_sms.json", r -> sendCode(s, r, "unbindphone", false, true));
        s.route("/api/user/login_validate.json", r -> loginByCode(s, r));
        s.route("/api/user/regist_validate.json", r -> validate(s, r, "regist"));
        s.route("/api/user/findpass_validate.json", r -> validate(s, r, "findpass"));
        s.route("/api/user/bindphone_validate.json", r -> validate(s, r, "bindphone"));
        s.route("/api/user/unbindphone_validate.json", r -> validate(s, r, "unbindphone"));
        s.route("/api/user/regist.json", r -> regist(s, r));
        s.route("/api/user/findpass.json", r -> findPass(s, r));
        s.route("/api/user/bindphone.json", r -> bindPhone(s, r));
        s.route("/api/user/rebindphone.json", r -> rebindPhone(s, r));
        s.route("/api/user/other_login_check.json", r -> otherLogin(s, r));
        s.route("/api/me/update.json", r -> update(r));
        s.route("/api/me/updatePhoto.json", r -> updatePhotos(r));
        if (!s.routes.containsKey("/api/me/querycredit.json")) {
            s.route("/api/me/querycredit.json", r -> ok(copy(r.requireUser(), "credit", "id", "name")));
        }
        if (!s.routes.containsKey("/api/me/updatetoken.json")) {
            s.route("/api/me/updatetoken.json", r -> updateToken(r));
        }
        if (!s.routes.containsKey("/api/user/lookuserdetails.json")) {
            s.route("/api/user/lookuserdetails.json", r -> userDetails(s, r));
        }
    }

    static ApiError fail(String message) {
        return new ApiError(CODE_FAIL, message);
    }

    static JsonObject userByPhone(StandInServer s, String phone) {
        return phone.isEmpty() ? null : s.find("users", "phone", phone);
    }

    // ------------------------------------------------------------ SMS codes

    /** J.secretKey: a fresh 32-character key, remembered with its serverTime for the SMS sign. */
    static JsonObject secretKey(StandInServer s) {
        JsonObject k = new JsonObject();
        k.addProperty("secretKey", md5(UUID.randomUUID().toString()));
        k.addProperty("serverTime", System.currentTimeMillis());
        JsonArray keys = s.table("secretKeys");
        keys.add(k);
        while (keys.size() > 20) {
            keys.remove(0);
        }
        return ok(k.deepCopy());
    }

    /** smsSign = MD5(phone + key[14:24] + "ZS" + key[7:23] + time), with the key issued at that serverTime. */
    static void checkSmsSign(StandInServer s, StandInServer.Req r, String phone) {
        String time = r.str("time", "");
        for (JsonElement e : s.table("secretKeys")) {
            String key = e.getAsJsonObject().get("secretKey").getAsString();
            if (e.getAsJsonObject().get("serverTime").getAsString().equals(time)
                    && md5(phone + key.substring(14, 24) + "ZS" + key.substring(7, 23) + time).equalsIgnoreCase(r.str("smsSign", ""))) {
                return;
            }
        }
        throw fail("\u77ed\u4fe1\u7b7e\u540d\u9519\u8bef"); // "bad SMS sign"
    }

    /**
     * Sends (stores) a 6-digit code for one purpose. registered: the phone must belong to an account (login,
     * password reset, unbind), else it must belong to none (register, bind).
     */
    static JsonObject sendCode(StandInServer s, StandInServer.Req r, String purpose, boolean signed, boolean registered) {
        String phone = r.str("phone", "").trim();
        if (!phone.matches("1\\d{10}")) {
            throw fail("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801"); // "enter a valid phone number"
        }
        if (signed) {
            checkSmsSign(s, r, phone);
        }
        if (purpose.equals("bindphone")) {
            r.requireUser();
        }
        JsonObject owner = userByPhone(s, phone);
        if (registered && owner == null) {
            throw fail("\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c"); // "this phone is not registered"
        }
        if (!registered && owner != null) {
            throw fail("\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c"); // "this phone is already registered"
        }
        JsonArray outbox = s.table("smsOutbox");
        for (int i = outbox.size() - 1; i >= 0; i--) {
            JsonObject m = outbox.get(i).getAsJsonObject();
            if (m.get("phone").getAsString().equals(phone) && m.get("purpose").getAsString().equals(purpose)) {
                outbox.remove(i);   // a new code replaces the one sent before
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("phone", phone);
        m.addProperty("purpose", purpose);
        m.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        m.addProperty("voice", r.intg("sendType", 0) == 1);
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("validated", false);
        outbox.add(m);
        return ok(null);
    }

    static JsonObject message(StandInServer s, String phone, String purpose) {
        for (JsonElement e : s.table("smsOutbox")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("phone").getAsString().equals(phone) && m.get("purpose").getAsString().equals(purpose)) {
                return m;
            }
        }
        return null;
    }

    /** Checks the code sent to phone for purpose; the phone then counts as verified for that purpose. */
    static JsonObject validate(StandInServer s, StandInServer.Req r, String purpose) {
        String phone = r.str("phone", "").trim();
        JsonObject m = message(s, phone, purpose);
        if (m == null || !m.get("code").getAsString().equals(r.str("code", "").trim())) {
            throw fail("\u9a8c\u8bc1\u7801\u9519\u8bef"); // "wrong code"
        }
        m.addProperty("validated", true);
        return ok(null);
    }

    /** Uses up the verified code of phone for purpose; refuses when the phone was not verified. */
    static void useVerified(StandInServer s, String phone, String purpose) {
        JsonObject m = message(s, phone, purpose);
        if (m == null || !m.get("validated").getAsBoolean()) {
            throw fail("\u8bf7\u5148\u9a8c\u8bc1\u624b\u673a\u53f7"); // "verify the phone first"
        }
        s.table("smsOutbox").remove(m);
    }

    // ------------------------------------------------------------ accounts

    /** J.loginUser for a verified login code: the phone and password hash the app then logs in with. */
    static JsonObject loginByCode(StandInServer s, StandInServer.Req r) {
        validate(s, r, "login");
        String phone = r.str("phone", "").trim();
        useVerified(s, phone, "login");
        JsonObject u = userByPhone(s, phone);
        JsonObject user = copy(u, "loginId", "phone");
        user.addProperty("password", StandInServer.pwHash(u));
        user.addProperty("isFirstLogin", false);
        JsonObject result = new JsonObject();
        result.add("userId", u.get("id"));
        result.add("user", user);
        return ok(result);
    }

    static JsonObject newUser(StandInServer s, String phone, String loginPrefix, String pwHash) {
        long id = 10000;
        for (JsonElement e : s.table("users")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
        }
        id++;
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("phone", phone);
        u.addProperty("loginId", phone.isEmpty() ? loginPrefix + id : phone);
        u.addProperty("pwHash", pwHash.toUpperCase());
        u.addProperty("name", "");
        u.addProperty("sexCode", "");
        u.addProperty("signature", "");
        u.addProperty("logo", 0);
        u.addProperty("emUsername", "u" + id);
        u.addProperty("emPassword", "em" + id);
        u.addProperty("credit", 0);
        u.addProperty("level", 0);
        u.addProperty("hasPayPassword", false);
        u.add("photoIds", new JsonArray());
        u.addProperty("createTime", System.currentTimeMillis());
        s.table("users").add(u);
        return u;
    }

    /** J.userId: a new account for a phone verified by its register code. */
    static JsonObject regist(StandInServer s, StandInServer.Req r) {
        String phone = r.str("phone", "").trim();
        if (userByPhone(s, phone) != null) {
            throw fail("\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c"); // "this phone is already registered"
        }
        if (r.str("password", "").length() != 32) {
            throw fail("\u8bf7\u8bbe\u7f6e\u5bc6\u7801"); // "set a password"
        }
        useVerified(s, phone, "regist");
        JsonObject result = new JsonObject();
        result.add("userId", newUser(s, phone, "", r.str("password", "")).get("id"));
        return ok(result);
    }

    static JsonObject findPass(StandInServer s, StandInServer.Req r) {
        String phone = r.str("phone", "").trim();
        JsonObject u = userByPhone(s, phone);
        if (u == null || r.str("password", "").length() != 32) {
            throw fail("\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c"); // "this phone is not registered"
        }
        useVerified(s, phone, "findpass");
        u.addProperty("pwHash", r.str("password", "").toUpperCase());
        return ok(null);
    }

    /** Binds a verified phone to the account userId (a third-party account sets its password with it). */
    static JsonObject bindPhone(StandInServer s, StandInServer.Req r) {
        String phone = r.str("phone", "").trim();
        JsonObject u = s.find("users", "id", r.str("userId", ""));
        if (u == null) {
            throw new ApiError(StandInServer.CODE_NOT_LOGGED, "\u8bf7\u5148\u767b\u5f55"); // "please log in first"
        }
        JsonObject owner = userByPhone(s, phone);
        if (owner != null && owner != u) {
            throw fail("\u8be5\u624b\u673a\u53f7\u5df2\u7ed1\u5b9a\u5176\u4ed6\u8d26\u53f7"); // "the phone is bound to another account"
        }
        useVerified(s, phone, "bindphone");
        u.addProperty("phone", phone);
        if (r.has("password")) {
            u.addProperty("pwHash", r.str("password", "").toUpperCase());
        }
        return ok(null);
    }

    /** Moves the account from its verified old phone to a verified new one. */
    static JsonObject rebindPhone(StandInServer s, StandInServer.Req r) {
        String oldPhone = r.str("oldPhone", "").trim();
        String newPhone = r.str("newPhone", "").trim();
        JsonObject u = s.find("users", "id", r.str("userId", ""));
        if (u == null || !u.get("phone").getAsString().equals(oldPhone)) {
            throw fail("\u539f\u624b\u673a\u53f7\u4e0d\u6b63\u786e"); // "the old phone is wrong"
        }
        if (userByPhone(s, newPhone) != null) {
            throw fail("\u8be5\u624b\u673a\u53f7\u5df2\u7ed1\u5b9a\u5176\u4ed6\u8d26\u53f7"); // "the phone is bound to another account"
        }
        useVerified(s, oldPhone, "unbindphone");
        useVerified(s, newPhone, "bindphone");
        u.addProperty("phone", newPhone);
        return ok(null);
    }

    /**
     * J.userSummary for a WeChat (type 2) or QQ (type 1) account: validate = MD5(id + "www.shop-sample.example" + time).
     * The first sign-in makes an account without a phone, named and gendered as the platform reports.
     */
    static JsonObject otherLogin(StandInServer s, StandInServer.Req r) {
        String openId = r.str("id", "");
        String type = r.str("type", "");
        if (openId.isEmpty() || !md5(openId + "www.shop-sample.example" + r.str("time", "")).equalsIgnoreCase(r.str("validate", ""))) {
            throw fail("\u6388\u6743\u4fe1\u606f\u65e0\u6548"); // "invalid authorisation"
        }
        JsonObject u = null;
        for (JsonElement e : s.table("users")) {
            JsonObject o = e.getAsJsonObject();
            if (openId.equals(o.has("openId") ? o.get("openId").getAsString() : null) && type.equals(o.get("openType").getAsString())) {
                u = o;
            }
        }
        if (u == null) {
            u = newUser(s, "", type.equals("1") ? "qq_" : "wx_", md5(UUID.randomUUID().toString()));
            u.addProperty("openId", openId);
            u.addProperty("openType", type);
            u.addProperty("name", r.str("nickname", ""));
            u.addProperty("sexCode", r.str("sex", ""));
            u.addProperty("headUrl", r.str("head", ""));
        }
        JsonObject user = copy(u, "loginId");
        user.add("photoId", u.get("logo"));
        user.add("userId", u.get("id"));
        user.addProperty("password", StandInServer.pwHash(u));
        JsonObject result = new JsonObject();
        result.add("user", user);
        return ok(result);
    }

    // ------------------------------------------------------------ profile

    static JsonObject update(StandInServer.Req r) {
        JsonObject u = r.requireUser();
        for (String k : new String[] {"name", "sexCode", "signature"}) {
            if (r.params.containsKey(k)) {
                u.addProperty(k, r.params.get(k));
            }
        }
        if (r.lng("logo", 0) > 0) {
            u.addProperty("logo", r.lng("logo", 0));
        }
        if (r.lng("birthday", 0) > 0) {
            u.addProperty("birthday", r.lng("birthday", 0));
        }
        return ok(null);
    }

    /** ids: the whole photo list, comma-separated; the first is the avatar. */
    static JsonObject updatePhotos(StandInServer.Req r) {
        JsonObject u = r.requireUser();
        JsonArray ids = new JsonArray();
        for (String id : r.str("ids", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        u.add("photoIds", ids);
        u.addProperty("logo", ids.size() > 0 ? ids.get(0).getAsLong() : 0);
        return ok(null);
    }

    static JsonObject updateToken(StandInServer.Req r) {
        r.requireUser().addProperty("pushToken", r.str("token", ""));
        return ok(null);
    }

    /** U.userMap union U.userDetail: result.map of the user lookUserId. */
    static JsonObject userDetails(StandInServer s, StandInServer.Req r) {
        JsonObject u = s.find("users", "id", r.str("lookUserId", ""));
        if (u == null) {
            throw fail("\u7528\u6237\u4e0d\u5b58\u5728"); // "no such user"
        }
        JsonObject map = copy(u, "id", "loginId", "name", "sexCode", "birthday", "emUsername", "signature", "credit",
                "level", "createTime", "photoIds");
        map.add("logoId", u.get("logo"));
        map.addProperty("allStates", 0);
        JsonObject result = new JsonObject();
        result.add("map", map);
        return ok(result);
    }
}
