/*
 * Wraps four lookups that send no userId, time or sign: industry categories, the advert for a city
 * code, version info, and Wi-Fi details for a device. Each method posts a parameter map and
 * handles the reply the same way. A null reply becomes code -10. A non-zero server code passes
 * through with the server's message. A parser exception on code 0 becomes -11. Parsing goes to
 * UserInfoParser or MiscParser on the reply's rootObject. Unlike the other API classes here, this
 * one implements Constants instead of extending BaseApi.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.Advert;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.bl.vo.VersionInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.MiscParser;
import com.misavan.jiebuy.data.parser.UserInfoParser;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonApi implements Constants {

    public void queryIndustries(final ApiCallbacks.ItemListCallback callback) {
        // Nothing is put into this map, so the request carries no parameters.
        Map<String, Object> params = new HashMap<String, Object>();

        HttpRequests.post(
                "http://203.0.113.1:8080/api/industry/query_all.json",
                params, new WSReturnCallback() {
                    @Override
                    public void onResult(WSReturn wsr) {
                        // The -10 pair is what the callback gets when wsr is null. Any non-null
                        // reply overwrites both values.
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        List<TreeItem> categorys = null;
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                            if (code == 0) {
                                try {
                                    // Categories come back as TreeItem nodes, the same type
                                    // AreaBusiApi builds by hand from its own reply.
                                    categorys = UserInfoParser.parseCategories(wsr.rootObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        // The callback is called without a null check and gets a null categorys on
                        // every non-zero code.
                        callback.onItemList(code, errMsg, categorys);
                    }
                });
    }

    public void queryAdvert(String cityCode, final ApiCallbacks.AdvertCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // cityCode is put into the map as given, with no empty or null check.
        params.put("cityCode", cityCode);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/advert/query_info.json",
                params, new WSReturnCallback() {
                    @Override
                    public void onResult(WSReturn wsr) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        Advert advert = null;
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                            if (code == 0) {
                                try {
                                    advert = MiscParser.parseAdvert(wsr.rootObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        callback.onAdvert(code, errMsg, advert);
                    }
                });
    }

    /**
     * Version is sent under the key version, and id is always 1001. The VersionInfo passed on is
     * whatever MiscParser.parseVersion builds. This method draws no conclusion from it about
     * whether an update exists.
     */
    public void queryVersion(String Version, final ApiCallbacks.VersionCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("version", Version);
        params.put("id", 1001);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/setupinfo/query.json",
                params, new WSReturnCallback() {
                    @Override
                    public void onResult(WSReturn wsr) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        VersionInfo versionInfo = null;
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                            if (code == 0) {
                                try {
                                    versionInfo = MiscParser.parseVersion(wsr.rootObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        callback.onVersion(code, errMsg, versionInfo);
                    }
                });
    }

    /**
     * params belongs to the caller and is changed in place: hardEquiId is added before posting, so
     * a reused map keeps that key. ssid is never sent. It is only copied onto the parsed result.
     */
    public void queryWifi(Map<String, Object> params,
                          final String ssid,
                          final String hardEquiId,
                          final ApiCallbacks.WifiCallback callback) {
        params.put("hardEquiId", hardEquiId);
        HttpRequests.post(
                "http://203.0.113.1:8080/api/hardware/query_wifi.json",
                params, new WSReturnCallback() {
                    @Override
                    public void onResult(WSReturn wsr) {
                        int code = -10;
                        String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        QueryWifi wifi = null;
                        if (wsr != null) {
                            code = wsr.code;
                            errMsg = wsr.errMsg;
                            if (code == 0) {
                                try {
                                    // The device id and ssid are set after parsing, so the result
                                    // carries them even when the reply does not. If parseWifi
                                    // returns null, the first setter throws, and the catch reports
                                    // -11 with wifi still null.
                                    wifi = MiscParser.parseWifi(wsr.rootObject);
                                    wifi.setHardEquiId(hardEquiId);
                                    wifi.setSsid(ssid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }
                        callback.onWifi(code, errMsg, wifi);
                    }
                });
    }

}
