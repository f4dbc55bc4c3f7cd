/*
 * Parses the initial text once in the constructor into a Calendar. show then builds a dialog in
 * code from a DatePicker and, unless the date alone is wanted, a TimePicker, both seeded from that
 * Calendar. On confirm the chosen values are formatted into text, written to the target and then
 * passed to the listener; cancel does nothing. setMinDate and setSelectListener count only if
 * called before the dialog is confirmed, and setMinDate only before show.
 */
package com.misavan.jiebuy.ui.activitys.common.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date (or date and time) picker dialog opened on an initial "yyyy-MM-dd[ HH:mm[:ss]]" value. On
 * confirm the listener gets "yyyy-MM-dd" (date only) or "yyyy-MM-dd HH:mm", and the target text
 * view, if any, shows the same text.
 */
public class DateTimePicker {

	public interface OnDateTimeSelectedListener {
		void onSelected(String dateTime);
	}

	/**
	 * Longest pattern first: parse reads from the start and may ignore trailing text, so
	 * "yyyy-MM-dd" tried first would accept a full timestamp and drop its time.
	 */
	private static final String[] INPUT_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private final Context context;
	private final Calendar initial = Calendar.getInstance();
	/**
	 * -1 means no minimum; show applies the minimum only when it is above 0.
	 */
	private long minDate = -1;
	private OnDateTimeSelectedListener selectListener;

	public DateTimePicker(Context context, String initDateTime) {
		this.context = context;
		if (initDateTime != null) {
			for (String pattern : INPUT_PATTERNS) {
				try {
					initial.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(initDateTime));
					break;
				} catch (ParseException e) {
					// try the next pattern; the current time stays if none fits
				}
			}
		}
	}

	public void setMinDate(long minDate) {
		this.minDate = minDate;
	}

	public void setSelectListener(OnDateTimeSelectedListener selectListener) {
		this.selectListener = selectListener;
	}

	public void show(final TextView target, final boolean dateOnly) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(context);
		// Calendar months are 0-based, as DatePicker expects; the confirm handler adds 1 when
		// formatting.
		datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
				initial.get(Calendar.DAY_OF_MONTH), null);
		if (minDate > 0) {
			// The picker holds days: a minimum later in the day than the shown date's midnight makes
			// the calendar view throw, so the minimum is the start of its day.
			Calendar min = Calendar.getInstance();
			min.setTimeInMillis(minDate);
			min.set(Calendar.HOUR_OF_DAY, 0);
			min.set(Calendar.MINUTE, 0);
			min.set(Calendar.SECOND, 0);
			min.set(Calendar.MILLISECOND, 0);
			datePicker.setMinDate(min.getTimeInMillis());
		}
		layout.addView(datePicker);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		// setHour and setMinute need API level 23 or later.
		timePicker.setHour(initial.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(initial.get(Calendar.MINUTE));
		// The time picker is always built and seeded, but it is added to the dialog only when a
		// time is wanted; date-only text ignores it.
		if (!dateOnly) {
			layout.addView(timePicker);
		}
		new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Month index 2 becomes 03 and a time of 9:05 becomes 09:05; seconds are
						// never written.
						String text = dateOnly
								? String.format(Locale.CHINA, "%04d-%02d-%02d", datePicker.getYear(),
										datePicker.getMonth() + 1, datePicker.getDayOfMonth())
								: String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
										datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
										timePicker.getHour(), timePicker.getMinute());
						if (target != null) {
							target.setText(text);
						}
						if (selectListener != null) {
							selectListener.onSelected(text);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
