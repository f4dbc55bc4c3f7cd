/*
 * Turns JSON responses into the app's value objects: shops, menus, tickets, appraisals, goods,
 * statistics and id or text lists. Every method first takes the "result" object from the response,
 * then reads either a "list" array or a nested object under it. Most fields go through JsonUtils
 * helpers with an explicit default, often 0 or placeholderString. Appraisal parsing and a few
 * other reads call org.json getters directly, which throw JSONException when a key is absent or
 * has the wrong type. The methods share no state and can be called in any order.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.TicketInfo;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser implements Constants {
    /**
     * Reads the paging flag from "result" so callers know whether to ask for another page. Passes
     * false as the default for "hasnext". A missing "result" still throws.
     */
    public static boolean isHasNext(JSONObject jsonObject)
            throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        boolean hasnext = JsonUtils.optBoolean(result, "hasnext", false);
        return hasnext;
    }

    /**
     * Builds one ShopInfo per entry of result.list, each with its own product list. The JSON "x"
     * goes to latitude and "y" to longitude. Each shop must contain a "products" array, because
     * getJSONArray throws otherwise and aborts the whole parse.
     */
    public static List<ShopInfo> parseShops(JSONObject jsonObject)
            throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray array = result.getJSONArray("list");
        List<ShopInfo> shopInfos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonshop = array.getJSONObject(i);
            ShopInfo shopInfo = new ShopInfo();
            shopInfo.setId(JsonUtils.optLong(jsonshop, "id", 0));
            shopInfo.setShopName(JsonUtils.optString(jsonshop, "name", placeholderString));
            shopInfo.setTicketDesc(JsonUtils.optString(jsonshop, "ticketDesc", placeholderString));
            shopInfo.setIcons(JsonUtils.optInt(jsonshop, "icons", 0));
            shopInfo.setScore(JsonUtils.optDouble(jsonshop, "score", 0));
            shopInfo.setJudge(JsonUtils.optInt(jsonshop, "judge", 0));
            shopInfo.setAddress(JsonUtils.optString(jsonshop, "address", placeholderString));
            shopInfo.setAreaName(JsonUtils.optString(jsonshop, "areaName", placeholderString));
            shopInfo.setIndustryName(JsonUtils.optString(jsonshop, "industryName", placeholderString));
            shopInfo.setDis(JsonUtils.optInt(jsonshop, "dis", 0));
            shopInfo.setLogo(JsonUtils.optLong(jsonshop, "logo", 0));
            shopInfo.setCoReRate(JsonUtils.optInt(jsonshop, "coReRate", 0));
            shopInfo.setMaxCashCoupon(JsonUtils.optInt(jsonshop, "maxCashCoupon", 0));
            shopInfo.setMaxShareMoney(JsonUtils.optDouble(jsonshop, "maxShareMoney", 0));
            shopInfo.setMaxSignMoney(JsonUtils.optDouble(jsonshop, "maxSignMoney", 0));
            shopInfo.setLat(JsonUtils.optDouble(jsonshop, "x", 0));
            shopInfo.setLng(JsonUtils.optDouble(jsonshop, "y", 0));
            // The shop is added before its products are set. This still works because the list
            // holds the same object that setProducts fills in below.
            shopInfos.add(shopInfo);

            JSONArray products = jsonshop.getJSONArray("products");
            List<GoodsInfo> goodsInfos = new ArrayList<>();
            for (int j = 0; j < products.length(); j++) {
                JSONObject product = products.getJSONObject(j);
                GoodsInfo goodsInfo = new GoodsInfo();
                goodsInfo.setName(JsonUtils.optString(product, "name", placeholderString));
                goodsInfo.setLogo(JsonUtils.optLong(product, "logo", 0));
                goodsInfo.setPrice(JsonUtils.optDouble(product, "price", 0));
                goodsInfo.setOldPrice(JsonUtils.optDouble(product, "oldPrice", 0));
                goodsInfo.setSell(JsonUtils.optInt(product, "sell", 0));
                goodsInfo.setBrowse(JsonUtils.optInt(product, "browse", 0));
                goodsInfo.setDisPrice(JsonUtils.optDouble(product, "disPrice", 0));
                goodsInfos.add(goodsInfo);
            }
            shopInfo.setProducts(goodsInfos);
        }
        return shopInfos;
    }

    /**
     * Returns one menu per entry in result.list, preceded by a synthetic "all categories" menu.
     * Example: menus with 2 and 3 products give a 3-element list whose first entry holds all 5
     * products.
     */
    public static List<MenuInfo> parseMenus(JSONObject jsonObject)
            throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray array = result.getJSONArray("list");
        List<MenuInfo> menuInfos = new ArrayList<>();
        // The synthetic first menu uses id -1, which a real entry parsed below only gets if the
        // server sends -1. Its product list is filled only after the loop.
        MenuInfo menuInfoTemp = new MenuInfo();
        menuInfoTemp.setId(-1);
        menuInfoTemp.setName("全部分类");
        menuInfos.add(menuInfoTemp);
        List<GoodsInfo> productAll = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonmenu = array.getJSONObject(i);
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.setId(JsonUtils.optLong(jsonmenu, "id", 0));
            menuInfo.setName(JsonUtils.optString(jsonmenu, "name", placeholderString));
            menuInfos.add(menuInfo);

            JSONArray products = jsonmenu.getJSONArray("products");
            List<GoodsInfo> goodsInfos = new ArrayList<>();
            for (int j = 0; j < products.length(); j++) {
                JSONObject product = products.getJSONObject(j);
                GoodsInfo goodsInfo = new GoodsInfo();
                goodsInfo.setId(JsonUtils.optLong(product, "id", 0));
                goodsInfo.setName(JsonUtils.optString(product, "name", placeholderString));
                goodsInfo.setStock(JsonUtils.optInt(product, "stock", 0));
                goodsInfo.setPrice(JsonUtils.optDouble(product, "price", 0));
                goodsInfo.setSell(JsonUtils.optInt(product, "sell", 0));
                goodsInfo.setIcons(JsonUtils.optInt(product, "icons", 0));
                goodsInfo.setLogo(JsonUtils.optLong(product, "logo", 0));
                goodsInfo.setDisPrice(JsonUtils.optDouble(product, "disPrice", 0));
                goodsInfos.add(goodsInfo);
                // The same GoodsInfo instance goes into both the menu's own list and the aggregate
                // list, so changing it in one place shows in the other.
                productAll.add(goodsInfo);
            }
            menuInfo.setProducts(goodsInfos);
        }
        // Set after the loop so productAll already holds every product from every menu, in server
        // order.
        menuInfoTemp.setProducts(productAll);
        return menuInfos;
    }

    /**
     * 解析票列表
     */
    public static List<TicketInfo> parseTickets(JSONObject jsonObject)
            throws JSONException {

        // Both "price" and "oldPrice" are read as longs, so the ticket prices carry no fractional
        // part. "oldPrice" becomes the retail price.
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray array = result.getJSONArray("list");
        List<TicketInfo> ticketList = new ArrayList<TicketInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsontickets = array.getJSONObject(i);
            TicketInfo ticketInfo = new TicketInfo();
            ticketInfo.setId(JsonUtils.optLong(jsontickets, "id", 0));
            ticketInfo.setTicketName(JsonUtils.optString(jsontickets, "name", placeholderString));
            ticketInfo.setTicketPrice(JsonUtils.optLong(jsontickets, "price", 0));
            ticketInfo.setRetailPrice(JsonUtils.optLong(jsontickets, "oldPrice", 0));
            ticketList.add(ticketInfo);
        }
        return ticketList;
    }

    /**
     * Uses strict org.json getters throughout. Any entry missing a field, its "reply" object or
     * its "photos" array throws JSONException, and no partial list is returned.
     */
    public static List<AppraiseInfo> parseAppraises(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray jsonArray = result.getJSONArray("list");
        List<AppraiseInfo> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            AppraiseInfo info = new AppraiseInfo();
            info.setId(object.getLong("id"));
            info.setOrderId(object.getLong("orderId"));
            info.setUserLogoId(object.getLong("userLogoId"));
            info.setUserName(object.getString("userName"));
            info.setDateTime(object.getLong("dateTime"));
            info.setScore(object.getDouble("score"));
            info.setName(object.getString("name"));
            info.setAnonymous(object.getBoolean("anonymous"));
            info.setShowOrder(object.getBoolean("showOrder"));
            info.setContent(object.getString("content"));

            // Only the reply's user name and content are kept on the appraisal itself. There is no
            // separate reply object.
            JSONObject replyObj = object.getJSONObject("reply");
            info.setReplyUserName(replyObj.getString("userName"));
            info.setReplyContent(replyObj.getString("content"));

            // Photos arrive as numeric ids and are stored as Longs. An empty array gives an empty
            // list, not null.
            JSONArray photosArray = object.getJSONArray("photos");
            List<Long> strings = new ArrayList<>();
            for (int j = 0; j < photosArray.length(); j++) {
                strings.add(photosArray.getLong(j));
            }
            info.setPhotos(strings);
            list.add(info);
        }
        return list;
    }

    /**
     * Reads the rating summary from result.statistics. All five fields are required and have no
     * defaults.
     */
    public static AppraiseInfo.Statistics parseAppraiseStatistics(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONObject jsonStatistics = result.getJSONObject("statistics");
        AppraiseInfo.Statistics statistics = new AppraiseInfo.Statistics();
        statistics.setTotal(jsonStatistics.getInt("total"));
        statistics.setScore(jsonStatistics.getDouble("score"));
        statistics.setPositive(jsonStatistics.getInt("positive"));
        statistics.setNeutral(jsonStatistics.getInt("neutral"));
        statistics.setNegative(jsonStatistics.getInt("negative"));
        return statistics;
    }

    /**
     * Produces lighter shop records than parseShops. Here "logo" goes into setShopLog rather than
     * setLogo, and no products or coordinates are read.
     */
    public static List<ShopInfo> parseShopSummaries(JSONObject jsonObject) throws JSONException {
        List<ShopInfo> shopInfos = new ArrayList<>();
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray jsonArray = result.getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            ShopInfo shopInfo = new ShopInfo();
            shopInfo.setId(JsonUtils.optLong(object, "id", 0));
            shopInfo.setShopName(JsonUtils.optString(object, "name", placeholderString));
            shopInfo.setShopLog(JsonUtils.optLong(object, "logo", 0));
            shopInfo.setScore(JsonUtils.optDouble(object, "score", 0));
            shopInfo.setJudge(JsonUtils.optInt(object, "judge", 0));
            shopInfo.setAddress(JsonUtils.optString(object, "address", placeholderString));
            shopInfo.setAreaName(JsonUtils.optString(object, "areaName", placeholderString));
            shopInfo.setIndustryName(JsonUtils.optString(object, "industryName", placeholderString));
            shopInfo.setProductShowType(JsonUtils.optInt(object, "productShowType", 0));
            shopInfos.add(shopInfo);
        }
        return shopInfos;
    }

    /**
     * Flat goods list that also reads "state" and "shopId", which the nested product parsing in
     * parseShops and parseMenus does not.
     */
    public static List<GoodsInfo> parseGoods(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray jsonArray = result.getJSONArray("list");
        List<GoodsInfo> goodsInfos = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            GoodsInfo goodsInfo = new GoodsInfo();
            goodsInfo.setId(JsonUtils.optLong(object, "id", 0));
            goodsInfo.setName(JsonUtils.optString(object, "name", placeholderString));
            goodsInfo.setStock(JsonUtils.optInt(object, "stock", 0));
            goodsInfo.setPrice(JsonUtils.optDouble(object, "price", 0));
            goodsInfo.setSell(JsonUtils.optInt(object, "sell", 0));
            goodsInfo.setLogo(JsonUtils.optLong(object, "logo", 0));
            goodsInfo.setState(JsonUtils.optInt(object, "state", 0));
            goodsInfo.setShopId(JsonUtils.optLong(object, "shopId", 0));
            goodsInfos.add(goodsInfo);
        }
        return goodsInfos;
    }

    /**
     * Unlike the appraisal statistics, each count here defaults to 0 when read through JsonUtils.
     */
    public static GoodsInfo.Statistics parseGoodsStatistics(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONObject jsonStatistics = result.getJSONObject("statistics");
        GoodsInfo.Statistics statistics = new GoodsInfo.Statistics();
        statistics.setSell(JsonUtils.optInt(jsonStatistics, "sell", 0));
        statistics.setUndercarriage(JsonUtils.optInt(jsonStatistics, "undercarriage", 0));
        statistics.setCloseDown(JsonUtils.optInt(jsonStatistics, "closeDown", 0));
        return statistics;
    }

    /**
     * Reads a single shop straight from "result", with no list. The nested "userPurse" and "car"
     * objects are required, since getJSONObject throws if either is absent.
     */
    public static ShopInfo parseShopDetail(JSONObject jsonObject) throws JSONException {
        ShopInfo shopInfo = new ShopInfo();
        JSONObject result = jsonObject.getJSONObject("result");
        shopInfo.setId(JsonUtils.optLong(result, "id", 0));
        shopInfo.setShopName(JsonUtils.optString(result, "name", placeholderString));
        shopInfo.setIcons(JsonUtils.optInt(result, "icons", 0));
        shopInfo.setScore(JsonUtils.optDouble(result, "score", 0));
        shopInfo.setJudge(JsonUtils.optInt(result, "judge", 0));
        shopInfo.setAddress(JsonUtils.optString(result, "address", placeholderString));
        shopInfo.setAreaName(JsonUtils.optString(result, "areaName", placeholderString));
        shopInfo.setIndustryName(JsonUtils.optString(result, "industryName", placeholderString));
        shopInfo.setDis(JsonUtils.optInt(result, "dis", 0));
        shopInfo.setShopLog(JsonUtils.optLong(result, "logo", 0));


        // The same "logo" value is stored in both the shopLog field and the logo field.
        shopInfo.setLogo(JsonUtils.optLong(result, "logo", 0));
        shopInfo.setBanner(JsonUtils.optLong(result, "banner", 0));
        shopInfo.setCoReRate(JsonUtils.optInt(result, "coReRate", 0));
        shopInfo.setMaxCashCoupon(JsonUtils.optInt(result, "maxCashCoupon", 0));


        shopInfo.setShopUserId(JsonUtils.optLong(result, "userId", 0));
        shopInfo.setIsDisOrder(JsonUtils.optInt(result, "isDisOrder", 0));
        shopInfo.setNoPayText(JsonUtils.optString(result, "noPayText", placeholderString));
        shopInfo.setHasThemeIntro(JsonUtils.optBoolean(result, "hasThemeIntro", false));
        shopInfo.setIsInvo(JsonUtils.optInt(result, "isInvo", 0));
        shopInfo.setIsShopShake(JsonUtils.optInt(result, "isShopShake", 0));

        // The purse is built as its own object and attached to the shop. Its id is read as an int,
        // not a long.
        JSONObject userPurseObject = result.getJSONObject("userPurse");
        UserPurse userPurse = new UserPurse();
        userPurse.setBalance(JsonUtils.optDouble(userPurseObject, "balance", 0));
        userPurse.setId(JsonUtils.optInt(userPurseObject, "id", 0));
        userPurse.setLevel(JsonUtils.optInt(userPurseObject, "level", 0));
        shopInfo.setUserPurse(userPurse);

        shopInfo.setLat(JsonUtils.optDouble(result, "x", 0));
        shopInfo.setLng(JsonUtils.optDouble(result, "y", 0));


        shopInfo.setTel(JsonUtils.optString(result, "tel", placeholderString));
        shopInfo.setBusinessTime(JsonUtils.optString(result, "businessTime", placeholderString));
        // The microSite default here is "", not placeholderString.
        shopInfo.setMicroSite(JsonUtils.optString(result, "microSite", ""));
        shopInfo.setIsOldMicroSite(JsonUtils.optInt(result, "isOldMicroSite", 0));

        // The four delivery price values are kept as a map keyed by the JSON names. A key missing
        // inside "car" still appears in the map, with the value 0.
        Map<String, Double> carMap = new HashMap<>();
        JSONObject carObject = result.getJSONObject("car");

        carMap.put("loPrice", JsonUtils.optDouble(carObject, "loPrice", 0));
        carMap.put("loFuFree", JsonUtils.optDouble(carObject, "loFuFree", 0));
        carMap.put("outPrice", JsonUtils.optDouble(carObject, "outPrice", 0));
        carMap.put("outFuFree", JsonUtils.optDouble(carObject, "outFuFree", 0));

        shopInfo.setCar(carMap);


        // 票信息
        shopInfo.setProductShowType(JsonUtils.optInt(result, "productShowType", 0));
        // Ticket details are read only when productShowType is 1. For any other value, ticketDesc
        // and the buy-info list are left unset, and "ticketBuyInfo" is not required.
        if (shopInfo.getProductShowType() == 1) {
            shopInfo.setTicketDesc(JsonUtils.optString(result, "ticketDesc", ""));
            //门票须知
            List<ShopInfo.TicketBuyInfo> ticketBuyInfoList = new ArrayList<>();
            // When the show type is 1, this array must exist or the whole shop parse throws.
            JSONArray ticketBuyInfoArray = result.getJSONArray("ticketBuyInfo");
            for (int i = 0; i < ticketBuyInfoArray.length(); i++) {
                JSONObject ticketBuyInfoObject = ticketBuyInfoArray.getJSONObject(i);
                ShopInfo.TicketBuyInfo ticketBuyInfo = new ShopInfo.TicketBuyInfo();
                ticketBuyInfo.setTitle(JsonUtils.optString(ticketBuyInfoObject, "title", ""));
                ticketBuyInfo.setContent(JsonUtils.optString(ticketBuyInfoObject, "content", ""));
                ticketBuyInfoList.add(ticketBuyInfo);
            }
            shopInfo.setTicketBuyInfoList(ticketBuyInfoList);
        }
        return shopInfo;
    }

    /**
     * Returns at most the first ten ids. Example: a 15-element list yields 10 ids, a 4-element
     * list yields 4, and an empty list yields an empty result.
     */
    public static List<Long> parseTopIds(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray jsonArray = result.getJSONArray("list");
        List<Long> topTenIds = new ArrayList<>();
        int max = 10;
        if (jsonArray.length() < max) {
            max = jsonArray.length();
        }
        for (int i = 0; i < max; i++) {
            topTenIds.add(jsonArray.getLong(i));
        }
        return topTenIds;
    }

    public static List<String> parseTexts(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray jsonArray = result.getJSONArray("list");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // The cast assumes each element is a JSON string. A number or object here raises
            // ClassCastException rather than JSONException.
            String string = (String) jsonArray.get(i);
            // Entries containing a newline are dropped. Example: ["a", "b\nc"] yields ["a"].
            if (string.contains("\n")) {
                continue;
            }
            texts.add(string);
        }
        return texts;
    }

    /**
     * Each element must be an object. A missing "id" adds 0 rather than skipping the entry.
     */
    public static List<Long> parseIds(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray jsonArray = result.getJSONArray("list");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            ids.add(JsonUtils.optLong(object, "id", 0));
        }
        return ids;
    }

    /**
     * Builds a Statistics object only to read back "total". That key must be present, and the
     * other statistics keys are ignored.
     */
    public static int getAppraiseTotal(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONObject jsonStatistics = result.getJSONObject("statistics");
        AppraiseInfo.Statistics statistics = new AppraiseInfo.Statistics();
        statistics.setTotal(jsonStatistics.getInt("total"));
        return statistics.getTotal();
    }

    /**
     * Returns 0 when "touchId" is absent from "result". A missing "result" still throws.
     */
    public static long parseTouchId(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        return JsonUtils.optLong(result, "touchId", 0L);
    }

    /**
     * Goods detail sits under result.map, not directly under result. Stock comes from
     * "stockCount", whereas the list parsers read "stock".
     */
    public static GoodsInfo parseGoodsDetail(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONObject map = result.getJSONObject("map");
        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.setId(JsonUtils.optLong(map, "id", 0));
        goodsInfo.setName(JsonUtils.optString(map, "name", placeholderString));
        goodsInfo.setStock(JsonUtils.optInt(map, "stockCount", 0));
        goodsInfo.setPrice(JsonUtils.optDouble(map, "price", 0));
        goodsInfo.setSell(JsonUtils.optInt(map, "sell", 0));
        goodsInfo.setIcons(JsonUtils.optInt(map, "icons", 0));
        goodsInfo.setLogo(JsonUtils.optLong(map, "logo", 0));
        goodsInfo.setDisPrice(JsonUtils.optDouble(map, "disPrice", 0));
        return goodsInfo;
    }



    /**
     * Reads only the fields needed to list nearby shops: identity, name, address, distance and
     * coordinates, with "x" as latitude and "y" as longitude.
     */
    public static List<ShopInfo> parseNearbyShops(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        JSONArray jsonArray = result.getJSONArray("list");
        List<ShopInfo> shopInfos = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            ShopInfo shopInfo = new ShopInfo();
            shopInfo.setId(JsonUtils.optLong(object, "id", 0));
            shopInfo.setShopName(JsonUtils.optString(object, "name", placeholderString));
            shopInfo.setAddress(JsonUtils.optString(object, "address", placeholderString));
            shopInfo.setDis(JsonUtils.optInt(object, "dis", 0));
            shopInfo.setLat(JsonUtils.optDouble(object, "x", 0));
            shopInfo.setLng(JsonUtils.optDouble(object, "y", 0));
            shopInfos.add(shopInfo);
        }
        return shopInfos;
    }
}
