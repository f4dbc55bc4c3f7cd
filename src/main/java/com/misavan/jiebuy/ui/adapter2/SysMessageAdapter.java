/*
 * Shows system messages as rows of title, time, text and an optional picture, using the
 * BaseItemAdapter hooks. inflateItem builds the row, createHolder caches its views in a
 * SysMessageHolder, and bindHolder fills them from a SysMessage.
 */
package com.misavan.jiebuy.ui.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class SysMessageAdapter extends BaseItemAdapter<SysMessage> {

    public SysMessageAdapter(Context context) {
        super(context);
    }

    public final class SysMessageHolder {
        public TextView title;
        public TextView time;
        public TextView content;
        public ImageView image;
    }


    /**
     * Messages from today show only the clock time, e.g. 09:05; older ones show the full date in
     * year-month-day form with Chinese unit characters.
     */
    private String formatTime(long time) {
        if(DateUtils.isToday(time)){
            return DateUtils.formatMillis(time, "HH:mm");
        }else{
            return DateUtils.formatMillis(time, "yyyy年MM月dd日");
        }
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.sys_message_node, null);
    }

    @Override
    public Object createHolder(View convertView, SysMessage model) {
        SysMessageHolder holder = new SysMessageHolder();
        holder.image = (ImageView) convertView.findViewById(R.id.contentImageView);
        holder.title = (TextView)convertView.findViewById(R.id.titleTextView);
        holder.time = (TextView)convertView.findViewById(R.id.contentTimeTextView);
        holder.content = (TextView) convertView.findViewById(R.id.contentTextView);
        return holder;
    }

    @Override
    public void bindHolder(View convertView, Object obj, SysMessage model, int position) {

        SysMessageHolder holder = (SysMessageHolder)obj;
        holder.title.setText(model.getTitle());
        holder.time.setText(formatTime(model.getTime()));
        holder.content.setText(model.getContent());
        // The picture shows only for a non-null, non-empty URL; otherwise it is hidden so a
        // recycled row does not keep an earlier image.
        if(model.getImageUrl() != null && !model.getImageUrl().equals("")){
            holder.image.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(model.getImageUrl(), holder.image);
        }else{
            holder.image.setVisibility(View.GONE);
        }

    }

}
