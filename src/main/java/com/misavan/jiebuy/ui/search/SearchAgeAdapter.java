/*
 * Backs a list of age ranges for the search filters, using a plain BaseAdapter that recycles rows
 * through a holder stored in each view's tag. A row shows the start age alone when the end age is
 * empty, or start~end otherwise. getItem returns null and getItemId returns 0, so callers must
 * look up the chosen range in their own list by position.
 */
package com.misavan.jiebuy.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.SearchAgeInfo;
import com.misavan.slowjournalism.R;

import java.util.List;

public class SearchAgeAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private List<SearchAgeInfo> ages;

	public SearchAgeAdapter(List<SearchAgeInfo> ages, Context context) {
		this.ages = ages;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ages.size();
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
		AgeViewHolder ageHolder;
		// A new row is inflated and its holder is stored as the tag. Recycled rows reuse that
		// holder instead of searching the view tree again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_age, null);
			ageHolder = new AgeViewHolder();
			ageHolder.ageText = (TextView) convertView
					.findViewById(R.id.search_age_tv);
			convertView.setTag(ageHolder);
		} else {
			ageHolder = (AgeViewHolder) convertView.getTag();
		}
		// For example, start 18 with an empty end shows 18, and start 18 with end 25 shows 18~25.
		// getAge_end must not return null, since equals is called on it.
		if (ages.get(position).getAge_end().equals("")) {
			ageHolder.ageText.setText(ages.get(position).getAge_start());
		} else {

			ageHolder.ageText.setText(ages.get(position).getAge_start() + "~"
					+ ages.get(position).getAge_end());
		}
		return convertView;
	}

	class AgeViewHolder {
		private TextView ageText;
	}
}
