/*
 * Lets the user pick a location from the tree returned by DataManager.getLocationArea(), in up to
 * three steps: province, city and area. Only one ListView is visible at a time. Each click hides
 * the current list, shows the next one, loads the clicked node's children into the next adapter
 * and appends the node's text to addressText. The choice goes back to the caller as an AddressInfo
 * under the "address" extra with result code -1, which MyAddressAdd reads in onActivityResult.
 */
package com.misavan.jiebuy.ui.activitys.my.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.model.TreeAdapter;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.slowjournalism.R;

import java.util.List;

public class MyAddressList extends BaseActivity{
	
	private ListView provinceList,cityList,areaList;
	private TextView addressText;
	
	private TreeAdapter provinceAdapter;
	private TreeAdapter cityAdapter;
	private TreeAdapter areaAdapter;
	
	private DataManager addressRepository;
	private List<TreeItem> provinces;
	private List<TreeItem> cities;

	TreeItem provinceNode = new TreeItem();
	TreeItem cityNode = new TreeItem();
	TreeItem areaNode = new TreeItem();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    title = "选择城市";
	    super.onCreate(savedInstanceState,R.layout.my_address_list);
	}

	@Override
	protected void buildConvertView() {		
		provinceList = (ListView)findViewById(R.id.lv_province);
		cityList = (ListView)findViewById(R.id.lv_city);
		areaList = (ListView)findViewById(R.id.lv_area);
		addressText=(TextView)findViewById(R.id.tv_address);
	}

	@Override
	protected void buildData() {
		addressRepository = new DataManager();
		// The location tree's top-level children become the province rows under the adapter's root
		// node, and notifyDataSetChanged makes the list draw them.
		provinces = addressRepository.getLocationArea().getChildren();
		
		
		provinceAdapter = new TreeAdapter(this, 0,false);
		provinceList.setAdapter(provinceAdapter);
		provinceList.setCacheColorHint(0);
		for(TreeItem item : provinces){
			provinceAdapter.getRootNode().addChild(item);
		}
		provinceAdapter.notifyDataSetChanged();
		
		// The city and area adapters start empty and are filled only by the item click handlers
		// below.
		cityAdapter= new TreeAdapter(this, 0,false);
		cityList.setAdapter(cityAdapter);
		cityList.setCacheColorHint(0);
		
		areaAdapter = new TreeAdapter(this, 0,false);
		areaList.setAdapter(areaAdapter);
		areaList.setCacheColorHint(0);
	}

	@Override
	protected void buildListeners() {
		
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TreeItem node = (TreeItem)parent.getItemAtPosition(position);
			
                provinceAdapter.setHighlightIndex(position);
                
                // The province list is hidden after one pick, so the city adapter receives the
                // children of just that province.
                provinceList.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
                addressText.setVisibility(View.VISIBLE);
                 addressText.setText(node.getText());
                
                cities = node.getChildren();
			    for(TreeItem item : cities){
			    	cityAdapter.getRootNode().addChild(item);
			    }
			    cityAdapter.notifyDataSetChanged();
			         
			}
		});
		
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TreeItem node = (TreeItem)parent.getItemAtPosition(position);
				
				cityAdapter.setHighlightIndex(position);
				
				cityList.setVisibility(View.GONE);
				areaList.setVisibility(View.VISIBLE);
				// The label builds up names, e.g. province text A followed by city text B gives
				// "AB".
				addressText.setText(addressText.getText().toString()+node.getText());
				
				// A city with no children ends the selection at city level, with node order as the
				// city code and only the city's own text as the name, not the built-up label.
				if(!node.hasChildren()){
					Intent intent = new Intent();
					AddressInfo addressInfo = new AddressInfo();
					addressInfo.setAddrId(node.getId());
					addressInfo.setCityabCode(node.getOrder());
					addressInfo.setCityabCodeName(node.getText());
					intent.putExtra("address", addressInfo);
					MyAddressList.this.setResult(-1, intent);
					MyAddressList.this.finish();
				}else{
				    List<TreeItem> areas = node.getChildren();
				    for(TreeItem item : areas){
				    	areaAdapter.getRootNode().addChild(item);
				    }
				    areaAdapter.notifyDataSetChanged();
				}
			}
		});
		
		
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TreeItem node = (TreeItem)parent.getItemAtPosition(position);
				areaAdapter.setHighlightIndex(position);
				// Here the name is the full label, e.g. A, B and area C give "ABC", and the area
				// node's order is the returned city code.
				String address=addressText.getText().toString()+node.getText();
				addressText.setText(address);
				
				Intent intent = new Intent();
				AddressInfo addressInfo = new AddressInfo();
				addressInfo.setAddrId(node.getId());
				addressInfo.setCityabCode(node.getOrder());
				addressInfo.setCityabCodeName(address);
				intent.putExtra("address", addressInfo);
				MyAddressList.this.setResult(-1, intent);
				MyAddressList.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}
}
