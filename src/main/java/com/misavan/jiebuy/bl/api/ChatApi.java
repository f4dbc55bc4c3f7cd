/*
 * Wraps chat and push-message endpoints. The chat calls read the outcome from the reply's ret and
 * retInfo fields instead of WSReturn's code and errMsg, and pass false as an extra argument to
 * HttpRequests.post. The push-message calls use the WSReturn fields like the other API classes.
 * File upload goes through FileUploadTask with a JsonCallback instead. loadMessageList and
 * markMessageViewed write into a map the caller supplies, so that map is changed by the call.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.api.ServerConfig;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.ChatUser;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.JsonCallback;
import com.misavan.jiebuy.data.net.request.JsonResponse;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.MessageParser;
import com.misavan.jiebuy.im.FileUploadTask;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatApi extends BaseApi {
    public void sendMessage(String sid, int msgType, long recvUserId, long msgKey, String msgBody, final ApiCallbacks.ErrorCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sid", sid);
        params.put("msgType", 101);
        params.put("recvUserId", recvUserId);
        params.put("msgKey", msgKey);
        params.put("msgContent", msgBody);

        // Chat endpoints are built from ServerConfig.baseUrl, so they follow whatever base URL is
        // configured there rather than a fixed one.
        HttpRequests.post(ServerConfig.baseUrl + "chat/send.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";

                if (result != null) {
                    JSONObject root = result.rootObject;
                    // A reply without a ret field reads as -11, the same code used elsewhere for
                    // an unreadable reply.
                    errCode = JsonUtils.optInt(root, "ret", -11);
                    // errMsg is replaced only on failure, so a successful send reports code 0
                    // together with the untouched default message; callers should test the code,
                    // not the message.
                    if (errCode != 0) {
                        errMsg = JsonUtils.optString(root, "retInfo", "");
                    }
                }

                callback.onError(errCode, errMsg);
            }
        }, false);
    }

    /**
     * waterMark is passed to the server unchanged; the list parsed from the reply comes back as
     * ChatUser objects.
     */
    public void loadRecentChats(String sid, long waterMark, final ApiCallbacks.ChatUserListCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sid", sid);
        params.put("waterMark", waterMark);

        HttpRequests.post(ServerConfig.baseUrl + "chat/recent/list.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";
                List<ChatUser> addresses = null;

                if (result != null) {
                    JSONObject root = result.rootObject;
                    errCode = JsonUtils.optInt(root, "ret", -11);
                    // Parsing happens only when ret is 0, and a parser exception then yields -11
                    // with a fixed message and a null list. A non-zero ret yields the reply's
                    // retInfo, or an empty string when retInfo is absent.
                    if (errCode == 0) {
                        try {
                            addresses = MessageParser.parseRecentChats(result.rootObject);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errMsg = "服务器异常，请联系客服";
                            errCode = -11;
                        }
                    } else {
                        errMsg = JsonUtils.optString(root, "retInfo", "");
                    }
                }

                callback.onChatUserList(errCode, errMsg, addresses);
            }
        }, false);
    }

    /**
     * Asks for messages exchanged with friendUserId between minTime and maxTime, in the given
     * direction and capped at limit. They are delivered through the same ChatUserListCallback type
     * that loadRecentChats uses.
     */
    public void loadChatHistory(String sid, String friendUserId, long minTime, long maxTime, int direction, int limit, final ApiCallbacks.ChatUserListCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sid", sid);
        params.put("friendUserId", friendUserId);
        params.put("minTime", minTime);
        params.put("maxTime", maxTime);
        params.put("direction", direction);
        params.put("limit", limit);

        HttpRequests.post(ServerConfig.baseUrl + "chat/user/list.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";
                List<ChatUser> addresses = null;

                if (result != null) {
                    JSONObject root = result.rootObject;
                    errCode = JsonUtils.optInt(root, "ret", -11);
                    if (errCode == 0) {
                        try {
                            // parseChatMessages is used here instead of parseRecentChats; the rest
                            // of the ret handling matches loadRecentChats.
                            addresses = MessageParser.parseChatMessages(result.rootObject);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errMsg = "服务器异常，请联系客服";
                            errCode = -11;
                        }
                    } else {
                        errMsg = JsonUtils.optString(root, "retInfo", "");
                    }
                }

                callback.onChatUserList(errCode, errMsg, addresses);
            }
        }, false);
    }

    /**
     * The local path is sent under the key fileName; FileUploadTask.upload receives the params and
     * URL and answers with a JsonResponse rather than a WSReturn.
     */
    public void uploadFile(String sid, String filePath, final ApiCallbacks.StringCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sid", sid);
        params.put("fileName", filePath);

        FileUploadTask.upload(params, ServerConfig.baseUrl + "file/upload.json", new JsonCallback() {
            @Override
            public void onResult(JsonResponse result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";
                // This filePath shadows the method parameter: what reaches the callback is the
                // path read from the reply, never the local path that was uploaded.
                String filePath = null;

                if (result != null) {
                    JSONObject root = result.getJson();
                    errCode = JsonUtils.optInt(root, "ret", -11);
                    if (errCode == 0) {
                        // Constants.placeholderString is passed as the fallback for a success
                        // reply that lacks a filePath field.
                        filePath = JsonUtils.optString(root, "filePath", Constants.placeholderString);
                    } else {
                        errMsg = JsonUtils.optString(root, "retInfo", "");
                    }
                }

                callback.onString(errCode, errMsg, filePath);
            }
        });
    }

    /**
     * Adds token (only when non-empty), isView, type, start, limit and version to the caller's
     * args, overwriting earlier values under those keys, so a reused map keeps them for later
     * calls. An unmodifiable map would throw UnsupportedOperationException here.
     */
    public void loadMessageList(Map<String, Object> args, String token, int isView, int type, int start, int limit, String version, final ApiCallbacks.StringListWithTimeCallback callback) {
        if (!CommonUtils.isEmpty(token)) {
            args.put("token", token);
        }
        args.put("isView", isView);
        args.put("type", type);
        args.put("start", start);
        args.put("limit", limit);
        args.put("line70", version);
        HttpRequests.post("http://203.0.113.10:8080/api/pushmessage/query_message_list.json", args, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";
                List<String> addresses = null;
                // waterMark stays 0 unless both parsers succeed, so 0 also accompanies every
                // failed or non-zero-code call.
                long waterMark = 0;

                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                    if (errCode == 0) {
                        try {
                            // Both parsers share one try block: if parseWaterMark throws after
                            // parseMessageList succeeded, the callback gets -11 together with the
                            // already parsed list and a waterMark of 0.
                            addresses = MessageParser.parseMessageList(result.rootObject);
                            waterMark = MessageParser.parseWaterMark(result.rootObject);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errCode = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }

                callback.onStringListWithTime(errCode, errMsg, addresses, waterMark);
            }
        });
    }

    /**
     * Puts messageId under infoId in the caller's map before posting it, and the map keeps that
     * key afterwards.
     */
    public void markMessageViewed(Map<String, Object> args, String messageId, final ApiCallbacks.ErrorCallback callback) {
        args.put("infoId", messageId);
        HttpRequests.post("http://203.0.113.10:8080/api/pushmessage/up_view_info.json", args, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";

                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                }

                callback.onError(errCode, errMsg);
            }
        });
    }
}
