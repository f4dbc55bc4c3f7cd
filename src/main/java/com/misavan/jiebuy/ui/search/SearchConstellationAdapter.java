/*
 * Backs a list of constellation names for the search filters, recycling row views through a holder
 * kept in each view's tag. Each row shows only the item's name. getItem returns null and getItemId
 * returns 0, so click handlers need the original list and the position to find the chosen
 * constellation.
 */
package com.misavan.jiebuy.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.SearchConstellationInfo;
import com.misavan.slowjournalism.R;

import java.util.List;

public class SearchConstellationAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private List<SearchConstellationInfo> constellations;

	public SearchConstellationAdapter(List<SearchConstellationInfo> constellations, Context context) {
		this.constellations = constellations;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return constellations.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConstellationViewHolder constellationVh;
		// A row is inflated without a parent, and its name view is cached only the first time that
		// row is created.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_constellation, null);
			constellationVh = new ConstellationViewHolder();
			constellationVh.nameText = (TextView) convertView.findViewById(R.id.search_constellation_tv);
			convertView.setTag(constellationVh);
		} else {
			constellationVh = (ConstellationViewHolder) convertView.getTag();
		}

		// The name is set on every call, so a recycled row shows the entry at its new position.
		constellationVh.nameText.setText(constellations.get(position).getName());
		return convertView;
	}

	class ConstellationViewHolder {
		private TextView nameText;
	}
}
