/*
 * Turns JSON messages from a web page into native navigation: dispatch and dispatchWithCallback
 * parse a {name, params} envelope and send params to a private handler chosen by name. The
 * jumpType handler switches again on a numeric type and calls one of the public open* methods.
 * Each open* method packs a Bundle or extras for a target screen and starts it through
 * ActivityNavigator. State shared across calls is the host Activity, the shop name given at
 * construction, and the lon, lat and cityCode set through setLocation, which are filled into
 * jumpType URL placeholders. Screens that need a session either pass its id or send the user to
 * password login.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.BaseService;
import com.misavan.jiebuy.bl.service.CityManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.CityInfoVo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentListActivity;
import com.misavan.jiebuy.ui.activitys.card.ShakeActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.map.BusinessMap;
import com.misavan.jiebuy.ui.activitys.map.ShopMap;
import com.misavan.jiebuy.ui.activitys.shop.CommodityInfoActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopCameraActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.search.ShopSearchResultActivity;
import com.misavan.jiebuy.ui.activitys.web.ShareWebViewActivity;
import com.misavan.jiebuy.ui.activitys.web.UpPhotoWebView;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivityNoTitle;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.JsonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.newsslow.ui.home.NewUserInfoListActiviy;
import com.misavan.newsslow.ui.home.NewsAdInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJsBridge {
	
	/**
	 * Host activity: every screen is started from it, and it supplies the context for preferences
	 * and the user session.
	 */
	private Activity activity;
	private DataManager sessionManager=new DataManager();
	private LocationService locationManager = new LocationService();
	private CityManager cityManager=new CityManager();
	private double longitude;	//经度
	private double latitude;	//纬度
	private String cityCode;
	private String shopName;
	/**
	 * lon, lat and cityCode stay 0, 0 and null until setLocation is called; only the placeholder
	 * step of handleJumpType reads them.
	 */
	private double lon;	//经度
	private double lat;	//纬度

	/**
	 * Same as the two-argument constructor with no shop name, so map pages opened by handleMap get
	 * an empty title.
	 */
	public WebJsBridge(Activity a) {
		this(a,null);
	}



	public WebJsBridge(Activity a,String shopName) {
		this.activity = a;
		this.shopName = shopName;

		// The saved location is read once here, not on each message.
		LocationInfo location = locationManager.getSavedLocation(activity);
		this.longitude = location.getLongitude();
		this.latitude = location.getLatitude();
	}
	
	/**
	 * Sets type 0 and FLAG_ACTIVITY_NEW_TASK on the intent before ShopMap is started.
	 */
	private void openShopMap(ShopInfo shop){
		Intent it = new Intent();
		it.putExtra("latitude", shop.getLng());
		it.putExtra("longitude", shop.getLat());
		it.putExtra("address", shop.getAddress());
		it.putExtra("title", shop.getShopName());
		it.putExtra("type", 0);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityNavigator.startActivityWithIntent(activity, ShopMap.class,
				it);
	}
	
	/**
	 * Reads url first, then id. If id is missing or not a number, getLong throws after url is
	 * already set, so the page still opens with id 0. The page opens only when a non-empty url was
	 * read.
	 */
	private void handleJumpTo(JSONObject params){
		String url = "";
		long id = 0;
		try {
			url = params.getString("url");
			id = params.getLong("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!CommonUtils.isEmpty(url)) {
			openNewsAdInfo(url,id,true);
		}
	}
	
	/**
	 * Does no navigation; it hands the caller the numeric type (0 if absent) and the untouched
	 * params, so the caller decides what to do.
	 */
	private void dispatchOperateCallback(JSONObject params, ApiCallbacks.JsonCallback callback) {

		int type = JsonUtils.optInt(params, "type", 0);
		
		callback.onJson(type, params);
		
		
	}
	
	/**
	 * The id comes as a string and is parsed to a long. A missing or non-numeric id is caught and
	 * logged, and nothing opens.
	 */
	private void handleAuthor(JSONObject params){
		try {
			String authorId = params.getString("id");
			
			Intent intent = new Intent();
			intent.putExtra("authorId", Long.parseLong(authorId));
			intent.putExtra("type", 4);
			ActivityNavigator.startActivityWithIntent(activity, NewUserInfoListActiviy.class, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The shop name shown is always the fixed label here, not the shopName field. Only shopId is
	 * read from the message.
	 */
	private void handleCamera(JSONObject params){
		try {
			String shopId = params.getString("shopId");
			Bundle bundle = new Bundle();
			bundle.putString("shopId", shopId);
			bundle.putString("shopName", "小九实景");
			Intent intent = new Intent();            
	        intent.putExtras(bundle);
	        intent.setClass(activity, ShopCameraActivity.class);            
	        activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a plain web view with an empty title and the session id attached. A missing url leaves
	 * it empty, and nothing opens.
	 */
	private void handleJump(JSONObject params){
		String url = "";
		try {
			url = params.getString("url");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!CommonUtils.isEmpty(url)) {
			openWebView(url,"",true);
		}
	}
	
	/**
	 * Needs all three of address, latitude and longitude; if any is missing the exception is
	 * caught and no map opens.
	 */
	private void handleMap(JSONObject params){
		try {
			String address = params.getString("address");
			double lat = params.getDouble("latitude");
			double lng = params.getDouble("longitude");
			// ShopInfo carries the latitude in lng and the longitude in lat; openShopMap swaps them back
			ShopInfo info = new ShopInfo();
			info.setLng(lat);
			info.setLat(lng);
			info.setAddress(address);
			if (!CommonUtils.isEmpty(shopName)) {
				info.setShopName(shopName);
			}else {
				info.setShopName("");
			}
			openShopMap(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only type 1003 does anything: it opens the dialer for a non-empty phoneNumber. Other types,
	 * including the default 0, are ignored.
	 */
	private void handleOperateType(JSONObject params){
		
		int type = JsonUtils.optInt(params, "type", 0);
		switch (type) {
		
		case 1003:
			String phoneNumber = JsonUtils.optString(params, "phoneNumber", "");
			if (!CommonUtils.isEmpty(phoneNumber)) {
				dialPhone(phoneNumber);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Collects every optional field first, using isNull checks so a missing or JSON-null key keeps
	 * its default. It then switches on type to one open* call. Types outside the listed cases do
	 * nothing.
	 */
	private void handleJumpType(JSONObject params){
		
		int type = JsonUtils.optInt(params, "type", 0);
		String id = "";
		String url = "";
		String title = "";
		String isGood = "0";
		String isEntity = "0";
		String isCamera = "0";
		String shopId = "";
		String prodId = "";
		String button = "";
		// busiId comes from local preferences, not from the message, and defaults to 0; only case
		// 1009 uses it.
		SharedPreferences preferences = activity.getSharedPreferences("shared_search_locationInfo", Context.MODE_PRIVATE);
		long busiId = 0;
		busiId = preferences.getLong("busiId", 0);
		
		if (!params.isNull("id")) {
			id = JsonUtils.optString(params, "id", "");
		}
		
		if (!params.isNull("url")) {
			url = JsonUtils.optString(params, "url", "");
			if (!CommonUtils.isEmpty(url)) {
				// The city placeholder is filled only after setLocation gave a non-empty code.
				if (!CommonUtils.isEmpty(cityCode)) {
					
					if (url.indexOf("{cityabCode}") != -1) {
						url=url.replace("{cityabCode}", cityCode);
					}
					
				}
				// Both coordinates must be strictly positive, so before setLocation (0, 0) the
				// {lon} and {lat} placeholders stay literal. Example: "p?x={lon}" with lon 121.5
				// and lat 31.2 becomes "p?x=121.5".
				if (lon>0 && lat>0) {
					if (url.indexOf("{lon}") != -1) {
						url=url.replace("{lon}", String.valueOf(lon));
					}
					if (url.indexOf("{lat}") != -1) {
						url=url.replace("{lat}", String.valueOf(lat));
					}
				}
			}
		}
		
		// Unlike the other fields, title has no isNull guard and is read directly with an empty
		// default.
		title = JsonUtils.optString(params, "title", "");
		
		if (!params.isNull("isGood")) {
			isGood = JsonUtils.optString(params, "isGood", "0");
			
		}
		
		if (!params.isNull("isCamera")) {
			isCamera = JsonUtils.optString(params, "isCamera", "0");
			
		}
		
		if (!params.isNull("isEntity")) {
			isEntity = JsonUtils.optString(params, "isEntity", "0");
			
		}
		
		if (!params.isNull("shopId")) {
			shopId = JsonUtils.optString(params, "shopId", "");
			
		}
		
		if (!params.isNull("prodId")) {
			prodId = JsonUtils.optString(params, "prodId", "");
			
		}
		
		if (!params.isNull("button")) {
			button = JsonUtils.optString(params, "button", "");
			
		}
		
		switch (type) {
		case 1001:
			openShopFragment(id);
			break;
		case 1002:
			openProductDetail(id, title);
			break;
		case 1003:
			openCommunityNewsDelete(id, title);
			break;
		case 1004:
			openShopSearch(id, title,isGood,isEntity,isCamera);
			break;
		case 1005:
			openCashCardShops();
			break;
		case 1006:
			openShakeOrLogin();
			break;
		case 1007:
			openAppointmentList();
			break;
		case 1008:
			openAppointmentDetails(id);
			break;
		case 1009:
			openCommunityNews(id, title,busiId+"");
			break;
		case 1010:
			// When isPhoto is "1", the inner break ends case 1010 whether or not the user is
			// logged in, so the share and plain web view paths below are skipped.
			if (!params.isNull("isPhoto")) {
				if (JsonUtils.optString(params, "isPhoto", "0").equals("1")) {
					// The photo page opens only for a stored user who is online; otherwise the
					// password login screen opens instead.
					if (sessionManager.loadCurrentUser(activity.getApplicationContext()) != null
							&& sessionManager.loadCurrentUser(activity.getApplicationContext()).isOnline()) {
						openUpPhotoWebView(url, title, true);
					}else {
						ActivityNavigator.startActivityOfClass(activity, LoginByPwdActivity.class);
					}
					break;
				}
			}
			// Share fields that are missing or null become empty strings. Any button value other
			// than "share" falls through to a plain titled web view.
			if (button.equals("share")) {
				openShareWebView(url, title, true, true,!params.isNull("shareTitle") ? JsonUtils.optString(params, "shareTitle", "") : "",
								 !params.isNull("shareDesc") ? JsonUtils.optString(params, "shareDesc", "") : "",
								 !params.isNull("shareUrl") ? JsonUtils.optString(params, "shareUrl", "") : "",
								 !params.isNull("shareHead") ? JsonUtils.optString(params, "shareHead", "") : "");
			}else {
				openWebView(url, title, true);
			}
			
			break;
		case 1011:
			openViewIntent(url);
			break;
		case 1012:
			openWebViewNoTitle(url, title);
			break;
		case 1013:
			
			openCommodityInfo(prodId, title, shopId);
			break;
		case 1014:
			
			openWebViewWithLocation(url, title);
			break;
		case 1020:
			openBusinessMap();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Shake needs a logged-in session; otherwise the password login screen opens.
	 */
	public void openShakeOrLogin() {
		if (sessionManager.isOnline(activity)) {
			ActivityNavigator.startActivityOfClass(activity, ShakeActivity.class);
		}else {
			ActivityNavigator.startActivityOfClass(activity, LoginByPwdActivity.class);
		}
	}
	
	
	/**
	 * Stores the coordinates and city code used for URL placeholders in later jumpType messages.
	 * Values of 0 leave the {lon}/{lat} placeholders unfilled.
	 */
	public void setLocation(double lon,double lat,String cityCode){
		this.lon = lon;
		this.lat = lat;
		this.cityCode = cityCode;
	}

	/**
	 * The message must be a JSON object with a string name and an object params. If either is
	 * missing, the JSONException is caught and nothing happens. Unknown names are ignored.
	 */
	public void dispatch(String jsonMessage) {
		
		try {
			
			JSONObject json = new JSONObject(jsonMessage);
			
			String mName=json.getString("name");
			
			JSONObject mParams=json.getJSONObject("params");
			
			if (mName.equals("jumpType")) {
				handleJumpType(mParams);
				Log.e("WEBVIEWJS", mParams.toString());
			}else if (mName.equals("jump")) {
				handleJump(mParams);
			}else if (mName.equals("map")) {
				handleMap(mParams);
			}else if (mName.equals("X9Camera")) {
				handleCamera(mParams);
			}else if (mName.equals("operateType")) {
				handleOperateType(mParams);
			}else if (mName.equals("author")) {
				handleAuthor(mParams);
			}else if (mName.equals("jumpTo")) {
				handleJumpTo(mParams);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}


	/**
	 * sessionId is the current user's session when that user is online, otherwise "-1".
	 * isSessionId is passed through unchanged.
	 */
	public void openNewsAdInfo(String url,long id,boolean isSessionId){
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putLong("id",id);
		if (sessionManager.loadCurrentUser(activity.getApplicationContext()) != null
				&& sessionManager.loadCurrentUser(activity.getApplicationContext()).isOnline()) {
			bundle.putString("sessionId", sessionManager.loadCurrentUser((activity.getApplicationContext())).getSessionId());
		}else {
			bundle.putString("sessionId", "-1");
		}
		bundle.putBoolean("isSessionId", isSessionId);
		it.putExtras(bundle);
		ActivityNavigator.startActivityWithIntent(activity, NewsAdInfoActivity.class, it);
	}
	
	
	/**
	 * Handles only operateType, which goes to the callback, and jumpType, which navigates as in
	 * dispatch. Every other name, including those dispatch accepts, is ignored.
	 */
	public void dispatchWithCallback(String jsonMessage, ApiCallbacks.JsonCallback callback) {
		try {
			
			JSONObject json = new JSONObject(jsonMessage);
			
			String name=json.getString("name");
			
			JSONObject params=json.getJSONObject("params");
			
			if (name.equals("operateType")) {
				dispatchOperateCallback(params,callback);
				Log.e("WEBVIEWJS", params.toString());
			}
			else if (name.equals("jumpType")) {
				handleJumpType(params);
				Log.e("WEBVIEWJS", params.toString());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The product id is appended to a fixed product-detail page URL without encoding. No session
	 * id is added.
	 */
	public void openProductDetail(String productId,String title){
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://203.0.113.1:8080/app/product_detail.html?productId=" + productId);
		bundle.putString("title", title);
		it.putExtras(bundle);
		ActivityNavigator.startActivityWithIntent(activity, WebViewActivity.class, it);
	}
	
	/**
	 * busiId arrives as a string: handleJumpType turns the stored long into a string with + "".
	 */
	public void openCommunityNews(String cmsTypeId,String title,String busiId){
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://203.0.113.1:8080/app/community_news.html?cmsTypeId=" + cmsTypeId + "&busiId=" + busiId);
		bundle.putString("title", title);
		it.putExtras(bundle);
		ActivityNavigator.startActivityWithIntent(activity, WebViewActivity.class, it);
	}
	
	/**
	 * The search arguments travel as a nested Bundle under the "data" extra, not as top-level
	 * extras. The target reads them from there.
	 */
	public void openShopSearch(String industryId,String title,String isGood,String isEntity,String isCamera){
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "0");
		bundle.putString("title", title);
		bundle.putString("industryId", industryId);
		
		bundle.putString("isGood", isGood);
		bundle.putString("isEntity", isEntity);
		bundle.putString("isCamera", isCamera);
		
		it.putExtra("data", bundle);
		ActivityNavigator.startActivityWithIntent(activity, ShopSearchResultActivity.class, it);
	}
	
	/**
	 * Uses the same session rule as openNewsAdInfo: the online user's session id, or "-1".
	 */
	public void openWebView(String url,String title,boolean isSessionId){
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		if (sessionManager.loadCurrentUser(activity.getApplicationContext()) != null
				&& sessionManager.loadCurrentUser(activity.getApplicationContext()).isOnline()) {
			bundle.putString("sessionId", sessionManager.loadCurrentUser((activity.getApplicationContext())).getSessionId());
		}else {
			bundle.putString("sessionId", "-1");
		}
		bundle.putBoolean("isSessionId", isSessionId);
		it.putExtras(bundle);
		ActivityNavigator.startActivityWithIntent(activity, WebViewActivity.class, it);
	}
	
	/**
	 * Unlike openWebView, no sessionId string is put in the bundle; only the isSessionId flag is.
	 */
	public void openShareWebView(String url,String title,boolean isSessionId,boolean isShare,String shareTitle,String shareDesc,String shareUrl,String shareHead){
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		bundle.putString("shareTitle", shareTitle);
		bundle.putString("shareDesc", shareDesc);
		bundle.putString("shareUrl", shareUrl);
		bundle.putString("shareHead", shareHead);
		bundle.putBoolean("isSessionId", isSessionId);
		bundle.putBoolean("isShare", isShare);
		it.putExtras(bundle);
		ActivityNavigator.startActivityWithIntent(activity, ShareWebViewActivity.class, it);
	}
	
	/**
	 * Opens the same search result screen as openShopSearch, with a fixed title, type "0" and the
	 * card flag set, also packed under "data".
	 */
	public void openCashCardShops(){
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "0");
		bundle.putString("title", "现金券商家");
		bundle.putBoolean("card", true);
		it.putExtra("data", bundle);
		ActivityNavigator.startActivityWithIntent(activity, ShopSearchResultActivity.class, it);
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in. It does not place the call, so
	 * no call permission is needed.
	 */
	public void dialPhone(String phoneNumber){
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri
				.parse("tel:" + phoneNumber)));
	}
	
	/**
	 * The page URL carries the current user's id, or 0 when BaseService returns no user.
	 */
	public void openCommunityNewsDelete(String cmsInfoId,String title){
		BaseService baseService = new BaseService();
		UserInfo user = baseService.getUser(activity);
		
		long userId = 0;
		
		if (user != null) {
			userId = user.getId();
		}
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://203.0.113.1:8080/app/communityNewsDel.html?cmsInfoId=" + cmsInfoId + "&userId=" + userId);
		bundle.putString("title", title);
		it.putExtras(bundle);
		ActivityNavigator.startActivityWithIntent(activity, WebViewActivity.class, it);
	}
	
	/**
	 * Builds the same product-detail URL as openProductDetail but opens the commodity screen. It
	 * also passes shopId, prodId and isJump true for that screen.
	 */
	public void openCommodityInfo(String prodId,String title,String shopId){
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://203.0.113.1:8080/app/product_detail.html?productId=" + prodId);
		bundle.putString("title", title);
		bundle.putString("shopId", shopId);
		bundle.putString("prodId", prodId);
		bundle.putBoolean("isJump", true);
		intent.putExtras(bundle);
		ActivityNavigator.startActivityWithIntent(activity, CommodityInfoActivity.class, intent);
	}
	
	/**
	 * Same bundle as openWebView, including the "-1" session fallback, but opens the photo upload
	 * web view.
	 */
	public void openUpPhotoWebView(String url,String title,boolean isSessionId){
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		if (sessionManager.loadCurrentUser(activity.getApplicationContext()) != null
				&& sessionManager.loadCurrentUser(activity.getApplicationContext()).isOnline()) {
			bundle.putString("sessionId", sessionManager.loadCurrentUser((activity.getApplicationContext())).getSessionId());
		}else {
			bundle.putString("sessionId", "-1");
		}
		bundle.putBoolean("isSessionId", isSessionId);
		it.putExtras(bundle);
		ActivityNavigator.startActivityWithIntent(activity, UpPhotoWebView.class, it);
	}
	
	public void openAppointmentList(){

		// Logged-in users get the list with the hot-appointment extra set to 1; others go to
		// login.
		if (sessionManager.isOnline(activity.getApplicationContext())) {
			Intent intent = new Intent();
			intent.putExtra(AppointmentListActivity.EXTRA_HOT_APPOINTMENT, 1);
			ActivityNavigator.startActivityWithIntent(activity, AppointmentListActivity.class,intent);
		}else {
			ActivityNavigator.startActivityOfClass(activity, LoginByPwdActivity.class);
		}
		
	}
	
	public void openShopFragment(String shopId){
		Intent intent = new Intent();
		intent.putExtra("shopId", NumberUtils.toLong(shopId));
		intent.putExtra("type", 1);
		ActivityNavigator.startActivityWithIntent(activity, ShopFragmentActivity.class, intent);
	}
	
	/**
	 * Uses the saved location and city, not the lon, lat and cityCode set through setLocation. The
	 * local cityCode shadows the field.
	 */
	public void openWebViewWithLocation(String url,String title){
		
		LocationInfo info = locationManager.getSavedLocation(
				activity.getApplicationContext());

		CityInfoVo cityInfo =  cityManager.getCityInfo(activity.getApplicationContext());
		
		String cityCode = "";
		
		// A positive stored city code wins. Otherwise the code is looked up from the saved city
		// name, and an empty result becomes "0".
		if (cityInfo.getCityCode() > 0) {
			cityCode = String.valueOf(cityInfo.getCityCode());
		}else {
			cityCode = sessionManager.findAreaCodeOrFetch(
					activity.getApplicationContext(), info.getCity(), false);
			
			if (CommonUtils.isEmpty(cityCode)) {
				cityCode = "0";
			}
		}
		
		
		double lat = info.getLatitude();
		double lng = info.getLongitude();
		
		// Query parameters are joined with & when the URL already has a query, otherwise with ?.
		// Example: "p.html" becomes "p.html?lon=121.5&lat=31.2&cityCode=21".
		if (url.contains("?")) {
			url = url + "&lon="+lng+"&lat="+lat+"&cityCode="
					+ cityCode;
		}else {
			url = url + "?lon="+lng+"&lat="+lat+"&cityCode="
					+ cityCode;
		}
		
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		it.putExtras(bundle);
		ActivityNavigator.startActivityWithIntent(activity, WebViewActivity.class, it);
	}
	
	public void openBusinessMap(){
		
		ActivityNavigator.startActivityOfClass(activity, BusinessMap.class);
	}
	
	/**
	 * activityId must be a decimal long. parseLong throws NumberFormatException otherwise, which
	 * is not a JSONException, so the catch in dispatch does not handle it.
	 */
	public void openAppointmentDetails(String activityId){
		if (sessionManager.isOnline(activity.getApplicationContext())) {
			AppointmentInfo appointmentInfo = new AppointmentInfo();
			// Only the id is set on the AppointmentInfo; the details screen gets no other
			// appointment data from here.
			appointmentInfo.setId(Long.parseLong(activityId));
			
			Intent intent = new Intent();
			intent.putExtra(AppointmentDetails.EXTRA_APPOINTMENT_INFO, appointmentInfo);
			intent.putExtra("type", 1);
			ActivityNavigator.startActivityWithIntent(activity, AppointmentDetails.class, intent);
		}else {
			ActivityNavigator.startActivityOfClass(activity, LoginByPwdActivity.class);
		}
	}
	
	/**
	 * Pull-to-refresh is turned off for this screen; the bundle carries only the url and that
	 * flag.
	 */
	public void openWebViewNoTitle(String url,String title){
		
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("isPullToRefreshWebView", false);
		it.putExtras(bundle);
		ActivityNavigator.startActivityWithIntent(activity, WebViewActivityNoTitle.class, it);
	}
	
	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it, such as a browser for http links.
	 */
	public void openViewIntent(String url){
		ActivityNavigator.startActivity(
			activity,
			new Intent(
					Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
