/*
 * Fills activity list items from AppointmentInfo. Each row shows the organiser's avatar, name,
 * gender and age badge, zodiac, title, shop, address, start time, counters, distance, and an
 * expired marker. Missing optional fields fall back to fixed values: a default head portrait, the
 * numeric user id, or 未知. Every view is written on every bind, so a holder bound again reflects
 * only the new item.
 */
package com.misavan.jiebuy.ui.appointment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class AppointmentAdapter extends BaseItemAdapter<AppointmentInfo> {

	public AppointmentAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.item_activities, null);
	}

	/**
	 * The holder is static, so it keeps no reference to the adapter. One instance per inflated
	 * item caches all view lookups.
	 */
	private static class AppointmentViewHolder {
		public ImageView avatar;
		public TextView nickname, age, activityTitle, shopName, address, date, sexNumber,
				creditNum, distance, content;
		public TextView constellation;
		public TextView type;
		public TextView visitorCount; //浏览人数
		public TextView signUpCount;
		public TextView commentCount; //回复人数
		public TextView typeDesc;
		public ImageView expiredImage;// 过期标识
	}

	@Override
	public Object createHolder(View v, AppointmentInfo item) {
		AppointmentViewHolder holder = new AppointmentViewHolder();
		holder.avatar = (ImageView) v.findViewById(R.id.iv_avatar);
		holder.nickname = (TextView) v.findViewById(R.id.tv_nickname);
		holder.age = (TextView) v.findViewById(R.id.tv_age);
		holder.constellation = (TextView) v.findViewById(R.id.tv_constellation);
		holder.activityTitle = (TextView) v.findViewById(R.id.tv_activity_title);
		holder.shopName = (TextView) v.findViewById(R.id.tv_shop_name);
		holder.address = (TextView) v.findViewById(R.id.tv_address);
		holder.date = (TextView) v.findViewById(R.id.tv_date);
		holder.sexNumber = (TextView) v.findViewById(R.id.tv_sexnumber);
		holder.creditNum = (TextView) v.findViewById(R.id.tv_credit_num);
		holder.distance = (TextView) v.findViewById(R.id.tv_distance);
		holder.type = (TextView) v.findViewById(R.id.tv_type);
		holder.visitorCount = (TextView) v.findViewById(R.id.tv_visitor);
		holder.signUpCount = (TextView) v.findViewById(R.id.tv_sign_up);
		holder.commentCount = (TextView) v.findViewById(R.id.tv_comments);
		holder.typeDesc = (TextView) v.findViewById(R.id.tv_type_desc);
		holder.content = (TextView) v.findViewById(R.id.tv_content);
		holder.expiredImage = (ImageView) v.findViewById(R.id.img_expired);
		return holder;
	}

	@Override
	public void bindHolder(View v, Object viewHolder, final AppointmentInfo info, final int position) {
		AppointmentViewHolder holder = (AppointmentViewHolder) viewHolder;
		// content is hidden on every bind, and no data is written to it here.
		holder.content.setVisibility(View.GONE);
		// A null logo or the string 0 means no picture, and the default head portrait is shown.
		// Otherwise a thumbnail URL is built from the logo path and loaded into the avatar.
		if (info.getLogo() != null && !"0".equals(info.getLogo())) {
			ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrlByPath(info.getLogo()), holder.avatar);
		} else {
			holder.avatar.setImageResource(R.drawable.head_portrait_);
		}
		// A null or empty nickname falls back to the user id shown as text.
		if (info.getNikeName() != null && !info.getNikeName().equals("")) {
			holder.nickname.setText(info.getNikeName());
		} else {
			holder.nickname.setText(String.valueOf(info.getUserId()));
		}
		//设置性别
		if (info.getSexCode() != null && info.getSexCode().equals("10001")) {
			// Only sex code 10001 gets male_icons with the blue badge. A null or any other code
			// gets female_icons with the pink badge. The age number is then written into this same
			// view, so the icon sits beside it.
			setGenderIcon(holder.age, R.drawable.male_icons, R.drawable.gender_bule_rectangle_big);
		} else {
			setGenderIcon(holder.age, R.drawable.female_icons, R.drawable.gender_pink_rectangle_big);
		}

		holder.age.setText(String.valueOf(info.getAge()));
		// A null or empty getConsName shows 未知.
		if (info.getConsName() != null && !info.getConsName().equals("")) {
			holder.constellation.setText(info.getConsName());
		} else {
			holder.constellation.setText("未知");
		}
		holder.activityTitle.setText(info.getTitle());
		holder.shopName.setText(info.getShopName());
		holder.address.setText(info.getAddress());
		// The start time is formatted with the pattern yyyy-MM-dd HH:mm, which gives a four-digit
		// year down to minutes.
		holder.date.setText(String.valueOf(DateUtils.formatDate(
				info.getStartDatetime(), "yyyy-MM-dd HH:mm")));
		holder.sexNumber.setText(String.valueOf(info.getContent()));
		holder.creditNum.setText(String.valueOf(info.getCreditCount()));
		// Distances of 1000 or more are divided by 1000 and suffixed km, and smaller ones are
		// suffixed m. For example, 999 shows as 999m.
		if (info.getDis() >= 1000) {
			holder.distance.setText(info.getDis() / 1000 + "km");
		} else {
			holder.distance.setText(info.getDis() + "m");
		}
		holder.type.setText(info.getInviteStyleName());
		holder.typeDesc.setText(info.getTypeName());
		holder.visitorCount.setText(String.valueOf(info.getSeeCount()));
		holder.signUpCount.setText(String.valueOf(info.getJoinCount()));
		holder.commentCount.setText(String.valueOf(info.getReplyCount()));
		// State 2 is the only state that shows the expired image. In every other state the image
		// is set to GONE, so a holder bound earlier to an expired item stops showing it.
		if(info.getState() == 2){//过期
			holder.expiredImage.setVisibility(View.VISIBLE);
		} else {
			holder.expiredImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by both gender branches. It sizes the icon to its minimum bounds, which
	 * setCompoundDrawables requires, puts it left of the text, and swaps the badge background.
	 */
	private void setGenderIcon(TextView view, int drawableId, int backgroundId) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
		view.setBackgroundResource(backgroundId);
	}
}
