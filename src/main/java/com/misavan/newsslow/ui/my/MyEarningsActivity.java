/*
 * Opens the earnings record screen with the back button and title shown. It uses news_frame_lay
 * instead of base_frame_lay and puts an EarningsHeaderFragment into its R.id.content.
 */
package com.misavan.newsslow.ui.my;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.newsslow.ui.my.news.EarningsHeaderFragment;
import com.misavan.slowjournalism.R;

/**
 * 收益表
 */
public class MyEarningsActivity extends BaseNewsSlowFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This layout must also contain R.id.content, because initData replaces into it.
		super.setupActivity(savedInstanceState, R.layout.news_frame_lay);
	}

	@Override
	protected void init2() {
		super.init2();
		showTitle = true;
		showBack = true;
		title = "收益记录";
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

	private FragmentManager fragmentManager;

	private FragmentTransaction transaction;

	@Override
	protected void initData() {
		// The fields keep the manager and transaction, but nothing reads them after this commit.
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, new EarningsHeaderFragment());
		transaction.commit();
	}

}
