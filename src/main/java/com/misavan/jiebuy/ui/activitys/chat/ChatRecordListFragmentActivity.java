/*
 * Screen titled with the near_customer string that places a new NearbyUsersFragment into
 * R.id.content and shows a right-hand menu text. initViews must run before bindListeners, because
 * the menu view that bindListeners wires to this activity is looked up in initViews. Clicking the
 * menu text opens a ChatFilterPopup anchored to it.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.popup.ChatFilterPopup;
import com.misavan.slowjournalism.R;

public class ChatRecordListFragmentActivity extends AbsFragmentActivity implements View.OnClickListener{

	private TextView rightMenuText;
	
	private void showMenu(View view){
		// A new popup is built on every click, and none is kept between clicks.
		ChatFilterPopup popup=new ChatFilterPopup(this);
		popup.show(view);
	}
	
	@Override
	protected void initViews() {
		rightMenuText=(TextView) findViewById(R.id.menu_right_text);
		rightMenuText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void bindListeners() {
		rightMenuText.setOnClickListener(this);
	}
	
	@Override
	protected void loadData() {
		
	}
	@Override
	protected void initData() {
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = new NearbyUsersFragment();
        ft.replace(R.id.content, f);
        ft.commit();
	}
	
	@Override
	protected void init2() {
		showBack = true;
		title = getResources().getString(R.string.near_customer);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.menu_right_text:
			showMenu(view);
			break;
		}
	}
}
