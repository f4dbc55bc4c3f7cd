/*
 * Shows goods as plain read-only rows with image, name, price and a quantity. bindView fills the
 * image and text, then updateNumber takes the quantity from CartManager's shared cart unless the
 * item carries its own non-zero product count.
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
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class ShopGoodsSimpleAdapter extends BaseItemAdapter<GoodsInfo> {

    public ShopGoodsSimpleAdapter(Context context, List<GoodsInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.shop_goods_simple_item, null);
    }

    @Override
    public Object createHolder(View convertView, GoodsInfo item) {
        final ViewHolder holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.tv_goods_title);
        holder.number = (TextView) convertView.findViewById(R.id.tv_goods_number);
        holder.price = (TextView) convertView.findViewById(R.id.tv_goods_price);
        holder.image = (ImageView) convertView.findViewById(R.id.iv_goods_img);
        return holder;
    }

    @Override
    public void bindView(View convertView, Object holderObj, final GoodsInfo item, int position) {
        final ViewHolder holder = (ViewHolder) holderObj;
        if (item.getLogo() > 0) {
            // A positive logo is used as the file id for the thumbnail; otherwise the bundled
            // placeholder is shown.
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(item.getLogo()), holder.image);
        } else {
            holder.image.setImageResource(R.drawable.pic);
        }
        holder.title.setText(item.getName());
        holder.price.setText("￥" + NumberUtils.formatTwoDecimals(item.getPrice()));
        updateNumber(holder, item);
    }

    /**
     * Public so a caller can refresh just the quantity through a holder.
     */
    public void updateNumber(ViewHolder holder, GoodsInfo item) {

        int goodsCount = CartManager.getInstance().getGoodsCount(item.getId());
        // A non-zero product count on the item replaces the cart count, e.g. cart 4 and product
        // count 1 gives 1.
        if (item.getProducts_count() != 0) {
            goodsCount = item.getProducts_count();
        }

        // The quantity text is written only for a positive count, with an X prefix, so 2 reads X2.
        if (goodsCount > 0) {
            holder.number.setText("X" + String.valueOf(goodsCount));
        }
    }

    public static class ViewHolder {
        public TextView number;
        public TextView title;
        public TextView price;
        public ImageView image;
    }
}
