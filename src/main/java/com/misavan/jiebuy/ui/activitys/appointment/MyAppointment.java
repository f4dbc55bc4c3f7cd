/*
 * Shows the user's list in an AppointmentListFragment, with a right-hand menu text that toggles a
 * manage mode on that list. loadData asks UserBusiness for the current user, and statsHandler
 * passes the two sign figures from the reply to the fragment. onClick flips manageMode, swaps the
 * menu label and forwards the new mode to the fragment.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.appointment.list.AppointmentListFragment;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

/**
 * 我的签到足迹
 */
public class MyAppointment extends AbsFragmentActivity implements View.OnClickListener {
	private TextView statusText;
	private boolean manageMode = false;


	// 统计数据
	private UserBusiness statsService = new UserBusiness();
	private AppointmentListFragment listFragment;
	/**
	 * Handles what -1 by showing msg.obj as a toast, and what 0 by expecting a UserInfo. The null
	 * check covers a reply that arrives before listFragment exists.
	 */
	private Handler statsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
					break;
				case 0:
					UserInfo stats = (UserInfo) msg.obj;
					if (listFragment != null) {
						listFragment.showSignCount(stats.getToSignCount(), stats.getToSignMoney());
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	public void initViews() {
		statusText = (TextView) findViewById(R.id.menu_right_text);
	}

	@Override
	protected void bindListeners() {
		statusText.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		statusText.setText("\u7ba1\u7406");
		statusText.setVisibility(View.VISIBLE);

		// The call is asynchronous, and its reply lands in statsHandler.
		statsService.fetchCurrentUser(statsHandler, getApplicationContext());
	}

	@Override
	protected void initData() {
		//用fragment来实现列表
		listFragment = new AppointmentListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content, listFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void init2() {
		super.init2();

		showBack = true;
		title = "\u6211\u7684\u7b7e\u5230\u8db3\u8ff9";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.menu_right_text:
				// manageMode starts false, so the first tap enters manage mode and shows the
				// second label, and the next tap switches back.
				manageMode = !manageMode;

				if(!manageMode ){
					statusText.setText("\u7ba1\u7406");
				}else{
					statusText.setText("\u5b8c\u6210");
				}

				if(listFragment !=null ) {
					listFragment.updateSignMode(manageMode);
				}
				break;
		}
	}
}
