/*
 * Renders each stored search keyword as one list row. inflateItem builds the row, createHolder
 * looks up its tv_name TextView once and wraps it in a HistoryViewHolder, and bindView casts that
 * holder back and writes the item's keyword into it, so the type createHolder returns and the cast
 * in bindView must stay the same.
 */
package com.misavan.jiebuy.ui.activitys.shop.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseItemAdapter<ShopSearchActivity.SearchHistoryItem> {

    public SearchHistoryAdapter(Context context, List<ShopSearchActivity.SearchHistoryItem> list) {
        super(context, list);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        // Inflating with a null parent means the layout_ attributes on the row's root element are
        // not applied.
        View view = inflater.inflate(R.layout.shop_search_history_item_lay, null);
        return view;
    }

    @Override
    public Object createHolder(View view, ShopSearchActivity.SearchHistoryItem item) {
        HistoryViewHolder holder = new HistoryViewHolder();
        holder.nameView = (TextView)view.findViewById(R.id.tv_name);
        return holder;
    }

    @Override
    public void bindView(View view, Object viewHolder, ShopSearchActivity.SearchHistoryItem item, int position) {
        HistoryViewHolder holder = (HistoryViewHolder)viewHolder;
        holder.nameView.setText(item.getKeyword());
    }

    private static class HistoryViewHolder {
        TextView nameView;
    }
}
