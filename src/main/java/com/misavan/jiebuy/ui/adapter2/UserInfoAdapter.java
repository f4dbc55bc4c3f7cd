/*
 * Binds UserInfo models to chat_node rows through the BaseItemAdapter hooks. Each row shows
 * avatar, name, a gender badge with age, zodiac sign, last login, signature, distance and an
 * optional line with the cash earned by signing in. createHolder caches the row's views in a
 * UserInfoHolder, and bindHolder casts that holder back and fills it. The last-login text is built
 * from a cached time that the HomeManager field reads using the context.
 */
package com.misavan.jiebuy.ui.adapter2;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class UserInfoAdapter extends BaseItemAdapter<UserInfo>{

    /**
     * Source of the cached time passed, together with the user's last login time, to
     * DateUtils.formatTimeAgo.
     */
    private HomeManager userHelper = new HomeManager();

    public UserInfoAdapter(Context context){
        super(context);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.chat_node,null);
    }

    @Override
    public Object createHolder(View convertView, UserInfo model) {
        UserInfoHolder holder = new UserInfoHolder();

        holder.avatar = (RoundImageView) convertView.findViewById(R.id.chat_logo_imge);
        holder.unreadNum = (TextView)convertView.findViewById(R.id.chat_record_num);
        holder.name  = (TextView)convertView.findViewById(R.id.chat_name);
        holder.sex = (TextView)convertView.findViewById(R.id.chat_sex);
        holder.constellation = (TextView)convertView.findViewById(R.id.chat_constellation);
        //签名
        holder.signature = (TextView)convertView.findViewById(R.id.chat_record);
        holder.distance = (TextView)convertView.findViewById(R.id.chat_distance);

        holder.loginTime = (TextView)convertView.findViewById(R.id.login_time);  //最后登录时间

        //签到获得的现金
        holder.signMoney = (TextView) convertView.findViewById(R.id.tv_sign);
        return holder;
    }

    @Override
    public void bindHolder(View convertView, Object obj, UserInfo model, int position) {
        UserInfoHolder holder = (UserInfoHolder)obj;
        // Positive logo ids load a thumbnail; others show the default head image.
        if(model.getLogo()> 0){
            String url = ImageLoaderHelper.buildFileThumbUrl(model.getLogo());
            ImageLoaderHelper.displayImage(url, holder.avatar);
        }else{
            holder.avatar.setImageResource(R.drawable.head_portrait_);
        }

        // The layout has an unread badge, but user rows always hide it.
        holder.unreadNum.setVisibility(View.GONE);

        // Without a name, the numeric user id is shown instead.
        if(model.getName() == null || model.getName().equals("")){
            holder.name.setText(String.valueOf(model.getId()));
        }else{
            holder.name.setText(model.getName());
        }

        // Only sex code 10001 gets the blue badge with the male icon; any other value, null
        // included, gets the pink badge with the female icon, the reverse default of
        // ContactsAdapter.
        if(model.getSexCode() != null && "10001".equals(model.getSexCode())){
            holder.sex.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
            holder.sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_icons, 0, 0, 0);
        }else{
            holder.sex.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
            holder.sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_icons, 0, 0, 0);
        }
        // Age, zodiac sign and last login share one try: if the age or zodiac lookup throws, the
        // trace is printed and the last-login text is not set in this bind.
        try {
            long timeMillis = model.getBirthday();
            holder.sex.setText(String.valueOf(DateUtils.getAge(timeMillis)));
            holder.constellation.setText(DateUtils.getZodiacByMillis(timeMillis));

            holder.loginTime.setText(DateUtils.formatTimeAgo(userHelper.getCachedTime(context),model.getLastLoginTime())); //最后登录
        } catch (Exception e) {
            e.printStackTrace();
        }


        holder.signature.setText("[签名]"+model.getSignature());
        holder.distance.setText(AppUtils.formatDistance(model.getDis()));  //距离

            // The line shows only for a positive amount; Html.fromHtml renders the font tag so the
            // amount, appended after the yuan sign as its string form, appears in a highlight
            // color.
            if(model.getSignMoney() > 0){
                holder.signMoney.setVisibility(View.VISIBLE);
                String sum;
                sum = "签到中获得现金<font color=#ff9900>￥"+model.getSignMoney() +"</font>";
                holder.signMoney.setText(Html.fromHtml(sum));
            }else{
                holder.signMoney.setVisibility(View.GONE);
            }

    }


    /**
     * Static with private fields, which only the enclosing adapter reads and writes.
     */
    private static class UserInfoHolder{
        private RoundImageView avatar;
        private TextView name ;
        private TextView unreadNum ;
        //性别
        private TextView sex;
        //星座
        private TextView constellation;
        //签名
        private TextView signature;
        private TextView distance;  //距离

        private TextView loginTime;
        //签到获得的现金
        private TextView signMoney;
    }
}
