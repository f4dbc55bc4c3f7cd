/*
 * Adapter over the children of rootNode, whose child list is the list getItems returns, so the
 * root and the adapter share one list. Selection works in one of two modes: a single highlighted
 * position set from outside, or a set of checked items that row taps toggle. Both feed isSelected,
 * which drives the mark and the colours in ItemRenderer.
 */
package com.misavan.jiebuy.ui.activitys.common.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the children of one root TreeItem. In single mode the highlighted row carries a check
 * mark; in multi mode tapping a row toggles its check and getCheckedItems returns the checked
 * items in list order.
 */
public class TreeAdapter extends ItemRenderer {

	private final TreeItem rootNode = new TreeItem();
	private final List<TreeItem> checkedItems = new ArrayList<TreeItem>();
	private final int level;
	private final boolean multiSelect;
	private final boolean showArrow;
	/**
	 * -1 means no highlighted row in single mode.
	 */
	private int highlightIndex = -1;

	/** Drill-down list: rows with children show an arrow. */
	public TreeAdapter(Context context, int level, boolean multiSelect) {
		this(context, level, multiSelect, true);
	}

	/**
	 * @param level indent depth of the rows (15dp per level)
	 * @param showArrow whether rows with children show an arrow
	 */
	public TreeAdapter(Context context, int level, boolean multiSelect, boolean showArrow) {
		super(context);
		this.level = level;
		this.multiSelect = multiSelect;
		this.showArrow = showArrow;
		// The root's children are the rows.
		rootNode.setChildren(getItems());
	}

	public TreeItem getRootNode() {
		return rootNode;
	}

	public void setHighlightIndex(int highlightIndex) {
		this.highlightIndex = highlightIndex;
	}

	public List<TreeItem> getCheckedItems() {
		List<TreeItem> result = new ArrayList<TreeItem>();
		for (TreeItem item : getItems()) {
			// Walks the items rather than returning checkedItems, so the result follows list
			// order, not tap order, and leaves out checked items no longer in the list.
			if (checkedItems.contains(item)) {
				result.add(item);
			}
		}
		return result;
	}

	@Override
	protected boolean isSelected(TreeItem item, int position) {
		// Single mode matches by position, not id, so the highlight stays on the same row index if
		// the items change.
		return multiSelect ? checkedItems.contains(item) : position == highlightIndex;
	}

	@Override
	protected String getMark(TreeItem item, boolean selected) {
		if (selected) {
			return "\u2713";
		}
		return showArrow && item.hasChildren() ? "\u203A" : "";
	}

	@Override
	protected int getIndent() {
		// Level 2 gives 30dp on top of the base 15dp padding.
		return 15 * level;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		if (multiSelect) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TreeItem item = getItems().get(position);
					// remove returns false when the item was not checked, so one tap either
					// unchecks or checks. TreeItem has no equals, so matching is by object
					// identity.
					if (!checkedItems.remove(item)) {
						checkedItems.add(item);
					}
					// Redraws the rows so the marks and colours follow the new state.
					notifyDataSetChanged();
				}
			});
		}
		return row;
	}
}
