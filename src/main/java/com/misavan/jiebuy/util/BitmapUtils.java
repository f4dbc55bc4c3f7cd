/*
 * Loads bitmaps in two decode passes: a bounds-only pass fills outWidth and outHeight,
 * calculateInSampleSize picks a power-of-two divisor, and a second pass decodes the reduced image.
 * rotateBitmap and scaleBitmap derive new bitmaps from existing ones. compressAndSave and
 * saveSmallImage encode to JPEG in memory and pass the bytes to writeFile, which creates the
 * parent folder first.
 */
package com.misavan.jiebuy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, sampling, rotating, scaling and saving of bitmaps.
 */
public class BitmapUtils {

	/**
	 * Largest power of two that keeps both sides at or above the requested size; 1 when the
	 * image is already smaller or a requested side is not positive.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0)
			return inSampleSize;
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		// Halved sizes are tested so no side ever drops below the request. Example: 2000 x 1000
		// with a request of 400 x 250 has halves 1000 x 500, which pass at 1 and 2 and fail at 4
		// (250 < 400), so the result is 4 and the decoded image is 500 x 250.
		while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** Decodes the file sampled down to about reqWidth x reqHeight; null when it cannot be read. */
	public static Bitmap decodeFileScaled(Context context, String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the size is read and no pixels are allocated. An
		// unreadable file gives no usable size, so the sampling loop does not run and the sample
		// size stays 1.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		try {
			// decodeFile returns null for an unreadable file; only running out of memory is caught
			// here.
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes a drawable resource sampled down to about reqWidth x reqHeight. */
	public static Bitmap decodeResourceSampled(Context context, int reqWidth, int reqHeight, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeResource(context.getResources(), resId, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A rotated copy (clockwise degrees); the bitmap itself when degrees is 0 or it is null. */
	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		// degrees % 360 == 0 also covers 360 and -360, which would only give an unchanged copy.
		if (bitmap == null || degrees % 360 == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// filter true smooths the rotated pixels. For 90 or 270 degrees the result has width and
		// height swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Scales to fit inside maxWidth x maxHeight keeping the aspect ratio; never enlarges. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null)
			return null;
		// The smaller ratio is the one that makes both sides fit. Example: 800 x 400 into 400 x
		// 250 gives ratios 0.5 and 0.625, so the scale is 0.5 and the result is 400 x 200.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1f)
			return bitmap;
		// Math.max(1, ...) keeps a very thin image from rounding to a zero side, which
		// createScaledBitmap rejects.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static Drawable toDrawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/**
	 * Saves as JPEG, lowering the quality from 90 in steps of 10 (down to 10) until the file is at
	 * most maxKb kilobytes.
	 */
	public static void compressAndSave(String path, Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		// The loop stops at quality 10 even if the data is still too large, so the file can exceed
		// maxKb. It encodes at most nine times (90 down to 10), and a maxKb of 0 or less always
		// walks down to 10.
		while (bos.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			// reset drops the previous attempt so the size check sees only the latest encoding.
			bos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		}
		writeFile(new File(path), bos.toByteArray());
	}

	/** Saves as JPEG (quality 80) to dir/fileName, making dir when missing. */
	public static void saveSmallImage(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null)
			return;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		new File(dir).mkdirs();
		writeFile(new File(dir, fileName), bos.toByteArray());
	}

	/**
	 * Errors are printed and not rethrown, so callers learn nothing of a failed write. The stream
	 * is closed in finally whether or not the write succeeded.
	 */
	private static void writeFile(File file, byte[] data) {
		File parent = file.getParentFile();
		if (parent != null)
			parent.mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
