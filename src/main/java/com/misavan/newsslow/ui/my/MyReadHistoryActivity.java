/*
 * Opens the screen titled "阅读历史" with the back button and title shown, and puts a
 * NewsCollectFragment into R.id.content of base_frame_lay.
 */
package com.misavan.newsslow.ui.my;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.newsslow.ui.my.news.NewsCollectFragment;
import com.misavan.slowjournalism.R;

public class MyReadHistoryActivity extends BaseNewsSlowFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	protected void init2() {
		super.init2();
		showBack = true;
		showTitle = true;
		title = "阅读历史";
	}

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
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The hosted fragment is NewsCollectFragment, whatever the title says.
		transaction.replace(R.id.content, new NewsCollectFragment());
		transaction.commit();
	}

}
