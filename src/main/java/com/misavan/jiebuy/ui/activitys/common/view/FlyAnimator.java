/*
 * Moves a view from a window position to the centre of a target view with a tween, on a full-size
 * overlay added to the given root. The animation's end listener removes the overlay and then calls
 * the FinishListener. Each flyTo adds its own overlay, so several flights can run at once. flyView
 * must not already have a parent, as addView would throw.
 */
package com.misavan.jiebuy.ui.activitys.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Add-to-cart animation: a small image flies in a falling arc from a start point (window
 * coordinates) to the cart icon, is then removed, and the listener is told.
 */
public class FlyAnimator {

	public interface FinishListener {
		void onFinished();
	}

	private static final long DURATION = 500;

	private final FinishListener listener;

	public FlyAnimator(FinishListener listener) {
		this.listener = listener;
	}

	public void flyTo(Context context, final ViewGroup root, ImageView target, ImageView flyView,
			int[] startLocation) {
		// A MATCH_PARENT overlay lets the fly view be placed by margins anywhere over the root
		// without disturbing its other children.
		final FrameLayout layer = new FrameLayout(context);
		root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The fly view is 24dp square, and the same size centres it on the target below.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
				context.getResources().getDisplayMetrics());
		int[] rootLocation = new int[2];
		root.getLocationInWindow(rootLocation);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		// startLocation is in window coordinates; subtracting the root's window position turns it
		// into a margin inside the overlay.
		lp.leftMargin = startLocation[0] - rootLocation[0];
		lp.topMargin = startLocation[1] - rootLocation[1];
		layer.addView(flyView, lp);

		int[] endLocation = new int[2];
		target.getLocationInWindow(endLocation);
		// Moves the fly view's top-left so it ends centred on the target; e.g. a 96-pixel target
		// with a 72-pixel fly view adds (96 - 72) / 2 = 12.
		float dx = endLocation[0] + (target.getWidth() - size) / 2f - startLocation[0];
		float dy = endLocation[1] + (target.getHeight() - size) / 2f - startLocation[1];

		TranslateAnimation moveX = new TranslateAnimation(0, dx, 0, 0);
		moveX.setInterpolator(new LinearInterpolator());
		// Constant speed across and speeding up downward together trace a falling arc.
		TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, dy);
		moveY.setInterpolator(new AccelerateInterpolator());
		// false lets each child keep its own interpolator instead of the set's.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(moveX);
		set.addAnimation(moveY);
		set.setDuration(DURATION);
		// Holds the fly view at the end position until the posted removal takes it away.
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removing a view while it draws its last frame is unsafe, so it is posted.
				root.post(new Runnable() {
					@Override
					public void run() {
						root.removeView(layer);
						if (listener != null) {
							listener.onFinished();
						}
					}
				});
			}
		});
		flyView.startAnimation(set);
	}
}
