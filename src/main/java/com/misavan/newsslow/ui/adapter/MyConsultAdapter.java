/*
 * Renders the user's own questions: each row shows the question text and a nested ListView of
 * answers. That list is driven by a new ConsultInAdapter per bind.
 */
package com.misavan.newsslow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.newsslow.model.Question;
import com.misavan.slowjournalism.R;

/**
 * 问题列表
 */
public class MyConsultAdapter extends BaseItemAdapter<Question> {

	public MyConsultAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.new_my_consult_item,
				null);
		return view;
	}

	@Override
	public Object createHolder(View view, final Question item) {
		MyConsultViewHolder holder = new MyConsultViewHolder();
		holder.listView = (ListView) view.findViewById(R.id.list_view);
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object objHolder, final Question item,
			int index) {
		MyConsultViewHolder holder = (MyConsultViewHolder) objHolder;
		// A new inner adapter is built from this question's answers on each bind, so the nested
		// list matches the question currently bound.
		ConsultInAdapter inAdapter = new ConsultInAdapter(context,
				item.getAnswers());
		holder.listView.setAdapter(inAdapter);
		// titleView gets the question text itself.
		holder.titleView.setText(item.getContent());
	}

	/**
	 * Holds the nested answer list and the question text view.
	 */
	public class MyConsultViewHolder {
		public ListView listView;
		public TextView titleView;
	}

}
