// Stand-in for the app's backend server: the chat calls. The HTTP chat API on ServerConfig.baseUrl
// (chat/send, chat/recent/list, chat/user/list, file/upload, file/download; envelope {"ret":0,"retInfo":..}
// with the payload at the top level, the caller known by the chat sid of its IM frame login), the legacy
// chat file service /cimls/service/UserFileUpload|UserFileDownload (by the login's sessionId; the upload
// answers var cimdataXML='{"code":0,"message":"<file id>"}') and service/HttpService getUserStatus.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.CODE_NOT_LOGGED;
import static standin.StandInServer.ok;

final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/api/chat/send.json", r -> send(s, r));
        s.route("/api/chat/recent/list.json", r -> recents(s, r));
        s.route("/api/chat/user/list.json", r -> history(s, r));
        s.route("/api/file/upload.json", r -> chatUpload(s, r));
        s.route("/api/file/download.json", r -> file(s, r.str("filePath", "")));
        s.route("/cimls/service/UserFileUpload", r -> legacyUpload(s, r));
        s.route("/cimls/service/UserFileDownload", r -> legacyDownload(s, r));
        s.route("/api/service/HttpService", r -> userStatus(s, r));
    }

    static JsonObject ret(int code, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", code);
        o.addProperty("retInfo", info);
        return o;
    }

    /** The user id of a chat sid (from the IM frame login), 0 when unknown. */
    static long chatUser(StandInServer s, String sid) {
        JsonObject session = s.find("chatSessions", "sid", sid);
        return session == null ? 0 : session.get("userId").getAsLong();
    }

    /** Stores a message of the HTTP chat and tells the recipient's IM connection. */
    static long post(StandInServer s, long from, long to, String msgContent) {
        JsonObject m = new JsonObject();
        synchronized (s.data) {
            JsonArray all = s.table("chatMessages");
            long id = 1;
            for (JsonElement e : all) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
            }
            m.addProperty("id", id);
            m.addProperty("channel", "http");
            m.addProperty("sendUserId", from);
            m.addProperty("recvUserId", to);
            m.addProperty("msgType", 101);
            m.addProperty("msgContent", msgContent);
            m.addProperty("sendTime", System.currentTimeMillis());
            m.addProperty("waterMark", id);
            all.add(m);
        }
        ChatSocketServer chat = ChatSocketServer.of(s);
        if (chat != null) {
            chat.notifyNewMessages(to);
        }
        return m.get("id").getAsLong();
    }

    static JsonObject send(StandInServer s, StandInServer.Req r) {
        long from = chatUser(s, r.str("sid", ""));
        if (from == 0) {
            return ret(CODE_NOT_LOGGED, "\u4f1a\u8bdd\u5df2\u5931\u6548"); // "session expired"
        }
        long to = r.lng("recvUserId", 0);
        if (s.find("users", "id", String.valueOf(to)) == null) {
            return ret(CODE_FAIL, "\u7528\u6237\u4e0d\u5b58\u5728"); // "no such user"
        }
        if (!r.has("msgContent")) {
            return ret(CODE_FAIL, "\u6d88\u606f\u4e3a\u7a7a"); // "empty message"
        }
        post(s, from, to, r.str("msgContent", ""));
        return ret(0, "");
    }

    /** The HTTP chat messages to me above the water mark, one entry per sender. */
    static JsonObject recents(StandInServer s, StandInServer.Req r) {
        long me = chatUser(s, r.str("sid", ""));
        if (me == 0) {
            return ret(CODE_NOT_LOGGED, "\u4f1a\u8bdd\u5df2\u5931\u6548");
        }
        long mark = r.lng("waterMark", 0);
        Map<Long, JsonObject> bySender = new HashMap<Long, JsonObject>();
        JsonArray recents = new JsonArray();
        for (JsonElement e : s.table("chatMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("channel").getAsString().equals("http") || m.get("recvUserId").getAsLong() != me
                    || m.get("waterMark").getAsLong() <= mark) {
                continue;
            }
            long from = m.get("sendUserId").getAsLong();
            JsonObject recent = bySender.get(from);
            if (recent == null) {
                recent = new JsonObject();
                recent.addProperty("userId", me);
                recent.addProperty("friendId", String.valueOf(from));
                recent.addProperty("unreadNum", 0);
                recent.addProperty("ackTime", 0);
                recent.addProperty("type", 1);
                bySender.put(from, recent);
                recents.add(recent);
            }
            recent.addProperty("unreadNum", recent.get("unreadNum").getAsInt() + 1);
            recent.addProperty("lastTime", m.get("sendTime").getAsLong());
            recent.addProperty("waterMark", m.get("waterMark").getAsLong());
        }
        JsonObject o = ret(0, "");
        o.add("recents", recents);
        return o;
    }

    /** A friend's HTTP chat messages to me sent after minTime, oldest first, at most limit. */
    static JsonObject history(StandInServer s, StandInServer.Req r) {
        long me = chatUser(s, r.str("sid", ""));
        if (me == 0) {
            return ret(CODE_NOT_LOGGED, "\u4f1a\u8bdd\u5df2\u5931\u6548");
        }
        long friend = r.lng("friendUserId", 0);
        long min = r.lng("minTime", 0);
        int limit = Math.max(1, r.intg("limit", 10));
        JsonArray msgs = new JsonArray();
        for (JsonElement e : s.table("chatMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (msgs.size() < limit && m.get("channel").getAsString().equals("http") && m.get("recvUserId").getAsLong() == me
                    && m.get("sendUserId").getAsLong() == friend && m.get("sendTime").getAsLong() > min) {
                JsonObject msg = StandInServer.copy(m, "id", "sendTime", "msgType", "recvUserId", "msgContent");
                msg.addProperty("sendUserId", String.valueOf(friend));
                msgs.add(msg);
            }
        }
        JsonObject o = ret(0, "");
        o.add("msgs", msgs);
        return o;
    }

    /** The parts of a multipart body by name. */
    static Map<String, byte[]> parts(StandInServer.Req r) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = r.contentType == null ? "" : r.contentType;
        int b = type.indexOf("boundary=");
        if (b < 0 || r.body == null) {
            return parts;
        }
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name >= 0 && name < head) {
                String value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    static String store(StandInServer s, String prefix, byte[] data) {
        String id = prefix + (s.files.size() + 1);
        s.files.put(id, data);
        return id;
    }

    static JsonObject chatUpload(StandInServer s, StandInServer.Req r) {
        if (chatUser(s, r.str("sid", "")) == 0) {
            return ret(CODE_NOT_LOGGED, "\u4f1a\u8bdd\u5df2\u5931\u6548");
        }
        byte[] data = parts(r).get("fileData");
        if (data == null || data.length == 0) {
            return ret(CODE_FAIL, "\u6ca1\u6709\u6587\u4ef6"); // "no file"
        }
        JsonObject o = ret(0, "");
        o.addProperty("filePath", store(s, "chat/", data));
        return o;
    }

    static Object file(StandInServer s, String id) {
        byte[] data = s.files.get(id);
        if (data == null) {
            throw new ApiError(CODE_FAIL, "\u6587\u4ef6\u4e0d\u5b58\u5728"); // "no such file"
        }
        return StandInServer.raw("application/octet-stream", data);
    }

    /** The legacy upload: the file part "sendFile" of a logged-in session, answered as a script line. */
    static Object legacyUpload(StandInServer s, StandInServer.Req r) {
        Map<String, byte[]> parts = parts(r);
        byte[] session = parts.get("sessionId");
        byte[] data = parts.get("sendFile");
        JsonObject answer = new JsonObject();
        if (session == null || !s.sessions.containsKey(new String(session, StandardCharsets.UTF_8))) {
            answer.addProperty("code", CODE_NOT_LOGGED);
            answer.addProperty("message", "\u8bf7\u5148\u767b\u5f55"); // "please log in first"
        } else if (data == null || data.length == 0) {
            answer.addProperty("code", CODE_FAIL);
            answer.addProperty("message", "\u6ca1\u6709\u6587\u4ef6");
        } else {
            answer.addProperty("code", 0);
            answer.addProperty("message", store(s, "cim", data));
        }
        return StandInServer.raw("text/html;charset=UTF-8", ("var cimdataXML='" + answer + "'").getBytes(StandardCharsets.UTF_8));
    }

    static Object legacyDownload(StandInServer s, StandInServer.Req r) {
        if (!s.sessions.containsKey(r.str("sessionId", ""))) {
            throw new ApiError(CODE_NOT_LOGGED, "\u8bf7\u5148\u767b\u5f55");
        }
        return file(s, r.str("fileId", ""));
    }

    /** getUserStatus: whether the user is connected to the socket chat now. */
    static JsonObject userStatus(StandInServer s, StandInServer.Req r) {
        if (!"getUserStatus".equals(r.str("function", ""))) {
            throw new ApiError(CODE_FAIL, "unknown function " + r.str("function", ""));
        }
        ChatSocketServer chat = ChatSocketServer.of(s);
        JsonObject result = new JsonObject();
        result.addProperty("userId", r.lng("userId", 0));
        result.addProperty("online", chat != null && chat.isOnline(r.lng("userId", 0)));
        return ok(result);
    }
}
