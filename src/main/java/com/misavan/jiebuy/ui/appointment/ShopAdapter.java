package com.misavan.jiebuy.ui.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

/**
 * Shop rows showing name, address and distance.
 */
public class ShopAdapter extends BaseItemAdapter<ShopInfo> {

    public ShopAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_adappo_shoplist, null);
    }

    private class ShopViewHolder {
        private TextView shopName, address, distance;
    }

    @Override
    public Object createHolder(View v, ShopInfo item) {
        ShopViewHolder holder = new ShopViewHolder();
        holder.shopName = (TextView) v.findViewById(R.id.tv_name);
        holder.address = (TextView) v.findViewById(R.id.tv_address);
        holder.distance = (TextView) v.findViewById(R.id.tv_dis);
        return holder;
    }

    @Override
    public void bindHolder(View v, Object viewHolder, final ShopInfo info, final int position) {
        ShopViewHolder holder = (ShopViewHolder) viewHolder;
        holder.shopName.setText(info.getShopName());
        holder.address.setText(info.getAddress());
        // At exactly 1000 and above, the distance is divided by 1000 and shown with "km". Below
        // 1000 it keeps "m".
        if (info.getDis() >= 1000)
            holder.distance.setText(info.getDis() / 1000 + "km");
        else
            holder.distance.setText(info.getDis() + "m");
    }

}
