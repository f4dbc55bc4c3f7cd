/*
 * Lists nearby shops for picking one and returns the chosen shop to the calling screen.
 * createHolder caches the row's views, bindView fills name, distance, address, industry and logo,
 * and a click on the check area builds a small ShopInfo result and finishes the hosting activity
 * with RESULT_OK. The adapter holds the host as a ShopListCheckActivity so it can set that result.
 */
package com.misavan.jiebuy.ui.a.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.shop.ShopListCheckActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class ShopCheckAdapter extends BaseItemAdapter<ShopInfo>{

    private ShopListCheckActivity activity;

    public ShopCheckAdapter(Context context) {
        super(context);
        // The context must be a ShopListCheckActivity; any other context fails this cast with
        // ClassCastException when the adapter is built.
        activity = (ShopListCheckActivity)context;
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_shops, null);
    }

    @Override
    public Object createHolder(View convertView, ShopInfo item) {
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
        holder.title = (TextView)convertView.findViewById(R.id.tv_title);
        holder.address= (TextView)convertView.findViewById(R.id.tv_address);
        holder.distance = (TextView)convertView.findViewById(R.id.tv_distance);
        holder.type = (TextView)convertView.findViewById(R.id.tv_type);
        holder.checkLayout = (LinearLayout)convertView.findViewById(R.id.ll_check);
        return holder;
    }

    @Override
    public void bindView(View convertView, Object holderObj, final ShopInfo item, int position) {
        ViewHolder holder = (ViewHolder)holderObj;
        holder.title.setText(item.getShopName());
        // Distances of 1000 or more are divided by 1000 and labeled km, smaller ones keep m, so
        // 850 shows 850m.
        if(item.getDis()>=1000){
            holder.distance.setText(item.getDis()/1000+"km");
        }
        else{
            holder.distance.setText(item.getDis()+"m");
        }

        holder.address.setText(item.getAddress());
        holder.type.setText(item.getIndustryName());

        // A logo value above zero is used as the file id for the thumbnail URL; zero or less shows
        // the bundled placeholder.
        if (item.getLogo() > 0) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(item.getLogo()), holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.pic);
        }
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Only id, name and distance are copied into a fresh ShopInfo, so the receiver of
                // the result gets just those fields; it travels as the shop_info extra, which
                // putExtra accepts because ShopInfo is Serializable or Parcelable.
                ShopInfo shopInfo = new ShopInfo();
                shopInfo.setId(item.getId());
                shopInfo.setShopName(item.getShopName());
                shopInfo.setDis(item.getDis());

                intent.putExtra("shop_info", shopInfo);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    private static class ViewHolder{
        public ImageView icon;
        public TextView title;
        public TextView distance;
        public TextView address;
        public TextView type;
        public View checkLayout;
    }
}
