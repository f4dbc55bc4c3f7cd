/*
 * Opens the shop list with the title hidden. It puts the jiebuy ShopListFragment into R.id.content
 * of base_frame_lay_no_top.
 */
package com.misavan.newsslow.ui.my;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.shop.fragments.ShopListFragment;
import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.slowjournalism.R;

/**
 * 商家列表
 */
public class ShopListActivity extends BaseNewsSlowFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay_no_top);
	}

	@Override
	protected void init2() {
		super.init2();

		// The title is hidden here and this layout has no top bar, so the shop list fills the
		// screen.
		showTitle = false;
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
		transaction.replace(R.id.content, new ShopListFragment());
		transaction.commit();
	}

}
