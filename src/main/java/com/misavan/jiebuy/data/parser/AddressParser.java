/*
 * Turns a server reply into a list of AddressInfo, one per element of result.list, in the array's
 * order. Only the result object and its list array are required; each address field falls back to
 * 0 or the shared placeholderString when absent.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressParser implements Constants {

	/**
	 * Throws JSONException, returning no partial list, when result or result.list is missing; an
	 * empty array yields an empty list.
	 */
	public static List<AddressInfo> parseAddresses(JSONObject json)
			throws JSONException {

		JSONArray jsonList = json.getJSONObject("result").getJSONArray("list");
		List<AddressInfo> addList = new ArrayList<AddressInfo>();

		for (int i = 0; i < jsonList.length(); i++) {
			JSONObject obj = jsonList.getJSONObject(i);
			AddressInfo addr = new AddressInfo();
			// The ids, cityabCode and creation time are read as longs, and addrIsDefault and
			// addrIsUsed as ints, all with 0 as the fallback.
			addr.setAddrId(JsonUtils.optLong(obj, "addrId", 0));
			addr.setUserId(JsonUtils.optLong(obj, "userId", 0));
			addr.setCityabCode(JsonUtils.optLong(obj, "cityabCode", 0));
			addr.setAddrStreet(JsonUtils.optString(obj, "addrStreet",
					placeholderString));
			addr.setAddrPostcode(JsonUtils.optString(obj, "addrPostcode",
					placeholderString));
			addr.setAddrConsignee(JsonUtils.optString(obj, "addrConsignee",
					placeholderString));
			addr.setAddrAreaCode(JsonUtils.optString(obj, "addrAreaCode",
					placeholderString));
			addr.setAddrTelephone(JsonUtils.optString(obj, "addrTelephone",
					placeholderString));
			addr.setAddrExtension(JsonUtils.optString(obj, "addrExtension",
					placeholderString));
			addr.setAddrMobile(JsonUtils.optString(obj, "addrMobile",
					placeholderString));
			addr.setAddrIsDefault(JsonUtils.optInt(obj, "addrIsDefault", 0));
			addr.setAddrIsUsed(JsonUtils.optInt(obj, "addrIsUsed", 0));
			addr.setAddrCreatetime(JsonUtils
					.optLong(obj, "addrCreatetime", 0));
			addr.setCityabCodeName(JsonUtils.optString(obj, "cityabCodeName",
					placeholderString));
			addList.add(addr);
		}

		return addList;
	}

}
