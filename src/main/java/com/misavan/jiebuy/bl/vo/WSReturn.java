/*
 * Parses a server reply into a JSONObject and exposes its code and message.
 */
package com.misavan.jiebuy.bl.vo;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WSReturn implements Constants {
    public int code = -11;
    public String errMsg = "服务器异常，请联系客服";
    public JSONObject rootObject;

    public WSReturn(String json) {
        this(json, true);
    }

    /**
     * If parsing throws, the stack trace is printed, the field defaults stay, and rootObject stays
     * null. With isCheckCode false, code and errMsg also keep their defaults even for valid JSON;
     * only rootObject is filled.
     */
    public WSReturn(String json, boolean isCheckCode) {
        try {
            JSONObject object = new JSONObject(json);
            if (isCheckCode) {
                code = JsonUtils.optInt(object, "code", -11);
                errMsg = JsonUtils.optString(object, "message", "");
            }
            rootObject = object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return errMsg;
    }
}
