/*
 * Lists the user's sign-in records, with the same type 99 bottom-row split as the share list.
 * Normal rows show a relative or calendar date, the activity title and the cash earned. The
 * signMode field decides which icons show and whether the state icon can be tapped. Taps go to
 * SignActionListener: onStateClick for the state icon and onContentClick for the row body.
 */
package com.misavan.jiebuy.ui.appointment2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class MySignListAdapter extends BaseItemAdapter<AppointmentInfo> {
    private SignActionListener listener;
    /**
     * Read on every bind; the values 1, 11 and 3 each get their own icon handling, and any other
     * value shows neither icon.
     */
    private int signMode;

    public MySignListAdapter(Context context, SignActionListener listener,int signMode) {
        super(context);
        this.listener=listener;
        this.signMode=signMode;
    }

    @Override
    public View inflateItem(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.activity_my_sign_list,null);
    }

    @Override
    public View createCustomView(LayoutInflater inflater, AppointmentInfo vo) {
        // Type 99 gets the separate bottom layout; every other type gets the normal row layout.
        if (vo.getType() == 99) {
            return inflater.inflate(R.layout.activity_my_sign_list_buttom, null);
        } else {
            return inflater.inflate(R.layout.activity_my_sign_list, null);
        }
    }

    @Override
    public Object createHolder(View view, AppointmentInfo vo) {
        MySignViewHolder holder=new MySignViewHolder();
        // Type 99 rows keep an empty holder, so bindView repeats this test before using any view.
        if (vo.getType() != 99){
            holder.stateIcon=(ImageView)view.findViewById(R.id.iv_state);
            holder.rightIcon=(ImageView)view.findViewById(R.id.iv_right);
            holder.monthView=(TextView)view.findViewById(R.id.tv_month);
            holder.dateView=(TextView)view.findViewById(R.id.tv_date);
            holder.nameView=(TextView)view.findViewById(R.id.tv_name);
            holder.moneyView=(TextView)view.findViewById(R.id.tv_money);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ll_content);
        }
        return holder;
    }

    /**
     * Changes only rows bound afterwards; rows already on screen keep their icons until bound
     * again.
     */
    public void setSignMode(int signMode){
        this.signMode=signMode;
    }

    @Override
    public void bindView(View view, Object holderObj, final AppointmentInfo info, int position) {
        MySignViewHolder holder = (MySignViewHolder)holderObj;
        if (info.getType() != 99){
            // Hidden first so a rebound view drops a stale month; only the else branch shows it
            // again.
            holder.monthView.setVisibility(View.GONE);
            long daytimestamp = DateUtils.toDays(System.currentTimeMillis() - info.getUserShareCreatetime());
            if (daytimestamp == 0) {
                holder.dateView.setText("今天");
            } else if (daytimestamp == 1) {
                holder.dateView.setText("昨天");
            } else if (daytimestamp == 2) {
                holder.dateView.setText("前天");
            } else {
                holder.monthView.setVisibility(View.VISIBLE);
                String month = DateUtils.formatMillis(info.getUserShareCreatetime(), "M月");
                holder.monthView.setText(month);
                String date = DateUtils.formatMillis(info.getUserShareCreatetime(), "dd");
                holder.dateView.setText(date);
            }
            holder.nameView.setText("在 ["+info.getShopShAcInTitle()+"] 现场签到活动中");
            holder.moneyView.setText("￥"+info.getUserShareGiMo());
            // Both icons are hidden, the state icon's listener is removed and its default image
            // restored before the mode checks, so each mode starts from the same state and none
            // leaks into a reused view.
            holder.stateIcon.setVisibility(View.GONE);
            holder.rightIcon.setVisibility(View.GONE);
            holder.stateIcon.setOnClickListener(null);
            holder.stateIcon.setImageResource(R.drawable.sign_public);
            // Mode 1 only shows the default state icon, and only for state 1; the icon is not
            // clickable.
            if(signMode==1){
                if(info.getState()==1){
                    holder.stateIcon.setVisibility(View.VISIBLE);
                }
            } else if(signMode==11){
                holder.stateIcon.setVisibility(View.VISIBLE);
                if(info.getState()==1){
                    holder.stateIcon.setImageResource(R.drawable.sign_public);
                }else{
                    holder.stateIcon.setImageResource(R.drawable.sign_private);
                }
                holder.stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onStateClick(info);
                    }
                });
            }else if(signMode==3){
                holder.rightIcon.setVisibility(View.VISIBLE);
            }
            // The content tap works in every mode, including modes with no icon.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onContentClick(info);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must match createCustomView's type 99 test; 1 means the bottom layout and 0 the normal
        // row.
        return (items.get(position).getType() == 99) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two, one per layout that getItemViewType can return.
        return 2;
    }

    private static class MySignViewHolder{
        private ImageView stateIcon;
        private ImageView rightIcon;
        private TextView monthView;
        private TextView dateView;
        private TextView nameView;
        private TextView moneyView;
        private RelativeLayout contentLayout;
    }

    /**
     * onStateClick fires only in mode 11; onContentClick fires for any normal row.
     */
    public interface SignActionListener{
        void onStateClick(AppointmentInfo info);
        void onContentClick(AppointmentInfo info);
    }
}
