/*
 * Renders a list of collected goods, each with a name, a logo and collect, shop and share buttons.
 * A tap on any of these buttons is forwarded to the GoodsCollectListener with the tapped view, the
 * row holder and the goods item. Goods whose state is 2 show the overtime label instead of the
 * price and hide the share area. All other goods show a two-decimal price and a working share
 * button.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class GoodsCollectAdapter extends BaseItemAdapter<GoodsInfo> {

    /**
     * Every button handler calls this without a null check.
     */
    public GoodsCollectListener listener;

    public GoodsCollectAdapter(Context context, GoodsCollectListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.good_collect_list_item_lay, null);
    }

    @Override
    public Object createHolder(View view, GoodsInfo data) {
        GoodsCollectViewHolder holder = new GoodsCollectViewHolder();
        holder.nameText = (TextView) view.findViewById(R.id.tv_shop_title);
        holder.priceText = (TextView) view.findViewById(R.id.tv_product_price);
        holder.logoView = (ImageView) view.findViewById(R.id.iv_shop_logo);
        holder.collectButton = (ImageView) view.findViewById(R.id.iv_shop_collect);
        holder.shopButton = (ImageView) view.findViewById(R.id.iv_shop_into);
        holder.shareButton = (ImageView) view.findViewById(R.id.iv_goods_share);
        holder.overtimeText = (TextView) view.findViewById(R.id.tv_product_overtime);
        holder.shareLayout = (LinearLayout) view.findViewById(R.id.iv_shop_share_layout);
        return holder;
    }

    @Override
    public void bindView(View view, Object viewHolder, final GoodsInfo info, int index) {
        final GoodsCollectViewHolder holder = (GoodsCollectViewHolder) viewHolder;
        holder.nameText.setText(info.getName());
        // A logo id above zero loads a thumbnail. Otherwise the bundled placeholder replaces
        // whatever image a reused row was showing.
        if (info.getLogo() > 0) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(info.getLogo()), holder.logoView);
        } else {
            holder.logoView.setImageResource(R.drawable.pic);
        }
        holder.collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCollect(view, holder, info);
            }
        });

        holder.shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShopClick(view, holder, info);
            }
        });

        // State 2 swaps the price for the overtime label. INVISIBLE keeps the share area's space,
        // so the row layout does not shift between the two cases.
        if (info.getState() == 2) {
            holder.overtimeText.setVisibility(View.VISIBLE);
            holder.priceText.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.overtimeText.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText("￥" + NumberUtils.formatTwoDecimals(info.getPrice()));
            holder.shareLayout.setVisibility(View.VISIBLE);
            // The share listener is attached only in this price branch.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onShare(view, holder, info);
                }
            });

        }
    }

    /**
     * The fields are package-private, so listeners outside this package receive the holder but
     * cannot read its views.
     */
    public static class GoodsCollectViewHolder {
        TextView nameText, priceText, overtimeText;
        LinearLayout shareLayout;
        ImageView logoView, collectButton, shopButton, shareButton;


    }

    /**
     * Implemented by the host to handle the three row buttons. Each call gets the tapped view, the
     * row holder and the goods item.
     */
    public interface GoodsCollectListener {
        public void onCollect(View view, GoodsCollectViewHolder holder, GoodsInfo goodsInfo);

        public void onShopClick(View view, GoodsCollectViewHolder holder, GoodsInfo goodsInfo);

        public void onShare(View view, GoodsCollectViewHolder holder, GoodsInfo goodsInfo);
    }


}
