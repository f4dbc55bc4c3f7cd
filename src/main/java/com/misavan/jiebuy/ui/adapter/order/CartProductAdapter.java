/*
 * Shows cart products as list rows with name, price and quantity. inflateItem builds a row from
 * the cart layout, and createViewHolder looks up that row's text views into a holder. bindView
 * casts that holder back and fills it from the Product at the given position.
 */
package com.misavan.jiebuy.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class CartProductAdapter extends BaseItemAdapter<Product>
{
	public interface CartProductCallback
	{
	}

	public CartProductCallback listener;

	public static class CartProductViewHolder
	{
		public TextView nameText;
		public TextView sellNumberText;
		public TextView numberText;
		public TextView priceText;
	}

	public CartProductAdapter(Context ctx, List<Product> products, CartProductCallback listener)
	{
		super(ctx, products);
		this.listener = listener;
	}

	@Override
	public View inflateItem(LayoutInflater inflater)
	{
		return inflater.inflate(R.layout.order_cart_2_list_item, null);
	}

	@Override
	public Object createViewHolder(View convertView, Product item)
	{
	    CartProductViewHolder holder = new CartProductViewHolder();

		holder.nameText = (TextView) convertView.findViewById(R.id.tv_goods_name);
		holder.sellNumberText = (TextView) convertView.findViewById(R.id.tv_goods_sell_number);
		holder.numberText = (TextView) convertView.findViewById(R.id.tv_goods_number);
		holder.priceText = (TextView) convertView.findViewById(R.id.tv_goods_price);
		return holder;
	}

	@Override
	public void bindView(View convertView, Object viewHolder, Product item, int position)
	{
		CartProductViewHolder holder = (CartProductViewHolder) viewHolder;

		// The price gets a yuan sign in front of the two-decimal text from NumberUtils. The
		// quantity line below prefixes the count with "X", so a count of 3 reads "X3".
		holder.priceText.setText("￥" + NumberUtils.formatTwoDecimals(item.getPrice()));
		holder.nameText.setText(item.getName());
		holder.numberText.setText("X" + String.valueOf(item.getCount()));
	}
}
