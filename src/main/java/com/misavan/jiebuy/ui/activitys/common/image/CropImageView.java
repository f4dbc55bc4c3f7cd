/*
 * Narrows PhotoView's fit area to the smaller of the view size and a screen size, so the picture
 * fits the screen even when the view is larger. Each setter refits at once through
 * updateBaseMatrix, which also resets any zoom.
 */
package com.misavan.jiebuy.ui.activitys.common.image;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.misavan.jiebuy.ui.activitys.common.gallery.lib.PhotoView;

/**
 * Zoomable image view for the chat image viewer: the picture is fitted into the usable screen
 * area (setScreen_W / setScreen_H, by default the display of the activity given to setmActivity).
 */
public class CropImageView extends PhotoView {

	private Context mActivity;
	private int screenW;
	private int screenH;

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Context activity) {
		this.mActivity = activity;
		updateBaseMatrix();
	}

	public void setScreen_W(int screenW) {
		this.screenW = screenW;
		updateBaseMatrix();
	}

	public void setScreen_H(int screenH) {
		this.screenH = screenH;
		updateBaseMatrix();
	}

	@Override
	protected int getFitWidth() {
		// A screenW of zero or less falls back to the display width. A 1200-wide view with screenW
		// 1080 fits the picture into 1080.
		return Math.min(getWidth(), screenW > 0 ? screenW : displayMetrics().widthPixels);
	}

	@Override
	protected int getFitHeight() {
		return Math.min(getHeight(), screenH > 0 ? screenH : displayMetrics().heightPixels);
	}

	private DisplayMetrics displayMetrics() {
		return (mActivity != null ? mActivity : getContext()).getResources().getDisplayMetrics();
	}
}
