/*
 * Shows a list of menu category names and highlights one selected row. setSelectedPosition stores
 * the index, and bindView compares each row's position with it to choose the background and
 * whether the divider shows.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.util.List;

public class ShopMenuAdapter extends BaseItemAdapter<MenuInfo> {

    /**
     * Starts at 0, so the first row is highlighted until another position is set.
     */
    private int selectedPosition = 0;

    public ShopMenuAdapter(Context context, List<MenuInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.shop_menu_item, null);
    }

    @Override
    public Object createHolder(View convertView, MenuInfo item) {
        final ViewHolder holder = new ViewHolder();
        holder.divider = convertView.findViewById(R.id.v_seg);
        holder.name = (TextView) convertView.findViewById(R.id.tv_name);
        return holder;
    }

    /**
     * Only stores the index; rows change their look the next time they are bound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void bindView(View convertView, Object holderObj, final MenuInfo item, int position) {
        final ViewHolder holder = (ViewHolder) holderObj;
        holder.name.setText(item.getName());
        // Both branches set background and divider so a recycled row drops or gains the highlight
        // correctly.
        if (position == selectedPosition) {
            convertView.setBackgroundResource(R.color.white);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundResource(R.color.fF1F4F4);
            holder.divider.setVisibility(View.GONE);
        }
    }

    public final class ViewHolder {
        public TextView name;
        public View divider;
    }
}
