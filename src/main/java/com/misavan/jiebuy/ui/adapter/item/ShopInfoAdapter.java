/*
 * Fills a shop list row from a ShopInfo: logo, name, rating, review count, distance, coupon text
 * and color, optional sign-in and share reward lines, and a row of feature icons. createHolder
 * finds every child view once into a ShopViewHolder, and bindView casts that holder back and
 * writes each view, so it relies on a holder built from an inflateItem row. Each optional part has
 * both a shown and a hidden branch, so a reused row keeps nothing from the previous shop.
 */
package com.misavan.jiebuy.ui.adapter.item;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class ShopInfoAdapter extends BaseItemAdapter<ShopInfo> {


    /**
     * Keeps direct references to the row's child views so bindView can write them without
     * searching the layout again on each bind.
     */
    private static class ShopViewHolder {
        private ImageView photo;
        private TextView name;
        private RatingBar ratingBar;
        private TextView judgeCount;
        private TextView distance;
        private LinearLayout signLayout;
        private LinearLayout shareLayout;
        private TextView signMoney;
        private TextView shareMoney;
        private TextView money;
        private TextView coupon;
        private TextView wifiIcon;
        private TextView couponIcon;
        private TextView insuranceIcon;
        private TextView diIcon;
        private TextView videoIcon;
        private TextView shiIcon;
        private TextView weiIcon;
    }

    public ShopInfoAdapter(Context context) {
        super(context);
    }

    /**
     * Always sets either VISIBLE or GONE, so a recycled row never keeps an earlier shop's icon
     * state. Whether the icon shows depends only on AppUtils.isFlagSet with the shop's icons
     * value and the given key.
     */
    private void setIconVisible(int icons, TextView icon, int key){
    	if (AppUtils.isFlagSet(icons, key)) {
			icon.setVisibility(View.VISIBLE);
		}else {
			icon.setVisibility(View.GONE);
		}
    }
    
    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_homeshop_list, null);
    }

    @Override
    public Object createHolder(View view, ShopInfo item) {
        ShopViewHolder holder = new ShopViewHolder();
        holder.photo = (ImageView) view.findViewById(R.id.img_photo);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        holder.judgeCount = (TextView) view.findViewById(R.id.tv_num);
        holder.distance = (TextView) view.findViewById(R.id.tv_distance);
        holder.signLayout = (LinearLayout) view.findViewById(R.id.lin_sign);
        holder.shareLayout = (LinearLayout) view.findViewById(R.id.lin_share);
        holder.signMoney = (TextView) view.findViewById(R.id.tv_sign_money);
        holder.shareMoney = (TextView) view.findViewById(R.id.tv_share_money);
        holder.money = (TextView) view.findViewById(R.id.tv_money);
        holder.coupon = (TextView) view.findViewById(R.id.tv_quan);
        holder.wifiIcon = (TextView) view.findViewById(R.id.tv_wifiIcon);
        holder.couponIcon = (TextView) view.findViewById(R.id.tv_quanIcon);
        holder.insuranceIcon = (TextView) view.findViewById(R.id.tv_baoIcon);
        holder.diIcon = (TextView) view.findViewById(R.id.tv_diIcon);
        holder.videoIcon = (TextView) view.findViewById(R.id.tv_videoIcon);
        holder.shiIcon = (TextView) view.findViewById(R.id.tv_shiIcon);
        holder.weiIcon = (TextView) view.findViewById(R.id.tv_weiIcon);
        return holder;
    }

    @Override
    public void bindView(View view, Object holder, ShopInfo item, int position) {
        ShopViewHolder viewHolder = (ShopViewHolder) holder;
        // Positive logo ids load the 120x120 file image; zero or less falls back to the pic
        // drawable, overwriting whatever a reused row showed before.
        if (item.getLogo() > 0) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(item.getLogo()), "_120x120"), viewHolder.photo);
        } else {
            viewHolder.photo.setImageResource(R.drawable.pic);
        }

        viewHolder.name.setText(item.getShopName());
        // RatingBar.setRating takes a float, hence the cast of the score.
        viewHolder.ratingBar.setRating((float) item.getScore());
        viewHolder.judgeCount.setText(item.getJudge() + "人评价");
        // Distances of 1000 or more are divided by 1000 and labelled km; smaller ones, such as
        // 850, keep their value and are labelled m.
        if (item.getDis() >= 1000) {
            viewHolder.distance.setText(item.getDis() / 1000 + "km");
        } else {
            viewHolder.distance.setText(item.getDis() + "m");
        }
        int maxCashCoupon = item.getMaxCashCoupon();
        // This text is parsed as HTML, so the color from getCouponColor goes straight into the font
        // tag. The same maxCashCoupon value picks this color and the coupon background below.
        String cashString = "最高可省现金<font color=" + AppUtils.getCouponColor(context, maxCashCoupon) + ">" + maxCashCoupon + "% </font>";
        viewHolder.money.setText(Html.fromHtml(cashString));
		viewHolder.coupon.setBackground(AppUtils.getCouponBackground(context, maxCashCoupon));
        // The sign-in line is shown only for a positive maximum sign money, formatted to two
        // decimals by NumberUtils; zero or less hides its whole layout.
        if (item.getMaxSignMoney() > 0) {
            viewHolder.signLayout.setVisibility(View.VISIBLE);
            String signMoney = "到店签到最高可得<font color=#FF9900 >￥" + NumberUtils.formatTwoDecimals(item.getMaxSignMoney()) + "</font>现金";
            viewHolder.signMoney.setText(Html.fromHtml(signMoney));
        } else {
            viewHolder.signLayout.setVisibility(View.GONE);
        }

        // The share reward follows the same rule: shown only when positive, otherwise its layout
        // is set to GONE.
        if (item.getMaxShareMoney() > 0) {
            viewHolder.shareLayout.setVisibility(View.VISIBLE);
            String shareMoney = "分享该店铺故事每有一个朋友查看立送<font color=#FF9900 >￥" + NumberUtils.formatTwoDecimals(item.getMaxShareMoney()) + "</font>";
            viewHolder.shareMoney.setText(Html.fromHtml(shareMoney));
        } else {
            viewHolder.shareLayout.setVisibility(View.GONE);
        }

		// Show or hide each feature icon according to the shop's icon value
		setIconVisible(item.getIcons(), viewHolder.wifiIcon, 2);
		// Each icon is tested against its own key, in the order 2, 5, 9, 3, 1, 7, 8, and no two
		// icons share a key.
		setIconVisible(item.getIcons(), viewHolder.couponIcon, 5);
		setIconVisible(item.getIcons(), viewHolder.insuranceIcon, 9);
		setIconVisible(item.getIcons(), viewHolder.diIcon, 3);
		setIconVisible(item.getIcons(), viewHolder.videoIcon, 1);
		setIconVisible(item.getIcons(), viewHolder.shiIcon, 7);
		setIconVisible(item.getIcons(), viewHolder.weiIcon, 8);
    }
}
