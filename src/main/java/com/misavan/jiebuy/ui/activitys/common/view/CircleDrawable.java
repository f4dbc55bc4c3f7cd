/*
 * Paints a bitmap into a circle through a BitmapShader whose matrix is recomputed whenever the
 * bounds change. The matrix scales the bitmap so its shorter side equals the bounds' shorter side
 * and centres it, so draw only has to fill a circle with the shader paint.
 */
package com.misavan.jiebuy.ui.activitys.common.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap center-cropped into a circle filling the smaller side of the bounds.
 */
public class CircleDrawable extends Drawable {

	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final BitmapShader shader;
	private final Matrix matrix = new Matrix();

	public CircleDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		float size = Math.min(bounds.width(), bounds.height());
		// E.g. bounds 100×80 and a 200×300 bitmap: size 80, scale 0.4, scaled bitmap 80×120
		// centred on the bounds, so the radius-40 circle shows its middle.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(bounds.exactCenterX() - bitmap.getWidth() * scale / 2f,
				bounds.exactCenterY() - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		// The shorter bitmap side gives a square intrinsic size matching the circle.
		return Math.min(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public int getIntrinsicHeight() {
		return getIntrinsicWidth();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because everything outside the circle stays transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
