/*
 * Sends the user to shop, search and web screens from two inputs: the cached Wi-Fi record
 * (handleWifi) and a home-page column entry (dispatchColumnWithType). handleWifi depends on
 * HomeManager having cached a QueryWifi for the current campus Wi-Fi, and either opens a screen
 * itself or returns a URL for the caller to load. Column dispatch switches on the column type and
 * hands typeTo to one opener, which packs url and title, or search extras, into an Intent.
 * lastShopId is the only state kept between calls.
 */
package com.misavan.jiebuy.bl.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.ColList;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.search.ShopSearchResultActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.NumberUtils;

public class Navigator implements Constants {

	private HomeManager homeManager = new HomeManager();
	private CityManager cityManager = new CityManager();
	private DataManager userStore = new DataManager();
	/**
	 * Shop id last opened by openShop. It starts at 0 and stops repeated Wi-Fi checks from
	 * reopening the same shop.
	 */
	private long lastShopId;

	/**
	 * 显示网页
	 * 
	 * @param activity
	 * @param url
	 * @param title
	 */
	private void openWebView(Activity activity, String url, String title) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("url", url);
		data.putString("title", title);
		// Pages opened through the Wi-Fi jump always set isSessionId to true.
		data.putBoolean("isSessionId", true);
		intent.putExtras(data);
		intent.setClass(activity, WebViewActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 处理wifi信息
	 * 
	 * @return
	 */
	public String handleWifi(Activity activity, TextView tvCity) {
		String productUrl = null;

		if (homeManager.isCampusWifi(activity.getApplicationContext())) {
			QueryWifi wifi = homeManager.getWifi(activity.getApplicationContext());
			if (wifi != null) {
				// The SSID is marked as clicked as soon as a cached record exists, before any
				// branch on codeType.
				homeManager.saveWifi(activity.getApplicationContext());
				// Type 1 opens a screen directly and returns null: a non-empty jumpUrl opens the
				// web view, otherwise the shop opens. Each is skipped when that activity class is
				// already on top, so repeated calls don't stack duplicates.
				if (wifi.getCodeType() == 1) { //只打开产品，商家
					final String topName = DeviceUtils.getTopActivityName(activity.getApplicationContext());
					if (wifi.getJumpUrl() != null && wifi.getJumpUrl().length() > 0) {
						if (!topName
								.equals("com.misavan.jiebuy.ui.activitys.web.WebViewActivity")) {
							openWebView(activity, wifi.getJumpUrl(),
									wifi.getName());
						}
					} else {
						if (!topName
								.equals("com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity")) {
							openShop(activity, wifi);
						}
					}
				} else if (wifi.getCodeType() == 2) { // 区域
					// Types 2 and 3 return a list URL instead of opening anything. Without a name,
					// a fixed default city name is saved, and only a non-empty name goes to
					// clearKey.
					String name = "重庆市";
					if (!CommonUtils.isEmpty(wifi.getName())) {
						name = wifi.getName();
						homeManager.clearKey(activity, name);
					}

					// Type 2 saves the code as areaCode with category and busi codes 0. If the
					// code is not numeric, parseLong throws, the error is only printed, no
					// location is saved, and the URL is still built from the raw code.
					try {
						cityManager.saveLocation(activity.getApplicationContext(),
								name, Long.parseLong(wifi.getCode()),
								0, 0); // 保存区域
					} catch (Exception e) {
                           e.printStackTrace();
					}
					productUrl = "http://203.0.113.1:8080/app/index.html?ybtype=1607081126" + "&cityCode="
							+ wifi.getCode();// 打开服务区列表
					

				} else if (wifi.getCodeType() == 3) { // 商圈

					String name = "重庆市";
					if (!CommonUtils.isEmpty(wifi.getName())) {
						name = wifi.getName();
						homeManager.clearKey(activity, name);
					}

					// Type 3 saves the code in the busiCode slot with the other codes 0, and a
					// parse failure likewise only prints the error.
					try {
						cityManager.saveLocation(activity.getApplicationContext(),
								name, 0, 0, Long.parseLong(wifi.getCode())); // 保存搜索条件
					} catch (Exception e) {
						e.printStackTrace();
					}

					productUrl = "http://203.0.113.1:8080/app/index.html?ybtype=1607081126" + "&busiCode="
							+ wifi.getCode();// 打开服务区列表
				}
			}
		}
		// Null when not on campus Wi-Fi, when nothing is cached, for type 1 and for any other
		// codeType.
		return productUrl;
	}

	public void dispatchColumn(Activity activity, ColList news) {
		// A null cityCode leaves any {cityabCode} placeholder in web URLs unreplaced.
		dispatchColumnWithType(activity, news, null);
	}

	/**
	 * 事件分发
	 * 
	 * @param news
	 */
	public void dispatchColumnWithType(Activity activity, ColList news,
			String cityCode) {
		// Types 6 to 9 share one web branch. Types 11 and 12 search with a null typeTo and differ
		// only in which of isSmall and isCamera is 1. Type 10 and unknown types do nothing.
		switch (news.getColInfoTypeId()) {
		case 1: // 产品
			openProduct(activity, news.getTypeTo(), news.getColInfoName());
			break;
		case 2: // 商家，本地商家id
			openShopById(activity, news.getTypeTo());
			break;
		case 3: // 资讯，所属模块咨询
			openNewsDelete(activity, news.getTypeTo(), news.getColInfoName());
			break;
		case 4: // 搜索
			openSearch(activity, news.getColInfoName(),
					news.getTypeTo(), "0", "0");
			break;
		case 5: // 资讯
			openNews(activity, news.getTypeTo(), news.getColInfoName());
			break;
		case 6: //本地化区域商家列表
		case 7: //非本地化推荐商家
		case 8: //非本地化更多商家
		case 9: //非本地化全球精选
			openWeb(activity, news.getTypeTo(), news.getColInfoName(), true, cityCode);// 打开网页
			break;
		case 11: // 小标
			openSearch(activity, news.getColInfoName(), null, "0", "1");
			break;
		case 12: // 摄像头
			openSearch(activity, news.getColInfoName(), null, "1", "0");
			break;
		default:
			
			
			break;
		}
	}

	/**
	 * 打开商家详情
	 */
	public void openShop(Activity activity, QueryWifi wifi) {
		// Skipped when the id matches the last shop opened, so each shop opens once until a
		// different one comes through. hardEquiId is added only when it is non-empty.
		if (lastShopId != wifi.getShopId()) {
			Intent intent = new Intent();			 
			intent.putExtra("shopId", wifi.getShopId());
			intent.putExtra("isStartAdv", wifi.isCanSign());
			if(!CommonUtils.isEmpty(wifi.getHardEquiId())){
				intent.putExtra("hardEquiId", wifi.getHardEquiId());
			}
			ActivityNavigator.startActivityWithIntent(activity,
					ShopFragmentActivity.class, intent);
			lastShopId = wifi.getShopId();
		}
	}

	/**
	 * 打开商家详情
	 */
	public void openShopById(Activity activity, String url) {
		Intent intent = new Intent();
		// typeTo goes through NumberUtils.toLong and type 1 is added, where openShop passes
		// isStartAdv instead.
		intent.putExtra("shopId", NumberUtils.toLong(url));
		intent.putExtra("type", 1);
		ActivityNavigator.startActivityWithIntent(activity,
				ShopFragmentActivity.class, intent);
	}

	/**
	 * 打开资讯
	 * 
	 * @param url
	 * @param title
	 */
	public void openNews(Activity activity, String url, String title) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("url", "http://203.0.113.1:8080/app/community_news.html?cmsTypeId=" + url);// 打开咨询列表
		data.putString("title", title);
		intent.putExtras(data);
		ActivityNavigator.startActivityWithIntent(activity, WebViewActivity.class,
				intent);// 打开咨询列表
	}

	/**
	 * 打开搜索结果
	 * 
	 * @param title
	 * @param typeTo
	 */
	public void openSearch(Activity activity, String title, String typeTo,
			String isSmall, String isCamera) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("type", "0");
		data.putString("title", title);
		// industryId is left out for an empty typeTo, which is how types 11 and 12 search without
		// an industry.
		if (!CommonUtils.isEmpty(typeTo)) {
			data.putString("industryId", typeTo);
		}
		data.putString("isSmall", isSmall);
		data.putString("isCamera", isCamera);
		intent.putExtra("data", data);
		ActivityNavigator.startActivityWithIntent(activity,
				ShopSearchResultActivity.class, intent);
	}

	/**
	 * 打开网页
	 * 
	 * @param url
	 * @param title
	 * @param isModel
	 *            是否为模块化网页
	 */
	public void openWeb(Activity activity, String url, String title, boolean isModel,
			String cityCode){
		Intent intent = new Intent();
		Bundle data = new Bundle();
		// Only the {cityabCode} placeholder is replaced, and only when both cityCode and url are
		// non-empty.
		if(!CommonUtils.isEmpty(cityCode)&&!CommonUtils.isEmpty(url)&&url.indexOf("{cityabCode}") != -1){
			url = url.replace("{cityabCode}", cityCode);
		}
		
		data.putString("url", url);// 打开网页
		data.putString("title", title);
		// loadCurrentUser may be called up to three times here, and a missing or offline user
		// sends sessionId "-1".
		if (userStore.loadCurrentUser(activity.getApplicationContext()) != null
				&& userStore.loadCurrentUser(activity.getApplicationContext()).isOnline()) {
			data.putString("sessionId",
					userStore.loadCurrentUser(activity.getApplicationContext()).getSessionId());
		} else {
			data.putString("sessionId", "-1");
		}
		data.putBoolean("isSessionId", isModel);
		intent.putExtras(data);
		ActivityNavigator.startActivityWithIntent(activity, WebViewActivity.class,
				intent);
	}

	/**
	 * 打开删除咨询界面
	 * 
	 * @param cmsInfoId
	 * @param title
	 */
	public void openNewsDelete(Activity activity, String cmsInfoId, String title) {
		// With no user, userId 0 is put into the URL.
		UserInfo user = new BaseService().getUser(activity);
		long userId = 0;
		if (user != null) {
			userId = user.getId();
		}
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("url", "http://203.0.113.1:8080/app/communityNewsDel.html?cmsInfoId="
				+ cmsInfoId + "&userId=" + userId);
		data.putString("title", title);
		intent.putExtras(data);
		ActivityNavigator.startActivityWithIntent(activity, WebViewActivity.class,
				intent);
	}

	/**
	 * 打开产品
	 * 
	 * @param productId
	 * @param title
	 */
	public void openProduct(Activity activity, String productId, String title) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("url", "http://203.0.113.1:8080/app/product_detail.html?productId="
				+ productId);
		data.putString("title", title);
		intent.putExtras(data);
		ActivityNavigator.startActivityWithIntent(activity, WebViewActivity.class,
				intent);
	}

}
