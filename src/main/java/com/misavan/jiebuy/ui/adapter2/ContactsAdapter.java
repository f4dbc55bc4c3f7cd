/*
 * Binds UserInfo models to contact rows through the three BaseItemAdapter hooks. inflateItem
 * builds a contacts_node row, and createHolder looks up its views into a ContactsHolder.
 * bindHolder receives that holder back as an Object and fills avatar, name, gender badge, age,
 * zodiac sign and signature.
 */
package com.misavan.jiebuy.ui.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class ContactsAdapter extends BaseItemAdapter<UserInfo>  {


    public ContactsAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.contacts_node, null);
    }

    /**
     * Static, so holders keep no reference to the adapter; bindHolder casts its Object argument
     * back to this type.
     */
    public static class ContactsHolder {
        private RoundImageView avatar;
        private TextView name;
        /**签名*/
        private TextView signature;
        /**性别*/
        private TextView sex;
        /**星座*/
        private TextView constellation;
    }

    @Override
    public Object createHolder(View convertView, UserInfo model) {
        ContactsHolder holder = new ContactsHolder();
        holder.avatar = (RoundImageView) convertView.findViewById(R.id.chat_logo_imge);
        //联系人列表-用户名称-
        holder.name  = (TextView)convertView.findViewById(R.id.chat_name);
        //性别
        holder.sex = (TextView)convertView.findViewById(R.id.chat_sex);
        //星座
        holder.constellation = (TextView)convertView.findViewById(R.id.chat_constellation);
        //签名
        holder.signature = (TextView)convertView.findViewById(R.id.chat_record);
        return holder;
    }

    @Override
    public void bindHolder(View convertView, Object obj, UserInfo model, int position) {
        // The holder must be the one createHolder made for this view, or the cast fails.
        ContactsHolder holder = (ContactsHolder)obj;

        // A positive logo id loads its thumbnail; otherwise the generic picture is set so a
        // recycled row drops the old avatar.
        if(model.getLogo()> 0){
            String url = ImageLoaderHelper.buildFileThumbUrl(model.getLogo());
            ImageLoaderHelper.displayImage(url, holder.avatar);
        }else{
            holder.avatar.setImageResource(R.drawable.pic);
        }

        // Users without a name are shown by their numeric id.
        if(model.getName() == null || model.getName().equals("")){
            holder.name.setText(String.valueOf(model.getId()));
        }else{
            holder.name.setText(model.getName());
        }

        // Only sex code 10002 gets the pink badge with the female icon; every other value, null
        // included, gets the blue badge with the male icon.
        if("10002".equals(model.getSexCode())){
            holder.sex.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
            holder.sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_icons, 0, 0, 0);
        }else{
            holder.sex.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
            holder.sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_icons, 0, 0, 0);
        }

        // The gender badge's text is the age computed from the birthday; if the age or zodiac
        // lookup throws, the trace is printed and the signature is still set below.
        try {
            long timeMillis = model.getBirthday();
            holder.sex.setText(String.valueOf(DateUtils.getAge(timeMillis)));
            holder.constellation.setText(DateUtils.getZodiacByMillis(timeMillis));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.signature.setText("[签名]"+model.getSignature());
    }

}
