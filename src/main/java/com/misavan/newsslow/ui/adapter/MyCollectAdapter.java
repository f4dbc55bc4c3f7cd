/*
 * Renders collected NewsItem rows with a title, a creation time and a colored type badge. The time
 * comes from createTime, which parseNewsList and parseAuthorNewsList fill.
 */
package com.misavan.newsslow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.newsslow.model.NewsItem;
import com.misavan.slowjournalism.R;

public class MyCollectAdapter extends BaseItemAdapter<NewsItem> {

	public MyCollectAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.item_news_my_collect, null);
		return view;
	}

	@Override
	public Object createHolder(View view, final NewsItem item) {
		MyCollectViewHolder holder = new MyCollectViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		holder.typeView = (TextView) view.findViewById(R.id.tv_type);
		holder.timeView = (TextView) view.findViewById(R.id.tv_time);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object objHolder, final NewsItem item,
			int index) {
		MyCollectViewHolder holder = (MyCollectViewHolder) objHolder;
		holder.titleView.setText(item.getTitle());
		// createTime formatted as "yyyy-MM-dd HH:mm".
		holder.timeView.setText(DateUtils.formatMillis(item.getCreateTime(),
				"yyyy-MM-dd HH:mm"));
		// Types 1 to 4 each get a label and background color. The default branch repeats case 1,
		// so 0 or any unknown type shows as 慢读 on green.
		switch (item.getTypeId()) {
		case 1:
			holder.typeView.setText("慢读");
			// setBackgroundResource with a color resource paints a flat color behind the label.
			holder.typeView.setBackgroundResource(R.color.green_2DB200);
			break;
		case 2:
			holder.typeView.setText("快读");
			holder.typeView.setBackgroundResource(R.color.red_FF5C26);
			break;
		case 3:
			holder.typeView.setText("视频");
			holder.typeView.setBackgroundResource(R.color.orange_FF4747);
			break;
		case 4:
			holder.typeView.setText("专栏");
			holder.typeView.setBackgroundResource(R.color.blue_1B82D2);
			break;
		default:
			holder.typeView.setText("慢读");
			holder.typeView.setBackgroundResource(R.color.green_2DB200);
		}
	}

	/**
	 * Package-private holder caching the title, type badge and time views.
	 */
	class MyCollectViewHolder {
		TextView titleView;
		TextView typeView;
		TextView timeView;
	}

}
