/*
 * Connects app screens to the user-related server calls. Each public method builds request
 * parameters, sends them through one UserApi2 call with an anonymous callback, and that callback
 * turns the result into an Android Message for the caller's Handler. Most request bases come from
 * BaseService helpers (buildSign, buildSignRequest, buildSignParams, newRequest, emptyParams),
 * usually alongside the current user's id from userDao and a millisecond timestamp. Handlers tell
 * outcomes apart only by Message.what. List calls use 1000002 with the list under "datalist" or
 * 1000003 with the server message in obj. The other calls use 0 or one of the codes
 * 2000001–2000006 for success and -1 (in two methods -2) for failure. Several callbacks write the
 * changed UserInfo back through userDao before notifying, and loginWithLocation chains the
 * post-login work (clock offset, id sync, unread counts, photo ids, push registration, broadcast)
 * after a successful login.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.hyphenate.easeui.domain.EaseUser;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.UserApi2;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.bl.vo.MyTicketInfo;
import com.misavan.jiebuy.bl.vo.SecretKeyInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.bl.vo.UserTotalInfo;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.bl.vo.WaveCodeInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.ui.easeui.EaseUserManager;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.xjwifi.auth.WifiAuthenticator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is held in the five fields created with the instance; each call builds its own
 * callback and Message, so results never share state, though many callbacks rewrite the same
 * cached user through userDao.
 */
public class UserBusiness extends BaseService {

    /**
     * Every request goes out through this client; results come back only through the callback
     * passed with each call.
     */
    private UserApi2 userApi = new UserApi2();

    /**
     * Written only on a successful loginWithLocation, where it receives the clock offset computed
     * by elapsedSince.
     */
    private AppPrefs sessionStore = new AppPrefs();

    /**
     * Holds the cached current user: most methods read its id before sending, and many success
     * callbacks save an updated UserInfo back to it.
     */
    public DataManager userDao = new DataManager();

    /**
     * Used only in the login success path, where scheduleAuth is called with false.
     */
    private WifiAuthenticator wifiConfig = new WifiAuthenticator();

    /**
     * Used only in the login success path, to run checkAdvert.
     */
    private HomeManager pushHelper = new HomeManager();

    public UserBusiness() {
    }

    /**
     * Returns how many milliseconds have passed since an epoch-millisecond time, or 0 when the
     * time is zero or negative so a missing value gives no offset; a value 1500 ms in the past
     * gives 1500.
     */
    private long elapsedSince(long value) {
        if (value > 0) {
            return new Date().getTime() - value;
        }
        return 0L;
    }

    /**
     * Fetches a page of ids for the current user and replaces the stored friend id list with it;
     * nothing is reported to the caller, and a non-zero code or a null list leaves the stored ids
     * unchanged.
     */
    public void syncRecordIds(Context context, final int start, final int limit) {
        ApiCallbacks.IdListCallback callback = new ApiCallbacks.IdListCallback() {
            @Override
            public void onIdList(int code, String msg, List<Long> ids) {
                if (code != 0 || ids == null) {
                    return;
                }

                userDao.setFriendIds(ids);
            }
        };

        // The variable holds epoch milliseconds; the same value goes to buildSign and into the
        // request, so the signature and the timestamp always match.
        long seconds = System.currentTimeMillis();
        String sig = buildSign(context, seconds);
        // loadCurrentUser must return a user here, since its id is read without a null check.
        userApi.queryShopCollect(userDao.loadCurrentUser(context).getId(), seconds, sig, start, limit, callback);
    }

    /**
     * Sends the login request again with new coordinates, address and province but with a null
     * callback, so no result reaches the caller; the MD5 flag is read from getCurrentUser, which
     * must therefore be non-null.
     */
    public void updateLocation(Context context, String loginId, String password, double x, double y, String address, String province) {
        final String pushTag = buildPushTag(context);
        userApi.login(loginId, password, null, userDao.getCurrentUser().isMD5Pwd(), pushTag, 0, x, y, address, province);
    }

    /**
     * Requests a wave code for a type code and a price and always posts one message, whatever the
     * outcome.
     */
    public void fetchWaveCode(final Context context, String typeCode, String price, final Handler handler) {
        ApiCallbacks.WaveCodeCallback callback = new ApiCallbacks.WaveCodeCallback() {
            @Override
            public void onWaveCode(int code, String msg, WaveCodeInfo info) {
                // No branch on the code here: what is the raw server code, obj the message, and
                // the bundle carries the info under waveCodeInfo even when it is null; the handler
                // must be non-null.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("waveCodeInfo", info);
                message.setData(bundle);

                message.obj = msg;
                message.what = code;

                handler.sendMessage(message);
            }
        };

        Map<String, Object> params = emptyParams(context);
        long userId = userDao.loadCurrentUser(context).getId();
        // The Android ID is what fills the request slot named osType.
        String osType = DeviceUtils.getAndroidId(context);
        userApi.requestWaveCode(params, userId, typeCode, price, osType, callback);
    }

    /**
     * Fetches the current user's details; the handler gets what 0 with the UserInfo in obj, or -1
     * with the server message, and a null handler silently drops the result.
     */
    public void fetchCurrentUser(final Handler handler, Context context) {
        ApiCallbacks.UserCallback callback = new ApiCallbacks.UserCallback() {
            @Override
            public void onUser(int code, String msg, UserInfo user) {
                Message message = new Message();
                message.what = -1;
                message.obj = msg;
                if (code == 0) {
                    message.what = 0;
                    message.obj = user;
                }
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        };

        RequestParams params = buildSignRequest(context, true);
        userApi.queryUserInfo(params, callback);
    }

    /**
     * Pages through a shop list; success is decided by a non-null list, not by the code, so a
     * delivered list is reported as success whatever code came with it.
     */
    public void fetchShopList(final Handler handler, Context context, int start, final int limit) {
        ApiCallbacks.ShopListCallback callback = new ApiCallbacks.ShopListCallback() {
            @Override
            public void onShopList(int code, String msg, List<ShopInfo> touchShopList) {
                Message message = new Message();
                if (touchShopList != null) {
                    Bundle bundle = new Bundle();
                    // putSerializable needs a Serializable, hence the cast; the callback must
                    // deliver an ArrayList (or subclass), because any other List would throw
                    // ClassCastException here.
                    bundle.putSerializable("datalist", (ArrayList) touchShopList);
                    message.setData(bundle);
                    message.what = 1000002;
                } else {
                    message.obj = msg;
                    message.what = 1000003;
                }
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        };

        RequestParams params = buildSignRequest(context, true);
        // start and limit are added on top of the signed base parameters built just above.
        params.putIfNotNull("start", start);
        params.putIfNotNull("limit", limit);
        userApi.queryTouchShopList(params, callback);
    }

    /**
     * Same list-to-message pattern as fetchShopList for cards filtered by feeType, but the handler
     * is not null-checked and must be supplied.
     */
    public void fetchCardList(final Handler handler, Context context, int start, final int limit, int feeType) {
        ApiCallbacks.CardListCallback callback = new ApiCallbacks.CardListCallback() {
            @Override
            public void onCardList(int code, String msg, List<CardInfo> touchShopList) {
                Message message = new Message();
                if (touchShopList != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("datalist", (ArrayList) touchShopList);
                    message.setData(bundle);
                    message.what = 1000002;
                } else {
                    message.obj = msg;
                    message.what = 1000003;
                }
                handler.sendMessage(message);
            }
        };

        long seconds = System.currentTimeMillis();
        String sig = buildSign(context, seconds);
        userApi.queryShopCardList(userDao.loadCurrentUser(context).getId(), seconds, sig, start, limit, feeType, callback);
    }

    /**
     * Sends the ticket id with signed parameters to removeTicketAvatar; the handler gets 0 on
     * success or -1, with the server message in obj either way.
     */
    public void useTicket(final Handler handler, Context context, long couponId) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 0;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        RequestParams params = buildSignRequest(context, true);
        params.putIfNotNull("ticketId", couponId);
        userApi.removeTicketAvatar(params, callback);
    }

    /**
     * Sends the ticket id and the receiving user's id (under the key avaterId); success is
     * reported as 2000001 and failure as -1, obj holding the server message in both cases.
     */
    public void giveTicket(final Handler handler, Context context, long couponId, long recieveUserId) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 2000001;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        RequestParams params = buildSignRequest(context, true);
        params.putIfNotNull("ticketId", couponId);
        params.putIfNotNull("avaterId", recieveUserId);
        userApi.uploadTicketAvatar(params, callback);
    }

    /**
     * Delegates to uploadFile with a resize spec that asks for two square sizes, 104 and 500.
     */
    public void uploadAvatar(final Handler handler, final Context context, long userId, final String path) {
        String thumb = "[{height:104,width:104},{height:500,width:500}]";
        uploadFile(handler, context, userId, path, thumb);
    }

    /**
     * Uploads the file at path for userId with the given resize spec; the handler is not
     * null-checked and must be supplied.
     */
    public void uploadFile(final Handler handler, final Context context, long userId, final String path, String resize) {
        ApiCallbacks.DurationCallback callback = new ApiCallbacks.DurationCallback() {
            @Override
            public void onDuration(int code, String msg, long id) {
                Message message = new Message();
                message.what = -1;
                message.obj = msg;
                // Success needs both code 0 and a positive file id: then what becomes 2000005, the
                // id goes under fileId and userDao records it with the local path; code 0 with id
                // 0 keeps what at -1 and replaces obj with a fixed failure text.
                if (code == 0) {
                    if (id > 0) {
                        message.what = 2000005;
                        Bundle bundle = new Bundle();
                        bundle.putLong("fileId", id);
                        userDao.saveUserName(context, id, path);
                        message.setData(bundle);
                    } else {
                        message.obj = "上传失败";
                    }
                }
                handler.sendMessage(message);
            }
        };
        userApi.uploadImages(userId, path, resize, callback);
    }

    /**
     * Sends the mobile number with signed parameters to validatePayPass; 0 on success, -1
     * otherwise, and the handler must be non-null.
     */
    public void sendCode(final Handler handler, final Context context, String mobile) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };

        Map<String, Object> params = buildSignParams(context, true);
        userApi.validatePayPass(params, mobile, callback);
    }

    /**
     * Queries users around (x, y) in an area code, starting from line and returning at most limit
     * entries; a non-null list counts as success.
     */
    public void fetchNearbyUsers(final Handler handler, final Context context, String code, double x, double y,
                                 long line, final int limit) {
        ApiCallbacks.UserListCallback callback = new ApiCallbacks.UserListCallback() {
            @Override
            public void onUserList(int code, String msg, List<UserInfo> users) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                if (users != null) {
                    Bundle data = new Bundle();
                    data.putSerializable("datalist", (ArrayList) users);
                    msgObj.setData(data);
                    msgObj.what = 1000002;
                    // After the loop, time holds the signLastTime of the last user in the list, or
                    // 0 for an empty list; for users with times 5, 9 and 7 it ends as 7.
                    Long time = 0L;
                    for (UserInfo newsInfo : users) {
                        time = newsInfo.getSignLastTime();
                    }
                    // Added after setData yet still delivered, because Message.setData keeps this
                    // same Bundle object rather than a snapshot.
                    data.putSerializable("dataparams", time);
                } else {
                    msgObj.obj = msg;
                    msgObj.what = 1000003;
                }
                if (handler != null) {
                    handler.sendMessage(msgObj);
                }
            }
        };

        RequestParams params = buildSignRequest(context, true);
        params.putIfNotNull("x", x);
        params.putIfNotNull("y", y);
        params.putIfNotNull("line", line);
        params.putIfNotNull("limit", limit);
        params.putIfNotNull("areaCode", code);
        userApi.querySignUserList(params, callback);
    }

    /**
     * Sends an SMS of the given sendType; the base is built with buildSignRequest(context, false),
     * while most other methods pass true.
     */
    public void sendVerifyCode(final Handler handler, final Context context, String mobile, int sendType) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 0;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        RequestParams params = buildSignRequest(context, false);
        // A null or empty mobile leaves the phone key out entirely instead of sending an empty
        // value.
        if(!CommonUtils.isEmpty(mobile)){
			params.putIfNotNull("phone", mobile);
		}
        params.putIfNotNull("sendType", sendType);
        userApi.sendFindPassSms(params, callback);
    }

    /**
     * Pages through wallet records for a date, fee type and type; a non-null list is success and
     * the handler must be non-null.
     */
    public void fetchWalletRecords(final Handler handler, Context context,
                                   String date, int start, final int limit, int feeType, int type) {
        ApiCallbacks.WalletListCallback callback = new ApiCallbacks.WalletListCallback() {
            @Override
            public void onWalletList(int code, String msg, List<WalletInfo> walletList) {
                Message message = new Message();
                if (walletList != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("datalist", (ArrayList) walletList);
                    message.setData(bundle);
                    message.what = 1000002;
                } else {
                    message.obj = msg;
                    message.what = 1000003;
                }
                handler.sendMessage(message);
            }
        };

        long seconds = System.currentTimeMillis();
        String sig = buildSign(context, seconds);
        long userId = userDao.loadCurrentUser(context).getId();
        userApi.queryTradeList(userId, seconds, sig, date, start, limit, feeType, type, callback);
    }

    /**
     * Sends the login id and password to regist; on code 0 with a positive user id it saves a
     * fresh UserInfo holding only id, login id and password, and posts 0.
     */
    public void loginByPassword(final Handler handler, final Context context, final String loginId, final String password) {
        ApiCallbacks.SecondsCallback callback = new ApiCallbacks.SecondsCallback() {
            @Override
            public void onSeconds(int code, String msg, long userId) {
                Message message = new Message();
                message.what = -1;
                message.obj = msg;
                if (code == 0) {
                    // Code 0 with a non-positive id falls through with what still -1 and the
                    // server message in obj.
                    if (userId > 0) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setId(userId);
                        userInfo.setLoginId(loginId);
                        userInfo.setPassword(password);
                        userDao.saveUserInfo(context, userInfo);
                        message.what = 0;
                    }
                } else {
                    message.what = -1;
                }
                handler.sendMessage(message);
            }
        };

        userApi.regist(loginId, password, callback);
    }

    /**
     * Sends phone, smsSign and time on the base from newRequest; no current user is read here, so
     * this method does not need a cached user.
     */
    public void fetchSmsSign(final Handler handler, final Context context, String phone, String sign, long time) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 0;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        RequestParams params = newRequest(context);
        params.putIfNotNull("phone", phone);
        params.putIfNotNull("smsSign", sign);
        params.putIfNotNull("time", time);
        userApi.sendLoginSms(params, callback);
    }

    /**
     * Sends profile changes and applies the same values to the cached user only after the server
     * accepts them, so a failure leaves local state as it was.
     */
    public void updateProfile(final Handler handler, final Context context, final String nickName, final String sex,
                              final String signature, final long logoId, final long birthday) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    UserInfo userInfo = userDao.loadCurrentUser(context);
                    // Null or empty nickname and sex are skipped, but signature is applied
                    // whenever it is non-null, so an empty string clears it.
                    if (!CommonUtils.isEmpty(nickName)) {
                        userInfo.setName(nickName);
                    }
                    if (!CommonUtils.isEmpty(sex)) {
                        userInfo.setSexCode(sex);
                        // Each of the two known sex codes sets a fixed display label; any other
                        // code updates sexCode but keeps the previous label.
                        if ("10001".equals(sex)) {
			        		userInfo.setSex("男");
			        	}else if("10002".equals(sex)) {
			        		userInfo.setSex("女");
			        	}
                    }
                    if (signature != null) {
                        userInfo.setSignature(signature);
                    }

                    // A positive logo id also becomes a photo entry and is echoed to the handler
                    // under logo; 0 or less means the logo is left alone.
                    if (logoId > 0) {
                        userInfo.setLogo(logoId);
                        userInfo.getPhotos().add(logoId);
                        Bundle bundle = new Bundle();
                        bundle.putLong("logo", logoId);
                        msg.setData(bundle);
                    }
                    // A birthday of 0 or less means the stored birthday is kept.
                    if (birthday > 0) {
                        userInfo.setBirthday(birthday);
                    }
                    userDao.saveUserInfo(context, userInfo);
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };

        long seconds = System.currentTimeMillis();
        String sig = buildSign(context, seconds);
        long userId = userDao.loadCurrentUser(context).getId();
        userApi.updateUser(userId, seconds, sig, nickName, sex, signature, logoId, birthday, callback);
    }

    /**
     * Sends third-party login details to checkOtherLogin; optional fields are added only when
     * non-null, and success posts 2000001 with the returned user in obj.
     */
    public void updateUserInfo(final Handler handler, final Context context, String head,
                               String openId, String nickname, String sex,
                               String key, String type) {
        ApiCallbacks.UserCallback callback = new ApiCallbacks.UserCallback() {
            @Override
            public void onUser(int code, String message, UserInfo user) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 2000001;
                    msg.obj = user;
                }

                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        RequestParams params = newRequest(context);
        if (head != null) {
            params.putIfNotNull("id", head);
        }
        if (openId != null) {
            params.putIfNotNull("head", openId);
        }
        if (nickname != null) {
            params.putIfNotNull("nickname", nickname);
        }
        if (sex != null) {
            params.putIfNotNull("sex", sex);
        }
        params.putIfNotNull("type", type);

        // One millisecond timestamp serves as the time parameter and as part of the signature, so
        // both must come from this single value.
        long seconds = System.currentTimeMillis();
        params.putIfNotNull("time", seconds);

        // The validate value is the MD5 of head, a fixed string and the timestamp joined in that
        // order; a null head is appended by StringBuffer as the text "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append(head).append("www.shop-sample.example").append(seconds);
        String sign = Md5Utils.md5(buffer.toString());
        params.putIfNotNull("validate", sign);
        userApi.checkOtherLogin(params, callback);
    }

    /**
     * Logs in with credentials and location; on success it caches the user in every store the app
     * uses, starts the post-login work and posts 2000002.
     */
    public void loginWithLocation(final Handler handler, final Context context,
                                  final String loginId, final String password, final boolean isMd5Pwd,
                                  double x, double y, String address, String region) {
        ApiCallbacks.UserCallback callback = new ApiCallbacks.UserCallback() {
            @Override
            public void onUser(int code, String msg, UserInfo user) {
                Message message = new Message();
                message.what = -1;
                message.obj = msg;
                // Success needs code 0, a non-null user and a positive id; any other result posts
                // -1 with the server message.
                if (code == 0 && user != null) {
                    if (user.getId() > 0) {
                        // Login id, password and MD5 flag are kept on the saved user;
                        // updateLocation later reads the MD5 flag back from the current user.
                        user.setLoginId(loginId);
                        user.setPassword(password);
                        user.setOnline(true);
                        user.setMD5Pwd(isMd5Pwd);

                        // Builds an EaseUser keyed by the user's EmUsername, with the name and the
                        // 104x104 image url of the logo, and caches it before the app user is
                        // saved.
                        EaseUser httpuser = new EaseUser(user.getEmUsername());
                        httpuser.setNickname(user.getName());
                        String url = ImageLoaderHelper.buildFileImageUrl(String.valueOf(user.getLogo()), "_104x104");
                        httpuser.setAvatar(url);

                        EaseUserManager.getInstance().cacheUser(httpuser);

                        // Saved before the steps below, which read the current user back through
                        // userDao (syncRecordIds, buildPushTag, registerPushToken).
                        userDao.saveUserInfo(context, user);
                        message.what = 2000002;

                        // Offset between the device clock and the server's last-login time, or 0
                        // when that time is missing.
                        long intSession = elapsedSince(user.getLastLoginTime());
                        sessionStore.setServerTimeDec(context, intSession);

                        // Pulls up to 999 ids from offset 0; any failure there is ignored and does
                        // not change this message.
                        syncRecordIds(context, 0, 999);

                        userDao.loadUnreadCount(context, user.getId());

                        userDao.saveIds(context, user.getPhotos());

                        wifiConfig.scheduleAuth(context, false);
                        pushHelper.checkAdvert(context);

                        // The static completeListener is notified only when set, and only after
                        // the user has been saved.
                        if (ApiCallbacks.completeListener != null) {
                            ApiCallbacks.completeListener.onComplete();
                        }

                        // Recomputed here because the tag includes the current user id, which may
                        // not have been cached when the request was sent; a null or empty tag
                        // skips both push registrations.
                        String pushTag = buildPushTag(context);
                        if (!CommonUtils.isEmpty(pushTag)) {
                            com.xiaomi.mipush.sdk.b_2.b(context, pushTag, null);
                            registerPushToken(context, pushTag);
                        }

                        // The broadcast carries the session id and online=true to receivers of
                        // this action.
                        Intent intent = new Intent();
                        intent.setAction("com.misavan.xjwifi.userinfo_process");
                        intent.putExtra("sessionId", user.getSessionId());
                        intent.putExtra("online", true);
                        context.sendBroadcast(intent);

                    }
                }
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        };

        // At request time the tag is null when no user is cached yet or no registration id exists.
        String pushTag = buildPushTag(context);
        userApi.login(loginId, password, callback, isMd5Pwd, pushTag, 0, x, y, address, region);
    }

    /**
     * Replaces the user's photo list; ids are joined with commas, so [3, 7, 9] becomes "3,7,9" and
     * an empty list becomes "". photos must be non-null.
     */
    public void updatePhotos(final Handler handler, final Context context, final List<Long> photos) {
        String str = "";
        for (int i = 0; i < photos.size(); i++) {
            str += String.valueOf(photos.get(i));
            if (i < photos.size() - 1) {
                str += ",";
            }
        }
        final String fileIds = str;

        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int resultCode, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (resultCode == 0) {
                    UserInfo userInfo = userDao.loadCurrentUser(context);
                    // The first photo becomes the logo, and an empty list resets the logo to 0.
                    userInfo.setLogo(photos.size() > 0 ? photos.get(0) : 0);
                    userInfo.setPhotos(photos);
                    userDao.saveUserInfo(context, userInfo);
                    msg.what = 2000001;
                }

                handler.sendMessage(msg);
            }
        };

        long seconds = System.currentTimeMillis();
        String sig = buildSign(context, seconds);
        long userId = userDao.loadCurrentUser(context).getId();
        userApi.updatePhoto(userId, seconds, sig, fileIds, callback);
    }

    /**
     * Sends the phone to sendUnbindPhoneSms in a plain map, with no signing and no context;
     * failure posts -2 rather than -1, success 2000001.
     */
    public void checkPhoneRegistered(final Handler handler, final String phone) {

        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {

            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -2;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 2000001;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        userApi.sendUnbindPhoneSms(params, callback);
    }

    /**
     * Binds the phone to the userId given by the caller rather than one read from userDao; on
     * success the cached user's mobile is updated and 2000003 posted.
     */
    public void bindPhone(final Handler handler, final String phone, long userId, final Context context) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 2000003;
                    UserInfo userInfo = userDao.loadCurrentUser(context);
                    userInfo.setMobile(phone);
                    userDao.saveUserInfo(context, userInfo);
                }

                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("userId", userId);
        userApi.bindPhone(params, callback);
    }

    /**
     * Same bindPhone call with a password added: the server gets its MD5 digest, while the cached
     * user keeps the plain text with the MD5 flag cleared.
     */
    public void bindPhoneWithPassword(final Handler handler, final String phone, long userId, final String password, final Context context) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 2000003;
                    UserInfo userInfo = userDao.loadCurrentUser(context);
                    userInfo.setMobile(phone);
                    userInfo.setPassword(password);
                    userInfo.setMD5Pwd(false);
                    userDao.saveUserInfo(context, userInfo);
                }

                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("userId", userId);
        params.put("password", Md5Utils.md5(password));
        userApi.bindPhone(params, callback);
    }

    /**
     * Sends a bind-phone SMS with signed parameters; as in checkPhoneRegistered, failure posts -2
     * and success 2000001.
     */
    public void sendResetCode(final Handler handler, final String phone, Context context) {

        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {

            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -2;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 2000001;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        RequestParams params = buildSignRequest(context, true);
        params.putIfNotNull("phone", phone);
        userApi.sendBindPhoneSms(params, callback);
    }

    /**
     * Checks a registration code for the phone; 2000003 on success, -1 otherwise, with no context
     * or user lookup.
     */
    public void verifyCode(final Handler handler, final String phone, String code) {

        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {

            @Override
            public void onError(int resultCode, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (resultCode == 0) {
                    msg.what = 2000003;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        userApi.validateRegistCode(phone, code, callback);
    }

    /**
     * Requests a registration SMS with the given smsSign, time and sendType; 2000001 on success,
     * -1 otherwise.
     */
    public void requestAuthCode(final Handler handler, String phone, String smsSign, long time, int sendType) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int resultCode, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (resultCode == 0) {
                    msg.what = 2000001;
                }

                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        userApi.sendRegistSms(phone, callback, smsSign, time, sendType);
    }

    /**
     * Moves userId from the old phone to the new one; the cached mobile changes only after the
     * server accepts.
     */
    public void changePhone(final Handler handler, final String newPhone, final String originPhone, final long userId, final Context context) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 2000003;
                    UserInfo userInfo = userDao.loadCurrentUser(context);
                    userInfo.setMobile(newPhone);
                    userDao.saveUserInfo(context, userInfo);
                }

                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("newPhone", newPhone);
        params.put("oldPhone", originPhone);
        params.put("userId", userId);
        userApi.rebindPhone(params, callback);
    }

    /**
     * Sends the push token with signed parameters; with no cached user it returns without a
     * request, and no result is ever reported.
     */
    public void registerPushToken(Context context, String token) {
        UserInfo userInfo = userDao.loadCurrentUser(context);
        if (userInfo == null)
            return;

        Map<String, Object> params = buildSignParams(context, true);
        userApi.updateToken(params, token);
    }

    /**
     * Fetches secret-key info on the base from newRequest; 0 with the SecretKeyInfo in obj, or -1
     * with the message.
     */
    public void fetchSecretKey(final Handler handler, Context context) {
        ApiCallbacks.SecretKeyCallback callback = new ApiCallbacks.SecretKeyCallback() {
            @Override
            public void onSecretKey(int code, String msg, SecretKeyInfo secretKey) {
                Message message = new Message();
                message.what = -1;
                message.obj = msg;
                if (code == 0) {
                    message.what = 0;
                    message.obj = secretKey;
                }
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        };

        RequestParams params = newRequest(context);
        userApi.querySecretKey(params, callback);
    }

    /**
     * Pages through coupons filtered by status with the same datalist pattern; the handler must be
     * non-null.
     */
    public void fetchCardPage(final Handler handler, Context context, int start, final int limit, int status) {
        ApiCallbacks.CardListCallback callback = new ApiCallbacks.CardListCallback() {
            @Override
            public void onCardList(int code, String msg, List<CardInfo> touchShopList) {
                Message message = new Message();
                if (touchShopList != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("datalist", (ArrayList) touchShopList);
                    message.setData(bundle);
                    message.what = 1000002;
                } else {
                    message.obj = msg;
                    message.what = 1000003;
                }
                handler.sendMessage(message);
            }
        };

        long seconds = System.currentTimeMillis();
        String sig = buildSign(context, seconds);
        long userId = userDao.loadCurrentUser(context).getId();
        userApi.queryCouponList(userId, seconds, sig, start, limit, status, callback);
    }

    /**
     * Passes couponId with signed parameters to deleteCoupon; 0 on success, -1 otherwise, and the
     * handler must be non-null.
     */
    public void fetchTicketDetail(final Handler handler, Context context, long couponId) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };

        Map<String, Object> params = buildSignParams(context, true);
        userApi.deleteCoupon(params, couponId, callback);
    }

    /**
     * Sends phone and sendType to sendFindPayPassSms on a signed base; 0 on success, -1 otherwise.
     */
    public void sendTypedSms(final Handler handler, final Context context, String phone, int sendType) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 0;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        RequestParams params = buildSignRequest(context, true);
        params.putIfNotNull("phone", phone);
        params.putIfNotNull("sendType", sendType);
        userApi.sendFindPayPassSms(params, callback);
    }

    /**
     * Passes password and passport to findPass with no signed parameters; the handler must be
     * non-null.
     */
    public void checkPayPassword(final Handler handler, final Context context, String password, String passport) {

        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {

            @Override
            public void onError(int resultCode, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (resultCode == 0) {
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };

        userApi.findPass(password, passport, callback);
    }

    /**
     * Checks phone and passport through validateFindPassCode; 2000003 on success, -1 otherwise.
     */
    public void bindAccount(final Handler handler, String phone, String passport) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int resultCode, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (resultCode == 0) {
                    msg.what = 2000003;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        userApi.validateFindPassCode(phone, passport, callback);
    }

    /**
     * Reads the purse and posts only its balance, as a double under balance with what 0; a null
     * purse counts as failure even with code 0.
     */
    public void fetchPurseBalance(final Handler handler, Context context) {
        ApiCallbacks.UserPurseCallback callback = new ApiCallbacks.UserPurseCallback() {
            @Override
            public void onUserPurse(int code, String msg, UserPurse userPurse) {
                Message message = new Message();
                message.what = -1;
                message.obj = msg;
                if (code == 0 && userPurse != null) {
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putDouble("balance", userPurse.getBalance());
                    message.setData(bundle);
                }
                handler.sendMessage(message);
            }
        };

        long seconds = System.currentTimeMillis();
        String sig = buildSign(context, seconds);
        long userId = userDao.loadCurrentUser(context).getId();
        userApi.queryPurse(userId, seconds, sig, callback);
    }

    /**
     * On success marks the cached user as having a pay password; a failure leaves that flag
     * untouched. The handler must be non-null.
     */
    public void setPayPassword(final Handler handler, final Context context,
                               String mobile, String password) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int resultCode, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (resultCode == 0) {
                    UserInfo userInfo = userDao.loadCurrentUser(context);
                    userInfo.setHasPayPassword(true);
                    userDao.saveUserInfo(context, userInfo);

                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };

        Map<String, Object> params = buildSignParams(context, true);
        userApi.setPayPass(params, mobile, password, callback);
    }

    /**
     * Same list pattern, with a hasNext flag in the bundle that tells the caller whether another
     * page exists.
     */
    public void fetchCashcoupons(final Handler handler, Context context,
                                 int start, final int limit, int feeType) {
        ApiCallbacks.CashcouponListCallback callback = new ApiCallbacks.CashcouponListCallback() {
            @Override
            public void onCashcouponList(int code, String message, boolean hasNext, List<Cashcoupon> coupons) {
                Message msg = new Message();
                if (coupons != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("datalist", (ArrayList) coupons);
                    bundle.putBoolean("hasNext", hasNext);
                    msg.setData(bundle);
                    msg.what = 1000002;
                } else {
                    msg.obj = message;
                    msg.what = 1000003;
                }

                handler.sendMessage(msg);
            }
        };

        Map<String, Object> params = buildSignParams(context, true);
        userApi.queryCashCouponLog(params, start, limit, feeType, callback);
    }

    /**
     * Fetches another user's details, sent under lookUserId; 2000005 with the UserInfo in obj on
     * success.
     */
    public void fetchUserById(final Handler handler, Context context, long userId) {
        ApiCallbacks.UserInfoCallback callback = new ApiCallbacks.UserInfoCallback() {
            @Override
            public void onUserInfo(int code, String message, UserInfo userInfo) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 2000005;
                    msg.obj = userInfo;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        RequestParams params = buildSignRequest(context, true);
        params.putIfNotNull("lookUserId", userId);
        userApi.queryUserDetails(params, callback);
    }

    /**
     * Checks phone and code through validateUnbindPhone in a plain map; 0 on success, -1
     * otherwise.
     */
    public void checkPhoneCode(final Handler handler, final String phone, String code) {

        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {

            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 0;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("code", code);
        userApi.validateUnbindPhone(params, callback);
    }

    /**
     * Same shape as fetchPurseBalance but through queryCredit, posting the credit as an int under
     * credit with what 2000006.
     */
    public void fetchCredit(final Handler handler, Context context) {
        ApiCallbacks.UserPurseCallback callback = new ApiCallbacks.UserPurseCallback() {
            @Override
            public void onUserPurse(int code, String msg, UserPurse userPurse) {
                Message message = new Message();
                message.what = -1;
                message.obj = msg;
                if (code == 0 && userPurse != null) {
                    message.what = 2000006;
                    Bundle bundle = new Bundle();
                    bundle.putInt("credit", userPurse.getCredit());
                    message.setData(bundle);
                }
                handler.sendMessage(message);
            }
        };

        long seconds = System.currentTimeMillis();
        String sig = buildSign(context, seconds);
        long userId = userDao.loadCurrentUser(context).getId();
        userApi.queryCredit(userId, seconds, sig, callback);
    }

    /**
     * Validates through validateLogin on the base from newRequest; 2000001 with the returned user
     * in obj on success.
     */
    public void bindPhoneCode(final Handler handler, Context context, String code, String phone) {

        ApiCallbacks.UserCallback callback = new ApiCallbacks.UserCallback() {

            @Override
            public void onUser(int resultCode, String message, UserInfo userInfo) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (resultCode == 0) {
                    msg.what = 2000001;
                    msg.obj = userInfo;
                }

                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        RequestParams params = newRequest(context);
        params.putIfNotNull("phone", code);
        params.putIfNotNull("code", phone);
        userApi.validateLogin(params, callback);
    }

    /**
     * Pages through the user's tickets of one queryType; a non-null list is success and a null
     * handler drops the result.
     */
    public void fetchTickets(final Handler handler, Context context, int type, int start, final int limit) {
        ApiCallbacks.MyTicketListCallback callback = new ApiCallbacks.MyTicketListCallback() {
            @Override
            public void onMyTicketList(int code, String msg, List<MyTicketInfo> walletList) {
                Message message = new Message();
                if (walletList != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("datalist", (ArrayList) walletList);
                    message.setData(bundle);
                    message.what = 1000002;
                } else {
                    message.obj = msg;
                    message.what = 1000003;
                }

                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        };

        RequestParams params = buildSignRequest(context, true);
        params.putIfNotNull("queryType", type);
        params.putIfNotNull("start", start);
        params.putIfNotNull("limit", limit);
        userApi.queryMyTickets(params, callback);
    }

    /**
     * Checks phone and code through validateBindPhone in a plain map; 0 on success, -1 otherwise.
     */
    public void verifyRegisterCode(final Handler handler, final String phone, String code) {

        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {

            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 0;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("code", code);
        userApi.validateBindPhone(params, callback);
    }

    /**
     * Fetches the cash-coupon amount; on success obj holds a boxed Double, so the handler must
     * cast it back.
     */
    public void fetchBalance(final Handler handler, Context context) {
        ApiCallbacks.BalanceCallback callback = new ApiCallbacks.BalanceCallback() {

            @Override
            public void onBalance(int code, String msg, double balance) {
                Message message = new Message();
                message.what = -1;
                message.obj = msg;
                // A negative balance is treated as failure even when the code is 0.
                if (code == 0 && balance >= 0) {
                    message.what = 0;
                    message.obj = balance;
                }
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        };

        Map<String, Object> params = buildSignParams(context, true);
        userApi.queryCashCouponAmount(params, callback);
    }

    /**
     * Checks phone and code through validateFindPayPass on a signed base; 2000001 on success.
     */
    public void verifyResetCode(final Handler handler, final Context context, String phone, String code) {

        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {

            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 2000001;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        RequestParams params = buildSignRequest(context, true);
        params.putIfNotNull("phone", phone);
        params.putIfNotNull("code", code);
        userApi.validateFindPayPass(params, callback);
    }

    /**
     * Joins the current user's id and the registration id from b_2.i as id_regId, so user 42 with
     * "abc" gives "42_abc"; returns null when the registration id is empty or no user is cached.
     */
    public String buildPushTag(Context context) {
        String regId = com.xiaomi.mipush.sdk.b_2.i(context);
        if (!CommonUtils.isEmpty(regId) && userDao.getCurrentUser() != null) {
            return userDao.getCurrentUser().getId() + "_" + regId;
        }
        return null;
    }

    /**
     * Fetches the user's totals; 0 with the UserTotalInfo in obj, or -1 with the message.
     */
    public void fetchTotalInfo(final Handler handler, Context context) {
        ApiCallbacks.UserTotalCallback callback = new ApiCallbacks.UserTotalCallback() {

            @Override
            public void onUserTotal(int code, String message, UserTotalInfo totalInfo) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 0;
                    msg.obj = totalInfo;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        RequestParams params = buildSignRequest(context, true);
        userApi.queryUserTotal(params, callback);
    }

    /**
     * Sends phone and the new password to findPayPass on a signed base; 2000005 on success, and
     * the password goes out as given, not digested.
     */
    public void resetLoginPassword(final Handler handler, final Context context,
                                   String phone, String newPwd) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 2000005;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        RequestParams params = this.buildSignRequest(context, true);
        params.putIfNotNull("phone", phone);
        params.putIfNotNull("password", newPwd);
        userApi.findPayPass(params, callback);
    }

    /**
     * Sends the feedback text with the contact number under tel; 0 on success, -1 otherwise.
     */
    public void sendFeedback(final Handler handler, Context context, String content, String mobile) {
        ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = message;
                if (code == 0) {
                    msg.what = 0;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };

        RequestParams params = this.buildSignRequest(context, true);
        params.putIfNotNull("content", content);
        params.putIfNotNull("tel", mobile);
        userApi.uploadSuggestion(params, callback);
    }
}
