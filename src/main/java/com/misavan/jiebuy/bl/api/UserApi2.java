/*
 * Wraps user-account, wallet, coupon, phone-binding, SMS and login calls to a remote JSON service.
 * Each method either builds a parameter map or takes a caller-built RequestParams or Map, and
 * posts it with HttpRequests.post, or with MultipartUploader for images. An anonymous
 * WSReturnCallback then turns the WSReturn into a code, a message and an optional payload for a
 * typed callback. The methods share no state and do not depend on one another's order. Results
 * reach the caller only through the callback, never as a return value.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.MultipartUploader;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.ResultParser;
import com.misavan.jiebuy.data.parser.UserJsonParser;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.bl.vo.MyTicketInfo;
import com.misavan.jiebuy.bl.vo.SecretKeyInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.bl.vo.UserTotalInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.bl.vo.WaveCodeInfo;
import com.misavan.jiebuy.logic.ApiCallbacks.BalanceCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.CardListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.CashcouponListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.DurationCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.ErrorCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.IdListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.MyTicketListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.SecondsCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.SecretKeyCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.ShopListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.UserCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.UserInfoCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.UserListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.UserPurseCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.UserTotalCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.WalletListCallback;
import com.misavan.jiebuy.logic.ApiCallbacks.WaveCodeCallback;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.JsonUtils;
import com.misavan.jiebuy.util.Md5Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so one instance can serve any number of calls; placeholderString, used in
 * updateUser, is not declared here and reaches this class through BaseApi.
 */
public class UserApi2 extends BaseApi {

	/**
	 * userId, time and sign are passed through unchanged; this class never computes or checks the
	 * signature. Passing -1 for isValid omits the "state" key entirely, while any other value,
	 * such as 0 or 1, is sent as "state".
	 */
	public void queryShopCardList(long userId, long time, String sign, int isValid, int start, int limit, final CardListCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		if(isValid != -1) {
			params.put("state", isValid);
		}
		params.put("start", start);
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/me/shopcard/query_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				// The handler starts from code -10 and the network-error text, which is exactly
				// what the callback receives when wsr is null because no usable response arrived;
				// every handler below repeats this pattern.
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<CardInfo> list = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					// Parsing runs only for code 0; for any other code the list stays null and the
					// server's own errMsg is passed on unchanged.
					if(code == 0) {
						try {
							list = UserJsonParser.parseCardList(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure becomes -11 with the server-error text, so callers
							// can tell malformed payloads (-11) from transport failures (-10) and
							// from codes the server itself returned.
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				// The callback is invoked without a null check, so it must be non-null; it runs
				// once per response, on every path.
				callback.onCardList(code, msg, list);
			}
		});
	}
	
	/**
	 * The response is parsed by ResultParser.parseIds into bare Long ids rather than full objects;
	 * start and limit are always sent, with no value that omits them.
	 */
	public void queryShopCollect(long userId, long time, String sign, int start, int limit, final IdListCallback callback) {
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
				List<Long> list = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							list = ResultParser.parseIds(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onIdList(code, msg, list);
			}
		});
	}
	
	/**
	 * purse stays null unless the server returns code 0 and UserJsonParser.parsePurse succeeds.
	 */
	public void queryPurse(long userId, long time, String sign, final UserPurseCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		HttpRequests.post("http://203.0.113.10:8080/api/me/purse/query.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				UserPurse purse = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							purse = UserJsonParser.parsePurse(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onUserPurse(code, msg, purse);
			}
		});
	}
	
	/**
	 * The parameter names differ from the wire keys: start_date is sent as "cate", type as "inout"
	 * and tradeType as "type". Swapping them while editing silently changes the filter the server
	 * receives.
	 */
	public void queryTradeList(long userId, long time, String sign, String start_date, int type, 
			int tradeType, int start, int limit, final WalletListCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		params.put("cate", start_date);
		params.put("inout", type);
		params.put("type", tradeType);
		params.put("start", start);
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/me/trade/query_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<WalletInfo> list = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							list = UserJsonParser.parseWalletList(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onWalletList(code, msg, list);
			}
		});
	}
	
	/**
	 * ids goes out as a single string, so any joining of several ids is the caller's job; the
	 * callback carries only the code and message.
	 */
	public void updatePhoto(long userId, long time, String sign, String ids, final ErrorCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		params.put("ids", ids);
		HttpRequests.post("http://203.0.113.10:8080/api/me/updatePhoto.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * Optional fields are sent only when they carry a value: name and sex when CommonUtils.isEmpty
	 * reports them non-empty, and imageId and birthday only when greater than zero. For example,
	 * birthday 0 or -1 omits the "birthday" key.
	 */
	public void updateUser(long userId, long time, String sign, String name, String sex, 
		  		      String autograph, long imageId, long birthday, final ErrorCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		if(!CommonUtils.isEmpty(name)) {
			params.put("name", name);
		}
		if(!CommonUtils.isEmpty(sex)) {
			// sex is sent under the key "sexCode", not "sex".
			params.put("sexCode", sex);
		}
		// The signature is sent for every autograph except one equal to placeholderString; because
		// equals is called on autograph, autograph must be non-null.
		if(!autograph.equals(placeholderString)) {
			params.put("signature", autograph);
		}
		if(imageId > 0) {
			// The image id is sent under the key "logo".
			params.put("logo", imageId);
		}
		if(birthday > 0) {
			params.put("birthday", birthday);
		}
		HttpRequests.post("http://203.0.113.10:8080/api/me/update.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}	
	
	/**
	 * This is a multipart upload through MultipartUploader rather than HttpRequests.post, with
	 * imageUid sent as "userId". The value handed to onDuration is the id from parseFirstImageId,
	 * not a time span, and it is 0 on every failure path.
	 */
	public void uploadImages(long imageUid, String filePath, String zoomImgs, final DurationCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", imageUid);
		params.put("filePath", filePath);
		params.put("zoomImgs", zoomImgs);
		MultipartUploader.startMultipartPost("http://203.0.113.10:8081/fileManages//img/uploadImgs.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				long duration = 0;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							duration = UserJsonParser.parseFirstImageId(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onDuration(code, msg, duration);
			}
		});
	}
	
	/**
	 * Takes ready-made RequestParams and leaves them as they are. Unlike most methods here,
	 * parseSecretKey runs for every non-null response whatever its code, and nothing catches what
	 * it throws. callback may be null.
	 */
	public void querySecretKey(RequestParams params, final SecretKeyCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/query_sys_secretkey.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				SecretKeyInfo info = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					info = UserJsonParser.parseSecretKey(wsr.rootObject);
				}
				if(callback != null) {
					callback.onSecretKey(code, msg, info);
				}
			}
		});
	}
	
	/**
	 * Follows the same code 0, parse, -11 pattern, with UserJsonParser.parseUserSignList producing
	 * the user list.
	 */
	public void querySignUserList(RequestParams params, final UserListCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/query_signuser_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<UserInfo> userList = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							userList = UserJsonParser.parseUserSignList(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onUserList(code, msg, userList);
			}
		});
	}

	/**
	 * parseUserTotalInfo runs only on code 0 and is not wrapped in a try, so this method never
	 * produces -11; anything the parser throws leaves onResult.
	 */
	public void queryUserTotal(RequestParams params, final UserTotalCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/me/query_user_total.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				UserTotalInfo info = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						info = UserJsonParser.parseUserTotalInfo(wsr.rootObject);
					}
				}
				callback.onUserTotal(code, msg, info);
			}
		});
	}
	
	/**
	 * A status-only call: the callback gets -10, or the server's code and errMsg, and no payload.
	 */
	public void sendFindPassSms(RequestParams params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/findpass_sms.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * Parses the reply with parseUserSignStats, and skips the callback when it is null, so passing
	 * no callback is allowed.
	 */
	public void queryUserInfo(RequestParams params, final UserCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/me/query.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				UserInfo userInfo = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							userInfo = UserJsonParser.parseUserSignStats(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				if(callback != null) {
					callback.onUser(code, msg, userInfo);
				}
			}
		});
	}

	/**
	 * Only JSONException is mapped to -11 here; any other exception from parseShopList propagates
	 * out of onResult and the callback is not called.
	 */
	public void queryTouchShopList(RequestParams params, final ShopListCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/touchorder/query_shop_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<ShopInfo>	shopList = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							shopList = UserJsonParser.parseShopList(wsr.rootObject);
						} catch (JSONException e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onShopList(code, msg, shopList);
			}
		});
	}

	/**
	 * Same handling as queryTouchShopList: only JSONException from parseTicketList becomes -11.
	 */
	public void queryMyTickets(RequestParams params, final MyTicketListCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/me/ticket/query_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<MyTicketInfo> ticketList = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							ticketList = UserJsonParser.parseTicketList(wsr.rootObject);
						} catch (JSONException e) {
							e.printStackTrace();
							code = -11;;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onMyTicketList(code, msg, ticketList);
			}
		});
	}
	
	/**
	 * Here a JSONException is only logged: code stays 0 and userInfo stays null, so a success code
	 * does not guarantee a non-null userInfo. callback may be null.
	 */
	public void queryUserDetails(RequestParams params, final UserInfoCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/lookuserdetails.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				UserInfo userInfo = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							userInfo = UserJsonParser.parseUserMap(wsr.rootObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if(callback != null) {
					callback.onUserInfo(code, msg, userInfo);
				}
			}
		});
	}

	/**
	 * The callback is the second argument rather than the last, and phoneKey is sent under the key
	 * "smsSign". Unlike the account calls, no userId is sent.
	 */
	public void sendRegistSms(String phone, final ErrorCallback callback, String phoneKey, long time, int sendType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("smsSign", phoneKey);
		params.put("time", time);
		params.put("sendType", sendType);
		HttpRequests.post("http://203.0.113.10:8080/api/user/regist_sms.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}

	/**
	 * Inside onResult the local int code shadows the String parameter code, which is read only
	 * while the params map is built.
	 */
	public void validateRegistCode(String phone, String code, final ErrorCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("code", code);
		HttpRequests.post("http://203.0.113.10:8080/api/user/regist_validate.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";

				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * A null callback is allowed, because the result is delivered only when callback is non-null.
	 */
	public void login(String phone, String password, final UserCallback callback, boolean passwordIsMd5, 
			String token, int systemType, double lat, double lng, String cityName, String areaName) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		// The password is always sent uppercase. With passwordIsMd5 true, the given string is only
		// uppercased, so "ab12" becomes "AB12". Otherwise Md5Utils.md5 is applied first and its
		// result is uppercased. password must be non-null in both branches.
		if(passwordIsMd5) {
			params.put("password", password.toUpperCase());
		} else {
			params.put("password", Md5Utils.md5(password).toUpperCase());
		}
		// "detail" is always the string "1", not a number.
		params.put("detail", "1");
		if(!CommonUtils.isEmpty(token)) {
			params.put("token", token);
		}
		params.put("systemType", systemType);
		// A coordinate of exactly 0 counts as absent and is left out. lat and lng are checked
		// separately, so lat 0 with lng 120.5 sends only "lng".
		if(lng != 0) {
			params.put("lng", lng);
		}
		if(lat != 0) {
			params.put("lat", lat);
		}
		// cityName and areaName are checked only for null, while token goes through
		// CommonUtils.isEmpty.
		if(cityName != null) {
			params.put("cityName", cityName);
		}
		if(areaName != null) {
			params.put("areaName", areaName);
		}
		HttpRequests.post("http://203.0.113.10:8080/api/user/login.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				UserInfo userInfo = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							// The full profile is built by parseUserInfo, and only for code 0; a
							// failure becomes -11 with userInfo null.
							userInfo = UserJsonParser.parseUserInfo(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				if(callback != null) {
					callback.onUser(code, msg, userInfo);
				}
			}
		});
	}

	/**
	 * The password is always hashed here; unlike login, there is no flag for passing a value that
	 * is already hashed.
	 */
	public void regist(String phone, String password, final SecondsCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("password", Md5Utils.md5(password).toUpperCase());
		HttpRequests.post("http://203.0.113.10:8080/api/user/regist.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				long userId = 0;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;	
					// parseUserId runs for every non-null response, not only for code 0. If it
					// throws, only msg changes to the server-error text, the server's code is
					// kept, and userId stays 0.
					try {
						userId = UserJsonParser.parseUserId(wsr.rootObject);
					} catch (Exception e) {
						e.printStackTrace();
						msg = "服务器异常，请联系客服";	
					}
				}
				// The new user id is delivered as the long argument of onSeconds.
				callback.onSeconds(code, msg, userId);
			}
		});
	}
	
	/**
	 * type, start and limit are written into the caller's map. Reusing that map for a later call
	 * carries these keys along and overwrites any earlier values under the same names.
	 */
	public void queryCashCouponLog(Map<String, Object> params, int type, int start, int limit, final CashcouponListCallback callback) {
		params.put("type", type);
		params.put("start", start);
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/me/cashcouponlog/query_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<Cashcoupon> list = null;
				boolean hasNext = false;
				if(wsr !=null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							// hasNext is parsed before the list. If parseCashcouponList then
							// throws, the callback gets -11 with a null list, but hasNext may
							// already be true, so check code before paging.
							hasNext = UserJsonParser.parseHasNext(wsr.rootObject);
							list = UserJsonParser.parseCashcouponList(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onCashcouponList(code, msg, hasNext, list);
			}
		});
	}

	/**
	 * Adds "id" to the caller's map in place, replacing any earlier "id" entry.
	 */
	public void deleteCoupon(Map<String, Object> params, long couponParentId, final ErrorCallback callback) {
		params.put("id", couponParentId);
		HttpRequests.post("http://203.0.113.10:8080/api/coupon/delete.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * code, cityId and userId are written into the caller's map, and phoneKey only when non-empty.
	 * waveCode is final because the handler copies it into the result.
	 */
	public void requestWaveCode(Map<String, Object> params, long userId, String cityId, final String waveCode, String phoneKey, final WaveCodeCallback callback) {
		params.put("code", waveCode);
		params.put("cityId", cityId);
		params.put("userId", userId);
		if(!CommonUtils.isEmpty(phoneKey)) {
			params.put("phoneKey", phoneKey);
		}
		HttpRequests.post("http://203.0.113.10:8080/api/wave/request.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				// wci is created before any check, so onWaveCode always receives a non-null
				// WaveCodeInfo. On -10 or a non-zero server code it holds only its defaults.
				WaveCodeInfo wci = new WaveCodeInfo();
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;	
					if(code == 0) {
						try {
							// Every field is read from the nested "result" object; getJSONObject
							// throws JSONException when that key is missing, and no field gets
							// set.
							JSONObject jsonObject = wsr.rootObject.getJSONObject("result");

							//所有共有的属性
							wci.setType(JsonUtils.optInt(jsonObject, "type", 0));
							wci.setId(JsonUtils.optLong(jsonObject, "id", 0));
							// The wave code comes from the request argument, not from the
							// response, so it echoes what was sent.
							wci.setWaveCode(waveCode);
							
							// isNull is true both for a missing key and for a JSON null. In either
							// case the setter is skipped and WaveCodeInfo keeps its own default
							// instead of being overwritten with "" or 0.
							if(!(jsonObject.isNull("codeOp"))){
								wci.setCodeOp(JsonUtils.optString(jsonObject, "codeOp", ""));
							}
							if(!(jsonObject.isNull("codeType"))){
								wci.setCodeType(JsonUtils.optInt(jsonObject, "codeType", 0));
							}
							if(!(jsonObject.isNull("areaCode"))){
								wci.setAreaCode(JsonUtils.optString(jsonObject, "areaCode", ""));
							}
							
							if(!(jsonObject.isNull("areaType"))){
								wci.setAreaType(JsonUtils.optString(jsonObject, "areaType", ""));
							}
							if(!(jsonObject.isNull("url"))){
								wci.setUrl(JsonUtils.optString(jsonObject, "url", ""));
							}

							// The branch depends on the type read above. A missing type defaults
							// to 0, matches no branch, and leaves only the common fields filled.
							if(wci.getType() == 5) {
								// 扫桌台码特有属性
								wci.setTableId(JsonUtils.optLong(jsonObject, "tableId", 0));
								wci.setTableCode(JsonUtils.optString(jsonObject, "tableCode", ""));
								wci.setTableName(JsonUtils.optString(jsonObject, "tableName", ""));
								
								// hasNoPayTouch is set unconditionally for this type and falls
								// back to false when absent.
								wci.setHasNoPayTouch(JsonUtils.optBoolean(jsonObject, "hasNoPayTouch", false));
								if(!(jsonObject.isNull("canSign"))){
									// The server's "canSign" flag is stored through setStartAdv.
									wci.setStartAdv(JsonUtils.optBoolean(jsonObject, "canSign", false));
								}
								if(!(jsonObject.isNull("jumpUrl"))){
									// jumpUrl falls back to Constants.placeholderString rather
									// than "", which keeps it distinguishable from a value the
									// server sent.
									wci.setJumpUrl(JsonUtils.optString(jsonObject, "jumpUrl", Constants.placeholderString));
								}
								if(!(jsonObject.isNull("wifiName"))){
									wci.setWifiName(JsonUtils.optString(jsonObject, "wifiName", ""));
								}
								if(!(jsonObject.isNull("wifiPwd"))){
									wci.setWifiPwd(JsonUtils.optString(jsonObject, "wifiPwd", ""));
								}
							} else if(wci.getType() == 4) {
								// Types 4 and 7 read only canSign and jumpUrl, with the same null
								// checks and fallback as type 5.
								if(!(jsonObject.isNull("canSign"))){
									wci.setStartAdv(JsonUtils.optBoolean(jsonObject, "canSign", false));
								}
								if(!(jsonObject.isNull("jumpUrl"))){
									wci.setJumpUrl(JsonUtils.optString(jsonObject, "jumpUrl", Constants.placeholderString));
								}
							} else if(wci.getType() == 7) {
								if(!(jsonObject.isNull("canSign"))){
									wci.setStartAdv(JsonUtils.optBoolean(jsonObject, "canSign", false));
								}
								if(!(jsonObject.isNull("jumpUrl"))){
									wci.setJumpUrl(JsonUtils.optString(jsonObject, "jumpUrl", Constants.placeholderString));
								}
							}
						} catch (JSONException e) {
							// A JSONException is only logged, so the callback still sees code 0
							// with whatever fields were set before the failing read.
							e.printStackTrace();
						}
					}
				}
				callback.onWaveCode(code, msg, wci);
			}
		});
	}
	
	/**
	 * Posts the caller's map as given, without adding keys; the callback receives only the status.
	 */
	public void sendUnbindPhoneSms(Map<String, Object> params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/unbindphone_sms.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * balance is 0 on every failure path, so a real zero balance can be told apart only by
	 * checking code.
	 */
	public void queryCashCouponAmount(Map<String, Object> params, final BalanceCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/me/querycashcoupon.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				double balance = 0;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							balance = UserJsonParser.parseCashCouponTotal(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onBalance(code, msg, balance);
			}
		});
	}
	
	/**
	 * Writes "token" into the caller's map. There is no callback parameter, so the caller never
	 * receives the outcome.
	 */
	public void updateToken(Map<String, Object> params, final String token) {
		params.put("token", token);
		HttpRequests.post("http://203.0.113.10:8080/api/me/updatetoken.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				if(wsr != null) {
					int code = wsr.code;
					String msg = wsr.errMsg;
					
				}
			}
		});
	}
	
	/**
	 * The plain password is MD5-hashed, uppercased and stored in the caller's map under
	 * "password", replacing any earlier entry there.
	 */
	public void validatePayPass(Map<String, Object> params, String password, final ErrorCallback callback) {
		params.put("password", Md5Utils.md5(password).toUpperCase());
		HttpRequests.post("http://203.0.113.10:8080/api/me/validate_paypass.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}

	/**
	 * newPass is always hashed and uppercased, so it must be non-null. Passing null or an empty
	 * oldPass omits "oldPassword".
	 */
	public void setPayPass(Map<String, Object> params, String newPass, String oldPass, final ErrorCallback callback) {
		params.put("password", Md5Utils.md5(newPass).toUpperCase());
		if(!CommonUtils.isEmpty(oldPass)) {
			params.put("oldPassword", Md5Utils.md5(oldPass).toUpperCase());
		}
		HttpRequests.post("http://203.0.113.10:8080/api/me/set_paypass.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}

	/**
	 * A state of -1 omits "queryType". The reply is parsed with parseCardDetailList rather than
	 * parseCardList, although both end in the same CardListCallback.
	 */
	public void queryCouponList(long userId, long time, String sign, int state, int start, int limit, final CardListCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		if(state != -1) {
			params.put("queryType", state);
		}
		params.put("start", start);
		params.put("limit", limit);
		HttpRequests.post("http://203.0.113.10:8080/api/me/coupon/query_list.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				List<CardInfo> list = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							list = UserJsonParser.parseCardDetailList(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onCardList(code, msg, list);
			}
		});
	}

	/**
	 * Mirrors queryPurse, but fills the UserPurse through parseCreditPurse.
	 */
	public void queryCredit(long userId, long time, String sign, final UserPurseCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("time", time);
		params.put("sign", sign);
		HttpRequests.post("http://203.0.113.10:8080/api/me/querycredit.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				UserPurse purse = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							purse = UserJsonParser.parseCreditPurse(wsr.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				callback.onUserPurse(code, msg, purse);
			}
		});
	}
	
	/**
	 * A status-only call that posts the caller's RequestParams as given.
	 */
	public void uploadTicketAvatar(RequestParams params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/ticket/up_avater.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * Only JSONException from parseLoginUser becomes -11; callback may be null.
	 */
	public void validateLogin(RequestParams params, final UserCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/login_validate.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				UserInfo userInfo = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code == 0) {
						try {
							userInfo = UserJsonParser.parseLoginUser(wsr.rootObject);
						} catch (JSONException e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				if(callback != null) {
					callback.onUser(code, msg, userInfo);
				}
			}
		});
	}
	
	/**
	 * The only call in this class that passes an extra true argument to HttpRequests.post. It
	 * sends just the phone and code, with no userId or sign.
	 */
	public void validateFindPassCode(String phone, String validCode, final ErrorCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("code", validCode);
		HttpRequests.post("http://203.0.113.10:8080/api/user/findpass_validate.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		}, true);
	}
	
	/**
	 * A status-only call: the caller's map is posted unchanged, and only the code and message come
	 * back.
	 */
	public void validateUnbindPhone(Map<String, Object> params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/unbindphone_validate.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * A status-only call on the caller's RequestParams; callback must be non-null.
	 */
	public void removeTicketAvatar(RequestParams params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/ticket/remove_avater.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * parseUserSummary runs for any non-null response whatever its code, so a JSONException turns
	 * even a server-reported error into -11.
	 */
	public void checkOtherLogin(RequestParams params, final UserCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/other_login_check.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				UserInfo userInfo = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					try {
						userInfo = UserJsonParser.parseUserSummary(wsr.rootObject);
					} catch (JSONException e) {
						e.printStackTrace();
						code = -11;
						msg = "服务器异常，请联系客服";
					}
				}
				if(callback != null) {
					callback.onUser(code, msg, userInfo);
				}
			}
		});
	}
	
	/**
	 * The new password is MD5-hashed and uppercased as in regist; only phone and password are
	 * sent.
	 */
	public void findPass(String phone, String newPassword, final ErrorCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("password", Md5Utils.md5(newPassword).toUpperCase());
		HttpRequests.post("http://203.0.113.10:8080/api/user/findpass.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * A status-only call; the callback is invoked without a null check.
	 */
	public void validateBindPhone(Map<String, Object> params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/bindphone_validate.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * A status-only call on the caller's RequestParams; callback must be non-null.
	 */
	public void sendBindPhoneSms(RequestParams params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/bindphone_sms.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * A status-only call that posts the caller's map unchanged.
	 */
	public void bindPhone(Map<String, Object> params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/bindphone.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * A status-only call; callback may be null here, because it is checked before use.
	 */
	public void sendLoginSms(RequestParams params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/login_sms.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				if(callback != null) {
					callback.onError(code, msg);
				}
			}
		});
	}
	
	/**
	 * A status-only call; callback must be non-null, as it is called unchecked.
	 */
	public void rebindPhone(Map<String, Object> params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/rebindphone.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				callback.onError(code, msg);
			}
		});
	}
	
	/**
	 * A status-only call; a null callback is tolerated.
	 */
	public void sendFindPayPassSms(RequestParams params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/findpaypass_sms.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				if(callback != null) {
					callback.onError(code, msg);
				}
			}
		});
	}
	
	/**
	 * A status-only call; a null callback is tolerated.
	 */
	public void validateFindPayPass(RequestParams params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/findpaypass_validate.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				if(callback != null) {
					callback.onError(code, msg);
				}
			}
		});
	}
	
	/**
	 * A status-only call; a null callback is tolerated.
	 */
	public void findPayPass(RequestParams params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/user/findpaypass.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				if(callback != null) {
					callback.onError(code, msg);
				}
			}
		});
	}
	
	/**
	 * A status-only call on the caller's RequestParams; a null callback is tolerated.
	 */
	public void uploadSuggestion(RequestParams params, final ErrorCallback callback) {
		HttpRequests.post("http://203.0.113.10:8080/api/usersuggestinfo/up_suggest.json", params, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				if(callback != null) {
					callback.onError(code, msg);
				}
			}
		});
	}
	
}
