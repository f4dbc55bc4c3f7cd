package com.misavan.jiebuy.ui.activitys.chat;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Show/hide animations of the chat screens' "more" panel: it slides in from below and out
 * downwards. Each call returns a new animation, as an Animation keeps its own state.
 */
public final class PanelAnimations {
	private static final long DURATION = 200;

	private PanelAnimations() {
	}

	public static Animation showAnimation() {
		return slide(1f, 0f);
	}

	public static Animation hideAnimation() {
		return slide(0f, 1f);
	}

	private static Animation slide(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}
