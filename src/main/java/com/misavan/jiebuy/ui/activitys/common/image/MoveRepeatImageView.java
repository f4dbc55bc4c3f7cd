/*
 * Image view that slides back and forth along translationX without end once inflated from XML.
 * onFinishInflate posts repeatRunnable, which builds a 700 ms animator from 0 to distance minus
 * margin, negated when the direction attribute is 2. The animator repeats in reverse until
 * stopAnimation cancels it.
 */
package com.misavan.jiebuy.ui.activitys.common.image;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.misavan.resources.ResourceIds;

public class MoveRepeatImageView extends ImageView {
	private Handler handler = new Handler();
	private int distance, margin;
	private int direction = 1;
	private ObjectAnimator animator = null;

	private Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			// Computed on each run from the current fields; at density 2 the 70 dp and 5 dp
			// defaults give 140 - 10 = 130 px.
			int moveDistance = distance - margin;
			if (direction == 2) {
				moveDistance *= -1;
			}
			animator = ObjectAnimator.ofFloat(MoveRepeatImageView.this, "translationX", new float[] { 0, moveDistance });
			animator.setDuration(700);
			// REVERSE with INFINITE makes each pass run back the way it came, 0 to the far point
			// and back, so the view never jumps.
			animator.setRepeatMode(ValueAnimator.REVERSE);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.start();
		}
	};

	public MoveRepeatImageView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public MoveRepeatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public MoveRepeatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		distance = dpToPx(context, 70);
		margin = dpToPx(context, 5);
		if (attrs != null) {
			// Shares moveImageViewAttr with MoveImageView but reads only the direction, so a
			// distance attribute has no effect here.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.moveImageViewAttr);
			// index 2: direction
			if (typedArray.hasValue(2)) {
				direction = typedArray.getInteger(2, 1);
			}
			typedArray.recycle();
		}
	}

	public int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Cancelling leaves translationX wherever the animation was at that moment; only a new post of
	 * repeatRunnable starts it again.
	 */
	public void stopAnimation() {
		if (animator != null) {
			animator.cancel();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Posting defers the animator to a later pass of the handler's loop; a view built only
		// through the one-argument constructor never reaches this and never animates.
		handler.post(repeatRunnable);
	}
}
