/*
 * Signed user and contact calls over UserApi, each reporting back through an Android Handler.
 * Every call reads the current user id from userStore and takes the current time in milliseconds.
 * It passes that time together with buildSign(context, nowTime), so timestamp and signature come
 * from the same instant. The callback then turns the result into a Message whose what value the
 * caller switches on. uploadLocation differs: it uses buildSignParams, runs only when logged in
 * and ignores the response.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.UserApi;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 门店操作服务
 * 
 */
public class ShopApi extends BaseService {

	private UserApi nearbyApi = new UserApi();

	/**
	 * 添加收藏
	 * 
	 * @param handler
	 * @param context
	 */
	public void loadCollect(final Handler handler, final Context context,
			long contactId) {

		
		ApiCallbacks.ErrorCallback o = new ApiCallbacks.ErrorCallback() {

			@Override
			public void onError(int code, String msg) {
				// The message starts as what -1 with msg in obj and becomes 2000001 only on code
				// 0, so msg is sent on both success and failure.
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.what = 2000001;
				}
				handler.sendMessage(message);
			}
		};

		long nowTime = System.currentTimeMillis();

		// loadCurrentUser must return a user here, so callers need a logged-in session first.
		nearbyApi.addContact(
				userStore.loadCurrentUser(context).getId(),
				nowTime,
				buildSign(context, nowTime),
				contactId, o);
	}

	/**
	 * 取消收藏
	 * 
	 * @param handler
	 * @param context
	 */
	public void cancelCollect(final Handler handler, final Context context,
			long contactId) {

	

		ApiCallbacks.ErrorCallback o = new ApiCallbacks.ErrorCallback() {

			@Override
			public void onError(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					// Same pattern as loadCollect, with 2000003 as the success code.
					message.what = 2000003;
				}
				handler.sendMessage(message);
			}
		};
		long nowTime = System.currentTimeMillis();

		nearbyApi.removeContact(
				userStore.loadCurrentUser(context).getId(),
				nowTime,
				buildSign(context, nowTime),
				contactId, o);
		
	}

	/**
	 * 查找店铺信息
	 * 
	 * @param handler
	 * @param context
	 */
	public void loadLocation(final Handler handler, final Context context,
			long userId, int type, double x, double y) {
		// 跳过指定的用户
		if (userId != OfficialChatActivity.OFFICIAL_CHAT_ID) {

			// When userId is OFFICIAL_CHAT_ID, nothing is requested and the handler gets no
			// message.
			ApiCallbacks.UserInfoCallback o = new ApiCallbacks.UserInfoCallback() {
				@Override
				public void onUserInfo(int code, String msg, UserInfo userInfo) {
					Message message = new Message();
					// Success depends on a non-null userInfo, not on the code. The fetched user is
					// saved to userStore before the message goes out, and a null handler allows a
					// call that only refreshes that store.
					if (userInfo != null) {
						userStore.saveUser(context, userInfo);
						message.obj = userInfo;
						message.what = 2000004;
					} else {
						message.obj = msg;
						message.what = -1;
					}

					if (handler != null) {
						handler.sendMessage(message);
					}
				}

			};
			long nowTime = System.currentTimeMillis();

			nearbyApi.lookUserDetails(userStore.loadCurrentUser(context).getId(),
					nowTime, buildSign(context, nowTime), userId, type, x,
					y, o);
		}
	}

	/**
	 * 查看店铺详情，同时查看坐标
	 * 
	 * @param handler
	 * @param context
	 * @param userId
	 */
	public void loadUserInfo(Handler handler, Context context, long userId) {
		// Passes type 0 and coordinates -1, -1 on to loadLocation.
		loadLocation(handler, context, userId, 0, -1, -1);
	}

	/**
	 * 改变详情处理状态
	 * 
	 * @param handler
	 * @param context
	 */
	public void loadShopDetail(final Handler handler, final Context context,
			long contactId, final int state) {
	

		ApiCallbacks.ErrorCallback o = new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					// On success the requested state is returned in arg1 with what 0, so the
					// handler knows which state was applied.
					message.arg1 = state;
					message.what = 0;
				}
				handler.sendMessage(message);
			}
		};
		long nowTime = System.currentTimeMillis();

		nearbyApi.changeContactState(
				userStore.loadCurrentUser(context).getId(), nowTime,
				buildSign(context, nowTime), contactId, state, o);

	}

	/**
	 * 获取店铺列表
	 * 
	 * @param handler
	 * @param context
	 */
	public void loadShopListByName(final Handler handler, final Context context,
			int curPage, int state, String name, int sortType) {
		ApiCallbacks.UsersCallback o = new ApiCallbacks.UsersCallback() {
			@Override
			public void onUsers(int code, String msg, List<UserInfo> datas) {
				Message message = new Message();
				// A non-null list, even an empty one, goes into a Bundle under datalist with what
				// 1000002, and otherwise msg is sent with what 1000003.
				if (datas != null) {
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList<UserInfo>) datas);
					message.setData(b);
					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}
				handler.sendMessage(message);
			}
		};
		long nowTime = System.currentTimeMillis();

		nearbyApi.queryContacts(userStore.loadCurrentUser(context).getId(),
				nowTime, buildSign(context, nowTime), curPage, state, name,
				sortType, o);
	}

	/**
	 * 获取店铺列表
	 * 
	 * @param handler
	 * @param context
	 */
	public void loadShopList(final Handler handler, final Context context,
			int curPage, int state, double x, double y, String areaName,
			int areaId, int sortType) {
		ApiCallbacks.UsersCallback o = new ApiCallbacks.UsersCallback() {
			@Override
			public void onUsers(int code, String msg, List<UserInfo> datas) {
				Message message = new Message();
				// Uses the same message contract as loadShopListByName, so one handler can serve
				// both lists.
				if (datas != null) {
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList<UserInfo>) datas);
					message.setData(b);
					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}
				handler.sendMessage(message);
			}
		};
		long nowTime = System.currentTimeMillis();

		nearbyApi.queryNearbyUsers(
				userStore.loadCurrentUser(context).getId(), nowTime,
				buildSign(context, nowTime), curPage, state, x, y, areaName,
				areaId, sortType, o);

	}

	/**
	 * 上传坐标
	 * 
	 * @param context
	 */
	public void uploadLocation(final Context context, double x, double y,
			String cityCode, String cityName, String wifiCode) {
		if (userStore.isLoggedIn(context)) {
			Map<String, Object> params = buildSignParams(context, true);
			params.put("x", x);
			params.put("y", y);
			// cityCode is sent under cityName and cityName under areaName. hardEquiId is added
			// only when wifiCode is non-empty.
			params.put("cityName", cityCode);
			params.put("areaName", cityName);
			if(!CommonUtils.isEmpty(wifiCode)){
				params.put("hardEquiId", wifiCode);
			}
			// The empty callback drops the result, so a failed upload is neither reported nor
			// retried.
			ApiCallbacks.ErrorCallback o = new ApiCallbacks.ErrorCallback() {
				@Override
				public void onError(int code, String msg) {
				}
			};
			nearbyApi.updatePoint(params, o);
		}
	}

}
