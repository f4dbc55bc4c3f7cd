/*
 * Wraps the shop-related server endpoints. Each public method builds a parameter map, or takes a
 * RequestParams from the caller, and posts it through HttpRequests.post. It then turns the
 * WSReturn handed to an anonymous WSReturnCallback into a call on the matching ApiCallbacks
 * listener. Every handler starts from code -10 with a network-error message for when no WSReturn
 * arrives, copies the server's code and errMsg when one does, and parses rootObject only on code
 * 0. A parse exception is logged and reported as -11 with a server-error message. The methods
 * share no state, so they can be called in any order, and optional arguments are dropped when they
 * hold a per-method sentinel.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.logic.ApiCallbacks.AppointmentHistoryCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.AppraiseListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.ErrorCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.GoodsCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.GoodsStatisticsCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.IdsCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.IntResultCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.MenuListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.NearbyShopListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.ShopCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.ShopListPagingCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.StatusCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.StringListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.TicketListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.TotalCallback;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.TicketInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.data.parser.ActivityJsonParser;
import com.misavan.jiebuy.data.parser.ResultParser;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Holds no fields. Every method builds its request on its own, issues one POST and, except
 * addVisit, reports back only through the callback argument.
 */
public class ShopApi extends BaseApi {

	/**
	 * Sends only the limit count and delivers the parsed text list. results stays null unless the
	 * server code is 0 and parseTexts succeeds.
	 */
	public void getHotList(int limit, final StringListCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/search/query_hotlist.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				// These defaults cover a null wsr, which this code treats as no response from the
				// network. Both are overwritten as soon as a WSReturn arrives.
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<String> results = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					// Parsing is attempted only on code 0. Any other server code is passed through
					// with the server's own errMsg and a null list.
					if (code == 0) {
						try {
							results = ResultParser.parseTexts(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				// The callback runs exactly once per delivered response, and it is invoked without
				// a null check, so the caller must supply one.
				callback.onStringList(code, msg, results);
			}
		});
	}
	
	/**
	 * x and y are always sent. Unlike getHomeShopList and searchShops, there is no -1 sentinel
	 * here to leave the position out.
	 */
	public void getShop(long id, double x, double y, final ShopCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("x", x);
		params.put("y", y);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/query.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				ShopInfo detail = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							detail = ResultParser.parseShopDetail(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onShop(code, msg, detail);
			}
		});
	}
	
	/**
	 * statistics, photoCount and level are optional filters, and passing -1 leaves that key out.
	 * For example, shopId 5, statistics -1, photoCount 1, level -1, start 0, limit 20 sends only
	 * shopId, photoCount, start and limit.
	 */
	public void getAppraiseList(long shopId, int statistics, int photoCount, int level, int start, int limit, final AppraiseListCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shopId", shopId);
		if (statistics != -1) {
			params.put("statistics", statistics);
		}
		if (photoCount != -1) {
			params.put("photoCount", photoCount);
		}
		if (level != -1) {
			params.put("level", level);
		}
		params.put("start", start);
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/evaluate/query_list.json", params, new WSReturnCallback() {
			
			@Override
			public void onResult(WSReturn wsr) {
				// code and msg get no defaults here because both branches below assign them.
				// Java's definite-assignment check guarantees they are set before the callback.
				int code;
				String msg;
				List<AppraiseInfo> appraises = null;
				AppraiseInfo.Statistics statistics = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							// The list is parsed before the statistics. If parseAppraiseStatistics
							// throws, the callback receives code -11 together with a non-null
							// appraises list and null statistics.
							appraises = ResultParser.parseAppraises(wsr.rootObject);
							statistics = ResultParser.parseAppraiseStatistics(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				} else {
					code = -10;
					msg = "网络异常，请检查网络";
				}
				callback.onAppraiseList(code, msg, appraises, statistics);
			}
		});
	}

	/**
	 * Delivers only photo ids, read by parseTopIds, one page at a time as chosen by start and
	 * limit.
	 */
	public void getShopPhotos(long id, int start, int limit, final IdsCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("start", start);
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/photo/query_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<Long> ids = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							ids = ResultParser.parseTopIds(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onIds(code, msg, ids);
			}
		});
	}

	public void getTicketList(long shopId, int start, int limit, final TicketListCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shopId", shopId);
		params.put("start", start);
		params.put("limit", limit);
		// state is fixed at 1 for every ticket request, so callers cannot ask for another state
		// through this method.
		params.put("state", 1);
		HttpRequests.post("http://203.0.113.10:8080/api/product/query_list.json", params, new WSReturnCallback() {
			
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<TicketInfo> results = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							results = ResultParser.parseTickets(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onTicketList(code, msg, results);
			}
		});
	}
	
	/**
	 * userId, time and sign are forwarded unchanged. The response is parsed as shop summaries and
	 * delivered through the nearby-shop callback type.
	 */
	public void getCollectShops(long userId, long time, String sign, int start, int limit, final NearbyShopListCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		params.put("start", start);
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/query_collect.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<ShopInfo> results = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							results = ResultParser.parseShopSummaries(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onNearbyShopList(code, msg, results);
			}
		});
	}
	
	/**
	 * A userId of 0 sends the request without userId, time and sign, so those three travel
	 * together or not at all. A classifyId of -1 omits the category filter. For example, userId 0,
	 * shopId 9, classifyId -1, start 0, limit 10 sends only shopId, start and limit.
	 */
	public void getMenuList(long userId, long time, String sign, long shopId, long classifyId, int start, int limit, final MenuListCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (userId != 0) {
			params.put("userId", userId);
			params.put("time", time);
			params.put("sign", sign);
		}
		params.put("shopId", shopId);
		if (classifyId != -1) {
			params.put("classifyId", classifyId);
		}
		params.put("start", start);
		params.put("limit", limit);
		
		HttpRequests.post("http://203.0.113.10:8080/api/shop/product/query_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<MenuInfo> results = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							results = ResultParser.parseMenus(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onMenuList(code, msg, results);
			}
		});
	}

	/**
	 * The outcome goes through onError even on success, so callers must test for code 0 rather
	 * than treat any onError call as a failure.
	 */
	public void collectShop(long userId, long time, String sign, long id, final ErrorCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		params.put("id", id);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/collect.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * Posts the caller's map unchanged to the same endpoint getAppraiseList uses, but reads only
	 * the total through getAppraiseTotal. count stays 0 whenever no total was parsed.
	 */
	public void getAppraiseCount(final IntResultCallback callback, Map<String, Object> params) {
		HttpRequests.post("http://203.0.113.10:8080/api/evaluate/query_list.json", params, new WSReturnCallback() {
			
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				int count = 0;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							count = ResultParser.getAppraiseTotal(wsr.rootObject);
						} catch (JSONException e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onIntResult(code, msg, count);
			}
		});
	}

	/**
	 * Takes fully built RequestParams, so filtering and paging are the caller's job. It shares its
	 * endpoint and response handling with searchShops and queryShopListWithFlag.
	 */
	public void getShopList(RequestParams params, final ShopListPagingCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/shop/query_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				boolean hasNext = false;
				List<ShopInfo> shops = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							// hasNext is read before the shops are parsed. A failure in parseShops
							// can therefore yield code -11 with hasNext already true and shops
							// null, so callers should check code before paging further.
							hasNext = ResultParser.isHasNext(wsr.rootObject);
							shops = ResultParser.parseShops(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onShopListPaging(code, msg, hasNext, shops);
			}
		});
	}
	
	/**
	 * The one method here that checks for a null callback. Passing null lets the request be sent
	 * without any result being reported.
	 */
	public void requestCameraSetup(RequestParams params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/shop/camera_setup_req.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				if (callback != null) {
					callback.onError(code, msg);
				}
			}
		});
	}

	/**
	 * Fetches one product detail by whatever the RequestParams carry. goods stays null on any
	 * non-zero code or parse failure.
	 */
	public void getGoodsInfo(RequestParams params, final GoodsCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/product/query.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				GoodsInfo goods = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							goods = ResultParser.parseGoodsDetail(wsr.rootObject);
						} catch (JSONException e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onGoods(code, msg, goods);
			}
		});
	}
	
	/**
	 * The created id is delivered through onTotal as a long. It stays 0 when nothing was parsed,
	 * so a 0 id is meaningful only together with code.
	 */
	public void createTouchOrder(RequestParams params, final TotalCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/touchorder/create_touch_order.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				long id = 0;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							id = ResultParser.parseTouchId(wsr.rootObject);
						} catch (JSONException e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onTotal(code, msg, id);
			}
		});
	}

	/**
	 * Unlike the rest of this class, the response is parsed by ActivityJsonParser.parseSignList
	 * rather than ResultParser.
	 */
	public void getAppointmentList(RequestParams params, final AppointmentHistoryCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/shop/query_signlist_byshop.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<AppointmentInfo> results = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							results = ActivityJsonParser.parseSignList(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onAppointmentHistory(code, msg, results);
			}
		});
	}

	/**
	 * areaCode is sent only when CommonUtils.isEmpty says it is not empty. x and y are each
	 * dropped when exactly -1, checked separately, so one can be sent without the other. A real
	 * coordinate of -1.0 cannot be requested.
	 */
	public void getHomeShopList(String areaCode, double x, double y, int start, int limit, final ShopListPagingCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (!CommonUtils.isEmpty(areaCode)) {
			params.put("areaCode", areaCode);
		}
		if (x != -1) {
			params.put("x", x);
		}
		if (y != -1) {
			params.put("y", y);
		}
		params.put("start", start);
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/query_list_forhome.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				boolean hasNext = false;
				List<ShopInfo> shops = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							hasNext = ResultParser.isHasNext(wsr.rootObject);
							shops = ResultParser.parseShops(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onShopListPaging(code, msg, hasNext, shops);
			}
		});
	}
	
	/**
	 * Only start and limit are always sent. Every other argument is an optional filter, left out
	 * when it holds its sentinel: -1 for numbers, empty for strings, and a non-positive busiCode.
	 */
	public void searchShops(String hardEquiId,String area, long industry, int icons, double x, double y, int order, int start, int limit, String searchVal, long busiCode, final ShopListPagingCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// busiCode takes precedence over area, and the two are never sent together. A busiCode of
		// 12 sends busiCode and ignores area, while a busiCode of 0 or below sends area instead,
		// if it is not empty.
		if (busiCode > 0) {
			params.put("busiCode", busiCode);
		} else if (!CommonUtils.isEmpty(area)) {
			params.put("area", area);
		}
		if (industry != -1) {
			params.put("industry", industry);
		}
		if (icons != -1) {
			params.put("icons", icons);
		}
		if (x != -1) {
			params.put("x", x);
		}
		if (y != -1) {
			params.put("y", y);
		}
		if (order != -1) {
			params.put("order", order);
		}
		if (!CommonUtils.isEmpty(searchVal)) {
			params.put("searchVal", searchVal);
		}
		if (!CommonUtils.isEmpty(hardEquiId)) {
			params.put("hardEquiId", hardEquiId);
		}
		params.put("start", start);
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/query_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				boolean hasNext = false;
				List<ShopInfo> shops = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							hasNext = ResultParser.isHasNext(wsr.rootObject);
							shops = ResultParser.parseShops(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onShopListPaging(code, msg, hasNext, shops);
			}
		});
	}

	/**
	 * Writes statistics, state, start and limit directly into the map the caller passes, so that
	 * map is changed and keeps these keys afterwards. statistics and state are left out when they
	 * are -1.
	 */
	public void getCollectGoods(Map<String, Object> params, int statistics, int state, int start, int limit, final GoodsStatisticsCallback callback) {
		if (statistics != -1) {
			params.put("statistics", statistics);
		}
		if (state != -1) {
			params.put("state", state);
		}
		params.put("start", start);
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/product/query_collect.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				// This local statistics shadows the method parameter of the same name. Inside
				// onResult it refers to the parsed GoodsInfo.Statistics, not the request filter.
				GoodsInfo.Statistics statistics = null;
				List<GoodsInfo> results = null;
				int code;
				String msg;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							// Statistics are parsed before the goods list. A failure in parseGoods
							// therefore reports -11 with statistics present and results null.
							statistics = ResultParser.parseGoodsStatistics(wsr.rootObject);
							results = ResultParser.parseGoods(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				} else {
					code = -10;
					msg = "网络异常，请检查网络";
				}
				callback.onGoodsStatistics(code, msg, statistics, results);
			}
		});
	}

	/**
	 * Adds id and type to the caller's map and posts it with a null WSReturnCallback. No result or
	 * error ever reaches the caller.
	 */
	public void addVisit(Map<String, Object> params, long id, int type) {
		params.put("id", id);
		params.put("type", type);
		HttpRequests.post("http://203.0.113.10:8080/api/me/visit/add.json", params, null);
	}
	
	/**
	 * The caller's map is posted as is. Only a code and message come back, through onStatus, with
	 * the network default used when wsr is null.
	 */
	public void complainShop(Map<String, Object> params, final StatusCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/examine/complain_shop.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onStatus(code, msg);
			}
		});
	}

	/**
	 * Counterpart of collectShop on the remove endpoint, with the same four parameters. Code 0
	 * arriving through onError is the success case.
	 */
	public void removeCollectShop(long userId, long time, String sign, long id, final ErrorCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		params.put("id", id);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/remove_collect.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * Same endpoint and handling as getShopList, including hasNext being read before parseShops.
	 * Anything that sets its request apart has to come from the supplied RequestParams.
	 */
	public void queryShopListWithFlag(RequestParams params, final ShopListPagingCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/shop/query_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				boolean hasNext = false;
				List<ShopInfo> shops = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							hasNext = ResultParser.isHasNext(wsr.rootObject);
							shops = ResultParser.parseShops(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onShopListPaging(code, msg, hasNext, shops);
			}
		});
	}

	/**
	 * Same four parameters and onError reporting as collectShop, sent to the product collect
	 * endpoint with id as the single target.
	 */
	public void collectGoods(long userId, long time, String sign, long id, final ErrorCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		params.put("id", id);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/product/collect.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}

	/**
	 * Parses results with parseNearbyShops instead of parseShops, so the ShopInfo objects come
	 * from the nearby-shop parser. hasNext is still read first, as in getShopList.
	 */
	public void getSignShopList(RequestParams params, final ShopListPagingCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/shop/query_list_forsign.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				boolean hasNext = false;
				List<ShopInfo> shops = null;
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if (code == 0) {
						try {
							hasNext = ResultParser.isHasNext(wsr.rootObject);
							shops = ResultParser.parseNearbyShops(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onShopListPaging(code, msg, hasNext, shops);
			}
		});
	}

	/**
	 * Counterpart of collectGoods on the product remove endpoint. Code 0 arriving through onError
	 * is the success outcome, and -10 means no WSReturn came back.
	 */
	public void removeCollectGoods(long userId, long time, String sign, long id, final ErrorCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		params.put("id", id);
		HttpRequests.post("http://203.0.113.10:8080/api/shop/product/remove_collect.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if (wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}

}
