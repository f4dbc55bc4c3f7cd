/*
 * Decides per gesture, from the outer IScrollView's offset and whether the inner view can scroll
 * up, which of the two should scroll. It does this by toggling the outer view's
 * requestDisallowInterceptTouchEvent as the finger moves, and always clears it when the gesture
 * ends.
 */
package com.misavan.jiebuy.ui.activitys.common.view;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener for a list inside an IScrollView whose header collapses after threshold pixels.
 * Until the header is scrolled away, and when pulling down at the top of the list, the outer
 * scroll view moves; otherwise the list scrolls itself. The list's own handling is never consumed.
 */
public class ParentScrollTouchListener implements View.OnTouchListener {

	private final IScrollView scrollView;
	private final int threshold;
	private final int touchSlop;
	private float downY;

	public ParentScrollTouchListener(FragmentActivity activity, IScrollView scrollView, int threshold) {
		this.scrollView = scrollView;
		this.threshold = threshold;
		// Half the system slop, so the decision is made after a shorter drag than a normal scroll
		// needs.
		this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop() / 2;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			// At touch-down the list keeps the gesture only when the header is gone and the list
			// is not at its top.
			scrollView.requestDisallowInterceptTouchEvent(scrollView.getScrollY() >= threshold
					&& v.canScrollVertically(-1));
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getRawY() - downY;
			if (Math.abs(dy) > touchSlop) {
				// Swiping up (dy < 0) moves the outer view until threshold is reached; swiping
				// down moves it only once the list is at its top.
				boolean parentScrolls = dy < 0 ? scrollView.getScrollY() < threshold
						: !v.canScrollVertically(-1);
				scrollView.requestDisallowInterceptTouchEvent(!parentScrolls);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollView.requestDisallowInterceptTouchEvent(false);
			break;
		}
		// Returning false leaves the event to the view's own touch handling.
		return false;
	}
}
