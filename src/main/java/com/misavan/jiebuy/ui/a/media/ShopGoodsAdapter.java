/*
 * Shows a shop's goods, each row with image, name, price, lowest price, sales, collect state, tag
 * labels and add and minus buttons for the cart. bindView fills the row and reads feature bits
 * from the item's icons value, then updateCount decides the quantity shown from CartManager's
 * shared cart or from the item's own product count. Add, minus and collect clicks go to the
 * OnGoodsClickListener with the row's holder and item, and updateCount is public and takes a
 * holder, so a single row can be refreshed without a full rebind.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class ShopGoodsAdapter extends BaseItemAdapter<GoodsInfo> {

    /**
     * Must be non-null before any button is tapped, since every click calls it directly.
     */
    public OnGoodsClickListener listener;

    public ShopGoodsAdapter(Context context, List<GoodsInfo> dataList, OnGoodsClickListener listener) {
        super(context, dataList);
        this.listener = listener;
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.shop_goods_item, null);
    }

    @Override
    public Object createHolder(View convertView, GoodsInfo item) {
        final ViewHolder holder = new ViewHolder();
        holder.addButton = (ImageView) convertView.findViewById(R.id.iv_goods_add);
        holder.minusButton = (ImageView) convertView.findViewById(R.id.iv_goods_minus);
        holder.title = (TextView) convertView.findViewById(R.id.tv_goods_title);
        holder.sellNumber = (TextView) convertView.findViewById(R.id.tv_goods_sell_number);
        holder.number = (TextView) convertView.findViewById(R.id.tv_goods_number);
        holder.price = (TextView) convertView.findViewById(R.id.tv_goods_price);
        holder.image = (ImageView) convertView.findViewById(R.id.iv_goods_img);
        holder.collectButton = (ImageView) convertView.findViewById(R.id.iv_goods_collect);
        holder.disPrice = (TextView) convertView.findViewById(R.id.tv_disPrice);
        holder.newMakeTag = (TextView) convertView.findViewById(R.id.tv_goods_newmake);
        holder.specialPriceTag = (TextView) convertView.findViewById(R.id.tv_goods_specialprice);
        holder.recommendTag = (TextView) convertView.findViewById(R.id.tv_goods_recommend);
        holder.setMealsTag = (TextView) convertView.findViewById(R.id.tv_goods_setmeals);
        return holder;
    }

    @Override
    public void bindView(View convertView, Object holderObj, final GoodsInfo item, int position) {
        final ViewHolder holder = (ViewHolder) holderObj;
        if (item.getLogo() > 0) {
            // A positive logo is a file id; the URL is built with the _120x120 suffix, and zero or
            // less shows the bundled placeholder.
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(item.getLogo()), "_120x120"), holder.image);
        } else {
            holder.image.setImageResource(R.drawable.pic);
        }
        holder.title.setText(item.getName());
        holder.price.setText("￥" + NumberUtils.formatTwoDecimals(item.getPrice()));
        holder.disPrice.setText("最低￥" + NumberUtils.formatTwoDecimals(item.getDisPrice()));
        // The lowest price is shown only when it is strictly below the price, e.g. 20.00 and 15.50
        // shows 最低￥15.50, while equal prices hide it.
        if (item.getPrice() - item.getDisPrice() > 0) {
            holder.disPrice.setVisibility(View.VISIBLE);
            holder.disPrice.setText("最低￥" + NumberUtils.formatTwoDecimals(item.getDisPrice()));
        } else {
            holder.disPrice.setVisibility(View.GONE);
        }
        holder.sellNumber.setText("已售" + item.getSell());

        // Listeners are attached on each bind so a recycled row reports its current item.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick(v, holder, item);
            }
        });

        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMinusClick(v, holder, item);
            }
        });

        //收藏状态
        if (AppUtils.isFlagSet(item.getIcons(), 0)) {
            // Bits 0 to 4 of icons each drive one indicator; each if and else sets the view, so a
            // recycled row does not keep a previous item's look.
            holder.collectButton.setImageResource(R.drawable.collect_pressed);
        } else {
            holder.collectButton.setImageResource(R.drawable.collect_before);
        }
        //是否是套餐
        if (AppUtils.isFlagSet(item.getIcons(), 1)) {
            holder.setMealsTag.setVisibility(View.VISIBLE);
        } else {
            holder.setMealsTag.setVisibility(View.GONE);
        }
        //是否是推荐
        if (AppUtils.isFlagSet(item.getIcons(), 2)) {
            holder.recommendTag.setVisibility(View.VISIBLE);
        } else {
            holder.recommendTag.setVisibility(View.GONE);
        }
        //是否是特价
        if (AppUtils.isFlagSet(item.getIcons(), 3)) {
            holder.specialPriceTag.setVisibility(View.VISIBLE);
        } else {
            holder.specialPriceTag.setVisibility(View.GONE);
        }
        //是否是新制
        if (AppUtils.isFlagSet(item.getIcons(), 4)) {
            holder.newMakeTag.setVisibility(View.VISIBLE);
        } else {
            holder.newMakeTag.setVisibility(View.GONE);
        }

        holder.collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCollectClick(v, holder, item);
            }
        });
        // Runs last so the quantity and collect button reflect the cart at bind time.
        updateCount(holder, item);
    }

    /**
     * Called from bindView and usable alone after a cart change; it touches only the number, minus
     * and collect views.
     */
    public void updateCount(ViewHolder holder, GoodsInfo item) {
        int goodsCount = CartManager.getInstance().getGoodsCount(item.getId());
        //商品自带数量时以其为准，并隐藏收藏按钮
        if (item.getProducts_count() != 0) {
            // A non-zero product count wins over the cart count, e.g. cart 3 and product count 2
            // shows 2, and the collect button is hidden.
            goodsCount = item.getProducts_count();
            holder.collectButton.setVisibility(View.GONE);
        } else {
            holder.collectButton.setVisibility(View.VISIBLE);
        }
        // A count of zero or less hides both the number and the minus button, leaving only the add
        // button; with 3 both show and the number reads 3.
        if (goodsCount > 0) {
            holder.number.setText(String.valueOf(goodsCount));
            holder.minusButton.setVisibility(View.VISIBLE);
            holder.number.setVisibility(View.VISIBLE);
        } else {
            holder.minusButton.setVisibility(View.GONE);
            holder.number.setVisibility(View.GONE);
        }
    }

    /**
     * Each callback gets the tapped view, the row's holder and its goods item, so the host can
     * change the cart and then call updateCount on that holder.
     */
    public interface OnGoodsClickListener {
        void onAddClick(View view, ViewHolder holder, GoodsInfo item);

        void onCollectClick(View view, ViewHolder holder, GoodsInfo item);

        void onMinusClick(View view, ViewHolder holder, GoodsInfo item);

    }


    public static class ViewHolder {
        public ImageView addButton;
        public ImageView collectButton;
        public ImageView minusButton;
        public TextView number;
        public TextView sellNumber;
        public TextView title;
        public TextView price;
        public ImageView image;

        public TextView disPrice;//最低价格
        public TextView newMakeTag;   //新制
        public TextView specialPriceTag;  //特价
        public TextView recommendTag;   //推荐
        public TextView setMealsTag;   //套餐

    }
}
