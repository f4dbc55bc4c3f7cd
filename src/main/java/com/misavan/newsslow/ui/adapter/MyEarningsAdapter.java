/*
 * Builds earnings rows from an untyped item list. bindHolder renders a fixed HTML string into the
 * money view and does not read the item.
 */
package com.misavan.newsslow.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.util.List;

/**
 * Extends the raw BaseItemAdapter, so items and bind arguments are plain Object and nothing is
 * cast.
 */
public class MyEarningsAdapter extends BaseItemAdapter {

	public MyEarningsAdapter(Context context, List items) {
		super(context, items);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.item_news_my_earnings, null);
		return view;
	}

	@Override
	public Object createHolder(View view, final Object item) {
		MyEarningsViewHolder holder = new MyEarningsViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		holder.moneyView = (TextView) view.findViewById(R.id.tv_money);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object objHolder, final Object item,
			int index) {
		// The holder is cast from createHolder's result. Only moneyView is written here.
		MyEarningsViewHolder holder = (MyEarningsViewHolder) objHolder;
		String msg = "2016-10-30 参加答题活动获得现金<font color=#ff6500>\uffe599.99</font>";
		// Html.fromHtml turns the font tag into a colored span, so only the amount inside the tag
		// is drawn in that color.
		holder.moneyView.setText(Html.fromHtml(msg));
	}

	class MyEarningsViewHolder {
		TextView titleView;
		TextView moneyView;
	}

}
