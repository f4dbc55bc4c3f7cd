/*
 * Shows bus lines in a list, or a text placeholder when there are none, and opens
 * MapShowRouteActivity for a tapped line. onCreateView builds the views and the BusLineAdapter, so
 * showLines works only after it has run.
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
import android.widget.TextView;

import com.misavan.slowjournalism.R;

import java.util.List;

public class BusLineFragment extends Fragment {
	private TextView emptyView;
	private ListView listView;
	private BusLineAdapter adapter;

	public void showLines(List<BusLineInfo> lines) {
		// A null or empty list only swaps visibility, and the adapter keeps whatever rows it held
		// before.
		if (lines != null && lines.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			adapter.setLines(lines);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		View rootView=inflater.inflate(R.layout.map_bus_layout, null);
		emptyView = (TextView) rootView.findViewById(R.id.no_content);
		 listView= (ListView) rootView.findViewById(R.id.map_bus_list);
		 adapter = new BusLineAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItemAtPosition hands back the adapter's BusLineInfo. It travels under the
					// "lineinfo" key, which MapShowRouteActivity reads with getParcelableExtra.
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
