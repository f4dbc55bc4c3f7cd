/*
 * Hosts one fragment that shows data for a single user. The user id comes from the launching
 * intent, and a UserSignAppoFragment built from it is placed into the content container of the
 * new_userinfo_lay layout.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

public class NewUserInfoActivity extends AbsFragmentActivity {

	private long userId;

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
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// replace swaps out any fragment already in R.id.content instead of stacking a second one
		// on top.
		ft.replace(R.id.content, UserSignAppoFragment.newInstance(userId));
		ft.commit();
	}

	@Override
	protected void init2() {
		super.init2();
		this.showTitle = false;
		
		// A missing "userId" extra yields 0, which initData passes to the fragment unchanged;
		// initData relies on this value being read first.
		userId = getIntent().getLongExtra("userId", 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.new_userinfo_lay);
	}

}
