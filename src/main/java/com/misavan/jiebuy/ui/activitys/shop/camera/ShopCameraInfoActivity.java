/*
 * Plays a shop's live video page in a WebView, keeps a loading animation shown until the page
 * finishes, and lets the user share the page. init builds the page URL from the shopId extra and
 * writes the bundled logo to a file whose path becomes the share image. buildConvertView and
 * buildData find the views, set up the WebView and start loading. When the page reports fullscreen
 * video, VideoChromeClient swaps the WebView out of frameLayout for that view, and the back key
 * swaps it back. ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.misavan.jiebuy.ui.activitys.shop.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.slowjournalism.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ShopCameraInfoActivity extends BaseActivity {

	/**
	 * Logs web console output and lets the page go fullscreen by swapping views inside
	 * frameLayout.
	 */
	public class VideoChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Puts the message, source and line number into one log line tagged ZR.
			String m = consoleMessage.message() + " at "
					+ consoleMessage.sourceId() + ":"
					+ consoleMessage.lineNumber();
			Log.d("ZR", m);
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onHideCustomView() {
			// Only one fullscreen view can be shown; if none is showing, the call does nothing, so
			// repeated hides are harmless.
			if (null != customView) {
				frameLayout.removeView(customView);
				customView = null;
				frameLayout.addView(webView);
				// Tells WebView that fullscreen has ended only after the WebView is back in the
				// layout.
				customViewCallback.onCustomViewHidden();
			}
		}

		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			// A second fullscreen request while one is shown is refused at once through its own
			// callback.
			if (null != customView) {
				callback.onCustomViewHidden();
			} else {
				frameLayout.removeView(webView);
				frameLayout.addView(view);
				// customView is the flag that onBackPressed and onHideCustomView check, and
				// customViewCallback is needed later to end the fullscreen.
				customView = view;
				customViewCallback = callback;
			}
		}
	}

	public class VideoWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("dream", "***on page finished");
			// Calls the page's StartVideoPlayer script once the page has loaded, so playback
			// starts only after the page's scripts exist.
			webView.loadUrl("javascript:StartVideoPlayer();");
			hideLoading();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	private FrameLayout frameLayout = null;
	private WebView webView = null;
	private WebChromeClient chromeClient = null;
	/**
	 * Non-null only while a fullscreen view replaces the WebView.
	 */
	private View customView = null;
	private WebChromeClient.CustomViewCallback customViewCallback = null;
	private AnimationDrawable runningAnimation;
  private ImageButton shareButton;
  private String url;
  private long shopId;
  private ImageView runningView;
  private RelativeLayout runningLayout;
  private Bitmap logoBitmap;
  private ShareDialogHelper shareHelper;
  /**
   * The logo file path is also the share image path used in onClick, so saveLogo must run before a
   * share.
   */
  private String logoDir = "/sdcard/xiaojiu/";
  private String logoFileName = "logo_pic.jpg";
  
  private void saveLogo() {
    try {
      // Writes the logo as JPEG at quality 100; a missing directory gives a FileNotFoundException,
      // which is only printed.
      logoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(logoDir + logoFileName));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
	public void addJavaScriptMap(Object mapJavaScriptInterface, String interfaceName)
	{
		webView.addJavascriptInterface(mapJavaScriptInterface, interfaceName);
	}
	
	@Override
	protected void buildConvertView() {
	  webView = (WebView) findViewById(R.id.webview);
    runningView = (ImageView) findViewById(R.id.iv_running); // 正在加载表示
    runningLayout = (RelativeLayout) findViewById(R.id.lay_running);
    if (runningLayout != null) {
      // The loading image's background must be an AnimationDrawable, and the animation is only set
      // when the loading layout exists.
      runningAnimation = ((AnimationDrawable) runningView.getBackground());
    }
    shareButton = (ImageButton) findViewById(R.id.ib__nav_share);
	}

	@Override
	protected void buildData() {
		// showLoading uses runningAnimation and runningLayout from buildConvertView, so that
		// method must run first.
		showLoading();
		frameLayout = (FrameLayout) findViewById(R.id.framelayout);
	  webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new VideoWebViewClient());
		chromeClient = new VideoChromeClient();
		webView.setWebChromeClient(chromeClient);
		// url must already be set by init when this loads.
		webView.loadUrl(url);
	}

	@Override
	protected void buildListeners() {
	  shareButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		isShowBack = true;
    // deviceName is used as the title; the shop id defaults to 0 when the extra is missing.
    title = getIntent().getStringExtra("deviceName");
    shopId = getIntent().getLongExtra("shopId", 0);
    url = "http://203.0.113.10:8080/app/touch/query_shop_videos.html?shopId=" + shopId;
    // The bundled logo is decoded once and saved to the file used as the share image.
    logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_pic);
    shareHelper = new ShareDialogHelper(this);
    saveLogo();
	}

	@Override
	public void onBackPressed() {
		// While video is fullscreen, back first leaves fullscreen; only a second press leaves the
		// activity.
		if (customView == null)
			super.onBackPressed();
		else
			chromeClient.onHideCustomView();
	}
	
	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
      case R.id.ib__nav_share:
          // The shared link is the same page as the one loaded, built from shopId.
          String shareUrl = "http://203.0.113.10:8080/app/touch/query_shop_videos.html?shopId=" + shopId;
          String imageUrl = logoDir + logoFileName;
          shareHelper.setShareContent(
              shareUrl, "小九视频直播", "我发现一个非常精彩的直播，不想错过就来看看吧~", imageUrl);
          shareHelper.showShareDialog();
          break;
      default:
        break;
    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Initializes ShareSDK before the base onCreate, and so before the share dialog can be
		// used.
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState, R.layout.shop_camera_info_lay);
	}

	@Override
	protected void onDestroy() {
	  ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the WebView's navigation state in the outgoing bundle.
		webView.saveState(outState);
	}
	

  public void showLoading() {
    runningLayout.setVisibility(View.GONE);
    webView.setVisibility(View.VISIBLE);
    // Starts the loading frame animation, then finds the indicator views again and takes the
    // animation from the current background.
    runningAnimation.start();
    runningView.clearAnimation();
    shareButton = (ImageButton) findViewById(R.id.ib__nav_share);
    runningView = (ImageView) findViewById(R.id.iv_running); // 正在加载表示
    runningLayout = (RelativeLayout) findViewById(R.id.lay_running);
    if (runningLayout != null) {
      runningAnimation = ((AnimationDrawable) runningView.getBackground());
    }
  }

  public void hideLoading() {
    // Runs from onPageFinished, and stops the frame animation started by showLoading.
    runningLayout.setVisibility(View.GONE);
    webView.setVisibility(View.VISIBLE);
    runningAnimation.stop();
    runningView.clearAnimation();
  }
}
