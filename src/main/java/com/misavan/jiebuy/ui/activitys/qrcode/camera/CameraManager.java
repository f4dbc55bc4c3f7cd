/*
 * Works out a single framing rectangle for the scanner from the screen metrics and caches it. The
 * singleton and the synchronized getter let every caller share that one rectangle.
 */
package com.misavan.jiebuy.ui.activitys.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Keeps the scanner's framing rectangle, the square the viewfinder draws and the decoder reads:
 * 5/8 of the shorter screen side, centred horizontally and placed in the upper half.
 */
public final class CameraManager {
	private static final CameraManager INSTANCE = new CameraManager();

	private Rect framingRect;

	private CameraManager() {
	}

	public static CameraManager get() {
		return INSTANCE;
	}

	/**
	 * Worked out once from the screen size; null while the screen has no size yet.
	 */
	public synchronized Rect getFramingRect(Context context) {
		// Computed only on the first call that finds a non-empty screen; later calls return the
		// cached rectangle whatever context they pass.
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
			if (side <= 0) {
				return null;
			}
			int left = (metrics.widthPixels - side) / 2;
			// E.g. a 1080 x 1920 screen gives side 675, left 202 and top 415, which puts a third
			// of the spare height above the square.
			int top = (metrics.heightPixels - side) / 3;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}
}
