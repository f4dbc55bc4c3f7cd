/*
 * Lists goods with an image, title, price and add and minus controls showing how many of each the
 * buyer has chosen. bindView fills a row and wires both controls to the GoodsClickListener,
 * handing it the row's holder and item. The quantity shown comes from updateCartCount, which reads
 * the shared CartManager singleton unless the item carries its own nonzero products_count. Because
 * updateCartCount is public and takes a holder, a listener can refresh just the clicked row after
 * changing the cart.
 */
package com.misavan.jiebuy.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class GoodsAdapter extends BaseItemAdapter<GoodsInfo>
{
    /**
     * Both callbacks receive the tapped view, that row's holder and its GoodsInfo, which is
     * exactly what updateCartCount needs to redraw the count.
     */
    public interface GoodsClickListener
    {
        public void onMinusClick(View itemView, GoodsViewHolder holder, GoodsInfo info);
        public void onAddClick(View itemView, GoodsViewHolder holder, GoodsInfo info);
    }

    public class GoodsViewHolder
    {
        private ImageView goodsImage;
        private TextView titleText;
        private TextView priceText;
        private ImageView minusView;
        private ImageView addView;
        private TextView numberText;
    }

    GoodsClickListener listener;

    public GoodsAdapter(Context ctx, List<GoodsInfo> items, GoodsClickListener listener)
    {
        super(ctx, items);
        this.listener = listener;
        this.items = items;
    }

    @Override
    public View inflateItem(LayoutInflater inflater)
    {
        return inflater.inflate(R.layout.item_confirm_menu, null);
    }

    @Override
    public Object createViewHolder(View convertView, GoodsInfo item)
    {
        GoodsViewHolder holder = new GoodsViewHolder();
        holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods_img);
        holder.minusView = (ImageView) convertView.findViewById(R.id.iv_goods_minus);
        holder.addView = (ImageView) convertView.findViewById(R.id.iv_goods_add);

        holder.titleText = (TextView) convertView.findViewById(R.id.tv_goods_title);
        holder.priceText = (TextView) convertView.findViewById(R.id.tv_goods_price);
        holder.numberText = (TextView) convertView.findViewById(R.id.tv_goods_number);

        return holder;
    }

    @Override
    public void bindView(View convertView, Object viewHolder, final GoodsInfo item, int position)
    {
        final GoodsViewHolder holder = (GoodsViewHolder) viewHolder;

        // The logo is a numeric file id. A positive id loads its 120x120 image, and zero or below
        // falls back to the placeholder, so a reused row keeps no earlier picture.
        if (item.getLogo() > 0)
        {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(item
                            .getLogo()),
                    "_120x120"), holder.goodsImage);
        }
        else
        {
            holder.goodsImage.setImageResource(R.drawable.pic);
        }

        holder.titleText.setText(item.getName());
        holder.priceText.setText("￥" + NumberUtils.formatTwoDecimals(item.getPrice()));
        // Listeners are set again on every bind so the anonymous classes capture this item and
        // holder rather than whatever the row showed before.
        holder.addView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onAddClick(view, holder, item);
            }
        });
        holder.minusView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onMinusClick(view, holder, item);
            }
        });

        updateCartCount(holder, item);
    }

    public void updateCartCount(GoodsViewHolder holder, final GoodsInfo item)
    {
        // A nonzero products_count on the item wins over the cart count. With 2 in the cart and
        // products_count 5 the row shows 5; with products_count 0 it shows 2.
        int number = CartManager.getInstance().getGoodsCount(item.getId());
        if(item.getProducts_count() != 0)
        {
            number = item.getProducts_count();
        }

        // At zero or below only the add control stays visible, and the minus control and number
        // are removed from the layout.
        if (number > 0)
        {
            holder.numberText.setText(String.valueOf(number));
            holder.minusView.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.minusView.setVisibility(View.GONE);
            holder.numberText.setVisibility(View.GONE);
        }
    }
}
