/*
 * Renders ActivityItem rows with a logo, title, address and a start-to-end time range.
 * createHolder caches the four child views, and bindHolder fills them from one item per call.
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
import com.misavan.newsslow.model.ActivityItem;
import com.misavan.slowjournalism.R;

public class ActivityInfoAdapter extends BaseItemAdapter<ActivityItem> {

	public ActivityInfoAdapter(Context context) {
		super(context);
	}

	/**
	 * 活动
	 * 
	 * @see com.misavan.jiebuy.ui.adapter.BaseItemAdapter#inflateItem(android.view.LayoutInflater)
	 */
	@Override
	public View inflateItem(LayoutInflater inflater) {
		// Inflated without a parent, so the layout's root layout_* attributes are ignored.
		View view = inflater.inflate(
				R.layout.news_activitycenterinfolist_item, null);
		return view;
	}
	
	@Override
	public Object createHolder(View view, final ActivityItem item) {
		ActivityInfoViewHolder holder = new ActivityInfoViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		holder.logoView = (ImageView) view.findViewById(R.id.iv_logo);
		holder.addressView = (TextView) view.findViewById(R.id.tv_address);
		holder.timeView = (TextView) view.findViewById(R.id.tv_time);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object objHolder, final ActivityItem item,int index) {
		ActivityInfoViewHolder holder = (ActivityInfoViewHolder) objHolder;
		// Only ids above 0 load a server thumbnail. Otherwise the logo falls back to the bundled
		// pic drawable.
		if (item.getPsId() > 0L) {
			String url = ImageLoaderHelper.buildNewsThumbUrl(item.getPsId());
			ImageLoaderHelper.displayImage(url, holder.logoView);
		} else {
			holder.logoView.setImageResource(R.drawable.pic);
		}
		holder.titleView.setText(item.getTitle());
		// Both ends use "MM月dd日 HH:mm": month, day, hour and minute with no year. They are joined
		// by " - ", so a range across years shows no year on either side.
		String time = DateUtils.formatMillis(item.getStartTime(),
				"MM月dd日 HH:mm");
		time += " - "
				+ DateUtils.formatMillis(item.getEndTime(), "MM月dd日 HH:mm");
		holder.timeView.setText(time);
		// The address string is passed straight to setText.
		holder.addressView.setText(item.getAddress());

	}

	/**
	 * Child views looked up once per row, so bindHolder avoids repeated findViewById calls.
	 */
	public class ActivityInfoViewHolder {
		public TextView titleView;

		public ImageView logoView;
		public TextView addressView;
		public TextView timeView;

	}

}
