/*
 * Forwards WebView scroll changes, horizontal and vertical, to one optional callback that each set
 * call replaces.
 */
package com.misavan.jiebuy.ui.activitys.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll offset to a callback (the pull-to-refresh wrapper uses it to
 * know when the page is at its top).
 */
public class ScrollCallbackWebView extends WebView {

	public interface OnScrollChangedCallback {
		void onScroll(int scrollX, int scrollY);
	}

	private OnScrollChangedCallback scrollCallback;

	public ScrollCallbackWebView(Context context) {
		super(context);
	}

	public ScrollCallbackWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback scrollCallback) {
		this.scrollCallback = scrollCallback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollCallback != null) {
			// Called after the parent's handling, so getScrollY already equals t.
			scrollCallback.onScroll(l, t);
		}
	}
}
