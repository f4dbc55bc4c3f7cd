/*
 * Wraps the video-related HTTP endpoints: each public method posts a parameter set through
 * HttpRequests.post and handles the reply in an anonymous WSReturnCallback. Every callback follows
 * the same shape. It starts from code -10 with the no-response message and null results. When a
 * WSReturn arrives it takes the server's code and message, hands the JSON root to a VideoParser
 * method, and drops to code -11 with the parse-failure message if parsing throws. The final code,
 * message and data then go once to the caller's ApiCallbacks listener. None of these methods reads
 * or writes fields, so they can be called in any order.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.VideoParser;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRepository extends BaseApi{

    /**
     * 获取视频设备列表
     */
    public void loadDeviceIdList(long shopId, String versionName, final ApiCallbacks.AllVideosCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // These keys are sent as the request body to the same endpoint that loadVideo posts to.
        params.put("function", "GetUserVideoDeviceIdListInfo");
        params.put("sessionId","sft99999999999999999999");
        params.put("shopId", shopId);
        params.put("osType", "android");
        params.put("version", versionName);

        String url = "http://video.example:8879/famvideo/httpservice/api.html";
        HttpRequests.post(url, params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn response) {
                // -10 survives only when no response arrives at all, and the list then stays null.
                int code = -10;
                String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                List<Video> articles = null;
                if(response != null) {
                    JSONObject root = response.rootObject;
                    // A body without a "code" field is treated as -11, the same value used for a
                    // parse failure. For example, a body of {"msg":"x"} gives code -11, skips
                    // parsing, and yields errMsg "x".
                    code = JsonUtils.optInt(root, "code", -11);
                    if(code == 0) {
                        try {
                            articles = VideoParser.parseDeviceList(response.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                            code = -11;
                        }
                    } else {
                        // On a non-zero code the body's "msg" replaces the default message. If
                        // "msg" is absent, the message becomes the empty string rather than the
                        // no-response text.
                        errMsg = JsonUtils.optString(root, "msg", "");
                    }
                }
                // Reached on every path, including the null-response case (-10, null list).
                callback.onAllVideos(code, errMsg, articles);
            }
        }, false);
    }

    /**
     * 获取相关广告
     */
    public void loadAdvertList(final RequestParams params, final ApiCallbacks.LongIdListCallback callback){
        HttpRequests.post("http://203.0.113.10:8080/api/advert/query_info.json",
                params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn response) {
                int code = -10;
                String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                List<Long> articles = null;
                if (response != null) {
                    // Code and message come straight from WSReturn. Only a JSONException from the
                    // parser replaces them, with -11 and the parse-failure message, and the list
                    // then stays null.
                    code = response.code;
                    errMsg = response.errMsg;
                    try {
                        articles = VideoParser.parseCameraAdvertIds(response.rootObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        code = -11;
                        errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                    }
                }
                // A null callback is allowed; the response is then parsed and discarded.
                if(callback != null) {
                    callback.onLongIdList(code, errMsg, articles);
                }
            }
        });
    }


    /**
     * 加载评论信息
     */
    public void loadCommentList(final RequestParams params, final ApiCallbacks.VideoPageCallback callback) {
        HttpRequests.post("http://203.0.113.10:8080/api/camera/query_comment_list.json",
                params, new WSReturnCallback() {
                    @Override
                    public void onResult(WSReturn response) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        List<Video> articles = null;
                        boolean hasNext = false;
                        if (response != null) {
                            code = response.code;
                            errMsg = response.errMsg;
                            // Parsing happens only on code 0. Any other code passes the server's
                            // code and message through with a null list and hasNext false.
                            if (code == 0) {
                                try {
                                    articles = VideoParser.parseCommentList(response.rootObject);
                                    // If parseCommentList throws, hasNext is never read and stays
                                    // false. If hasNext itself throws, the list already parsed is
                                    // still passed on, but with code -11.
                                    hasNext = VideoParser.hasNext(response.rootObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        if(callback != null) {
                            callback.onVideoPage(code, errMsg, articles, hasNext);
                        }
                    }
                });
    }

    /**
     * 获取分享视频列表
     */
    public void loadShareList(final RequestParams params, final ApiCallbacks.MoreVideosCallback callback){
        HttpRequests.post("http://203.0.113.10:8080/api/camera/query_share_list.json",
                params, new WSReturnCallback() {
                    @Override
                    public void onResult(WSReturn response) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        List<Video> articles = null;
                        boolean hasNext = false;
                        if (response != null) {
                            code = response.code;
                            errMsg = response.errMsg;
                            if (code == 0) {
                                try {
                                    articles = VideoParser.parseVideoList(response.rootObject);
                                    hasNext = VideoParser.hasNext(response.rootObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        if(callback != null) {
                            callback.onMoreVideos(code, errMsg, articles, hasNext);
                        }
                    }
                });
    }

    /**
     * 获取视频信息
     */
    public void loadVideo(final RequestParams params, final ApiCallbacks.VideoCallback callback){
        HttpRequests.post("http://video.example:8879/famvideo/httpservice/api.html",
                params, new WSReturnCallback() {
                    @Override
                    public void onResult(WSReturn response) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        Video information = null;
                        if (response != null) {
                            code = response.code;

                            // The message comes from the body's "msg" field, not from
                            // WSReturn.errMsg. When rootObject is null, the no-response message is
                            // kept even though the code came from the response.
                            if(response.rootObject != null){
                                errMsg = JsonUtils.optString(response.rootObject,"msg", "");
                            }
                            if (code == 0) {
                                try {
                                    information = VideoParser.parseVideo(response.rootObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        if(callback != null) {
                            callback.onVideo(code, errMsg, information);
                        }
                    }
                });
    }

    /**
     * 提交评论
     */
    public void upComment(final RequestParams params, final ApiCallbacks.ErrorCallback callback){
        HttpRequests.post("http://203.0.113.10:8080/api/camera/up_comment.json",
                params, new WSReturnCallback() {
                    @Override
                    public void onResult(WSReturn response) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        if (response != null) {
                            code = response.code;
                            errMsg = response.errMsg;

                        }
                        if(callback != null) {
                            callback.onError(code, errMsg);
                        }
                    }
                });
    }
}
