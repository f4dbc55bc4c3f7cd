/*
 * Parses paged "touch" records from a JSON response. Each record carries table details and the
 * products attached to it. Callers check isHasNext for paging and call parseTouches for the items.
 * Touch-level fields go through JsonUtils with defaults. Product fields use strict org.json
 * getters, so one malformed product fails the whole parse.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouchParser implements Constants {
    /**
     * Passes false as the default for "hasnext". A missing "result" throws JSONException.
     */
    public static boolean isHasNext(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        return JsonUtils.optBoolean(result, "hasnext", false);
    }

    public static List<Touch> parseTouches(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray jsonArr = result.getJSONArray("list");
        List<Touch> touches = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonItem = jsonArr.getJSONObject(i);
            Touch touch = new Touch();
            // The record's id comes from "touchId".
            touch.setId(JsonUtils.optLong(jsonItem, "touchId", 0));
            touch.setTableId(JsonUtils.optLong(jsonItem, "tableId", 0));
            touch.setTableCode(JsonUtils.optString(jsonItem, "tableCode", ""));
            touch.setTableName(JsonUtils.optString(jsonItem, "tableName", ""));
            touch.setCreateTime(JsonUtils.optLong(jsonItem, "createTime", 0));
            List<Product> products = new ArrayList<>();
            // Every record must contain a "products" array, or getJSONArray throws.
            JSONArray jsonProducts = jsonItem.getJSONArray("products");
            for (int j = 0; j < jsonProducts.length(); j++) {
                JSONObject jsonProduct = jsonProducts.getJSONObject(j);
                Product product = new Product();
                product.setId(jsonProduct.getLong("prodId"));
                // The logo id is read as a string here, while the other parsers read logos as
                // longs.
                product.setLogo(jsonProduct.getString("logoId"));
                product.setPrice(jsonProduct.getDouble("prodPrice"));
                product.setCount(jsonProduct.getInt("count"));
                product.setName(jsonProduct.getString("prodName"));
                products.add(product);
            }
            touch.setProducts(products);
            touches.add(touch);
        }
        return touches;
    }
}
