/*
 * Specialises ItemRenderer so that only the row whose id matches the selected id shows a mark, on
 * the default white background.
 */
package com.misavan.jiebuy.ui.activitys.common.model;

import android.content.Context;

/**
 * Right list of a two-column picker: the selected row carries a check mark.
 */
public class CheckedItemRenderer extends ItemRenderer {

	public CheckedItemRenderer(Context context) {
		super(context);
	}

	@Override
	protected String getMark(TreeItem item, boolean selected) {
		return selected ? "\u2713" : "";
	}
}
