/*
 * Wraps a set of server endpoints for activities, join users, visitors, favorites, shop share
 * activities and sign-ups as void methods that report back only through callback interfaces. Each
 * method builds a parameter map, or takes a prepared RequestParams or Map, and posts it with
 * HttpRequests.post. An anonymous WSReturnCallback then turns the WSReturn into a code, a message
 * and, where there is one, a parsed value. A null WSReturn becomes code -10 with the network-error
 * message. On code 0 the rootObject goes to an ActivityJsonParser or ResultParser method. No state
 * is kept between calls, so the methods can be called in any order and independently of each
 * other.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.data.parser.ActivityJsonParser;
import com.misavan.jiebuy.data.parser.ResultParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Declares no fields, so every method stands alone and nothing set by one call affects another;
 * results never come back as return values, only through the callback argument.
 */
public class ActivityApi extends BaseApi {


    /**
     * 获取约会列表
     * @param start
     * @param limit
     * @param x
     * @param y
     * @param sortType 排序类型
     * @param type
     * @param objType 对象类型
     * @param inviteStyle 邀请方式
     * @param age 年龄段
     * @param cons 消费水平
     * @param cityId
     */
    public void queryActivityList(int start, int limit, double x, double y,
                                     int sortType, int type, int objType,int inviteStyle,String age,int cons, long cityId,
                                     final ApiCallbacks.AppointmentHistoryCallback callback) {
        // Target URL of this call; every method in the class posts to the same host and port and
        // differs only in the path and the parameters it sends.
        String method = "http://203.0.113.1:8080/api/activity/query_activity_list.json";
        // A fresh map per call holds the request parameters; the keys must match the server's
        // parameter names exactly, since nothing here translates or checks them.
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("start", start);
        params.put("limit",limit);
        params.put("x", x);
        params.put("y", y);
        params.put("sortType", sortType);
        params.put("type", type);
        params.put("objType", objType);
        params.put("inviteStyle",inviteStyle);
        // age is the only String filter in this request and is put in as given, null included,
        // since HashMap accepts null values; how a null is sent is decided inside HttpRequests.
        params.put("age", age);
        params.put("cons", cons);
        // cityId is sent as a long and every other filter as an int or double, boxed into the map;
        // no value is range-checked before posting.
        params.put("cityId", cityId);
        // The anonymous WSReturnCallback captures callback from the enclosing method, which is why
        // that parameter is declared final.
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                // These defaults describe a request that got no reply: if wsr is null they stay as
                // code -10, the network-error message and a null list, and that is what the
                // callback receives.
                int code = -10;
                String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                // A non-null wsr is a server reply, and its code and errMsg are forwarded
                // unchanged unless parsing fails below.
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    // Only code 0 has a list to parse; any other server code reaches the callback
                    // with its own message and a null list.
                    if (code == 0) {
                        try {
                            // parseAppointmentList reads the list out of the reply's root JSON
                            // object; the result is handed to the callback as is.
                            value = ActivityJsonParser.parseAppointmentList(wsr.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception from the parser, not only a JSON error, is caught and
                            // turned into code -11 with the server-error message, so the callback
                            // sees a failure instead of code 0 with a null list.
                            code = -11;
                            msg = "服务器异常，请联系客服";
                        }

                    }
                }
                // callback is used here without a null check, so callers of this method must
                // always pass a non-null one or onResult throws.
                callback.onAppointmentHistory(code, msg, value);
            }

        });
    }

    /**
     * 用户发起的约会列表
     * @param userId
     * @param time
     * @param sign
     * @param start
     * @param limit
     * @param x
     * @param y
     * @param activityUserId
     * @param callback
     */
    public void queryUserPublishList(long userId, long time, String sign,
                                     int start, int limit, double x, double y,long activityUserId,
                                     final ApiCallbacks.AppointmentHistoryCallback callback) {
        // Posts the published-activity list request for the user given by activityUserId, with the
        // caller's own identity in userId, time and sign.
        String method = "http://203.0.113.1:8080/api/activity/query_userpublish_list.json";
        Map<String,Object> params = new HashMap<String, Object>();
        // -1L marks an absent user: with userId -1 the key is left out of the map entirely rather
        // than sent as -1, while any other value, 0 included, is sent.
        if(userId != -1L){
            params.put("userId", userId);
        }

        params.put("time", time);
        // time and sign are forwarded exactly as the caller supplies them; this class neither
        // computes nor verifies them.
        params.put("sign", sign);
        params.put("start", start);
        params.put("limit",limit);
        params.put("x", x);
        params.put("y", y);
        // activityUserId is always put in the map, even when userId is left out, so a request with
        // userId -1 still names whose list is wanted.
        params.put("activityUserId",activityUserId);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                // Failure defaults again: no reply leaves code -10, the network-error message and
                // a null list for the callback.
                int code = -10;
                String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    // Only a zero code leads to parsing; a non-zero server code is forwarded with
                    // a null list.
                    if (code == 0) {
                        try {
                            // Uses the same list parser as the public activity list, so both calls
                            // yield AppointmentInfo items built the same way.
                            value = ActivityJsonParser.parseAppointmentList(wsr.rootObject);
                        } catch (Exception e) {
                            // A parser exception of any kind is reported as code -11 with the
                            // server-error message rather than as success.
                            e.printStackTrace();
                            code = -11;
                            msg = "服务器异常，请联系客服";
                        }

                    }
                }
                // No null check on callback, so it must be supplied.
                callback.onAppointmentHistory(code, msg, value);
            }

        });
    }
    /**
     * 用户发布的约会列表
     * @param userId
     * @param time
     * @param sign
     * @param start
     * @param limit
     * @param x
     * @param y
     * @param callback
     */
    public void queryMyPublishList(long userId, long time, String sign,
                                   int start, int limit, double x, double y,
                                   final ApiCallbacks.AppointmentHistoryCallback callback) {
        // Same request shape as the user-published list, but without activityUserId, so the list
        // is selected by userId, time and sign alone.
        String method = "http://203.0.113.1:8080/api/activity/query_mypublish_list.json";
        Map<String,Object> params = new HashMap<String, Object>();
        // With userId -1 the key is left out of the map; any other value is sent, 0 included.
        if(userId != -1L){
            params.put("userId", userId);
        }

        params.put("time", time);
        params.put("sign", sign);
        params.put("start", start);
        params.put("limit",limit);
        params.put("x", x);
        params.put("y", y);
        // The map is complete before posting; entries added after this call would not reach the
        // request built from it here.
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                // Defaults for the no-reply case: code -10, the network-error message, a null
                // list.
                int code = -10;
                String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    // Only a zero server code leads to parsing; any other code is forwarded with a
                    // null list.
                    if (code == 0) {
                        try {
                            // Parsed with the same list parser as the other activity lists.
                            value = ActivityJsonParser.parseAppointmentList(wsr.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parser failure of any kind becomes code -11 with the server-error
                            // message.
                            code = -11;
                            msg = "服务器异常，请联系客服";
                        }

                    }
                }
                // callback is not checked for null here and must be supplied.
                callback.onAppointmentHistory(code, msg, value);
            }

        });
    }

    /**
     * queryActivityJoinUserList :查询 参与约会的用户列表
     * @param start
     * @param limit
     * @param userId
     * @param time
     * @param sign
     * @param activityId
     * @param callback
     */
    public void queryActivityJoinUserList(long userId, long time, String sign,
                                          int start, int limit, long activityId,
                                          final ApiCallbacks.AppointmentHistoryCallback callback) {
        // Lists the users who joined one activity, selected by activityId, and pages them with
        // start and limit.
        String method = "http://203.0.113.1:8080/api/activityjoinuser/query_activityjoinuser_list.json";
        Map<String,Object> params = new HashMap<String, Object>();
        // userId -1 means the key is left out of the request; every other value is sent.
        if(userId != -1L){
            params.put("userId", userId);
        }
        params.put("time", time);
        params.put("sign", sign);
        params.put("start", start);
        params.put("limit",limit);
        // activityId is always sent and is the one value that picks which activity's joiners are
        // listed.
        params.put("activityId", activityId);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseJoinUserList builds the joiners as AppointmentInfo items, which
                            // is why this call can reuse AppointmentHistoryCallback and its list
                            // type.
                            value = ActivityJsonParser.parseJoinUserList(wsr.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            // Any parser exception becomes code -11 with the server-error message,
                            // the same rule as the activity list queries.
                            msg = "服务器异常，请联系客服";
                        }

                    }
                }
                // callback must be non-null; it receives the joiners list, or null on any failure.
                callback.onAppointmentHistory(code, msg, value);
            }

        });
    }
    /**
     * 获取访客列表
     * @param start
     * @param limit
     * @param userId
     * @param time
     * @param sign
     * @param callback
     */
    public void queryUserVisitorList(long userId, long time, String sign,
                                     int start, int limit,
                                     final ApiCallbacks.VisitorListCallback callback) {
        // Fetches one page of visitors for the caller; it is the only method here whose result is
        // a Visitor list.
        String method = "http://203.0.113.1:8080/api/uservisitor/query_uservisitor_list.json";
        Map<String,Object> params = new HashMap<String, Object>();
        // userId -1 means the key is left out of the request, the same sentinel as the other list
        // queries.
        if(userId != -1L){
            params.put("userId", userId);
        }
        params.put("time", time);
        params.put("sign", sign);
        params.put("start", start);
        params.put("limit",limit);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                // The value is typed List<Visitor> to match VisitorListCallback, unlike the other
                // list methods, which deliver AppointmentInfo lists.
                List<Visitor> value = null;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseVisitorList converts the reply's root JSON object into Visitor
                            // objects.
                            value = ActivityJsonParser.parseVisitorList(wsr.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            // A parser exception of any kind is reported as code -11 with the
                            // server-error message.
                            msg = "服务器异常，请联系客服";
                        }

                    }
                }
                // Reports through onVisitorList; callback must be non-null here.
                callback.onVisitorList(code, msg, value);
            }

        });
    }

    /**
     * 查询约会详细
     * @param userId
     * @param time
     * @param sign
     * @param activityId
     * @param x
     * @param y
     */
    public void queryActivity(long userId, long time, String sign, long activityId,
                              double x, double y,
                              final ApiCallbacks.AppointmentCallback callback) {
        // Fetches the detail of one activity given by activityId, sending the caller's position as
        // x and y.
        String method = "http://203.0.113.1:8080/api/activity/query_activity.json";
        Map<String,Object> params = new HashMap<String, Object>();
        // Unlike the list queries, userId is always sent here, even when it is -1.
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", activityId);
        params.put("x", x);
        params.put("y", y);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                // A single AppointmentInfo rather than a list, since this call returns one
                // activity.
                AppointmentInfo value = null;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseAppointmentDetail builds the one activity from the reply's root
                            // JSON object.
                            value = ActivityJsonParser.parseAppointmentDetail(wsr.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            // Any parser exception becomes code -11 with the server-error message,
                            // so the callback never receives code 0 with a null detail from this
                            // path.
                            msg = "服务器异常，请联系客服";
                        }

                    }
                }
                // callback may be null: the request is still sent and parsed, and the result is
                // then simply dropped.
                if(callback != null)
                    callback.onAppointment(code, msg, value);
            }

        });
    }

    /**
     * 查询城市使用诚意币情况
     * @param userId
     * @param time
     * @param sign
     * @param callback
     */
    public void queryCityCreditUsed(long userId, long time, String sign,
                                    long cityId,int credit,
                                    final ApiCallbacks.AppointmentCallback callback) {
        // Asks how the caller's city stands on credit use, given cityId and the credit amount, and
        // reports the result through an AppointmentCallback.
        String method = "http://203.0.113.1:8080/api/activity/query_citycreditused_index.json";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("cityId", cityId);
        // credit is an int and is sent as given, zero and negative values included.
        params.put("credit",credit);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                // The result reuses AppointmentInfo, so the credit figures arrive in the same
                // value type as an activity detail.
                AppointmentInfo value = null;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseAppointmentIndex reads the reply into a single AppointmentInfo;
                            // a parser exception of any kind is turned into code -11 below.
                            value = ActivityJsonParser.parseAppointmentIndex(wsr.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            msg = "服务器异常，请联系客服";
                        }

                    }
                }
                // A null callback is allowed; the result is then dropped.
                if(callback != null)
                    callback.onAppointment(code, msg, value);
            }

        });
    }

    /**
     * Marks joinUserId as selected for activityId on behalf of the caller; the reply carries
     * nothing to parse, so only the code and message are reported, and -11 can never occur.
     */
    public void addJoinUserSelected(long userId, long time, String sign,
                                    long activityId,long joinUserId,
                                    final ApiCallbacks.ErrorCallback callback) {
        // Target URL; this and the other join-user writes post to the same path prefix.
        String method = "http://203.0.113.1:8080/api/activityjoinuser/addjoinuserselected.json";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", activityId);
        params.put("joinUserId",joinUserId);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                // Defaults for no reply: code -10 and the network-error message; otherwise the
                // server's own code and errMsg pass through.
                int code = -10;
                String msg = "网络异常，请检查网络";
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                }
                // callback must be non-null; success and failure both arrive through onError, told
                // apart only by the code.
                callback.onError(code, msg);
            }

        });
    }
    /**
     * Joins the caller to the activity given by activityId; like the other write calls, the result
     * is only a code and message passed to onError.
     */
    public void addJoinUser(long userId, long time, String sign,
                            long activityId,
                            final ApiCallbacks.ErrorCallback callback) {
        // Target URL of the join request.
        String method = "http://203.0.113.1:8080/api/activityjoinuser/addjoinuser.json";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", activityId);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                // No reply gives code -10 with the network-error message; a reply passes its code
                // and errMsg on unchanged.
                int code = -10;
                String msg = "网络异常，请检查网络";
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                }
                // Success is also reported through onError, so the receiver must check for code 0;
                // callback must not be null.
                callback.onError(code, msg);
            }

        });
    }

    /**
     * updateActivity:更新约会
     * @param userId
     * @param time
     * @param sign
     * @param activityId
     * @param activityTitle
     * @param activityContent
     * @param addCreditCount
     * @param callback
     */
    public void updateActivity(long userId, long time, String sign,
                               long activityId,
                               String activityTitle, String activityContent,
                               int addCreditCount,
                               final ApiCallbacks.ErrorCallback callback) {
        // Updates the title, content and added credit of the activity given by activityId.
        String method = "http://203.0.113.1:8080/api/activity/update.json";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", activityId);
        // Title and content are sent as given, null included; nothing here checks length or
        // emptiness.
        params.put("activityTitle", activityTitle);
        params.put("activityContent",activityContent);
        // addCreditCount is sent as an int amount to add, with no range check before posting.
        params.put("addCreditCount", addCreditCount);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                // Outcome only: code -10 with the network-error message when there is no reply,
                // otherwise the server's code and errMsg.
                int code = -10;
                String msg = "网络异常，请检查网络";
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                }
                // callback must be non-null; a successful update also arrives through onError,
                // with code 0.
                callback.onError(code, msg);
            }

        });
    }

    /**
     * 添加约会
     * @param userId
     * @param time
     * @param sign
     * @param activityTitle
     * @param activityContent
     * @param activityStartDatetimeMillis
     * @param activityType
     * @param activityInviteStyle
     * @param activityObjType 对象类型
     * @param shopId 商家Id
     * @param activityCreditCount 发起约会时上缴的诚意币
     * @param x 发布活动的用户的X坐标
     * @param y 发布活动的用户的Y坐标
     * @param cityId 启动活动时所在的城市Id
     * @param callback
     */
    public void addActivity(long userId,long time, String sign, String activityTitle,
                            String activityContent, long activityStartDatetimeMillis, int activityType, int activityInviteStyle, int activityObjType, long shopId, int activityCreditCount,
                            double x, double y, long cityId, final ApiCallbacks.CountCallback callback) {
        // Creates an activity from the fields below and reports the new activity's id through
        // CountCallback.
        String method = "http://203.0.113.1:8080/api/activity/add.json";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityTitle", activityTitle);
        params.put("activityContent", activityContent);
        // The start time is sent as the long the caller passes, without conversion here.
        params.put("activityStartDatetimeMillis", activityStartDatetimeMillis);
        params.put("activityType", activityType);
        params.put("activityInviteStyle", activityInviteStyle);
        params.put("activityObjType", activityObjType);
        params.put("shopId", shopId);
        // activityCreditCount is sent with no range check before posting.
        params.put("activityCreditCount", activityCreditCount);
        params.put("x", x);
        params.put("y", y);
        // cityId is the last field; together with x and y it places the new activity.
        params.put("cityId", cityId);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                // value starts at 0, so with no reply the callback gets code -10 and id 0.
                long value = 0;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    // getActivityId is called for every non-null reply, whatever its code, and its
                    // result is reported as the count value.
                    value = ActivityJsonParser.getActivityId(wsr.rootObject);
                }
                // callback must be non-null; a receiver should treat the id as meaningful only
                // when code is 0.
                callback.onCount(code,msg,value);
            }

        });
    }

    /**
     * queryShopShareActList:商家活动列表
     * @param callback
     * @param params
     */
    public void queryShopShareActList(final ApiCallbacks.AppointmentListCallback callback,RequestParams params){
        // Takes a prepared RequestParams instead of building a map, so the caller chooses every
        // parameter, paging included.
        String url = "http://203.0.113.1:8080/api/shopshareact/query_list.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                // hasNext stays false unless a successful reply says there is another page.
                boolean hasNext = false;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // hasNext is read before the list; if isHasNext throws, the list is
                            // never parsed, so value stays null and hasNext false.
                            hasNext = ResultParser.isHasNext(wsr.rootObject);
                            value = ActivityJsonParser.parseShopActivityList(wsr.rootObject);
                        } catch (JSONException e) {
                            // A JSONException is only printed and code is not changed, so the
                            // callback can receive code 0 with a null list and must handle that
                            // case.
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed; the page is then dropped.
                if(callback != null)
                    callback.onAppointmentList(code, msg, value, hasNext);
            }

        });
    };

    /**
     * shareShopActivity:分享活动
     * @param callback
     * @param params
     */
    public void shareShopActivity(final ApiCallbacks.StringLongCallback callback,RequestParams params){
        // Shares a shop activity chosen through the caller's RequestParams and reports a share URL
        // together with a share id.
        String url = "http://203.0.113.1:8080/api/shopshareact/share.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                // Defaults for any failure: a null URL and share id 0.
                String shareUrl = null;
                long shareId = 0;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // The URL is read first; if getShareUrl throws, getShareId is skipped
                            // and shareId stays 0.
                            shareUrl = ActivityJsonParser.getShareUrl(wsr.rootObject);
                            shareId = ActivityJsonParser.getShareId(wsr.rootObject);
                        } catch (JSONException e) {
                            // A JSONException is only printed, so code 0 can still arrive with a
                            // null URL or a zero id.
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed; both values are then dropped.
                if(callback != null)
                    callback.onStringLong(code, msg, shareUrl, shareId);
            }

        });
    }

    /**
     * queryMySignActList:我参与的报名活动列表
     * @param callback
     * @param params
     */
    public void queryMySignActList(final ApiCallbacks.AppointmentHistoryCallback callback,RequestParams params){
        // Lists the caller's own sign-ups; every parameter comes from the prepared RequestParams.
        String url = "http://203.0.113.1:8080/api/me/signact/query_my_list.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseSignLogList turns the sign-up records into AppointmentInfo
                            // items so they fit AppointmentHistoryCallback.
                            value = ActivityJsonParser.parseSignLogList(wsr.rootObject);
                        } catch (JSONException e) {
                            // On a JSONException only the trace is printed; code stays as the
                            // server sent it and value stays null.
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed here.
                if(callback != null)
                    callback.onAppointmentHistory(code, msg, value);
            }

        });
    }

    /**
     * querySignActivityShop:查询约会所在商家
     * @param callback
     * @param params
     */
    public void querySignActivityShop(final ApiCallbacks.AppointmentCallback callback,RequestParams params){
        // Fetches the shop that a sign-up activity belongs to, as a single AppointmentInfo.
        String url = "http://203.0.113.1:8080/api/shopsignact/query.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                AppointmentInfo value = null;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseSignActivityInfo builds the shop result from the reply's root
                            // JSON object.
                            value = ActivityJsonParser.parseSignActivityInfo(wsr.rootObject);
                        } catch (Exception e) {
                            // This catches any exception but, unlike queryActivity, keeps the
                            // server's code, so code 0 can come with a null value.
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed; the result is then dropped.
                if(callback != null)
                    callback.onAppointment(code, msg, value);
            }

        });
    }

    /**
     * queryShopShareAct:活动详细
     * 
     * @param callback
     * @param params
     */
    public void queryShopShareAct(final ApiCallbacks.AppointmentUpdateCallback callback,RequestParams params){
        // Fetches one shop share activity given by the caller's RequestParams and reports it
        // through onAppointmentUpdate.
        String url = "http://203.0.113.1:8080/api/shopshareact/query.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                AppointmentInfo value = null;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseShopActivityBrief builds the activity from the reply; a
                            // JSONException leaves value null with the server's code unchanged.
                            value = ActivityJsonParser.parseShopActivityBrief(wsr.rootObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed here.
                if(callback != null)
                    callback.onAppointmentUpdate(code, msg, value);
            }

        });
    }

    /**
     * queryShopList:商圈推荐
     * @param params
     * @param callback
     */
    public void queryShopList(RequestParams params,final ApiCallbacks.AppointmentListCallback callback){
        // Fetches one page of shops, reported as AppointmentInfo items together with a flag for
        // whether more pages follow.
        String url = "http://203.0.113.1:8080/api/shop/query_list.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                boolean hasNext = false;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // Read in this order so a failure in isHasNext leaves both the flag
                            // and the list at their defaults.
                            hasNext = ResultParser.isHasNext(wsr.rootObject);
                            // parseShopList builds each shop as an AppointmentInfo, which is why
                            // the activity list callback can carry it.
                            value = ActivityJsonParser.parseShopList(wsr.rootObject);
                        } catch (JSONException e) {
                            // A JSONException is only printed: code stays 0, value may be null and
                            // hasNext may already be true.
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed.
                if(callback != null)
                    callback.onAppointmentList(code, msg, value, hasNext);
            }

        });
    }

    /**
     * updateSignPublic:更新报名活动的公开属性
     * @param params
     * @param callback
     */
    public void updateSignPublic(RequestParams params,final ApiCallbacks.ErrorCallback callback){
        // Changes whether a sign-up activity is public; which one and to what value come entirely
        // from the caller's RequestParams.
        String url = "http://203.0.113.1:8080/api/signact/updatepublic.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                }
                // A null callback is allowed; success arrives through onError with code 0.
                if(callback != null)
                    callback.onError(code, msg);
            }

        });
    }

    /**
     * reserveSign:预约报名
     * @param params
     * @param callback
     */
    public void reserveSign(RequestParams params,final ApiCallbacks.SigninActivityCallback callback){
        // Reserves a sign-up and returns the server's SigninActivityVo for it.
        String url = "http://203.0.113.1:8080/api/signact/reserve_sign.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                // value stays null for a missing reply, a non-zero code or a parse failure.
                SigninActivityVo value = null;
                
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseSigninActivityVo reads the reservation result; a JSONException
                            // leaves value null and keeps the server's code.
                            value = ActivityJsonParser.parseSigninActivityVo(wsr.rootObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed.
                if(callback != null)
                    callback.onSigninActivity(code, msg, value);
            }

        });
    }

    /**
     * querySignList:约会报名列表
     * @param params
     * @param callback
     */
    public void querySignList(RequestParams params,final ApiCallbacks.PendingAppointmentsCallback callback){
        // Lists sign-up activities page by page using the caller's RequestParams and delivers them
        // through PendingAppointmentsCallback.
        String url = "http://203.0.113.1:8080/api/signact/query_list.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseSignActivityList builds the AppointmentInfo list; there is no
                            // hasNext here, so paging is left to the caller.
                            value = ActivityJsonParser.parseSignActivityList(wsr.rootObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed; the list is then dropped.
                if(callback != null)
                    callback.onPendingAppointments(code, msg, value);
            }

        });
    }

    /**
     * querySign:约会详细
     * @param params
     * @param callback
     */
    public void querySign(RequestParams params,final ApiCallbacks.AppointmentDetailCallback callback){
        // Fetches the detail of one sign-up activity, selected by the caller's RequestParams.
        String url = "http://203.0.113.1:8080/api/signact/query.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                AppointmentInfo value = null;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseSignActivityDetail builds the single detail; on a JSONException
                            // value stays null while code stays as the server sent it.
                            value = ActivityJsonParser.parseSignActivityDetail(wsr.rootObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed.
                if(callback != null)
                    callback.onAppointmentDetail(code, msg, value);
            }

        });
    }

    /**
     * queryAgentAdvActive:查询代理推广的新活动
     * @param params
     * @param callback
     */
    public void queryAgentAdvActive(RequestParams params,final ApiCallbacks.AppointmentCallback callback){
        // Fetches the new activity an agent promotes and reports it as a single AppointmentInfo.
        String url = "http://203.0.113.1:8080/api/agentadvacitve/query.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                AppointmentInfo value = null;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    // parseAdInfo runs for every non-null reply, whatever its code, so a failed
                    // reply is still passed through the parser.
                    try {
                        value = ActivityJsonParser.parseAdInfo(wsr.rootObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }                    } 
                // A null callback is allowed; code and message are the server's, or -10 with the
                // network-error message when there is no reply.
                if(callback != null)
                    callback.onAppointment(code, msg, value);
            }

        });
    }
    /**
     * 删除约会
     * @param params
     */
    public void deleteActivity(Map<String,Object> params,
                               final ApiCallbacks.ErrorCallback callback) {
        // Deletes an activity using a raw Map the caller has built, so every key, including
        // identity and signature, comes from the caller.
        String method = "http://203.0.113.1:8080/api/activity/delete.json";
        HttpRequests.post(method, params, new WSReturnCallback() {

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                }
                // callback must be non-null; a successful delete is reported through onError with
                // code 0.
                callback.onError(code, msg);
            }

        });
    }

    /**
     * complainActivity:约会举报
     * @param params
     * @param callback
     */
    public void complainActivity(Map<String,Object> params,final ApiCallbacks.MessageCallback callback){
        // Reports a complaint about an activity using the caller's own Map and delivers only a
        // code and message.
        String url = "http://203.0.113.1:8080/api/examine/complain_activity.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                }
                // Uses onMessage rather than onError, and callback must be non-null.
                callback.onMessage(code, msg);
            }

        });
    }

    /**
     * queryMyJoinedList:我参加的约会
     * @param start
     * @param limit
     * @param userId
     * @param time
     * @param sign
     * @param x
     * @param y
     * @param callback
     */
    public void queryMyJoinedList(long userId, long time, String sign,
                                  int start, int limit, double x, double y,
                                  final ApiCallbacks.AppointmentHistoryCallback callback) {
        // Lists the activities the caller has joined, paged by start and limit and sent with the
        // caller's position.
        String method = "http://203.0.113.1:8080/api/activity/query_myjoined_list.json";
        Map<String,Object> params = new HashMap<String, Object>();
        // userId -1 means the key is left out of the request.
        if(userId != -1L){
            params.put("userId", userId);
        }

        params.put("time", time);
        params.put("sign", sign);
        params.put("start", start);
        params.put("limit",limit);
        params.put("x", x);
        params.put("y", y);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseAppointmentListWithState is used instead of the plain list
                            // parser, so these items carry the joined state as well.
                            value = ActivityJsonParser.parseAppointmentListWithState(wsr.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            // Any parser exception becomes code -11 with the server-error message.
                            msg = "服务器异常，请联系客服";
                        }

                    }
                }
                // callback must be non-null here.
                callback.onAppointmentHistory(code, msg, value);
            }

        });
    }

    /**
     * removeJoinUserSelected:取消邀请
     * @param userId
     * @param time
     * @param sign
     * @param activityId
     * @param joinUserId
     * @param callback
     */
    public void removeJoinUserSelected(long userId, long time, String sign,
                                       long activityId,long joinUserId,
                                       final ApiCallbacks.ErrorCallback callback) {
        // Undoes addJoinUserSelected for the same activityId and joinUserId pair; it sends the
        // same parameters to a different path.
        String method = "http://203.0.113.1:8080/api/activityjoinuser/removejoinuserselected.json";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", activityId);
        params.put("joinUserId",joinUserId);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                // No reply leaves code -10 with the network-error message; otherwise the server's
                // code and errMsg are passed on.
                int code = -10;
                String msg = "网络异常，请检查网络";
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                }
                // callback must be non-null; success is code 0 through onError.
                callback.onError(code, msg);
            }

        });
    }

    /**
     * removeJoinUser:取消参与
     * @param userId
     * @param time
     * @param sign
     * @param activityId
     * @param callback
     */
    public void removeJoinUser(long userId, long time, String sign,
                               long activityId,
                               final ApiCallbacks.ErrorCallback callback) {
        // Undoes addJoinUser for the caller on activityId, with the same four parameters.
        String method = "http://203.0.113.1:8080/api/activityjoinuser/removejoinuser.json";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", activityId);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                }
                // callback must be non-null; the outcome is only a code and message.
                callback.onError(code, msg);
            }

        });
    }

    /**
     * queryMyShopShareAct:用户查询自己的活动列表
     * @param callback
     * @param params
     */
    public void queryMyShopShareAct(final ApiCallbacks.AppointmentHistoryCallback callback,RequestParams params){
        // Lists the caller's own shop share activities using the caller's RequestParams.
        String url = "http://203.0.113.1:8080/api/shopshareact/query_my_list.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseShopActInList builds the list; a JSONException leaves value
                            // null and keeps the server's code.
                            value = ActivityJsonParser.parseShopActInList(wsr.rootObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed.
                if(callback != null)
                    callback.onAppointmentHistory(code, msg, value);
            }

        });
    }

    /**
     * queryShopShareUserList：查看参与人员的列表
     * @param params
     * @param callback
     */
    public void queryShopShareUserList(RequestParams params,final ApiCallbacks.AppointmentListCallback callback){
        // Lists the users taking part in a shop share activity, with a flag for whether more pages
        // follow.
        String url = "http://203.0.113.1:8080/api/shopshareact/query_user_list.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                boolean hasNext = false;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // hasNext is read first; if it throws, the list is not parsed and both
                            // values keep their defaults.
                            hasNext = ResultParser.isHasNext(wsr.rootObject);
                            // parseShopActInListWithMore builds the participant list from the same
                            // reply.
                            value = ActivityJsonParser.parseShopActInListWithMore(wsr.rootObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed; code 0 may come with a null list after a
                // JSONException.
                if(callback != null)
                    callback.onAppointmentList(code, msg, value, hasNext);
            }

        });
    }

    /**
     * complainSignActivity:报名活动-约会-举报
     * @param params
     * @param callback
     */
    public void complainSignActivity(RequestParams params,final ApiCallbacks.ErrorCallback callback){
        // Sends a complaint about a sign-up activity; the target and the reason come from the
        // caller's RequestParams.
        String url = "http://203.0.113.1:8080/api/examine/complain_sign_activity.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                }
                // A null callback is allowed; the outcome is only a code and message.
                if(callback != null)
                    callback.onError(code, msg);
            }

        });
    }

    /**
     * completeSign:完成报名
     * @param params
     * @param callback
     */
    public void completeSign(RequestParams params,final ApiCallbacks.SigninActivityCallback callback){
        // Completes a sign-up and returns a SigninActivityVo built from the reply.
        String url = "http://203.0.113.1:8080/api/signact/complete_sign.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                SigninActivityVo value = null;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseSigninLogId fills the SigninActivityVo from the reply's root
                            // JSON object; on a JSONException value stays null and code stays as
                            // the server sent it.
                            value = ActivityJsonParser.parseSigninLogId(wsr.rootObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed.
                if(callback != null)
                    callback.onSigninActivity(code, msg, value);
            }

        });
    }

    /**
     * 删除参与用户
     * @param params
     */
    public void deleteJoinUser(Map<String,Object> params,
                               final ApiCallbacks.ErrorCallback callback) {
        // Deletes a join-user record using a raw Map, so the caller supplies every key.
        String method = "http://203.0.113.1:8080/api/activityjoinuser/delete.json";
        HttpRequests.post(method, params, new WSReturnCallback() {

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                }
                // callback must be non-null; success is code 0 through onError.
                callback.onError(code, msg);
            }

        });
    }

    /**
     * queryMyJoinList:我已参与
     * @param start
     * @param limit
     * @param userId
     * @param time
     * @param sign
     * @param x
     * @param y
     * @param callback
     */
    public void queryMyJoinList(long userId, long time, String sign,
                                int start, int limit, double x, double y,
                                final ApiCallbacks.AppointmentHistoryCallback callback) {
        // Same request shape as queryMyJoinedList but posted to a different list path.
        String method = "http://203.0.113.1:8080/api/activity/query_myjoin_list.json";
        Map<String,Object> params = new HashMap<String, Object>();
        // userId -1 means the key is left out of the request.
        if(userId != -1L){
            params.put("userId", userId);
        }

        params.put("time", time);
        params.put("sign", sign);
        params.put("start", start);
        params.put("limit",limit);
        params.put("x", x);
        params.put("y", y);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // Uses the state-aware list parser, like queryMyJoinedList, so each
                            // item carries its state.
                            value = ActivityJsonParser.parseAppointmentListWithState(wsr.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            // Any parser exception becomes code -11 with the server-error message.
                            msg = "服务器异常，请联系客服";
                        }

                    }
                }
                // callback must be non-null here.
                callback.onAppointmentHistory(code, msg, value);
            }

        });
    }

    /**
     * addFavorite:收藏约会
     * @param userId
     * @param time
     * @param sign
     * @param activityId
     * @param callback
     */
    public void addFavorite(long userId, long time, String sign,
                            long activityId,
                            final ApiCallbacks.ErrorCallback callback) {
        // Adds the activity given by activityId to the caller's favorites; the outcome is only a
        // code and message.
        String method = "http://203.0.113.1:8080/api/activityfavorite/addfavorite.json";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", activityId);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                }
                // callback must be non-null; success is code 0 through onError.
                callback.onError(code, msg);
            }

        });
    }

    /**
     * queryUserSignList:查找用户的报名活动列表
     * @param callback
     * @param params
     */
    public void queryUserSignList(final ApiCallbacks.AppointmentHistoryCallback callback,RequestParams params){
        // Lists the sign-ups of the user named in the caller's RequestParams.
        String url = "http://203.0.113.1:8080/api/user/signact/query_user_list.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // parseSignUserLogList builds the list; a JSONException leaves value
                            // null and keeps the server's code.
                            value = ActivityJsonParser.parseSignUserLogList(wsr.rootObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }                    } 
                }
                // A null callback is allowed.
                if(callback != null)
                    callback.onAppointmentHistory(code, msg, value);
            }

        });
    }

    /**
     * shareCallback：分享回调
     * @param params
     * @param callback
     */
    public void shareCallback(RequestParams params,final ApiCallbacks.ErrorCallback callback){
        // Reports back to the server after a share; the result is only a code and message.
        String url = "http://203.0.113.1:8080/api/shopshareact/share_callback.json";
        HttpRequests.post(url,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
            	String msg = "网络异常，请检查网络";
                if (wsr != null) {
                	code = wsr.code;
                	msg = wsr.errMsg;
                }
                // A null callback is allowed.
                if(callback != null)
                    callback.onError(code, msg);
            }

        });
    }

    /**
     * queryMyFavoriteList:我收藏的约会
     * @param start
     * @param limit
     * @param userId
     * @param time
     * @param sign
     * @param x
     * @param y
     * @param callback
     */
    public void queryMyFavoriteList(long userId, long time, String sign,
                                    int start, int limit, double x, double y,
                                    final ApiCallbacks.AppointmentHistoryCallback callback) {
        // Lists the caller's favorite activities, paged by start and limit and sent with the
        // caller's position.
        String method = "http://203.0.113.1:8080/api/activity/query_myfavorite_list.json";
        Map<String,Object> params = new HashMap<String, Object>();
        // userId -1 means the key is left out of the request.
        if(userId != -1L){
            params.put("userId", userId);
        }

        params.put("time", time);
        params.put("sign", sign);
        params.put("start", start);
        params.put("limit",limit);
        params.put("x", x);
        params.put("y", y);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                List<AppointmentInfo> value = null;
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // Uses the plain list parser, not the state-aware one, so favorites
                            // come back like the public activity list.
                            value = ActivityJsonParser.parseAppointmentList(wsr.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            // Any parser exception becomes code -11 with the server-error message.
                            msg = "服务器异常，请联系客服";
                        }

                    }
                }
                // callback must be non-null here.
                callback.onAppointmentHistory(code, msg, value);
            }

        });
    }

    /**
     * removeFavorite:取消收藏
     * @param userId
     * @param time
     * @param sign
     * @param activityId
     * @param callback
     */
    public void removeFavorite(long userId, long time, String sign,
                               long activityId,
                               final ApiCallbacks.ErrorCallback callback) {
        // Undoes addFavorite for the same activityId with the same parameters.
        String method = "http://203.0.113.1:8080/api/activityfavorite/removefavorite.json";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", activityId);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                }
                // callback must be non-null; success is code 0 through onError.
                callback.onError(code, msg);
            }

        });
    }

    /**
     * 删除约会
     * @param userId
     * @param time
     * @param sign
     * @param activityId
     * @param callback
     */
    public void removeActivity(long userId, long time, String sign,
                               long activityId,
                               final ApiCallbacks.ErrorCallback callback) {
        // Removes the activity given by activityId using explicit parameters, unlike
        // deleteActivity, which takes a caller-built Map.
        String method = "http://203.0.113.1:8080/api/activity/remove.json";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("time", time);
        params.put("activityId", activityId);
        HttpRequests.post(method,params,new WSReturnCallback(){

            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String msg = "网络异常，请检查网络";
                if (wsr != null) {
                    code = wsr.code;
                    msg = wsr.errMsg;
                }
                // callback must be non-null; the outcome is only a code and message.
                callback.onError(code, msg);
            }

        });
    }
}
