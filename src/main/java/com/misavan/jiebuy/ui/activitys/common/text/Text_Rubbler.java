/*
 * Draws a cover bitmap, sized to the view, on top of the normal text drawing, and lets touch
 * strokes clear pixels of that bitmap to transparent. initScratch must run first: until it does,
 * drawing and touches behave as a plain TextView. The cover is built lazily on first draw or size
 * change. After each lifted finger a sampled count of clear pixels decides whether to drop the
 * cover for good. When the cover is dropped, scratching stops and the listener fires.
 */
package com.misavan.jiebuy.ui.activitys.common.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Scratch card: after initScratch the text is hidden under a cover (a picture, or a plain colour)
 * that the finger wipes away. Once more than half of the cover is gone it disappears and the
 * listener is told, once.
 */
public class Text_Rubbler extends TextView {

	public interface OnDrawCompleteListener {
		void onDrawComplete();
	}

	private static final float DONE_FRACTION = 0.5f;

	private OnDrawCompleteListener onDrawCompleteListener;
	/**
	 * Switched on by initScratch and off for good once the cover is cleared, which is why the
	 * listener can fire only once per initScratch.
	 */
	private boolean scratchEnabled;
	private Bitmap coverPicture;
	private int coverColor;
	private float touchTolerance;
	/**
	 * The cover and coverCanvas are null until the view has a size, and again after completion;
	 * every path checks for that.
	 */
	private Bitmap cover;
	private Canvas coverCanvas;
	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	/**
	 * Last point taken into the path; the next quadratic segment uses it as the control point.
	 */
	private float lastX, lastY;

	public Text_Rubbler(Context context) {
		super(context);
	}

	public Text_Rubbler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Text_Rubbler(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param picture cover picture stretched over the view, or null for a plain cover
	 * @param color cover colour under the picture
	 * @param strokeWidth width of the wiping finger in pixels
	 * @param tolerance finger moves shorter than this (pixels) are ignored
	 */
	public void initScratch(Bitmap picture, int color, int strokeWidth, float tolerance) {
		coverPicture = picture;
		coverColor = color;
		touchTolerance = tolerance;
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		erasePaint.setStrokeWidth(strokeWidth);
		// CLEAR mode sets every pixel under the stroke to fully transparent, so the text drawn
		// beneath shows through.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		scratchEnabled = true;
		// Dropping the old cover makes the next draw rebuild it with the new colour and picture,
		// and also restarts a finished card.
		cover = null;
		invalidate();
	}

	public void setOnDrawCompleteListener(OnDrawCompleteListener listener) {
		this.onDrawCompleteListener = listener;
	}

	private void buildCover() {
		// Before layout the size is zero and createBitmap would fail, so building waits for
		// onSizeChanged or the next onDraw.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		cover = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		coverCanvas = new Canvas(cover);
		// The colour is painted first so transparent parts of the picture show it; the picture is
		// stretched to the full view rectangle whatever its aspect.
		coverCanvas.drawColor(coverColor);
		if (coverPicture != null) {
			coverCanvas.drawBitmap(coverPicture, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (scratchEnabled) {
			// A size change builds a fresh cover, so any scratching done so far is lost.
			buildCover();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (scratchEnabled) {
			if (cover == null) {
				buildCover();
			}
			if (cover != null) {
				canvas.drawBitmap(cover, 0, 0, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches before the cover exists go to TextView's own handling.
		if (!scratchEnabled || coverCanvas == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves smaller than the tolerance do not extend the path, but it is still redrawn.
			if (Math.abs(x - lastX) >= touchTolerance || Math.abs(y - lastY) >= touchTolerance) {
				// Curving through the midpoint smooths the stroke; from (10,10) to (20,30) the
				// segment ends at (15,20) with (10,10) as control.
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
			}
			coverCanvas.drawPath(path, erasePaint);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			coverCanvas.drawPath(path, erasePaint);
			checkComplete();
			break;
		}
		// Stops a scrolling parent from taking the gesture while scratching.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		return true;
	}

	private void checkComplete() {
		int w = cover.getWidth(), h = cover.getHeight(), total = 0, cleared = 0;
		// Samples every fourth pixel in both directions; a 200×100 cover gives 50×25 = 1250
		// samples, and more than 625 clear ones finish the card.
		for (int py = 0; py < h; py += 4) {
			for (int px = 0; px < w; px += 4) {
				total++;
				// Only a fully transparent pixel (all ARGB bits zero) counts, which is exactly
				// what the CLEAR stroke leaves.
				if (cover.getPixel(px, py) == 0) {
					cleared++;
				}
			}
		}
		if (total > 0 && cleared > total * DONE_FRACTION) {
			scratchEnabled = false;
			cover = null;
			coverCanvas = null;
			invalidate();
			if (onDrawCompleteListener != null) {
				onDrawCompleteListener.onDrawComplete();
			}
		}
	}
}
