/*
 * Handles location and city lookups. It saves raw geo data through LocationStore and asks the area
 * API for hot cities, a location by name, or a city by name. Successful lookups are cached in
 * LocationStore or AppPrefs before a Message is posted to the Handler. locate is a shortcut for
 * locateCity with no code.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.AreaApi;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.data.prefs.LocationStore;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.List;

public class LocationService extends BaseService {
	AreaApi api = new AreaApi();
	private LocationStore locationStore = new LocationStore();
	private AppPrefs cityStore = new AppPrefs();
	
	/**
	 * Coordinates are stored as text via String.valueOf, so 31.2 is saved as "31.2".
	 */
	public void saveLocation(Context context, double latitude, double longitude,String city, String addrStr) {
		locationStore.saveGeoInfo(context, String.valueOf(latitude),String.valueOf(longitude), city, addrStr);
	}
	
	public void listCities(final Handler handler,final Context context){
		final ApiCallbacks.CityListCallback callback = new ApiCallbacks.CityListCallback() {
			
			@Override
			public void onCityList(int rt, String msg, List<CityInfo> cityList) {
				Message tmp = new Message();
				// Success here depends only on rt, so what 0 may carry whatever list the API
				// returned, including null.
				if(rt == 0){
					tmp.what = 0;
					tmp.obj = cityList;
				}else{
					tmp.what = -1;
					tmp.obj = msg;
				}
				handler.sendMessage(tmp);
			}
		};
		api.loadHotCities(callback);
	}
	
	public void locate(final Handler handler,final Context context ,String position,double latitude,double longitude){
		// Calls locateCity with a null code, so the result is cached and reported exactly as in
		// locateCity.
		locateCity(handler, context, position, null, latitude, longitude);
	}
	
	
	public void locateWithCode(final Handler handler,final Context context ,String position,String code,double latitude,double longitude){
		final ApiCallbacks.LocationCallback callback = new ApiCallbacks.LocationCallback() {
			@Override
			public void onLocation(int rt, String msg, LocationInfo location) {
				Message tmp = new Message();
				tmp.what =-1;
				tmp.obj = msg;
				// The location is cached only when rt is 0 and the location is non-null; a null
				// location with rt 0 is reported as failure, what -1.
				if (rt == 0 && location != null) {
					locationStore.setLocationInfo(context, location);
					tmp.what = 0;
				} else {
					tmp.obj = msg;
					tmp.what = -1;
				}
				if (handler != null) {
					handler.sendMessage(tmp);
				}
			}
		};
		api.findLocationByName(position, code, callback, latitude, longitude);
	}
	
	public void locateCity(final Handler handler,final Context context ,String position,String code,double latitude,double longitude){
		final ApiCallbacks.CityCallback callback = new ApiCallbacks.CityCallback() {
			@Override
			public void onCity(int rt, String msg, CityInfo city) {
				Message tmp = new Message();
				tmp.what =-1;
				tmp.obj = msg;
				// rt 0 is success even when city is null, in which case obj is null and nothing is
				// cached. A city is stored only when its code is non-empty, both as the query city
				// and as a name-to-code pair.
				if (rt == 0) {
					tmp.obj = city;
					if(city!=null && !CommonUtils.isEmpty(city.getCityCode())){
						cityStore.saveQueryCity(context, city);
						cityStore.saveCityCode(context, city.getCityName(), city.getCityCode());
					}
					tmp.what = 2000001;
				} else {
					tmp.obj = msg;
					tmp.what = -1;
				}
				if (handler != null) {
					handler.sendMessage(tmp);
				}
			}
		};
		api.findCityByName(position, code, callback, latitude, longitude);
	}
	
	public LocationInfo getSavedLocation(Context context){
		return locationStore.getLocationInfo(context);
	}
}
