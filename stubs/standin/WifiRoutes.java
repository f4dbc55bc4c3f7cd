// Stand-in for the campus WiFi portal that WifiAuthenticator logs into: the router query (auth1.example), the
// wifidog gateway (192.168.255.1:2060), the carriers' login servers (CMCC/CQWLAN, CQ Unicom, Haikou CMCC,
// ChinaNet, Ruijie) and the connectivity check (www.baidu.com, portal-check). One device stands behind the
// portal: until one of the logins lets it through ("wifiOnline" holds who did), the check is sent on to the
// portal's login page; after that it answers as the open internet does.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import static standin.StandInServer.fail;
import static standin.StandInServer.md5;
import static standin.StandInServer.raw;
import static standin.StandInServer.redirect;

final class WifiRoutes {

    private WifiRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/", r -> check(s, r));
        s.route("/portal/login.html", r -> loginPage(s));
        s.route("/queryrouter/", r -> router(s, r));
        s.route("/wifidog/about", r -> html("<html><body><h2>WiFiDog</h2><ul><li>Node ID: " + gateway(s).get("nodeId").getAsString() + "</ul></body></html>"));
        s.route("/portal/gw_info.html", r -> html("<HTML><HEAD><TITLE>gw_info</TITLE></HEAD><BODY><center><h1>"
                + gateway(s).get("nodeId").getAsString() + "<h1></center></BODY></HTML>"));
        s.route("/9wifi/", r -> gatewayAuth(s, r));
        s.route("/wifidog/auth", r -> tokenAuth(s, r));
        s.route("/CQWLAN/LoginServlet", r -> carrierLogin(s, r, "cmcc"));
        s.route("/LoginServlet", r -> carrierLogin(s, r, "unicom"));
        s.route("/wifidog/login", r -> carrierLogin(s, r, "portal"));
        s.route("/app.jsp", r -> chinaNet(s, r));
        s.route("/xauth/api/ruijie/login.json", r -> ruijie(s, r));
    }

    private static StandInServer.Raw html(String text) {
        return raw("text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject gateway(StandInServer s) {
        return s.table("wifiGateway").get(0).getAsJsonObject();
    }

    private static String g(StandInServer s, String key) {
        return gateway(s).get(key).getAsString();
    }

    static boolean online(StandInServer s) {
        return s.table("wifiOnline").size() > 0;
    }

    private static void letThrough(StandInServer s, String by, String who) {
        JsonObject o = new JsonObject();
        o.addProperty("by", by);
        o.addProperty("who", who);
        s.table("wifiOnline").add(o);
    }

    /** The connectivity check; with appfauth = md5(today) it is the portal's open login. */
    static Object check(StandInServer s, StandInServer.Req r) {
        if (r.has("appfauth")) {
            if (r.str("appfauth", "").equals(md5(new SimpleDateFormat("yyyyMMdd").format(new Date())))) {
                letThrough(s, "open", "");
                return html("<html>ok</html>");
            }
            return html("<html>fail</html>");
        }
        if (online(s)) {
            return html("<html><head><title>\u767e\u5ea6\u4e00\u4e0b\uff0c\u4f60\u5c31\u77e5\u9053</title></head><body>\u767e\u5ea6\u4e00\u4e0b</body></html>");
        }
        return redirect("http://192.168.255.1:2060/portal/login.html?wlanacname=" + g(s, "nodeId") + "&sessionkey=" + g(s, "sessionkey")
                + "&clientkey=" + g(s, "clientkey") + "&clientid=" + g(s, "clientid") + "&devid=" + g(s, "devid") + "&vlan=" + g(s, "vlan")
                + "&loggerId=" + g(s, "nodeId"));
    }

    /** The portal's login page: its form's hidden inputs name the gateway and the session. */
    static Object loginPage(StandInServer s) {
        return html("<html><body><form method=\"post\"><input type=\"hidden\" name=\"wlanacname\" value=\"" + g(s, "nodeId")
                + "\"/><input type=\"hidden\" name=\"sessionkey\" value=\"" + g(s, "sessionkey") + "\"/>"
                + "<input type=\"text\" name=\"phoneNo\"/></form></body></html>");
    }

    /** {authType, Mid, AuthUrl[, Uid, Pass]} of the router serving the SSID. */
    static Object router(StandInServer s, StandInServer.Req r) {
        JsonObject router = s.find("wifiRouters", "ssid", r.str("ssid", ""));
        if (router == null) {
            return fail(404, "unknown router");
        }
        return StandInServer.copy(router, "authType", "Mid", "AuthUrl", "Uid", "Pass");
    }

    static Object gatewayAuth(StandInServer s, StandInServer.Req r) {
        if (!r.str("gw_id", "").equals(g(s, "nodeId")) || !r.has("ip")) {
            return html("<html>\u6ca1\u6709\u627e\u5230IP\u5730\u5740</html>"); // "IP address not found"
        }
        letThrough(s, "gateway", r.str("ip", ""));
        return html("<html>\u8ba4\u8bc1\u6210\u529f</html>"); // "authenticated"
    }

    /** wifidog token "t5_<ms>_<account>": the account must be one of the app's users. */
    static Object tokenAuth(StandInServer s, StandInServer.Req r) {
        String[] token = r.str("token", "").split("_", 3);
        String account = token.length == 3 ? token[2] : "";
        boolean known = false;
        for (JsonElement e : s.table("users")) {
            JsonObject u = e.getAsJsonObject();
            known |= account.equals(u.get("phone").getAsString()) || account.equals(u.get("loginId").getAsString());
        }
        if (known && token[0].equals("t5")) {
            letThrough(s, "token", account);
        }
        return html("Auth: " + (known ? 1 : 0));
    }

    /** A carrier's form login (username/staticusername/phoneNo and password) against its accounts. */
    static Object carrierLogin(StandInServer s, StandInServer.Req r, String carrier) {
        String user = r.str("username", r.str("staticusername", r.str("phoneNo", "")));
        String pw = r.str("password", r.str("staticpassword", ""));
        for (JsonElement e : s.table("wifiCarrierUsers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("username").getAsString().equals(user) && a.get("password").getAsString().equals(pw)) {
                for (JsonElement o : s.table("wifiOnline")) {
                    if (o.getAsJsonObject().get("who").getAsString().equals(user)) {
                        return html("<html>\u7528\u6237\u5df2\u5728\u7ebf</html>"); // "user already online"
                    }
                }
                letThrough(s, carrier, user);
                return html("<html>\u7528\u6237\u767b\u5f55\u6210\u529f</html>"); // "login succeeded"
            }
        }
        return html("<html>\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef</html>"); // "wrong user name or password"
    }

    /** ChinaNet: verifycode = md5(sessionkey-1008-username-1-clientkey-secret-mac) of this gateway's session. */
    static Object chinaNet(StandInServer s, StandInServer.Req r) {
        StringBuilder mac = new StringBuilder();
        for (String part : g(s, "clientid").split(",")) {
            String hex = Integer.toHexString(Integer.parseInt(part));
            mac.append(mac.length() == 0 ? "" : ":").append(hex.equals("0") ? "00" : hex);
        }
        String want = md5(g(s, "sessionkey") + "-1008-" + r.str("username", "") + "-1-" + g(s, "clientkey") + "-"
                + g(s, "chinaNetSecret") + "-" + mac);
        if (!want.equalsIgnoreCase(r.str("verifycode", ""))) {
            return html("fail");
        }
        letThrough(s, "chinanet", r.str("username", ""));
        return html("ok");
    }

    static Object ruijie(StandInServer s, StandInServer.Req r) {
        JsonObject reply = new JsonObject();
        boolean ok = g(s, "sessionkey").equals(r.str("sessionkey", ""));
        if (ok) {
            letThrough(s, "ruijie", r.str("wlanacname", ""));
        }
        reply.addProperty("success", ok);
        return reply;
    }
}
