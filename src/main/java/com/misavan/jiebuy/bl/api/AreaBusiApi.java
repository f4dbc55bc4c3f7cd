/*
 * Fetches the list of cities and their business areas and turns it into a two-level TreeItem tree:
 * one node per city, each holding that city's business areas as children. The caller supplies the
 * whole parameter map, which is posted unchanged. The list is read from result.list in the reply.
 * A null reply gives code -10 with a null list. A JSONException while reading gives code -11. At
 * that point the list may be null or partly built, depending on where the failure happened.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaBusiApi extends BaseApi {

    /**
     * area_busil is null on -10. On -11 it is null if result or list was missing, and otherwise
     * holds the cities built before the failure.
     */
    public interface AreaBusiCallback {
        void onResult(int code, String errMsg, List<TreeItem> area_busil);
    }

    public void queryAreaBusi(Map<String, Object> params, final AreaBusiCallback callback) {
        HttpRequests.post(
                "http://203.0.113.1:8080/api/busi/query_areabusi_list.json",
                params, new WSReturnCallback() {

                    @Override
                    public void onResult(WSReturn wsr) {
                        if (wsr != null) {
                            int code = wsr.code;
                            String errMsg = wsr.errMsg;
                            List<TreeItem> area_busils = null;
                            if (code == 0) {
                                try {
                                    JSONObject jsonObject = wsr.rootObject.getJSONObject("result");
                                    JSONArray array = jsonObject.getJSONArray("list");
                                    area_busils = new ArrayList<TreeItem>();
                                    // 每个城市一项，其下挂该城市的商圈
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject city = array.getJSONObject(i);
                                        // Each city maps onto a TreeItem as id from cityId, text
                                        // from cityName and order from cityCode. Each child uses
                                        // the same three slots for busiInId, busiInName and
                                        // busiInCode.
                                        TreeItem area_busiCata = new TreeItem();
                                        long id = city.getLong("cityId");
                                        area_busiCata.setId(id);
                                        String text = city.getString("cityName");
                                        area_busiCata.setText(text);
                                        long order = city.getLong("cityCode");
                                        area_busiCata.setOrder(order);
                                        JSONArray busiarray = city.getJSONArray("busiList");
                                        for (int j = 0; j < busiarray.length(); j++) {
                                            JSONObject busi = busiarray
                                                    .getJSONObject(j);
                                            TreeItem area_busiInfoTmp = new TreeItem();
                                            long busiInId = busi
                                                    .getLong("busiInId");
                                            area_busiInfoTmp.setId(busiInId);
                                            String busiInName = busi
                                                    .getString("busiInName");
                                            area_busiInfoTmp.setText(busiInName);
                                            long busiInCode = busi.getLong("busiInCode");
                                            area_busiInfoTmp.setOrder(busiInCode);
                                            // These two keys are optional and are read with
                                            // defaults instead of failing. A missing busiInOutLink
                                            // becomes Constants.placeholderString in label, and a
                                            // missing busiInDialog becomes 0 in index.
                                            String busiInOutLink = JsonUtils.optString(busi,"busiInOutLink",Constants.placeholderString);
                                            area_busiInfoTmp.setLabel(busiInOutLink);
                                            int busiInDialog = JsonUtils.optInt(busi,"busiInDialog",0);
                                            area_busiInfoTmp.setIndex(busiInDialog);
                                            area_busiCata.addChild(area_busiInfoTmp);
                                        }
                                        // A city is added only after all its children have parsed,
                                        // so cities keep the server's order. For example, if the
                                        // third city's busiList throws, the callback gets -11 with
                                        // a list holding the first two cities only.
                                        area_busils.add(area_busiCata);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    code = -11;
                                    errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                            callback.onResult(code, errMsg, area_busils);
                        } else {
                            callback.onResult(-10, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", null);
                        }
                    }

                });
    }
}
