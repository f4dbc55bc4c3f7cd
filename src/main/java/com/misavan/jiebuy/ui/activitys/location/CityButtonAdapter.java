/*
 * Adapts a list of CityInfo to button-styled grid cells that show each city's name, for the hot
 * and recent grids. The overrides give BaseItemAdapter the cell layout, a holder that caches the
 * cell's TextView, and the binding that writes the name into it.
 */
package com.misavan.jiebuy.ui.activitys.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.util.List;

/**
 * 城市按钮适配器
 * 
 */
public class CityButtonAdapter extends BaseItemAdapter<CityInfo> {

	public CityButtonAdapter(Context context, List<CityInfo> items) {
		super(context, items);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.button_view, null);
	}

	/**
	 * Caches the lookup of R.id.button_base, so binding a reused cell does no view search.
	 */
	@Override
	public Object createHolder(View contentView, CityInfo item) {
		ButtonViewHolder holder = new ButtonViewHolder();
		holder.buttonText = ((TextView) contentView.findViewById(R.id.button_base));
		return holder;
	}

	@Override
	public void bindHolder(View contentView, Object holder, CityInfo item,
			int position) {
		((ButtonViewHolder) holder).buttonText.setText(item.getCityName());
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ButtonViewHolder{
		TextView buttonText;
	}
}
