/*
 * List fragment showing the consult questions of one activity under a header with its picture,
 * name and activity count. newInstance packs the four values into arguments under the same keys
 * the hosting activity reads from its intent, and init unpacks them. buildConvertView inflates the
 * header and onListViewReady attaches it, so the header has to exist before the list is ready.
 * loadData asks BlockController for one page and has the result posted to messageHandler.
 */
package com.misavan.newsslow.ui.acitivitycenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.newsslow.model.BlockController;
import com.misavan.newsslow.ui.adapter.ConsultAdapter;
import com.misavan.slowjournalism.R;

public class ActivityCenterConsultListFragment extends CachedRefreshListFragment {

	private View headerView;
	private BlockController activityApi = new BlockController();
	private long activityId;
	private String activityName;
	private int activityCount;
	private long picId;

	public static ActivityCenterConsultListFragment newInstance(
			long activityId, String name, long picId, int activityCount) {
		ActivityCenterConsultListFragment instance = new ActivityCenterConsultListFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("blInId", activityId);
		bundle.putString("name", name);
		bundle.putLong("pic", picId);
		bundle.putInt("count", activityCount);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	protected BaseItemAdapter createAdapter() {
		return new ConsultAdapter(getFragmentActivity());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public int onMyCreateView() {

		return R.layout.news_list_lay;
	}

	@Override
	public void onListViewReady(ListView listView) {
		super.onListViewReady(listView);
		// headerView is only non-null after buildConvertView has run.
		listView.addHeaderView(headerView);
	}

	@Override
	protected void onListItemClick(Object obj) {
	}

	@Override
	protected void loadData() {
		// The start index is passed minus one; for example, a start index of 1 is sent as 0.
		activityApi.loadConsultList(messageHandler, getApplicationContext(),
				activityId, getStartIndex() - 1, getPageSize());

	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// Posts the empty message code 1000001 to the inherited messageHandler once the base data
		// setup has run.
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View root) {
		super.buildConvertView(root);
		headerView = View.inflate(getContext(),
				R.layout.news_acitivitycenter_consult_top, null);
		ImageView img_photo = (ImageView) headerView.findViewById(R.id.img_photo);
		// A picId of 0, which is also the default when the argument is absent, shows the bundled
		// placeholder instead of loading a thumbnail.
		if (picId > 0) {
			ImageLoaderHelper.displayImage(ImageLoaderHelper.buildNewsThumbUrl(picId), img_photo);
		} else {
			img_photo.setImageResource(R.drawable.pic);
		}
		((TextView) headerView.findViewById(R.id.tv_title))
				.setText(activityName);
		((TextView) headerView.findViewById(R.id.tv_count)).setText("共"
				+ activityCount + "个活动");
	}

	@Override
	protected void buildListeners() {
		super.buildListeners();
	}

	@Override
	protected void init() {
		super.init();
		activityId = getArguments().getLong("blInId", 0);
		activityName = getArguments().getString("name");
		picId = getArguments().getLong("pic", 0);
		activityCount = getArguments().getInt("count", 0);
	}

}
