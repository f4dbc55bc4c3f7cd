/*
 * Shows grouped system messages: each row holds a time label and a nested ListView of that
 * message's recommendation entries. bindHolder builds a new SysMessageCommendAdapter for the
 * entries and passes on the shared shop listener. measureListHeight then fixes the nested list's
 * height to the sum of its rows, so all entries show inside the outer row.
 */
package com.misavan.jiebuy.ui.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.bl.vo.SysMessageCommend;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class SysMessageGroupAdapter extends BaseItemAdapter<SysMessage> {

    /**
     * Passed unchanged to every nested adapter, so all entries report taps to the same listener.
     */
    SysMessageCommendAdapter.ShopClickListener shopListener;

    public SysMessageGroupAdapter(Context context,SysMessageCommendAdapter.ShopClickListener shopListener) {
        super(context);
        this.shopListener = shopListener;
    }

    private String formatTime(long time) {
        if(DateUtils.isToday(time)){
            return DateUtils.formatMillis(time, "HH:mm");
        }else{
            return DateUtils.formatMillis(time, "yyyy年MM月dd日");
        }
    }

    public final class GroupHolder {
        public ListView listView;
        public TextView timeView;
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.sys_message_node_commend, null);
    }

    @Override
    public Object createHolder(View convertView, SysMessage model) {
        GroupHolder holder = new GroupHolder();
        holder.listView = (ListView)convertView.findViewById(R.id.list_view);
        holder.timeView = (TextView)convertView.findViewById(R.id.contentTimeTextView);
        return holder;
    }

    @Override
    public void bindHolder(View convertView, Object obj, SysMessage model, int position) {
        GroupHolder holder = (GroupHolder)obj;
        final List<SysMessageCommend> commendList = model.getSysMessageCommendList();
        final SysMessageCommendAdapter mAdapter = new SysMessageCommendAdapter(context,shopListener,commendList);
        // The adapter must be set before measuring, since measureListHeight reads it back and does
        // nothing without one.
        holder.listView.setAdapter(mAdapter);
        measureListHeight(holder.listView);
        holder.timeView.setText(formatTime(model.getTime()));
    }

    public void measureListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built fresh and measured with zero specs, i.e. unspecified width and height,
        // to get its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, one fewer than the count: three rows of 120 px with a 2
        // px divider give 360 + 4 = 364 px.
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}
