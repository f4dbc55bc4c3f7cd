/*
 * Loads a page into a WebView, taking the page address and the screen title from the url and title
 * extras of the starting intent.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.slowjournalism.R;

public class SetActivity extends BaseActivity {
	private WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_setwebview);
	}

	@Override
	protected void buildListeners() {
	}

	@Override
	protected void buildData() {
		// url was read from the extras in init, so it must already be set when this method runs.
		webView.loadUrl(url);

	}

	@Override
	protected void buildConvertView() {
		webView = (WebView) findViewById(R.id.setactivity_webview);
		// Setting a plain WebViewClient makes this WebView handle link navigation itself instead
		// of handing it to an outside browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void init() {
		isShowBack = true;
		isShowTitle = true;
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Both values come from the extras bundle, so the starting intent must carry one with
		// title and url.
		title = bundle.getString("title");
		url = bundle.getString("url");
	}

	@Override
	public void onClick(View v) {

	}
}
