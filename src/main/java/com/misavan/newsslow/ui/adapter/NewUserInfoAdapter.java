/*
 * Renders a list of news items with a large image, a title and a creation time. createHolder
 * caches the three views, and bindHolder fills them per item.
 */
package com.misavan.newsslow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.newsslow.model.NewsItem;
import com.misavan.slowjournalism.R;

/**
 * 新媒体个人中心
 */
public class NewUserInfoAdapter extends BaseItemAdapter<NewsItem> {
	public NewUserInfoAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		// Inflated without a parent, so the root's layout_* attributes are not applied.
		View view = inflater.inflate(R.layout.news_newuserinfolist_item, null);
		return view;
	}

	@Override
	public Object createHolder(View view, final NewsItem item) {
		NewUserInfoViewHolder holder = new NewUserInfoViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.tv_news_title);
		holder.photoView = (ImageView) view.findViewById(R.id.img_photo);
		holder.timeView = (TextView) view.findViewById(R.id.tv_news_time);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object objHolder, final NewsItem item,
			int index) {
		NewUserInfoViewHolder holder = (NewUserInfoViewHolder) objHolder;
		// Image ids above 0 load a server image built with the "300x600" size argument. Other ids
		// show img_appo_default.
		if (item.getFiPsId() > 0L) {
			String url = ImageLoaderHelper.buildNewsImageUrl(item.getFiPsId(),
					"300x600");
			ImageLoaderHelper.displayImage(url, holder.photoView);
		} else {
			holder.photoView.setImageResource(R.drawable.img_appo_default);
		}
		holder.titleView.setText(item.getTitle());
		// Uses createTime, which parseAuthorNewsList and parseNewsList fill. It is formatted as
		// "yyyy-MM-dd HH:mm".
		holder.timeView.setText(DateUtils.formatMillis(item.getCreateTime(),
				"yyyy-MM-dd HH:mm"));
	}

	/**
	 * Cached title, time and image views of one row.
	 */
	public class NewUserInfoViewHolder {
		public TextView titleView;
		public TextView timeView;
		public ImageView photoView;

	}
}
