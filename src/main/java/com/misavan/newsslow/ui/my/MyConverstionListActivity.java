/*
 * Opens the message screen titled "消息" and puts the easeui ConversationListFragment into
 * R.id.content of base_frame_lay. Every other hook is left empty, and back and title visibility
 * keep the base defaults.
 */
package com.misavan.newsslow.ui.my;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.easeui.ConversationListFragment;
import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.slowjournalism.R;

public class MyConverstionListActivity extends BaseNewsSlowFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	protected void init2() {
		super.init2();
		title = "消息";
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
		// The content id must exist in base_frame_lay for the fragment to attach.
		transaction.replace(R.id.content, new ConversationListFragment());
		transaction.commit();
	}

}
