/*
 * Base for the service classes. It holds the DataManager that supplies the signed-in user, and it
 * builds request signatures from that user's id, an uppercase MD5 of the password, a fixed salt
 * string and a timestamp. Subclasses call buildSign, buildSignParams or buildSignRequest just
 * before each API call. It also offers helpers that test the connected Wi-Fi SSID against fixed
 * patterns and check whether an activity is the root of a running task.
 */
package com.misavan.jiebuy.bl.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.util.Md5Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseService implements Constants {
	
	/**
	 * Public and per instance, so every service object has its own DataManager, and subclasses
	 * read the current user through it.
	 */
	public DataManager userStore = new DataManager();
	
	/**
	 * Concatenates user id, uppercase password hash, salt and now, then returns the uppercase MD5
	 * of that text. When isMD5Pwd is true the stored password is already a hash and is only
	 * uppercased; otherwise it is hashed first, so both paths feed the same kind of value. For
	 * example, id 12 and now 1000 give "12" + HASH + salt + "1000".
	 */
	public String buildSign(Context context,long now){
		UserInfo user = userStore.loadCurrentUser(context);
		String allMatchs = "";
		// With no current user the text stays empty, yet a signature is still computed and
		// returned, never null.
		if(user != null){
			 if (user.isMD5Pwd()){
				  allMatchs = user.getId() +user.getPassword().toUpperCase()+"<API_SIGN_SALT>"+now;
			 } else{
				  allMatchs= user.getId()+Md5Utils.md5(user.getPassword()).toUpperCase()+"<API_SIGN_SALT>"+now;
			 }
		}
		String userSign = Md5Utils.md5(allMatchs).toUpperCase();
		return userSign;
	}
	
	@Deprecated
	public Map<String,Object> buildSignParams(Context context, boolean hasUser){
		Map<String,Object> params = new HashMap<String,Object>();
		if(hasUser){
			long now = System.currentTimeMillis();
			UserInfo user=userStore.loadCurrentUser(context);
			if(user!=null){
				
				long userId = user.getId();
				StringBuffer buf = new StringBuffer(50);
				if(user.isMD5Pwd()){
					buf.append(userId).append(user.getPassword().toUpperCase()).append("<API_SIGN_SALT>").append(now); 
				}else{
					buf.append(userId).append(Md5Utils.md5(user.getPassword()).toUpperCase()).append("<API_SIGN_SALT>").append(now);
				}
				
				String userSign = Md5Utils.md5(buf.toString()).toUpperCase();
				
				params.put("userId", userId);
				params.put("time", now);
				params.put("sign", userSign);
			}
		}
		return params;
	}
	
	@Deprecated
	public Map<String,Object> emptyParams(Context context){
		Map<String,Object> params = new HashMap<String,Object>();
		
		return params;
	}
	
	public RequestParams newRequest(Context context){
		RequestParams params = new RequestParams();
		
		return params;
	}
	
	/**
	 * Same signing as buildSignParams, but fills RequestParams through putIfNotNull; with needSign
	 * false or no user it returns empty params.
	 */
	public RequestParams buildSignRequest(Context context, boolean needSign){
		RequestParams params = new RequestParams();
		if(needSign){
			long now = System.currentTimeMillis();
			UserInfo user=userStore.loadCurrentUser(context);
			if(user!=null){
				
				long userId = user.getId();
				StringBuffer buf = new StringBuffer(50);
				if(user.isMD5Pwd()){
					buf.append(userId).append(user.getPassword().toUpperCase()).append("<API_SIGN_SALT>").append(now); 
				}else{
					buf.append(userId).append(Md5Utils.md5(user.getPassword()).toUpperCase()).append("<API_SIGN_SALT>").append(now);
				}
				
				String userSign = Md5Utils.md5(buf.toString()).toUpperCase();
				
				params.putIfNotNull("userId", userId);
				params.putIfNotNull("time", now);
				params.putIfNotNull("sign", userSign);
			}
		}
		return params;
	}
	
	public UserInfo getUser(Context context){
		return userStore.loadCurrentUser(context);
	}
	
	/**
	 * Strips the quotes Android puts around the SSID and returns the SSID only if it contains "X9"
	 * or "1X9" or equals a fixed name. Otherwise it returns null, including when the Wi-Fi service
	 * or connection info is unavailable.
	 */
	public String getCampusWifiSsid(Context context){
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		 if (wifiMgr != null)
		{
		  	WifiInfo info = wifiMgr.getConnectionInfo();
		  	if(info !=null && info.getSSID()!=null){
		  		String ssid = info.getSSID().replace("\"","");
		  		if (ssid.indexOf("X9") != -1 || ssid.indexOf("1X9")!=-1 || ssid.equals("ruijie")){
		  			return ssid;
		  		}
		  	}
		 }
			return null;
		}
	/**
	 * Same SSID test as getCampusWifiSsid, returning a boolean; the two checks must be changed
	 * together.
	 */
	public boolean isCampusWifi(Context context){
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		 if (wifiMgr != null){
		  	WifiInfo info = wifiMgr.getConnectionInfo();
		  	if(info !=null && info.getSSID()!=null){
		  		String ssid = info.getSSID().replace("\"","");
		  		if (ssid.indexOf("X9") != -1 || ssid.indexOf("1X9")!=-1 || ssid.equals("ruijie")){
		  			return true;
		  		}
		  	}
		 }
			return false;
		}
	
	/**
	 * 返回指定Activity是否为某个运行中任务的根Activity
	 */
	public boolean isActivityRunning(Context cxt, String activityClassName) {
		ActivityManager activityManager = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Looks at no more than 100 tasks and compares only each task's base activity, so an
		// activity counts only when it is the root of its task.
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);

		boolean isActivityRunning = false;

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ComponentName cpn = list.get(i).baseActivity;
				String className = cpn.getClassName();
				if (className.equals(activityClassName)) {
					isActivityRunning = true;
					break;
				}
			}
		}
		return isActivityRunning;
	}
}
