/*
 * Wraps Android SharedPreferences so the app can persist and read small settings: update details,
 * first-run flags, chat timestamps and watermarks, city and location records, message toggles,
 * wifi lookup results and main-page adverts. The class keeps no state, so every method takes a
 * Context, opens a named private preferences file (mode 0 equals Context.MODE_PRIVATE), and either
 * reads one value with a default or writes through a fresh Editor and commits synchronously. Some
 * methods share a file, so a clear or overwrite in one reaches the others. Some file names and
 * keys are built by appending a caller value such as a chat id, user id, ssid or city name.
 */
package com.misavan.jiebuy.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.Advert;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.CityInfoVo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.util.AppUtils;

public class AppPrefs implements Constants {

	/**
	 * The update settings live together in the "x9_config" file. Each setter opens its own Editor
	 * and calls commit(), which writes to disk before returning, so storing several fields costs
	 * one write per call.
	 */
	public void setNeedUpdate(Context context, boolean needUpdate) {
		Editor editor = context.getSharedPreferences("x9_config", 0).edit();
		editor.putBoolean("needUpdate", needUpdate);
		editor.commit();
	}

	public void setUpdateType(Context context, int updateType) {
		Editor editor = context.getSharedPreferences("x9_config", 0).edit();
		editor.putInt("updateType", updateType);
		editor.commit();
	}
	public void setVersion(Context context, String version) {
		Editor editor = context.getSharedPreferences("x9_config", 0).edit();
		editor.putString("version", version);
		editor.commit();
	}

	public void setIndustryVersion(Context context, String industryVersion) {
		Editor editor = context.getSharedPreferences("x9_config", 0).edit();
		editor.putString("industryVersion", industryVersion);
		editor.commit();
	}

	public void setSoftDownloadUrl(Context context, String softDownloadUrl) {
		Editor editor = context.getSharedPreferences("x9_config", 0).edit();
		editor.putString("softDownloadUrl", softDownloadUrl);
		editor.commit();
	}

	public void setUpdateTxt(Context context, String updateTxt) {
		Editor editor = context.getSharedPreferences("x9_config", 0).edit();
		editor.putString("updateTxt", updateTxt);
		editor.commit();
	}

	/**
	 * These getters fall back to 0 for the update type and to an empty string for text values, so
	 * a caller cannot tell an unset value from a stored empty one.
	 */
	public int getUpdateType(Context context) {
		return context.getSharedPreferences("x9_config", 0).getInt("updateType", 0);
	}

	public String getVersion(Context context) {
		return context.getSharedPreferences("x9_config", 0).getString("version", "");
	}

	public String getIndustryVersion(Context context) {
		return context.getSharedPreferences("x9_config", 0).getString("industryVersion", "");
	}

	public String getSoftDownloadUrl(Context context) {
		return context.getSharedPreferences("x9_config", 0).getString("softDownloadUrl", "");
	}

	public String getUpdateTxt(Context context) {
		return context.getSharedPreferences("x9_config", 0).getString("updateTxt", "");
	}



	/**
	 * The three first-entry flags each use their own file but the same key "isFirsInto". A reader
	 * defaults to true, so it reports true until the matching setter has written false. No method
	 * here writes true back.
	 */
	public void setFirstIntoX9(Context context) {
		Editor editor = context.getSharedPreferences("local_x9iteam", 0).edit();
		editor.putBoolean("isFirsInto", false);
		editor.commit();
	}

	public boolean isFirstIntoX9(Context context) {
		return context.getSharedPreferences("local_x9iteam", 0).getBoolean("isFirsInto", true);
	}

	public void setFirstIntoAudioHelp(Context context) {
		Editor editor = context.getSharedPreferences("local_audiohelp", 0).edit();
		editor.putBoolean("isFirsInto", false);
		editor.commit();
	}

	public boolean isFirstIntoAudioHelp(Context context) {
		return context.getSharedPreferences("local_audiohelp", 0).getBoolean("isFirsInto", true);
	}


	public  void setFirstIntoAppHelp(Context context){
		Editor editor = context.getSharedPreferences("local_apphelp", 0).edit();
		editor.putBoolean("isFirsInto", false);
		editor.commit();
	}

	public boolean isFirstIntoAppHelp(Context context) {
		return context.getSharedPreferences("local_apphelp", 0).getBoolean("isFirsInto", true);
	}

	public void setAppPub(Context context, boolean isAppPub) {
		Editor editor = context.getSharedPreferences("local_set", 0).edit();
		editor.putBoolean("isAppPub", isAppPub);
		editor.commit();
	}


	/**
	 * Defaults to true when setAppPub has never run.
	 */
	public boolean isAppPub(Context context) {
		return context.getSharedPreferences("local_set", 0).getBoolean("isAppPub", true);
	}

	/**
	 * The server and chat time values go to separate files ("service_base" and "chat_base"), and
	 * each reads back as 0 until stored.
	 */
	public void setServerTimeDec(Context context, long serverTimeDec) {
		Editor editor = context.getSharedPreferences("service_base", 0).edit();
		editor.putLong("serverTimeDec", serverTimeDec);
		editor.commit();
	}

	public long getServerTimeDec(Context context) {
		return context.getSharedPreferences("service_base", 0).getLong("serverTimeDec", 0l);
	}

	public void setChatTimeDec(Context context, long chatTimeDec) {
		Editor editor = context.getSharedPreferences("chat_base", 0).edit();
		editor.putLong("chatTimeDec", chatTimeDec);
		editor.commit();
	}

	public long getChatTimeDec(Context context) {
		return context.getSharedPreferences("chat_base", 0).getLong("chatTimeDec", 0l);
	}

	/**
	 * 设置聊天水位线
	 *
	 * @param context
	 * @param chatId
	 * @param chatWaterMark
	 */
	public void setChatWaterMark(Context context, long chatId, long chatWaterMark) {
		// Each chat gets its own preferences file; for example, chatId 42 uses "chat_base_42", so
		// the number of files grows with the number of chats that have a watermark.
		Editor editor = context.getSharedPreferences("chat_base_" + chatId, 0).edit();
		editor.putLong("waterMark", chatWaterMark);
		editor.commit();
	}

	/**
	 * 获取聊天水位线
	 *
	 * @param context
	 * @return
	 */
	public long getChatWaterMark(Context context, long chatId) {
		// Returns 0 for a chat whose watermark was never set.
		return context.getSharedPreferences("chat_base_" + chatId, 0).getLong("waterMark",
				0l);
	}

	/**
	 * 保存查询的城市信息
	 *
	 * @param context
	 * @param city
	 */
	public void saveQueryCity(Context context, CityInfo city) {
		Editor editor = context.getSharedPreferences("query_city_byname", 0).edit();

		// With a parent, the parent is stored under the city keys and this entry under the
		// district keys. For example, district "A" inside city "B" writes "cityid_B",
		// "citycode_B", "districtid_A" and "districtcode_A". Without a parent, only "cityid_" and
		// "citycode_" keys for this name are written. A later save with the same name overwrites
		// the earlier values.
		CityInfo parentCity = city.getParentCity();
		if (parentCity != null) {
			editor.putLong("cityid_" + parentCity.getCityName(), parentCity.getCityId());
			editor.putString("citycode_" + parentCity.getCityName(), parentCity.getCityCode());

			editor.putLong("districtid_" + city.getCityName(), city.getCityId());
			editor.putString("districtcode_" + city.getCityName(), city.getCityCode());
		} else {
			editor.putLong("cityid_" + city.getCityName(), city.getCityId());
			editor.putString("citycode_" + city.getCityName(), city.getCityCode());
		}

		editor.commit();
	}

	/**
	 * 获取城市编码（通过输入城市进行查询后保存的数据）
	 *
	 * @param context
	 * @param cityName
	 * @return
	 */
	public String getCityCodeByName(Context context, String cityName) {
		// Finds only names saved as a city (with no parent, or as a parent) by saveQueryCity; any
		// other name yields placeholderString.
		return context.getSharedPreferences("query_city_byname", 0).getString(
				"citycode_" + cityName, placeholderString);
	}

	/*
	* 获取城市编码（通过GPS定位后保存的数据）
	*/
	public String getCityCode(Context context, String city){
		// Uses a different file from the query-by-name lookups, so codes saved after GPS location
		// and codes saved after a typed search are kept apart.
		return context.getSharedPreferences("shared_location_citycode", Context.MODE_PRIVATE).getString(
				"cityCode_" + city, placeholderString);
	}

	/*
	* 保存GPS定位city的cityCode
	*/
	public void saveCityCode(Context context, String city, String cityCode){
		Editor editor = context.getSharedPreferences("shared_location_citycode", Context.MODE_PRIVATE).edit();
		editor.putString("cityCode_" + city, cityCode);
		editor.commit();
	}
	/**
	 * 获取区域编码（通过输入区域进行查询后保存的数据）
	 *
	 * @param context
	 * @param districtName
	 * @return
	 */
	public String getDistrictCode(Context context, String districtName) {
		// Present only for names that saveQueryCity stored while they had a parent city; otherwise
		// returns placeholderString.
		return context.getSharedPreferences("query_city_byname", 0).getString(
				"districtcode_" + districtName, placeholderString);
	}

	/**
	 * 保存查询位置信息
	 *
	 * @param context
	 * @param city
	 */
	public void saveSearchLocation(Context context, String city, long cityCode, long busiId,long busiCode) {
		// The search location is a single record; each save replaces the four fields. The same
		// file also holds "changeCity" from setChangeCity.
		Editor editor = context.getSharedPreferences("shared_search_locationInfo",
				Context.MODE_PRIVATE).edit();
		editor.putString("city", city);
		editor.putLong("cityCode", cityCode);
		editor.putLong("busiId", busiId);
		editor.putLong("busiCode", busiCode);
		editor.commit();
	}
	/**
	 * 保存首页城市信息
	 *
	 * @param context
	 */
	public void saveHomeLocation(Context context, String city, String cityCode,
	                             String district, String districtCode, String url) {
		// Stores one home-page record of five strings; a new save replaces all of them.
		Editor editor = context.getSharedPreferences("shared_home_locationInfo",
				Context.MODE_PRIVATE).edit();
		editor.putString("city", city);
		editor.putString("cityCode", cityCode);
		editor.putString("district", district);
		editor.putString("districtCode", districtCode);
		editor.putString("url", url);
		editor.commit();
	}

	/**
	 * 获取首页城市信息
	 *
	 * @param context
	 */
	public LocationInfo getHomeLocation(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("shared_home_locationInfo",
				Context.MODE_PRIVATE);
		// The result is always a new object; a field never saved comes back as placeholderString.
		LocationInfo city = new LocationInfo();
		city.setCity(preferences.getString("city", placeholderString));
		city.setCityCode(preferences.getString("cityCode", placeholderString));
		city.setDistrict(preferences.getString("district", placeholderString));
		city.setDistrictCode(preferences.getString("districtCode", placeholderString));
		city.setUrl(preferences.getString("url", placeholderString));

		return city;
	}

	/*
 * 获取搜索地址信息
 */
	public CityInfoVo getSearchLocation(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("shared_search_locationInfo",
				Context.MODE_PRIVATE);

		CityInfoVo cityInfo = new CityInfoVo();
		cityInfo.setCity(preferences.getString("city", placeholderString));
		// Numeric fields default to -1 when absent, while the city name falls back to
		// placeholderString.
		cityInfo.setCityCode(preferences.getLong("cityCode", -1));
		cityInfo.setBusiId(preferences.getLong("busiId", -1));
		cityInfo.setBusiCode(preferences.getLong("busiCode",-1));

		return cityInfo;
	}



	/*
	 * 清空所在地区的历史记录
	 */
	public void clearSearchLocation(Context context) {
		// clear() empties the whole "shared_search_locationInfo" file, so the "changeCity" value
		// saved by setChangeCity is removed as well.
		context.getSharedPreferences("shared_search_locationInfo", Context.MODE_PRIVATE).edit()
				.clear().commit();
	}

	//清空首页城市信息
	public void clearHomeLocation (Context context){
		context.getSharedPreferences("shared_home_locationInfo", Context.MODE_PRIVATE).edit()
				.clear().commit();
	}

	/**
	 * 保存切换省市
	 *
	 * @param cityjson
	 */
	public void setChangeCity(Context context, String cityjson) {
		// The JSON text is stored as given and is not parsed here.
		Editor editor = context.getSharedPreferences("shared_search_locationInfo",
				Context.MODE_PRIVATE).edit();
		editor.putString("changeCity", cityjson);
		editor.commit();
	}

	/**
	 * 获取切换省市
	 *
	 * @return
	 */
	public String getChangeCity(Context context) {
		return context.getSharedPreferences("shared_search_locationInfo", 0).getString(
				"changeCity", placeholderString);
	}


	/**
	 * 是否开启音效
	 */
	public boolean isOpenMsgSound(Context context) {
		// The message toggles share the "local_msg" file. Message sound and system message sound
		// default to on, and shake defaults to off.
		return context.getSharedPreferences("local_msg", 0).getBoolean("isOpenMsgSound", true);
	}

	/**
	 * 是否开启震动
	 *
	 * @param context
	 * @return
	 */
	public boolean isOpenMsgShake(Context context) {
		return context.getSharedPreferences("local_msg", 0).getBoolean("isOpenMsgShake", false);
	}

	/**
	 * 是否开启系统消息提示音
	 *
	 * @param context
	 * @return
	 */
	public boolean isOpenSysMsgSound(Context context) {
		return context.getSharedPreferences("local_msg", 0).getBoolean("isOpenSysMsgSound", true);
	}

	/**
	 * The file name depends on the current account: dots become underscores and "local_base" is
	 * prefixed. For example, "a.b" becomes "local_basea_b", and a null account uses plain
	 * "local_base". This keeps the flags of each account separate.
	 */
	public boolean getLocalFlag(Context context, String flag) {
		String phoneNumber = AppUtils.getAccount(context);
		if (phoneNumber != null) {
			if (phoneNumber.indexOf(".") != -1) {
				phoneNumber = phoneNumber.replace(".", "_");
			}
			phoneNumber = "local_base" + phoneNumber;
		} else {
			phoneNumber = "local_base";
		}
		// Flags read as true until disableLocalFlag has stored false for them.
		return context.getSharedPreferences(phoneNumber, 0).getBoolean(flag, true);
	}

	/**
	 * 禁用提醒
	 *
	 * @param context
	 * @param flag
	 */
	public void disableLocalFlag(Context context, String flag) {
		String phoneNumber = AppUtils.getAccount(context);
		if (phoneNumber != null) {
			if (phoneNumber.indexOf(".") != -1) {
				phoneNumber = phoneNumber.replace(".", "_");
			}
			phoneNumber = "local_base" + phoneNumber;
		} else {
			phoneNumber = "local_base";
		}
		// Must build the same file name as getLocalFlag. Only false is ever written, so a flag
		// stays disabled once set.
		Editor editor = context.getSharedPreferences(phoneNumber, 0).edit();
		editor.putBoolean(flag, false);
		editor.commit();

	}

	/**
	 * 获取最后聊天时间
	 *
	 * @param context
	 * @return
	 */
	public long getLastChatTime(Context context, String userId) {
		// Each user id gets its own file, "chat_friend_" plus the id. The value is 0 if no chat
		// time was stored.
		return context.getSharedPreferences("chat_friend_" + userId, 0).getLong("lastChatTime",
				0l);
	}

	/**
	 * 设置最后聊天时间
	 *
	 * @param context
	 * @param lastChatTime
	 */
	public void setLastChatTime(Context context, String userId, long lastChatTime) {
		Editor editor = context.getSharedPreferences("chat_friend_" + userId, 0).edit();
		editor.putLong("lastChatTime", lastChatTime);
		editor.commit();
	}



	// 设置wifi搜索到的业务名称
	public void setWifiBusiName(Context context, String name) {
		Editor editor = context.getSharedPreferences("shared_wifiBusiName",
				Context.MODE_PRIVATE).edit();
		editor.putString("name", name);
		editor.commit();
	}

	// 获取wifi搜索到的业务名称
	public String getWifiBusiName(Context context) {
		return context.getSharedPreferences("shared_wifiBusiName", 0).getString(
				"name", placeholderString);
	}




	// 获取WifiId
	public String getNodeId(Context context, String wifiName) {
		// Unlike most getters here, a missing node id comes back as null, so callers must handle
		// null.
		return context.getSharedPreferences("wifi_nodeId", 0).getString(
				"nodeId" + wifiName, null);
	}

	// 保存WifiId
	public void setNodeId(Context context, String wifiName, String nodeId) {
		Editor editor = context.getSharedPreferences("wifi_nodeId", 0).edit();
		editor.putString("nodeId" + wifiName, nodeId);
		editor.commit();
	}


	// 保存Wifi点击的ssid
	public void setWifiClickSsid(Context context, String ssid) {
		Editor editor = context.getSharedPreferences("wifi_click_ssid", Context.MODE_PRIVATE).edit();
		editor.putString("ssid", ssid);
		editor.commit();
	}

	// 获取Wifi点击的ssid
	public String getWifiClickSsid(Context context, String name) {
		// Only one ssid is kept under the key "ssid", so each click overwrites the previous one.
		// Returns null if none is stored or after clearWifiClickSsid.
		return context.getSharedPreferences("wifi_click_ssid", 0).getString("ssid", null);
	}

	/**
	 * 清除 wifi点击缓存的ssid值
	 *
	 * @param context
	 */
	public void clearWifiClickSsid(Context context) {
		context.getSharedPreferences("wifi_click_ssid", Context.MODE_PRIVATE).edit().clear()
				.commit();
	}


	// 保存wifi查询的结果数据
	public void saveQueryWifi(Context context, String ssid, QueryWifi queryWifi) {
		// Each QueryWifi is serialized to JSON with Gson and stored under "queryWifi_" plus the
		// ssid, one entry per network.
		Editor editor = context.getSharedPreferences("QUERY_WIFI", Context.MODE_PRIVATE).edit();

		Gson gson = new Gson();

		editor.putString("queryWifi_" + ssid, gson.toJson(queryWifi));

		editor.commit();
	}

	// 根据ssid获取QueryWifi
	public QueryWifi getQueryWifi(Context context, String ssid) {

		Gson gson = new Gson();
		// A missing entry yields the empty string, which Gson turns into null, so callers get null
		// for an ssid that was never saved.
		return gson.fromJson(context.getSharedPreferences(
				"QUERY_WIFI", 0).getString("queryWifi_" + ssid, ""), QueryWifi.class);
	}

	/**
	 * 清除 缓存的QueryWifi
	 *
	 * @param context
	 */
	public void clearQueryWifi(Context context) {
		context.getSharedPreferences("QUERY_WIFI", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Each advert key stores three entries; for example, key "home" writes "phoid_home",
	 * "adverturl_home" and "wavephoid_home".
	 */
	public void saveMainAd(Context context, String key, long phoId, String advertUrl, long wavePhoId) {
		Editor editor = context.getSharedPreferences("main_ad", Context.MODE_PRIVATE).edit();
		editor.putLong("phoid_" + key, phoId);
		editor.putString("adverturl_" + key, advertUrl);
		editor.putLong("wavephoid_" + key, wavePhoId);
		editor.commit();
	}

	public Advert getMainAd(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"main_ad", Context.MODE_PRIVATE);
		// Always returns an Advert. An unknown key gives ids of 0 and an empty URL.
		Advert advert = new Advert();
		advert.setPhoId(sharedPreferences.getLong("phoid_"+key, 0));
		advert.setAdvertUrl(sharedPreferences.getString("adverturl_"+key, ""));
		advert.setWavePhoId(sharedPreferences.getLong("wavephoid_"+key, 0));

		return advert;
	}

	/**
	 * 清除 首页广告数据
	 *
	 * @param context
	 */
	public void clearMainAd(Context context) {
		context.getSharedPreferences("main_ad", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 设置：判断是否广告点击退出app
	 *
	 * @param context
	 * @param exitClickBanner
	 */
	public void setExitClickBanner(Context context, boolean exitClickBanner) {
		Editor editor = context.getSharedPreferences("activity_base", 0).edit();
		editor.putBoolean("exitClickBanner", exitClickBanner);
		editor.commit();
	}

	/**
	 * 获取：判断是否广告点击退出app
	 *
	 * @param context
	 */
	public boolean isExitClickBanner(Context context) {
		// Defaults to false when the flag has never been stored.
		return context.getSharedPreferences("activity_base", 0).getBoolean(
				"exitClickBanner", false);
	}


}
