/*
 * Specialises ItemRenderer with an arrow mark on items that have children and a row background
 * that sets off the selected row.
 */
package com.misavan.jiebuy.ui.activitys.common.model;

import android.content.Context;

/**
 * Left list of a two-column picker: grey rows, the selected one white, and an arrow on items that
 * open a sub-list.
 */
public class ArrowItemRenderer extends ItemRenderer {

	public ArrowItemRenderer(Context context) {
		super(context);
	}

	@Override
	protected String getMark(TreeItem item, boolean selected) {
		// The mark depends only on children, never on selection.
		return item.hasChildren() ? "\u203A" : "";
	}

	@Override
	protected int getRowBackground(boolean selected) {
		return selected ? 0xFFFFFFFF : 0xFFF2F2F2;
	}
}
