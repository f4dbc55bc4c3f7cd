/*
 * Sends activity comment requests to the server and passes each reply to a callback. There are
 * three calls: list the comments with their total count, add a comment, and remove one. Each
 * method builds a fresh parameter map from the caller's userId, time and sign plus its own fields,
 * then posts it through HttpRequests.post with an anonymous WSReturnCallback. In that callback a
 * null WSReturn becomes code -10 with its default message. Any other reply passes its own code and
 * errMsg through unchanged. Only the list call parses the body, and only when the code is 0.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.CommentParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityCommentApi extends BaseApi {

    //获取动态评论
    public void getActivityComments(long userId, long time, String sign,
                                    long comtActivityId, int start, int limit, final ApiCallbacks.CommentListCallback callback) {
        // Keys follow the server's field names, so comtActivityId is sent as activityId. start and
        // limit are sent as given, so the caller tracks the paging.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", comtActivityId);
        params.put("start", start);
        params.put("limit", limit);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/activitycomment/query_activitycomment_list.json",
                params, new WSReturnCallback() {

                    @Override
                    public void onResult(WSReturn wsr) {
                        // The -10 code and its message describe a missing reply. They remain only
                        // when wsr is null, because any reply overwrites both.
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        List<CommentInfo> comments = null;
                        int count = 0;
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                            if (code == 0) {
                                try {
                                    // Both parses read the same rootObject. If parseComments
                                    // succeeds and parseCommentCount then throws, the callback
                                    // gets code -11 with a non-null comments list and a count of
                                    // 0.
                                    comments = CommentParser
                                            .parseComments(wsr.rootObject);
                                    count = CommentParser.parseCommentCount(wsr.rootObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        // A null callback is allowed here, so the request can be sent without a
                        // listener. count stays 0 on every non-zero code.
                        if (callback != null) {
                            callback.onCommentList(code, errMsg, comments, count);
                        }
                    }
                });
    }


    /**
     * Posts a new comment on activityId. comtReplyUserId is always sent, with no -1 skip of the
     * kind UserApi uses. The reply body is never parsed, so only code and errMsg reach the
     * callback. The callback is called without a null check, so it must be non-null.
     */
    public void addComment(long userId, long time, String sign,
                           long activityId, long comtReplyUserId, String content, final ApiCallbacks.ErrorCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", activityId);
        params.put("comtReplyUserId", comtReplyUserId);
        params.put("comtContent", content);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/activitycomment/addcomment.json",
                params, new WSReturnCallback() {

                    @Override
                    public void onResult(WSReturn wsr) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                        }
                        callback.onError(code, errMsg);
                    }
                });
    }


    //删除评论
    public void removeComment(long userId, long time, String sign,
                              long commentId, final ApiCallbacks.ErrorCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        // The server's key for the comment is comtId, not commentId.
        params.put("comtId", commentId);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/activitycomment/removecomment.json",
                params, new WSReturnCallback() {

                    @Override
                    public void onResult(WSReturn wsr) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                        }
                        // Success and failure share this one callback. A code of 0 is the value
                        // the parsing methods in this document treat as success.
                        callback.onError(code, errMsg);
                    }
                });
    }
}
