package com.misavan.jiebuy.ui.activitys.common.bitmap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.jiebuy.util.RateLimiter;

import java.util.Date;

/**
 * Loads images by URL through a shared process-wide instance. It keeps a memory LruCache in front
 * of files written by BitmapLoader. On a miss it returns null, then downloads on TaskExecutor,
 * saves to disk and re-reads into the cache. The result is delivered on the main thread through
 * BitmapCallback. Repeated misses for the same URL are throttled by RateLimiter.
 */
public class BitmapCache {
	// 单例工具类
	public static BitmapCache instance;
	// 图片读取加载类
	private static BitmapLoader loader;

	// 内存缓存对象
	private LruCache<String, Bitmap> memoryCache;

	// 限速
	private RateLimiter throttle = new RateLimiter(5000, 2000, 1);

	public Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The cache and loader are created lazily on first use and shared by all callers afterwards.
	 */
	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
			instance.initCache();
			loader = new BitmapLoader();
		}
		return instance;
	}

	/**
	 * A non-null return means a memory or disk hit, and the callback is not called. A null return
	 * means a download may have started or was throttled, and the callback fires only if download
	 * and save both succeed.
	 */
	public Bitmap loadBitmap(final int inSampleSize, final String url, final String dir, final BitmapCallback callback) {
		Bitmap bm = null;
		try {
			if (CommonUtils.isEmpty(url))
				return null;

			bm = loader.getBitmap(inSampleSize, url, dir, memoryCache);

			// 缓存中不存在，则下载图片
			if (bm == null) {
				String md5Url = Md5Utils.md5(url);
				Date now = new Date();
				// The throttle key is the MD5 of the URL. When it reports a limit, the call
				// returns null without starting a download.
				if (throttle.isRateLimited(md5Url, now.getTime())) {
					return null;
				} else {
					TaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							
							final Bitmap bitmap = loader.download(url);// 下载图片
							if (bitmap != null) {
								if (loader.saveToDisk(bitmap, url, dir)) {
									// 保存成功后回到主线程回调
									final Bitmap sampled = loader.getBitmap(inSampleSize, url, dir, memoryCache);
									if (callback != null)
										synchronized (bitmap) {
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													if (callback != null)
														callback.onBitmapLoaded(sampled);
												}
											});
										}

									
									
								}
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public void initCache() {
		// The cache budget is in bytes: an eighth of the heap limit. A 64 MB limit gives 8 MB, and
		// a 100x100 ARGB_8888 bitmap with 400 row bytes counts 40,000 bytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache(maxMemory) {
			protected int bitmapSize(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

			@Override
			protected int sizeOf(Object paramT, Object paramY) {
				return bitmapSize((String) paramT, (Bitmap) paramY);
			}
		};
	}
}
