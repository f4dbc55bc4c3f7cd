/*
 * Parses city data from server replies into LocationInfo and CityInfo objects. parseLocation and
 * parseCityDetail both read result.map and the optional result.parentMap, where a present
 * parentMap means map describes a sub-area of that parent; parseCityDetail also collects banner,
 * category and home-type lists. parseCityList reads a flat list whose entries use the shorter keys
 * id, code and name.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.ColList;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser implements Constants {

	/**
	 * Fills in either the city alone or a district plus its city from one reply.
	 */
	public static LocationInfo parseLocation(JSONObject json)
			throws JSONException {

		LocationInfo location = new LocationInfo();

		JSONObject rsltObj = json.getJSONObject("result");

		JSONObject mapObj;

		// With a parent present, map is the district and parentMap its city, so map {cityId 12}
		// with parentMap {cityId 3} gives districtId 12 and cityId 3; without one, map itself is
		// the city and the district fields are never set.
		if (!rsltObj.isNull("parentMap")) {
			mapObj = rsltObj.getJSONObject("parentMap");

			JSONObject obj = rsltObj.getJSONObject("map");
			location.setDistrictId(JsonUtils.optLong(obj, "cityId", 0));
			location.setDistrictCode(JsonUtils.optString(obj, "cityCode",
					placeholderString));
			location.setDistrict(JsonUtils.optString(obj, "cityName",
					placeholderString));
		} else {
			mapObj = rsltObj.getJSONObject("map");
		}

		if (mapObj != null) {
			location.setCityId(JsonUtils.optLong(mapObj, "cityId", 0));
			location.setCityCode(JsonUtils.optString(mapObj, "cityCode",
					placeholderString));
			location.setCity(JsonUtils.optString(mapObj, "cityName",
					placeholderString));
		}

		return location;
	}

	/**
	 * Each optional section is applied only when its key is present and not JSON null, so an
	 * absent section leaves that CityInfo field as the constructor left it.
	 */
	public static CityInfo parseCityDetail(JSONObject json) throws JSONException {

		CityInfo cityInfo = new CityInfo();

		JSONObject rsltObj = json.getJSONObject("result");

		JSONObject mapObj = rsltObj.getJSONObject("map");
		cityInfo.setCityId(JsonUtils.optLong(mapObj, "cityId", 0));
		cityInfo.setCityCode(JsonUtils.optString(mapObj, "cityCode",
				placeholderString));
		cityInfo.setCityName(JsonUtils.optString(mapObj, "cityName",
				placeholderString));
		cityInfo.setIsHot(JsonUtils.optInt(mapObj, "isHot", 0));
		
		if (!rsltObj.isNull("parentMap")) {
			
			CityInfo parentInfo = new CityInfo();
			JSONObject parentMap = rsltObj.getJSONObject("parentMap");
			parentInfo.setCityId(JsonUtils.optLong(parentMap, "cityId", 0));
			parentInfo.setCityCode(JsonUtils.optString(parentMap, "cityCode",
					placeholderString));
			parentInfo.setCityName(JsonUtils.optString(parentMap, "cityName",
					placeholderString));
			parentInfo.setIsHot(JsonUtils.optInt(parentMap, "isHot", 0));
			cityInfo.setParentCity(parentInfo);
		}


		// isFixed and indexUrl sit directly on result, not inside map.
		cityInfo.setIsFixed(JsonUtils.optInt(rsltObj, "isFixed", 0));
		cityInfo.setIndexUrl(JsonUtils.optString(rsltObj, "indexUrl",
				placeholderString));

		if (!rsltObj.isNull("banaerList")) {

			// Banner entries go to fullColList, reading the same five ColList fields as the
			// classifyList loop below.
			JSONArray bannerArray = rsltObj.getJSONArray("banaerList");
			List<ColList> bannerList = new ArrayList<ColList>();

			for (int i = 0; i < bannerArray.length(); i++) {
				ColList cl = new ColList();
				JSONObject bannerObj = bannerArray.getJSONObject(i);
				cl.setColInfoId(JsonUtils.optLong(bannerObj, "colInfoId", 0));
				cl.setColInfoName(JsonUtils.optString(bannerObj, "colInfoName",
						placeholderString));
				cl.setPhoId(JsonUtils.optLong(bannerObj, "phoId", 0));
				cl.setColInfoTypeId(JsonUtils.optInt(bannerObj, "colInfoTypeId", 0));
				cl.setTypeTo(JsonUtils.optString(bannerObj, "typeTo", placeholderString));
				bannerList.add(cl);



			}

			cityInfo.setFullColList(bannerList);
		}

		if (!rsltObj.isNull("classifyList")) {

			JSONArray colArray = rsltObj.getJSONArray("classifyList");
			
			List<ColList> colList = new ArrayList<ColList>();

			for (int i = 0; i < colArray.length(); i++) {


				 ColList cl = new ColList();
				 JSONObject colObj = colArray.getJSONObject(i);
				 cl.setColInfoId(JsonUtils.optLong(colObj, "colInfoId", 0));
				 cl.setColInfoName(JsonUtils.optString(colObj, "colInfoName",
				 placeholderString));
				 cl.setPhoId(JsonUtils.optLong(colObj, "phoId", 0));
				 cl.setColInfoTypeId(JsonUtils.optInt(colObj, "colInfoTypeId", 0));
				 cl.setTypeTo(JsonUtils.optString(colObj, "typeTo", placeholderString));
				 colList.add(cl);

			}

			cityInfo.setCityColList(colList);
		}
		if (!rsltObj.isNull("homeTypeList")) {
			JSONArray homeTypeArray = rsltObj.getJSONArray("homeTypeList");
			List<String> typeList = new ArrayList<String>();
			for(int i =0;i<homeTypeArray.length();i++){
				// Only the colTypeCode of each element is kept, in array order; an element that is
				// not an object throws JSONException.
				typeList.add(JsonUtils.optString(homeTypeArray.getJSONObject(i), "colTypeCode", placeholderString));
			}
			cityInfo.setHomeTypeList(typeList);
		}

		return cityInfo;
	}

	/**
	 * Entries here use id, code and name rather than the cityId, cityCode and cityName keys of
	 * map, and no hot flag or parent is read.
	 */
	public static List<CityInfo> parseCityList(JSONObject json)
			throws JSONException {

		JSONArray jsonList = json.getJSONObject("result").getJSONArray("list");
		List<CityInfo> cityList = new ArrayList<CityInfo>();

		for (int i = 0; i < jsonList.length(); i++) {
			JSONObject obj = jsonList.getJSONObject(i);
			CityInfo city = new CityInfo();
			city.setCityId(JsonUtils.optLong(obj, "id", 0));
			city.setCityCode(JsonUtils.optString(obj, "code", placeholderString));
			city.setCityName(JsonUtils.optString(obj, "name", placeholderString));

			cityList.add(city);
		}

		return cityList;
	}
	

}
