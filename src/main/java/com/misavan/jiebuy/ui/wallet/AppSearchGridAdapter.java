/*
 * Shows strings in a grid and highlights the cell at selectedIndex with the FF6500 text colour and
 * the shape_ff6500_bg background; every other cell is drawn black on f5f5f5. The caller sets the
 * index, and rows pick up the change when they are next bound.
 */
package com.misavan.jiebuy.ui.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

/**
 * 搜索网格的 Adapter，高亮显示选中项
 *
 */
public class AppSearchGridAdapter extends BaseItemAdapter<String> {
    public AppSearchGridAdapter(Context context) {
        super(context);
    }

    /**
     * -1 matches no position, so nothing is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View inflateItem(LayoutInflater inflator) {
        return inflator.inflate(R.layout.item_apposearch_grid, null);
    }

    @Override
    public Object createViewHolder(View view, String item) {
        AppSearchGridHolder holder = new AppSearchGridHolder();
        holder.label = (TextView)view.findViewById(R.id.tv_text);
        return holder;
    }

    /**
     * Only stores the index; cells already on screen keep their old styling until they are bound
     * again.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void bindView(View view, Object itemHolder, String item, int position) {
        AppSearchGridHolder holder = (AppSearchGridHolder)itemHolder;
        holder.label.setText(item);

        // Both branches set the text colour and the background, so a reused cell never keeps the
        // styling of the cell it showed before.
        if (position == getSelectedIndex()) {
        	holder.label.setTextColor(context.getResources().getColor(R.color.FF6500));
			holder.label.setBackground(context.getResources().getDrawable(R.drawable.shape_ff6500_bg));
	    } else {
	    	holder.label.setTextColor(context.getResources().getColor(R.color.black));
			holder.label.setBackgroundResource(R.color.f5f5f5);
	    }
    }

    public class AppSearchGridHolder {
        private TextView label;
    }
}
