/*
 * Collects TableViewItems in adding order and turns them into child views only when a draw method
 * is called; rows added later stay hidden until the next draw. Each draw clears all children and
 * rowViews and rebuilds them, so repeated calls don't duplicate rows. The index given to the click
 * listener is the item's position in items, and getRowView exposes the views of the latest draw in
 * the same order. setType must come before a draw to change the colours.
 */
package com.misavan.jiebuy.ui.activitys.common.tableUI;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style grouped table: rows are added with the addXxx methods and drawn by build / commit /
 * render (all the same; commitHeader draws the rows without the closing divider). A tap on a
 * clickable row reports its index in adding order. Each row's subtitle view has the id
 * R.id.subtitle.
 */
public class UITableView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	/** Type 2 shows detail rows: grey titles with the values at the right. */
	public static final int TYPE_DETAIL = 2;

	private final List<TableViewItem> items = new ArrayList<TableViewItem>();
	/**
	 * Row views of the latest draw, one per item in the same order, without the dividers.
	 */
	private final List<View> rowViews = new ArrayList<View>();
	private OnItemClickListener clickListener;
	/**
	 * 0 by default, which draws titles in their own colour.
	 */
	private int type;

	public UITableView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** Title of a one-row table: adds that row. */
	public void setTitle(String title) {
		addBasicItem(title);
	}

	public void addBasicItem(String title) {
		addItem(new TableViewItem(0, title, "", Color.BLACK));
	}

	public void addSection(String title) {
		addBasicItem(title);
	}

	public void addItem(int iconRes, String title) {
		addItem(new TableViewItem(iconRes, title, "", Color.BLACK));
	}

	public void addItem(String title, String subtitle) {
		addItem(new TableViewItem(0, title, subtitle, Color.BLACK));
	}

	/** @param clickable whether the row reacts to taps and shows an arrow */
	public void addItem(String title, String subtitle, boolean clickable) {
		TableViewItem item = new TableViewItem(0, title, subtitle, Color.BLACK);
		item.clickable = clickable;
		addItem(item);
	}

	public void addItem(TableViewItem item) {
		items.add(item);
	}

	/**
	 * Returns the live list, which the next draw clears and refills.
	 */
	public List<View> getRowView() {
		return rowViews;
	}

	public void build() {
		draw(true);
	}

	public void commit() {
		draw(true);
	}

	public void render() {
		draw(true);
	}

	public void commitHeader() {
		draw(false);
	}

	private void draw(boolean closingDivider) {
		removeAllViews();
		rowViews.clear();
		for (int i = 0; i < items.size(); i++) {
			// A divider goes above every row: full width above the first, inset 15dp above the
			// rest. Three items give insets 0, 15 and 15, then build adds a closing full-width
			// one.
			addView(divider(i == 0 ? 0 : dp(15)));
			View row = createRow(items.get(i), i);
			rowViews.add(row);
			addView(row);
		}
		// No closing divider for an empty table, so it draws nothing at all.
		if (closingDivider && !items.isEmpty()) {
			addView(divider(0));
		}
	}

	private View createRow(TableViewItem item, final int index) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setBackgroundColor(Color.WHITE);
		row.setMinimumHeight(dp(48));
		row.setPadding(dp(15), dp(8), dp(15), dp(8));
		// Icon resource 0 means no icon, so the title starts at the left padding.
		if (item.iconRes != 0) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(item.iconRes);
			LayoutParams lp = new LayoutParams(dp(24), dp(24));
			lp.rightMargin = dp(12);
			row.addView(icon, lp);
		}
		TextView title = new TextView(getContext());
		title.setText(item.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setTextColor(type == TYPE_DETAIL ? Color.GRAY : item.titleColor);
		row.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView subtitle = new TextView(getContext());
		subtitle.setId(R.id.subtitle);
		subtitle.setText(item.subtitle);
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		subtitle.setTextColor(type == TYPE_DETAIL ? Color.DKGRAY : Color.GRAY);
		subtitle.setGravity(Gravity.RIGHT);
		// Width 0 with weight 1 makes the subtitle take the remaining width, and right gravity
		// pushes its text against the arrow or the right padding.
		LayoutParams subLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		subLp.leftMargin = dp(10);
		row.addView(subtitle, subLp);
		if (item.clickable) {
			TextView arrow = new TextView(getContext());
			arrow.setText("\u203A");
			arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			arrow.setTextColor(Color.LTGRAY);
			arrow.setPadding(dp(8), 0, 0, 0);
			row.addView(arrow);
			// Only clickable rows get a listener. It reads clickListener at tap time, so
			// setClickListener also works after a draw.
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onItemClick(index);
					}
				}
			});
		}
		return row;
	}

	/**
	 * A one-pixel line inside a white container, so the inset to the left of the line shows white
	 * like the rows.
	 */
	private View divider(int leftInset) {
		LinearLayout line = new LinearLayout(getContext());
		line.setBackgroundColor(Color.WHITE);
		View inner = new View(getContext());
		inner.setBackgroundColor(0xFFE5E5E5);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.leftMargin = leftInset;
		line.addView(inner, lp);
		return line;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
