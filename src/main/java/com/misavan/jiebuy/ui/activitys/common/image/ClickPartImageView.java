/*
 * Image view that reports taps on two fixed regions of its picture: a top-right corner box and a
 * bottom-centre button box. Both are laid out on a 500 x 650 reference grid and scaled to the
 * view's real size. Each ACTION_UP is tested against both boxes and fires onCornerClick or
 * onCenterClick on the listener set by setListener.
 */
package com.misavan.jiebuy.ui.activitys.common.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClickPartImageView extends ImageView {

	private PartClickListener listener;
	private int refWidth = 500;
	private int refHeight = 650;
	private int rightInset = 80;
	private int topInset = 80;
	private int leftBound = 120;
	/**
	 * Computed once from the initial values: 500 - 120 = 380, so the button box is symmetric about
	 * the centre.
	 */
	private int rightBound = refWidth - leftBound;
	private int topBound = 480;
	private int bottomBound = 620;

	public ClickPartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFields();
	}

	public ClickPartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFields();
	}

	public ClickPartImageView(Context context) {
		super(context);
		initFields();
	}

	private void initFields() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The corner box spans x from 420/500 of the width to the right edge, and y from the
			// top to 80/650 of the height. On a 1000 x 1300 view that is x >= 840 and y <= 160.
			float boxLeft = (refWidth - rightInset) * getWidth() / refWidth;
			float boxBottom = (topInset) * getHeight() / refHeight;
			if (event.getX() >= boxLeft && event.getY() <= boxBottom && listener != null) {
				listener.onCornerClick();
			}
			// Integer arithmetic truncates; on a 1000 x 1300 view the button box is x 240..760, y
			// 960..1240.
			int btnLeft = leftBound * getWidth() / refWidth;
			int btnRight = rightBound * getWidth() / refWidth;
			int btnTop = topBound * getHeight() / refHeight;
			int btnBottom = bottomBound * getHeight() / refHeight;
			if (event.getX() >= btnLeft && event.getX() <= btnRight && event.getY() >= btnTop && event.getY() <= btnBottom
					&& listener != null) {
				listener.onCenterClick();
			}

			break;
		}
		// Returning true for every event keeps the gesture stream here, so ACTION_UP always
		// arrives, and ImageView's own click handling never runs.
		return true;
	}

	public interface PartClickListener {
		public void onCenterClick();

		public void onCornerClick();
	}

	public void setListener(PartClickListener l) {
		this.listener = l;
	}
}
