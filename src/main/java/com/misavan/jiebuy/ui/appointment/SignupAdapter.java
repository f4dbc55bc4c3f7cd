/*
 * Binds the sign-ups of one activity into list items. Each row shows the applicant's avatar, name,
 * gender and age badge, zodiac and phone, with chat and accept buttons that report taps to a
 * SignupListener. getJoinUserIsSelected picks the accept button style: a grey cancel-accept button
 * with a visible status icon, or a blue accept button. The adapter only renders this state, and
 * acceptance changes happen outside it.
 */
package com.misavan.jiebuy.ui.appointment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class SignupAdapter extends BaseItemAdapter<AppointmentInfo> {

    private AppointmentService signupBill = new AppointmentService();

    private SignupListener listener;
    private long activityId;
    private String userName;
    private long userId;

    /**
     * The button handlers call the listener without a null check, so it must be non-null.
     */
    public SignupAdapter(Context context, long activityId,
                         SignupListener listener) {
        super(context);
        this.activityId = activityId;
        this.listener = listener;
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_activity_signup, null);
    }

    public class SignupViewHolder {
        public ImageView avatar, status;
        public TextView nickname, age, phone;
        public TextView constellation;
        public Button chatButton, acceptButton;
    }

    @Override
    public Object createHolder(View v, AppointmentInfo item) {
        SignupViewHolder holder = new SignupViewHolder();
        holder.avatar = (ImageView) v.findViewById(R.id.iv_avatar);
        holder.nickname = (TextView) v.findViewById(R.id.tv_nickname);
        holder.age = (TextView) v.findViewById(R.id.tv_age);
        holder.phone = (TextView) v.findViewById(R.id.tv_phone);
        holder.constellation = (TextView) v.findViewById(R.id.tv_constellation);
        holder.chatButton = (Button) v.findViewById(R.id.btn_chat);
        holder.status = (ImageView) v.findViewById(R.id.iv_status);
        holder.acceptButton = (Button) v.findViewById(R.id.btn_accept);
        return holder;
    }

    @Override
    public void bindHolder(View v, Object viewHolder,
                           final AppointmentInfo info, final int position) {
        final SignupViewHolder holder = (SignupViewHolder) viewHolder;
        // A logo id above 0 loads a thumbnail URL built from that id. A value of 0 or below shows
        // the default pic drawable.
        if (info.getUserLogoId() > 0) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(info.getUserLogoId()), holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.pic);
        }
        // getUserName must not return null, since equals is called on it. The field is overwritten
        // on each bind and holds the last bound row's name.
        userName = info.getUserName();
        if (!userName.equals("")) {
            holder.nickname.setText(userName);
        } else {
            holder.nickname.setText(String.valueOf(info.getUserId()));
        }
        //设置性别
        if (info.getUserSexCode().equals("10001")) {
            // The sex code is compared without a null check, so getUserSexCode must return a
            // value. Code 10001 selects male_icons with the blue badge, and anything else selects
            // female_icons with the pink badge.
            Drawable d = context.getResources().getDrawable(R.drawable.male_icons);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.age.setCompoundDrawables(d, null, null, null);
            holder.age.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
        } else {
            Drawable d = context.getResources().getDrawable(R.drawable.female_icons);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.age.setCompoundDrawables(d, null, null, null);
            holder.age.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
        }

        //设置年龄
        if (info.getUserBirthday() > 0) {
            // Age and zodiac both come from the birthday millis. If DateUtils throws, the
            // exception is only printed and both views are left unchanged.
            try {
                holder.age.setText(String.valueOf(DateUtils.getAge(info.getUserBirthday())));
                holder.constellation.setText(String.valueOf(DateUtils.getZodiacByMillis(info.getUserBirthday())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A birthday of 0 or below shows age 0 and zodiac 未知 instead of passing that value to
            // DateUtils.
            holder.age.setText("0");
            holder.constellation.setText("未知");
        }

        holder.phone.setText(info.getUserPhone());
        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each handler captures this bind's holder, position and info, so a tap reports
                // the row as it was last bound.
                listener.onChat(v, holder, position, info);
            }
        });
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onAccept(v, holder, position, info);
            }
        });
        userId = info.getUserId();
        // A value of 1 shows the accepted style, and any other value shows the accept style.
        // Tapping accept does not restyle the row, so the data must change and the list be rebound
        // to flip it.
        if (info.getJoinUserIsSelected() == 1) {
            showCancelAccepted(holder);
        } else {
            showAccept(holder);
        }
    }

    public interface SignupListener {
        public void onChat(View v, SignupViewHolder holder, int position, AppointmentInfo info);

        public void onAccept(View v, SignupViewHolder holder, int position, AppointmentInfo info);
    }

    /**
     * Shows the status icon and a grey button labelled 取消接受.
     */
    private void showCancelAccepted(SignupViewHolder holder) {
        holder.status.setVisibility(View.VISIBLE);
        holder.acceptButton.setText("取消接受");
        holder.acceptButton.setTextColor(context.getResources().getColor(R.color.WHITE));
        holder.acceptButton.setBackgroundResource(R.color.cccccc);
    }

    /**
     * INVISIBLE rather than GONE keeps the status icon's space, so the row layout does not shift
     * between the two states.
     */
    private void showAccept(SignupViewHolder holder) {
        holder.status.setVisibility(View.INVISIBLE);
        holder.acceptButton.setText("接受");
        holder.acceptButton.setTextColor(context.getResources().getColor(R.color.WHITE));
        holder.acceptButton.setBackgroundResource(R.color.blue_0e9);
    }

}
