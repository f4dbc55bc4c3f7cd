/*
 * Shows the shop list for one search. initData takes the Bundle that
 * ShopSearchActivity.performSearch stored under "data" and places a ShopListFragment built from it
 * in R.id.content.
 */
package com.misavan.jiebuy.ui.activitys.shop.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.fragments.ShopListFragment;
import com.misavan.slowjournalism.R;

public class ShopSearchResultActivity extends AbsFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.shop_search_result_lay);
	}

	@Override
	protected void init2() {
		super.init2();
		// Set after super.init2() so this value overrides whatever the base class set.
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
		Intent intent = getIntent();
		Bundle params = intent.getBundleExtra("data");
		FragmentTransaction fraTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Uses replace rather than add, so any fragment already in R.id.content is swapped out
		// instead of stacked.
		fraTransaction.replace(R.id.content,
				ShopListFragment.newInstance(params));
		fraTransaction.commit();

	}

}
