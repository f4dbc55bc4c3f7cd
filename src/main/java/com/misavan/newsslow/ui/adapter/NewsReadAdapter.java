/*
 * Builds NewsItem rows from the item_news_read_lay layout. It caches title, type and time views
 * per row, and bindHolder writes only the title.
 */
package com.misavan.newsslow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.newsslow.model.NewsItem;
import com.misavan.slowjournalism.R;

public class NewsReadAdapter extends BaseItemAdapter<NewsItem> {

	public NewsReadAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		// Inflated without a parent, so the root's layout_* attributes are ignored.
		View view = inflater.inflate(R.layout.item_news_read_lay, null);
		return view;
	}

	@Override
	public Object createHolder(View view, final NewsItem item) {
		NewsReadViewHolder holder = new NewsReadViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		holder.typeView = (TextView) view.findViewById(R.id.tv_type);
		holder.timeView = (TextView) view.findViewById(R.id.tv_time);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object objHolder, final NewsItem item,
			int index) {
		NewsReadViewHolder holder = (NewsReadViewHolder) objHolder;
		// Only the title is bound, so the type and time views keep whatever the layout defines.
		holder.titleView.setText(item.getTitle());
	}

	/**
	 * Package-private holder caching the three looked-up views.
	 */
	class NewsReadViewHolder {
		TextView titleView;
		TextView typeView;
		TextView timeView;
	}

}
