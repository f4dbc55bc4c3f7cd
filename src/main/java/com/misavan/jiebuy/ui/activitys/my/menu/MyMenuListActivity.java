/*
 * Hosts one ShopListFragment in R.id.content on a titled screen with a back button, and leaves all
 * list loading to that fragment.
 */
package com.misavan.jiebuy.ui.activitys.my.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

public class MyMenuListActivity extends AbsFragmentActivity{
	private ShopListFragment listFragment;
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
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fragment already in the container, such as one restored after re-creation, is reused,
		// so a second copy is never added.
		listFragment = (ShopListFragment) fragmentManager.findFragmentById(R.id.content);
		if (listFragment != null) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		listFragment = ShopListFragment.sendCacheRequest();
		transaction.add(R.id.content, listFragment);
		transaction.commit();
	}

	@Override
	protected void init2() {
		showBack = true;
		showTitle =true;
		title ="我的点餐记录";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);  
	}

}
