/*
 * Hosts a single SigningListFragment in R.id.content, with the back button and title turned on in
 * init2. The remaining view, listener and loading hooks are left empty, and initData is where the
 * fragment is attached.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.SigningListFragment;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

public class IsSigningActivity extends AbsFragmentActivity {
	private SigningListFragment signingFragment;

	@Override
	protected void init2() {
		title = "\u6b63\u5728\u53d1\u751f";
		showBack = true;
		showTitle = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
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
		FragmentManager fragmentManager = getSupportFragmentManager();
		// If the container already holds a SigningListFragment, for example one restored after the
		// activity was recreated, that fragment is reused rather than stacking a second one on
		// top.
		if (fragmentManager.findFragmentById(R.id.content) instanceof SigningListFragment) {
			signingFragment = (SigningListFragment) fragmentManager.findFragmentById(R.id.content);
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		signingFragment = new SigningListFragment();
		fragmentTransaction.add(R.id.content, signingFragment);
		fragmentTransaction.commit();
	}
}
