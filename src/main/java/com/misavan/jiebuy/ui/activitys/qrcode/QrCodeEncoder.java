/*
 * Turns a string into a QR bitmap with ZXing, can stamp a logo in its centre, and writes the
 * result to disk as PNG or JPEG. All of this happens in one static call that reports success as a
 * boolean. Encode and write failures are printed and turned into false, and the output stream is
 * closed in every case.
 */
package com.misavan.jiebuy.ui.activitys.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code into an image file. Callers run it off the main thread and then decode the file
 * at dir + fileName.
 */
public final class QrCodeEncoder {

	private QrCodeEncoder() {
	}

	/**
	 * Encodes content as a black-on-white QR code of width x height pixels, with logo (may be
	 * null) drawn at a fifth of the size in the middle, and saves it to dir + fileName: PNG when
	 * the name ends in ".png", else JPEG. Returns false when the content is empty or the file
	 * cannot be written.
	 */
	public static boolean encode(String content, int width, int height, Bitmap logo, String dir, String fileName) {
		// Empty content or a non-positive size gives false before anything is encoded or written.
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			return false;
		}
		FileOutputStream out = null;
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			// UTF-8 lets content outside ASCII, such as Chinese text, be encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// The high level keeps the code readable under the logo.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// Asks for a one-module quiet zone around the code instead of the writer's default.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// The matrix's own size is used because the writer may return a larger matrix than
			// asked when the code needs more room.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			if (logo != null) {
				// E.g. a 500 x 500 code gives a 100-pixel logo square at left 200, top 200.
				int side = Math.min(w, h) / 5;
				int left = (w - side) / 2;
				int top = (h - side) / 2;
				new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
			}
			// A null dir makes fileName the whole path; otherwise dir must end with a separator,
			// since the two are joined as plain strings.
			File file = new File((dir == null ? "" : dir) + fileName);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			// Quality 100 matters for JPEG only; the boolean from compress becomes the method's
			// result.
			return bitmap.compress(format, 100, out);
		} catch (WriterException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
