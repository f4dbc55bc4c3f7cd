/*
 * Passes ScrollView's scroll-change callback on to one listener, sending only the new vertical
 * offset. The listener is optional and is replaced by each set call.
 */
package com.misavan.jiebuy.ui.activitys.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll offset on every scroll change.
 */
public class IScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public IScrollView(Context context) {
		super(context);
	}

	public IScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Called after the parent's handling, so the scroll position has already changed;
			// horizontal values are dropped.
			onScrollListener.onScroll(t);
		}
	}
}
