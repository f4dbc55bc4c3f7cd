/*
 * Receives a bitmap downloaded by BitmapCache, delivered on the main thread.
 */
package com.misavan.jiebuy.ui.activitys.common.bitmap;

import android.graphics.Bitmap;

/**
 * 
 * 
 * @ClassName: BitmapCallback
 * @Description: 异步下载图片回调接口
 * 
 */
public interface BitmapCallback {
	public void onBitmapLoaded(Bitmap bitmap);
}
