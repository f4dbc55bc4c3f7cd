/*
 * Turns server JSON responses into value objects for appointment, visitor, shop, sign-in and ad
 * screens, with one static method per response shape. Every method except getActivityId first
 * requires a "result" object, then reads from a nested "map" object, a "list" array or result
 * itself. Each named key is copied into a setter through a JsonUtils opt reader, with
 * placeholderString, placeholderStrings, 0, 1, false or null as the fallback. Many shapes share
 * AppointmentInfo, so the same setter carries a different server key depending on the method. No
 * state is kept between calls, so the methods can be called in any order and from any thread that
 * owns its JSONObject.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Constants is what makes the unqualified placeholderString and placeholderStrings
 * fallbacks resolve in every method below.
 */
public class ActivityJsonParser implements Constants {

	/**
	 * Reads a single appointment from result.map and fills an AppointmentInfo with text, id, time,
	 * count and profile fields; each absent key falls back to the placeholder or 0.
	 */
	public static AppointmentInfo parseAppointmentDetail(JSONObject json)
			throws JSONException {
		AppointmentInfo info = new AppointmentInfo();
		// A missing "result" throws JSONException, as a missing "map" does.
		JSONObject result = json.getJSONObject("result");
		// After the "result" lookup succeeds, the "map" object is still required, so a response
		// carrying only a list, as the list parsers expect, fails here with JSONException.
		JSONObject map = result.getJSONObject("map");
		info.setTitle(JsonUtils.optString(map, "title", placeholderString));
		info.setContent(JsonUtils.optString(map, "content", placeholderString));
		info.setUserId(JsonUtils.optLong(map, "userId", 0));
		info.setLoginId(JsonUtils.optLong(map, "loginId", 0));
		info.setShopId(JsonUtils.optLong(map, "shopId", 0));
		info.setStartDatetime(JsonUtils.optLong(map, "startDatetime", 0));
		info.setCreateDatetime(JsonUtils.optLong(map, "createDatetime", 0));
		info.setType(JsonUtils.optInt(map, "type", 0));
		info.setTypeName(JsonUtils.optString(map, "typeName", placeholderString));
		info.setInviteStyle(JsonUtils.optInt(map, "inviteStyle", 0));
		info.setInviteStyleName(JsonUtils.optString(map, "inviteStyleName",
				placeholderString));
		info.setObjType(JsonUtils.optInt(map, "objType", 0));
		info.setObjTypeName(JsonUtils.optString(map, "objTypeName",
				placeholderString));
		info.setCreditCount(JsonUtils.optInt(map, "creditCount", 0));
		info.setSeeCount(JsonUtils.optInt(map, "seeCount", 0));
		info.setFavoriteCount(JsonUtils.optInt(map, "favoriteCount", 0));
		info.setReplyCount(JsonUtils.optInt(map, "replyCount", 0));
		info.setAddress(JsonUtils.optString(map, "address", placeholderString));
		info.setShopName(JsonUtils.optString(map, "shopName", placeholderString));
		// point is the only array-valued field here, read as strings with placeholderStrings as
		// its fallback.
		info.setPoint(JsonUtils.optStringArray(map, "point", placeholderStrings));
		info.setNikeName(JsonUtils.optString(map, "nikeName", placeholderString));
		info.setSexCode(JsonUtils.optString(map, "sexCode", placeholderString));
		info.setSignature(JsonUtils
				.optString(map, "signature", placeholderString));
		info.setCons(JsonUtils.optInt(map, "cons", 0));
		info.setBirthday(JsonUtils.optLong(map, "birthday", 0));
		info.setConsName(JsonUtils.optString(map, "consName", placeholderString));
		info.setAge(JsonUtils.optInt(map, "age", 0));
		info.setLogo(JsonUtils.optString(map, "logo", placeholderString));
		info.setJoinCount(JsonUtils.optInt(map, "joinCount", 0));
		info.setDis(JsonUtils.optInt(map, "dis", 0));
		// The detail shape fills allStates, not state, and reads no level key, unlike
		// parseAppointmentList.
		info.setAllStates(JsonUtils.optInt(map, "allStates", 0));
		info.setId(JsonUtils.optLong(map, "id", 0));

		return info;
	}

	/**
	 * Reads result.list into one AppointmentInfo per element. Each element must be a JSON object,
	 * or getJSONObject(i) throws and the whole call fails with no partial list returned.
	 */
	public static List<AppointmentInfo> parseAppointmentList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		// An empty "list" array yields an empty ArrayList, not null; a missing "list" key throws
		// before this loop.
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setId(JsonUtils.optLong(data, "id", 0));
			info.setTitle(JsonUtils.optString(data, "title", placeholderString));
			info.setContent(JsonUtils.optString(data, "content",
					placeholderString));
			info.setUserId(JsonUtils.optLong(data, "userId", 0));
			info.setLoginId(JsonUtils.optLong(data, "loginId", 0));
			info.setShopId(JsonUtils.optLong(data, "shopId", 0));
			info.setStartDatetime(JsonUtils.optLong(data, "startDatetime", 0));
			info.setCreateDatetime(JsonUtils.optLong(data, "createDatetime", 0));
			info.setType(JsonUtils.optInt(data, "type", 0));
			info.setTypeName(JsonUtils.optString(data, "typeName",
					placeholderString));
			info.setInviteStyle(JsonUtils.optInt(data, "inviteStyle", 0));
			info.setInviteStyleName(JsonUtils.optString(data, "inviteStyleName",
					placeholderString));
			info.setObjType(JsonUtils.optInt(data, "objType", 0));
			info.setObjTypeName(JsonUtils.optString(data, "objTypeName",
					placeholderString));
			info.setCreditCount(JsonUtils.optInt(data, "creditCount", 0));
			info.setSeeCount(JsonUtils.optInt(data, "seeCount", 0));
			info.setFavoriteCount(JsonUtils.optInt(data, "favoriteCount", 0));
			info.setReplyCount(JsonUtils.optInt(data, "replyCount", 0));
			info.setAddress(JsonUtils.optString(data, "address",
					placeholderString));
			info.setShopName(JsonUtils.optString(data, "shopName",
					placeholderString));
			info.setPoint(JsonUtils
					.optStringArray(data, "point", placeholderStrings));
			info.setNikeName(JsonUtils.optString(data, "nikeName",
					placeholderString));
			info.setSexCode(JsonUtils.optString(data, "sexCode",
					placeholderString));
			// level is read only by this list parser; parseAppointmentListWithState copies the
			// same keys but skips level.
			info.setLevel(JsonUtils.optInt(data, "level", 0));
			info.setSignature(JsonUtils.optString(data, "signature",
					placeholderString));
			info.setCons(JsonUtils.optInt(data, "cons", 0));
			info.setBirthday(JsonUtils.optLong(data, "birthday", 0));
			info.setConsName(JsonUtils.optString(data, "consName",
					placeholderString));
			info.setAge(JsonUtils.optInt(data, "age", 0));
			info.setLogo(JsonUtils.optString(data, "logo", placeholderString));
			info.setJoinCount(JsonUtils.optInt(data, "joinCount", 0));
			info.setDis(JsonUtils.optInt(data, "dis", 0));
			// Each row gets its own state value, which the detail parser stores in allStates
			// instead.
			info.setState(JsonUtils.optInt(data, "state", 0));
			list.add(info);
		}
		return list;
	}

	/**
	 * Reads result.list into Visitor objects, one per element, in array order; the same rules hold
	 * for a non-object element or an empty array as in parseAppointmentList.
	 */
	public static List<Visitor> parseVisitorList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		List<Visitor> list = new ArrayList<Visitor>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			Visitor info = new Visitor();
			info.setVisitorId(JsonUtils.optLong(data, "visitorId", 0));
			info.setVisitorCreatetime(JsonUtils.optLong(data,
					"visitorCreatetime", 0));
			info.setId(JsonUtils.optLong(data, "id", 0));
			info.setLoginId(JsonUtils.optLong(data, "loginId", 0));
			info.setName(JsonUtils.optString(data, "name", placeholderString));
			info.setPhone(JsonUtils.optString(data, "phone", placeholderString));
			info.setEmail(JsonUtils.optString(data, "email", placeholderString));
			info.setSexCode(JsonUtils.optString(data, "sexCode",
					placeholderString));
			info.setSignature(JsonUtils.optString(data, "signature",
					placeholderString));
			// logoId is kept as a string here, while the join-user and shop parsers read their
			// logo ids as longs.
			info.setLogoId(JsonUtils.optString(data, "logoId", placeholderString));
			info.setCons(JsonUtils.optInt(data, "cons", 0));
			info.setCredit(JsonUtils.optInt(data, "credit", 0));
			info.setGrowthVal(JsonUtils.optInt(data, "growthVal", 0));
			info.setBirthday(JsonUtils.optLong(data, "birthday", 0));
			info.setAge(JsonUtils.optInt(data, "age", 0));
			// dis is read with optLong here and in parseShopList, but with optInt in the
			// appointment list and detail parsers.
			info.setDis(JsonUtils.optLong(data, "dis", 0));
			list.add(info);
		}
		return list;
	}

	/**
	 * Copies the same keys as parseAppointmentList, including per-row state, except that level is
	 * not read, so level stays at the AppointmentInfo default.
	 */
	public static List<AppointmentInfo> parseAppointmentListWithState(
			JSONObject json) throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setId(JsonUtils.optLong(data, "id", 0));
			info.setTitle(JsonUtils.optString(data, "title", placeholderString));
			info.setContent(JsonUtils.optString(data, "content",
					placeholderString));
			info.setUserId(JsonUtils.optLong(data, "userId", 0));
			info.setLoginId(JsonUtils.optLong(data, "loginId", 0));
			info.setShopId(JsonUtils.optLong(data, "shopId", 0));
			info.setStartDatetime(JsonUtils.optLong(data, "startDatetime", 0));
			info.setCreateDatetime(JsonUtils.optLong(data, "createDatetime", 0));
			info.setType(JsonUtils.optInt(data, "type", 0));
			info.setTypeName(JsonUtils.optString(data, "typeName",
					placeholderString));
			info.setInviteStyle(JsonUtils.optInt(data, "inviteStyle", 0));
			info.setInviteStyleName(JsonUtils.optString(data, "inviteStyleName",
					placeholderString));
			info.setObjType(JsonUtils.optInt(data, "objType", 0));
			info.setObjTypeName(JsonUtils.optString(data, "objTypeName",
					placeholderString));
			info.setCreditCount(JsonUtils.optInt(data, "creditCount", 0));
			info.setSeeCount(JsonUtils.optInt(data, "seeCount", 0));
			info.setFavoriteCount(JsonUtils.optInt(data, "favoriteCount", 0));
			info.setReplyCount(JsonUtils.optInt(data, "replyCount", 0));
			info.setAddress(JsonUtils.optString(data, "address",
					placeholderString));
			info.setShopName(JsonUtils.optString(data, "shopName",
					placeholderString));
			info.setPoint(JsonUtils
					.optStringArray(data, "point", placeholderStrings));
			info.setNikeName(JsonUtils.optString(data, "nikeName",
					placeholderString));
			info.setSexCode(JsonUtils.optString(data, "sexCode",
					placeholderString));
			info.setSignature(JsonUtils.optString(data, "signature",
					placeholderString));
			info.setCons(JsonUtils.optInt(data, "cons", 0));
			info.setBirthday(JsonUtils.optLong(data, "birthday", 0));
			info.setConsName(JsonUtils.optString(data, "consName",
					placeholderString));
			info.setAge(JsonUtils.optInt(data, "age", 0));
			info.setLogo(JsonUtils.optString(data, "logo", placeholderString));
			info.setJoinCount(JsonUtils.optInt(data, "joinCount", 0));
			info.setDis(JsonUtils.optInt(data, "dis", 0));
			info.setState(JsonUtils.optInt(data, "state", 0));
			list.add(info);
		}
		return list;
	}

	/**
	 * Reuses AppointmentInfo for joined-user rows: only activityId, userId, loginId, state and the
	 * joinUser* and user* setters are filled, and the appointment text fields stay at their
	 * defaults.
	 */
	public static List<AppointmentInfo> parseJoinUserList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setActivityId(JsonUtils.optLong(data, "activityId", 0));
			info.setUserId(JsonUtils.optLong(data, "userId", 0));
			info.setLoginId(JsonUtils.optLong(data, "loginId", 0));
			info.setJoinUserCreatetime(JsonUtils.optLong(data,
					"joinUserCreatetime", 0));
			// joinUserIsSelected is read as an int with 0 when absent, not as a boolean.
			info.setJoinUserIsSelected(JsonUtils.optInt(data,
					"joinUserIsSelected", 0));
			info.setUserName(JsonUtils.optString(data, "userName",
					placeholderString));
			info.setUserLogoId(JsonUtils.optLong(data, "userLogoId", 0));
			info.setUserBirthday(JsonUtils.optLong(data, "userBirthday", 0));
			info.setUserSexCode(JsonUtils.optString(data, "userSexCode",
					placeholderString));
			info.setUserPhone(JsonUtils.optString(data, "userPhone",
					placeholderString));
			info.setState(JsonUtils.optInt(data, "state", 0));
			list.add(info);
		}
		return list;
	}

	/**
	 * Only the "index" key of result.map is copied; every other field of the returned
	 * AppointmentInfo keeps its default.
	 */
	public static AppointmentInfo parseAppointmentIndex(JSONObject json)
			throws JSONException {
		AppointmentInfo info = new AppointmentInfo();
		JSONObject result = json.getJSONObject("result");
		JSONObject map = result.getJSONObject("map");
		info.setIndex(JsonUtils.optInt(map, "index", 0));
		return info;
	}

	/**
	 * Declares no JSONException: result is fetched with optJSONObject and a null fallback, so a
	 * response without "result" hands null on to optLong rather than failing here.
	 */
	public static long getActivityId(JSONObject json) {
		JSONObject result = JsonUtils.optJSONObject(json, "result", null);
		return JsonUtils.optLong(result, "activityId", 0);
	}

	/**
	 * Reads sign-activity info straight from result, with no nested map, including an optional
	 * list of photo ids.
	 */
	public static AppointmentInfo parseSignActivityInfo(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		AppointmentInfo info = new AppointmentInfo();

		info.setId(JsonUtils.optLong(result, "id", 0));
		info.setShopId(JsonUtils.optLong(result, "shopId", 0));
		info.setBusiInId(JsonUtils.optLong(result, "busiInId", 0));
		// signActInGiMo, the other *Mo amounts, signActInComp, x and y are read with optDouble, so
		// fractional values from the server keep their decimals.
		info.setSignActInGiMo(JsonUtils.optDouble(result, "signActInGiMo", 0));
		info.setSignActInStartTime(JsonUtils.optLong(result,
				"signActInStartTime", 0));
		info.setSignActInEndTime(JsonUtils
				.optLong(result, "signActInEndTime", 0));
		info.setSignActInLimitSex(JsonUtils.optInt(result,
				"signActInLimitSex", 0));
		info.setSignActInCount(JsonUtils.optInt(result, "signActInCount", 0));
		info.setSignActInMinGiMo(JsonUtils.optDouble(result,
				"signActInMinGiMo", 0));
		info.setSignActInMaxGiMo(JsonUtils.optDouble(result,
				"signActInMaxGiMo", 0));
		info.setSignActInUsedMo(JsonUtils.optDouble(result,
				"signActInUsedMo", 0));
		info.setSignActInName(JsonUtils.optString(result, "signActInName",
				placeholderString));
		info.setSignActInIntro(JsonUtils.optString(result, "signActInIntro",
				placeholderString));
		info.setSignActInPhoId(JsonUtils.optLong(result, "signActInPhoId", 0));
		info.setSponsor(JsonUtils.optString(result, "sponsor", placeholderString));
		info.setSignAddress(JsonUtils.optString(result, "signAddress",
				placeholderString));
		info.setSignActInCompCount(JsonUtils.optInt(result,
				"signActInCompCount", 0));
		info.setSignActInComp(JsonUtils.optDouble(result, "signActInComp", 0));
		info.setX(JsonUtils.optDouble(result, "x", 0));
		info.setY(JsonUtils.optDouble(result, "y", 0));
		// The server key isUserSign feeds setUserSign, and the boolean falls back to false when
		// absent.
		info.setUserSign(JsonUtils.optBoolean(result, "isUserSign", false));
		// The agAcInRule key, not a signAct-prefixed one, supplies the rule text.
		info.setRule(JsonUtils.optString(result, "agAcInRule", placeholderString));

		// phoIds is optional: when absent, idList stays empty and an empty list, not null, is
		// stored. Each present entry goes through getLong, so an entry that cannot be read as a
		// long makes the whole call throw JSONException.
		JSONArray jsonArray = JsonUtils.optJSONArray(result, "phoIds", null);
		ArrayList<Long> idList = new ArrayList<Long>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				idList.add(jsonArray.getLong(i));
			}
		}
		info.setPhoIds(idList);

		return info;
	}

	/**
	 * Reads shop activity rows from result.list into AppointmentInfo using the shopShAcIn*
	 * setters, plus shop name, address, logo and state.
	 */
	public static List<AppointmentInfo> parseShopActivityList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setId(JsonUtils.optLong(data, "id", 0));
			info.setShopId(JsonUtils.optLong(data, "shopId", 0));
			info.setShopShAcInGiMo(JsonUtils.optDouble(data, "shopShAcInGiMo",
					0));
			info.setShopShAcInGiCount(JsonUtils.optInt(data,
					"shopShAcInGiCount", 0));
			info.setShopShAcInEachGiMo(JsonUtils.optDouble(data,
					"shopShAcInEachGiMo", 0));
			info.setShopShAcInUsedMo(JsonUtils.optDouble(data,
					"shopShAcInUsedMo", 0));
			info.setShopShAcInCreatetime(JsonUtils.optLong(data,
					"shopShAcInCreatetime", 0));
			info.setShopShAcInStartTime(JsonUtils.optLong(data,
					"shopShAcInStartTime", 0));
			info.setShopShAcInEndTime(JsonUtils.optLong(data,
					"shopShAcInEndTime", 0));
			info.setShopShAcInTitle(JsonUtils.optString(data,
					"shopShAcInTitle", placeholderString));
			info.setShopShAcInCount(JsonUtils.optInt(data, "shopShAcInCount", 0));
			info.setShopShAcInCompRate(JsonUtils.optDouble(data,
					"shopShAcInCompRate", 0));
			info.setShopShAcInSurCount(JsonUtils.optInt(data,
					"shopShAcInSurCount", 0));
			info.setShopName(JsonUtils.optString(data, "shopName",
					placeholderString));
			// Keys are renamed on the way in: shopAddress fills address and logoId fills
			// shopActInPhoId, so callers read those getters, not shop-specific ones.
			info.setAddress(JsonUtils.optString(data, "shopAddress",
					placeholderString));
			info.setShopActInPhoId(JsonUtils.optLong(data, "logoId", 0));
			info.setState(JsonUtils.optInt(data, "state", 0));
			list.add(info);
		}
		return list;
	}

	/**
	 * Copies only id, title, shop name and shopAddress from result; all other fields keep their
	 * defaults.
	 */
	public static AppointmentInfo parseShopActivityBrief(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		AppointmentInfo data = new AppointmentInfo();
		data.setId(JsonUtils.optLong(result, "id", 0));
		data.setShopShAcInTitle(JsonUtils.optString(result, "shopShAcInTitle",
				placeholderString));
		data.setShopName(JsonUtils.optString(result, "shopName",
				placeholderString));
		data.setAddress(JsonUtils.optString(result, "shopAddress",
				placeholderString));
		return data;
	}

	/**
	 * Reads sign log rows from result.list and may append one extra entry at the end, depending on
	 * hasnext.
	 */
	public static List<AppointmentInfo> parseSignLogList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		// hasnext is read before the loop and counts as false when the key is absent.
		boolean hasnext = JsonUtils.optBoolean(result, "hasnext", false);
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			// Log keys are mapped onto unrelated setters: logUserSignId to id, activeId to
			// activityId, the shop name to shopShAcInTitle, the datetime to userShareCreatetime,
			// the amount to userShareGiMo, activeTypeId to type and logUserIdPublic to state.
			info.setId(JsonUtils.optLong(data, "logUserSignId", 0));
			info.setActivityId(JsonUtils.optLong(data, "activeId", 0));
			info.setShopShAcInTitle(JsonUtils.optString(data,
					"logUserSignShopName", placeholderString));
			info.setUserShareCreatetime(JsonUtils.optLong(data,
					"logUserSignDatetime", 0));
			info.setUserShareGiMo(JsonUtils.optDouble(data,
					"logUserSignGetMo", 0));
			info.setType(JsonUtils.optInt(data, "activeTypeId", 0));
			info.setState(JsonUtils.optInt(data, "logUserIdPublic", 0));
			list.add(info);
		}
		// When at least one row was parsed and hasnext is false, a fresh AppointmentInfo with type
		// 99 and all other fields at their defaults is appended. For example, 3 rows with hasnext
		// false return 4 entries, 3 rows with hasnext true return 3, and 0 rows return an empty
		// list whatever hasnext says, so callers counting rows must allow for the extra entry.
		if (list.size() > 0 && hasnext == false) {
			AppointmentInfo data = new AppointmentInfo();
			data.setType(99);
			list.add(data);
		}
		return list;
	}

	/**
	 * Reads a user's shop activity rows from result.list, keyed by shopShAcInId, and applies the
	 * same trailing type 99 rule as parseSignLogList.
	 */
	public static List<AppointmentInfo> parseShopActInList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		boolean hasnext = JsonUtils.optBoolean(result, "hasnext", false);
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setId(JsonUtils.optLong(data, "shopShAcInId", 0));
			// logoId fills shopActInPhoId and shopAddress fills address, matching
			// parseShopActivityList.
			info.setShopActInPhoId(JsonUtils.optLong(data, "logoId", 0));
			info.setShopShAcInTitle(JsonUtils.optString(data,
					"shopShAcInTitle", placeholderString));
			info.setShopShAcInStartTime(JsonUtils.optLong(data,
					"shopShAcInStartTime", 0));
			info.setShopShAcInEndTime(JsonUtils.optLong(data,
					"shopShAcInEndTime", 0));
			info.setAddress(JsonUtils.optString(data, "shopAddress",
					placeholderString));
			info.setShopShAcInCompRate(JsonUtils.optDouble(data,
					"shopShAcInCompRate", 0));
			info.setUserShareCreatetime(JsonUtils.optLong(data,
					"userShareCreatetime", 0));
			info.setShopShAcInCount(JsonUtils
					.optInt(data, "shopShAcInCount", 0));
			info.setShopShAcInEachGiMo(JsonUtils.optDouble(data,
					"shopShAcInEachGiMo", 0));
			info.setUserShareClCount(JsonUtils.optInt(data, "userShareClCount",
					0));
			info.setUserShareGiMo(JsonUtils.optDouble(data, "userShareGiMo", 0));
			list.add(info);
		}
		// Appends the type 99 entry only for a non-empty list with hasnext false or absent; for
		// example, 2 rows with no hasnext key give 3 entries.
		if (list.size() > 0 && hasnext == false) {
			AppointmentInfo data = new AppointmentInfo();
			data.setType(99);
			list.add(data);
		}
		return list;
	}

	/**
	 * Reads sign log rows like parseSignLogList, but here activeId becomes id and no
	 * logUserSignId, activityId or state is read.
	 */
	public static List<AppointmentInfo> parseSignUserLogList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		boolean hasnext = JsonUtils.optBoolean(result, "hasnext", false);
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setId(JsonUtils.optLong(data, "activeId", 0));
			info.setShopShAcInTitle(JsonUtils.optString(data,
					"logUserSignShopName", placeholderString));
			info.setUserShareCreatetime(JsonUtils.optLong(data,
					"logUserSignDatetime", 0));
			info.setUserShareGiMo(JsonUtils.optDouble(data,
					"logUserSignGetMo", 0));
			info.setType(JsonUtils.optInt(data, "activeTypeId", 0));
			list.add(info);
		}
		// Applies the same trailing type 99 rule: the entry is added only after at least one row
		// and when hasnext is false.
		if (list.size() > 0 && hasnext == false) {
			AppointmentInfo data = new AppointmentInfo();
			data.setType(99);
			list.add(data);
		}
		return list;
	}

	/**
	 * Requires "result" but not the "shareUrl" key, which falls back to placeholderString.
	 */
	public static String getShareUrl(JSONObject json) throws JSONException {
		JSONObject result = json.getJSONObject("result");
		return JsonUtils.optString(result, "shareUrl", placeholderString);
	}

	/**
	 * Requires "result"; a missing "shareId" gives 0.
	 */
	public static long getShareId(JSONObject json) throws JSONException {
		JSONObject result = json.getJSONObject("result");
		return JsonUtils.optLong(result, "shareId", 0);
	}

	/**
	 * Reads an ad activity from result into AppointmentInfo, mapping agAcIn* keys onto general
	 * setters.
	 */
	public static AppointmentInfo parseAdInfo(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		AppointmentInfo info = new AppointmentInfo();
		info.setId(JsonUtils.optLong(result, "id", 0));
		info.setPhotoId(JsonUtils.optLong(result, "agAcInPhoId", 0));
		info.setAgentId(JsonUtils.optLong(result, "agentId", 0));
		// agAcInUrl fills adUrl and agAcInName fills sponsor, the same setters the sign-activity
		// parsers use for their own url and name keys.
		info.setAdUrl(JsonUtils.optString(result, "agAcInUrl",
				placeholderString));
		info.setSponsor(JsonUtils.optString(result, "agAcInName",
				placeholderString));
		info.setCreateDatetime(JsonUtils
				.optLong(result, "agAcInCreatetime", 0));
		info.setStartDatetime(JsonUtils.optLong(result, "agAcInStartTime", 0));
		info.setEndDatetime(JsonUtils.optLong(result, "agAcInEndTime", 0));
		info.setMinEachGift(JsonUtils.optDouble(result, "agAcInMinGiMo", 0));
		info.setMaxEachGift(JsonUtils.optDouble(result, "agAcInMaxGiMo", 0));
		// agAcInCompCount fills setIsGiftNum, and the min and max amounts fill minEachGift and
		// maxEachGift.
		info.setIsGiftNum(JsonUtils.optInt(result, "agAcInCompCount", 0));
		info.setAddress(JsonUtils.optString(result, "agAcInAddress",
				placeholderString));
		info.setCompRate(JsonUtils.optDouble(result, "agAcInCompRate", 0));
		info.setShopId(JsonUtils.optLong(result, "shopId", 0));
		return info;
	}

	/**
	 * Reads sign entries from result.list, one AppointmentInfo per element, with no trailing entry
	 * added.
	 */
	public static List<AppointmentInfo> parseSignList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setId(JsonUtils.optLong(data, "signId", 0));
			info.setTitle(JsonUtils.optString(data, "signTitle",
					placeholderString));
			// The server key "type" is stored with setState here, not setType, so callers must
			// read getState.
			info.setState(JsonUtils.optInt(data, "type", 0));
			info.setSignActInMaxGiMo(JsonUtils.optDouble(data, "signMaxMoney",
					0));
			info.setSignActInEndTime(JsonUtils.optLong(data, "signEndTime", 0));
			info.setPhotoId(JsonUtils.optLong(data, "logoId", 0));
			info.setSignActInCount(JsonUtils.optInt(data, "signCount", 0));
			list.add(info);
		}
		return list;
	}

	/**
	 * Reads sign activity rows from result.list; each row maps signAct* keys onto general setters
	 * such as id, title, activityId, type, photoId and sponsor.
	 */
	public static List<AppointmentInfo> parseSignActivityList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setId(JsonUtils.optLong(data, "signActId", 0));
			info.setTitle(JsonUtils.optString(data, "signActTitle",
					placeholderString));
			info.setActivityId(JsonUtils.optLong(data, "signActForId", 0));
			info.setType(JsonUtils.optInt(data, "signActTypeId", 0));
			info.setPhotoId(JsonUtils.optLong(data, "signActPhoId", 0));
			info.setSignActInPhoId(JsonUtils.optLong(data, "signActOtPhId", 0));
			info.setSponsor(JsonUtils
					.optString(data, "signActName", placeholderString));
			info.setAddress(JsonUtils.optString(data, "signActAddress",
					placeholderString));
			info.setSignActInMaxGiMo(JsonUtils
					.optDouble(data, "signActMaxMo", 0));
			// signActLimitSex falls back to 1 when absent, unlike every other int field in this
			// class, which falls back to 0.
			info.setSignActInLimitSex(JsonUtils.optInt(data,
					"signActLimitSex", 1));
			info.setSignActInCompCount(JsonUtils.optInt(data,
					"signActCompCount", 0));
			info.setStartDatetime(JsonUtils.optLong(data, "signActStartTime", 0));
			info.setEndDatetime(JsonUtils.optLong(data, "signActEndTime", 0));
			info.setShopId(JsonUtils.optLong(data, "shopId", 0));
			info.setSignActInComp(JsonUtils.optDouble(data, "signActComp", 0));
			info.setCreateDatetime(JsonUtils
					.optLong(data, "signActCreatetime", 0));
			info.setState(JsonUtils.optInt(data, "state", 0));
			list.add(info);
		}
		return list;
	}

	/**
	 * Reads one sign activity from result: the scalar fields, then optional photo ids and joined
	 * users, then the rule list parsed from an embedded string.
	 */
	public static AppointmentInfo parseSignActivityDetail(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		AppointmentInfo info = new AppointmentInfo();
		info.setId(JsonUtils.optLong(result, "signActId", 0));
		info.setTitle(JsonUtils
				.optString(result, "signActTitle", placeholderString));
		info.setActivityId(JsonUtils.optLong(result, "signActForId", 0));
		info.setType(JsonUtils.optInt(result, "signActTypeId", 0));
		info.setPhotoId(JsonUtils.optLong(result, "signActPhoId", 0));
		info.setSignActInPhoId(JsonUtils.optLong(result, "signActOtPhId", 0));
		info.setSponsor(JsonUtils.optString(result, "signActName",
				placeholderString));
		info.setAddress(JsonUtils.optString(result, "signActAddress",
				placeholderString));
		info.setSignActInMaxGiMo(JsonUtils.optDouble(result, "signActMaxMo", 0));
		// Keeps the same fallback of 1 for signActLimitSex as parseSignActivityList.
		info.setSignActInLimitSex(JsonUtils.optInt(result, "signActLimitSex", 1));
		info.setSignActInCompCount(JsonUtils.optInt(result, "signActCompCount",
				0));
		info.setStartDatetime(JsonUtils.optLong(result, "signActStartTime", 0));
		info.setEndDatetime(JsonUtils.optLong(result, "signActEndTime", 0));
		info.setShopId(JsonUtils.optLong(result, "shopId", 0));
		info.setSignActInComp(JsonUtils.optDouble(result, "signActComp", 0));
		info.setSignActInIntro(JsonUtils.optString(result, "signActIntro",
				placeholderString));
		// lng fills X and lat fills Y here, while parseSignActivityInfo reads keys named x and y.
		info.setX(JsonUtils.optDouble(result, "lng", 0));
		info.setY(JsonUtils.optDouble(result, "lat", 0));
		info.setCreateDatetime(JsonUtils
				.optLong(result, "signActCreatetime", 0));
		info.setEachDay(JsonUtils.optInt(result, "eachDay", 0));
		info.setTotalUseCount(JsonUtils.optInt(result, "totalUseCount", 0));
		info.setAdUrl(JsonUtils
				.optString(result, "signActUrl", placeholderString));
		// Same optional phoIds handling as in parseSignActivityInfo: absent gives an empty list,
		// and an entry that cannot be read as a long throws.
		JSONArray jsonArray = JsonUtils.optJSONArray(result, "phoIds", null);
		ArrayList<Long> idList = new ArrayList<Long>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				idList.add(jsonArray.getLong(i));
			}
		}
		info.setPhoIds(idList);

		// 参与用户列表
		JSONArray signUserList = JsonUtils.optJSONArray(result, "signUserList",
				null);
		// Each joined user keeps only its logoId, as a long; an absent signUserList leaves an
		// empty list.
		List<UserInfo> userList = new ArrayList<UserInfo>();
		if (signUserList != null) {
			for (int i = 0; i < signUserList.length(); i++) {
				// The cast needs every element to be a JSON object; any other element type raises
				// ClassCastException, not JSONException.
				JSONObject userInfo = (JSONObject) signUserList.get(i);
				UserInfo user = new UserInfo();
				user.setLogo((JsonUtils.optLong(userInfo, "logoId", 0)));
				userList.add(user);
			}

		}
		info.setUserList(userList);

		// 规则
		String rules = JsonUtils.optString(result, "signActRule",
				placeholderString);
		// signActRule is a string holding JSON array text, parsed a second time here. If the text
		// is not a valid JSON array, the constructor throws JSONException and the whole detail
		// fails; when the key is absent, placeholderString is what gets parsed.
		JSONArray rulesArr = new JSONArray(rules);
		List<Map> rulesList = new ArrayList<Map>();
		if (rulesArr != null) {
			for (int i = 0; i < rulesArr.length(); i++) {
				// Each rule element must be a JSON object; each one becomes a raw Map with exactly
				// the keys "title" and "content", each falling back to placeholderString.
				JSONObject ruleInfo = (JSONObject) rulesArr.get(i);
				Map ruleMap = new HashMap();
				ruleMap.put("title",
						(JsonUtils.optString(ruleInfo, "title",
								placeholderString)));
				ruleMap.put("content",
						(JsonUtils.optString(ruleInfo, "content",
								placeholderString)));
				rulesList.add(ruleMap);
			}

		}
		info.setRuleList(rulesList);

		return info;
	}

	/**
	 * Reads the sign-in activity from result, then, based on questionType, the nested question: a
	 * choice list for 1, a password for 2, and nothing for 0.
	 */
	public static SigninActivityVo parseSigninActivityVo(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		SigninActivityVo signinActivityVo = new SigninActivityVo();
		// The key agAcinId, with a lowercase i, fills signActId.
		signinActivityVo.setSignActId(JsonUtils.optLong(result, "agAcinId", 0));
		signinActivityVo.setSignType(JsonUtils.optInt(result, "signType", 0));
		signinActivityVo.setPhoId(JsonUtils.optLong(result, "phoId", 0));
		signinActivityVo.setOtPhoId(JsonUtils.optLong(result, "otPhoId", 0));
		signinActivityVo.setAcInUrl(JsonUtils.optString(result, "acInUrl",
				placeholderString));
		signinActivityVo.setMoney(JsonUtils.optDouble(result, "money", 0));
		signinActivityVo.setAgAcInName(JsonUtils.optString(result,
				"agAcInName", placeholderString));
		// The key is spelled nextSingTime, and its value fills setNextSingTime.
		signinActivityVo.setNextSingTime(JsonUtils.optLong(result,
				"nextSingTime", 0));
		// signShareUrl fills shareUrl, and isShake feeds setShake with false as its fallback.
		signinActivityVo.setShareUrl(JsonUtils.optString(result,
				"signShareUrl", placeholderString));
		signinActivityVo.setShake(JsonUtils.optBoolean(result, "isShake", false));
		signinActivityVo.setReserveId(JsonUtils.optLong(result, "reserveId", 0));

		signinActivityVo.setQuestionType(JsonUtils.optInt(result,
				"questionType", 0));
		// questionType 0, which is also the fallback when the key is absent, skips the question
		// object entirely.
		if (signinActivityVo.getQuestionType() != 0) {
			// Any non-zero questionType requires a "question" object; without it JSONException
			// aborts the whole parse.
			JSONObject question = result.getJSONObject("question");
			if (signinActivityVo.getQuestionType() == 1) {

				signinActivityVo.setShSiProContent(JsonUtils.optString(question,
						"shSiProContent", placeholderString));
				// Type 1 requires an optionList array. Each option is stored as its own
				// SigninActivityVo holding only an option name and the shSiProOpIsAn flag, which
				// falls back to false.
				JSONArray arr = question.getJSONArray("optionList");
				List<SigninActivityVo> list = new ArrayList<SigninActivityVo>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject option = arr.getJSONObject(i);
					SigninActivityVo vo = new SigninActivityVo();
					vo.setShSiProOpName(JsonUtils.optString(option,
							"shSiProOpName", placeholderString));
					vo.setShSiProOpIsAn(JsonUtils.optBoolean(option,
							"shSiProOpIsAn", false));
					list.add(vo);
				}
				signinActivityVo.setOptionList(list);
			}
			// Type 2 copies only agAcInPwd. Any other non-zero type still needs "question" to
			// exist but copies nothing from it.
			if (signinActivityVo.getQuestionType() == 2) {

				signinActivityVo.setAgAcInPwd(JsonUtils.optString(question,
						"agAcInPwd", placeholderString));
			}
		}
		return signinActivityVo;
	}

	/**
	 * The logId value is stored with setSignActId, so callers read it back through getSignActId.
	 */
	public static SigninActivityVo parseSigninLogId(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		SigninActivityVo signinActivityVo = new SigninActivityVo();
		signinActivityVo.setSignActId(JsonUtils.optLong(result, "logId", 0));
		return signinActivityVo;
	}

	/**
	 * Reads shops from result.list. name fills shopName, id fills shopId, logo fills photoId, and
	 * dis is read as a long.
	 */
	public static List<AppointmentInfo> parseShopList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setShopName(JsonUtils.optString(data, "name", placeholderString));
			info.setDis(JsonUtils.optLong(data, "dis", 0));
			info.setShopId(JsonUtils.optLong(data, "id", 0));
			info.setPhotoId(JsonUtils.optLong(data, "logo", 0));
			info.setMaxCashCoupon(JsonUtils.optInt(data, "maxCashCoupon", 0));
			info.setAddress(JsonUtils
					.optString(data, "address", placeholderString));
			list.add(info);
		}
		return list;
	}

	/**
	 * Has the same key mapping and trailing type 99 rule as parseShopActInList.
	 */
	public static List<AppointmentInfo> parseShopActInListWithMore(
			JSONObject json) throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray array = result.getJSONArray("list");
		boolean hasnext = JsonUtils.optBoolean(result, "hasnext", false);
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data = array.getJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setId(JsonUtils.optLong(data, "shopShAcInId", 0));
			info.setShopActInPhoId(JsonUtils.optLong(data, "logoId", 0));
			info.setShopShAcInTitle(JsonUtils.optString(data,
					"shopShAcInTitle", placeholderString));
			info.setShopShAcInStartTime(JsonUtils.optLong(data,
					"shopShAcInStartTime", 0));
			info.setShopShAcInEndTime(JsonUtils.optLong(data,
					"shopShAcInEndTime", 0));
			info.setAddress(JsonUtils.optString(data, "shopAddress",
					placeholderString));
			info.setShopShAcInCompRate(JsonUtils.optDouble(data,
					"shopShAcInCompRate", 0));
			info.setUserShareCreatetime(JsonUtils.optLong(data,
					"userShareCreatetime", 0));
			info.setShopShAcInCount(JsonUtils
					.optInt(data, "shopShAcInCount", 0));
			info.setShopShAcInEachGiMo(JsonUtils.optDouble(data,
					"shopShAcInEachGiMo", 0));
			info.setUserShareClCount(JsonUtils.optInt(data, "userShareClCount",
					0));
			info.setUserShareGiMo(JsonUtils.optDouble(data, "userShareGiMo", 0));
			list.add(info);
		}
		// For example, 5 rows with hasnext true return 5 entries, while 5 rows with hasnext false
		// return 6, the last carrying type 99.
		if (list.size() > 0 && hasnext == false) {
			AppointmentInfo data = new AppointmentInfo();
			data.setType(99);
			list.add(data);
		}
		return list;
	}
}
