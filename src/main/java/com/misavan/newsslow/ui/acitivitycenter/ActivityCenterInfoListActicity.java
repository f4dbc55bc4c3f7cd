/*
 * Screen titled with the activity name that hosts ActivityCenterInfoListFragment. init2 reads
 * "blInId" and "name" from the intent, and initData passes only the id on to the fragment in
 * R.id.content.
 */
package com.misavan.newsslow.ui.acitivitycenter;

import android.os.Bundle;

import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.slowjournalism.R;

public class ActivityCenterInfoListActicity extends
		BaseNewsSlowFragmentActivity {
	private long activityId;
	private String activityName;

	@Override
	protected void initViews() {
	}

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initData() {
		android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(
				R.id.content,
				ActivityCenterInfoListFragment.newInstance(activityId));
		fragmentTransaction.commit();

	}

	@Override
	protected void init2() {
		super.init2();
		// A missing extra gives id 0, and the fragment then loads with that id.
		activityId = getIntent().getLongExtra("blInId", 0);
		activityName = getIntent().getStringExtra("name");
		title = activityName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout supplies the R.id.content container that initData replaces.
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}


}
