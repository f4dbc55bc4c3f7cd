/*
 * Embeds a pull-to-refresh web view in the fragment's layout, covers it with a loading animation
 * until the page finishes or fails, and exposes itself to page script under the name common. init
 * creates the DataManager. buildConvertView builds the pull view, shows the animation and calls
 * initWebView, and buildConvertData loads url when immediateLoad is set. url and the flag fields
 * are read during the view build, so they must be set before it, for example in init. Load and
 * refresh errors set isError and show the error view; a clean refresh completion hides the
 * animation and calls urlLoadfinish.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.misavan.slowjournalism.R;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshBase;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshWebView;
import com.misavan.jiebuy.ui.activitys.common.view.ScrollCallbackWebView;

public abstract class WebFragment extends BaseFragment {
	/** WebView容器 */
	private LinearLayout webContainer;
	/** 下拉刷新web */
	protected PullToRefreshWebView mPullRefreshWeb;
	/** 本地数据管理 */
	private DataManager cacheManager;
	protected ScrollCallbackWebView webView;
	protected String url = "";

	/** web是否下拉刷新，(默认-true) */
	protected boolean isPullToRefreshWebView = true;
	protected boolean immediateLoad = true;
	private boolean isError = false;
	/** 是否添加sessionId */
	protected boolean isSessionId = false;
	public boolean isPageReturn = true;
	/** 是否下拉隐藏header头- 默认false */
	protected boolean pullHideTop = false;
	private LinearLayout top;
	/** 是否刷新 - 默认false */
	public boolean isRefresh;
	private ImageView puu_refresh_background;

	private RelativeLayout lay_running;
	private ImageView iv_running;
	private AnimationDrawable animation;
	public long startTime = 0;

	private void addSession() {
		// Appends the current user's sessionId only once: /p becomes /p?sessionId=abc, and /p?a=1
		// becomes /p?a=1&sessionId=abc. The caller has already checked that a user is loaded.
		if (url.indexOf("sessionId=") == -1) {
			StringBuilder builder = new StringBuilder(url);
			if (url.indexOf("?") != -1) {
				builder.append("&sessionId=").append(
						cacheManager.loadCurrentUser(getApplicationContext()).getSessionId());
			} else {
				builder.append("?sessionId=").append(
						cacheManager.loadCurrentUser(getApplicationContext()).getSessionId());
			}
			url = builder.toString();
		}
	}

	@Override
	protected void buildConvertData() {
		if (immediateLoad) {
			loadUrl(url);
		}
	}

	@Override
	protected void buildConvertView(View rootView) {
		webContainer = (LinearLayout) rootView.findViewById(R.id.lin_webview);
		puu_refresh_background = (ImageView) rootView
				.findViewById(R.id.puu_refresh_background);
		iv_running = (ImageView) rootView.findViewById(R.id.iv_running);
		lay_running = (RelativeLayout) rootView.findViewById(R.id.lay_running);
		if (lay_running != null) {
			// The cast requires iv_running's background to be an AnimationDrawable.
			animation = (AnimationDrawable) iv_running.getBackground();
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// isRefresh is passed only at construction, so changing it afterwards does not reach this
		// view.
		mPullRefreshWeb = new PullToRefreshWebView(
				getFragmentActivity(), new PullToRefreshWebView.PullRefreshListener() {

					@Override
					public void onRefreshStart() {
						// A new pull clears the error view and isError, so that this attempt's
						// completion can reveal the page again.
						if (mPullRefreshWeb != null
								&& mPullRefreshWeb.errorView != null) {
							if (mPullRefreshWeb.errorView.getVisibility() == View.VISIBLE) {
								mPullRefreshWeb.errorView
										.setVisibility(View.GONE);
							}
						}
						isError = false;
					}

					@Override
					public void onRefreshComplete() {
						// After an error, startError has already stopped the animation, so the
						// error view stays up and urlLoadfinish is skipped.
						if (!isError) {
							stopProgressDialog();
							urlLoadfinish();
						}
					}

					@Override
					public void onRefreshError() {
						isError = true;
						startError();
					}

				}, isRefresh);
		if (pullHideTop) {
			// Needs a view with id top in the layout; the pull view hides and shows it as the
			// header scrolls.
			top = (LinearLayout) rootView.findViewById(R.id.top);
			mPullRefreshWeb
					.setHeaderScrollListener(new PullToRefreshBase.HeaderScrollListener() {
						@Override
						public void hideTop() {
							top.setVisibility(View.INVISIBLE);
						}

						@Override
						public void showTop() {
							top.setVisibility(View.VISIBLE);
						}

					});
		}

		mPullRefreshWeb.setPullToRefreshEnabled(isPullToRefreshWebView);
		mPullRefreshWeb.setLayoutParams(params);
		webView = (ScrollCallbackWebView) mPullRefreshWeb.contentView;
		webContainer.addView(mPullRefreshWeb);
		// The page stays hidden behind the animation until a refresh completes or an error
		// arrives.
		startProgressDialog();
		initWebView();
	}

	@Override
	protected void buildListeners() {
	}

	@JavascriptInterface
	public void exec(String messgae) {
		// Messages arriving within one second of startTime are dropped; startTime starts at 0, so
		// nothing is filtered until a subclass sets it. Each accepted message goes to a new
		// WebJsBridge together with the current title text.
		if(System.currentTimeMillis() - startTime > 1000){
			AuthLogger.debug("jiebuy",messgae);
			String title_str = null;
			if(tv_title != null){
				title_str = String.valueOf(tv_title.getText());
			}
			new WebJsBridge(getFragmentActivity(),title_str).dispatch(messgae);
		}
	}

	@Override
	protected void init() {
		super.init();
		this.cacheManager = new DataManager(getApplicationContext());
	}

	public void initWebView() {
		webView.addJavascriptInterface(this, "common");
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new ErrorAwareWebViewClient(webView,
				new ErrorAwareWebViewClient.WebErrorListener() {

					@Override
					public void onError() {
						isError = true;
						startError();
					}

				}));
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setBlockNetworkImage(true);

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadWithOverviewMode(true);

		settings.setDomStorageEnabled(true);

		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);

		// The marker check keeps a repeated initWebView call from appending the suffix a second
		// time.
		if (!settings.getUserAgentString().contains("X9_")) {
			settings.setUserAgentString(settings.getUserAgentString() + " X9_"
					+ AppUtils.getVersionName(getApplicationContext()) + "_Android_Browser");
		}
		Bundle bundle = getActivity().getIntent().getExtras();
		if (null != bundle) {
			// When the activity has extras, this replaces any value a subclass set, and a missing
			// key yields false.
			isSessionId = bundle.getBoolean("isSessionId", false);
		}

		// 是否登录获取session
		if (isSessionId
				&& cacheManager
						.loadCurrentUser(getApplicationContext()) != null
				&& cacheManager
						.loadCurrentUser(getApplicationContext()).isOnline()) {
			// Runs only for a loaded, online user and before buildConvertData loads url, so the
			// first request already carries the session.
			addSession();
		}

		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back steps through web history only while isPageReturn is set and history
					// exists; otherwise it returns false and the activity handles back.
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
						if (isPageReturn) {
							webView.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	public void loadUrl(String url) {
		if (null != mPullRefreshWeb) {
			// Registering the url with the pull view lets a pull reload the same page.
			mPullRefreshWeb.setReFreshUrl(url);

		}
		webView.loadUrl(url);
	}

	/**
	 * web加载结束
	 */
	public void urlLoadfinish() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != webView) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		if (null != this.mPullRefreshWeb) {
			((ScrollCallbackWebView) this.mPullRefreshWeb.contentView)
					.removeAllViews();
			((ScrollCallbackWebView) this.mPullRefreshWeb.contentView).destroy();
			this.mPullRefreshWeb = null;
		}
	}

	/**
	 * web加载错误
	 */
	public void startError() {
		if (mPullRefreshWeb != null && mPullRefreshWeb.errorView != null) {
			// Shows the error view if it is hidden, then stops the animation, which also makes the
			// page container visible again.
			if (mPullRefreshWeb.errorView.getVisibility() == View.GONE) {
				mPullRefreshWeb.errorView.setVisibility(View.VISIBLE);
			}
		}
		stopProgressDialog();
	}

	public void startProgressDialog() {
		// Swaps visibility: the animation panel shows and the web container hides until
		// stopProgressDialog reverses both.
		this.lay_running.setVisibility(View.VISIBLE);
		this.webContainer.setVisibility(View.GONE);
		animation.start();
	}

	public void stopProgressDialog() {

		this.lay_running.setVisibility(View.GONE);
		this.webContainer.setVisibility(View.VISIBLE);
		animation.stop();
		// 强制停止动画
		iv_running.clearAnimation();

	}

}
