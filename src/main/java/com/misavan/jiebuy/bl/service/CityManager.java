/*
 * City and area state for the app, split across three stored groups in AppPrefs: a search
 * condition (saveLocation and getCityInfo), a home location (saveCity and getLocation) and a
 * chosen city name (setCity and getCity). Those methods pass straight through to the preference
 * store. loadCityShops is the one network path: it builds signed parameters, calls queryAreaBusi
 * and returns the area tree to the caller through a Handler message.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.api.AreaBusiApi;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.bl.vo.CityInfoVo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;

import java.util.List;
import java.util.Map;

/**
 * 区域逻辑处理
 * 
 */
public class CityManager extends BaseService {
	private AreaBusiApi cityApi = new AreaBusiApi();
	private AppPrefs cityStore = new AppPrefs();

	/**
	 * 本地保存获取商家列表的条目
	 * 
	 * @param context
	 * @param wifiname
	 *            wifi名称
	 * @param areaCode
	 *            区域Code
	 * @param busiCode
	 *            商圈Code
	 * @param categoryCode
	 *            业态code
	 */
	public void saveLocation(Context context, String wifiname, long areaCode,
			long categoryCode, long busiCode) {
		// The store takes categoryCode before busiCode, which is also this method's argument
		// order, while the Javadoc above lists them the other way round.
		cityStore.saveSearchLocation(context, wifiname, areaCode, categoryCode,
				busiCode);
	}

	/**
	 * 根据区域码获取区域列表
	 * 
	 * @param context
	 * @param areaCode
	 *            区域码
	 * @param handler
	 *            handler 消息处理
	 */
	public void loadCityShops(Context context, String areaCode,
			final Handler handler) {
		Map<String, Object> params = buildSignParams(context, true);
		// The argument named areaCode is sent under the cityName key, added to the signed map that
		// buildSignParams returned.
		params.put("cityName", areaCode);
		AreaBusiApi.AreaBusiCallback cb = new AreaBusiApi.AreaBusiCallback() {
			@Override
			public void onResult(int resultcode, String msg, List<TreeItem> lst) {
				// Result code 0 sends what 0 with the List<TreeItem> in obj. Any other code sends
				// what -1 with no obj, so the handler must check what before it casts obj.
				if (resultcode == 0) {
					Message message = new Message();
					message.obj = lst;
					message.what = 0;
					handler.sendMessage(message);
				} else {
					// error
					Message message = new Message();
					message.what = -1;
					handler.sendMessage(message);
				}
			}
		};
		cityApi.queryAreaBusi(params, cb);
	}

	/**
	 * //保存经纬度
	 * 
	 * @param context
	 * @param cityName
	 *            //城市名
	 * @param cityCode
	 *            //城市code
	 * @param areaCode
	 *            //业态
	 * @param loaction
	 *            //经度
	 * @param lat
	 *            //纬度
	 */
	public void saveCity(Context context, String cityName, String cityCode,
			String areaCode, String loaction, String lat) {
		// loaction carries the longitude and lat the latitude, and both are stored as strings next
		// to the city name and codes.
		cityStore
				.saveHomeLocation(context, cityName, cityCode, areaCode, loaction, lat);
	}

	/**
	 * 保存选择的城市
	 * 
	 * @param context
	 * @param cityName
	 */
	public void setCity(Context context, String cityName) {
		cityStore.setChangeCity(context, cityName);
	}

	/**
	 * 获取选择的城市
	 * 
	 * @param context
	 * @return
	 */
	public String getCity(Context context) {
		return cityStore.getChangeCity(context);
	}

	/**
	 * 主页的定位信息
	 * 
	 * @param context
	 * @return
	 */
	public LocationInfo getLocation(Context context) {
		return cityStore.getHomeLocation(context);
	}

	/**
	 * 搜索条件
	 * 
	 * @param context
	 * @return
	 */
	public CityInfoVo getCityInfo(Context context) {
		return cityStore.getSearchLocation(context);
	}

}
