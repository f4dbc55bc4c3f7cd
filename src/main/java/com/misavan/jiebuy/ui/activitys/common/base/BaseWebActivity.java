/*
 * Screen that shows one web page inside a pull-to-refresh container, with a loading animation and
 * an error view. The onCreate sequence from BaseActivity calls buildConvertView, which builds the
 * refresh view and starts the animation. It then configures the WebView, optionally adds a session
 * id to url and loads it. The refresh listener, the error-aware client and the isError flag decide
 * whether the page or the error view ends up visible. Page JavaScript calls exec through the
 * "common" bridge, which throttles calls and hands them to WebJsBridge. The back key first walks
 * the WebView history.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshWebView;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

/**
 * 
 * 
 * @Description:
 * 
 *                                                           webView 基础页面
 */
public abstract class BaseWebActivity extends BaseActivity {
	// 加载地址
	protected String url = "";
	/**
	 * Both values are overwritten by the launching intent's extras when it has any, and are read
	 * only once, in initWebView.
	 */
	protected boolean isSessionId = false;
	protected String sessionId = null;
	protected boolean isPullToRefreshWebView = true;//开启下拉刷新

	private LinearLayout mll;// 包含 WebView 根布局
	protected WebView webView;// webView组件

	protected PullToRefreshWebView mPullRefreshWeb;
	private ImageView iv_running;// 加载图
	private RelativeLayout lay_running;// 加载图布局
	private AnimationDrawable animation;// 加载动画

	private DataManager cacheManager;// 缓存器
	/**
	 * Set by either error callback and cleared when a refresh starts. It stops onRefreshComplete
	 * from hiding the error view behind the page.
	 */
	private boolean isError = false;// 是否出错 出错时加载结束不隐藏错误视图

	/**
	 * @Title: startError
	 * @Description:显示错误视图 重新刷新
	 */
	public void startError() {
		// The error view is only made visible when it is currently GONE. The loading animation is
		// stopped either way.
		if (mPullRefreshWeb != null && mPullRefreshWeb.errorView != null && View.GONE == mPullRefreshWeb.errorView.getVisibility()) {
			mPullRefreshWeb.errorView.setVisibility(View.VISIBLE);
		}
		stopProgressDialog();
	}

	/**
	 * Requires the layout to provide lin_webview, lay_running and iv_running, with an
	 * AnimationDrawable background on iv_running, because these fields are used without null
	 * checks.
	 */
	public void startProgressDialog() {
		lay_running.setVisibility(View.VISIBLE);
		mll.setVisibility(View.GONE);
		animation.start();

	}

	public void stopProgressDialog() {
		lay_running.setVisibility(View.GONE);
		mll.setVisibility(View.VISIBLE);
		animation.stop();
		iv_running.clearAnimation();
	}

	/**
	 * 页面加载结束的回调
	 */
	public abstract void onWebViewLodingFinish();

	/**
	 * 加载 js
	 * 
	 * @param url
	 */
	public void loadJs(final String url) {
		// Posting queues the load on the WebView's own thread, so loadJs can be called from any
		// thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * 加载Url
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		if (mPullRefreshWeb != null) {
			// Recording the address lets a pull-to-refresh reload this page rather than the first
			// one.
			mPullRefreshWeb.setReFreshUrl(url);
		}
		webView.loadUrl(url);
	}

	private void addSession(String sessionId) {
		// An id already present is never replaced. Otherwise "a/b?x=1" becomes
		// "a/b?x=1&sessionId=S", and "a/b" becomes "a/b?sessionId=S".
		if (url.indexOf("sessionId=") == -1) {
			StringBuilder sb = new StringBuilder(url);
			// 有参数接问号连接
			if (url.indexOf("?") != -1) {
				sb.append("&sessionId=").append(sessionId);
			} else {
				// 没参数拼接
				sb.append("?sessionId=").append(sessionId);
			}
			url = sb.toString();
		}
	}

	@Override
	protected void buildConvertView() {
		// Runs before buildListeners and buildData. Because it ends by loading url, subclasses
		// must set url in init or earlier.
		cacheManager = new DataManager(getApplicationContext());

		mll = (LinearLayout) findViewById(R.id.lin_webview);
		iv_running = (ImageView) findViewById(R.id.iv_running);
		lay_running = (RelativeLayout) findViewById(R.id.lay_running);
		if (lay_running != null) {
			animation = (AnimationDrawable) iv_running.getBackground();
		}
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		mPullRefreshWeb = new PullToRefreshWebView(BaseWebActivity.this, new PullToRefreshWebView.PullRefreshListener() {

			@Override
			public void onRefreshStart() {
				// 刷新重置
				if (mPullRefreshWeb != null && mPullRefreshWeb.errorView != null && View.VISIBLE == mPullRefreshWeb.errorView.getVisibility()) {
					mPullRefreshWeb.errorView.setVisibility(View.GONE);
				}
				isError = false;
			}

			@Override
			public void onRefreshComplete() {
				// onWebViewLodingFinish is called even after an error. Only the hiding of the
				// loading animation depends on isError.
				onWebViewLodingFinish();
				if (!isError) {
					stopProgressDialog();
				}
			}

			@Override
			public void onRefreshError() {
				isError = true;
				startError();
			}
		});

		mPullRefreshWeb.setPullToRefreshEnabled(isPullToRefreshWebView);
		mPullRefreshWeb.setLayoutParams(parentParams);
		// The WebView is the one created inside the refresh view, so refresh and the settings
		// below act on the same instance.
		webView = (WebView) mPullRefreshWeb.contentView;
		mll.addView(mPullRefreshWeb);// webView加到 根布局中

		// The web container stays hidden until a refresh completes without error or the error view
		// is shown.
		startProgressDialog();// 开启读条动画

		// 初始化 WebView
		initWebView();
	}

	/**
	 * 接受 js 返回值 分发
	 * 
	 * @param exec
	 */
	@JavascriptInterface
	public void exec(String exec) {

		// Calls within 1000 ms of the last accepted one are dropped, not queued. With calls at t,
		// t+500 and t+1200, the second is ignored. The first always passes because startTime
		// starts at 0.
		if (System.currentTimeMillis() - startTime > 1000) {
			startTime = System.currentTimeMillis();
			// 获得当前标题
			String title = tv_title != null ? String.valueOf(tv_title.getText()) : null;
			// The current title text is passed along so the bridge can reuse it, and it is null
			// when there is no title bar.
			WebJsBridge jsBridge = new WebJsBridge(this, title);
			jsBridge.dispatch(exec);
		}

	}

	public long startTime = 0;

	public void initWebView() {
		// 绑定交互接口
		webView.addJavascriptInterface(this, "common");
		// 无滚动条
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		webView.setWebViewClient(new ErrorAwareWebViewClient(webView, new ErrorAwareWebViewClient.WebErrorListener() {
			@Override
			public void onError() {
				isError = true;
				startError();
			}
		}));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setBlockNetworkImage(true); // 阻塞图片加载
		settings.setJavaScriptEnabled(true);// 允许使用 JS
		settings.setJavaScriptCanOpenWindowsAutomatically(true);//
		settings.setUseWideViewPort(true);// 使用宽视口
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadWithOverviewMode(true);// 自适应一个比例
		settings.setDomStorageEnabled(true);// 允许使用 DOM
		settings.setSupportZoom(false);// 不支持缩放
		settings.setBuiltInZoomControls(false);// 不显示缩放控件

		String userAgent = settings.getUserAgentString();
		// 添加浏览器UA,但不重复添加
		if (!userAgent.contains("X9_")) {
			// The contains check means a user agent that already carries the marker is not
			// extended a second time.
			settings.setUserAgentString(userAgent + " X9_" + AppUtils.getVersionName(getApplicationContext()) + "_Android_Browser");
		}

		// Session precedence is as follows. A non-empty sessionId extra is used unless it equals
		// "-1", which adds nothing. With no id given, the cached user's id is added, but only when
		// that user is online. Nothing is added unless isSessionId is true.
		Bundle intent = getIntent().getExtras();
		if (intent != null) {
			isSessionId = intent.getBoolean("isSessionId", false);
			sessionId = intent.getString("sessionId", null);
		}

		// 接入 sessionId
		if (isSessionId) {
			if (!CommonUtils.isEmpty(sessionId)) {
				if (!"-1".equals(sessionId))
					addSession(sessionId);// 为 -1 时不拼接
			} else if (cacheManager.loadCurrentUser(getApplicationContext()) != null && cacheManager.loadCurrentUser(getApplicationContext()).isOnline()) {
				addSession(cacheManager.loadCurrentUser(getApplicationContext()).getSessionId());
			}
		}

		// This loads through loadUrl, so the refresh view also records the possibly extended url.
		loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after super.onDestroy, which also unregisters the finish
		// receiver.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		if (mPullRefreshWeb != null) {
			((WebView) mPullRefreshWeb.contentView).removeAllViews();
			((WebView) mPullRefreshWeb.contentView).destroy();
			mPullRefreshWeb = null;
		}
	}

	/**
	 * 监听到返回按钮按下时的动作 可在子基类进行重写该方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history; only when there is none does the activity handle the
		// key, normally finishing.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键退回
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
