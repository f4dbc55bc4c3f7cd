/*
 * Renders the answer rows inside a question's nested ListView, showing each answer's avatar,
 * author name and text. ConsultAdapter and MyConsultAdapter create one of these per bound
 * question.
 */
package com.misavan.newsslow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.newsslow.model.Answer;
import com.misavan.slowjournalism.R;

import java.util.List;

/**
 * Unlike the other adapters here, it is given its item list at construction, because each instance
 * serves one question's answers.
 */
public class ConsultInAdapter extends BaseItemAdapter<Answer> {

	/**
	 * The answers list is handed to BaseItemAdapter as is. Whatever that list holds at bind time
	 * is what the nested list shows.
	 */
	public ConsultInAdapter(Context context, List<Answer> items) {
		super(context, items);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.new_activitycenter_consult_item_in, null);
		return view;
	}

	@Override
	public Object createHolder(View view, final Answer item) {
		ConsultInViewHolder holder = new ConsultInViewHolder();
		holder.nameView=(TextView)view.findViewById(R.id.iv_user_name);
		holder.avatarView=(ImageView)view.findViewById(R.id.iv_user_img);
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object objHolder, final Answer item,
			int index) {
		ConsultInViewHolder holder = (ConsultInViewHolder) objHolder;
		// Avatar ids above 0 load a server thumbnail. Otherwise the bundled pic drawable is shown.
		if (item.getAvatarId() > 0L) {
			String url = ImageLoaderHelper.buildNewsThumbUrl(item
					.getAvatarId());
			ImageLoaderHelper.displayImage(url, holder.avatarView);
		} else {
			holder.avatarView.setImageResource(R.drawable.pic);
		}
		// titleView carries the answer's text.
		holder.titleView.setText(item.getContent());
		holder.nameView.setText(item.getUserName());
	}

	/**
	 * Cached name, avatar and text views of one answer row.
	 */
	public class ConsultInViewHolder {
		public TextView nameView;
		public ImageView avatarView;
		public TextView titleView;

	}

}
