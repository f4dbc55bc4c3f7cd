package com.misavan.jiebuy.ui.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.util.List;

public class GridTextAdapter extends BaseItemAdapter<String> {

	/**
	 * -1 means nothing is selected, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public GridTextAdapter(Context context, List<String> dataList) {
		super(context, dataList);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.item_apposearch_grid, null);
	}

	public class GridViewHolder {
		private TextView label;
	}

	@Override
	public Object createHolder(View v, String item) {
		GridViewHolder holder = new GridViewHolder();
		holder.label = (TextView) v.findViewById(R.id.tv_text);
		return holder;
	}

	/**
	 * Only stores the value. Rows show the change once they are bound again.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public void bindHolder(View v, Object viewHolder, String text, int position) {
		GridViewHolder holder = (GridViewHolder) viewHolder;
		holder.label.setText(text);
		// The selected row gets FF6500 text and the shape background. Other rows reset to black on
		// f5f5f5, so a reused row loses the highlight.
		if (position == getSelectedPosition()) {
			holder.label.setTextColor(context.getResources().getColor(
					R.color.FF6500));
			holder.label.setBackground(context.getResources().getDrawable(
					R.drawable.shape_ff6500_bg));
		} else {
			holder.label.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.label.setBackgroundResource(R.color.f5f5f5);
		}
	}

}
