/*
 * Calls the load callback from two paths. One is when scrolling stops with the last row visible.
 * The other is from onScroll, whenever the end of the list is in view after the first row has left
 * the top. Both go through onLoadData to the listener.
 */
package com.misavan.jiebuy.ui.activitys.common.scrollload;

import android.widget.AbsListView;

/**
 * Load-more on scroll: as the list's scroll listener it asks for the next page when the last row
 * comes into view. A screen that installs its own scroll listener calls checkLoadMore itself.
 */
public class ScrollLoadHelper implements AbsListView.OnScrollListener {

	public interface OnLoadDataListener {
		void onLoadData();
	}

	private final AbsListView listView;
	private final OnLoadDataListener listener;

	public ScrollLoadHelper(AbsListView listView, OnLoadDataListener listener) {
		this.listView = listView;
		this.listener = listener;
	}

	public void onLoadData() {
		listener.onLoadData();
	}

	/** Asks for the next page if the last row is visible. */
	public void checkLoadMore() {
		int count = listView.getCount();
		if (count > 0 && listView.getLastVisiblePosition() >= count - 1) {
			onLoadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			checkLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// firstVisibleItem > 0 keeps a list that fits on one screen from loading as it is laid
		// out. 20 rows with 5 visible from row 15 reach 20 and load.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& view.getChildCount() > 0 && firstVisibleItem > 0) {
			onLoadData();
		}
	}
}
