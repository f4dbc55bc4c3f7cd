/*
 * Turns server JSON responses about the user, purses, wallet records, cards, coupons, tickets,
 * shops and sign-ins into value objects. Every method is static, takes the whole response object
 * and first steps into its "result" object. Two lookup styles are mixed: org.json get* calls throw
 * JSONException when a key is missing or has the wrong type, while JsonUtils opt* calls are given
 * a fallback such as 0, false or PLACEHOLDER_STRING. List parsers walk the "list" array in index
 * order and build one value object per kept entry. No state is kept between calls, so several
 * methods can read the same response in any order, for example a list parser followed by
 * parseHasNext.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.bl.vo.MyTicketInfo;
import com.misavan.jiebuy.bl.vo.SecretKeyInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.bl.vo.UserTotalInfo;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Constants so that PLACEHOLDER_STRING can be used without qualification; the class
 * holds no fields.
 */
public class UserJsonParser implements Constants{

	/**获取用户信息*/
	public static UserInfo parseUserInfo(JSONObject object) {

		// Session fields (sessionId, userId, sign, ts, serverTime) come straight from "result",
		// while the profile fields come from the nested "result.user" object.
		UserInfo info = new UserInfo();
		try {
			JSONObject result = JsonUtils.optJSONObject(object, "result", null);
			info.setSessionId(JsonUtils.optString(result, "sessionId", PLACEHOLDER_STRING));
			info.setId(JsonUtils.optLong(result, "userId", 0L));
			info.setSign(JsonUtils.optString(result, "sign", PLACEHOLDER_STRING));
			info.setTs(JsonUtils.optLong(result, "ts", 0L));
			// The last-login time is taken from the server's "serverTime" value, not from a
			// login-time field.
			info.setLastLoginTime(JsonUtils.optLong(result, "serverTime", 0L));
			JSONObject userObject = JsonUtils.optJSONObject(result, "user", null);
			info.setSexCode(JsonUtils.optString(userObject, "sexCode", PLACEHOLDER_STRING));
			info.setLogo(JsonUtils.optLong(userObject, "logo", 0L));
			info.setLoginId(JsonUtils.optString(userObject, "loginId", PLACEHOLDER_STRING));
			// Unlike the other text fields, a missing mobile falls back to an empty string rather
			// than PLACEHOLDER_STRING.
			info.setMobile(JsonUtils.optString(userObject, "mobile", ""));
			info.setBirthday(JsonUtils.optLong(userObject, "birthday", 0L));
			info.setSex(JsonUtils.optString(userObject, "sex", PLACEHOLDER_STRING));
			info.setName(JsonUtils.optString(userObject, "name", PLACEHOLDER_STRING));
			info.setSignature(JsonUtils.optString(userObject, "signature", PLACEHOLDER_STRING));
			info.setEmUsername(JsonUtils.optString(userObject, "emUsername", PLACEHOLDER_STRING));
			info.setEmPassword(JsonUtils.optString(userObject, "emPassword", PLACEHOLDER_STRING));
			info.setHasPayPassword(JsonUtils.optBoolean(userObject, "hasPayPassword", false));
			info.setHasPurse(JsonUtils.optBoolean(userObject, "hasPurse", false));
			info.setCredit(JsonUtils.optLong(userObject, "credit", 0L));
			info.setRecomUrl(JsonUtils.optString(userObject, "recomUrl", PLACEHOLDER_STRING));
			// "purse" is read with getJSONObject, so a user object without a purse throws
			// JSONException even though the lookups around it are tolerant; the catch below passes
			// that exception on.
			JSONObject purseObject = userObject.getJSONObject("purse");
			UserPurse userPurse = new UserPurse();
			userPurse.setBalance(JsonUtils.optDouble(purseObject, "balance", 0));
			userPurse.setLevel(JsonUtils.optInt(purseObject, "level", 0));
			info.setUserPurse(userPurse);
			
			// "photoIds" is also required; each element is read as a long and kept in array order,
			// and an empty array gives an empty photo list.
			JSONArray photoJsonArray = userObject.getJSONArray("photoIds");
			List<Long> list = new ArrayList<Long>();
			for(int i=0;i<photoJsonArray.length();i++){
				list.add(photoJsonArray.getLong(i));
			}
			info.setPhotos(list);
		
			return info;
		} catch (Exception e) {
			// sneakyThrow lets the checked JSONException leave this method although its signature
			// declares none; callers receive the original exception object, not a wrapper.
			throw sneakyThrow(e);
		}
	}
	
	/**登录-获取用户签到,转换统计信息*/
	public static UserInfo parseUserSignStats(JSONObject object) {
		UserInfo info = new UserInfo();

		try {
			JSONObject result = JsonUtils.optJSONObject(object, "result", null);

			info.setToSignCount(JsonUtils.optLong(result, "toSignCount", 0));
			info.setToSignMoney(JsonUtils.optDouble(result, "toSignMoney", 0));
			info.setToShareCount(JsonUtils.optLong(result, "toShareCount", 0));
			info.setToShareMoney(JsonUtils.optDouble(result, "toShareMoney", 0));

		} catch (Exception e) {
			throw e;
		}
		return info;
	}

	/**获取用户ID*/
	public static long parseUserId(JSONObject object) {


		try {
			JSONObject result = JsonUtils.optJSONObject(object, "result", null);
			return JsonUtils.optLong(result, "userId", 0L);
		} catch (Exception e) {
			throw e;
		}
	}

	/**获取用户会员卡列表
	 * @throws JSONException */
	public static List<CardInfo> parseCardList(JSONObject object) throws JSONException {
		// Every card field is read with a get* call, so one card missing any key makes the whole
		// call throw and no partial list is returned; an empty "list" array gives an empty list.
		JSONObject result = object.getJSONObject("result");
		JSONArray cardArray = result.getJSONArray("list");
		List<CardInfo> list = new ArrayList<CardInfo>();

		for (int i = 0; i < cardArray.length(); i++) {
			JSONObject cardObject = cardArray.getJSONObject(i);
			CardInfo info = new CardInfo();
			info.setCardId(cardObject.getLong("id"));
			info.setShopName(cardObject.getString("shopName"));
			info.setBalance(cardObject.getDouble("balance"));
			info.setDiscount(cardObject.getString("discount"));
			info.setLevel(cardObject.getInt("level"));
			info.setShopId((cardObject.getLong("shopId")));
			info.setLogo((cardObject.getLong("logo")));
			info.setTel(cardObject.getString("tel"));
			list.add(info);
		}
		return list;
	}

	/**转换会员卡数据*/
	public static List<CardInfo> parseCardDetailList(JSONObject object)
			throws JSONException {
		JSONObject result = object.getJSONObject("result");
		JSONArray cardArray = result.getJSONArray("list");
		List<CardInfo> list = new ArrayList<CardInfo>();

		for (int i = 0; i < cardArray.length(); i++) {
			JSONObject cardObject = cardArray.getJSONObject(i);
			CardInfo info = new CardInfo();
			info.setCardId(cardObject.getLong("id"));
			info.setCardPar(cardObject.getDouble("par"));// 卡面值
			info.setCardPrice(cardObject.getString("price"));//卡价格
			info.setEffectTime(cardObject.getLong("effectDateTime"));//有效期起始
			info.setLostTime(cardObject.getLong("lostDateTime"));//有效期截至
			info.setEffectDate(cardObject.getString("effectDate"));//生效日期
			info.setLostDate(cardObject.getString("lostDate"));//失效日期
			info.setShopName(cardObject.getString("shopName"));
			// shopId is the only optional card field here and becomes 0 when absent; every other
			// field must be present.
			info.setShopId(JsonUtils.optLong(cardObject, "shopId", 0));//商铺ID
			info.setCardIndustry(cardObject.getString("industryName"));//商铺行业
			info.setShopCardCode(cardObject.getString("code"));//商铺编号
			info.setShopLogoId(cardObject.getString("shopLogo"));//店铺LogoId
			info.setPriceUsed(cardObject.getDouble("priceUsed"));//已使用金额
			list.add(info);

		}
		return list;
	}
	
	public static long parseFirstImageId(JSONObject object) throws JSONException {
		JSONObject result = object.getJSONObject("result");
		JSONArray jsonArray = result.getJSONArray("imgList");
		// Only the first image's "fileId" is returned; an empty "imgList" gives 0, so callers can
		// read 0 as "no image".
		if(jsonArray!=null&&jsonArray.length()>0)
			return jsonArray.getJSONObject(0).getLong("fileId");
		return 0;
	}

	/**获取用户钱包*/
	public static UserPurse parsePurse(JSONObject object) {
		// Fills only balance, id and level; parseCreditPurse reads credit, id and name from a
		// response of the same shape.
		JSONObject result = JsonUtils.optJSONObject(object, "result", null);
		UserPurse purse = new UserPurse();
		purse.setBalance(JsonUtils.optDouble(result, "balance", 0));
		purse.setId(JsonUtils.optInt(result, "id", 0));
		purse.setLevel(JsonUtils.optInt(result, "level", 0));
		return purse;
	}
	
	/**获取用户积分钱包*/
	public static UserPurse parseCreditPurse(JSONObject object) {
		JSONObject result = JsonUtils.optJSONObject(object, "result", null);
		UserPurse purse = new UserPurse();
		// Credit is read as an int here, while parseUserInfo reads the user's credit as a long.
		purse.setCredit(JsonUtils.optInt(result, "credit", 0));
		purse.setId(JsonUtils.optInt(result, "id", 0));
		purse.setName(JsonUtils.optString(result, "name", PLACEHOLDER_STRING));
		return purse;
	}

	/**获取钱包列表数据*/
	public static List<WalletInfo> parseWalletList(JSONObject object) throws JSONException {

		// The envelope ("result" and "list") is required and throws when absent, but each record's
		// fields fall back to defaults, so malformed records still appear in the list.
		JSONObject result = object.getJSONObject("result");
		JSONArray objectArray = result.getJSONArray("list");
		List<WalletInfo> list = new ArrayList<WalletInfo>();
		for (int i = 0; i < objectArray.length(); i++) {
			JSONObject cardObject = objectArray.getJSONObject(i);
			WalletInfo info = new WalletInfo();
			info.setId(JsonUtils.optLong(cardObject, "id", 0));
			info.setCate(JsonUtils.optInt(cardObject, "cate", 0));
			info.setMoney(JsonUtils.optDouble(cardObject,"money", 0));
			// The JSON key is camel-cased "inOut" while the setter is setInout; the key must match
			// the server's spelling exactly.
			info.setInout(JsonUtils.optInt(cardObject, "inOut", 0));
			info.setContent(JsonUtils.optString(cardObject,"content", PLACEHOLDER_STRING));
			info.setType(JsonUtils.optInt(cardObject, "type", 0));
			info.setCreatetime(JsonUtils.optLong(cardObject,"createtime", 0L));
			info.setBalance(JsonUtils.optDouble(cardObject, "balance", 0));
			info.setName(JsonUtils.optString(cardObject, "name", PLACEHOLDER_STRING));
			info.setOrderId(JsonUtils.optLong(cardObject, "orderId", 0));
			info.setSignId(JsonUtils.optLong(cardObject, "signId", 0));
			info.setShareId(JsonUtils.optLong(cardObject, "shareId", 0));
			list.add(info);
		}
		return list;
	}
	
	/**是否还有下一页 */
	public static boolean parseHasNext(JSONObject object) throws JSONException {
		JSONObject result = object.getJSONObject("result");
		// The key is all lower case "hasnext"; when it is missing the result is false, so a caller
		// that pages on this flag stops there.
		return JsonUtils.optBoolean(result, "hasnext", false);
	}

	/**获取用户代金券数据列表*/
	public static List<Cashcoupon> parseCashcouponList(JSONObject object)
			throws JSONException {
		JSONObject result = object.getJSONObject("result");
		JSONArray objectArray = result.getJSONArray("list");
		List<Cashcoupon> list = new ArrayList<Cashcoupon>();

		for (int i = 0; i < objectArray.length(); i++) {
			JSONObject cardObject = objectArray.getJSONObject(i);
			Cashcoupon info = new Cashcoupon();
			info.setId(JsonUtils.optLong(cardObject, "id", 0));
			info.setType(JsonUtils.optInt(cardObject, "type", 0));
			info.setCount(JsonUtils.optDouble(cardObject, "count", 0));
			info.setSurplus(JsonUtils.optInt(cardObject, "surplus", 0));
			info.setCreatetime(JsonUtils.optLong(cardObject, "createtime", 0));
			info.setSource(JsonUtils.optInt(cardObject, "source", 0));
			list.add(info);
		}

		return list;
	}

	/**获取用户现金券钱包*/
	public static double parseCashCouponTotal(JSONObject object){

		try {
			JSONObject result = JsonUtils.optJSONObject(object, "result", null);
			return JsonUtils.optDouble(result, "cashCoupon", 0);
		} catch (Exception e) {
			throw e;
		}
	}

	/**获取我的个人信息*/
    public static UserTotalInfo parseUserTotalInfo(JSONObject object) {
		UserTotalInfo info = new UserTotalInfo();
			// Declares no exceptions and uses only opt lookups; the order_* values are counts
			// taken as ints with 0 when absent.
			JSONObject result= JsonUtils.optJSONObject(object, "result", null);
				info.setUserId(JsonUtils.optLong(result, "userId", 0));
				info.setBalance(JsonUtils.optDouble(result, "balance", 0));
				info.setCashCoupon(JsonUtils.optDouble(result, "cashCoupon", 0));
				info.setDeductionNum(JsonUtils.optDouble(result, "deductionNum", 0));
				info.setOrder_pay(JsonUtils.optInt(result, "order_pay", 0));
				info.setOrder_shop_confirm(JsonUtils.optInt(result, "order_shop_confirm", 0));
				info.setOrder_user_confirm(JsonUtils.optInt(result, "order_user_confirm", 0));
				info.setOrder_evaluation(JsonUtils.optInt(result, "order_evaluation", 0));
		return info;
	}

	public static SecretKeyInfo parseSecretKey(JSONObject object){
		SecretKeyInfo info = new SecretKeyInfo();
		// Returns the secret key together with the server time from the same response.
		JSONObject result = JsonUtils.optJSONObject(object, "result", null);
		info.setSecretKey(JsonUtils.optString(result, "secretKey",
				PLACEHOLDER_STRING));
		info.setServerTime(JsonUtils.optLong(result, "serverTime", 0));
		return info;
	}

	public static List<MyTicketInfo> parseTicketList(JSONObject object)
			throws JSONException {
		// Same pattern as the wallet list: "result" and "list" must exist, and each ticket field
		// falls back to 0 or PLACEHOLDER_STRING.
		JSONObject result = object.getJSONObject("result");
		JSONArray objectArray = result.getJSONArray("list");
		List<MyTicketInfo> list = new ArrayList<MyTicketInfo>();
		for (int i = 0; i < objectArray.length(); i++) {
			JSONObject cardObject = objectArray.getJSONObject(i);
			MyTicketInfo info = new MyTicketInfo();
			info.setId(JsonUtils.optLong(cardObject, "id", 0));//门票ID
			info.setName(JsonUtils.optString(cardObject, "name", PLACEHOLDER_STRING));//门票名称
			info.setPrice(JsonUtils.optDouble(cardObject, "price", 0));//门票单价
			info.setTheCode(JsonUtils.optLong(cardObject, "theCode", 0));//门票编码
			info.setAvaterId(JsonUtils.optLong(cardObject, "avaterId", 0));
			info.setStartTime(JsonUtils.optLong(cardObject, "startTime", 0));//开始时间
			info.setEndTime(JsonUtils.optLong(cardObject, "endTime", 0));//结束时间
			info.setUseState(JsonUtils.optInt(cardObject, "useState", 0));//使用状态
			info.setRegistState(JsonUtils.optInt(cardObject, "registState", 0));
			info.setUserId(JsonUtils.optLong(cardObject, "userId", 0));//用户ID
			info.setProdLogoId(JsonUtils.optLong(cardObject, "prodLogoId", 0));//LogoID
			info.setOrderId(JsonUtils.optLong(cardObject, "orderId", 0));//订单ID
			info.setShopId(JsonUtils.optLong(cardObject, "shopId", 0));//店铺id
			info.setShopLogoId(JsonUtils.optLong(cardObject, "shopLogoId", 0));//店铺Logo
			info.setShopName(JsonUtils.optString(cardObject, "shopName", PLACEHOLDER_STRING));	

			list.add(info);
		}
		return list;

	}
	
	/**查询店铺接口转换*/
	public static List<ShopInfo> parseShopList(JSONObject object) throws JSONException {

		JSONObject result = object.getJSONObject("result");
		JSONArray shopArray = result.getJSONArray("list");
		List<ShopInfo> list = new ArrayList<ShopInfo>();
		for (int i = 0; i < shopArray.length(); i++) {
			JSONObject shopObject = shopArray.getJSONObject(i);
			ShopInfo info = new ShopInfo();

			info.setId(JsonUtils.optLong(shopObject, "id", 0));
			// Server keys differ from the setters here: "name" goes into shopName, "addr" into
			// address, "shopTel" into tel and "logoId" into logo.
			info.setShopName(JsonUtils.optString(shopObject, "name", PLACEHOLDER_STRING));
			info.setScore(JsonUtils.optDouble(shopObject, "score", 0));
			info.setJudge(JsonUtils.optInt(shopObject, "judge", 0));
			info.setAddress(JsonUtils.optString(shopObject, "addr", PLACEHOLDER_STRING));
			info.setShopUserId(JsonUtils.optLong(shopObject, "shopUserId", 0));
			info.setTel(JsonUtils.optString(shopObject, "shopTel", PLACEHOLDER_STRING));
			info.setIcons(JsonUtils.optInt(shopObject, "icons", 0));
			info.setSaleStyle(JsonUtils.optInt(shopObject, "saleStyle", 0));
			info.setLogo(JsonUtils.optLong(shopObject, "logoId", 0));
			list.add(info);
		}
		return list;
	}

	/**用户登录接口转换*/
    public static UserInfo parseLoginUser(JSONObject object)throws JSONException{
		// Both "result" and "result.user" are required; a missing one throws JSONException before
		// any field is read.
		JSONObject result= object.getJSONObject("result");
		JSONObject userObject = result.getJSONObject("user");
		UserInfo userInfo = new UserInfo();
		// The login id is filled from the "phone" key, and "isFirstLogin" defaults to false when
		// absent.
		userInfo.setLoginId(JsonUtils.optString(userObject, "phone", PLACEHOLDER_STRING));
		userInfo.setPassword(JsonUtils.optString(userObject, "password", PLACEHOLDER_STRING));
		userInfo.setFirstLogin(JsonUtils.optBoolean(userObject, "isFirstLogin", false));
		return userInfo;
	}
	
	/**获取用户概要接口转换*/
	public static UserInfo parseUserSummary(JSONObject object)
			throws JSONException {
		JSONObject result = object.getJSONObject("result");
		JSONObject userSummaryObject = result.getJSONObject("user");
		UserInfo info = new UserInfo();
		info.setLoginId(JsonUtils.optString(userSummaryObject, "loginId", PLACEHOLDER_STRING));
		// The logo is taken from "photoId" here, whereas parseUserInfo reads "logo" and the list
		// parsers read "logoId".
		info.setLogo(JsonUtils.optLong(userSummaryObject, "photoId", 0));
		info.setId(JsonUtils.optLong(userSummaryObject, "userId", 0));
		info.setPassword(JsonUtils.optString(userSummaryObject, "password", PLACEHOLDER_STRING));
		return info;
	}

	/**用户签到转换*/
	public static List<UserInfo> parseUserSignList(JSONObject object)throws JSONException {

		JSONObject result = object.getJSONObject("result");
		JSONArray userArray = result.getJSONArray("list");
		List<UserInfo> list = new ArrayList<UserInfo>();
		for (int i = 0; i < userArray.length(); i++) {
			JSONObject userObject = userArray.getJSONObject(i);
			UserInfo info = new UserInfo();

			info.setId(JsonUtils.optLong(userObject, "id", 0));
			info.setName(JsonUtils.optString(userObject, "name", PLACEHOLDER_STRING));
			info.setDis(JsonUtils.optLong(userObject, "dis", 0));
			info.setLogo(JsonUtils.optLong(userObject, "logoId", 0));
			info.setSignature(JsonUtils.optString(userObject, "signature", PLACEHOLDER_STRING));
			info.setSignTimes(JsonUtils.optInt(userObject, "signTimes", 0));//签到次数
			info.setSexCode(JsonUtils.optString(userObject, "sexCode", PLACEHOLDER_STRING));
			info.setBirthday(JsonUtils.optLong(userObject, "birthday", 0));
			info.setSignLastTime(JsonUtils.optLong(userObject, "signLastTime", 0));
			// Every user entry must carry a "userSigns" array, even an empty one, or the whole
			// call throws.
			JSONArray userSignObjectArray = userObject.getJSONArray("userSigns");
			// Users whose "userSigns" array is empty are left out, so the result can be shorter
			// than the input: three users with one empty sign list give a list of two.
			if(userSignObjectArray.length()>0){
				// Only the first sign record is used; any later records in the array are ignored.
				JSONObject userSignJSONObject = userSignObjectArray.getJSONObject(0);
				info.setActiveId(JsonUtils.optLong(userSignJSONObject, "activeId", 0));
				info.setActiveTypeId(JsonUtils.optInt(userSignJSONObject, "activeTypeId", 0));
				info.setSignDatetime(JsonUtils.optLong(userSignJSONObject, "logUserSignDatetime", 0));
				
				info.setLogUserSignShopId(JsonUtils.optLong(userSignJSONObject, "logUserSignShopId", 0));//店铺Id
				info.setShopName(JsonUtils.optString(userSignJSONObject, "logUserSignShopName", PLACEHOLDER_STRING));//店铺名称
				info.setSignMoney(JsonUtils.optDouble(userSignJSONObject, "logUserSignGetMo", 0));//签到金额
				// The sign shop's address ("logUserSignShopAdd") is stored in the recomUrl field,
				// and lng/lat give that shop's position.
				info.setRecomUrl(JsonUtils.optString(userSignJSONObject, "logUserSignShopAdd", PLACEHOLDER_STRING));
				info.setShopLng(JsonUtils.optDouble(userSignJSONObject, "lng", 0));
				info.setShopLat(JsonUtils.optDouble(userSignJSONObject, "lat", 0));
				list.add(info);
			}
		}
		return list;
	}
	
	/**用户详情转换*/
	public static UserInfo parseUserMap(JSONObject object)throws JSONException {

		JSONObject result = object.getJSONObject("result");
		// The user details sit under "result.map"; both objects are required, while the fields
		// inside fall back to defaults.
		JSONObject mapObject = result.getJSONObject("map");
		UserInfo info = new UserInfo();
		info.setId(JsonUtils.optLong(mapObject, "id", 0));
		info.setLoginId(JsonUtils.optString(mapObject, "loginId", PLACEHOLDER_STRING));
		info.setName(JsonUtils.optString(mapObject, "name", PLACEHOLDER_STRING));
		info.setSexCode(JsonUtils.optString(mapObject, "sexCode", PLACEHOLDER_STRING));
		info.setBirthday(JsonUtils.optLong(mapObject, "birthday", 0));
		info.setEmUsername(JsonUtils.optString(mapObject, "emUsername", PLACEHOLDER_STRING));
		info.setEmPassword(JsonUtils.optString(mapObject, "emPassword", PLACEHOLDER_STRING));
		info.setSignature(JsonUtils.optString(mapObject, "signature", PLACEHOLDER_STRING));
		info.setLogo(JsonUtils.optLong(mapObject, "logoId", 0));
		info.setToSignCount(JsonUtils.optLong(mapObject, "toSignCount", 0));
		info.setPublicSignCount(JsonUtils.optLong(mapObject, "publicSignCount", 0));
		info.setToShareCount(JsonUtils.optLong(mapObject, "toShareCount", 0));
		info.setAllStates(JsonUtils.optInt(mapObject, "allStates", 0));
		
		// "photoIds" must be present in the map; each id is read as a long and kept in order, as
		// in parseUserInfo.
		JSONArray photoIdsArray = mapObject.getJSONArray("photoIds");
		List<Long> list = new ArrayList<Long>();
		for(int i=0;i<photoIdsArray.length();i++){
			list.add(photoIdsArray.getLong(i));
		}
		info.setPhotos(list);
		return info;
	}

	/**不声明受检异常而原样抛出*/
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the same Throwable is thrown
		// unchanged; the RuntimeException return type only lets callers write "throw
		// sneakyThrow(e)" so the compiler sees the method end, and the method never actually
		// returns.
		throw (T) thrown;
	}
}
