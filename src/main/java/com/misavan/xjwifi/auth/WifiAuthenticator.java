/*
 * Logs the device into a campus WiFi captive portal. scheduleAuth checks for the campus network
 * and a stored user, takes a lock held in RetryLimiter's counter, and runs authenticateWithRouter
 * on a background task. That method asks WifiAuthHelper which portal type applies, and
 * thirdStepAuth dispatches on the returned code to one of several login routines. Most routines
 * end in retryPendingAuth, which decrements the shared counter and repeats the router query while
 * it stays above zero. The counter therefore both blocks duplicate runs and bounds retries.
 */
package com.misavan.xjwifi.auth;

import android.content.Context;

import com.misavan.jiebuy.api.ServerConfig;
import com.misavan.jiebuy.bl.api.WifiAuthHelper;
import com.misavan.jiebuy.bl.service.BaseService;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.cache.RetryLimiter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.jiebuy.util.HtmlUtils;
import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.xjwifi.model.HttpResult;
import com.misavan.xjwifi.model.ResponseInfo;
import com.misavan.xjwifi.net.AsyncHttpTask;
import com.misavan.xjwifi.net.ResultCallback;
import com.misavan.xjwifi.net.SyncHttpTask;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WifiAuthenticator extends BaseService {
	private WifiAuthHelper authManager = new WifiAuthHelper();
	/**
	 * Static, so only the first instance constructed calls resetState; later instances skip it.
	 */
	private static boolean initialized = false;
	private DataManager userStore4 = new DataManager();
	/**
	 * Its counter is both the run lock and the retry budget; see scheduleAuth and
	 * retryPendingAuth.
	 */
	private RetryLimiter throttle = new RetryLimiter();

	// constructor
	public WifiAuthenticator() {
		if (!initialized) {
			resetState();
		}
	}

	/**
	 * 第三步认证
	 *
	 * @param routerResult
	 *            网络自动判断出来的值
	 */
	private void thirdStepAuth(Context context, ResponseInfo routerResult) {
		String uid = userStore4.loadCurrentUser(context).getLoginId();

		// Codes 0 and 1 both use IP-based auth; any code outside 0 to 9 goes straight to
		// retryPendingAuth.
		switch (routerResult.getCode()) {
		case 0:
			authByIp(context, uid);
			break;
		case 1:
			authByIp(context, uid);
			break;
		case 2:
			authRuijie(context);
			break;
		case 3:
			authViaBodaNode(context);
			break;
		case 4:
			// For codes 4 and 6, the router's description and extra fields are passed as the
			// username and password.
			authWithCachedParams(context, routerResult.getDescription(), routerResult.getExtra());
			break;
		case 5:
			logout(context, routerResult.getDescription(), routerResult.getExtra());
			break;
		case 6:
			authWithSession(context, routerResult.getDescription(), routerResult.getExtra());
			break;
		case 7:
			authStaticUser(routerResult);
			break;
		case 8:
			authViaPortalProbe(routerResult);
			break;
		case 9:
			submitAuthRequest(routerResult);
			break;
		default:
			retryPendingAuth(context);
			break;
		}
	}

	public void resetState() {
		initialized = true;
		throttle.init();
	}

	/**
	 * 第二步认证
	 *
	 * @param context
	 */

	private void authenticateWithRouter(Context context) {
		AuthLogger.clearLogBuffer();

		// wifi 名称
		String wlanSSID = getCampusWifiSsid(context);

		// A null SSID or an already online network ends the attempt and zeroes the counter, so the
		// next scheduleAuth can start a fresh run.
		if (wlanSSID == null) {
			throttle.resetCount();
			return;
		}

		// 是否已经连上了网络
		if (authManager.isNetworkOnline(context)) {
			throttle.resetCount();
			return;
		}

		String uid = userStore4.loadCurrentUser(context).getLoginId();

		AuthLogger.debug("call", "queryRouter："+"http://***/queryrouter/?ssid="+ wlanSSID + "&uid=" + uid);
		ResponseInfo routerAuthResult = authManager.authWithRouter(context, false, wlanSSID, uid);
		// A null router reply falls back to IP-based auth rather than stopping.
		if (routerAuthResult != null) {
			AuthLogger.debug("return", "queryRouter："+"authType="+ routerAuthResult.getCode() + "&" +"mid="+ routerAuthResult.getName());
			thirdStepAuth(context, routerAuthResult);

		} else {
			AuthLogger.debug("return", "queryRouter："+"null");
			authByIp(context, uid);
		}
	}

	/**
	 * retry auth
	 *
	 * @param context
	 */
	private void retryPendingAuth(Context context) {
		// 解锁
		throttle.decrement();
		// 计数仍大于0时重试
		if (throttle.getCount() > 0) {
			// Example: scheduleAuth leaves the count at 3 after two extra calls during a run, so
			// this decrement gives 2 and then 1, and two more router queries follow before the
			// chain stops at 0.
			authenticateWithRouter(context);
		}
	}

	public void authStaticUser(ResponseInfo routerResult) {

		// Username and password come from the router's description and extra; every other form
		// field is a fixed value.
		Map<String, Object> params4 = authManager.getXinyangParams();
		params4.put("staticusername", routerResult.getDescription());
		params4.put("staticpassword", routerResult.getExtra());
		params4.put("loginmode", "static");
		params4.put("wlanacip", "");
		params4.put("issaveinfo", "");
		params4.put("portion", "default_groupclient");
		params4.put("uaId", "");
		params4.put("mac", "");
		params4.put("obsReturnAccount", "");
		params4.put("forceUrl", "https://211.138.30.40:443forcelogin.do");

		// This routine does not call retryPendingAuth, so the counter keeps its value afterwards.
		authManager.exeXingyangCmmccAuth(params4, routerResult.getUrl());
	}

	/**
	 * use ip
	 *
	 * @param context
	 * @param uid
	 */
	public void authByIp(Context context, String uid) {
		String clientip = AppUtils.getLocalIpAddress(context);
		AuthLogger.debug("show", "ip："+clientip);
		if (clientip != null) {
			// Addresses starting with 172.16. take the authViaBodaNode route; any other address,
			// or none, falls back to token auth with the uid and then a retry.
			if (clientip.startsWith("172.16.")) {
				// 博达
				authViaBodaNode(context);
			} else {
				authManager.authWithToken(uid);
				retryPendingAuth(context);
			}
		} else {
			authManager.authWithToken(uid);
			retryPendingAuth(context);
		}
	}

	public void authWithCachedParams(Context context, String username, String password) {
		Map<String, Object> params = authManager.getCmccParams();
		// Login is skipped when no params are available, but the retry step still runs.
		if (params != null) {
			authManager.loginCmcc(context, params, username, password, 0, true, false);
		}
		retryPendingAuth(context);
	}

	public void authViaPortalProbe(ResponseInfo routerResult) {
		AuthLogger.debug("call authHaikouCmcc", "get " + "http://www.baidu.com");
		// Fetches a plain page synchronously and collects its hidden form inputs as login fields.
		// With no response the map stays empty, and login is still attempted.
		HttpResult result7 = SyncHttpTask.getRaw("http://www.baidu.com", new HashMap<String, Object>());
		Map<String, Object> params7 = new HashMap<String, Object>();
		if (result7 != null) {
			String body = result7.getBody();
			AuthLogger.debug("result authHaikouCmcc", body);
			params7 = HtmlUtils.parseHiddenInputs(body);
		}
		if (params7 != null) {
			authManager.loginHaikouCmcc(params7, routerResult.getDescription(), routerResult.getExtra(), 0, true,
					false);
		}
	}

	public void authWithSession(Context context, String username, String password) {
		// Runs asynchronously, so this method returns before login happens. The callback adds the
		// response cookie as JSESSIONID to the parsed form fields, and no retry follows.
		AsyncHttpTask.enqueue(0, "http://baidu.com", new HashMap(), new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				Map<String, Object> params6 = new HashMap<String, Object>();
				if (result != null) {
					String body = result.getBody();
					params6 = HtmlUtils.parseHiddenInputs(body);
					params6.put("JSESSIONID", result.getCookie());
				}
				if (params6 != null) {
					authManager.loginCqUnicom(params6, username, password, 0);
				}
			}
		});

	}

	public void scheduleAuth(Context context, final boolean delay) {
		// 判断是否连上了校园WiFi
		if (isCampusWifi(context)) {
			// identify if the user id exist on the device.
			if (userStore4.loadCurrentUser(context) == null) {
				return;
			}
			// A refused tryAcquire zeroes the counter, which lets the branch below start a new
			// run.
			if (!throttle.tryAcquire("networkAuthentication", new Date().getTime())) {
				throttle.resetCount();
			}
			// 这里就是要确保不能重复认证请求
			if (throttle.getCount() == 0) {
				// 锁
				throttle.increment();

				// and here try to do auth.
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							if (delay) {
								// The optional five-second wait happens on the executor thread,
								// not the caller's.
								Thread.sleep(5000);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						authenticateWithRouter(context);
					}
				});
			} else {
				// While a run holds the lock, each further call raises the count and gives that
				// run one more retry. A sixth pending call pushes it past 5, and it drops back to
				// 0.
				throttle.increment();
				if (throttle.getCount() > 5) {
					throttle.resetCount();
				}
			}

		}
	}


	public void submitAuthRequest(ResponseInfo routerResult) {
		Map<String, Object> cmccParams = authManager.getCmccParams();
		if (cmccParams != null) {
			authManager.exeDefaultAuth(cmccParams, routerResult);
		}
	}

	/**
	 * 锐捷网络认证
	 *
	 */
	public void authRuijie(Context context) {
		HttpResult result9 = SyncHttpTask.getRaw("http://www.baidu.com", new HashMap<String, Object>());
		if (result9 != null) {
			// The portal link found in the probe page is parsed into query parameters and posted
			// as JSON; the reply is only logged.
			String portalUrl = HtmlUtils.extractHref(result9.getBody());
			Map<String, Object> params3 = HtmlUtils.parseQueryParams(portalUrl);
			AuthLogger.debug("call", "authRuiJie："+"http://***/xauth/api/ruijie/login.json "+params3);
			AsyncHttpTask.postJson("http://portal-login.example/xauth/api/ruijie/login.json",
					params3, new ResultCallback() {
						@Override
						public void onResult(HttpResult result3) {
							if (result3 != null) {
								AuthLogger.debug("return", "authRuiJie："+ result3.getBody());
							}
						}
					});
		}

		retryPendingAuth(context);
	}

	/**
	 * 博达auth
	 */
	public void authViaBodaNode(Context context) {
		AuthLogger.debug("call", "getBoDaNodeId：" + "http://***/portal/gw_info.html");
		String boDaNodeId = authManager.fetchPortalTitle();
		AuthLogger.debug("return", "getBoDaNodeId：" + boDaNodeId);
		// Gateway auth runs only with a non-empty node id from fetchPortalTitle; the retry follows
		// either way.
		if (boDaNodeId != null && boDaNodeId.length() != 0) {
			authManager.authByGateway(context, ServerConfig.authPageUrl, boDaNodeId,
					AppUtils.getLocalIpAddress(context), 0);
		}
		retryPendingAuth(context);

	}

	public void logout(Context context, String type, String key) {
		// Only the context is used here: startChinaNetAuth runs, and then the retry step.
		authManager.startChinaNetAuth(context);
		retryPendingAuth(context);
	}
}
