/*
 * Coupon screen that sets its title in init2 and, in initData, places a new CardFragment into the
 * R.id.content container of the base_frame_lay layout. The view, listener and load hooks do
 * nothing here, and onCreate hands setup to setupActivity.
 */
package com.misavan.jiebuy.ui.activitys.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

/**
 *优惠券
 */
public class CouponActivity extends AbsFragmentActivity {
	
	private UserBusiness userBusiness;
	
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
		   FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        Fragment f = new CardFragment();
	        ft.replace(R.id.content, f);
	        ft.commit();
	}

	@Override
	protected void init2() {
		title="优惠券";
		userBusiness = new UserBusiness();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}
}
