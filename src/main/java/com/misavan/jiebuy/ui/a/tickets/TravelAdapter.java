/*
 * Fills travel shop rows from ShopInfo: a bracketed shop name, the ticket description, the review
 * count and star rating, the area name, and a distance in metres or whole kilometres. It also
 * loads a logo thumbnail and shows the maximum cash coupon as a percentage. The colour that
 * AppUtils derives from that percentage tints both the percent text and the coupon label's
 * background.
 */
package com.misavan.jiebuy.ui.a.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class TravelAdapter extends BaseItemAdapter<ShopInfo> {
	public TravelAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		View convertView = inflater.inflate(R.layout.item_travel_list, null);
		return convertView;
	}

	@Override
	public Object createViewHolder(View convertView, ShopInfo dataModel) {
		TravelViewHolder holder = new TravelViewHolder();
		holder.logo = (ImageView) convertView.findViewById(R.id.travelLogo_img);
		holder.name = (TextView) convertView.findViewById(R.id.travelName_tv);
		holder.content = (TextView) convertView
				.findViewById(R.id.travelContent_tv);
		holder.ratingBar = (RatingBar) convertView
				.findViewById(R.id.ratingBar);
		holder.judgeCount = (TextView) convertView
				.findViewById(R.id.shop_ev_number);
		holder.place = (TextView) convertView.findViewById(R.id.place_tv);
		holder.distance = (TextView) convertView.findViewById(R.id.distance_tv);
		holder.quanText = (TextView) convertView.findViewById(R.id.tv_quan);
		holder.maxCashCouponText = (TextView) convertView.findViewById(R.id.tv_maxcashcoupon);
		return holder;

	}

	@Override
	public void bindViewHolder(View convertView, Object holder,
			ShopInfo dataModel, int position) {
		TravelViewHolder holder2 = (TravelViewHolder) holder;
		// The name is wrapped in 【】 brackets, and the review count is followed by "人评价".
		holder2.name.setText("【" + dataModel.getShopName() + "】");
		holder2.content.setText(dataModel.getTicketDesc());
		holder2.judgeCount.setText(dataModel.getJudge() + "人评价");
		// The score is cast to float because RatingBar takes a float rating.
		holder2.ratingBar.setRating((float) dataModel.getScore());
		holder2.place.setText(dataModel.getAreaName());
		// Distances below 1000 are shown in metres. Larger ones are divided by 1000 and truncated
		// by the int cast, so 999 shows "999m" and 2500 shows "2km".
		if (dataModel.getDis() < 1000) {
			holder2.distance.setText(dataModel.getDis() + "m");
		} else if (dataModel.getDis() >= 1000) {
			int km = (int) (dataModel.getDis() / 1000);
			holder2.distance.setText(km + "km");
		}
		// The logo is loaded only for a positive id. There is no else branch, so for other ids the
		// ImageView keeps whatever image it already holds.
		if (dataModel.getLogo() > 0) {
			ImageLoaderHelper.displayImage(
					ImageLoaderHelper.buildFileThumbUrl(dataModel.getLogo()),
					holder2.logo);
		}
		// For example, a coupon value of 30 shows "30%". The same AppUtils colour is applied to
		// that text and to the label background, so the two always match.
		int couponNum = dataModel.getMaxCashCoupon();
		holder2.maxCashCouponText.setText(couponNum+"%");
		holder2.maxCashCouponText.setTextColor(AppUtils.getCouponColor(context, couponNum));
		holder2.quanText.setBackgroundColor(AppUtils.getCouponColor(context, couponNum));
	}

	// 每个item的view对象的model
	public static class TravelViewHolder {
		private ImageView logo;
		private TextView name;
		private TextView content;
		private RatingBar ratingBar;
		private TextView judgeCount;
		private TextView place;
		private TextView distance;
		private TextView quanText;
		private TextView maxCashCouponText;
	}
}
