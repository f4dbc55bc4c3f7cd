/*
 * Persists the device location in one "shared_locationInfo" file through two writers.
 * setLocationInfo stores the city and district names, ids and codes, while saveGeoInfo stores
 * longitude, latitude, address and the AMap (Gaode) city code. The two write disjoint keys, so
 * neither overwrites the other's fields, and getLocationInfo merges both sets into one
 * LocationInfo.
 */
package com.misavan.jiebuy.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.LocationInfo;

public class LocationStore implements Constants {

	/*
	 * 获取定位信息
	 */
	public LocationInfo getLocationInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("shared_locationInfo",
				Context.MODE_PRIVATE);

		LocationInfo locationInfo = new LocationInfo();
		// Coordinates are stored as strings and parsed on read; a missing key parses the default
		// "0" as 0.0, while any non-numeric stored text would make Double.parseDouble throw
		// NumberFormatException.
		locationInfo.setLongitude(Double.parseDouble(preferences.getString("longitude", "0")));
		locationInfo.setLatitude(Double.parseDouble(preferences.getString("latitude", "0")));
		locationInfo.setCity(preferences.getString("city", placeholderString));
		locationInfo.setCityId(preferences.getLong("city_id", 0L));
		locationInfo.setCityCode(preferences.getString("city_code", placeholderString));
		locationInfo.setDistrict(preferences.getString("district", placeholderString));
		locationInfo.setDistrictId(preferences.getLong("district_id", 0L));
		locationInfo.setDistrictCode(preferences.getString("district_code", placeholderString));
		locationInfo.setAddress(preferences.getString("address", placeholderString));
		locationInfo.setCityCodeGd(preferences.getString("city_code_gd", placeholderString));  //高德城市
		return locationInfo;
	}


	/*
	* 保存定位信息
	*/
	public void setLocationInfo(Context context, LocationInfo cityInfo) {

		Editor editor = context.getSharedPreferences("shared_locationInfo",
				Context.MODE_PRIVATE).edit();
		// Only the administrative fields are written here. Coordinates, address and the AMap code
		// stay as saveGeoInfo last stored them.
		editor.putString("city", cityInfo.getCity());
		editor.putLong("city_id", cityInfo.getCityId());
		editor.putString("city_code", cityInfo.getCityCode());
		editor.putString("district", cityInfo.getDistrict());
		editor.putLong("district_id", cityInfo.getDistrictId());
		editor.putString("district_code", cityInfo.getDistrictCode());

		editor.commit();
	}

	/*
	* 保存经纬度、地址及高德城市编码
	*/
	public void saveGeoInfo(Context context, String longitude, String latitude, String address, String cityCode) {

		Editor editor = context.getSharedPreferences("shared_locationInfo",
				Context.MODE_PRIVATE).edit();
		editor.putString("longitude", longitude);
		editor.putString("latitude", latitude);
		editor.putString("address", address);
		editor.putString("city_code_gd", cityCode); //高德城市编码
		editor.commit();
	}

}
