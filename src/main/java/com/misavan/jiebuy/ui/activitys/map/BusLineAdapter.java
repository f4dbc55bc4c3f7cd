/*
 * Feeds a ListView with BusLineInfo rows. setLines swaps the list and triggers a redraw, and the
 * count and item methods treat a missing list as empty. getView recycles rows through a ViewHolder
 * kept in the view's tag, showing each line's name and its distance in kilometres.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavan.slowjournalism.R;

import java.util.List;

class BusLineAdapter extends BaseAdapter {
	List<BusLineInfo> lines;
	Context context;

//显示总距离
	private String formatDistance(float distance) {
		// Divides by 1000, then, when at least two decimals follow the dot, drops the last character
		// of the text without rounding: 12345 gives "12.345", then "12.34".
		String des = String.valueOf(distance / 1000);
		// A shorter tail stays as it is: 1500 gives "1.5", where the dot sits two characters from
		// the end, so nothing is cut.
		if (des.length() - des.indexOf('.') > 2) {
			des = des.substring(0, des.length() - 1);
		}
		return des;
	}

	public BusLineAdapter(Context context) {
		this.context = context;

	}

	public void setLines(List<BusLineInfo> lines) {
		this.lines = lines;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list asks getView for no position before setLines
		// supplies data.
		return lines != null ? lines.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lines != null ? lines.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusLineInfo busLineInfo = lines.get(position);

		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its two TextViews are looked up
		// once and stored in the tag, so reused rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.map_item_layout, null);
			holder = new ViewHolder();

			holder.titleText = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.distanceText = (TextView) convertView
					.findViewById(R.id.item_rudio);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.titleText.setText(busLineInfo.getLineName());// 设置标题
		holder.distanceText.setText(formatDistance(busLineInfo.getDistance())
				+ " 公里");

		return convertView;

	}

	class ViewHolder {
		TextView titleText;
		TextView distanceText;

	}

}
