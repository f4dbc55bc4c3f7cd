/*
 * Holds a raw response string and parses it into a JSONObject on demand; getJson returns null
 * until parseJson succeeds, and parse errors are only printed.
 */
package com.misavan.jiebuy.data.net.request;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {

    private String rawText = "";
    private JSONObject json;

    public JsonResponse() {
    }

    public JsonResponse(String rawText) {
        this.rawText = rawText;
    }

    public void parseJson() {
        try {
            json = new JSONObject(rawText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson() {
        return json;
    }

}
