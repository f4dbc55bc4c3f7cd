package com.misavan.jiebuy.ui.activitys.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.easeui.ConversationListFragment;
import com.misavan.slowjournalism.R;

/**
 * Hosts a single ConversationListFragment under the "消息" title, with a back button.
 */
public class ChatMessageFragmentActivity extends AbsFragmentActivity {
    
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
        // A new ConversationListFragment replaces the content each time initData runs. No back stack entry
        // is added.
        Fragment f = new ConversationListFragment();
        ft.replace(R.id.content, f);
        ft.commit();
	}
	@Override
	protected void init2() {
		super.init2();
		showBack = true;
		title = "消息";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}
}
