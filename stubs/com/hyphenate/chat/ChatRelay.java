// Stand-in for the Hyphenate (EaseMob) SDK's connection to its chat server: the SDK stand-in reaches the
// chat relay of the app's stand-in server (stubs/standin/ContactRoutes.java, paths /easemob/*) with form
// POSTs that answer {"code":0,"result":{...}} or {"code":<EMError>,"message":...}. The host below is
// never looked up: the app's local-server setting (ServerConfig) sends every request to the stand-in.
package com.hyphenate.chat;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class ChatRelay {

    static final String BASE = "http://im.easemob.example/easemob/";

    private ChatRelay() {
    }

    /** POSTs name/value pairs to the call; throws when the server cannot be reached or answers no JSON. */
    static JSONObject call(String call, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + call).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }
}
