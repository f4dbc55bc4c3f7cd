/*
 * Sets up process-wide services when the app starts and keeps the one Volley request queue.
 * onCreate records the instance that getInstance hands out, installs ServerConfig's proxy selector
 * before any network use, reads the package versionName into appVersion, and initialises the image
 * loader and the AMap privacy flags. Requests reach the queue through addToRequestQueue, which
 * tags each one so cancelAllRequests can drop it by that tag. The queue itself is created lazily
 * on first use.
 */
package com.misavan.jiebuy;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.misavan.jiebuy.api.ServerConfig;
import com.amap.api.services.core.ServiceSettings;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the one Volley queue that HttpRequests posts to, and the version name
 * sent with every request.
 */
public class JApplication extends Application {

	/**
	 * Set in onCreate; null until the platform has created the application.
	 */
	private static JApplication instance;

	/** versionName of the package, sent as "appVersion" by HttpRequests. */
	public static String appVersion = "1.0";

	private RequestQueue requestQueue;

	public static synchronized JApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the other steps so code they run can already reach getInstance().
		instance = this;
		// Installed before the first request, so every connection is routed by the selector from
		// the start.
		ServerConfig.useLocalServer();
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure appVersion keeps its default "1.0".
			e.printStackTrace();
		}
		// Every screen takes ImageLoader.getInstance() as ready to use.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The AMap location and search SDKs refuse to start until the privacy consent is recorded.
		try {
			AMapLocationClient.updatePrivacyShow(this, true, true);
			AMapLocationClient.updatePrivacyAgree(this, true);
			ServiceSettings.updatePrivacyShow(this, true, true);
			ServiceSettings.updatePrivacyAgree(this, true);
		} catch (Throwable e) {
			// Only the map screens need it; the rest of the app starts without it.
			e.printStackTrace();
		}
	}

	public RequestQueue getRequestQueue() {
		// Created on first use with the application context, then reused for every later request.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Queues the request under tag, so cancelAllRequests(tag) can drop it; without a tag it is
	 * queued under the class name.
	 */
	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(TextUtils.isEmpty(tag) ? "JApplication" : tag);
		getRequestQueue().add(request);
	}

	/** Cancels every queued or running request carrying this tag. */
	public void cancelAllRequests(Object tag) {
		// A queue that was never created holds nothing to cancel, so it is not created here.
		if (requestQueue != null && tag != null) {
			requestQueue.cancelAll(tag);
		}
	}
}
