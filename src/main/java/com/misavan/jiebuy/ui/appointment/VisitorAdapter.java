/*
 * Binds Visitor records into list items showing a round avatar, name, gender and age badge,
 * created-date text, distance, zodiac and signature. A missing avatar or name falls back to the
 * pic drawable or the visitor id.
 */
package com.misavan.jiebuy.ui.appointment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class VisitorAdapter extends BaseItemAdapter<Visitor> {

    public VisitorAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_activity_visitors, null);
    }

    /**
     * iv_avatar in the layout must be a RoundImageView, or the cast in createHolder fails.
     */
    class VisitorViewHolder {
        public RoundImageView avatar;
        public TextView nickname, age, time, distance;
        public TextView constellation;
        public TextView signature;
    }

    @Override
    public Object createHolder(View v, Visitor item) {
        VisitorViewHolder holder = new VisitorViewHolder();
        holder.avatar = (RoundImageView) v.findViewById(R.id.iv_avatar);
        holder.nickname = (TextView) v.findViewById(R.id.tv_nickname);
        holder.age = (TextView) v.findViewById(R.id.tv_age);
        holder.time = (TextView) v.findViewById(R.id.tv_time);
        holder.distance = (TextView) v.findViewById(R.id.tv_dis);
        holder.constellation = (TextView) v.findViewById(R.id.tv_cons);
        holder.signature = (TextView) v.findViewById(R.id.tv_sign);
        return holder;
    }

    @Override
    public void bindHolder(View v, Object viewHolder, final Visitor info, final int position) {
        VisitorViewHolder holder = (VisitorViewHolder) viewHolder;
        // logoId is a path string, and null or the text 0 means there is no picture.
        if (info.getLogoId() != null && !"0".equals(info.getLogoId())) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrlByPath(info.getLogoId()), holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.pic);
        }
        if (info.getName() != null && !info.getName().equals("")) {
            holder.nickname.setText(info.getName());
        } else {
            holder.nickname.setText(String.valueOf(info.getVisitorId()));
        }
        // Only the exact code 10001 gives the male icon and blue badge. A null code takes the
        // female branch.
        if (info.getSexCode() != null && info.getSexCode().equals("10001")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.male_icons);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.age.setCompoundDrawables(drawable, null, null, null);
            holder.age.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.female_icons);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.age.setCompoundDrawables(drawable, null, null, null);
            holder.age.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
        }

        //设置年龄
        if (info.getBirthday() > 0) {
            // An exception from getAge is printed and the age view keeps its earlier text. A
            // birthday of 0 or below shows 0.
            try {
                holder.age.setText(String.valueOf(DateUtils.getAge(info.getBirthday())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.age.setText("0");
        }

        holder.time.setText(info.getCreatedDateStr());
        // Formatting is delegated to AppUtils.formatDistance instead of the inline km/m rule used
        // by the other adapters.
        holder.distance.setText(AppUtils.formatDistance(info.getDis()));
        // Zodiac is computed for every birthday value, including 0 or below, and it sits outside
        // the try block, so an exception here is not caught.
        holder.constellation.setText(DateUtils.getZodiacByMillis(info.getBirthday()));
        // The [签名] prefix is always added, so a null signature appears as the text null after it.
        holder.signature.setText("[签名]" + info.getSignature());
    }

}
