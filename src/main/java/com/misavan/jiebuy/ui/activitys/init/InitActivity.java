/*
 * Runs the startup splash. onCreate clears caches and tries an auto-login on a background task,
 * starts a three-second timer, shows the app version and requests the advert for the saved
 * location. The timer and the login result meet through loginState, and whichever finishes last
 * calls navigateNext. navigateNext opens the guide on first launch; otherwise it opens the advert
 * page when a cached advert image exists, or else NewsSlowMainActivity, passing on shopId and
 * ucId. An instance launched with the brought-to-front flag just finishes.
 */
package com.misavan.jiebuy.ui.activitys.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.Advert;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.slowjournalism.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 初始化页
 * 
 */
public class InitActivity extends Activity implements Constants {

	private TextView versionText;// 版本号
	private DataManager userInfoStore;// 用户信息存储
	/**
	 * Its single task fires 3000 ms after onCreate, on the timer's own thread rather than the main
	 * thread.
	 */
	private Timer splashTimer = new Timer();// 初始化动画的timer
	private HomeManager sessionInitializer = new HomeManager();// 初始化
	private LocationService locationManager = new LocationService();// 地理位置
	private UserBusiness accountManager = new UserBusiness();// 登录注册
	/** 0:未登陆 1:登陆中 2:登陆已返回 3:等待登陆结果后跳转 **/
	private int loginState = 0;
	private double longitude;// 经度
	private double latitude;// 纬度
	/**
	 * Both ids default to 0 when the launch intent lacks them, and are passed on unchanged to the
	 * next page.
	 */
	private long ucId;
	private long shopId;// 商家ID
	String cityName = "";// 城市
	String districtName = "";// 区域

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 判断Intent是否为首个Activity为启动页 */
		if (!((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
			// 处理启动Intent
			this.handleLaunchIntent();

			// 全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 不显示标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.init_layout);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			userInfoStore = new DataManager(getApplicationContext());

			ucId = getIntent().getLongExtra("ucId", 0);
			shopId = getIntent().getLongExtra("shopId", 0);
			// 执行自动登录
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Any exception from cache clearing or auto-login is printed and swallowed
					// instead of stopping startup.
					try {
						sessionInitializer.clearAllCaches(getApplicationContext());
						// 执行自动登录
						autoLogin();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// 初始化动画
			splashTimer.schedule(new SplashTimerTask(), 3000);
			// 设置版本号
			showVersion();
			// 获取用户定位信息
			LocationInfo location = new LocationService().getSavedLocation(getApplicationContext());
			// Without a saved location, the coordinates stay 0, both names stay empty for the
			// login call, and no advert is requested.
			if (location != null) {
				// 经度
				longitude = location.getLongitude();
				// 纬度
				latitude = location.getLatitude();
				// 城市
				cityName = location.getCity();
				// 区域
				districtName = location.getDistrict();
				// Caches the advert of the area (district first, as navigateNext reads it) for the next launch.
				sessionInitializer.loadAdvert(getApplicationContext(),
						CommonUtils.isEmpty(location.getDistrictCode()) ? location.getCityCode() : location.getDistrictCode());
			}
		} else {
			/** Activity为第二个临时启动则退出 */
			finish();
		}
	}

	// 系统退出销毁
	@Override
	public void onDestroy() {
		super.onDestroy();
		getWindow().setBackgroundDrawable(null);
		// Dropping queued messages stops a late login result from calling navigateNext after the
		// page is gone.
		messageHandler.removeCallbacksAndMessages(null);
		if (splashTimer != null) {
			splashTimer.cancel();
			splashTimer.purge();
			splashTimer = null;
		}
	}

	/** 初始化动画根据状态跳转页面的定时器 */
	public class SplashTimerTask extends TimerTask {
		@Override
		public void run() {
			// Worked cases: if the login is still running (state 1) at 3 s, the state becomes 3
			// and the handler navigates when the result arrives. If the login returned at 1 s
			// (state 2), or none was started (state 0), navigation happens right away.
			if (loginState != 1) {
				navigateNext();
			} else {
				loginState = 3;
			}
		}
	}

	/*
	 * 登录结果的消息处理
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Codes 2000002 and -1 both end the wait. In state 3 they navigate at once; otherwise
			// they set state 2 so the timer navigates when it fires. Code -1 also shows
			// message.obj as a toast, and other codes are ignored.
			switch (message.what) {
			case 2000002:
				if (loginState == 3) {
					navigateNext();
					return;
				}
				loginState = 2;
				break;
			case -1:
				if (loginState == 3) {
					navigateNext();
					return;
				}
				loginState = 2;
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(message.obj));
				break;
			}
		}
	};

	/*
	 * 显示版本号
	 */
	public void showVersion() {
		versionText = (TextView) findViewById(R.id.tv_version);
		versionText.setText("v" + AppUtils.getVersionName(getApplicationContext()));
	}

	/**
	 * 处理Intent
	 */
	public void handleLaunchIntent() {
		Intent intent = getIntent();
		if ("android.intent.action.VIEW".equals(intent.getAction())) {
			if (intent.getData() != null) {
			}
		}
	}

	/*
	 * 自动登录
	 */
	public void autoLogin() {
		UserInfo userInfo = userInfoStore.loadCurrentUser(getApplicationContext());
		if (userInfo != null) {
			// 将之前的登录状态在本地设置为离线
			userInfo.setOnline(false);
			Intent intent = new Intent();// 创建Intent对象
			intent.setAction("com.misavan.xjwifi.userinfo_process");
			intent.setPackage(getPackageName());
			intent.putExtra("sessionId", userInfo.getSessionId());
			intent.putExtra("online", false);
			sendBroadcast(intent);
			userInfoStore.saveUserInfo(getApplicationContext(), userInfo);

			// 已经注册登陆状态
			if (!CommonUtils.isEmpty(userInfo.getPassword())) {
				loginState = 1;
				// 登陆后台
				accountManager.loginWithLocation(messageHandler, getApplicationContext(), userInfo.getLoginId(), userInfo.getPassword(),
						userInfo.isMD5Pwd(), latitude, longitude,cityName,districtName);
				return;
			}
		} 
	}

	/**
	 * 导航下一页
	 */
	public void navigateNext() {
		if (sessionInitializer.isFirstInto(getApplicationContext())) {
			ActivityNavigator.startActivityWithIntent(InitActivity.this, GuideActivity.class, new Intent());
		} else {
			LocationInfo location = locationManager.getSavedLocation(getApplicationContext());
			// The district code replaces the city code when present, matching the key that
			// onCreate used for loadAdvert.
			String cityCode = location.getCityCode();
			if (!CommonUtils.isEmpty(location.getDistrictCode())) {
				cityCode = location.getDistrictCode();
			}
			Advert advert = sessionInitializer.getAdvert(getApplicationContext(), cityCode);
			// No type extra is sent, so AdGuideActivity takes its default exit to
			// NewsSlowMainActivity.
			if (advert != null && advert.getPhoId() > 0
					&& sessionInitializer.isImageCached(getApplicationContext(), advert.getPhoId())) {
				Intent intent = new Intent();
				intent.putExtra("phoId", advert.getPhoId());
				intent.putExtra("advertUrl", advert.getAdvertUrl());
				intent.putExtra("shopId", shopId);
				intent.putExtra("ucId", ucId);
				ActivityNavigator.startActivityWithIntent(InitActivity.this, AdGuideActivity.class, intent);
				finish();
				// This branch finishes and returns early; the other branches fall through to the
				// shared finish below.
				return;
			} else {
				Intent intent = new Intent();
				intent.putExtra("shopId", shopId);
				intent.putExtra("ucId", ucId);
				ActivityNavigator.startActivityWithIntent(this, NewsSlowMainActivity.class, intent);
			}
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}
}
