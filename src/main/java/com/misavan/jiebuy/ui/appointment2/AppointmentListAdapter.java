/*
 * Fills an appointment card for each AppointmentInfo, showing title, time range, address,
 * completion progress, reward per view, share count, photo and an optional state badge.
 * createHolder looks up the views once, and bindView writes every field on each call. Every branch
 * sets its view, so a card never keeps a value from an earlier binding.
 */
package com.misavan.jiebuy.ui.appointment2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.text.DecimalFormat;

public class AppointmentListAdapter extends BaseItemAdapter<AppointmentInfo> {
    public AppointmentListAdapter( Context context){
        super(context);
    }

    /**
     * Only createHolder sets these views; bindView reads them after casting its holder argument
     * back to this type.
     */
    public static class AppointmentViewHolder {
        private ImageView photoView;
        private ImageView stateView;
        private TextView titleView;
        private TextView timeView;
        private TextView addressView;
        private ProgressBar progressBar;
        private TextView percentView;
        private TextView moneyView;
        private TextView numView;
        private TextView eachView;
    }

    @Override
    public View inflateItem(LayoutInflater layoutInfaInflater){
        return layoutInfaInflater.inflate( R.layout.item_appointment_list, null );
    }

    @Override
    public Object createHolder(View view, final AppointmentInfo info) {
        AppointmentViewHolder holder=new AppointmentViewHolder();
        holder.photoView= (ImageView)view.findViewById(R.id.img_photo);
        holder.titleView=(TextView)view.findViewById(R.id.tv_title);
        holder.timeView=(TextView)view.findViewById(R.id.tv_time);
        holder.addressView=(TextView)view.findViewById(R.id.tv_address);
        holder.progressBar=(ProgressBar)view.findViewById(R.id.progress);
        holder.percentView=(TextView)view.findViewById(R.id.tv_percent);
        holder.moneyView=(TextView)view.findViewById(R.id.tv_money);
        holder.numView=(TextView)view.findViewById(R.id.tv_num);
        holder.eachView=(TextView)view.findViewById(R.id.tv_each);
        holder.stateView=(ImageView)view.findViewById(R.id.img_state);
        return holder;
    }




    @Override
    public void bindView(View view, Object holderObj, final AppointmentInfo info, int position) {
        AppointmentViewHolder holder = (AppointmentViewHolder)holderObj;
        holder.titleView.setText(info.getShopShAcInTitle());
        // Both ends use a month-day hour-minute pattern with no year, producing a range such as
        // 03-05 09:00 ~ 03-07 18:00.
        String startTimeStr= DateUtils.formatMillis(info.getShopShAcInStartTime(),"MM-dd HH:mm");
        String endTimeStr=DateUtils.formatMillis(info.getShopShAcInEndTime(),"MM-dd HH:mm");
        holder.timeView.setText(startTimeStr + " ~ " + endTimeStr);
        holder.addressView.setText(info.getAddress());
        // The cast drops the fraction: a rate of 66.7 fills the bar to 66, while the label below
        // still reads 66.7%.
        holder.progressBar.setProgress((int)info.getShopShAcInCompRate());
        holder.eachView.setText("浏览每次得");
        holder.moneyView.setText("￥"+info.getShopShAcInEachGiMo());
        holder.numView.setText("已分享"+info.getShopShAcInCount()+"人");
        // A positive photo id loads the large image with the default as placeholder; otherwise the
        // default is set directly.
        if(info.getShopActInPhoId()>0){
            ImageLoaderHelper.displayImageWithPlaceholder(ImageLoaderHelper.buildFileImageUrl(String.valueOf(info.getShopActInPhoId()), "_828x414"), holder.photoView,R.drawable.img_active_default);
        }else{
            holder.photoView.setImageResource(R.drawable.img_active_default);
        }
        // The 0.0 pattern always gives exactly one decimal place, so a rate of 50 shows as 50.0%.
        DecimalFormat   df   =new   DecimalFormat("0.0");
        String progressStr=df.format(info.getShopShAcInCompRate());
        holder.percentView.setText(progressStr+"%");
        // Alpha 120 of 255 makes the share-count background translucent.
        holder.numView.getBackground().setAlpha(120);
        // State 4 and state 3 each show their own badge; any other state hides it with GONE, so
        // the badge takes no space.
        if(info.getState()==4){
            holder.stateView.setImageResource(R.drawable.img_appo_end);
            holder.stateView.setVisibility(View.VISIBLE);
        }else if(info.getState()==3){
            holder.stateView.setImageResource(R.drawable.img_appo_completed);
            holder.stateView.setVisibility(View.VISIBLE);
        }else{
            holder.stateView.setVisibility(View.GONE);
        }
    }



}
