/*
 * Divides the view height into 27 equal cells, one per index entry, and draws each centred in its
 * cell. A touch maps its y position to a cell index. The listener is called only when that index
 * differs from the last one. The chosen index is drawn bold and orange while the finger is down,
 * and lifting the finger clears it and the grey backdrop.
 */
package com.misavan.jiebuy.ui.activitys.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical "#, A-Z" index bar. Touching or sliding over it reports the letter under the finger
 * each time it changes; the touched letter is highlighted.
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter chosen, so the first touch always reports.
	 */
	private int choose = -1;

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		// Text is 80% of a cell but never larger than 12sp, so letters shrink on short bars.
		paint.setTextSize(Math.min(cell * 0.8f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics())));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFFFF6600 : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			// Baseline at the cell top plus half of cell plus text size: with cell 20 and size 12
			// it sits 16 pixels down, leaving the glyphs roughly centred.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// E.g. height 540, y 100: 100 / 540 × 27 = 5, which is "E". Casting truncates toward zero,
		// so a finger slightly above the top still gives 0, while larger overshoots fall outside
		// and are ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x22000000);
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			// Returning true for DOWN keeps the MOVE and UP events coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			// Resetting lets the same letter be reported again on the next touch.
			choose = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
