/*
 * Turns server JSON replies into the app's order value objects, one static method per reply shape:
 * goods lists, order detail, order status, order lists, shop-card deductions, refunds, order ids,
 * coupon summaries and delivery traces. Each method expects the payload under a top-level "result"
 * object and copies fields into new value objects. Required keys are read with org.json getters,
 * which throw JSONException when a key is missing or has the wrong type. Optional keys go through
 * JsonUtils with an explicit fallback, often 0, false or the placeholderString inherited from
 * Constants. Nothing is cached, so the methods can be called in any order.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.Deductions;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.TicketInfoDate;
import com.misavan.jiebuy.bl.vo.TracesInfo;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.bl.vo.Vouchers;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Constants only so that placeholderString can be used unqualified as the fallback text
 * for optional string fields.
 */
public class OrderJsonParser implements Constants {
	/**
	 * Builds one GoodsInfo per entry of result.products; an empty array yields an empty list, and
	 * any missing required key aborts the whole parse with JSONException.
	 */
	public static List<GoodsInfo> parseGoodsList(JSONObject json)
			throws JSONException {
		List<GoodsInfo> list = new ArrayList<GoodsInfo>();
		JSONObject result = json.getJSONObject("result");
		JSONArray products = result.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			GoodsInfo goods = new GoodsInfo();
			JSONObject temp = products.getJSONObject(i);
			goods.setStock(temp.getInt("stock"));
			goods.setId(temp.getLong("id"));
			goods.setPrice(temp.getDouble("price"));
			goods.setLogo(temp.getLong("logo"));
			goods.setProducts_count(temp.getInt("count"));
			goods.setName(temp.getString("name"));
			// The shop id is read from result.shop, not from the product, so every goods item in
			// the list gets the same shop id; result.shop is only required when at least one
			// product exists.
			goods.setShopId(result.getJSONObject("shop").getLong("id"));
			list.add(goods);
		}
		return list;
	}

	/**
	 * Parses a full order: scalar fields first, then shop, optional address, deductions, vouchers,
	 * products, shop card, user purse and an optional price list, all hung off one OrderInfo.
	 */
	public static OrderInfo parseOrderDetail(JSONObject json)
			throws JSONException {
		OrderInfo order = new OrderInfo();
		JSONObject result = json.getJSONObject("result");
		order.setId(result.getLong("id"));
		order.setTotalMoney(result.getDouble("totalMoney"));
		order.setPayMoney(result.getDouble("payMoney"));
		order.setCreateTime(result.getLong("createTime"));
		order.setWay(result.getInt("way"));
		order.setTheCode(result.getString("theCode"));
		order.setBill(result.getString("bill"));
		order.setCompName(result.getString("compName"));
		order.setOrderStatus(result.getInt("state"));
		order.setEvaluateState(result.getInt("evaluateState"));
		order.setRefundState(result.getInt("refundState"));
		order.setRemark(result.getString("remark"));
		// tradeType must be set here, before the product section below, because the table and
		// product branches read it back with getTradeType(); a missing key defaults to 0, which
		// takes neither special branch.
		order.setTradeType(JsonUtils.optInt(result, "tradeType", 0));
		order.setPayTiem(result.getString("payTime"));
		order.setCar(JsonUtils.optDouble(result, "car", 0));
		order.setPayType(JsonUtils.optInt(result, "payType", 0));
		order.setUserCashPoupon(JsonUtils.optDouble(result, "userCashPoupon", 0));
		order.setOrderCashPoupon(JsonUtils.optDouble(result,"orderCashPoupon",0));
		order.setCanUseCashCoupon(JsonUtils.optDouble(result,"canUseCashCoupon",0));
		order.setIsInvo(JsonUtils.optInt(result, "isInvo", 0));
		order.setReturnCashCoupon(JsonUtils.optDouble(result,"returnCashCoupon",0));
		JSONObject shop = result.getJSONObject("shop");
		ShopInfo shopInfo = new ShopInfo();
		shopInfo.setId(shop.getLong("id"));
		shopInfo.setShopName(shop.getString("name"));
		shopInfo.setScore(shop.getLong("score"));
		shopInfo.setAddress(shop.getString("addr"));
		shopInfo.setJudge(shop.getInt("judge"));
		shopInfo.setLogo(shop.getLong("logoId"));
		shopInfo.setShopUserId(shop.getLong("shopUserId"));
		shopInfo.setSaleStyle(JsonUtils.optInt(shop, "saleStyle", 0));
		order.setShopInfo(shopInfo);

		// deliveryAddress itself is required, since getJSONObject throws when it is absent, but an
		// empty object ({}) leaves the order without an AddressInfo.
		JSONObject addressJson = result.getJSONObject("deliveryAddress");
		if (addressJson.length()> 0) {
			AddressInfo address = new AddressInfo();
			address.setAddrId(addressJson.getLong("addrId"));
			address.setAddrMobile(addressJson.getString("addrMobile"));
			address.setAddrConsignee(addressJson.getString("addrConsignee"));
			address.setAddrStreet(addressJson.getString("addr"));
			order.setAddressInfo(address);
		}
		order.setUserId(result.getLong("userId"));
		order.setDeductionAndVoucherJointUse(result
				.getBoolean("deductionAndVoucherJointUse"));
		List<Deductions> listDeductions = new ArrayList<Deductions>();
		// Deductions read most fields strictly; only "isuse" is optional, defaulting to false.
		JSONArray deductions = result.getJSONArray("deductions");
		for (int i = 0; i < deductions.length(); i++) {
			JSONObject temp = deductions.getJSONObject(i);
			Deductions deduction = new Deductions();
			deduction.setId(temp.getLong("id"));
			deduction.setCode(temp.getString("code"));
			deduction.setEffectDate(temp.getString("effectDate"));
			deduction.setLostDate(temp.getString("lostDate"));
			deduction.setPar(temp.getDouble("par"));
			deduction.setPriceUsed(temp.getDouble("priceUsed"));
			deduction.setShopId(temp.getLong("shopId"));
			deduction.setShopLogo(temp.getString("shopLogo"));
			deduction.setShopName(temp.getString("shopName"));
			deduction.setSingle(temp.getBoolean("single"));
			deduction.setIsuse(JsonUtils.optBoolean(temp, "isuse", false));
			listDeductions.add(deduction);
		}
		order.setDeductions(listDeductions);
		ArrayList<Vouchers> listVouchers = new ArrayList<Vouchers>();
		// Unlike deductions, a voucher's par and priceUsed fall back to 0 when missing, while id,
		// code, dates and single stay required.
		JSONArray vouchers = result.getJSONArray("vouchers");
		for (int i = 0; i < vouchers.length(); i++) {
			JSONObject temp = vouchers.getJSONObject(i);
			Vouchers vouch = new Vouchers();
			vouch.setId(temp.getLong("id"));
			vouch.setCode(temp.getString("code"));
			vouch.setEffectDate(temp.getString("effectDate"));
			vouch.setLostDate(temp.getString("lostDate"));
			vouch.setPar(JsonUtils.optDouble(temp, "par", 0));
			vouch.setPriceUsed(JsonUtils.optDouble(temp, "priceUsed", 0));
			vouch.setSingle(temp.getBoolean("single"));
			listVouchers.add(vouch);
		}
		order.setVouchers(listVouchers);
		List<Product> list = new ArrayList<Product>();
		// The products array is required for every trade type, even type 6, which ignores its
		// contents except for the length check below.
		JSONArray products = result.getJSONArray("products");
		// Table fields are read only for trade type 8; other orders keep whatever defaults
		// OrderInfo gives tableId and tableCode.
		if(order.getTradeType()==8){
			order.setTableId(JsonUtils.optLong(result, "tableId", 0));
			order.setTableCode(JsonUtils.optString(result, "tableCode", placeholderString));
		}
		// For trade type 6 the product list is not taken from JSON: one Product with id 0, count 1
		// and the fixed name is created, priced at the order's totalMoney, e.g. totalMoney 58.5
		// gives a single line of 1 x 58.5.
		if (order.getTradeType() == 6) {
			Product product = new Product();
			product.setId(0);
			// The logo comes from the shop's logoId, read as a string, with placeholderString when
			// the key is absent.
			product.setLogo(JsonUtils.optString(shop, "logoId", placeholderString));
			product.setPrice(order.getTotalMoney());
			product.setCount(1);
			product.setName("快捷买单");
			list.add(product);
			// Only when exactly two product entries are present is the second entry's price stored
			// as undisMoney; one entry, or three or more, leave it unset.
			if (products.length() == 2) {
				JSONObject temp = products.getJSONObject(1);
				order.setUndisMoney(temp.getDouble("price"));
			}
		} else {
			for (int i = 0; i < products.length(); i++) {
				JSONObject temp = products.getJSONObject(i);
				Product product = new Product();
				product.setId(temp.getLong("id"));
				product.setPrice(temp.getDouble("price"));
				product.setCount(temp.getInt("count"));
				product.setName(temp.getString("name"));
				product.setLogo(temp.getString("logo"));
				list.add(product);
			}
		}
		order.setProducts(list);
		order.setHasShopCard(result.getBoolean("hasShopCard"));
		order.setUseShopCard(result.getBoolean("useShopCard"));
		ShopCard shopCard = new ShopCard();
		// shopCard and userPurse are both required objects, so a reply without them fails even
		// when hasShopCard or hasUserPurse is false.
		JSONObject shopCardJson = result.getJSONObject("shopCard");
		shopCard.setBalance(shopCardJson.getDouble("balance"));
		shopCard.setDiscount(shopCardJson.getDouble("discount"));
		shopCard.setId(shopCardJson.getLong("id"));
		shopCard.setLevel(shopCardJson.getInt("level"));
		order.setShopCard(shopCard);
		
		JSONObject userPurseJson = result.getJSONObject("userPurse");
		UserPurse userPurse=new UserPurse();
		userPurse.setBalance(userPurseJson.getDouble("balance"));
		userPurse.setDiscount(userPurseJson.getDouble("discount"));
		userPurse.setId(userPurseJson.getInt("id"));
		userPurse.setLevel(userPurseJson.getInt("level"));
		order.setUserPurse(userPurse);
		order.setHasUserPurse(result.getBoolean("hasUserPurse"));
		order.setUseUserPurse(result.getBoolean("useUserPurse"));
		
		// priceList is optional; when it is absent setTicketInfoDates is never called, so callers
		// must handle whatever OrderInfo holds by default.
		if(result.has("priceList")){
			JSONArray priceList=result.getJSONArray("priceList");
			List<TicketInfoDate> ticketInfoDates=new ArrayList<TicketInfoDate>();
			for (int i = 0; i < priceList.length(); i++) {
				JSONObject temp = priceList.getJSONObject(i);
				TicketInfoDate ticketInfoDate=new TicketInfoDate();
				// Each entry uses short keys: t becomes the date and p the price (both as long,
				// default 0), s becomes the sell flag (default false).
				ticketInfoDate.setDate(JsonUtils.optLong(temp, "t", 0));
				ticketInfoDate.setPrice(JsonUtils.optLong(temp, "p", 0));
				ticketInfoDate.setSell(JsonUtils.optBoolean(temp, "s", false));
				ticketInfoDates.add(ticketInfoDate);
			}
			order.setTicketInfoDates(ticketInfoDates);
		}
		return order;
	}

	/**
	 * Reads only the fields needed to track an order's state; everything else on the returned
	 * OrderInfo keeps its defaults.
	 */
	public static OrderInfo parseOrderStatus(JSONObject json)
			throws JSONException {
		OrderInfo order = new OrderInfo();
		JSONObject result = json.getJSONObject("result");
		order.setOrderStatus(result.getInt("state"));
		order.setStartAdv(JsonUtils.optBoolean(result, "isStartAdv", false));
		// isNull is true both when theCode is missing and when it is JSON null, so the code is
		// copied only when a real value is present.
		if (!result.isNull("theCode")) {
			order.setTheCode(result.getString("theCode"));
		}
		return order;
	}

	/**
	 * Converts result.list into summary OrderInfo objects; it reads fewer shop fields than the
	 * detail parse (adds icons, omits address, score and judge).
	 */
	public static List<OrderInfo> parseOrderList(JSONObject jsonObject)
			throws JSONException {
		JSONObject resultJson = jsonObject.getJSONObject("result");
		JSONArray orderList = resultJson.getJSONArray("list");
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		for (int i = 0; i < orderList.length(); i++) {
			JSONObject order = orderList.getJSONObject(i);
			OrderInfo temp = new OrderInfo();
			temp.setId(order.getLong("id"));
			temp.setCreateTime(order.getLong("createTime"));
			temp.setPayTiem(order.getString("payTime"));
			temp.setProductsCount(order.getInt("productsCount"));
			temp.setOrderStatus(order.getInt("state"));
			temp.setEvaluateState(order.getInt("evaluateState"));
			temp.setOrderStatusName(order.getString("stateName"));
			temp.setRefundState(order.getInt("refundState"));
			temp.setTotalMoney(order.getDouble("totalMoney"));
			temp.setPayMoney(order.getDouble("payMoney"));
			temp.setWay(order.getInt("way"));
			temp.setTradeType(JsonUtils.optInt(order, "tradeType", 0));
			temp.setRemark(order.getString("remark"));
			ShopInfo shopInfo = new ShopInfo();
			JSONObject shop = order.getJSONObject("shop");
			shopInfo.setId(shop.getLong("id"));
			shopInfo.setShopName(shop.getString("name"));
			shopInfo.setIcons(shop.getInt("icons"));
			shopInfo.setLogo(shop.getLong("logoId"));
			temp.setShopInfo(shopInfo);
			List<Product> products = new ArrayList<Product>();
			// Same type-6 rule as the detail parse, a single synthetic product priced at
			// totalMoney, but here the products array is not read at all, so it may be absent for
			// those orders.
			if (temp.getTradeType() == 6) {
				Product product = new Product();
				product.setId(0);
				product.setLogo(JsonUtils.optString(shop, "logoId", placeholderString));
				product.setPrice(temp.getTotalMoney());
				product.setCount(1);
				product.setName("快捷买单");
				products.add(product);
			} else {
				JSONArray productsJson = order.getJSONArray("products");
				for (int j = 0; j < productsJson.length(); j++) {
					JSONObject proJson = productsJson.getJSONObject(j);
					Product product = new Product();
					product.setId(proJson.getLong("id"));
					product.setLogo(proJson.getString("logo"));
					product.setPrice(proJson.getDouble("price"));
					product.setCount(proJson.getInt("count"));
					product.setName(proJson.getString("name"));
					products.add(product);
				}
			}
			temp.setProducts(products);
			list.add(temp);
		}
		return list;
	}

	/**
	 * Wraps the outcome of paying by shop card: balance, payMoney and orderId on the ShopCard,
	 * plus the deduction applied; every field except the deduction object itself uses a default.
	 */
	public static ShopCard parseShopCardDeduction(JSONObject jsonObject)
			throws JSONException {
		ShopCard shopCard = new ShopCard();
		JSONObject result = jsonObject.getJSONObject("result");
		shopCard.setBalance(JsonUtils.optDouble(result, "balance", 0));
		shopCard.setPayMoney(JsonUtils.optDouble(result, "payMoney", 0));
		shopCard.setOrderId(JsonUtils.optLong(result, "orderId", 0));
		// deduction is the one required key here; a reply without it throws JSONException even
		// though all of its fields are optional.
		JSONObject deductionJson = result.getJSONObject("deduction");
		Deductions deductions = new Deductions();
		deductions.setId(JsonUtils.optLong(deductionJson, "id", 0));
		// shopId is taken from the top-level result rather than from the deduction object.
		deductions.setShopId(JsonUtils.optLong(result, "shopId", 0));
		deductions.setShopName(JsonUtils.optString(deductionJson, "shopName", placeholderString));
		deductions.setPar(JsonUtils.optDouble(deductionJson, "par", 0));
		deductions.setPrice(JsonUtils.optDouble(deductionJson, "price", 0));
		deductions.setLostDate(JsonUtils.optString(deductionJson, "lostDate", placeholderString));
		deductions.setLostTime(JsonUtils.optLong(deductionJson, "lostTime", 0L));
		deductions.setEffectDate(JsonUtils.optString(deductionJson,"effectDate", placeholderString));
		deductions.setEffectTime(JsonUtils.optLong(deductionJson, "effectTime", 0L));
		shopCard.setDeduction(deductions);
		return shopCard;
	}

	/**
	 * Flattens a refund reply into one OrderRefund per detailsList entry; the order-level state
	 * and shop name are read once and copied onto every entry.
	 */
	public static List<OrderRefund> parseOrderRefunds(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		int state = result.getInt("state");
		String shopName = JsonUtils.optString(result, "shopName", placeholderString);
		JSONArray detailsList = result.getJSONArray("detailsList");
		List<OrderRefund> refunds = new ArrayList<OrderRefund>();
		for (int i = 0; i < detailsList.length(); i++) {
			JSONObject temp = detailsList.getJSONObject(i);
			OrderRefund refund = new OrderRefund();
			refund.setShopName(shopName);
			refund.setOrderState(state);
			refund.setId(temp.getLong("refundInfoLogId"));
			refund.setOrderId(temp.getLong("orderId"));
			refund.setRefundInfoType(temp.getInt("refundInfoType"));
			refund.setRefundInfoState(temp.getInt("refundInfoState"));
			refund.setRefundInfoMoney(temp.getDouble("refundInfoMoney"));
			refund.setRefundInfo(temp.getString("refundInfo"));
			refund.setRefundInfoReason(temp.getInt("refundInfoReason"));
			refund.setRefundInfoDesc(temp.getString("refundInfoDesc"));
			refund.setRefundInfoDatetime(temp.getLong("refundInfoDatetime"));
			// phoList is required on each entry; each photo is reduced to its phoId, so an empty
			// phoList gives an empty id list.
			JSONArray phoList = temp.getJSONArray("phoList");
			List<Long> pids = new ArrayList<Long>();
			for (int j = 0; j < phoList.length(); j++) {
				JSONObject phoJson = phoList.getJSONObject(j);
				pids.add(phoJson.getLong("phoId"));
			}
			refund.setPhotos(pids);
			refunds.add(refund);
		}
		return refunds;
	}

	/**
	 * Reads result.orderId, returning 0 as the fallback; the result object is looked up with a
	 * null default and handed to optLong as is.
	 */
	public static long parseOrderId(JSONObject result) {
		try {
			JSONObject obj = JsonUtils.optJSONObject(result, "result", null);
			return JsonUtils.optLong(obj, "orderId", 0);
		} catch (Exception e) {
			// The caught exception is rethrown unchanged, so callers see the same exception as
			// without the try block.
			throw e;
		}
	}
	/**
	 * Reads the coupon totals for an order preview into an OrderInfo; all five amounts are
	 * required doubles.
	 */
	public static OrderInfo parseCouponSummary(JSONObject json)throws JSONException {
		OrderInfo order = new OrderInfo();
		JSONObject result = json.getJSONObject("result");
		order.setMaxUseCashCoupon(result.getDouble("maxUseCashCoupon"));
		order.setCanUseCashCoupon(result.getDouble("canUseCashCoupon"));
		order.setReturnCashCoupon(result.getDouble("returnCashCoupon"));
		// Field names differ from the keys: discountMoney is stored as totalMoney and actualMoney
		// as payMoney, so callers read them through the usual order getters.
		order.setTotalMoney(result.getDouble("discountMoney"));
		order.setPayMoney(result.getDouble("actualMoney"));
		List<Deductions> listDeductions = new ArrayList<Deductions>();
		// Same deduction mapping as in parseOrderDetail, except "isuse" is not read, so it keeps
		// its default.
		JSONArray deductions = result.getJSONArray("deductions");
		for (int i = 0; i < deductions.length(); i++) {
			JSONObject temp = deductions.getJSONObject(i);
			Deductions deduction = new Deductions();
			deduction.setId(temp.getLong("id"));
			deduction.setCode(temp.getString("code"));
			deduction.setEffectDate(temp.getString("effectDate"));
			deduction.setLostDate(temp.getString("lostDate"));
			deduction.setPar(temp.getDouble("par"));
			deduction.setPriceUsed(temp.getDouble("priceUsed"));
			deduction.setShopId(temp.getLong("shopId"));
			deduction.setShopLogo(temp.getString("shopLogo"));
			deduction.setShopName(temp.getString("shopName"));
			deduction.setSingle(temp.getBoolean("single"));
			listDeductions.add(deduction);
		}
		order.setDeductions(listDeductions);
		return order;
	}
	/**
	 * Returns one TracesInfo carrying the carrier details, with the tracking steps as nested
	 * TracesInfo objects that hold only station and time.
	 */
	public static TracesInfo parseTraces(JSONObject json) throws JSONException{
		JSONObject result = json.getJSONObject("result");
		TracesInfo traces = new TracesInfo();
		traces.setComPhone(JsonUtils.optString(result, "comPhone", placeholderString));
		traces.setComName(JsonUtils.optString(result, "comName", placeholderString));
		traces.setBirdCode(JsonUtils.optString(result, "birdCode", placeholderString));
		traces.setLogisticCode(JsonUtils.optString(result, "logisticCode", placeholderString));
		// dataList is required even though every field inside it, and every carrier field above,
		// is optional with placeholderString as fallback.
		JSONArray dataJsonArray = result.getJSONArray("dataList");
		List<TracesInfo> dataList = new ArrayList<TracesInfo>();
		for (int i = 0; i < dataJsonArray.length(); i++) {
			JSONObject temp = dataJsonArray.getJSONObject(i);
			TracesInfo tra=new TracesInfo();
			tra.setAcceptStation(JsonUtils.optString(temp, "acceptStation", placeholderString));
			tra.setAcceptTime(JsonUtils.optString(temp, "acceptTime", placeholderString));
			dataList.add(tra);
		}
		// Steps keep the order of the JSON array; no sorting by acceptTime is done here.
		traces.setDataList(dataList);
		return traces;
	}
}
