/*
 * Queries city and location data and hands parsed results back through callbacks. loadHotCities
 * posts an empty parameter map. The two lookup methods build optional parameters from names and
 * coordinates and post them to the same name-lookup endpoint. They differ only in which
 * LocationParser method reads the reply and which callback type receives it. All three map a null
 * result to -10 and a parser exception to -11, and otherwise forward the server's code and
 * message.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.LocationParser;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaApi extends BaseApi {

    public void loadHotCities(final ApiCallbacks.CityListCallback callback) {
        // An empty map is posted because the hot-city query takes no parameters; the callback must
        // be non-null here, unlike in the two lookups.
        HttpRequests.post("http://203.0.113.10:8080/api/area/query_hot.json", new HashMap<String, Object>(), new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";
                List<CityInfo> cities = null;

                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                    if (errCode == 0) {
                        try {
                            cities = LocationParser.parseCityList(result.rootObject);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errCode = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }

                callback.onCityList(errCode, errMsg, cities);
            }
        });
    }

    /**
     * @param cityName 城市名
     * @param areaName 区域名
     */
    public void findCityByName(String cityName, String areaName, final ApiCallbacks.CityCallback callback, double lat, double lng) {
        // Each filter is added only when present. Names are sent only when CommonUtils.isEmpty
        // reports them non-empty, and coordinates only when non-zero, so an exact 0.0 latitude or
        // longitude is treated as unset and never sent.
        Map<String, Object> args = new HashMap<String, Object>();
        if (!CommonUtils.isEmpty(cityName)) {
            args.put("cityName", cityName);
        }
        if (!CommonUtils.isEmpty(areaName)) {
            args.put("areaName", areaName);
        }

        if (lat != 0) {
            args.put("lat", lat);
        }
        if (lng != 0) {
            args.put("lng", lng);
        }

        HttpRequests.post("http://203.0.113.10:8080/api/area/query_city_byname.json", args, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";
                CityInfo city = null;

                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                    if (errCode == 0) {
                        try {
                            // parseCityDetail reads a single CityInfo from the reply of the
                            // endpoint that findLocationByName also calls.
                            city = LocationParser.parseCityDetail(result.rootObject);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errCode = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }

                // A null callback is allowed here: the request is still sent and its outcome is
                // dropped.
                if (callback != null) {
                    callback.onCity(errCode, errMsg, city);
                }
            }
        });
    }

    /**
     * 根据城市名和区域名查询 城市信息
     */
    public void findLocationByName(String cityName, String areaName, final ApiCallbacks.LocationCallback callback, double lat, double lng) {
        // Builds the same optional parameters as findCityByName; for example, cityName set,
        // areaName empty, lat 0 and lng 116.4 sends only cityName and lng.
        Map<String, Object> args = new HashMap<String, Object>();
        if (!CommonUtils.isEmpty(cityName)) {
            args.put("cityName", cityName);
        }
        if (!CommonUtils.isEmpty(areaName)) {
            args.put("areaName", areaName);
        }

        if (lat != 0) {
            args.put("lat", lat);
        }
        if (lng != 0) {
            args.put("lng", lng);
        }

        HttpRequests.post("http://203.0.113.10:8080/api/area/query_city_byname.json", args, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";
                LocationInfo city = null;

                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                    if (errCode == 0) {
                        try {
                            // On code 0 the reply is read with parseLocation; if it throws, city
                            // stays null and the callback sees -11.
                            city = LocationParser.parseLocation(result.rootObject);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errCode = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }

                if (callback != null) {
                    callback.onLocation(errCode, errMsg, city);
                }
            }
        });
    }
}
