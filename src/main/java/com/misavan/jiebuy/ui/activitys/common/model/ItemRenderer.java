/*
 * List adapter base that builds each row in code as a horizontal pair of text views, title then
 * mark, and recolours them for each position. Subclasses choose the mark, the background, the
 * indent and how selection is decided, and getView asks them for every row. Rows are recycled, so
 * every per-row state is set again on each call.
 */
package com.misavan.jiebuy.ui.activitys.common.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseListAdapter;

/**
 * Renders TreeItems as one-line rows (text plus a mark at the right) for the area and filter
 * lists. The row whose id equals the selected id is drawn highlighted.
 */
public abstract class ItemRenderer extends BaseListAdapter<TreeItem> {

	protected static final int SELECTED_COLOR = 0xFFFF6600;

	/**
	 * -1 means no row is selected, provided no item has id -1.
	 */
	protected long selectedId = -1;

	public ItemRenderer(Context context) {
		super(context);
	}

	public void setSelectedId(long selectedId) {
		this.selectedId = selectedId;
	}

	protected boolean isSelected(TreeItem item, int position) {
		return item.getId() == selectedId;
	}

	/** Text shown at the right end of the row. */
	protected abstract String getMark(TreeItem item, boolean selected);

	protected int getRowBackground(boolean selected) {
		return Color.WHITE;
	}

	/** Extra left indent in dp. */
	protected int getIndent() {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only if it is a LinearLayout, the type createRow builds. Its
		// children are then read by position: title first, mark second.
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : createRow();
		TreeItem item = getItems().get(position);
		boolean selected = isSelected(item, position);
		TextView title = (TextView) row.getChildAt(0);
		TextView mark = (TextView) row.getChildAt(1);
		title.setText(item.getText());
		title.setTextColor(selected ? SELECTED_COLOR : Color.DKGRAY);
		mark.setText(getMark(item, selected));
		// The mark copies the title colour set just above, so it must come after that line.
		mark.setTextColor(title.getCurrentTextColor());
		row.setBackgroundColor(getRowBackground(selected));
		return row;
	}

	private LinearLayout createRow() {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(44));
		// Left padding grows with getIndent (an indent of 30 gives 45dp). It is read only when a
		// row is created, so recycled rows keep the padding they were built with.
		row.setPadding(dp(15 + getIndent()), 0, dp(15), 0);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		TextView title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setSingleLine(true);
		row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView mark = new TextView(context);
		mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		row.addView(mark, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	/**
	 * Converts dp to pixels with the display density, truncated: 44dp at density 2.75 gives 121.
	 */
	protected int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
