/*
 * Opens the settings screen titled "返回" and puts a NewsSettingsFragment into R.id.content of
 * news_frame_lay. Back and title visibility keep the base defaults.
 */
package com.misavan.newsslow.ui.my;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.newsslow.ui.my.news.NewsSettingsFragment;
import com.misavan.slowjournalism.R;

public class SetActivity extends BaseNewsSlowFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.news_frame_lay);
	}

	@Override
	protected void init2() {
		super.init2();
		title = "返回";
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
		// This is the only place content is added, so the settings fragment is the whole body of
		// the screen.
		transaction.replace(R.id.content, new NewsSettingsFragment());
		transaction.commit();
	}

}
