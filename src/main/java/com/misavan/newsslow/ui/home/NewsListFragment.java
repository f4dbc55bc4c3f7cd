/*
 * Shows a paged news list for the integer position given to newInstance and opens an item's detail
 * on click. The position is stored in the fragment arguments and read back in buildConvertView. It
 * then feeds the adapter and every loadData call, whose results return through the shared
 * messageHandler. A click sends the item, plus a detail URL built from its id and the saved font
 * size and skin mode, to NewsInfoActivity.
 */
package com.misavan.newsslow.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.newsslow.model.NewsController;
import com.misavan.newsslow.model.NewsItem;
import com.misavan.newsslow.ui.adapter.NewsListAdapter;
import com.misavan.slowjournalism.R;

public class NewsListFragment extends CachedRefreshListFragment {

	private int position;

	private NewsController loader = new NewsController();

	/**
	 * The position goes into the arguments Bundle under "position", the key buildConvertView
	 * reads, so it is kept when the fragment is recreated.
	 */
	public static NewsListFragment newInstance(int position) {
		NewsListFragment f = new NewsListFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);

		f.setArguments(b);
		return f;
	}

	@Override
	protected BaseItemAdapter createAdapter() {
		return new NewsListAdapter(getFragmentActivity(), position);
	}

	/**
	 * 新闻列表点击事件
	 * 
	 * @param obj
	 */
	@Override
	protected void onListItemClick(Object obj) {
		NewsItem news = (NewsItem) obj;
		if (news != null) {
			Intent data = new Intent();
			data.putExtra("url", buildDetailUrl(news));
			data.putExtra("newsInfoVo", news);
			startActivity(NewsInfoActivity.class, data);
		}
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void loadData() {
		// The start index is passed one lower, together with the page size and this list's
		// position.
		loader.loadNewsListByAuthor(messageHandler, getFragmentActivity(),
				getStartIndex() - 1, getPageSize(), position, 0);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);

		// Until this runs, position is 0, so the adapter and loader only see the argument if they
		// are used after this point.
		position = getArguments().getInt("position");
	}

	/**
	 * 绑定事件监听
	 */
	@Override
	protected void buildListeners() {
		super.buildListeners();
	}

	private String buildDetailUrl(NewsItem news) {
		// Example: item id 42, stored size "1.0" and skin value 0 give
		// newsDetail.html?newInId=42&config={"fontSize":"1.0","mode":"bright"}, and a skin value
		// of 1 switches mode to "night".
		if (preferences == null)
			preferences = getFragmentActivity().getSharedPreferences(
					"AppSkinType", Context.MODE_PRIVATE);
		String size = preferences.getString("fontSize", "1.0");
		String mode = preferences.getInt("AppSkinTypeValue", 0) == 1 ? "night"
				: "bright";
		StringBuilder sb = new StringBuilder()
				.append("http://203.0.113.10:8080/news/app/newsDetail.html")
				.append("?newInId=").append(news.getId()).append("&config={\"")
				.append("fontSize").append("\":\"").append(size)
				.append("\",\"").append("mode").append("\":\"").append(mode)
				.append("\"}");
		return sb.toString();
	}

	@Override
	public int onMyCreateView() {
		return R.layout.news_newslist_lay;
	}

	/**
	 * Opened lazily from the "AppSkinType" file the first time a detail URL is built.
	 */
	public SharedPreferences preferences;
}
