/*
 * Sends user and contact requests: searching nearby users, searching contacts, viewing one user's
 * details, changing a contact's shield state, adding and removing contacts, and updating a
 * position. Every call except updatePoint builds its own map from the caller's userId, time and
 * sign. updatePoint posts a map the caller already filled. Every reply handler works the same way:
 * code -10 with its default message when the reply is null, otherwise the server's code and
 * errMsg. For the three queries, a parse runs on code 0 and any exception from it becomes -11.
 * Calls that change state never parse the body and report only code and message through
 * ErrorCallback.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.UserInfoParser;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserApi extends BaseApi {


    //查询附近的人（值为 -1 或空的条件不提交）
    public void queryNearbyUsers(long userId, long time, String sign,
                                 int start, int limit, double x, double y, String age, int cons, int sexcode, final ApiCallbacks.UsersCallback callback) {
        // Optional filters use sentinel values: -1.0 for x and y, -1 for cons and sexcode, and for
        // age whatever CommonUtils.isEmpty reports as empty. A sentinel leaves the key out of the
        // request. For example, x=-1.0, y=30.5, cons=-1, sexcode=2 sends y and sexCode but neither
        // x nor cons.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("time", time);
        params.put("sign", sign);
        // The comparison is exact, so only -1.0 itself is skipped. Any other double, including
        // 0.0, is sent.
        if (x != -1.0) {
            params.put("x", x);
        }
        if (y != -1.0) {
            params.put("y", y);
        }
        if (!CommonUtils.isEmpty(age)) {
            params.put("age", age);
        }
        if (cons != -1) {
            params.put("cons", cons);
        }
        if (sexcode != -1) {
            // The parameter sexcode goes out under the key sexCode.
            params.put("sexCode", sexcode);
        }
        // Unlike the filters above, start and limit are always sent.
        params.put("start", start);
        params.put("limit", limit);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/me/query_nearuser_list.json",
                params, new WSReturnCallback() {

                    @Override
                    public void onResult(WSReturn wsr) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        List<UserInfo> users = null;
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                            if (code == 0) {
                                try {
                                    // Nearby results are parsed with parseUserList, while the
                                    // contact query below uses parseUsers.
                                    users = UserInfoParser.parseUserList(wsr.rootObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        callback.onUsers(code, errMsg, users);
                    }
                });
    }

    //查询通讯录
    public void queryContacts(long userId, long time, String sign,
                              int start, int limit, String userName, int queryType, final ApiCallbacks.UsersCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("time", time);
        params.put("sign", sign);
        // Both fields are optional: an empty userName or a queryType of -1 leaves its key out.
        if (!CommonUtils.isEmpty(userName)) {
            params.put("userName", userName);
        }
        if (queryType != -1) {
            params.put("queryType", queryType);
        }
        params.put("start", start);
        params.put("limit", limit);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/usercontacts/query_usercontacts_list.json",
                params, new WSReturnCallback() {

                    @Override
                    public void onResult(WSReturn wsr) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        List<UserInfo> users = null;
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                            if (code == 0) {
                                try {
                                    users = UserInfoParser.parseUsers(wsr.rootObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        callback.onUsers(code, errMsg, users);
                    }
                });
    }

    //查看用户信息
    public void lookUserDetails(long userId, long time, String sign,
                                long lookuserid, final int queryType, double x, double y, final ApiCallbacks.UserInfoCallback callback) {

        // Here queryType is always sent, with no -1 skip. It is also passed to parseUserDetail
        // inside the anonymous callback, which is why the parameter is final.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("time", time);
        params.put("sign", sign);
        params.put("lookUserId", lookuserid);
        params.put("queryType", queryType);
        // x and y follow the same -1.0 skip rule as queryNearbyUsers.
        if (x != -1.0) {
            params.put("x", x);
        }
        if (y != -1.0) {

            params.put("y", y);
        }
        HttpRequests.post(
                "http://203.0.113.1:8080/api/user/lookuserdetails.json",
                params, new WSReturnCallback() {

                    @Override
                    public void onResult(WSReturn wsr) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        UserInfo detail = null;
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                            if (code == 0) {
                                try {
                                    detail = UserInfoParser.parseUserDetail(wsr.rootObject, queryType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        callback.onUserInfo(code, errMsg, detail);
                    }
                });
    }

    //修改通讯录用户屏蔽状态
    public void changeContactState(long userId, long time, String sign,
                                   long contactuserid, int contactstate, final ApiCallbacks.ErrorCallback callback) {
        // contactstate is sent as contactIsShield with no range check. Which values are accepted
        // is left to the server.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("time", time);
        params.put("sign", sign);
        params.put("contactUserId", contactuserid);
        params.put("contactIsShield", contactstate);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/usercontacts/changecontactstate.json",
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

    //添加通讯录
    public void addContact(long userId, long time, String sign,
                           long contactuserid, final ApiCallbacks.ErrorCallback callback) {
        // Only the contact's id goes with the caller's credentials. The result carries no new
        // record, just code and message.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("time", time);
        params.put("sign", sign);
        params.put("contactUserId", contactuserid);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/usercontacts/addcontacts.json",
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

    // 更新坐标点
    public void updatePoint(Map<String, Object> params,
                            final ApiCallbacks.ErrorCallback callback) {
        // Nothing is added here. The caller's map is posted unchanged, so any userId, time or sign
        // must already be in it.
        HttpRequests.post(
                "http://203.0.113.1:8080/api/me/updatepoint.json",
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


    //删除通讯录
    public void removeContact(long userId, long time, String sign,
                              long contactuserid, final ApiCallbacks.ErrorCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("time", time);
        params.put("sign", sign);
        // This uses the same contactUserId key as addContact, so both calls identify the contact
        // the same way.
        params.put("contactUserId", contactuserid);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/usercontacts/removecontacts.json",
                params, new WSReturnCallback() {

                    @Override
                    public void onResult(WSReturn wsr) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                        }

                        // The callback is dereferenced directly, so passing null throws inside the
                        // reply handler rather than at the call.
                        callback.onError(code, errMsg);
                    }
                });
    }
}
