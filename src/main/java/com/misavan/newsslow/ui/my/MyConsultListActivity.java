/*
 * Opens the consultation history screen and puts a NewsFavoriteFragment into R.id.content of
 * base_frame_lay. Only the title is set here. Whether the back button and title are shown is left
 * to the base class defaults.
 */
package com.misavan.newsslow.ui.my;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.newsslow.ui.my.news.NewsFavoriteFragment;
import com.misavan.slowjournalism.R;

/**
 * 咨询历史
 */
public class MyConsultListActivity extends BaseNewsSlowFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	protected void init2() {
		super.init2();

		title = "咨询历史";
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
		// replace drops any fragment already in the container, so the content holds only this one.
		transaction.replace(R.id.content, new NewsFavoriteFragment());
		transaction.commit();

	}

}
