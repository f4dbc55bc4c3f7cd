/*
 * Adapts a two-dimensional Object array to a list where each row shows the toString of the first
 * element of its inner array. getItem returns the whole inner array, and the item id is just the
 * position.
 */
package com.misavan.jiebuy.ui.appointment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavan.slowjournalism.R;

public class TypeListAdapter extends BaseAdapter {

    /**
     * Shared by getView calls as scratch. It holds only the holder of the most recently bound row.
     */
    TypeViewHolder viewHolder = null;
    private Context context;

    private Object[][] data;

    public TypeListAdapter(Activity context, Object[][] data) {
        this.context = context;
        this.data = data;
    }

    public String getTypeName(int position) {
        // data[position][0] must be non-null, because toString is called on it.
        String typeName = data[position][0].toString();
        if (typeName == null) {
            return "";
        } else {
            return typeName;
        }

    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // New rows are inflated against parent without attaching to it. The holder is stored as
        // the view tag, so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new TypeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_appo_type, parent, false);
            viewHolder.typeName = (TextView) convertView.findViewById(R.id.tv_type_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TypeViewHolder) convertView.getTag();
        }
        // Same first-column text as getTypeName, but without its empty-string fallback.
        viewHolder.typeName.setText(data[position][0].toString());
        return convertView;
    }

    class TypeViewHolder {
        public TextView typeName;
    }

}
