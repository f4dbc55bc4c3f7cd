/*
 * Base for full-screen PopupWindows with a translucent backdrop; the subclass supplies the layout
 * through createContentView. The constructor calls createContentView before the subclass's field
 * initializers run. A subclass must therefore leave the field it assigns there without an
 * initializer and bind its views only after super returns. show drops the window below an anchor
 * and plays the subclass's enter animation on its target view.
 */
package com.misavan.jiebuy.ui.activitys.common.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

public abstract class BasePopup implements ContentViewProvider {

	protected PopupWindow popupWindow;

	protected Activity activity;

	protected android.view.View contentView;

	public BasePopup(Activity activity) {
		this.activity = activity;
		contentView = createContentView();
		contentView.setFocusableInTouchMode(true);
		popupWindow = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable cd = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(0);
	}

	protected Animation createTranslateAnimation(int during, int left) {
		// TranslateAnimation takes fromX, toX, fromY, toY, so left is the starting vertical
		// offset. createTranslateAnimation(500, -1000) moves the view from 1000 px above into
		// place in 500 ms.
		Animation a = new TranslateAnimation(0, 0, left, 0);
		a.setDuration(during);
		a.setFillEnabled(true);
		// 设置动画的最后一帧是否保留在界面上
		a.setFillAfter(true); 
		a.setFillBefore(true);
		return a;
	}

	public abstract View getAnimationTarget();

	public abstract Animation getEnterAnimation();

	public void dismiss() {
		try {
			popupWindow.dismiss();
		} catch (Exception e) {
		}
	}

	protected void bindDismissOnClick(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public Activity getActivity() {
		return activity;
	}
	
	public void show(View view) {
		try {
			popupWindow.showAsDropDown(view);
			if (getEnterAnimation() != null && getAnimationTarget() != null) {
				getAnimationTarget().startAnimation(getEnterAnimation());
			}
		} catch (Exception e) {
		}
	}
	
	

}
