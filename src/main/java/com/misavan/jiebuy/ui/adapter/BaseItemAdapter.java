/*
 * A base list adapter whose getView picks or builds a row view, stores a holder object as the
 * view's tag, and then hands binding to a chain of overridable hooks. Subclasses must supply
 * inflateItem. They may return their own view from createCustomView, build the holder in
 * createHolder or createViewHolder, and fill it in bindHolder, bindView or bindViewHolder. Because
 * the holder is kept in the row's tag, a recycled row reuses it without looking up its child views
 * again.
 */
package com.misavan.jiebuy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseItemAdapter<T> extends BaseListAdapter<T> {
	
	// when true, a new item view is created every time instead of reusing the recycled one
	protected boolean alwaysInflate;
	
	public BaseItemAdapter(Context context) {
		super(context);
	}

	public BaseItemAdapter(Context context, List<T> data) {
		super(context, data);
	}
	
	/**
	 * Only called when createCustomView returns null, which the default implementation does for
	 * every item.
	 */
	public abstract View inflateItem(LayoutInflater inflater);
	
	public View createCustomView(LayoutInflater inflater, T item) {
		return null;
	}
	
	public Object createHolder(View view, T item) {
		return createViewHolder(view, item);
	}
	
	// older names of createHolder / bindHolder that some subclasses override instead
	public Object createViewHolder(View view, T item) {
		return null;
	}
	
	public void bindHolder(View view, Object holder, T item, int position) {
		bindView(view, holder, item, position);
	}
	
	public void bindView(View view, Object holder, T item, int position) {
		bindViewHolder(view, holder, item, position);
	}
	
	public void bindViewHolder(View view, Object holder, T item, int position) {
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		T item = items.get(position);
		Object holder;
		// With reuse on, a recycled view gets back the holder saved in its tag. A newly built view
		// gets a fresh holder saved as its tag, so the next reuse finds it there.
		if (! alwaysInflate) {
			if (view == null) {
				view = createCustomView(inflater, item);
				if (view == null) 
					view = inflateItem(inflater);
				holder = createHolder(view, item);
				view.setTag(holder);
			}
			else
				holder = view.getTag();
		}
		else {
			// When alwaysInflate is set, the passed-in view is ignored, so each call builds a new
			// view and holder.
			view = createCustomView(inflater, item);
			if (view == null)
				view = inflateItem(inflater);
			holder = createHolder(view, item);
			view.setTag(holder);
		}
		bindHolder(view, holder, item, position);
		return view;
	}
	
}
