/*
 * Shows a list of twenty placeholder NewsItem rows with an earnings header above them, and
 * pull-to-refresh is turned off. buildConvertView inflates the header before onListViewReady
 * attaches it. loadData fetches nothing, so the list only ever holds what createAdapter built.
 */
package com.misavan.newsslow.ui.my.news;

import android.view.View;
import android.widget.ListView;

import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.newsslow.model.NewsItem;
import com.misavan.newsslow.ui.adapter.MyEarningsAdapter;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收益
 *
 */
public class EarningsHeaderFragment extends CachedRefreshListFragment {

	/**
	 * Set by sendCacheRequest during buildConvertView; onListViewReady depends on that having
	 * happened first.
	 */
	private View headerView;

	@Override
	protected void onListItemClick(Object object) {

	}


	@Override
	protected BaseItemAdapter createAdapter() {
		// All twenty items share one title, and nothing replaces them later.
		List<NewsItem> list = new ArrayList<>();
		for(int i=0;i<20;i++){
			NewsItem newsItem = new NewsItem();
			newsItem.setTitle("新闻标题新闻标题新闻标题新闻标题新闻标题");
			list.add(newsItem);
		}
		return new MyEarningsAdapter(getFragmentActivity(),list);
	}



	@Override
	protected void loadData() {
	}


	@Override
	protected void buildConvertView(View v) {
		super.buildConvertView(v);
		// With loadData empty, a pull would reload nothing, so the fixed rows stay as built.
		refreshView.setPullToRefreshEnabled(false);//不允许下拉刷新
		sendCacheRequest();
	}

	@Override
	public void onListViewReady(ListView lv) {
		super.onListViewReady(lv);
		lv.addHeaderView(headerView);
	}

	@Override
	public int onMyCreateView() {
		return R.layout.news_list_lay;
	}

	@Override
	public void onClick(View v) {

	}



	/**
	 * Despite its name this makes no request; it only inflates the earnings header layout into
	 * headerView.
	 */
	private void sendCacheRequest() {
		headerView = View.inflate(getApplicationContext(), R.layout.head_earnings_lay, null);
	}

}
