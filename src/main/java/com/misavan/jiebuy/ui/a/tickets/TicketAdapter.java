/*
 * Lists TicketInfo rows showing the ticket name, its price and a retail price prefixed with
 * "门市价：￥". Buy button taps are forwarded to the OnBuyClickListener passed to the constructor,
 * together with the clicked view, the row's holder and its ticket. TicketViewHolder is public so
 * listeners can receive it, but its fields are private, so only this adapter reads them.
 */
package com.misavan.jiebuy.ui.a.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.TicketInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class TicketAdapter extends BaseItemAdapter<TicketInfo> {

	/**
	 * Invoked unchecked from every buy button, so it must be non-null when a button is tapped.
	 */
	private OnBuyClickListener listener;

	public TicketAdapter(Context context, OnBuyClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		View convertView = inflater.inflate(R.layout.item_ticket, null);
		return convertView;
	}

	@Override
	public Object createViewHolder(View convertView, TicketInfo dataModel) {
		TicketViewHolder holder = new TicketViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.ticketName_tv);
		holder.ticketPrice = (TextView) convertView
				.findViewById(R.id.ticketPrice_tv);
		holder.retailPrice = (TextView) convertView
				.findViewById(R.id.retailPrice_tv);
		holder.buyButton = (Button) convertView
				.findViewById(R.id.buyTicket_btn);
		return holder;
	}

	@Override
	public void bindViewHolder(View convertView, Object holder,
			final TicketInfo dataModel, int position) {
		final TicketViewHolder holder2 = (TicketViewHolder) holder;
		holder2.name.setText(dataModel.getTicketName());
		// Concatenating with an empty string turns the price into text before it is set.
		holder2.ticketPrice.setText("" + dataModel.getTicketPrice());
		holder2.retailPrice.setText("门市价：￥" + dataModel.getRetailPrice());
		// A fresh listener is set on each bind, so a reused row's button reports the ticket now
		// shown. holder2 and dataModel are final for this capture.
		holder2.buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onBuyClick(v, holder2, dataModel);
			}
		});

	}

	public static interface OnBuyClickListener {
		public void onBuyClick(View v, TicketViewHolder holder,TicketInfo dataModel);
	}

	public static class TicketViewHolder {
		private TextView name;
		private TextView ticketPrice;
		private TextView retailPrice;
		private Button buyButton;
	}

}
