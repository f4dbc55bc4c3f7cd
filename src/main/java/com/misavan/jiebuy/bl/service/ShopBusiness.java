/*
 * Turns shop, goods, favorite, order and appraisal requests into calls on a ShopApi instance and
 * passes each asynchronous result to a caller-supplied Android Handler as a Message. Each public
 * loader builds a one-off callback and then attaches signed parameters before issuing the call.
 * Those parameters come from the inherited buildSignRequest or buildSignParams, or from buildSign
 * paired with a freshly captured timestamp. List results arrive in a Bundle under "datalist",
 * sometimes with "hasNext" or "dataparams", while single results and error text arrive in
 * Message.obj, with Message.what telling the cases apart. Favorite changes also update the id list
 * kept in userStore, and the cart methods work on the CartManager singleton instead of the
 * network.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.ShopApi;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.TicketInfo;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager;
import com.misavan.jiebuy.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopBusiness extends BaseService {

	/**
	 * One API client per service instance; every request below goes through it.
	 */
	private ShopApi api = new ShopApi();

	/**
	 * Reports a shop visit with a count; when userStore says no one is logged in, nothing is sent
	 * and no callback exists.
	 */
	public void markVisit(Context context, long shopId, int count) {
		if (userStore.isLoggedIn(context)) {
			this.api.addVisit(this.buildSignParams(context, true), shopId,
					count);
		}
	}

	/**
	 * Success is judged by a non-null list rather than by code. An empty list still yields what
	 * 1000002, with the list under "datalist" and the statistics under "dataparams"; a null list
	 * yields 1000003 with the message text in obj.
	 */
	public void loadAppraises(final Handler handler, long shopId, int appraiseType, int page, int pageSize, int order, int filterType) {
		ApiCallbacks.AppraiseListCallback callback = new ApiCallbacks.AppraiseListCallback() {

			@Override
			public void onAppraiseList(int code, String msg,
					List<AppraiseInfo> appraiseInfoList, AppraiseInfo.Statistics statistics) {
				Message message = new Message();
				if (appraiseInfoList != null) {
					Bundle bundle = new Bundle();
					// The cast requires the list to be an ArrayList at runtime, otherwise a
					// ClassCastException is thrown inside the callback.
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) appraiseInfoList);
					bundle.putSerializable("dataparams", statistics);
					message.setData(bundle);

					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}

				// The handler is used without a null check, so callers of this method must pass
				// one.
				handler.sendMessage(message);
			}
		};

		this.api.getAppraiseList(shopId, appraiseType, page, pageSize, order, filterType, callback);
	}

	/**
	 * Loads shops around a coordinate via getSignShopList; the Bundle also carries "hasNext",
	 * copied from isCanLoading, so the caller can decide whether to request more.
	 */
	public void loadShopsByArea(final Handler handler, Context context, double x, double y, int maxDis, int order, int limit) {
		ApiCallbacks.ShopListPagingCallback callback = new ApiCallbacks.ShopListPagingCallback() {

			@Override
			public void onShopListPaging(int code, String msg,
					boolean isCanLoading, List<ShopInfo> shopList) {
				Message message = new Message();
				if (shopList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (java.util.ArrayList<? extends Serializable>) shopList);
					bundle.putBoolean("hasNext", isCanLoading);
					message.setData(bundle);

					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}

				handler.sendMessage(message);
			}
		};

		// Signed base parameters come first and the filters are layered on top; x, y, maxDis,
		// order and limit are primitives, so all five are always sent.
		RequestParams requestParams = buildSignRequest(context, true);
		requestParams.putIfNotNull("x", x);
		requestParams.putIfNotNull("y", y);
		requestParams.putIfNotNull("maxDis", maxDis);// 距离
		requestParams.putIfNotNull("order", order);
		requestParams.putIfNotNull("limit", limit);
		this.api.getSignShopList(requestParams, callback);
	}

	/**
	 * Unlike the other list loaders it takes no Context and sends no signed parameters; every
	 * filter, including userId, is passed straight to ShopApi.searchShops.
	 */
	public void searchShops(Handler handler, String shopName,
			String categoryCode, long activityId, int flag, double x, double y,
			int maxDis, int order, int limit, String areaCode, long userId) {
		ApiCallbacks.ShopListPagingCallback callback = new ApiCallbacks.ShopListPagingCallback() {

			@Override
			public void onShopListPaging(int code, String msg,
					boolean isCanLoading, List<ShopInfo> shopInfoList) {
				Message message = new Message();
				if (shopInfoList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) shopInfoList);
					bundle.putBoolean("hasNext", isCanLoading);
					message.setData(bundle);

					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}

				handler.sendMessage(message);
			}
		};

		this.api.searchShops(shopName, categoryCode, activityId, flag, x, y,
				maxDis, order, limit, areaCode, userId, callback);
	}

	/**
	 * Same message shape as loadShopsByArea, but it calls queryShopListWithFlag and accepts a null
	 * handler, in which case the result is dropped.
	 */
	public void loadShopsByOrder(final Handler handler, Context context, int order, double x, double y,
			int maxDis) {
		ApiCallbacks.ShopListPagingCallback callback = new ApiCallbacks.ShopListPagingCallback() {

			@Override
			public void onShopListPaging(int code, String msg, boolean isCanLoading,
					List<ShopInfo> shopList) {
				Message message = new Message();
				if (shopList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (java.util.ArrayList<? extends Serializable>) shopList);
					bundle.putBoolean("hasNext", isCanLoading);
					message.setData(bundle);

					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		RequestParams requestParams = buildSignRequest(context, true);
		requestParams.putIfNotNull("x", x);
		requestParams.putIfNotNull("y", y);
		requestParams.putIfNotNull("maxDis", maxDis);// 距离
		requestParams.putIfNotNull("order", order);
		// The limit is fixed at 50 for every caller; this method has no limit parameter.
		requestParams.putIfNotNull("limit", 50);
		this.api.queryShopListWithFlag(requestParams, callback);
	}

	/**
	 * Loads a page of the user's favorite shops; the Bundle carries only "datalist", with no
	 * "hasNext" flag.
	 */
	public void loadFavoriteShops(final Handler handler, Context context, int page,
			int pageSize) {
		ApiCallbacks.NearbyShopListCallback callback = new ApiCallbacks.NearbyShopListCallback() {

			@Override
			public void onNearbyShopList(int code, String msg,
					List<ShopInfo> shopInfoList) {
				Message message = new Message();
				if (shopInfoList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) shopInfoList);
					message.setData(bundle);

					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}

				handler.sendMessage(message);
			}
		};

		// One timestamp is captured and used both as the request value and as input to buildSign,
		// so the two agree; this path relies on userStore.getUser returning a user.
		final long timestamp = System.currentTimeMillis();
		this.api.getCollectShops(
				userStore.getUser(context).getId(), timestamp,
				buildSign(context, timestamp), page, pageSize, callback);
	}

	/**
	 * Loads goods for two category codes together with statistics, reported in the same shape as
	 * loadAppraises: "datalist" plus "dataparams".
	 */
	public void loadGoods(final Handler handler, Context context, int categoryCode, int categoryCode2,
			int page, int pageSize) {
		ApiCallbacks.GoodsStatisticsCallback callback = new ApiCallbacks.GoodsStatisticsCallback() {

			@Override
			public void onGoodsStatistics(int code, String msg, GoodsInfo.Statistics statistics,
					List<GoodsInfo> goodsInfoList) {
				Message message = new Message();
				if (goodsInfoList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) goodsInfoList);
					bundle.putSerializable("dataparams", statistics);
					message.setData(bundle);

					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}

				handler.sendMessage(message);
			}
		};

		this.api.getCollectGoods(this.buildSignParams(context, true), categoryCode, categoryCode2, page, pageSize, callback);
	}

	/**
	 * Creates an order through createTouchOrder. Code 0 yields what 0 with the long total boxed
	 * into obj; any other code yields what -1 with the message text.
	 */
	public void submitOrder(final Handler handler, Context context, int queueType, long queueId, long shopId, String essay) {
		ApiCallbacks.TotalCallback callback = new ApiCallbacks.TotalCallback() {

			@Override
			public void onTotal(int code, String msg, long total) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.obj = total;
					message.what = 0;
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		RequestParams param = this.buildSignRequest(context, true);
		// The arguments go out under different keys: queueType as "isSeller", queueId as "tableId"
		// and essay as "products".
		param.putIfNotNull("isSeller", queueType);
		param.putIfNotNull("tableId", queueId);
		param.putIfNotNull("shopId", shopId);
		param.putIfNotNull("products", essay);
		this.api.createTouchOrder(param, callback);
	}

	/**
	 * Sends a complaint about a shop; the handler gets only what 0 on code 0, or -1 with the
	 * message text, and no payload.
	 */
	public void submitFeedback(final Handler handler, Context context, int type, String content, long shopId) {
		ApiCallbacks.StatusCallback callback = new ApiCallbacks.StatusCallback() {

			@Override
			public void onStatus(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.what = 0;
				}

				handler.sendMessage(message);
			}
		};

		// Parameters here are a plain Map from buildSignParams, so put is used directly rather
		// than putIfNotNull.
		Map<String, Object> param = this.buildSignParams(context, true);
		param.put("type", type);
		param.put("content", content);
		param.put("shopId", shopId);
		this.api.complainShop(param, callback);
	}

	/**
	 * Adds a shop to favorites on the server. On code 0 the local favorite id list is updated
	 * before the handler is notified, so a handler reading userStore already sees the change.
	 */
	public void favorite(final Handler handler, Context context, final long shopId) {
		ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {

			@Override
			public void onError(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.what = 0;
					toggleFavorite(shopId, true);
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		final long timestamp = System.currentTimeMillis();
		this.api.collectShop(userStore.getUser(context).getId(),
				timestamp, this.buildSign(context, timestamp), shopId, callback);
	}

	/**
	 * Success uses what 2000007 with the ShopInfo in obj, and failure uses 2000008 with the
	 * message; these differ from the 0/-1 pair used by other methods.
	 */
	public void loadShopDetail(final Handler handler, Context context,
			long shopId, double x, double y) {
		ApiCallbacks.ShopCallback callback = new ApiCallbacks.ShopCallback() {

			@Override
			public void onShop(int code, String msg, ShopInfo shopInfo) {
				Message message = new Message();
				message.what = 2000008;
				message.obj = msg;
				if (code == 0) {
					message.obj = shopInfo;
					message.what = 2000007;
				}

				handler.sendMessage(message);
			}
		};

		this.api.getShop(shopId, x, y, callback);
	}

	/**
	 * Fetches an int count via getAppraiseCount, which takes the callback before the params;
	 * orderBy is sent under the key "statistics".
	 */
	public void loadShopStatistic(final Handler handler, Context context, long shopId, int orderBy) {
		ApiCallbacks.IntResultCallback callback = new ApiCallbacks.IntResultCallback() {

			@Override
			public void onIntResult(int code, String msg, int result) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.obj = result;
					message.what = 0;
				}
				handler.sendMessage(message);
			}
		};

		Map<String, Object> params = this.buildSignParams(context, true);
		params.put("shopId", shopId);
		params.put("statistics", orderBy);
		this.api.getAppraiseCount(callback, params);
	}

	/**
	 * Fetches a List<Long> through getShopPhotos. On code 0 obj holds that list; otherwise obj
	 * holds the message text and what is -1.
	 */
	public void loadFavoriteIds(final Handler handler, Context context, long shopId, int categoryCode, int pageSize) {
		ApiCallbacks.IdsCallback callback = new ApiCallbacks.IdsCallback() {

			@Override
			public void onIds(int code, String msg, List<Long> idList) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.obj = idList;
					message.what = 0;
				}

				handler.sendMessage(message);
			}
		};

		this.api.getShopPhotos(shopId, categoryCode, pageSize, callback);
	}

	/**
	 * Keeps a duplicate-free list of favorite shop ids in userStore. Example: with stored [5, 9],
	 * collecting 9 leaves [5, 9] and un-collecting 9 saves [5]. A null stored list starts empty,
	 * so un-collecting then saves an empty list.
	 */
	private void toggleFavorite(long shopId, boolean isCollect) {
		List<Long> favorites = userStore.getFavoriteIds();
		if (favorites == null) {
			favorites = new ArrayList<Long>();
		}

		if (isCollect) {
			if (!favorites.contains(shopId)) {
				favorites.add(shopId);
			}
		} else {
			if (favorites.contains(shopId)) {
				// Boxing to Long makes this remove the element equal to shopId rather than an
				// element by index.
				favorites.remove(Long.valueOf(shopId));
			}
		}

		// The list is written back in every case, even when nothing changed.
		userStore.saveFavoriteIds(favorites);
	}

	/**
	 * Loads a shop's menu. With a user in userStore the request carries that user's id, the
	 * timestamp and the signature; otherwise the second branch sends zero for both id and
	 * timestamp.
	 */
	public void loadMenus(final Handler handler, Context context, long shopId, long userId, int categoryCode, int pageSize) {
		ApiCallbacks.MenuListCallback callback = new ApiCallbacks.MenuListCallback() {

			@Override
			public void onMenuList(int code, String msg, List<MenuInfo> menuInfoList) {
				Message message = new Message();
				if (menuInfoList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) menuInfoList);
					message.setData(bundle);

					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}

				handler.sendMessage(message);
			}
		};

		final long timestamp = System.currentTimeMillis();
		if (userStore.getUser(context) != null) {
			this.api.getMenuList(userStore.getUser(context).getId(), timestamp,
					this.buildSign(context, timestamp), shopId, userId, categoryCode, pageSize, callback);
		} else {
			// no user: request without credentials
			this.api.getMenuList(0l, 0l, "", shopId, userId, categoryCode,
					pageSize, callback);
		}
	}

	/**
	 * Activity shop lists report with what 1000008/1000009 instead of 1000002/1000003, so a
	 * handler shared with other loaders can tell these replies apart.
	 */
	public void loadActivityShops(final Handler handler, Context context, String areaCode,
			double x, double y, int limit, int maxDis, long activityId) {
		ApiCallbacks.ShopListPagingCallback callback = new ApiCallbacks.ShopListPagingCallback() {

			@Override
			public void onShopListPaging(int code, String msg,
					boolean isCanLoading, List<ShopInfo> shopList) {
				Message message = new Message();
				if (shopList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) shopList);
					bundle.putBoolean("hasNext", isCanLoading);
					message.setData(bundle);

					message.what = 1000008;
				} else {
					message.obj = msg;
					message.what = 1000009;
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		RequestParams requestParams = buildSignRequest(context, true);
		requestParams.putIfNotNull("x", x);
		requestParams.putIfNotNull("y", y);
		requestParams.putIfNotNull("maxDis", maxDis);// 距离
		// areaCode is sent only when non-empty and activityId only when non-zero; x, y, maxDis and
		// limit are always sent.
		if (!CommonUtils.isEmpty(areaCode)) {
			requestParams.putIfNotNull("areaCode", areaCode);
		}
		requestParams.putIfNotNull("limit", limit);
		if (activityId != 0) {
			requestParams.putIfNotNull("activityId", activityId);
		}
		this.api.getShopList(requestParams, callback);
	}

	/**
	 * Home shop list by area and coordinates; dis and maxDis go as separate arguments to
	 * getHomeShopList, and no signed parameters are built.
	 */
	public void loadShopsNear(final Handler handler, String areaCode, double x,
			double y, int dis, int maxDis) {
		ApiCallbacks.ShopListPagingCallback callback = new ApiCallbacks.ShopListPagingCallback() {

			@Override
			public void onShopListPaging(int code, String msg,
					boolean isCanLoading, List<ShopInfo> shopInfoList) {
				Message message = new Message();
				if (shopInfoList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) shopInfoList);
					bundle.putBoolean("hasNext", isCanLoading);
					message.setData(bundle);

					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}

				handler.sendMessage(message);
			}
		};

		this.api.getHomeShopList(areaCode, x, y, dis, maxDis, callback);
	}

	/**
	 * Works only on the local CartManager singleton: the count for this goods id is decremented
	 * first, then the stored entry is refreshed with the passed object.
	 */
	public void replaceCartItem(GoodsInfo goods) {
		CartManager.getInstance().decreaseCount(goods.getId());
		CartManager.getInstance().refreshGoods(goods);
	}

	/**
	 * Refuses to add when one more unit would exceed stock. Example: stock 3 with 3 already in the
	 * cart gives 3 + 1 > 3, so a stock-shortage toast is shown and false is returned. With 2 in
	 * the cart it adds the item, saves the goods and returns true.
	 */
	public boolean addToCart(Context context, GoodsInfo goods) {
		if (CartManager.getInstance().getGoodsCount(goods.getId()) + 1 > goods.getStock()) {
			CommonUtils.showToastIfNotEmpty(context.getApplicationContext(),
					"库存不足");
			return false;
		} else {
			CartManager.getInstance().addToCart(goods);
			CartManager.getInstance().saveGoods(goods);
			return true;
		}
	}

	/**
	 * Mirror of favorite: on code 0 the id is removed from the local list, and the handler
	 * receives what 2000001 rather than 0.
	 */
	public void removeFavorite(final Handler handler, Context context,
			final long shopId) {
		ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {

			@Override
			public void onError(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.what = 2000001;
					toggleFavorite(shopId, false);
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		final long timestamp = System.currentTimeMillis();
		this.api.removeCollectShop(userStore.getUser(context).getId(),
				timestamp, this.buildSign(context, timestamp), shopId, callback);
	}

	/**
	 * Loads a page of tickets for a shop without signed parameters; only "datalist" is put in the
	 * Bundle.
	 */
	public void loadTickets(final Handler handler, Context context,
			long shopId, int page, int pageSize) {
		ApiCallbacks.TicketListCallback callback = new ApiCallbacks.TicketListCallback() {

			@Override
			public void onTicketList(int code, String msg,
					List<TicketInfo> ticketInfoList) {
				Message message = new Message();
				if (ticketInfoList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) ticketInfoList);
					message.setData(bundle);

					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}

				handler.sendMessage(message);
			}
		};

		this.api.getTicketList(shopId, page, pageSize, callback);
	}

	/**
	 * Sends orderId through ShopApi.collectGoods with the user's id and a timestamp-based
	 * signature. On code 0, obj is set back to orderId so the handler knows which order the reply
	 * concerns.
	 */
	public void cancelOrder(final Handler handler, Context context,
			final long orderId) {
		ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {

			@Override
			public void onError(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.obj = orderId;
					message.what = 0;
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		final long timestamp = System.currentTimeMillis();
		this.api.collectGoods(userStore.getUser(context).getId(), timestamp,
				this.buildSign(context, timestamp), orderId, callback);
	}

	/**
	 * Same shape as cancelOrder, but it calls removeCollectGoods and reports success as what
	 * 2000001 with orderId in obj.
	 */
	public void confirmOrder(final Handler handler, Context context,
			final long orderId) {
		ApiCallbacks.ErrorCallback callback
				= new ApiCallbacks.ErrorCallback() {

			@Override
			public void onError(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.obj = orderId;
					message.what = 2000001;
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		final long timestamp = System.currentTimeMillis();
		this.api.removeCollectGoods(userStore.getUser(context).getId(),
				timestamp, this.buildSign(context, timestamp), orderId, callback);

	}

	/**
	 * Fetches one goods record; the shopId argument is sent under the key "id".
	 */
	public void loadGoodsDetail(final Handler handler, Context context,
			long shopId) {
		ApiCallbacks.GoodsCallback callback
				= new ApiCallbacks.GoodsCallback() {

			@Override
			public void onGoods(int code, String msg, GoodsInfo goods) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.obj = goods;
					message.what = 0;
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		RequestParams param = this.buildSignRequest(context, true);
		param.putIfNotNull("id", shopId);
		this.api.getGoodsInfo(param, callback);
	}

	/**
	 * Sends shopId through requestCameraSetup; only what 0 or -1 comes back, and obj keeps the
	 * message text on both paths.
	 */
	public void followShop(final Handler handler, Context context,
			long shopId) {
		ApiCallbacks.ErrorCallback callback
				= new ApiCallbacks.ErrorCallback() {

			@Override
			public void onError(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.what = 0;
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		RequestParams param = this.buildSignRequest(context, true);
		param.putIfNotNull("shopId", shopId);
		this.api.requestCameraSetup(param, callback);
	}

	/**
	 * Loads appointment history. On success the Bundle carries the list and the requested shopId,
	 * with what 2000012; otherwise what is 2000011 with the message.
	 */
	public void loadAppointments(final Handler handler, Context context,
			final long shopId) {
		ApiCallbacks.AppointmentHistoryCallback callback
				= new ApiCallbacks.AppointmentHistoryCallback() {

			@Override
			public void onAppointmentHistory(int code, String msg,
					List<AppointmentInfo> appointmentInfoList) {
				Message message = new Message();
				if (appointmentInfoList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) appointmentInfoList);
					message.setData(bundle);
					bundle.putLong("shopId", shopId);

					message.what = 2000012;
				} else {
					message.obj = msg;
					message.what = 2000011;
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		RequestParams param = this.buildSignRequest(context, true);
		param.putIfNotNull("shopId", shopId);
		this.api.getAppointmentList(param, callback);
	}
}
