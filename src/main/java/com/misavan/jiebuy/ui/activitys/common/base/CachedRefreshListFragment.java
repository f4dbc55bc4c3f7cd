/*
 * Drives a paged pull-to-refresh list whose first page can be shown from a paging cache before
 * fresh data arrives. Subclasses supply the adapter and a loadData that posts its outcome to
 * messageHandler: either a success message with the list and paging flags in its Bundle, or a
 * failure message with the error text in obj. Every load, refresh, cache pass and scroll-triggered
 * page goes through that handler, which shares startIndex, pageNumber and loading with the scroll
 * listener. buildConvertView has to run before buildConvertData and buildListeners, because it
 * assigns listView and refreshView.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.data.cache.PagingListCache;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullRefreshCallbacks.OnRefreshListener;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.common.scrollload.ScrollLoadHelper.OnLoadDataListener;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.io.Serializable;
import java.util.List;

/**
 * Items taken from the cache or from the network Bundle are cast to T unchecked when they are
 * added to the adapter.
 */
public abstract class CachedRefreshListFragment<T> extends BaseFragment
		implements Constants {
	protected BaseItemAdapter<T> adapter;
	public PullToRefreshListView refreshView;
	public ListView listView = null;
	/**
	 * Besides guarding a page load that is in flight, this stays true after the last page or an
	 * empty result. Scroll events then stop paging until the next success message clears it.
	 */
	private boolean loading = false;
	/**
	 * 1-based position of the current page's first item, moved in steps of pageSize: with the
	 * default size of 10, page 2 starts at 11 and page 3 at 21.
	 */
	private int startIndex = 1;
	private int pageSize = 10;

	private int pageNumber = 1;

	private PagingListCache cacheManager = new PagingListCache();
	/**
	 * Set when the cache pass moved the pull header with setPullDistance, so finishRefresh knows
	 * to reset it once the network reload ends.
	 */
	private boolean pendingRefreshEnd = false;
	private boolean showLoadingOnRefresh = true;
	/**
	 * True while the shown data came from cache; it decides whether a first page is written back
	 * to the cache and whether a refresh shows the full-screen loader.
	 */
	private boolean fromCache = false;
	private List<Serializable> dataList = null;
	private Serializable dataParams = null;
	private Serializable bannerParams = null;
	protected Handler mainHandler = new Handler();
	protected int pullOffset = -70;
	/**
	 * hasNext and totalCount are filled only from network responses and resetData does not clear
	 * them, so a cache pass sees the values of the last network load.
	 */
	private boolean hasNext;
	private int totalCount;
	/**
	 * 是否禁止加载更多,默认为可加载更多
	 */
	public boolean loadDisabled = false;
	/**
	 * scrollToBottom selects the last item after a first page loads; prepend inserts new items at
	 * the head of the adapter instead of the tail.
	 */
	private boolean scrollToBottom,prepend;
	/**
	 * When positive, a first-page load keeps this many leading items instead of clearing the
	 * adapter.
	 */
	private int keepCount;
	/**
	 * With a null or empty key nothing is saved, and the cache pass finds no data, which falls
	 * through to a network refresh.
	 */
	private String cacheKey;

	private ImageView runningIcon;
	private RelativeLayout runningLayout;
	private AnimationDrawable runningAnimation;

	protected abstract BaseItemAdapter<T> createAdapter();

	public void onListViewReady(ListView listView) {
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void onExtrasReady(Serializable dataParamsObject) {

	}

	protected abstract void onListItemClick(Object item);

	/**
	 * 刷新完毕回调方法
	 */
	public void onLoadFinished() {

	}

	/**
	 * 生命周期:准备加载数据
	 */
	public void onPrepareLoad() {

	}

	public void showEmptyContent(int iconRes, String text) {
		if (refreshView != null) {
			refreshView.setEmptyContent(iconRes, text);
		}
	}

	public void showRefreshState(int iconRes, String text) {
		showEmptyContent(iconRes, text);
	}

	/**
	 * On success this only hides the loader, ends the header refresh and notifies the subclass. On
	 * failure, updateFooterState may show the empty view and sets loading to true; loading is then
	 * cleared so that a later scroll can retry.
	 */
	public void finishLoading(boolean isSuccess, String errorMessage) {
		hideLoading();
		finishRefresh();
		onLoadFinished();
		if (!isSuccess) {
			updateFooterState(fromCache);
			loading = false;
			showEmptyContent(R.drawable.img_no_net,"最遥远的距离就是没有网络");
			// Any exception from building or showing the toast is printed and swallowed, so the
			// failure handling itself cannot throw.
			try {
				Toast.makeText(getApplicationContext(),
						String.valueOf(errorMessage), Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	protected abstract void loadData();

	protected void onListItemLongClick(Object item) {

	}

	@Override
	protected void buildConvertData() {
		// The subclass hook runs before the adapter is set, so it can still add header views.
		onListViewReady(listView);
		// An empty spacer footer is always added first, so the footer count is 1 without the
		// loading footer and 2 with it; every footer check below relies on this.
		View footerView = new View(getFragmentActivity());
		listView.addFooterView(footerView);
		adapter = createAdapter();
		listView.setAdapter(adapter);
		this.listView.setCacheColorHint(0);
		// The loading footer is built here but attached only by updateFooterAndScroll, when more
		// pages may exist.
		this.loadingFooter = CachedRefreshListFragment
				.createLoadingFooter(getFragmentActivity());

	}

	@Override
	protected void buildConvertView(View v) {
		refreshView = (PullToRefreshListView) v
				.findViewById(R.id.ref_list_view);
		listView = (ListView) refreshView.refreshableView;
		runningIcon = (ImageView) v.findViewById(R.id.iv_running);
		runningLayout = (RelativeLayout) v.findViewById(R.id.lay_running);
		// The full-screen loader is optional in the layout, but showLoading and hideLoading use
		// these views without checking for null.
		if (runningLayout != null) {
			runningLayout.setVisibility(View.GONE);
			runningAnimation = (AnimationDrawable) runningIcon.getBackground();
		}
	}

	@Override
	protected void buildListeners() {
		refreshView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefreshError(String message) {
			}

			@Override
			public void onRefresh() {
				// The task only posts the pull-down message, so the reload itself runs on
				// messageHandler's thread.
				new RefreshTask().execute();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Object item = parent.getItemAtPosition(position);
				onListItemClick(item);
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = parent.getItemAtPosition(position);
				onListItemLongClick(item);
				// Returning true consumes the long press, so no ordinary click is delivered after
				// it.
				return true;
			}
		});

		refreshView.setOnScrollLoadDataListener(new OnLoadDataListener() {
			@Override
			public void onLoadData() {
				// Setting loading before the message is posted blocks repeat triggers while the
				// request is in flight; from page 1 this moves to page 2 with startIndex 11.
				if (loading == true || loadDisabled) {
					return;
				}
				loading = true;
				pageNumber++;
				startIndex += pageSize;
				// 加载更多
				messageHandler.sendEmptyMessage(1000005);
			}
		});

	}

	@SuppressLint("HandlerLeak") 
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络错误
			case 1000003:
				// Undoes the page advance made by onLoadData, so a failed page 2 goes back to page
				// 1 and startIndex 1; a failed first page is left unchanged.
				if (startIndex > 1) {
					pageNumber--;
					startIndex -= pageSize;
				}
				finishLoading(false, String.valueOf(msg.obj));
				break;
			// 加载完成
			case 1000002:
				loading = false;
				// Results without the isOpenCache flag are treated as network data.
				fromCache = msg.getData().getBoolean("isOpenCache", false);
				/*
				 * 重置数据
				 */
				resetData();

				/**
				 * 加载数据
				 */
				loadDataFromMessage(fromCache, msg);

				/**
				 * 如果是从缓存加载数据,并且缓存为空,则调出下拉刷新界面,加载网络数据
				 */
				if (fromCache && (dataList == null || dataList.size() == 0)) {
					// An empty cache hands off to a full refresh with fromCache cleared, so the
					// loader is shown and this message stops here.
					fromCache = false;
					messageHandler
							.sendEmptyMessage(1000001);
					return;
				}

				// A first-page result replaces the list, and for network data it is also saved to
				// the cache; later pages are appended.
				if (startIndex == 1) {
					clearListData(fromCache);
				}

				applyExtras();

				/**
				 * 数据加入到adapter中
				 */
				if (dataList != null) {
					appendData();
				}

				/**
				 * 更新footer状态,并且改变jumpto的至底部或者是顶部
				 */
				if (adapter.getItems().size() == 0) {
					// With nothing to show, the empty state is handled and scroll paging stays
					// blocked.
					updateFooterState(fromCache);
				} else {
					updateFooterAndScroll();
				}
				/*
				 * 如果数据来自于缓存,直接调用下拉刷新加载数据
				 */
				if (fromCache) {
					// After the cached items are shown, a network refresh starts at once. loading
					// is set so that scrolling cannot page meanwhile, and fromCache stays true,
					// which keeps the full-screen loader off the cached list.
					refreshView.setPullDistance(pullOffset);
					pendingRefreshEnd = true;
					if (listView.getFooterViewsCount() == 2) {
						listView.removeFooterView(loadingFooter);
					}
					loading = true;
					messageHandler
							.sendEmptyMessage(1000001);
				} else {
					finishLoading(true,null);
				}
				break;

			// 刷新加载
			case 1000001:
				// A full refresh shows the full-screen loader only when showLoadingOnRefresh is on
				// and the list is not showing cached data.
				pageNumber = 1;
				startIndex = 1;

				// 显示加载动画
				if (showLoadingOnRefresh && !fromCache) {
					showLoading();
				}
				loadData();

				break;
			// 加载更多
			case 1000005:
				loadData();
				break;
			// 读取缓存
			case 1000004:
				// Posts a success message flagged as cached, which runs the cache pass through the
				// same path as network results.
				sendCacheRequest();
				break;
			// 下拉刷新
			case 1000006:

				// The pull-down path calls onPrepareLoad first and, unlike a full refresh, never
				// shows the full-screen loader.
				pageNumber = 1;
				startIndex = 1;
				onPrepareLoad();
				loadData();

				break;
			// 自动刷新
			case 1000007:
				// Resets paging and loads without onPrepareLoad and without the loader.
				pageNumber = 1;
				startIndex = 1;
				loadData();
				break;
			default:
				break;

			}
		}

	};

	/**
	 * Network data for a first page is written to the cache before the adapter is trimmed. With
	 * keepCount 2 and 5 items, index 2 is removed three times, which leaves the first two items;
	 * with keepCount 0 every item is cleared.
	 */
	private void clearListData(boolean dataSource) {

		if ((dataSource == false) && (cacheKey != null)
				&& (cacheKey.length() != 0)) {

			cacheManager.savePagingList(cacheKey, dataList);
		}

		if (keepCount > 0) {
			int size = adapter.getItems().size();
			if (size > keepCount) {
				for (int i = keepCount; i < size; i++) {
					adapter.getItems().remove(keepCount);
				}
			}
		} else {
			adapter.getItems().clear();
		}
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	/**
	 * Cache reads fill only dataList. Network reads also take hasNext, count and the two optional
	 * extras from the Bundle, under the keys that loadData has to use.
	 */
	private void loadDataFromMessage(boolean fromCace, Message msg) {
		if (fromCace) {

			if ((cacheKey != null) && (cacheKey.length() != 0)) {

				dataList = cacheManager.loadPagingList(cacheKey);
			}

		} else {
			/*
			 * 网络请求数据
			 */
			dataList = (List<Serializable>) msg.getData().getSerializable(
					"datalist");

			hasNext = msg.getData().getBoolean("hasNext", false);
			totalCount = msg.getData().getInt("count", 0);
			/*
			 * 预留可扩展的额外信息
			 */
			dataParams = msg.getData().getSerializable("dataparams");
			bannerParams = msg.getData().getSerializable("bannerparams");
		}
	}

	/**
	 * Going through the handler keeps the cache pass on the same queue as every other load
	 * message.
	 */
	private void sendCacheRequest() {
		Message msg = new Message();
		msg.what = 1000002;
		Bundle bundle = new Bundle();
		bundle.putBoolean("isOpenCache", true);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	/**
	 * The empty view is shown only for network data, only while it is hidden and only when the
	 * list has no header views. In every case the loading footer is removed and loading is set to
	 * stop scroll paging.
	 */
	private void updateFooterState(boolean dataSource) {

		// 初始化footer信息及下拉刷新界
		if ((dataSource == false) && refreshView != null
				&& refreshView.emptyLayout != null
				&& refreshView.emptyLayout.getVisibility() == View.GONE
				&& listView.getHeaderViewsCount() <= 0) {

			prepareEmptyView();
			refreshView.emptyLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * 如果没有数据加载footer
		 */
		if (listView.getFooterViewsCount() == 2) {
			listView.removeFooterView(loadingFooter);
		}
		loading = true;
	}

	/**
	 * 重置数据缓存
	 */
	private void resetData() {
		// Clearing these means a cache read or a message without extras leaves them null instead
		// of reusing the previous response.
		dataList = null;
		dataParams = null;
		bannerParams = null;
	}

	/**
	 * A count of 0 is treated as absent and skips onCountUpdated. The banner hook runs only on API
	 * levels above 13, and any exception from the version parse or from the hook is swallowed.
	 */
	private void applyExtras() {

		if (dataParams != null) {
			onExtrasReady(dataParams);
		}
		if (totalCount != 0) {
			onCountUpdated(totalCount);
			adapter.notifyDataSetChanged();
		}
		if (bannerParams != null) {
			try {
				if (Integer.parseInt(Build.VERSION.SDK) > 13) {
					onBannerParamsReady(bannerParams);
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Each item passes through onDataItemAdded before insertion. With prepend, items go to index 0
	 * one at a time, so [a, b, c] ends up as c, b, a ahead of the existing items. One
	 * notifyDataSetChanged follows the loop.
	 */
	private void appendData() {
		for (int i = 0; i < dataList.size(); i++) {
			Serializable serializable = (Serializable) dataList.get(i);
			onDataItemAdded(serializable);
			if (prepend == false) {
				adapter.getItems().add((T) serializable);
			} else {
				adapter.getItems().add(0, (T) serializable);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A short page ends paging only when the response also reports no next page. For example, 7
	 * items with hasNext false remove the footer and leave loading true, while 10 items, or 7
	 * items with hasNext true, attach the footer if only the spacer is present and loading is not
	 * disabled.
	 */
	private void updateFooterAndScroll() {
		if (startIndex == 1) {
			if (scrollToBottom == false) {
				listView.setSelection(0);
			} else {
				// On a first page of 10 items this selects index 9.
				listView.setSelection(adapter.getItems().size() - 1);
			}
		}

		/**
		 * 如果footer存在,移除
		 */
		// 第一次因为有一个空的footerview所以是为2
		if (dataList.size() < pageSize && !hasNext) {
			if (listView.getFooterViewsCount() == 2) {
				listView.removeFooterView(loadingFooter);
			}
			loading = true;
		} else {
			if (listView.getFooterViewsCount() == 1) {
				if (!loadDisabled) {
					/**
					 * 第一次因为有一个空的footerview所以是为2
					 */
					listView.addFooterView(loadingFooter);
				}
			}
		}

		// 刷新第一次成功后隐藏emptyview
		if (refreshView != null && refreshView.emptyLayout != null
				&& refreshView.emptyLayout.getVisibility() == View.VISIBLE) {
			// Any data hides the empty view left behind by an earlier empty or failed load.
			refreshView.emptyLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * 生命周期:加入的数据时回调方法
	 * 
	 * @param object
	 */
	public void onDataItemAdded(Serializable object) {

	}

	/**
	 * 生命周期:总数更新时的回调方法
	 * 
	 * @param count
	 */
	public void onCountUpdated(int count) {
	}

	/**
	 * 生命周期:结束head刷新
	 */
	public void finishRefresh() {
		// The pull distance is restored only if the cache pass changed it, and the flag is cleared
		// either way.
		refreshView.onRefreshComplete();
		if (pendingRefreshEnd) {
			refreshView.resetPullDistance();
		}

		pendingRefreshEnd = false;
	}

	/**
	 * 生命周期:加载顶部 banner 请求参数
	 * 
	 * 结果数据
	 */
	public void onBannerParamsReady(Serializable bannerParamsObject) {

	}

	protected void prepareEmptyView() {

		onEmptyView();

	}

	protected void onEmptyView() {

	}

	/**
	 * Swaps the list back in place of the full-screen loader and stops its frame animation.
	 */
	public void hideLoading() {
		runningLayout.setVisibility(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
		runningAnimation.stop();
		runningIcon.clearAnimation();
	}

	public void showLoading() {
		runningLayout.setVisibility(View.VISIBLE);
		refreshView.setVisibility(View.GONE);
		if (!runningAnimation.isRunning()) {
			runningAnimation.start();
		}
	}

	/**
	 * The spinner button is 35dp converted to pixels for the activity's display, for example 70 px
	 * at density 2. Its rotation starts as soon as the footer is built.
	 */
	public static LinearLayout createLoadingFooter(Activity activity) {
		LinearLayout footer = new LinearLayout(activity);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		Button iconImg = new Button(activity);
		int  size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
				activity.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
				 size,
				size);
		iconImg.setBackgroundResource(R.drawable.icon_bot_loading);

		iconImg.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.retateleft_chat));
		footer.addView(iconImg, imgLp);
		return footer;
	}

	public LinearLayout loadingFooter;

	/**
	 * A background task whose only work is to post the pull-down message; it returns null and has
	 * no onPostExecute.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, List<Object>> {

		@Override
		protected List<Object> doInBackground(Void... params) {

			messageHandler.sendEmptyMessage(1000006);
			return null;
		}

	}

	/*-----begin---------GETTERS AND STTERS -----------begin---------------*/
	public ListView getListView() {
		return listView;

	}

	/**
	 * 获取当前页数
	 * 
	 * @return
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Returns the same 1-based value as getPageNumber.
	 */
	public int getPageIndex() {
		return getPageNumber();
	}

	/**
	 * 获取分页起始位置
	 * 
	 * @return
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * 获取分页参数(pageSize为:10)
	 * 
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/*-----end-----------GETTERS AND STTERS -----------end--------------*/

	@Override
	public void onDestroy() {
		// Drops the messages queued on both handlers, so no pending load or UI update is delivered
		// after destroy.
		mainHandler.removeCallbacksAndMessages(null);
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
