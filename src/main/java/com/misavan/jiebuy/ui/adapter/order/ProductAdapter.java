/*
 * Renders the products of one order, each with a logo, name, two-decimal price and quantity.
 * OrderAdapter creates one of these per order row and stretches its list to show every product.
 */
package com.misavan.jiebuy.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class ProductAdapter extends BaseItemAdapter<Product>
{
	public static class ProductViewHolder
	{
	    public ImageView logoView;

		public TextView nameText;

		public TextView countText;

		public TextView priceText;
	}

	public ProductAdapter(Context ctx, List<Product> products)
	{
		super(ctx, products);
	}

	
	@Override
	public View inflateItem(LayoutInflater inflater)
	{
		return inflater.inflate(R.layout.order_list_children_item, null);
	}

	@Override
	public Object createViewHolder(View convertView, Product item)
	{
		ProductViewHolder holder = new ProductViewHolder();
        holder.logoView = (ImageView) convertView.findViewById(R.id.tv_logo);
		holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
		holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
		holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
		return holder;
	}

	@Override
	public void bindView(View convertView, Object viewHolder, Product item, int position)
	{
		ProductViewHolder holder = (ProductViewHolder) viewHolder;

		// The logo is a path string. Null or "0" shows the placeholder, and anything else loads a
		// thumbnail by that path. For trade type 7 orders, OrderAdapter has already swapped in the
		// shop logo here.
		if(item.getLogo() != null && !item.getLogo().equals("0"))
		{
			ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrlByPath(item.getLogo()), holder.logoView);
		}
		else
		{
			holder.logoView.setImageResource(R.drawable.pic);
		}
		holder.nameText.setText(item.getName());
		holder.priceText.setText("￥" + NumberUtils.formatTwoDecimals(item.getPrice()));
		// The quantity reads with an "X" prefix, so a count of 2 shows "X2".
		holder.countText.setText("X" + item.getCount());
	}
}
