/*
 * Renders question rows, each with the asker's avatar, name, question text and time, and a nested
 * ListView of answers. On every bind the nested list gets a new ConsultInAdapter built from that
 * question's answers. That adapter draws each answer with its own avatar, name and text.
 */
package com.misavan.newsslow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.newsslow.model.Question;
import com.misavan.slowjournalism.R;

/**
 * 问题列表
 */
public class ConsultAdapter extends BaseItemAdapter<Question> {

	public ConsultAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		// Inflated without a parent, so the root's layout_* attributes in the XML are not applied.
		View view = inflater.inflate(R.layout.new_activitycenter_consult_item,
				null);
		return view;
	}

	@Override
	public Object createHolder(View view, final Question item) {
		ConsultViewHolder holder = new ConsultViewHolder();
		holder.listView = (ListView) view.findViewById(R.id.list_view);
		holder.nameView = (TextView) view.findViewById(R.id.iv_user_name);
		holder.avatarView = (ImageView) view.findViewById(R.id.iv_user_img);
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		holder.timeView = (TextView) view.findViewById(R.id.tv_time);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object objHolder, final Question item,
			int index) {
		ConsultViewHolder holder = (ConsultViewHolder) objHolder;
		// A new inner adapter is built on each bind from item.getAnswers(), so the nested list
		// always reflects the question currently bound. context is the field inherited from
		// BaseItemAdapter.
		ConsultInAdapter inAdapter = new ConsultInAdapter(context,
				item.getAnswers());
		holder.listView.setAdapter(inAdapter);
		// Avatar ids above 0 load a server thumbnail. Any other id shows the bundled pic drawable.
		if (item.getAvatarId() > 0L) {
			String url = ImageLoaderHelper.buildNewsThumbUrl(item.getAvatarId());
			ImageLoaderHelper.displayImage(url, holder.avatarView);
		} else {
			holder.avatarView.setImageResource(R.drawable.pic);
		}
		// titleView holds the question text itself, not a separate title.
		holder.titleView.setText(item.getContent());
		// Creation time formatted as "yyyy-MM-dd HH:mm", to the minute.
		holder.timeView.setText(DateUtils.formatMillis(item.getCreateTime(),
				"yyyy-MM-dd HH:mm"));
		holder.nameView.setText(item.getUserName());
	}

	/**
	 * Cached child views of one question row, including the nested answer list.
	 */
	public class ConsultViewHolder {
		public ListView listView;
		public TextView nameView;
		public ImageView avatarView;
		public TextView titleView;
		public TextView timeView;
	}

}
