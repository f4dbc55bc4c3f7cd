/*
 * Shows shop rows for a shop list: name, rating, review count, area, distance, a cash coupon rate
 * with rate-based color and background, up to two featured goods, share and sign rewards and a row
 * of feature icons. createHolder caches all the row's views; bindView resets the goods area, fills
 * it from the first two entries of the shop's products list, and uses bits of the shop's icons
 * value to show or hide the reward blocks and icon labels, with setIconVisibility doing that for
 * each icon. The goods blocks, reward blocks and icon labels get an explicit visibility on each
 * bind, so a recycled row does not keep the previous shop's state there.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class ShopListAdapter extends BaseItemAdapter<ShopInfo> {

    public ShopListAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.shop_list_item_lay, null);
    }

    @Override
    public Object createHolder(View convertView, ShopInfo item) {
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.shop_name);
        holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
        holder.evNumber = (TextView) convertView.findViewById(R.id.shop_ev_number);
        holder.area = (TextView) convertView.findViewById(R.id.shop_area);
        holder.distance = (TextView) convertView.findViewById(R.id.shop_distance);
        holder.productName = (TextView) convertView.findViewById(R.id.product_name_tv);
        holder.productPrice = (TextView) convertView.findViewById(R.id.product_price_tv);
        holder.productOldPrice = (TextView) convertView.findViewById(R.id.product_oldprice_tv);
        holder.productName2 = (TextView) convertView.findViewById(R.id.product_name_tv2);
        holder.productPrice2 = (TextView) convertView.findViewById(R.id.product_price_tv2);
        holder.productOldPrice2 = (TextView) convertView.findViewById(R.id.product_oldprice_tv2);
        holder.logo = (ImageView) convertView.findViewById(R.id.iv_goods_logo);
        holder.logo2 = (ImageView) convertView.findViewById(R.id.iv_goods_logo2);
        holder.goodsLayout = (RelativeLayout) convertView.findViewById(R.id.rl_gooods);
        holder.goodsLayout2 = (RelativeLayout) convertView.findViewById(R.id.rl_gooods2);
        holder.divider = convertView.findViewById(R.id.v_line);
        holder.couponLabel = (TextView) convertView.findViewById(R.id.tv_quan);
        holder.maxCashCoupon = (TextView) convertView.findViewById(R.id.tv_maxcashcoupon);
        holder.disPrice1 = (TextView) convertView.findViewById(R.id.tv_disPrice1);
        holder.disPrice2 = (TextView) convertView.findViewById(R.id.tv_disPrice2);

        holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.lin_share);
        holder.shareMoney = (TextView) convertView.findViewById(R.id.tv_share_money);
        holder.signLayout = (LinearLayout) convertView.findViewById(R.id.lin_sign);
        holder.signMoney = (TextView) convertView.findViewById(R.id.tv_sign_money);

        holder.wifiIcon = (TextView) convertView.findViewById(R.id.tv_wifiIcon);
        holder.quanIcon = (TextView) convertView.findViewById(R.id.tv_quanIcon);
        holder.baoIcon = (TextView) convertView.findViewById(R.id.tv_baoIcon);
        holder.diIcon = (TextView) convertView.findViewById(R.id.tv_diIcon);
        holder.videoIcon = (TextView) convertView.findViewById(R.id.tv_videoIcon);
        holder.shiIcon = (TextView) convertView.findViewById(R.id.tv_shiIcon);
        holder.weiIcon = (TextView) convertView.findViewById(R.id.tv_weiIcon);
        return holder;
    }

    @Override
    public void bindView(View convertView, Object holderObj, final ShopInfo item, int position) {
        ViewHolder holder = (ViewHolder) holderObj;
        holder.name.setText(item.getShopName());
        holder.ratingBar.setRating((float) item.getScore());

        // The review count is the shop's judge value with 评价 appended, e.g. 36 shows 36评价.
        holder.evNumber.setText(item.getJudge() + "评价");
        holder.area.setText(item.getAreaName());
        // The coupon rate is shown as a percent, e.g. 15 shows 15%, and AppUtils picks the text
        // color and the label background from the same rate so both stay in step.
        int rate = item.getMaxCashCoupon();
        holder.maxCashCoupon.setText(rate + "%");
        holder.maxCashCoupon.setTextColor(AppUtils.getCouponColor(context, rate));
        holder.couponLabel.setBackground(AppUtils.getCouponBackground(context, rate));
        // Values of 1000 or more are divided by 1000 and labeled km; below that the raw value is
        // labeled m.
        if (item.getDis() >= 1000) {
            holder.distance.setText(item.getDis() / 1000 + "km");
        } else {
            holder.distance.setText(item.getDis() + "m");
        }

        // Products may be null, empty or longer than two; only indexes 0 and 1 are read.
        List<GoodsInfo> goodsList = item.getProducts();
        // Both goods blocks and the divider start hidden and are shown again below only for the
        // entries that exist, so a null or empty list leaves the goods area fully hidden.
        holder.goodsLayout.setVisibility(View.GONE);
        holder.goodsLayout2.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        if (goodsList != null) {
            if (goodsList.size() > 0) {
                // The first product fills the first block: name, price, lowest price when it is
                // below the price, struck-through old price and logo.
                GoodsInfo goods = goodsList.get(0);
                holder.productName.setText(goods.getName());
                // The price goes in without a currency sign, unlike the old price below, which
                // gets ￥.
                holder.productPrice.setText("" + NumberUtils.formatTwoDecimals(goods.getPrice()));

                //最低价
                if (goods.getPrice() - goods.getDisPrice() > 0) {
                    holder.disPrice1.setVisibility(View.VISIBLE);
                    holder.disPrice1.setText("最低￥" + NumberUtils.formatTwoDecimals(goods.getDisPrice()));
                } else {
                    holder.disPrice1.setVisibility(View.GONE);
                }

                holder.productOldPrice.setText("￥" + NumberUtils.formatTwoDecimals(goods.getOldPrice()));
                holder.productOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //删除线
                // A positive logo is used as a file id with the _120x120 suffix; otherwise the
                // placeholder is shown.
                if (goods.getLogo() > 0) {
                    ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(goods.getLogo()), "_120x120"), holder.logo);
                } else {
                    holder.logo.setImageResource(R.drawable.pic);
                }
                holder.goodsLayout.setVisibility(View.VISIBLE);
            }
            // A second product fills the second block the same way and is the only case that shows
            // the divider, so exactly one product leaves it hidden.
            if (goodsList.size() > 1) {
                GoodsInfo goods = goodsList.get(1);
                holder.productName2.setText(goods.getName());
                holder.productPrice2.setText("" + NumberUtils.formatTwoDecimals(goods.getPrice()));
                //最低价
                if (goods.getPrice() - goods.getDisPrice() > 0) {
                    holder.disPrice2.setVisibility(View.VISIBLE);
                    holder.disPrice2.setText("最低￥" + NumberUtils.formatTwoDecimals(goods.getDisPrice()));
                } else {
                    holder.disPrice2.setVisibility(View.GONE);
                }
                holder.productOldPrice2.setText("￥" + NumberUtils.formatTwoDecimals(goods.getOldPrice()));
                holder.productOldPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //删除线
                if (goods.getLogo() > 0) {
                    ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(goods.getLogo()), "_120x120"), holder.logo2);
                } else {
                    holder.logo2.setImageResource(R.drawable.pic);
                }
                holder.goodsLayout2.setVisibility(View.VISIBLE);

                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        /*shares[11,12]*/
        if (AppUtils.isFlagSet(item.getIcons(), 12)) {
            // Bit 12 of icons shows the share block with the shop's maximum share money; when the
            // bit is clear the whole block is hidden.
            holder.shareLayout.setVisibility(View.VISIBLE);

            holder.shareMoney.setText("￥" + NumberUtils.formatTwoDecimals(item.getMaxShareMoney()));
        } else {
            holder.shareLayout.setVisibility(View.GONE);
        }
        if (AppUtils.isFlagSet(item.getIcons(), 11)) {
            // Bit 11 works the same way for the sign block and its maximum sign money.
            holder.signLayout.setVisibility(View.VISIBLE);
            holder.signMoney.setText("￥" + NumberUtils.formatTwoDecimals(item.getMaxSignMoney()));
        } else {
            holder.signLayout.setVisibility(View.GONE);
        }
        //set icons
        setIconVisibility(item.getIcons(), holder.wifiIcon, 2);
        // Each label follows one bit: video 1, wifi 2, di 3, quan 5, shi 7, wei 8 and bao 9, with
        // bits 11 and 12 used above; bits 0, 4, 6 and 10 are not read here.
        setIconVisibility(item.getIcons(), holder.quanIcon, 5);
        setIconVisibility(item.getIcons(), holder.baoIcon, 9);
        setIconVisibility(item.getIcons(), holder.diIcon, 3);
        setIconVisibility(item.getIcons(), holder.videoIcon, 1);
        setIconVisibility(item.getIcons(), holder.shiIcon, 7);
        setIconVisibility(item.getIcons(), holder.weiIcon, 8);
    }

    /**
     * Sets the view VISIBLE when AppUtils.isFlagSet reports the given flag in icons, and GONE
     * otherwise. It never leaves the view unchanged.
     */
    private void setIconVisibility(int icons, TextView icon, int bit) {
        if (AppUtils.isFlagSet(icons, bit)) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Field names mirror the layout ids looked up in createHolder; the numbered pairs hold the
     * first and second featured product.
     */
    private static class ViewHolder {
        TextView name;
        ImageView logo;
        ImageView logo2;
        RatingBar ratingBar;
        TextView evNumber;
        TextView area;
        TextView distance;
        TextView productName;
        TextView productPrice;
        TextView productOldPrice;
        TextView productName2;
        TextView productPrice2;
        TextView productOldPrice2;
        RelativeLayout goodsLayout;
        RelativeLayout goodsLayout2;
        View divider;
        TextView couponLabel;
        TextView maxCashCoupon;
        TextView disPrice1;
        TextView disPrice2;

        LinearLayout shareLayout;
        LinearLayout signLayout;
        TextView shareMoney;
        TextView signMoney;

        TextView wifiIcon;
        TextView quanIcon;
        TextView baoIcon;
        TextView diIcon;
        TextView videoIcon;
        TextView shiIcon;
        TextView weiIcon;
    }
}
