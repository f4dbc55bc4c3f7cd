/*
 * Binds AddressInfo rows into receiving-address list items, showing the consignee, the phone
 * number, and the city name joined to the street. Check, edit and delete taps are forwarded to an
 * AddressListener supplied by the caller. The default address gets the pressed choice drawable and
 * no check handler, and every other address gets the unpressed drawable and a handler.
 */
package com.misavan.jiebuy.ui.address;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class AddressAdapter extends BaseItemAdapter<AddressInfo> {

	/**
	 * The click handlers call this with no null check, so it must be non-null.
	 */
	private AddressListener listener;

	public AddressAdapter(Context context, AddressListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.item_receiving_address, null);
	}

	/**
	 * Handed to the listener so it can change the row's views directly.
	 */
	public class AddressViewHolder {
		public TextView nickname, cellphone, address, edit, delete, checked;
	}

	@Override
	public Object createHolder(View v, AddressInfo item) {
		AddressViewHolder holder = new AddressViewHolder();
		holder.nickname = (TextView) v.findViewById(R.id.tv_nickname);
		holder.cellphone = (TextView) v.findViewById(R.id.tv_cellphone);
		holder.address = (TextView) v.findViewById(R.id.tv_address);
		holder.edit = (TextView) v.findViewById(R.id.tv_edit);
		holder.delete = (TextView) v.findViewById(R.id.tv_delete);
		holder.checked = (TextView) v.findViewById(R.id.tv_checked);
		return holder;
	}

	@Override
	public void bindHolder(View v, Object viewHolder, final AddressInfo info, final int position) {
		final AddressViewHolder holder = (AddressViewHolder) viewHolder;
		// getAddrIsDefault of 1 marks the default. The check listener is set to null so that a
		// handler from an earlier bind of this holder is dropped.
		if (info.getAddrIsDefault() == 1) {
			setCheckedDrawable(holder, R.drawable.shop_order_choice_pressed);
			holder.checked.setOnClickListener(null);
		} else {
			setCheckedDrawable(holder, R.drawable.shop_order_choice_before);
			holder.checked.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The drawable switches before the listener runs, so the tap shows the pressed
					// state even if the listener does not refresh the list.
					setCheckedDrawable(holder, R.drawable.shop_order_choice_pressed);
					listener.onCheck(v, holder, position, info);
				}
			});
		}
		holder.cellphone.setText(info.getAddrMobile());
		// City name and street are joined by a single comma with no space.
		holder.address.setText((info.getCityabCodeName() + "," + info.getAddrStreet()));
		holder.nickname.setText(info.getAddrConsignee());
		holder.edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onEdit(v, holder, position, info);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onDelete(v, holder, position, info);
			}
		});
	}

	public interface AddressListener {

		public void onCheck(View v, AddressViewHolder holder, int position, AddressInfo info);

		public void onEdit(View v, AddressViewHolder holder, int position, AddressInfo info);

		public void onDelete(View v, AddressViewHolder holder, int position, AddressInfo info);
	}

	/**
	 * setCompoundDrawables needs bounds already set, so the icon is sized to its minimum width and
	 * height and placed left of the text.
	 */
	private void setCheckedDrawable(AddressViewHolder holder, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
				.getMinimumHeight());
		holder.checked.setCompoundDrawables(drawable, null, null, null);
	}

}
