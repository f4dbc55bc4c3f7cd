/*
 * Paged list of shops for the ordering-history screen. loadData requests a page through
 * UserBusiness, with replies going to the inherited messageHandler. Both of the adapter's buttons
 * open TouchMergeListActivity for the row's shop; they differ only in the queryType extra.
 */
package com.misavan.jiebuy.ui.activitys.my.menu;

import android.content.Intent;
import android.view.View;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.shop.touch.TouchMergeListActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.slowjournalism.R;

public class ShopListFragment extends CachedRefreshListFragment<ShopInfo>{

	private UserBusiness dataService = new UserBusiness();

	/**
	 * Returns a new instance with no arguments; MyMenuListActivity adds it to its container.
	 */
	public static ShopListFragment sendCacheRequest(){
		return new ShopListFragment();
	}
	@Override
	protected BaseItemAdapter<ShopInfo> createAdapter() {
		return new ShopListAdapter(getFragmentActivity(),new ShopListAdapter.ShopItemListener() {
			@Override
			public void onPayYesClick(View convertView, ShopListAdapter.ShopViewHolder holder, ShopInfo data) {
				Intent intent = new Intent();
				intent.putExtra("shopId",data.getId());
				// Only this button adds queryType 2; the other button sends the shop id alone.
				intent.putExtra("queryType",2);
				ActivityNavigator.startActivityWithIntent(getFragmentActivity(), TouchMergeListActivity.class,intent);
			}

			@Override
			public void onPayNoClick(View convertView, ShopListAdapter.ShopViewHolder holder, ShopInfo data) {
				Intent intent = new Intent();
				intent.putExtra("shopId",data.getId());
				ActivityNavigator.startActivityWithIntent(getFragmentActivity(), TouchMergeListActivity.class,intent);
			}
		});
	}

	@Override
	protected void onListItemClick(Object item) {

	}

	@Override
	protected void loadData() {
		// Sends the start index lowered by one, so a start index of 1 is sent as 0.
		dataService.fetchShopList(messageHandler, getFragmentActivity(), getStartIndex()-1, getPageSize());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View v) {
		super.buildConvertView(v);
	}

	@Override
	public int onMyCreateView() {
		return R.layout.base_list_lay;
	}

	@Override
	public void onClick(View v) {
	}

}
