// Stand-in for the app's backend server: the news reader's consult questions (blockinfo/query_consult_list,
// query_my_consult_list, sub_consult) and its article and activity pages (/news/app/*.html, what the WebView
// loads). The news lists, blocks and activities themselves are answered in StartRoutes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.copy;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;

final class NewsRoutes {

    private static final String[] QUESTION_KEYS = {"conQaInId", "conQaInUserId", "conQaInUserName",
            "conQaInUserAvaterId", "conQaInContent", "conQaInCreatetime"};

    private NewsRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/news/api/blockinfo/query_consult_list.json", r -> questions(s, r, false));
        s.route("/news/api/blockinfo/query_my_consult_list.json", r -> questions(s, r, true));
        s.route("/news/api/blockinfo/sub_consult.json", r -> submit(s, r));
        s.route("/news/app/newsDetail.html", r -> newsPage(s, r));
        s.route("/news/app/activityDetail.html", r -> activityPage(s, r));
    }

    // ------------------------------------------------------------ consult questions

    /** N.questions: one block's questions (blInId) or the signed-in user's own, newest first, each with answerList. */
    static JsonObject questions(StandInServer s, StandInServer.Req r, boolean mine) {
        long me = mine ? r.requireUser().get("id").getAsLong() : 0;
        String block = r.str("blInId", "");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (mine ? q.get("conQaInUserId").getAsLong() == me : q.get("blInId").getAsString().equals(block)) {
                found.add(q);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("conQaInCreatetime").getAsLong(), a.get("conQaInCreatetime").getAsLong()));
        JsonArray items = new JsonArray();
        for (JsonObject q : found) {
            JsonObject item = copy(q, QUESTION_KEYS);
            JsonArray answers = new JsonArray();
            if (q.has("answerList")) {
                for (JsonElement a : q.getAsJsonArray("answerList")) {
                    answers.add(copy(a.getAsJsonObject(), QUESTION_KEYS));
                }
            }
            item.add("answerList", answers);
            items.add(item);
        }
        return page(items, r);
    }

    /** Stores the signed-in user's question under its block; it then stands first in both lists. */
    static JsonObject submit(StandInServer s, StandInServer.Req r) {
        JsonObject u = r.requireUser();
        String content = r.str("conQaInContent", "").trim();
        if (content.isEmpty()) {
            throw new ApiError(CODE_FAIL, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a"); // "the content must not be empty"
        }
        JsonObject block = s.find("blocks", "blInId", r.str("blInId", ""));
        if (block == null) {
            throw new ApiError(CODE_FAIL, "\u54a8\u8be2\u4e0d\u5b58\u5728"); // "no such consultation"
        }
        long id = 0;
        for (JsonElement e : s.table("questions")) {
            id = Math.max(id, e.getAsJsonObject().get("conQaInId").getAsLong());
        }
        JsonObject q = new JsonObject();
        q.addProperty("conQaInId", id + 1);
        q.add("blInId", block.get("blInId"));
        q.add("conQaInUserId", u.get("id"));
        q.add("conQaInUserName", u.get("name"));
        q.add("conQaInUserAvaterId", u.get("logo"));
        q.addProperty("conQaInContent", content);
        q.addProperty("conQaInCreatetime", System.currentTimeMillis());
        q.add("answerList", new JsonArray());
        s.table("questions").add(q);
        JsonObject reply = ok(null);
        reply.addProperty("message", "\u63d0\u4ea4\u6210\u529f"); // "submitted"
        return reply;
    }

    // ------------------------------------------------------------ pages

    /** The article page: its title, author (a link the page's script hands to common.exec "author") and text. */
    static Object newsPage(StandInServer s, StandInServer.Req r) {
        JsonObject n = s.find("news", "newsInId", r.str("newInId", ""));
        if (n == null) {
            return html(r, "\u6587\u7ae0\u4e0d\u5b58\u5728", ""); // "no such article"
        }
        StringBuilder body = new StringBuilder();
        JsonObject author = n.has("authorId") ? s.find("authors", "authorId", n.get("authorId").getAsString()) : null;
        if (author != null) {
            body.append("<p class=\"author\"><a onclick='common.exec(JSON.stringify({name:\"author\",params:{id:\"")
                    .append(author.get("authorId").getAsString()).append("\"}}))'>")
                    .append(esc(author.get("authorNikeName").getAsString())).append("</a></p>");
        }
        body.append(n.get("newsInContent").getAsString());
        return html(r, n.get("newsInTitle").getAsString(), body.toString());
    }

    /** An activity's page: title, time and place. */
    static Object activityPage(StandInServer s, StandInServer.Req r) {
        JsonObject a = s.find("activities", "actDeInId", r.str("actDeInId", ""));
        if (a == null) {
            return html(r, "\u6d3b\u52a8\u4e0d\u5b58\u5728", ""); // "no such activity"
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String body = "<p>" + day.format(new Date(a.get("actDeInStartDatetime").getAsLong())) + " - "
                + day.format(new Date(a.get("actDeInEndDatetime").getAsLong())) + "</p><p>"
                + esc(a.get("actDeInAddress").getAsString()) + "</p>";
        return html(r, a.get("actDeInTitle").getAsString(), body);
    }

    /**
     * A page in the reader's config ({"fontSize":..,"mode":"bright"|"night"} in the query; a config that does not
     * parse gives the defaults). appInterface(config) is what the app calls to change them on a loaded page.
     */
    private static Object html(StandInServer.Req r, String title, String body) {
        String size = "1.0";
        String mode = "bright";
        try {
            JsonObject config = JsonParser.parseString(r.str("config", "{}")).getAsJsonObject();
            size = config.has("fontSize") ? config.get("fontSize").getAsString() : size;
            mode = config.has("mode") ? config.get("mode").getAsString() : mode;
        } catch (RuntimeException e) {
            // defaults
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<style>body.night{background:#222;color:#ccc}</style></head>"
                + "<body class=\"" + esc(mode) + "\" style=\"font-size:" + esc(size) + "em\"><h1>" + esc(title) + "</h1>"
                + body + "<script>function appInterface(c){document.body.className=c.mode;"
                + "document.body.style.fontSize=c.fontSize+'em';}</script></body></html>";
        return StandInServer.raw("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
