/*
 * Fills a shop row for each AppointmentInfo: a round avatar, the shop name, the address, the
 * distance and the maximum cash coupon percentage. The coupon value drives both the colour of the
 * percentage text and the coupon label's background, each looked up through AppUtils with the
 * adapter's context.
 */
package com.misavan.jiebuy.ui.appointment2;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class ShakeListAdapter extends BaseItemAdapter<AppointmentInfo> {
    public ShakeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateItem(LayoutInflater layoutInfaInflater) {
        return layoutInfaInflater.inflate(R.layout.shake_list_lay, null);
    }

    @Override
    public Object createHolder(View view, final AppointmentInfo info) {
        ShakeViewHolder holder = new ShakeViewHolder();
        holder.avatarView = (RoundImageView) view.findViewById(R.id.img_photo);
        holder.nameView = (TextView) view.findViewById(R.id.tv_name);
        holder.couponView = (TextView) view.findViewById(R.id.tv_quan);
        holder.maxCashView = (TextView) view.findViewById(R.id.tv_maxcashcoupon);
        holder.addressView = (TextView) view.findViewById(R.id.tv_address);
        holder.distanceView = (TextView) view.findViewById(R.id.tv_distance);
        return holder;
    }




    @Override
    public void bindView(View view, Object holderObj, final AppointmentInfo info, int position) {

        ShakeViewHolder holder = (ShakeViewHolder) holderObj;
        // A positive photo id loads the small image; otherwise the bundled picture is set
        // directly.
        if (info.getPhotoId() > 0) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(info.getPhotoId()), "_104x104"), holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.drawable.pic);
        }
        holder.nameView.setText(info.getShopName());
        holder.addressView.setText(info.getAddress());
        // Values of 1000 and above are divided by 1000 and shown with a km suffix; smaller values
        // show as metres, so 850 reads 850m.
        if (info.getDis() >= 1000) {
            holder.distanceView.setText(info.getDis() / 1000 + "km");
        } else {
            holder.distanceView.setText(info.getDis() + "m");
        }
        int maxcolor=  info.getMaxCashCoupon();
        // The percentage is wrapped in a font tag whose colour comes from the coupon value, and
        // Html.fromHtml turns it into coloured text.
        String mTvColorString  = "<font color="+AppUtils.getCouponColor(context,maxcolor)+">"+maxcolor+"% </font>";
        holder.maxCashView.setText(Html.fromHtml(mTvColorString));
        // The same coupon value picks the coupon label's background, so its text colour and
        // background change together.
        holder.couponView.setBackground(AppUtils.getCouponBackground(context, maxcolor));

    }

    /**
     * Only createHolder sets these views; bindView casts its holder argument back to this type.
     */
    class ShakeViewHolder {
        RoundImageView avatarView;
        TextView nameView;
        TextView couponView;
        TextView maxCashView;
        TextView addressView;
        TextView distanceView;
    }
}
