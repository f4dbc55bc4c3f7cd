/*
 * Zooms and pans an ImageView by composing three matrices. baseMatrix fits and centres the
 * drawable in the fit area, suppMatrix holds the user's zoom and pan on top of it, and drawMatrix
 * is their product handed to the view. The gesture listeners only edit suppMatrix, and every
 * change then goes through applyMatrix. applyMatrix clamps the position and writes the correction
 * back into suppMatrix. A new drawable or a new size recomputes baseMatrix and resets the zoom;
 * subclasses can narrow the fit area through getFitWidth and getFitHeight.
 */
package com.misavan.jiebuy.ui.activitys.common.gallery.lib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image: the picture is fitted into the view, pinch zooms (1x to 4x), a double tap
 * toggles 2.5x / fitted, a drag pans a zoomed picture and a single tap counts as a click.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array for getScale, reused so gesture events don't allocate.
	 */
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The matrix scale type makes the view draw with setImageMatrix; in other scale types the
		// matrices here would have no effect.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the resulting zoom to 1x..MAX_SCALE, then rescales the step to land
				// exactly there. At 3.5x, a pinch factor of 1.5 targets 5.25 and is cut to 4, so
				// the factor applied is 4 / 3.5 ≈ 1.14.
				float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
				factor = target / getScale();
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Drags pan only when zoomed in; at 1x nothing moves here.
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1x returns to the fitted view; otherwise it zooms 2.5x around the
				// tap point.
				if (getScale() > 1f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	/** Width of the area the picture is fitted into. */
	protected int getFitWidth() {
		return getWidth();
	}

	/** Height of the area the picture is fitted into. */
	protected int getFitHeight() {
		return getHeight();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	protected void updateBaseMatrix() {
		Drawable d = getDrawable();
		// Called from ImageView's constructor too, before the fields exist.
		if (suppMatrix == null || d == null || d.getIntrinsicWidth() <= 0 || getFitWidth() <= 0
				|| getFitHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Taking the smaller ratio keeps the aspect ratio. A 2000x1000 picture in a 1000x1500 area
		// scales by min(0.5, 1.5) = 0.5, to 1000x500.
		float scale = Math.min(getFitWidth() / dw, getFitHeight() / dh);
		baseMatrix.setScale(scale, scale);
		// Centring uses the whole view size, not the fit area. In a 1000x1500 view the 1000x500
		// picture is shifted 0 across and (1500 - 500) / 2 = 500 down.
		baseMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
		// A new fit discards any previous zoom and pan.
		suppMatrix.reset();
		applyMatrix();
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// The zoom level is the user scale alone, so 1 means fitted. Reading MSCALE_X as the scale
		// holds only while suppMatrix has no rotation or skew, and no code here adds any.
		return values[Matrix.MSCALE_X];
	}

	/** Keeps the picture centred when smaller than the view and without gaps when larger. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		// Maps the drawable's bounds through the combined matrix to find where the picture lands
		// on screen.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		float dx = clampShift(rect.left, rect.right, getWidth());
		float dy = clampShift(rect.top, rect.bottom, getHeight());
		// The correction also goes into suppMatrix, so the next gesture starts from the clamped
		// position.
		suppMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		setImageMatrix(drawMatrix);
	}

	private static float clampShift(float start, float end, int size) {
		// Smaller than the view: shift to centre it. Start 100, end 500 and size 1000 give (1000 -
		// 400) / 2 - 100 = 200.
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		// Larger than the view: a gap at the start is closed by moving back to 0, and a gap at the
		// end by moving forward. Start -300, end 800 and size 1000 give 200; with no gap the shift
		// is 0.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, so a pinch and a drag can act within the same gesture.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			// A zoomed picture keeps the drag; a fitted one lets a pager swipe.
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		// Consuming every event keeps the following moves and the release coming to this view.
		return true;
	}
}
