/*
 * Converts JSON server responses into UserInfo lists, a single detailed UserInfo, and a two-level
 * TreeItem category tree. Each public method first reads the "result" object, then either its
 * "map" object or its "list" array. The private parseUser fills the fields every user shares, and
 * the public methods add fields specific to their response. Fields read through JsonUtils opt
 * helpers fall back to defaults, while direct get calls throw JSONException and abort the whole
 * parse.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser implements Constants {

	/**
	 * Fills the shared fields from result.map, then adds counters, createTime and the photo ids.
	 * "photoIds" is read strictly, so a missing array throws, while an empty one gives an empty
	 * list.
	 */
	public static UserInfo parseUserDetail(JSONObject serverResponse, int size) throws JSONException {
		JSONObject result = serverResponse.getJSONObject("result");
		JSONObject map = result.getJSONObject("map");
		UserInfo user = parseUser(map);
		user.setAllStates(JsonUtils.optInt(map, "allStates", 0));
		user.setCreateTime(JsonUtils.optLong(map, "createTime", 0));
		user.setActivityCount(JsonUtils.optInt(map, "activityCount", 0));
		user.setToSignCount(JsonUtils.optLong(map, "toSignCount", 0));
		user.setLogo(JsonUtils.optLong(map, "logoId", 0));
		JSONArray photoIds = map.getJSONArray("photoIds");
		List<Long> list = new ArrayList<Long>();
		for (int i=0;i<photoIds.length();i++) {
			long photoId =photoIds.getLong(i);
			list.add(photoId);
		}
		user.setPhotos(list);
		return user;
	}
	

	/**
	 * Builds one UserInfo per element of result.list, adding last login time and "dis" on top of
	 * the shared fields.
	 */
	public static List<UserInfo> parseUserList(JSONObject serverResponse) throws JSONException {
		JSONObject result = serverResponse.getJSONObject("result");
		JSONArray list = result.getJSONArray("list");
		List<UserInfo> retList = new ArrayList<UserInfo>();
		for (int i=0;i<list.length();i++) {
			JSONObject map = list.getJSONObject(i);
			UserInfo info = parseUser(map);
			info.setLastLoginTime(JsonUtils.optLong(map, "lastLoginTime", 0));
			info.setDis(JsonUtils.optLong(map, "dis", 0l));
			JSONArray  signArray = JsonUtils.optJSONArray(map, "userSigns", null);
			// A missing or empty "userSigns" array leaves the activity and sign fields at whatever
			// UserInfo defaults to.
			if (signArray != null && signArray.length() > 0) {
				// Only the first sign record is used, so with three entries the second and third
				// are ignored.
				JSONObject o=signArray.getJSONObject(0);
				info.setActiveId(JsonUtils.optLong(o, "activeId", 0));
				info.setActiveTypeId(JsonUtils.optInt(o, "activeTypeId", 0));
				info.setSignDatetime(JsonUtils.optLong(o, "logUserSignDatetime", 0));
				info.setShopName(JsonUtils.optString(o, "logUserSignShopName", placeholderString));
				info.setSignMoney(JsonUtils.optDouble(o, "logUserSignGetMo", 0d));
			}
			retList.add(info);
		}
		return retList;
	}
	
	/**
	 * Every key is read strictly, so one category or child lacking id, name, code, productShowType
	 * or children fails the entire list. "code" becomes the order and "productShowType" the level.
	 */
	public static List<TreeItem> parseCategories(JSONObject serverResponse) throws JSONException {
		JSONObject result = serverResponse.getJSONObject("result");
		JSONArray list = result.getJSONArray("list");
		List<TreeItem> retList = new ArrayList<TreeItem>();
		for (int i=0;i<list.length();i++) {
			JSONObject map = list.getJSONObject(i);
			TreeItem item=new TreeItem();
			item.setId(map.getLong("id"));
			item.setText(map.getString("name"));
			item.setOrder(map.getLong("code"));
			item.setLevel(map.getInt("productShowType"));
			JSONArray children=map.getJSONArray("children");
			List<TreeItem> childList=new ArrayList<TreeItem>();
			// Only one child level is read, and any "children" inside a child object is not looked
			// at.
			for (int j=0;j<children.length();j++) {
				TreeItem child=new TreeItem();
				JSONObject subMap=children.getJSONObject(j);
				child.setId(subMap.getLong("id"));
				child.setText(subMap.getString("name"));
				child.setOrder(subMap.getLong("code"));
				child.setLevel(subMap.getInt("productShowType"));
				childList.add(child);
				
			}
			item.setChildren(childList);
			retList.add(item);
		}
		return retList;
	}
	
	/**
	 * Returns users carrying only the shared fields from parseUser.
	 */
	public static List<UserInfo> parseUsers(JSONObject serverResponse) throws JSONException {
		JSONObject result = serverResponse.getJSONObject("result");
		JSONArray list = result.getJSONArray("list");
		List<UserInfo> retList = new ArrayList<UserInfo>();
		for (int i=0;i<list.length();i++) {
			JSONObject map = list.getJSONObject(i);
			UserInfo info = parseUser(map);
			retList.add(info);
		}
		return retList;
	}
	
	
	/**
	 * Missing numeric keys become 0 and missing string keys become placeholderString from
	 * Constants, so callers can layer extra fields on the returned object.
	 */
	private static UserInfo parseUser(JSONObject map) {
		UserInfo ret=new UserInfo();
		ret.setId(JsonUtils.optLong(map, "id", 0l));
		ret.setEmUsername(JsonUtils.optString(map, "emUsername", placeholderString));
		ret.setSexCode(JsonUtils.optString(map,"sexCode", placeholderString));
		ret.setLogo(JsonUtils.optLong(map,"logoId", 0l));
		ret.setBirthday(JsonUtils.optLong(map,"birthday", 0l));
		ret.setName(JsonUtils.optString(map,"name", placeholderString));
		ret.setSignature(JsonUtils.optString(map,"signature", placeholderString));
		ret.setCredit(JsonUtils.optLong(map,"credit", 0l));
		ret.setLevel(JsonUtils.optInt(map,"level", 0));
		ret.setLoginId(JsonUtils.optString(map,"loginId", placeholderString));

		return ret;
	}
}
