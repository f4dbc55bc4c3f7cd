/*
 * Maps the result object of three server replies (a wifi query, city and wave adverts, and version
 * info) onto small value objects. Each method fetches result with JsonUtils.optJSONObject and a
 * null fallback, then reads every field with a default value.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.Advert;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.bl.vo.VersionInfo;
import com.misavan.jiebuy.util.JsonUtils;

import org.json.JSONObject;

public class MiscParser implements Constants {

	public static QueryWifi parseWifi(JSONObject json) {
		QueryWifi wifi = new QueryWifi();
		try {
			JSONObject obj = JsonUtils.optJSONObject(json, "result", null);

			wifi.setCodeType(JsonUtils.optInt(obj, "codeType", 0));
			wifi.setName(JsonUtils.optString(obj, "name", placeholderString));
			wifi.setJumpUrl(JsonUtils.optString(obj, "jumpUrl",
					placeholderString));

			// codeType 1 takes shopId; any other codeType, including the fallback 0, takes code
			// instead, so only one of the two is set.
			if (wifi.getCodeType() != 1) {
				wifi.setCode(JsonUtils.optString(obj, "code", placeholderString));
			} else {
				wifi.setShopId(JsonUtils.optLong(obj, "shopId", 0));
			}
			wifi.setCanSign(JsonUtils.optBoolean(obj, "canSign", false));
		} catch (Exception e) {
			throw e;
		}
		return wifi;
	}

	public static Advert parseAdvert(JSONObject json) {
		Advert advert = new Advert();

		try {

			JSONObject obj = JsonUtils.optJSONObject(json, "result", null);

			// Each advert block is read only when result exists and its key is present and not
			// null; cityAdvert supplies phoId and advertUrl, with an empty string as the URL
			// fallback, while waveAdvert supplies only wavePhoId.
			if (obj != null && !obj.isNull("cityAdvert")) {
				JSONObject advertObj = JsonUtils.optJSONObject(obj,
						"cityAdvert", null);
				advert.setPhoId(JsonUtils.optLong(advertObj, "phoId", 0));
				advert.setAdvertUrl(JsonUtils
						.optString(advertObj, "advertUrl", ""));
			}

			if (obj != null && !obj.isNull("waveAdvert")) {
				JSONObject advertObj = JsonUtils.optJSONObject(obj,
						"waveAdvert", null);
				advert.setWavePhoId(JsonUtils.optLong(advertObj, "phoId", 0));
			}
		} catch (Exception e) {
			throw e;
		}

		return advert;
	}

	public static VersionInfo parseVersion(JSONObject json) {
		VersionInfo version = new VersionInfo();
		try {
			JSONObject obj = JsonUtils.optJSONObject(json, "result", null);
			version.setId(JsonUtils.optLong(obj, "id", 0));
			version.setName(JsonUtils.optString(obj, "name", placeholderString));
			version.setVersion(JsonUtils.optString(obj, "version",
					placeholderString));
			version.setDownUrl(JsonUtils.optString(obj, "downUrl",
					placeholderString));
			version.setUpdateTime(JsonUtils.optLong(obj, "updateTime", 0));
			version.setContent(JsonUtils.optString(obj, "content",
					placeholderString));
			// needUpdate falls back to false and updateType to 0 when absent.
			version.setNeedUpdate(JsonUtils.optBoolean(obj, "needUpdate", false));
			version.setUpdateType(JsonUtils.optInt(obj, "updateType", 0));
			version.setIndustryVersion(JsonUtils.optString(obj, "industryVersion",
					placeholderString));
		} catch (Exception e) {
			throw e;
		}
		return version;
	}

}
