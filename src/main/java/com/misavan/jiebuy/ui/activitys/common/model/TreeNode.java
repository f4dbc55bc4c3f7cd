/*
 * Generic tree node for list adapters: a name, an id, an arbitrary payload and a child list. An
 * expanded flag controls what getChildCount reports. Children can be sorted so that cities group
 * by pinyin initial before their names are compared.
 */
package com.misavan.jiebuy.ui.activitys.common.model;

import com.misavan.jiebuy.bl.vo.CityInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Tree node carrying any payload (CityInfo, UserChat) for list adapters. A collapsed node reports
 * no children, so adapters that list a root's children need the root expanded.
 */
public class TreeNode {

	private long id;
	private String name;
	private Object data;
	private boolean expanded;
	/**
	 * Public field: direct access bypasses the expanded check that getChildCount applies.
	 */
	public List<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(boolean expanded) {
		this(null, expanded);
	}

	public TreeNode(String name, boolean expanded) {
		this.name = name;
		this.expanded = expanded;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void addChild(TreeNode child) {
		children.add(child);
	}

	public void clearChildren() {
		children.clear();
	}

	public TreeNode getChild(int position) {
		// Ignores expanded, so a collapsed node still returns children by position.
		return children.get(position);
	}

	public int getChildCount() {
		return expanded ? children.size() : 0;
	}

	/**
	 * Sorts the children by the pinyin initial (a city's pxChar), then by name in Chinese
	 * collation order, which follows pinyin.
	 */
	public void sortByPinyinInitial() {
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(children, new Comparator<TreeNode>() {
			@Override
			public int compare(TreeNode a, TreeNode b) {
				int c = initial(a).compareTo(initial(b));
				// Nodes without a CityInfo initial sort first, since the empty string precedes any
				// other. String.valueOf turns a null name into "null", so the collator never
				// receives null.
				return c != 0 ? c : collator.compare(String.valueOf(a.name), String.valueOf(b.name));
			}
		});
	}

	private static String initial(TreeNode node) {
		if (node.data instanceof CityInfo && ((CityInfo) node.data).getPxChar() != null) {
			// Lower-casing puts "B" and "b" in the same group.
			return ((CityInfo) node.data).getPxChar().toLowerCase(Locale.US);
		}
		return "";
	}
}
