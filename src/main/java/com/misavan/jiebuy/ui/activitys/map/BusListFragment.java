/*
 * Lists bus lines through a BusLineAdapter and opens MapShowRouteActivity with the tapped line
 * under the "lineinfo" extra. Unlike BusLineFragment, it has no empty-state view.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.misavan.slowjournalism.R;

import java.util.List;

public class BusListFragment extends Fragment {

	BusLineAdapter adapter;

	/**
	 * The adapter is created only in onCreateView, so calling this before the view exists fails on
	 * a null adapter.
	 */
	public void setLines(List<BusLineInfo> lines) {
		adapter.setLines(lines);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView=inflater.inflate(R.layout.map_bus_layout, null);
		ListView listView = (ListView) rootView.findViewById(R.id.map_bus_list);
		adapter = new BusLineAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked item is the adapter's own BusLineInfo, passed unchanged to the route
				// screen.
				BusLineInfo busLineInfo = (BusLineInfo) parent.getItemAtPosition(position);
				//构造意图
				Intent intent = new Intent(getActivity(),MapShowRouteActivity.class);
				intent.putExtra("lineinfo", busLineInfo);
				//开启意图
				startActivity(intent);

			}

		});
		
		return rootView;
	}
}
