/*
 * Lists the user's share records, with a second row layout for items of type 99 that binds no
 * data. The item type decides the layout in createCustomView, the views looked up in createHolder,
 * and the view type reported to the list, so rows of each layout are only reused for the same
 * kind. Normal rows show a relative or calendar date, the activity title, the read count and the
 * cash earned, and a tap on the content hands the item to ShareItemListener.
 */
package com.misavan.jiebuy.ui.appointment2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class MyShareListAdapter extends BaseItemAdapter<AppointmentInfo> {
    /**
     * Receives content taps; it must be non-null before any row is tapped.
     */
    private ShareItemListener listener;

    public MyShareListAdapter(Context context,ShareItemListener listener) {
        super(context);
        this.listener=listener;
    }

    @Override
    public View inflateItem(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.activity_my_share_list, null);
    }

    @Override
    public View createCustomView(LayoutInflater inflater, AppointmentInfo vo) {
        // Type 99 gets the separate bottom layout; every other type gets the normal row layout.
        if (vo.getType() == 99) {
            return inflater.inflate(R.layout.activity_my_share_list_buttom, null);
        } else {
            return inflater.inflate(R.layout.activity_my_share_list, null);
        }
    }


    @Override
    public Object createHolder(View view, final AppointmentInfo info) {
        MyShareViewHolder holder=new MyShareViewHolder();
        // Type 99 rows keep an empty holder, so bindView must check the same condition before
        // touching any of these views.
        if (info.getType() != 99){
            holder.monthView=(TextView)view.findViewById(R.id.tv_month);
            holder.dateView=(TextView)view.findViewById(R.id.tv_date);
            holder.nameView=(TextView)view.findViewById(R.id.tv_name);
            holder.moneyView=(TextView)view.findViewById(R.id.tv_money);
            holder.moneyDescView=(TextView)view.findViewById(R.id.tv_money_desc);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ll_content);
        }
        return holder;
    }

    @Override
    public void bindView(View view, Object holderObj, final AppointmentInfo info, int position) {
        MyShareViewHolder holder = (MyShareViewHolder)holderObj;
        if (info.getType() != 99){
            // Hidden first so a view that showed a month before keeps none; only the else branch
            // shows it again.
            holder.monthView.setVisibility(View.GONE);
            // Days since the share: 0, 1 and 2 get relative labels; anything else shows the month and day.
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
            holder.nameView.setText("分享 [" + info.getShopShAcInTitle() + "] 活动");
            holder.moneyDescView.setText("有"+info.getUserShareClCount()+"人阅读，收获现金");
            holder.moneyView.setText("￥"+info.getUserShareGiMo());
            // Bound again on every bind, so the listener always receives the item now in this row.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(info);
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Must match createCustomView's type 99 test, or a row could be handed a view of the other
        // layout; 1 means the bottom layout and 0 the normal row.
        return (items.get(position).getType() == 99) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two, one per layout that getItemViewType can return.
        return 2;
    }

    private static class MyShareViewHolder{
        private TextView monthView;
        private TextView dateView;
        private TextView nameView;
        private TextView moneyView;
        private TextView moneyDescView;
        private RelativeLayout contentLayout;
    }

    /**
     * Implemented by the owner to react when a normal row's content is tapped.
     */
    public interface ShareItemListener{
        void onItemClick(AppointmentInfo vo);
    }
}
