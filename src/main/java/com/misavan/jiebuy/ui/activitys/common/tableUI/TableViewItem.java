/*
 * Row data for UITableView. Every field is fixed except clickable, which package access lets the
 * table set after construction; rows are clickable by default.
 */
package com.misavan.jiebuy.ui.activitys.common.tableUI;

/**
 * One row of a UITableView: icon (0 for none), title, subtitle (shown at the right) and title
 * colour.
 */
public class TableViewItem {

	final int iconRes;
	final String title;
	final String subtitle;
	final int titleColor;
	boolean clickable = true;

	public TableViewItem(int iconRes, String title, String subtitle, int titleColor) {
		this.iconRes = iconRes;
		this.title = title;
		this.subtitle = subtitle;
		this.titleColor = titleColor;
	}
}
