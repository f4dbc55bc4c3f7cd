/*
 * Fills a sign-in list row from a UserInfo: avatar, name, signature, sign-in count, how long ago
 * the sign-in was, distance, a reward line naming the shop and amount, and a round gender icon.
 * createHolder stores the row's views in a UserViewHolder, and bindView casts that holder back and
 * writes each view. The relative time is measured from a cached time that the adapter's own
 * HomeManager supplies.
 */
package com.misavan.jiebuy.ui.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class UserInfoAdapter extends BaseItemAdapter<UserInfo>{


    /**
     * One HomeManager per adapter. bindView asks it for a cached time on every row and passes that
     * time to DateUtils.formatTimeAgo as the reference point for each sign-in time.
     */
    private HomeManager timeService = new HomeManager();

    public static class UserViewHolder {
        RoundImageView photo;
        TextView name;
        TextView autograph;
        TextView signCount;
        TextView signTime;
        TextView distance;
        TextView content;
        ImageView sexIcon;
        RelativeLayout userInfoLayout;
        LinearLayout appInfoLayout;
    }

    public UserInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_issign_list, null);
    }

    @Override
    public Object createHolder(View view, UserInfo item) {
        UserViewHolder holder = new UserViewHolder();
        holder.photo = (RoundImageView) view.findViewById(R.id.img_photo);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.autograph = (TextView) view.findViewById(R.id.tv_autograph);
        holder.signCount = (TextView) view.findViewById(R.id.tv_signcount);
        holder.signTime = (TextView) view.findViewById(R.id.tv_time);
        holder.distance = (TextView) view.findViewById(R.id.tv_distance);
        holder.content = (TextView) view.findViewById(R.id.tv_content);
        holder.userInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_user_info);
        holder.appInfoLayout = (LinearLayout) view.findViewById(R.id.rl_app_info);
        holder.sexIcon = (ImageView) view.findViewById(R.id.img_sex);
        return holder;
    }

    @Override
    public void bindView(View view, Object holder, UserInfo item, int position) {
        UserViewHolder viewHolder = (UserViewHolder) holder;
        // Avatars use the 104x104 size suffix for positive logo ids and the pic drawable
        // otherwise.
        if (item.getLogo() > 0) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(item.getLogo()), "_104x104"), viewHolder.photo);
        } else {
            viewHolder.photo.setImageResource(R.drawable.pic);
        }

        // An empty name falls back to a fixed label and an empty signature to the
        // text_default_sign string, so neither view is left blank.
        String name = CommonUtils.isEmpty(item.getName()) ? "匿名" : item.getName();
        viewHolder.name.setText(name);

        String sign = CommonUtils.isEmpty(item.getSignature()) ? context.getString(R.string.text_default_sign) : item.getSignature();
        viewHolder.autograph.setText(sign);

        viewHolder.signCount.setText("累计签到：" + item.getSignTimes() + "次");
        viewHolder.signTime.setText(DateUtils.formatTimeAgo(timeService.getCachedTime(context), item.getSignDatetime()) + "出现在");
        viewHolder.distance.setText(AppUtils.formatDistance(item.getDis()));
        viewHolder.content.setText("【" + item.getShopName() + "】" + "现场签到活动中获得￥" + NumberUtils.formatTwoDecimals(item.getSignMoney()));
        // Only a sex code equal to the string 10001 gets img_man_round; null or any other code
        // gets img_woman_round.
        if (item.getSexCode() != null && "10001".equals(item.getSexCode())) {
            viewHolder.sexIcon.setImageResource(R.drawable.img_man_round);
        } else {
            viewHolder.sexIcon.setImageResource(R.drawable.img_woman_round);
        }
    }
}
