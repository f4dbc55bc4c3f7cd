/*
 * Paged contacts screen with a back button. After the base initData runs, it appends three
 * UserListFragment pages, created with arguments 0, 1 and 3, to the inherited fragments list, and
 * it builds itself on contact_main_lay through setupActivity.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.slowjournalism.R;

public class ContactsUserFragmentActivity extends BasePageFragmentActivity {

	@Override
	protected void initData() {
		super.initData();
		fragments.add(UserListFragment.newInstance(0));
		fragments.add(UserListFragment.newInstance(1));
		fragments.add(UserListFragment.newInstance(3));
	}
	
	@Override
	protected void init2() {
		showBack = true;
		title = getResources().getString(R.string.contacts);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.contact_main_lay);
	}
}
