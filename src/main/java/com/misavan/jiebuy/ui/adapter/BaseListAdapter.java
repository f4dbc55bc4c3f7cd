/*
 * Holds the item list, context and inflater that subclasses bind from, and answers the adapter's
 * count, item and id queries, treating a null list as empty.
 */
package com.misavan.jiebuy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.misavan.jiebuy.api.Constants;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter implements Constants {
		
	protected Context context;
	protected LayoutInflater inflater;
	
	protected List<T> items = new ArrayList<T>();
	
	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept by reference, so later changes to the caller's list show through this
	 * adapter.
	 */
	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the caller must do that
	 * for the list to redraw.
	 */
	public void setData(List<T> items) {
		this.items = items;
	}

	public List<T> getItems() {
		return items;
	}

	public List<T> getItemList() {
		return items;
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

}
