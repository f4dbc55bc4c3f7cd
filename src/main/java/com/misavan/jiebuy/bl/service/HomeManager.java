/*
 * Home-screen service built on the AppPrefs store, the CommonApi and WifiAuthHelper network calls
 * and the DataManager user store. checkUpdate asks the server for version data and caches its text
 * and URL. It then signals the caller's Handler with what 2000009 when a newer app version exists,
 * or 2000010 otherwise, and loads the industry tree when that version moved ahead.
 * showUpdateDialog later reads those cached values. checkAdvert and fetchWifi turn the current
 * campus Wi-Fi into a cached QueryWifi and notify ApiCallbacks.codeListener once data is there.
 * Most other methods read or write a single preference flag.
 */
package com.misavan.jiebuy.bl.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.misavan.jiebuy.bl.api.CommonApi;
import com.misavan.jiebuy.bl.api.WifiAuthHelper;
import com.misavan.jiebuy.bl.vo.Advert;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.vo.VersionInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.ui.activitys.common.dialog.UpdateDialog;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.jiebuy.ui.servers.DownLoadService;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.slowjournalism.R;
import com.misavan.xjwifi.model.ResponseInfo;

import java.io.File;
import java.util.List;

public class HomeManager extends BaseService {

	/**
	 * Only set in setServiceRunning, where it points at the Backstage_Running preference file.
	 */
	private SharedPreferences preferences;
	private AppPrefs cache = new AppPrefs();
	private CommonApi serverApi = new CommonApi();
	private WifiAuthHelper loginApi = new WifiAuthHelper();
	private DataManager userStore3 = new DataManager();

	/**
	 * Runs inside checkAdvert's TaskExecutor job, so the authWithRouter call happens off the
	 * caller's thread. loadCurrentUser must return a user here, which checkAdvert checks before it
	 * schedules this. A null response means nothing is fetched or cached.
	 */
	private void fetchWifi(Context context, String wifiName) {
		com.misavan.jiebuy.bl.vo.UserInfo userInfo = userStore3
				.loadCurrentUser(context);
		ResponseInfo responseInfo = loginApi.authWithRouter(context, true,
				wifiName, userInfo.getLoginId());
		if (responseInfo != null) {
			fetchWifiInfo(context, responseInfo.getName());
			// The router-returned name is stored as the node id under the Wi-Fi name, and the same
			// name goes to fetchWifiInfo as busiName.
			cache.setNodeId(context, wifiName, responseInfo.getName());
		}
	}

	/**
	 * 版本更新
	 * 
	 * @param handler
	 */
	public void checkUpdate(final Handler handler, final Context context) {
		ApiCallbacks.VersionCallback o = new ApiCallbacks.VersionCallback() {

			@Override
			public void onVersion(int code, String msg, VersionInfo versionInfo) {
				// When the code is non-zero or versionInfo is null, nothing is cached and the
				// handler receives no message at all.
				if (code == 0 && versionInfo != null) {
					// Each field is cached only when it is non-blank, so a blank field from the
					// server keeps the value stored earlier.
					if (versionInfo.getVersion() != null
							&& !"".equals(versionInfo.getVersion().trim())) {
						cache.setVersion(context, versionInfo.getVersion());
					}
					if (versionInfo.getDownUrl() != null
							&& !"".equals(versionInfo.getDownUrl())) {
						cache.setSoftDownloadUrl(context,
								versionInfo.getDownUrl());
					}

					if (versionInfo.getContent() != null
							&& !"".equals(versionInfo.getContent().trim())) {
						cache.setUpdateTxt(context, versionInfo.getContent());
					}

					// equals skips identical strings, and compareVersion must also rank the server
					// version higher. A lower server version, such as 1.2 against an installed
					// 1.3, falls through to the industry branch.
					String currVersion = AppUtils.getVersionName(context);
					// version更新
					if (versionInfo.getVersion() != null
							&& !versionInfo.getVersion().equals(currVersion)
							&& compareVersion(versionInfo.getVersion(),
									currVersion) > 0) {
						// The update flags are written only on this branch, and showUpdateDialog
						// reads them afterwards.
						cache.setNeedUpdate(context,
								versionInfo.isNeedUpdate());
						cache.setUpdateType(context,
								versionInfo.getUpdateType());
						handler.sendEmptyMessage(2000009);

					} else {// industry更新
						String industryVersion = cache
								.getIndustryVersion(context);
						// Industry versions are ordered character by character with
						// String.compareTo, not with compareVersion.
						if (versionInfo.getIndustryVersion() != null
								&& !versionInfo.getIndustryVersion().equals(
										industryVersion)
								&& versionInfo.getIndustryVersion().compareTo(
										industryVersion) > 0) {
							loadIndustry(context,
									versionInfo.getIndustryVersion());
						}

						// 2000010 is sent whenever no app update is needed, whether or not
						// loadIndustry was started.
						handler.sendEmptyMessage(2000010);
					}
				}

			}
		};

		// The installed version name is the query argument, and the callback reads it again on its
		// own for the comparison.
		String currVersion = AppUtils.getVersionName(context);
		serverApi.queryVersion(currVersion, o);
	}

	public boolean isImageCached(Context context, long fileId) {
		// Looks up the thumbnail URL built from fileId in Universal Image Loader's disk cache.
		// loadAdvert prefetches with the same URL form, so a prefetched advert image reports true
		// here.
		File file = ImageLoader.getInstance().getDiskCache()
				.get(ImageLoaderHelper.buildFileThumbUrl(fileId));
		return file.exists();
	}

	public boolean hasCache(Context context, String wifiBusiName) {
		return cache.getLocalFlag(context, wifiBusiName);
	}

	public void removeCache(Context context, String wifiBusiName) {
		cache.disableLocalFlag(context, wifiBusiName);
	}

	public void setCacheFlag(Context context, boolean b) {
		cache.setAppPub(context, b);
	}

	public void clearKey(Context context, String name) {
		cache.setWifiBusiName(context, name);
	}

	public void setServiceRunning(Context context, boolean running) {
		// Writes the running flag to the private Backstage_Running file under key running. commit
		// writes synchronously before it returns.
		preferences = context.getSharedPreferences("Backstage_Running",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("running", running);
		editor.commit();
	}

	public String getKey(Context context, String areaCode) {
		return cache.getDistrictCode(context, areaCode);
	}

	public void setWifiFlag(Context context, boolean b) {
		cache.setExitClickBanner(context, b);
	}

	public String getString(Context context, String city) {
		return cache.getCityCodeByName(context, city);
	}

	/**
	 * 软件更新提示框
	 * 
	 * @param context
	 * @param isForceUpdate
	 */
	public void showUpdateDialog(final Context context,
			boolean isForceUpdate) {
		final UpdateDialog dialog = new UpdateDialog(
				context);
		// 设置文案
		dialog.setContent(cache.getUpdateTxt(context));
		dialog.setVersion(cache.getVersion(context));

		// 如果是强制更新，去除取消g按钮
		if (cache.getUpdateType(context) == 3
				&& !isForceUpdate) {
			dialog.hideButton(R.id.updatecancel_btn_dialog);
			dialog.setViewVisibility(R.id.null_view_dialog, View.GONE);
			dialog.setButton(R.id.updatesure_btn_dialog,
					context.getString(R.string.now_upload),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// 启动service 下载软件
							Intent service = new Intent(context,
									DownLoadService.class);
							service.putExtra("apkUrl",
									cache.getSoftDownloadUrl(context));
							context.startService(service);
						}
					}, 0);
		} else {
			dialog.setButton(R.id.updatecancel_btn_dialog,
					context.getString(R.string.not_upload),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, 0);

			dialog.setViewVisibility(R.id.null_view_dialog, View.VISIBLE);

			dialog.setButton(R.id.updatesure_btn_dialog,
					context.getString(R.string.now_upload),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// 启动service 下载软件
							Intent service = new Intent(context,
									DownLoadService.class);
							service.putExtra("apkUrl",
									cache.getSoftDownloadUrl(context));
							context.startService(service);
						}
					}, 0);
		}
	}

	public boolean isFirstInto(Context context) {
		// Uses the same local-flag store as hasCache with the literal key isFirsInto, and
		// markFirstInto disables that key.
		return cache.getLocalFlag(context, "isFirsInto");
	}

	public void markFirstInto(Context context) {
		cache.disableLocalFlag(context, "isFirsInto");
	}

	public void fetchWifiInfo(final Context context, String busiName) {
		// The SSID is read before the request is sent, while the cache key in the callback is the
		// SSID that comes back in the response.
		final String wifiBusiName = getCampusWifiSsid(context);
		ApiCallbacks.WifiCallback o = new ApiCallbacks.WifiCallback() {
			@Override
			public void onWifi(int code, String msg, QueryWifi resp) {

				if (code == 0) {
					// A successful but empty response still caches a blank QueryWifi under
					// whatever its getSsid returns. checkAdvert then finds data under that key and
					// does not request again.
					if (resp == null) {
						resp = new QueryWifi();
					}
					cache.saveQueryWifi(context, resp.getSsid(), resp);

					// codeListener is a shared static hook. It receives 0 here and also in
					// checkAdvert when data is already cached, so listeners get the same signal
					// for fresh and cached data.
					if (ApiCallbacks.codeListener != null) {
						ApiCallbacks.codeListener.onCode(0);
					}
				}
			}
		};
		serverApi.queryWifi(this.buildSignParams(context, true),
				wifiBusiName, busiName, o);
	}

	public String getCacheString(Context context, String busiName) {
		return cache.getNodeId(context, busiName);
	}

	public boolean hasCachedData(Context context) {
		return cache.isAppPub(context);
	}

	public boolean isCacheEmpty(Context context) {
		return cache.isOpenMsgSound(context);
	}

	public void loadAdvert(final Context context, final String wifiId) {
		ApiCallbacks.AdvertCallback o = new ApiCallbacks.AdvertCallback() {
			@Override
			public void onAdvert(int code, String msg, Advert resp) {
				if (code == 0) {
					if (resp != null) {
						// The advert is cached per wifiId before any image loads. Each image id
						// above zero is then prefetched with an empty listener, which only fills
						// the disk cache that isImageCached checks.
						cache.saveMainAd(context, wifiId, resp.getPhoId(),
								resp.getAdvertUrl(), resp.getWavePhoId());
						// 保存图片
						if (resp.getPhoId() > 0) {
							SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
							};
							ImageLoaderHelper.loadImage(
									ImageLoaderHelper.buildFileThumbUrl(resp
											.getPhoId()), listener);
						}
						if (resp.getWavePhoId() > 0) {
							SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
							};

							ImageLoaderHelper.loadImage(
									ImageLoaderHelper.buildFileThumbUrl(resp
											.getWavePhoId()), listener);
						}
					} else {
						// A success code with no advert clears the stored main advert, while a
						// failure code leaves it as it was.
						cache.clearMainAd(context);
					}
				}
			}
		};
		serverApi.queryAdvert(wifiId, o);
	}

	public boolean hasTopic(Context context) {
		return cache.isOpenSysMsgSound(context);
	}

	public Advert getAdvert(Context context, String wifiCode) {
		// An empty wifiCode returns null without reading the store.
		return CommonUtils.isEmpty(wifiCode) ? null : cache.getMainAd(context,
				wifiCode);
	}

	public boolean isDefaultIndustry(Context context) {
		return cache.isOpenMsgShake(context);
	}

	/**
	 * 根据版本加载行业列表
	 * 
	 * @param context
	 * @param industryVersion
	 */
	public void loadIndustry(final Context context,
			final String industryVersion) {
		ApiCallbacks.ItemListCallback o = new ApiCallbacks.ItemListCallback() {

			@Override
			public void onItemList(int code, String msg, List<TreeItem> datas) {
				if (code == 0 && datas != null) {
					// The version is saved only once a non-null list arrives, so after a failed
					// load the next checkUpdate sees the same gap and loads again. The list is
					// wrapped under a new root TreeItem before setArea.
					cache.setIndustryVersion(context, industryVersion);
					TreeItem industryRoot = new TreeItem();
					industryRoot.setChildren(datas);
					userStore3.setArea(industryRoot);
				}
			}

		};
		serverApi.queryIndustries(o);
	}

	public boolean hasLogin(Context context) {
		return cache.isFirstIntoX9(context);
	}

	public void clearAll(Context context) {
		cache.setFirstIntoX9(context);
	}

	/**
	 * session 是否到期
	 * 
	 * @param context
	 * @return
	 */
	public boolean isSessionValid(Context context) {
		return cache.isFirstIntoAudioHelp(context);
	}

	/**
	 * 清除session值
	 * 
	 * @param context
	 */
	public void clearSession(Context context) {
		cache.setFirstIntoAudioHelp(context);
	}

	/**
	 * 是否锁屏
	 * 
	 * @param context
	 * @return
	 */
	public boolean isLocked(Context context) {
		return cache.isFirstIntoAppHelp(context);
	}

	/**
	 * 设置锁屏
	 * 
	 * @param context
	 */
	public void unlock(Context context) {
		cache.setFirstIntoAppHelp(context);
	}


	/**
	 * 获取栈顶任务的包名
	 * 
	 * @param context
	 * @return
	 */
	public String getTopPackage(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is requested, and the package comes from its baseActivity, the
		// root of that task rather than necessarily the visible activity.
		ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
		return cinfo.baseActivity.getPackageName();
	}

	/**
	 * 得到缓存的钥匙
	 * 
	 * @param context
	 * @return
	 */
	public String getCachedName(Context context) {
		return cache.getWifiBusiName(context);
	}


	/**
	 * 得到缓存的时间
	 * 
	 * @param context
	 * @return
	 */
	public long getCachedTime(Context context) {
		return cache.getServerTimeDec(context);
	}
	/**
	 * 检查当前Wifi信息是否已缓存，没有则网上请求
	 */
	public void checkAdvert(final Context context) {
		// Four checks run in order: campus Wi-Fi, a non-null SSID, a logged-in user, then the
		// cache lookup. If any of the first three fails, nothing happens and codeListener gets no
		// signal.
		if (isCampusWifi(context)) {
			// 取当前Wifi
			final String wifiBusiName = getCampusWifiSsid(context);
			if (wifiBusiName != null) {
				UserInfo userInfo = userStore3
						.loadCurrentUser(context);
				if (userInfo != null) {
					// 判断是否已经缓存Wifi信息
					QueryWifi queryWifi = cache.getQueryWifi(context,
							wifiBusiName);
					if (queryWifi == null) {
						// 木有，网上请求
						TaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								fetchWifi(context, wifiBusiName);
							}
						});
					} else {
						if (ApiCallbacks.codeListener != null) {
							ApiCallbacks.codeListener.onCode(0);
						}
					}
				}
			}
		}
	}

	/**
	 * 取出缓存的QueryWIFI
	 * 
	 * @param context
	 * @return
	 */
	public QueryWifi getWifi(Context context) {
		return cache.getQueryWifi(context, getCampusWifiSsid(context));
	}

	/**
	 * 清除缓存
	 * 
	 * @param context
	 */
	public void clearAllCaches(Context context) {
		// Clears the Wi-Fi, search-condition, clicked-SSID and home-location entries and leaves
		// version and flag preferences as they are.
		cache.clearQueryWifi(context);
		cache.clearSearchLocation(context);
		cache.clearWifiClickSsid(context);
		cache.clearHomeLocation(context);
	}
	
	/*
	 * 保存wifi
	 * 
	 * @param context
	 */
	public void saveWifi(Context context) {
		cache.setWifiClickSsid(context, getCampusWifiSsid(context));
	}

	public String getIndustryVersion(Context context) {
		// Returns the clicked-SSID entry that saveWifi stores, looked up by the current campus
		// SSID.
		return cache.getWifiClickSsid(context, getCampusWifiSsid(context));
	}

	/**是否VIP
	 * @param context
	 * @return
	 */
	public boolean isVip(Context context) {
		return cache.isExitClickBanner(context);
	}

	/**
	 * Splits both strings on dots and compares segment by segment, padding the shorter one with 0,
	 * so 1.2 equals 1.2.0. Numeric segments compare as longs, so 1.10 against 1.9 compares 10 with
	 * 9 and returns 1. If either segment is not a number, such as 2a, that pair uses
	 * String.compareTo, whose result can be any negative or positive value, not only -1 or 1.
	 */
	private static int compareVersion(String v1, String v2) {
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i].trim() : "0";
			String y = i < b.length ? b[i].trim() : "0";
			int c;
			try {
				long lx = Long.parseLong(x);
				long ly = Long.parseLong(y);
				c = lx < ly ? -1 : (lx == ly ? 0 : 1);
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
