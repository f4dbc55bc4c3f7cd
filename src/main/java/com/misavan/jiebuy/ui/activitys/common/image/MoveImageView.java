/*
 * Image view that slides along translationX between startX and endX, configured by XML attributes
 * for distance, direction and auto play. Without auto play, a tap at rest slides it from startX to
 * endX in 300 ms and it returns on its own 3 s later. A tap while it is out calls the listener and
 * restarts that 3 s wait. With auto play, startAuto posts a single 500 ms slide from endX to
 * startX after 2 s; its end clears autoPlay, so later taps follow the first pattern. All runnables
 * share one handler, and the animating flag makes taps do nothing while a slide runs.
 */
package com.misavan.jiebuy.ui.activitys.common.image;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.misavan.resources.ResourceIds;

public class MoveImageView extends ImageView {
	private Handler handler = new Handler();
	/**
	 * True while the view sits at startX; it flips only when a slide finishes, so it tells which
	 * way the next moveRunnable goes.
	 */
	private boolean movingForward = true;
	private boolean animating = false;
	private int moveDistance;
	private int margin;
	/**
	 * 1 keeps the slide on the positive x axis and 2 negates it; any other value behaves like 1.
	 */
	private int moveDirection = 1;
	private boolean autoPlay = false;
	private int startX = 0;
	private int endX = 0;
	private ObjectAnimator animator = null;
	/**
	 * Runs once in auto mode; its end clears autoPlay, which hands later taps to the moveRunnable
	 * cycle, starting from startX.
	 */
	private Runnable autoStartRunnable = new Runnable() {
		@Override
		public void run() {
			animating = true;
			animator = ObjectAnimator.ofFloat(MoveImageView.this, "translationX", new float[] { endX, startX });
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					autoPlay = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animator.setDuration(500);
			animator.start();
		}
	};
	
	private Runnable moveRunnable = new Runnable() {
		@Override
		public void run() {
			animating = true;
			if (movingForward) {
				animator = ObjectAnimator.ofFloat(MoveImageView.this, "translationX", new float[] { startX, endX });
			} else {
				animator = ObjectAnimator.ofFloat(MoveImageView.this, "translationX", new float[] { endX, startX });
			}
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (movingForward) {
						// Only the outward slide schedules the return; the return slide ends the
						// cycle and waits for the next tap.
						handler.postDelayed(moveRunnable, 3000);
						animating = false;
						movingForward = false;
					} else {
						animating = false;
						movingForward = true;
					}

				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animator.setDuration(300);
			animator.start();
		}
	};
	private MoveClickListener listener;

	public MoveImageView(Context context) {
		super(context);
		initAttributes(context,null);
	}

	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context,attrs);
	}

	public MoveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context,attrs);
	}
	
	private void initAttributes(Context context, AttributeSet attrs){
		// The 65 dp and 5 dp defaults hold without attributes, but endX and startX then stay 0, so
		// the slides cover no distance.
		moveDistance = dpToPx(context, 65);
		margin = dpToPx(context,5);
		if(attrs!=null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.moveImageViewAttr);
			// 2: direction, 1: distance (dp), 0: auto play
			if(typedArray.hasValue(2)){
				moveDirection = typedArray.getInteger(2, 1);
			}
			if(typedArray.hasValue(1)){
				moveDistance = dpToPx(context,typedArray.getInteger(1, 65));
			}
			if(typedArray.hasValue(0)){
				autoPlay = typedArray.getBoolean(0, false);
			}
			typedArray.recycle();
			
			// Travel is distance minus margin: 65 dp at density 2 gives 130 - 10 = 120 px, or -120
			// for direction 2.
			endX = moveDistance - margin;
			if(moveDirection==2){
				endX *= -1;
			}
			if(autoPlay){
				// Auto mode moves the ends: 0 becomes endX and startX takes the opposite sign, so
				// an endX of 120 gives startX -120 and endX 0.
				startX = endX * -1;
				endX = 0;
			}
		}
	}
	
	public int dpToPx(Context context, float dp){
		float scale=context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest instead of truncating; for example, 5
		// dp at density 1.5 is 7.5 + 0.5, giving 8 px.
		return (int)(dp * scale + 0.5f);
	}
	
	public void startAuto(){
		if(autoPlay){
			handler.postDelayed(autoStartRunnable,2000);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (!animating) {
				if (autoPlay) {
					if (listener != null) {
						listener.onClick();
					}
				} else {
					if (movingForward) {
						handler.post(moveRunnable);
					} else {
						// Removing the pending return before reposting leaves one return queued,
						// so each tap while out pushes the return back a full 3 s.
						handler.removeCallbacks(moveRunnable);
						handler.postDelayed(moveRunnable, 3000);
						if (listener != null) {
							listener.onClick();
						}
					}
				}
			}
			break;
		}
		// Consuming every event keeps ACTION_UP coming here, and ImageView's own click handling
		// never runs.
		return true;
	}

	public interface MoveClickListener {
		public void onClick();
	}

	public void setOnLinsener(MoveClickListener listener) {
		this.listener = listener;
	}
}
