/*
 * Wraps calls on an ActivityApi so screens can start activity, sign-in and visitor requests and
 * get each outcome as an android.os.Message on a Handler they pass in. Every public method follows
 * one pattern. It builds an anonymous ApiCallbacks implementation that turns the server reply into
 * a Message, assembles signed request data, and hands both to a single api method, returning at
 * once. Signed data takes three forms inherited from BaseService: a timestamp plus buildSign sent
 * with the Session id as separate arguments, a RequestParams from buildSignRequest, or a Map from
 * buildSignParams. Results reach callers only through the Handler, and no method returns a value.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.ActivityApi;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppointmentService extends BaseService {

	/**
	 * One ActivityApi is shared by every method of this service instance. Each request carries its
	 * own callback object, so replies from concurrent calls are routed independently.
	 */
	private ActivityApi api = new ActivityApi();

	/**
	 * Loads one page of visitors through queryUserVisitorList and posts it to handler. handler
	 * must be non-null, because the callback calls sendMessage on it without a check.
	 */
	public void loadVisitors(final Handler handler,final Context context,int page,int pageSize){
		// The callback picks success by whether data is null and ignores statusCode. A non-null
		// list, even an empty one, gives what 1000002 with the list under "datalist". A null list
		// gives what 1000003 with errorMsg as obj.
		ApiCallbacks.VisitorListCallback callback = new ApiCallbacks.VisitorListCallback() {
			@Override
			public void onVisitorList(int statusCode, String errorMsg,
					List<Visitor> data) {
				
				Message msg=new Message();
				if(data!=null){
					Bundle b = new Bundle();
					// The cast to ArrayList requires the api to deliver an ArrayList so that
					// putSerializable gets a Serializable value. Any other List implementation
					// would throw ClassCastException here, on the callback's thread.
					b.putSerializable("datalist", (ArrayList<Visitor>) data);
					msg.setData(b);
					msg.what=1000002;
				}else{
					msg.obj=errorMsg;
					msg.what=1000003;
				}
				// Handler.sendMessage queues the message for the handler's own Looper thread, so
				// handleMessage can update the UI whatever thread this callback runs on.
				handler.sendMessage(msg);
			}
		};
		
		// One clock reading is used both for signing and for sending, so the request carries
		// exactly the timestamp that buildSign covered.
		long timestamp=System.currentTimeMillis();
		String sign=this.buildSign(context, timestamp);
		
		// Session.getInstance supplies the id sent first. Together with timestamp and sign it
		// forms the signed prefix used by every positional api call in this class.
		Session session=Session.getInstance(context);
		
		api.queryUserVisitorList(session.getId(), timestamp, sign, page, pageSize, callback);
	}
	
	
	
	
	/**
	 * Requests a page through queryMyPublishList, sending lng and lat after the paging values. The
	 * callback applies the same null-data rule as loadVisitors, with AppointmentInfo items.
	 */
	public void loadNearbyAppointments(final Handler handler,Context context,int page,int pageSize,double lng,double lat){
		ApiCallbacks.AppointmentHistoryCallback callback = new ApiCallbacks.AppointmentHistoryCallback() {
			@Override
			public void onAppointmentHistory(int statusCode, String errorMsg,List<AppointmentInfo> data) {
				Message msg = new Message();
				if (data != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(bundle);
					msg.what = 1000002;
				} else {
					msg.obj = errorMsg;
					msg.what = 1000003;
				}
				handler.sendMessage(msg);
			}
		};

		long timestamp = System.currentTimeMillis();
		String sign = this.buildSign(context, timestamp);

		Session session=Session.getInstance(context);
		
		api.queryMyPublishList(session.getId(), timestamp, sign,page, pageSize, lng, lat, callback);
	}

	/**
	 * Passes every filter straight to queryActivityList as positional arguments, with no
	 * timestamp, signature or session id, so context is not read here. handler must be non-null.
	 */
	public void loadFilteredAppointments(final Handler handler, Context context, int page,
			int pageSize, double lng, double lat, int category, int attention,
			int period,int radius, String address,int privateFlag,long userId) {
		ApiCallbacks.AppointmentHistoryCallback callback = new ApiCallbacks.AppointmentHistoryCallback() {
			@Override
			public void onAppointmentHistory(int statusCode, String errorMsg,List<AppointmentInfo> data) {
				Message msg = new Message();
				if (data != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(bundle);
					msg.what = 1000002;
				} else {
					msg.obj = errorMsg;
					msg.what = 1000003;
				}
				handler.sendMessage(msg);
			}
		};
		
		// Argument order matters here: lng comes before lat, and privateFlag and userId come last
		// before the callback. Swapping the same-typed ints category, attention, period and radius
		// would still compile but would change the query.
		api.queryActivityList( page,pageSize, lng,lat, category, attention,period,radius, address, privateFlag, userId, callback);
	}

	
	/**
	 * Queries queryUserPublishList for queryUserId around lng/lat with the session-signed prefix.
	 * The callback rules match loadVisitors.
	 */
	public void loadAppointmentsAt(final Handler handler,Context context,int page,
			int pageSize,double lng,double lat,long queryUserId) {
		ApiCallbacks.AppointmentHistoryCallback callback = new ApiCallbacks.AppointmentHistoryCallback() {
			@Override
			public void onAppointmentHistory(int statusCode, String errorMsg,
					List<AppointmentInfo> data) {
				Message msg=new Message();
				if(data!=null){
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(b);
					msg.what=1000002;
				}else{
					msg.obj=errorMsg;
					msg.what=1000003;
				}
				handler.sendMessage(msg);
			}
		};
		
		long timestamp=System.currentTimeMillis();
		String sign=this.buildSign(context, timestamp);

		Session session=Session.getInstance(context);
		
		api.queryUserPublishList(
				session.getId(), timestamp, sign,page, pageSize, lng, lat, queryUserId, callback);
	}

	/**
	 * Pages through queryActivityJoinUserList for queryUserId with the session-signed prefix. No
	 * coordinates are sent.
	 */
	public void loadAppointmentsByUser(final Handler handler, final Context context,
			int page, int pageSize,long queryUserId) {
		ApiCallbacks.AppointmentHistoryCallback callback = new ApiCallbacks.AppointmentHistoryCallback() {
			@Override
			public void onAppointmentHistory(int statusCode, String errorMsg,List<AppointmentInfo> data) {
				Message msg = new Message();
				if (data != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(bundle);
					msg.what = 1000002;
				} else {
					msg.obj = errorMsg;
					msg.what = 1000003;
				}
				handler.sendMessage(msg);
			}
		};
		
		long timestamp=System.currentTimeMillis();
		String sign=this.buildSign(context, timestamp);

		Session session=Session.getInstance(context);
		
		api.queryActivityJoinUserList(
				session.getId(), timestamp, sign,page, pageSize, queryUserId, callback);
		
		
	}

	
	/**
	 * Sends a text submission through complainActivity, using a Map from buildSignParams.
	 * privateFlag goes under "type" and places under "activityId".
	 */
	public void publishActivityContent(final Handler handler,final Context context,int privateFlag,String content,long places){
		ApiCallbacks.MessageCallback callback=new ApiCallbacks.MessageCallback() {
			
			@Override
			public void onMessage(int statusCode, String errorMsg) {
				// msg.obj keeps errorMsg even on success, so receivers must branch on what: 0 when
				// statusCode is 0, and -1 for any other code.
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					msg.what=0;
					
					
				}
				handler.sendMessage(msg);
			}
		};
		
		Map<String,Object> params=buildSignParams(context, true);
		params.put("type", privateFlag);
		params.put("content", content);
		params.put("activityId", places);
		
		this.api.complainActivity(params, callback);
		
	}
	
	
	/**
	 * Calls addJoinUser for id. Unlike the list loaders, this callback accepts a null handler and
	 * then drops the message.
	 */
	public void checkSignIn(final Handler handler,Context context,long id){
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errorMsg;
				// The else branch repeats the defaults set just above. For example, statusCode 3
				// gives what -1 with errorMsg as obj.
				if (statusCode == 0) {
					msg.what = 0;
				} else {
					msg.obj = errorMsg;
					msg.what = -1;
				}
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		long timestamp=System.currentTimeMillis();
		String sign=this.buildSign(context, timestamp);
		Session session=Session.getInstance(context);
		
		api.addJoinUser(session.getId(), timestamp, sign, id, callback);
	}
	
	/**
	 * 根据id加载活动详情
	 * @param handler
	 * @param context
	 * @param id
	 */
	public void loadAppointmentDetailByLocation(final Handler handler,
			Context context, long id, double x, double y) {
		// On success obj is replaced by the AppointmentInfo, so a receiver seeing what 0 can cast
		// obj to AppointmentInfo, while -1 carries the error string.
		ApiCallbacks.AppointmentCallback callback = new ApiCallbacks.AppointmentCallback() {
			@Override
			public void onAppointment(int statusCode, String errorMsg,
					AppointmentInfo data) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errorMsg;
				if (statusCode == 0) {
					msg.obj = data;
					msg.what = 0;
				} else {
					msg.obj = errorMsg;
					msg.what = -1;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};

		long timestamp = System.currentTimeMillis();
		String sign = this.buildSign(context, timestamp);

		Session session = Session.getInstance(context);

		// id, x and y follow the signed prefix in that order. If statusCode is 0 while data is
		// null, the message has what 0 and a null obj.
		api.queryActivity(
				 session.getId(),timestamp,sign,id, x, y, callback);
	}

	/**
	 * 加载消费者签到详情
	 * @param handler
	 * @param context
	 * @param id
	 * @param state 
	 */
	public void loadAppointmentByState(final Handler handler, Context context,
			long id, int state) {
		// Success uses what 2000003 instead of 0, so a handler shared with requests that answer 0
		// can tell this reply apart. Failure still uses -1 with errorMsg.
		ApiCallbacks.AppointmentCallback callback = new ApiCallbacks.AppointmentCallback() {
			@Override
			public void onAppointment(int statusCode, String errorMsg,
					AppointmentInfo data) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errorMsg;
				if (statusCode == 0) {
					msg.obj = data;
					msg.what = 2000003;
				} else {
					msg.obj = errorMsg;
					msg.what = -1;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};

		long timestamp = System.currentTimeMillis();
		String sign = this.buildSign(context, timestamp);

		Session session = Session.getInstance(context);

		// Calls queryCityCreditUsed with id and state after the signed prefix.
		api.queryCityCreditUsed(session.getId(), timestamp, sign, id, state, callback);
	}

	
	/**
	 * 加载用户所发表的活动 
	 * @param handler
	 * @param context
	 * @param userId
	 * @param page
	 * @param pageSize
	 */
	public void loadUserAppointments(Handler handler,Context context,long userId,
			int page,int pageSize){
		
		// This list loader copies hasNext into the Bundle beside "datalist", so receivers can stop
		// paging when it is false. The other AppointmentListCallback users in this class do not
		// put it in the message.
		ApiCallbacks.AppointmentListCallback callback=new ApiCallbacks.AppointmentListCallback() {
			@Override
			public void onAppointmentList(int statusCode, String errorMsg,List<AppointmentInfo> data, boolean hasNext) {
				Message msg=new Message();
				if(data!=null){
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					
					b.putBoolean("hasNext", hasNext);
					
					msg.setData(b);
					msg.what=1000002;
				}else{
					msg.obj=errorMsg;
					msg.what=1000003;
				}
				
				handler.sendMessage(msg);
				
			}
		};
		
		// On top of what buildSignRequest adds, userId travels as "queryUserId", page as "start"
		// and pageSize as "limit", and the request goes to queryShopShareUserList.
		RequestParams params = this.buildSignRequest(context,true);
		
		params.putIfNotNull("queryUserId",userId);
		params.putIfNotNull("start", page);
		params.putIfNotNull("limit", pageSize);
		
		api.queryShopShareUserList(params, callback);
	}
	/**
	 * 活动状态选中
	 * @param handler
	 * @param context
	 * @param activityId
	 * @param id
	 */
	public void loadActivityStatus(final Handler handler, Context context,
			long activityId, long id) {
		// Calls addJoinUserSelected with activityId then id. what is 0 on success, or -1 with
		// errorMsg.
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errorMsg;
				if (statusCode == 0) {
					msg.what = 0;
				} else {
					msg.obj = errorMsg;
					msg.what = -1;
				}
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		long timestamp=System.currentTimeMillis();
		String sign=this.buildSign(context, timestamp);
		Session session = Session.getInstance(context);
		
		api.addJoinUserSelected(session.getId(), timestamp, sign, activityId, id, callback);
	}
	
	
	/**
	 * 签到
	 * @param handler
	 * @param context
	 * @param signActId
	 * @param signActForId
	 * @param x
	 * @param y
	 */
	public void signInAppointment(final Handler handler, Context context,
			long signActId, long signActForId, double x, double y) {
		// On statusCode 0 obj becomes the AppointmentInfo. Any other code leaves what -1 with the
		// error string.
		ApiCallbacks.AppointmentDetailCallback callback = new ApiCallbacks.AppointmentDetailCallback() {
			@Override
			public void onAppointmentDetail(int statusCode, String errorMsg,
					AppointmentInfo data) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errorMsg;
				if (statusCode == 0) {
					msg.what = 0;
					msg.obj = data;
				}
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};

		// This call passes false to buildSignRequest, where most RequestParams users here pass
		// true. What the flag changes is decided in BaseService.
		RequestParams params = buildSignRequest(context, false);
		// An id of 0 counts as absent and is left out, so a caller can send either id alone or
		// both. lng and lat are always added.
		if (signActId != 0) {
			params.putIfNotNull("signActId", signActId);
		}
		if (signActForId != 0) {
			params.putIfNotNull("signActForId", signActForId);
		}

		params.putIfNotNull("lng", x);
		params.putIfNotNull("lat", y);

		api.querySign(params, callback);
	}

	/**
	 * 签到投诉发布
	 * @param handler
	 * @param context
	 * @param signActId
	 * @param content
	 * @param phoneKey
	 */
	public void publishActivity(final Handler handler,Context context,long signActId,String content,String phoneKey){
		
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					// what takes statusCode only when it equals 0, so it is 0 on success and -1
					// for every other code. obj stays the error string in both cases.
					msg.what=statusCode;
				}
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		// signActId is sent as "activityId" and phoneKey as "phoIds" to complainSignActivity.
		RequestParams params=buildSignRequest(context, true);
		
		params.putIfNotNull("activityId", signActId);
		params.putIfNotNull("content",content);
		params.putIfNotNull("phoIds", phoneKey);
		
		
		api.complainSignActivity(params, callback);
	}
	
	

	/**
	 * Sends activityId, title, description and type to updateActivity after the session-signed
	 * prefix. The reply is what 0, or -1 with errorMsg.
	 */
	public void updateAppointmentContent(final Handler handler,Context context, long activityId, String title, String description,int type) {
		ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errorMsg;
				if (statusCode == 0) {
					msg.what = 0;
				} else {
					msg.obj = errorMsg;
					msg.what = -1;
				}
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};

		long timestamp = System.currentTimeMillis();
		String sign = this.buildSign(context, timestamp);

		Session session = Session.getInstance(context);

		api.updateActivity(
				session.getId(), timestamp, sign,activityId, title,description,type, callback);
	}

	/**
	 * 根据指定的区域、圆点及范围属性加载指定活动
	 */
	public void searchAppointmentsByArea(final Handler handler, Context context,
			String areaCityCode, double x, double y, int radius, int page,
			int pageSize) {
		// Only data nullity decides the message here. The hasNext flag is not put into the Bundle.
		ApiCallbacks.AppointmentListCallback callback = new ApiCallbacks.AppointmentListCallback() {
			@Override
			public void onAppointmentList(int statusCode, String errorMsg,
					List<AppointmentInfo> data, boolean hasNext) {
				Message msg = new Message();
				if (data != null) {
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(b);
					msg.what = 1000002;
				} else {
					msg.obj = errorMsg;
					msg.what = 1000003;
				}
				handler.sendMessage(msg);
			}
		};

		// radius is sent under the key "icons", and the centre under "x" and "y", with page and
		// pageSize as "start" and "limit".
		RequestParams params = buildSignRequest(context, true);
		params.putIfNotNull("area", areaCityCode);
		params.putIfNotNull("x", x);
		params.putIfNotNull("y", y);
		params.putIfNotNull("icons", radius);
		params.putIfNotNull("start", page);
		params.putIfNotNull("limit", pageSize);

		api.queryShopList(params, callback);
	}

	
	
	/**
	 * Uses buildSignRequest(false) and sends categoryId as "order". The what -1 set first is
	 * always overwritten by 1000002 or 1000003, depending on whether data is null.
	 */
	public void loadAppointmentsByAreaCode(final Handler handler,Context context,String areaCode,int categoryId,int page,int pageSize){
		ApiCallbacks.PendingAppointmentsCallback callback=new ApiCallbacks.PendingAppointmentsCallback() {
			@Override
			public void onPendingAppointments(int statusCode, String errorMsg,
					List<AppointmentInfo> data) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(data!=null){
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(b);
					msg.what=1000002;
				}else{
					msg.obj=errorMsg;
					msg.what=1000003;
				}
				handler.sendMessage(msg);
			}
		};
		
		RequestParams params=buildSignRequest(context, false);
		params.putIfNotNull("areaCode", areaCode);
		params.putIfNotNull("order", categoryId);
		params.putIfNotNull("start", page);
		params.putIfNotNull("limit", pageSize);
		api.querySignList(params, callback);
	}
	
	
	/**
	 * areaCode is left out when CommonUtils.isEmpty reports it empty, and history is forwarded as
	 * "showHistory". categoryId again travels as "order".
	 */
	public void loadAppointmentsWithHistory(final Handler handler,Context context,String areaCode,int categoryId,int page,int pageSize,int history){
		
		ApiCallbacks.AppointmentListCallback callback=new ApiCallbacks.AppointmentListCallback() {
			@Override
			public void onAppointmentList(int statusCode, String errorMsg,
					List<AppointmentInfo> data, boolean hasNext) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(data!=null){
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(b);
					msg.what=1000002;
				}else{
					msg.obj=errorMsg;
					msg.what=1000003;
				}
				handler.sendMessage(msg);
			}
		};
		
		RequestParams params = buildSignRequest(context, true);
		
		if(!CommonUtils.isEmpty(areaCode))
		  params.putIfNotNull("areaCode",areaCode);
		
		params.putIfNotNull("order",categoryId);
		params.putIfNotNull("start", page);
		params.putIfNotNull("limit", pageSize);
		
		params.putIfNotNull("showHistory", history);
		
		
		// This api method takes the callback first and the params second, as do several query
		// methods further down.
		api.queryShopShareActList(callback, params);
		
	}
	
	
	/**
	 * Requests through reserveSign. areaCode, phoneKey and hardEquiId are added only when
	 * non-empty, orderId only when positive (so 0 or a negative value means no order), and lng and
	 * lat always.
	 */
	public void loadSigninActivity(final Handler handler,Context context,String areaCode,String phoneKey,double lng,double lat,String hardEquiId,long orderId){
		ApiCallbacks.SigninActivityCallback callback=new ApiCallbacks.SigninActivityCallback() {
			@Override
			public void onSigninActivity(
					int statusCode, String errorMsg,
					SigninActivityVo data) {
				Message msg= new Message();
				msg.what=-1;
				msg.obj=errorMsg;
			    
			    // On statusCode 0 obj becomes the SigninActivityVo. Otherwise what stays -1 with
			    // the error string.
			    if(statusCode==0){
			    	msg.what=0;
			    	msg.obj=data;
			    }
			    
			    if(handler!=null){
			    	handler.sendMessage(msg);
			    }
			}
		};
		
		
		RequestParams params=buildSignRequest(context,true);
		
		if(!CommonUtils.isEmpty(areaCode))
			params.putIfNotNull("areaCode", areaCode);
		if(!CommonUtils.isEmpty(phoneKey))
			params.putIfNotNull("phoneKey", phoneKey);
		params.putIfNotNull("lng", lng);
		params.putIfNotNull("lat", lat);
		if(!CommonUtils.isEmpty(hardEquiId))
		   params.putIfNotNull("hardEquiId", hardEquiId);
		
		if(orderId>0)
			params.putIfNotNull("orderId", orderId);
		
		
		api.reserveSign(params, callback);
	}
	
	
	/**
	 * 完成拼团
	 * @param handler
	 * @param context
	 * @param areaCode
	 * @param phoneKey
	 * @param lng
	 * @param lat
	 * @param hardEquiId
	 * @param agAcinId
	 * @param reserveId
	 * @param isPublish
	 * @param orderId
	 */
	public void bookSigninActivity(final Handler handler,Context context,String areaCode,String phoneKey,double lng,double lat,
			String hardEquiId,long agAcinId,long reserveId,int isPublish,long orderId
			){
		
		
		// Replies follow the same rule as loadSigninActivity: what 0 with the SigninActivityVo on
		// success, otherwise -1 with errorMsg.
		ApiCallbacks.SigninActivityCallback callback=new ApiCallbacks.SigninActivityCallback() {
			@Override
			public void onSigninActivity(
					int statusCode, String errorMsg,
					SigninActivityVo data) {
				Message msg= new Message();
				msg.what=-1;
				msg.obj=errorMsg;
			    
			    if(statusCode==0){
			    	msg.what=0;
			    	msg.obj=data;
			    }
			    
			    if(handler!=null){
			    	handler.sendMessage(msg);
			    }
			}
		};
		
		// Sends the same optional fields as loadSigninActivity, then adds agAcinId, reserveId and
		// isPublish unconditionally, and submits through completeSign.
		RequestParams params=buildSignRequest(context,true);
		
		if(!CommonUtils.isEmpty(areaCode))
        	params.putIfNotNull("areaCode", areaCode);
        if(!CommonUtils.isEmpty(phoneKey))
        	params.putIfNotNull("phoneKey", phoneKey);
        params.putIfNotNull("lng", lng);
        params.putIfNotNull("lat", lat);
        if(!CommonUtils.isEmpty(hardEquiId))
           params.putIfNotNull("hardEquiId", hardEquiId);
        
        if(orderId>0)
        	params.putIfNotNull("orderId", orderId);
        
        
        params.putIfNotNull("agAcinId", agAcinId);
        params.putIfNotNull("reserveId", reserveId);
        // isPublish is sent under the key "isPublic".
        params.putIfNotNull("isPublic", isPublish);
        
        
        api.completeSign(params, callback);
		
	}
	
	/**
	 * Passes every field positionally to addActivity. x is a long and y an int, while lng and lat
	 * are doubles, so the two coordinate pairs cannot be swapped without changing types.
	 */
	public void createAppointment(final Handler handler, Context context,
			String name, String areaCityId, long x, int y, int type,
			int userLimit, long sex, int duration, double lng, double lat,
			long status) {
		ApiCallbacks.CountCallback callback = new ApiCallbacks.CountCallback() {
			@Override
			public void onCount(int statusCode, String errorMsg, long data) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errorMsg;
				if (statusCode == 0) {
					msg.what = 0;
					// On success the long result is autoboxed into obj. For example, data 42
					// arrives as a Long with value 42 and what 0.
					msg.obj = data;
				} else {
					msg.obj = errorMsg;
					msg.what = -1;
				}
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};

		long timestamp = System.currentTimeMillis();
		String sign = this.buildSign(context, timestamp);

		Session session = Session.getInstance(context);

		api.addActivity(session.getId(), timestamp, sign, name, areaCityId, x,
				y, type, userLimit, sex, duration, lng, lat, status, callback);
	}
	
	/**
	 * 我的拼团
	 * @param handler
	 * @param context
	 * @param page
	 * @param pageSize
	 */
	public void loadMyAppointments(final Handler handler, Context context,
			int page, int pageSize) {
		// Loads a page from queryMySignActList, with page and pageSize as "start" and "limit".
		// Message codes follow the list rule: 1000002 with "datalist", or 1000003 with errorMsg.
		ApiCallbacks.AppointmentHistoryCallback callback = new ApiCallbacks.AppointmentHistoryCallback() {
			@Override
			public void onAppointmentHistory(int statusCode, String errorMsg,
					List<AppointmentInfo> data) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errorMsg;
				if (data != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(bundle);
					msg.what = 1000002;
				} else {
					msg.obj = errorMsg;
					msg.what = 1000003;
				}
				handler.sendMessage(msg);
			}
		};

		RequestParams params = buildSignRequest(context, true);
		params.putIfNotNull("start", page);
		params.putIfNotNull("limit", pageSize);

		api.queryMySignActList(callback, params);
	}
	
	

	/**
	 * 周边拼友 签到
	 * @param handler
	 * @param context
	 * @param page
	 * @param pageSize
	 * @param x
	 * @param y
	 */
	public void loadAppointmentsNear(final Handler handler, Context context,
			int page, int pageSize, double x, double y) {
		// Queries queryMyJoinedList with x and y after the paging values, signed with the session
		// prefix. handler must be non-null.
		ApiCallbacks.AppointmentHistoryCallback callback = new ApiCallbacks.AppointmentHistoryCallback() {
			@Override
			public void onAppointmentHistory(int statusCode, String errorMsg,
					List<AppointmentInfo> data) {
				Message msg = new Message();
				if (data != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(bundle);
					msg.what = 1000002;
				} else {
					msg.obj = errorMsg;
					msg.what = 1000003;
				}
				handler.sendMessage(msg);
			}
		};

		long timestamp = System.currentTimeMillis();
		String sign = this.buildSign(context, timestamp);

		Session session = Session.getInstance(context);
		api.queryMyJoinedList(session.getId(), timestamp, sign, page, pageSize,
				x, y, callback);
	}

	
	
	/**
	 * queryUserId, start and limit go to queryUserSignList, which takes the callback before the
	 * params.
	 */
	public void loadUserAppointmentsPage(final Handler handler, Context context,
			int page,int pageSize,long queryUserId){
		ApiCallbacks.AppointmentHistoryCallback callback=new ApiCallbacks.AppointmentHistoryCallback() {
			@Override
			public void onAppointmentHistory(int statusCode, String errorMsg,
					List<AppointmentInfo> data) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(data!=null){
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(b);
					msg.what=1000002;
				}else{
					msg.obj=errorMsg;
					msg.what=1000003;
				}
				handler.sendMessage(msg);
			}
		};
		
		RequestParams params=buildSignRequest(context,true);
		
		params.putIfNotNull("queryUserId",queryUserId);
		params.putIfNotNull("start",page);
		params.putIfNotNull("limit",pageSize);
		
		api.queryUserSignList(callback, params);
		
	}
	
	/**
	 * 取消签到
	 * @param handler
	 * @param context
	 * @param id
	 */
	public void cancelAppointment(final Handler handler,Context context,long id){
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					// Success is what 2000001, which finishActivity and cancelSignIn also send. A
					// handler serving several of them cannot tell from what alone which call
					// finished.
					msg.what=2000001;
				}else{
					msg.obj=errorMsg;
					msg.what=-1;
				}
				
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		
		long timestamp=System.currentTimeMillis();
		String sign=this.buildSign(context, timestamp);
		
		Session session=Session.getInstance(context);
		
		// removeJoinUser receives id after the signed prefix.
		api.removeJoinUser(session.getId(), timestamp, sign, id, callback);
	}
	
	/**
	 * 根据区域 几点位置加载活动
	 * @param handler
	 * @param x
	 * @param y
	 */
	public void loadAppointmentByLocation(final Handler handler,Context context,long id,double x,double y){
		// Sends id, x and y through querySignActivityShop, which takes the callback first. On
		// statusCode 0 obj is the AppointmentInfo.
		ApiCallbacks.AppointmentCallback callback=new ApiCallbacks.AppointmentCallback() {
			@Override
			public void onAppointment(int statusCode, String errorMsg,
					AppointmentInfo data) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					msg.what=0;
					msg.obj=data;
				}
				
				
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		RequestParams params=buildSignRequest(context,true);
		
		params.putIfNotNull("id",id);
		params.putIfNotNull("x", x);
		params.putIfNotNull("y",y);
		
		api.querySignActivityShop(callback, params);
	}


	/**
	 * 更新拼团公开状态
	 * @param handler
	 * @param context
	 * @param signActId
	 * @param state
	 */
	public void setSignInState(final Handler handler, Context context,
			long signActId, final int state) {
		// signActId is read inside this anonymous class without a final modifier, which compiles
		// because the parameter is never reassigned (effectively final).
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					// On success the reply echoes the request: what 0, arg1 the state that was
					// sent, and obj the signActId boxed as a Long. The handler can then update the
					// matching item without keeping its own copy.
					msg.what=statusCode;
					msg.arg1=state;
					msg.obj=signActId;
				}
				
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		RequestParams params=buildSignRequest(context, true);
		
		params.putIfNotNull("signActId", signActId);
		params.putIfNotNull("state",state);
		api.updateSignPublic(params, callback);
	}
	
	/**
	 * 取消拼友成员选中
	 * @param handler
	 * @param context
	 * @param joinId
	 * @param userId
	 */
	public void cancelSignIn(final Handler handler,Context context,long joinId,long userId){
		// Calls removeJoinUserSelected with joinId then userId. Success is what 2000001, failure
		// -1 with errorMsg.
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					msg.what=2000001;
				}else{
					msg.obj=errorMsg;
					msg.what=-1;
				}
				
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		long timestamp=System.currentTimeMillis();
		String sign=this.buildSign(context, timestamp);
		
		Session session=Session.getInstance(context);
		
		api.removeJoinUserSelected(session.getId(), timestamp, sign, joinId, userId, callback);
	}
	
	/**
	 * 加载拼友访客
	 */
	public void loadVisitorsPage(final Handler handler,Context context,int page,
			int pageSize){
		// Fetches a page through queryMyShopShareAct, with start and limit. Messages follow the
		// 1000002/1000003 list rule.
		ApiCallbacks.AppointmentHistoryCallback callback=new ApiCallbacks.AppointmentHistoryCallback() {
			@Override
			public void onAppointmentHistory(int statusCode, String errorMsg,
					List<AppointmentInfo> data) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(data!=null){
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(b);
					msg.what=1000002;
				}else{
					msg.obj=errorMsg;
					msg.what=1000003;
				}
				handler.sendMessage(msg);
			}
		};
		
		RequestParams params=buildSignRequest(context, true);
		params.putIfNotNull("start", page);
		params.putIfNotNull("limit",pageSize);
		
		api.queryMyShopShareAct(callback, params);
		
	}

	
	/**
	 * 加载给定范围内拼团
	 */
	public void loadAppointmentsWithinRange(final Handler handler,
			Context context, int page, int pageSize, double lng, double lat) {
		// Queries queryMyJoinList with lng and lat after the paging values. handler must be
		// non-null.
		ApiCallbacks.AppointmentHistoryCallback callback = new ApiCallbacks.AppointmentHistoryCallback() {
			@Override
			public void onAppointmentHistory(int statusCode, String errorMsg,
					List<AppointmentInfo> data) {
				Message msg = new Message();
				if (data != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(bundle);
					msg.what = 1000002;
				} else {
					msg.obj = errorMsg;
					msg.what = 1000003;
				}
				handler.sendMessage(msg);
			}
		};

		long timestamp = System.currentTimeMillis();
		String sign = this.buildSign(context,timestamp);

		Session session=Session.getInstance(context);
		api.queryMyJoinList(session.getId(), timestamp, sign, page,
				pageSize, lng, lat, callback);
	}

	

	/**
	 * 删除拼团
	 * @param handler
	 * @param context
	 * @param id
	 */
	public void deleteActivity(final Handler handler,Context context,long id){
		// Sends id to addFavorite with the session-signed prefix. what is 0 on success, or -1 with
		// errorMsg.
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errorMsg;
				if (statusCode == 0) {
					msg.what = 0;
				} else {
					msg.obj = errorMsg;
					msg.what = -1;
				}
				
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};

		long timestamp=System.currentTimeMillis();
		String sign=this.buildSign(context, timestamp);

		Session session=Session.getInstance(context);
		api.addFavorite(session.getId(), timestamp, sign, id, callback);
	}

	
	public void joinAppointment(final Handler handler, Context context,long id,double lng,double lat){
		// Success and failure use what 2000012 and 2000011 instead of 0 and -1. On success obj
		// holds the AppointmentInfo, on failure errorMsg.
		ApiCallbacks.AppointmentUpdateCallback callback=new ApiCallbacks.AppointmentUpdateCallback() {
			@Override
			public void onAppointmentUpdate(int statusCode, String errorMsg,
					AppointmentInfo data) {
				Message msg = new Message();
				msg.what = 2000011;
				msg.obj = errorMsg;
				if (statusCode == 0) {
					msg.what = 2000012;
					msg.obj = data;
				}
				

				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		RequestParams params=buildSignRequest(context, true);
		
		// lng is sent as "x" and lat as "y", matching the key names loadAppointmentByLocation uses
		// for the same query shape.
		params.putIfNotNull("id", id);
		params.putIfNotNull("x", lng);
		params.putIfNotNull("y",lat);
		
		api.queryShopShareAct(callback, params);
		
	}

	
	/**
	 * 分享拼团
	 * @param handler
	 * @param context
	 * @param shareId
	 * @param shareTo
	 */
	public void shareActivity(final Handler handler, Context context,
			long shareId, int shareTo) {

		ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
			}
		};

		// shareId and shareTo are the only fields added beyond those from buildSignRequest, and
		// the request goes to shareCallback.
		RequestParams requestParams = buildSignRequest(context, true);
		requestParams.putIfNotNull("shareId", shareId);
		requestParams.putIfNotNull("shareTo", shareTo);
		
		api.shareCallback(requestParams, callback);
	}

	/**
	 * 加载指定区域内拼友
	 */
	public void loadAppointmentsInRegion(final Handler handler,
			Context context, int page, int pageSize, double lng, double lat) {
		// Queries queryMyFavoriteList with lng and lat after the paging values. Messages follow
		// the 1000002/1000003 list rule.
		ApiCallbacks.AppointmentHistoryCallback callback = new ApiCallbacks.AppointmentHistoryCallback() {
			@Override
			public void onAppointmentHistory(int statusCode, String errorMsg,
					List<AppointmentInfo> data) {
				Message msg = new Message();
				if (data != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<AppointmentInfo>) data);
					msg.setData(bundle);
					msg.what = 1000002;
				} else {
					msg.obj = errorMsg;
					msg.what = 1000003;
				}
				handler.sendMessage(msg);
			}
		};

		long timestamp = System.currentTimeMillis();
		String sign = this.buildSign(context, timestamp);

		Session session = Session.getInstance(context);

		api.queryMyFavoriteList(
				session.getId(), timestamp, sign, page, pageSize,lng, lat, callback);
	}

	
	/**
	 * 完成拼团拼友
	 * @param handler
	 * @param context
	 * @param id
	 */
	public void finishActivity(final Handler handler,Context context,long id){
		// Calls removeFavorite with id. Success is what 2000001, failure -1 with errorMsg.
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					msg.what=2000001;
				}else{
					msg.obj=errorMsg;
					msg.what=-1;
				}
				
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		
		long timestamp=System.currentTimeMillis();
		String sign=this.buildSign(context, timestamp);
		
		Session session=Session.getInstance(context);
		
		api.removeFavorite(session.getId(), timestamp, sign, id, callback);
	}
	
	/**
	 * 关闭拼团拼友
	 * @param handler
	 * @param context
	 * @param id
	 */
	public void closeActivity(final Handler handler,Context context,long id){
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					// closeActivity marks success with 2000002, unlike the 2000001 used by
					// finishActivity and cancelAppointment, so a shared handler can tell a close
					// from those.
					msg.what=2000002;
				}else{
					msg.obj=errorMsg;
					msg.what=-1;
				}
				
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		long timestamp=System.currentTimeMillis();
		String sign=this.buildSign(context, timestamp);
		Session session=Session.getInstance(context);
		api.removeActivity(session.getId(), timestamp, sign, id, callback);
		
	}
	
	
	/**
	 * Sends activityId in a buildSignParams Map to deleteActivity. handler must be non-null,
	 * because the callback sends without a check.
	 */
	public void loadActivityDetail(final Handler handler,Context context,long activityId){
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					msg.what=0;
				}
				
				handler.sendMessage(msg);
			}
		};
		
		Map<String,Object> params=buildSignParams(context, true);
		params.put("activityId", activityId);
		
		
		api.deleteActivity(params, callback);
	}
	
	/**
	 * 删除活动
	 * @param handler
	 * @param context
	 * @param activityId
	 */
	public void removeActivity(final Handler handler,Context context,long activityId){
		// Same shape as loadActivityDetail, but the Map goes to deleteJoinUser. The reply is what
		// 0 or -1, with errorMsg as obj either way.
		ApiCallbacks.ErrorCallback callback=new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int statusCode, String errorMsg) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					msg.what=0;
				}
				
				handler.sendMessage(msg);
			}
		};
		
		Map<String,Object> params=buildSignParams(context, true);
		params.put("activityId", activityId);
		
		api.deleteJoinUser(params, callback);
	}
	
	
	
	/**
	 * 创建分享记录
	 * @param handler
	 * @param context
	 * @param activityId
	 */
	public void createShareRecord(final Handler handler,Context context,long activityId){
		
		// On success obj is the String result and a Bundle carries the long second value under
		// "shareId". On failure no Bundle is set, so getData returns an empty Bundle and
		// getLong("shareId") gives 0.
		ApiCallbacks.StringLongCallback callback=new ApiCallbacks.StringLongCallback() {
			@Override
			public void onStringLong(int statusCode, String errorMsg,
					String data, long data2) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				if(statusCode==0){
					msg.what=0;
					msg.obj=data;
					
					Bundle b=new Bundle();
					b.putLong("shareId", data2);
					
					msg.setData(b);
					
					
				}
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};
		
		RequestParams params=buildSignRequest(context, true);
		params.putIfNotNull("id", activityId);
		api.shareShopActivity(callback, params);
		
		
	}
	
	
	public void checkAppointmentById(final Handler handler, Context context,
			long id) {
		ApiCallbacks.AppointmentCallback callback = new ApiCallbacks.AppointmentCallback() {
			@Override
			public void onAppointment(int statusCode, String errorMsg,
					AppointmentInfo data) {
				Message msg=new Message();
				msg.what=-1;
				msg.obj=errorMsg;
				// Success is decided by data being non-null, not by statusCode. A reply with
				// statusCode 0 but no data is reported as what -1 with errorMsg.
				if(data!=null){
					msg.what=0;
					msg.obj=data;
				}
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		};

		RequestParams params=buildSignRequest(context, true);
		params.putIfNotNull("id", id);
		
		// queryAgentAdvActive takes the params first and the callback second, the opposite order
		// from queryMySignActList and similar calls.
		api.queryAgentAdvActive(params, callback);

	}


}
