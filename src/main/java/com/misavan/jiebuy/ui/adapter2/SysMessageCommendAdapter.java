/*
 * Lists the recommendation entries of one grouped system message, each with a name, a description
 * and an optional picture. Taps on an entry are reported to a ShopClickListener as the entry's
 * shop id. Unlike the other item adapters here it gets its models in the constructor, and
 * SysMessageGroupAdapter creates one for each group row it binds.
 */
package com.misavan.jiebuy.ui.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.SysMessageCommend;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

import java.util.List;

public class SysMessageCommendAdapter extends BaseItemAdapter<SysMessageCommend> {

    /**
     * May be null; taps are then ignored.
     */
    private ShopClickListener shopListener;

    public SysMessageCommendAdapter(Context context,ShopClickListener shopListener, List<SysMessageCommend> models) {
        super(context, models);
        this.shopListener = shopListener;
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.sys_message_node_item, null);
    }

    public final class CommendHolder {
        public TextView title;
        public TextView content;
        public ImageView image;
        public LinearLayout container;
    }


    @Override
    public Object createHolder(View convertView, SysMessageCommend model) {

        CommendHolder holder = new CommendHolder();
        holder.image = (ImageView)convertView.findViewById(R.id.contentImageView);
        holder.title = (TextView)convertView.findViewById(R.id.titleTextView); //deName
        holder.content = (TextView)convertView.findViewById(R.id.contentTextView);
        holder.container = (LinearLayout)convertView.findViewById(R.id.ll_message);
        return holder;
    }

    @Override
    public void bindHolder(View convertView, Object obj, final SysMessageCommend model, int position) {

        CommendHolder holder = (CommendHolder)obj;

        holder.title.setText(model.getDeName());
        // Only a positive photo id loads an image, requested at the 240x160 size; otherwise the
        // image is hidden so a recycled row shows none.
        if(model.getDePhoId() > 0 ){
            holder.image.setVisibility(View.VISIBLE);
            String url = ImageLoaderHelper.buildFileImageUrl(String.valueOf(model.getDePhoId()),"240x160");
            ImageLoaderHelper.displayImage(url, holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.content.setText(model.getDeDesc());

        // A fresh listener is set on every bind, replacing the one from a recycled row, so a tap
        // reports the shop of the entry shown now; model is final so the listener can capture it.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shopListener != null){
                    shopListener.onShopClick(model.getShopId());
                }
            }
        });
    }



    /**
     * Callback for taps on a recommendation entry, given that entry's shop id.
     */
    public static interface ShopClickListener {
        public void onShopClick(long shopId);
    }
}
