/*
 * Paged list of the activities loaded for one activity-center id; a tapped row opens as a web
 * page. newInstance stores the id as the "blInId" argument and init reads it back. loadData
 * fetches one page through BlockController into messageHandler, and ActivityInfoAdapter renders
 * the rows. onListItemClick turns the tapped ActivityItem into a detail page address and starts
 * NewsInfoActivity with it under the "url" extra.
 */
package com.misavan.newsslow.ui.acitivitycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.newsslow.model.ActivityItem;
import com.misavan.newsslow.model.BlockController;
import com.misavan.newsslow.ui.adapter.ActivityInfoAdapter;
import com.misavan.newsslow.ui.home.NewsInfoActivity;
import com.misavan.slowjournalism.R;

public class ActivityCenterInfoListFragment extends CachedRefreshListFragment {
	private long activityId;

	public static ActivityCenterInfoListFragment newInstance(long activityId) {
		ActivityCenterInfoListFragment instance = new ActivityCenterInfoListFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("blInId", activityId);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	protected BaseItemAdapter createAdapter() {
		return new ActivityInfoAdapter(getFragmentActivity());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public int onMyCreateView() {

		return R.layout.new_activitycenter_list;
	}

	@Override
	protected void onListItemClick(Object obj) {
		ActivityItem item = (ActivityItem) obj;
		if (item != null) {
			Intent intent = new Intent();
			// The address carries the item's activity id plus a JSON config query asking for font
			// size 0.8 and bright mode.
			intent.putExtra(
					"url",
							"http://203.0.113.10:8080/news//app/activityDetail.html?actDeInId="
							+ item.getActivityId()
							+ "&config={\"fontSize\":0.8,\"mode\":\"bright\"}");
			startActivity(NewsInfoActivity.class, intent);
		}
	}

	private BlockController activityApi = new BlockController();

	@Override
	protected void loadData() {
		activityApi.loadActivities(messageHandler, getApplicationContext(),
				activityId, getStartIndex() - 1, getPageSize());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View root) {
		super.buildConvertView(root);
	}

	@Override
	protected void buildListeners() {
		super.buildListeners();
	}

	@Override
	protected void init() {
		super.init();
		activityId = getArguments().getLong("blInId", 0);
	}

}
