/*
 * Shows a full-screen advert for three seconds and then moves on. The countdown timer updates the
 * on-screen seconds and calls openNextPage when it ends. The advert image is fetched by phoId and
 * set as the layout background once it loads. The extras read in init decide each exit: with type
 * 1 the page either closes and notifies ApiCallbacks or opens advertUrl in a web view; otherwise
 * it opens NewsSlowMainActivity carrying shopId and ucId.
 */
package com.misavan.jiebuy.ui.activitys.init;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivityNoTitle;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.slowjournalism.R;

/**
 * 广告引导页
 * 
 */
public class AdGuideActivity extends BaseActivity {

	private long phoId;
	private long shopId;
	private long ucId;
	private RelativeLayout adPicLayout;
	private TextView countdownText;
	private LinearLayout adLayout;
	private String advertUrl;
	/**
	 * A value of 1 selects the web-link and callback exits. Any other value, including the default
	 * 0 when the extra is absent, leads to NewsSlowMainActivity.
	 */
	private int type;

	// Timer对象
	private AdCountDownTimer countDownTimer = new AdCountDownTimer(3000, 1000);

	class AdCountDownTimer extends CountDownTimer {

		public AdCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			openNextPage();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 2999 ms left shows as 2s.
			countdownText.setText(millisUntilFinished / 1000 + "s");
		}

	}

	private void openNextPage() {
		if (type == 1) {
			// With type 1 no new screen is started; the page only closes and reports status 0 to
			// the listener, if one is registered.
			finish();
			// 通知回调
			if (ApiCallbacks.statusCodeListener != null) {
				ApiCallbacks.statusCodeListener.onStatusCode(0);
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("shopId", shopId);
			intent.putExtra("ucId", ucId);
			ActivityNavigator.startActivityWithIntent(this, NewsSlowMainActivity.class, intent);
			finish();
		}
	}

	@Override
	protected void buildConvertView() {
		adPicLayout = (RelativeLayout) findViewById(R.id.rl_pic);
		countdownText = (TextView) findViewById(R.id.tv_credit_time);
		adLayout = (LinearLayout) findViewById(R.id.ll_ad);
	}

	@Override
	protected void buildData() {
		countDownTimer.start();
		ImageLoaderHelper.loadImage(ImageLoaderHelper.buildFileThumbUrl(phoId), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
				if (bitmap != null) {
					BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
					adPicLayout.setBackgroundDrawable(drawable);
				}
			}
		});
	}

	@Override
	protected void buildListeners() {
		adLayout.setOnClickListener(this);
		adPicLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		isShowBack = false;
		isShowTitle = false;
		// Missing extras default to 0 or null, and a phoId of 0 is still passed to
		// buildFileThumbUrl.
		phoId = getIntent().getLongExtra("phoId", 0);
		advertUrl = getIntent().getStringExtra("advertUrl");
		type = getIntent().getIntExtra("type", 0);
		ucId = getIntent().getLongExtra("ucId", 0);
		shopId = getIntent().getLongExtra("shopId", 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_ad:
			openNextPage();
			break;
		case R.id.rl_pic:
			// Cancelling first keeps onFinish from navigating a second time, and nulling the field
			// makes onDestroy skip its own cancel.
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
			if (type == 1) {// 跳转网页
				if (advertUrl != null && advertUrl.length() > 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", advertUrl);
					bundle.putBoolean("isPullToRefreshWebView", false);
					intent.putExtras(bundle);
					ActivityNavigator.startActivityWithIntent(this, WebViewActivityNoTitle.class, intent);
					finish();
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("shopId", shopId);
				intent.putExtra("ucId", ucId);
				// Unlike openNextPage, this exit also forwards advertUrl.
				intent.putExtra("advertUrl", advertUrl);
				ActivityNavigator.startActivityWithIntent(this, NewsSlowMainActivity.class, intent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle, R.layout.ad_guide);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getWindow().setBackgroundDrawable(null);
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed, so back cannot dismiss the advert. Every other key
		// returns false without reaching the superclass handler.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}
}
