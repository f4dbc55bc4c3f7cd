/*
 * Fills an activity share card with the photo, the title, the reward per share and the number of
 * people who have shared. Only the count is styled, in a fixed colour, through an HTML font tag.
 */
package com.misavan.jiebuy.ui.appointment2;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class ShareListAdapter extends BaseItemAdapter<AppointmentInfo> {
    public ShareListAdapter( Context context){
        super(context);
    }

    @Override
    public View inflateItem(LayoutInflater layoutInfaInflater){
        return layoutInfaInflater.inflate( R.layout.item_active_share, null );
    }

    @Override
    public Object createHolder(View view, final AppointmentInfo info) {
        ShareViewHolder holder=new ShareViewHolder();
        holder.photoView= (ImageView)view.findViewById(R.id.img_photo);
        holder.nameView=(TextView)view.findViewById(R.id.tv_name);
        holder.moneyView=(TextView)view.findViewById(R.id.tv_money);
        holder.countView=(TextView)view.findViewById(R.id.tv_num);
        return holder;
    }


    @Override
    public void bindView(View view, Object holderObj, final AppointmentInfo info, int position) {
        ShareViewHolder holder = (ShareViewHolder)holderObj;
        // A positive photo id loads the large image with the default as placeholder; otherwise the
        // default is set directly.
        if(info.getShopActInPhoId()>0){
            ImageLoaderHelper.displayImageWithPlaceholder(ImageLoaderHelper.buildFileImageUrl(String.valueOf(info.getShopActInPhoId()), "_828x414"), holder.photoView,R.drawable.img_active_default);
        }else{
            holder.photoView.setImageResource(R.drawable.img_active_default);
        }
        holder.nameView.setText(info.getShopShAcInTitle());
        holder.moneyView.setText("￥"+info.getShopShAcInEachGiMo());
        // Html.fromHtml colours only the number and its suffix; the trailing text keeps the view's
        // own colour.
        holder.countView.setText(Html.fromHtml("<font color=#ff6500>"+info.getShopShAcInCount()+"人</font>已分享"));
    }

    /**
     * Only createHolder sets these views; bindView casts its holder argument back to this type.
     */
    class ShareViewHolder{
        private ImageView photoView;
        private TextView nameView;
        private TextView moneyView;
        private TextView countView;
    }
}
