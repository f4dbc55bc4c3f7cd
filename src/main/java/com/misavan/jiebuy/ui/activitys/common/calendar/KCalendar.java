package com.misavan.jiebuy.ui.activitys.common.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.misavan.jiebuy.bl.vo.TicketInfoDate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Month calendar for ticket booking. Days given a TicketInfoDate show its price; the ones on sale
 * can be tapped, which marks the day and reports it as "yyyy-MM-dd". lastMonth / nextMonth page
 * through the months and report the new year and month (1-12).
 */
public class KCalendar extends View {

	public interface OnCalendarClickListener {
		void onCalendarClick(String date);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ACCENT = 0xFFFF6600;

	private final Calendar month = Calendar.getInstance();
	private final Map<String, TicketInfoDate> dateInfos = new HashMap<String, TicketInfoDate>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String selectedDate;
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public KCalendar(Context context) {
		super(context);
		init();
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		month.set(Calendar.DAY_OF_MONTH, 1);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public int getCalendarYear() {
		return month.get(Calendar.YEAR);
	}

	public int getCalendarMonth() {
		return month.get(Calendar.MONTH) + 1;
	}

	public void setDateInfo(String date, TicketInfoDate info) {
		dateInfos.put(date, info);
	}

	public void refresh() {
		invalidate();
	}

	public void lastMonth() {
		showMonth(-1);
	}

	public void nextMonth() {
		showMonth(1);
	}

	private void showMonth(int delta) {
		month.add(Calendar.MONTH, delta);
		invalidate();
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(getCalendarYear(), getCalendarMonth());
		}
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		this.onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		this.onCalendarDateChangedListener = listener;
	}

	private float headerHeight() {
		return dp(30);
	}

	private float cellHeight() {
		return dp(50);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (headerHeight() + 6 * cellHeight());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	/** Column of day 1 (0 = Sunday). */
	private int firstColumn() {
		return month.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private String dateOf(int day) {
		return String.format(Locale.CHINA, "%04d-%02d-%02d", getCalendarYear(), getCalendarMonth(), day);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / 7f;
		paint.setTextSize(dp(13));
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_DAYS[i], cellWidth * (i + 0.5f), headerHeight() * 0.65f, paint);
		}
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			int cell = firstColumn() + day - 1;
			float cx = cellWidth * (cell % 7 + 0.5f);
			float top = headerHeight() + cellHeight() * (cell / 7);
			String date = dateOf(day);
			TicketInfoDate info = dateInfos.get(date);
			boolean onSale = info != null && info.isSell();
			boolean selected = date.equals(selectedDate);
			if (selected) {
				paint.setColor(ACCENT);
				canvas.drawRect(cx - cellWidth / 2 + 2, top + 2, cx + cellWidth / 2 - 2, top + cellHeight() - 2, paint);
			}
			paint.setTextSize(dp(15));
			paint.setColor(selected ? Color.WHITE : onSale ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawText(String.valueOf(day), cx, top + cellHeight() * 0.45f, paint);
			if (info != null) {
				paint.setTextSize(dp(11));
				paint.setColor(selected ? Color.WHITE : onSale ? ACCENT : Color.LTGRAY);
				canvas.drawText(onSale ? "¥" + info.getPrice() : "售罄", cx, top + cellHeight() * 0.8f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP || event.getY() < headerHeight()) {
			return super.onTouchEvent(event);
		}
		int column = (int) (event.getX() / (getWidth() / 7f));
		int row = (int) ((event.getY() - headerHeight()) / cellHeight());
		int day = row * 7 + column - firstColumn() + 1;
		if (day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			String date = dateOf(day);
			TicketInfoDate info = dateInfos.get(date);
			if (info != null && info.isSell()) {
				selectedDate = date;
				invalidate();
				if (onCalendarClickListener != null) {
					onCalendarClickListener.onCalendarClick(date);
				}
			}
		}
		return true;
	}

	private float dp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
