/*
 * One page of the activity center: a cached, pageable list of BlockInfo entries loaded through
 * BlockController. The position passed to newInstance becomes type, and type chooses both the
 * block kind requested in loadData and the screen opened when an entry is tapped. Results come
 * back through the base class's messageHandler, which loadData hands to the loader.
 */
package com.misavan.newsslow.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.newsslow.model.BlockController;
import com.misavan.newsslow.model.BlockInfo;
import com.misavan.newsslow.ui.acitivitycenter.ActivityCenterConsultListActicity;
import com.misavan.newsslow.ui.acitivitycenter.ActivityCenterInfoListActicity;
import com.misavan.newsslow.ui.adapter.ActivityCenterAdapter;
import com.misavan.slowjournalism.R;

public class ActivityCenterListFragment extends CachedRefreshListFragment {
	/**
	 * This is the page position from the pager, 0 or 1. It is only valid after buildConvertView
	 * has read it from the arguments.
	 */
	private int type;
	private BlockController loader = new BlockController();

	public static ActivityCenterListFragment newInstance(int position_) {
		ActivityCenterListFragment f = new ActivityCenterListFragment();
		Bundle b = new Bundle();
		b.putInt("position", position_);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public int onMyCreateView() {
		return R.layout.news_newslist_lay;
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// After the base setup, message 1000001 is posted to the base class's handler.
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View contentView) {
		super.buildConvertView(contentView);
		// This requires the fragment to have been made through newInstance, the only place the
		// position argument is set.
		type = getArguments().getInt("position");
		
	}

	@Override
	protected void buildListeners() {
		super.buildListeners();
	}
	@Override
	protected BaseItemAdapter createAdapter() {
		return new ActivityCenterAdapter(getFragmentActivity(),
				new ActivityCenterAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(BlockInfo entity) {
						// Type 0 opens the info list with the block id and name. Type 1 opens the
						// consult list and also passes the picture id and block count. Any other
						// type ignores the tap.
						if (type==0) {
							Intent intent = new Intent();
							intent.putExtra("blInId", entity.getId());
							intent.putExtra("name", entity.getName());
							ActivityNavigator.startActivityWithIntent(
									getFragmentActivity(),
									ActivityCenterInfoListActicity.class, intent);
						}else {
							if (type == 1) {
								Intent intent = new Intent();
								intent.putExtra("blInId", entity.getId());
								intent.putExtra("name", entity.getName());
								intent.putExtra("pic", entity.getPsId());
								intent.putExtra("count", entity.getBlockCount());
								ActivityNavigator.startActivityWithIntent(
										getFragmentActivity(),
										ActivityCenterConsultListActicity.class, intent);
							}
						}
					}
				});
	}
	
	@Override
	protected void onListItemClick(Object item) {
		
	}

	@Override
	protected void loadData() {
		// Type 0 requests block kind 1 and every other type requests kind 2. The start index is
		// shifted down by one, so a base start index of 1 is sent as 0.
		loader.loadBlocks(messageHandler, getApplicationContext(), type ==0?1:2,
				(getStartIndex() - 1), getPageSize());
	}

}
