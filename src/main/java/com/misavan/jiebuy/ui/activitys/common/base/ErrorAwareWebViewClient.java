/*
 * Reports WebView load errors to an optional listener. After each page finishes, it lifts any
 * network-image block on the WebView given to the constructor.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 
 * 具备错误监听能力的WebViewClient
 * 
 */
public class ErrorAwareWebViewClient extends WebViewClient {

	public static interface WebErrorListener {
		public void onError();
	}

	private WebView webView;

	public WebErrorListener errorListener;

	public ErrorAwareWebViewClient(WebView webView, WebErrorListener listener) {
		this.webView = webView;
		this.errorListener = listener;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (webView != null) {
			// The block is cleared after every finished page, whether or not it was set.
			webView.getSettings().setBlockNetworkImage(false);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// With a null listener, errors get only the superclass handling.
		if (errorListener != null) {
			errorListener.onError();
		}
	}

}
