/*
 * Does the memory, disk and network work for BitmapCache. Every image is keyed by the MD5 of its
 * URL, both in the memory cache and in the file name dir + md5 + ".data". getBitmap tries memory,
 * then disk, and caches what it decodes. download and saveToDisk fill the disk cache, which
 * getBitmap then reads.
 */
package com.misavan.jiebuy.ui.activitys.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.misavan.jiebuy.util.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {
	
	/**
	 * 
	 * @Title: decodeFromDisk
	 * @Description: 本地读取图片
	 * @param url
	 * @param dir
	 * @param inSampleSize 图片缩放的尺寸
	 * @return Bitmap
	 */
	private Bitmap decodeFromDisk(String url, String dir, int inSampleSize) {
		Bitmap bm = null;
		String md5Url  = Md5Utils.md5(url);
		// 0 means full size. Any other value is passed to BitmapFactory, so 4 decodes at a quarter
		// of the width and height, a sixteenth of the pixels.
		if (inSampleSize == 0) {
			// 使用原尺寸
			try {
				// The path is plain concatenation, so dir must end with a separator.
				bm = BitmapFactory.decodeFile(dir + md5Url + ".data");
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
				System.gc();
			}
		} else {
			// 缩小图片尺寸，解决可能出现的OutOfMemoryError
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = inSampleSize;
				bm = BitmapFactory.decodeFile(dir + md5Url + ".data", options);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
				System.gc();
			}
		}
		return bm;
	}
	
	/**
	 * 
	 * @Title: getBitmap
	 * @Description:从内存或者磁盘上读取
	 * @param inSampleSize
	 * @param url
	 * @param dir
	 * @param memoryCache
	 * @return Bitmap
	 */
	public Bitmap getBitmap(int inSampleSize, String url, String dir, LruCache<String, Bitmap> memoryCache){
		String md5Url = Md5Utils.md5(url);
		// The memory key ignores inSampleSize, so the first sample size decoded for a URL is the
		// one later callers get.
		Bitmap bitmap = memoryCache.get(md5Url);
		// 若不在内存中，则从磁盘上读取
		if (bitmap == null) {
			
			bitmap = decodeFromDisk(url, dir, inSampleSize);
			if(bitmap != null){
				memoryCache.put(md5Url, bitmap);
			}
		} 
		return bitmap;
	}
	
	/**
	 * 
	 * @Title: download
	 * @Description: 下载图片
	 * @param url
	 * @return Bitmap
	 */
	public Bitmap download(String url){
		InputStream is = null;
		HttpURLConnection urlConn = null;
		try {
			// Uses the connection's default settings with no explicit timeouts. Any failure,
			// including a body that is not an image, returns null.
			urlConn = (HttpURLConnection) new URL(url).openConnection();
			is = urlConn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(urlConn!=null){
				urlConn.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @Title: saveToDisk
	 * @Description: 保存到磁盘
	 * @param bitmap
	 * @param url
	 * @param dir
	 * @return boolean
	 */
	public boolean saveToDisk(Bitmap bitmap, String url, String dir){
		String md5Url = Md5Utils.md5(url);
		boolean success = true;
		try {
			File file = new File(dir + md5Url + ".data");
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// Stored as JPEG at quality 80 whatever the source format, so transparency is not
			// kept.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
}
