/*
 * Shows the user's collected news, fetched page by page through NewsController.loadCollectList
 * into a MyCollectAdapter. buildConvertData starts the first load, and results return through the
 * inherited messageHandler. Tapping an item opens its detail page in NewsInfoActivity.
 */
package com.misavan.newsslow.ui.my.news;

import android.content.Intent;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.newsslow.model.NewsController;
import com.misavan.newsslow.model.NewsItem;
import com.misavan.newsslow.ui.adapter.MyCollectAdapter;
import com.misavan.newsslow.ui.home.NewsInfoActivity;
import com.misavan.slowjournalism.R;

/**
 * 收藏的新闻列表
 *
 */
public class NewsListFragment extends CachedRefreshListFragment<NewsItem> {

	/**
	 * Created when the field is initialised, so it already exists when buildConvertData calls
	 * loadData.
	 */
	private NewsController newsLoader = new NewsController();


	@Override
	protected void onListItemClick(Object object) {
		NewsItem newsItem = (NewsItem) object;

		if (newsItem != null) {
			Intent intent = new Intent();
			// Same detail URL as the visit list: the item id goes in newInId, and a fixed JSON
			// config is added to the query.
			String url = "http://203.0.113.10:8080/news//app/newsDetail.html?newInId=" + newsItem.getId()
					+ "&config={\"fontSize\":0.8,\"mode\":\"bright\"}";
			intent.putExtra("url", url);
			startActivity(NewsInfoActivity.class, intent);
		}
	}

	@Override
	protected BaseItemAdapter<NewsItem> createAdapter() {
		return new MyCollectAdapter(getFragmentActivity());
	}



	@Override
	protected void loadData() {
		newsLoader.loadCollectList(messageHandler, getFragmentActivity(), getStartIndex() - 1, getPageSize(), 0);
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		loadData( );
	}

	@Override
	public int onMyCreateView() {
		return R.layout.news_list_lay;
	}

	@Override
	public void onClick(View v) {

	}


}
