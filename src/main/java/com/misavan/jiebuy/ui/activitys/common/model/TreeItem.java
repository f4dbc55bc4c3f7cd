/*
 * Plain data holder for one tree node with a mutable child list. The child helpers accept a null
 * list: addChild recreates it, clearChildren skips it and hasChildren reports false.
 */
package com.misavan.jiebuy.ui.activitys.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the area, industry and option trees: id, display text, sort order and the child
 * nodes. A new item has an empty child list; callers set it to null to mark an "all" entry.
 * Serializable because the trees are cached to disk and passed in intents.
 */
public class TreeItem implements Serializable {

	/**
	 * Fixed serial version, so a cached tree reads back only while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	private String code;
	private String label;
	private int level;
	private int index;
	private long order;
	/**
	 * Starts empty, so a fresh item has no children, just as a null list has none for hasChildren.
	 */
	private List<TreeItem> children = new ArrayList<TreeItem>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	public List<TreeItem> getChildren() {
		return children;
	}

	public void setChildren(List<TreeItem> children) {
		// Stores the list itself, so the caller and this item share it; TreeAdapter's root depends
		// on this.
		this.children = children;
	}

	public void addChild(TreeItem child) {
		if (children == null) {
			children = new ArrayList<TreeItem>();
		}
		children.add(child);
	}

	public void clearChildren() {
		if (children != null) {
			children.clear();
		}
	}

	public boolean hasChildren() {
		return children != null && !children.isEmpty();
	}
}
