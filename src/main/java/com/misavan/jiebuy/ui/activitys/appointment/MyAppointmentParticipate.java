/*
 * Shows the appointments the user took part in, using an AppointmentRemoveFragment in
 * R.id.fl_content. The title text carries a leading arrow and closes the screen when tapped.
 * onCreate drops the window title, sets the layout, prepares the title and only then attaches the
 * fragment.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentRemoveFragment;
import com.misavan.slowjournalism.R;

/**
 * 我参加过的
 */
public class MyAppointmentParticipate extends FragmentActivity {

	private AppointmentRemoveFragment participateFragment;

	private TextView titleView;

	private void initTitle() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("\u6211\u53c2\u52a0\u8fc7\u7684");

		Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
		// The drawable needs explicit bounds because setCompoundDrawables does not size it. Here
		// the bounds are its minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleView.setCompoundDrawables(drawable, null, null, null);
	}

	private void bindBackClick() {
		titleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void addParticipateFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Reuses a fragment the manager restored into fl_content, for instance after rotation, so
		// only one copy is ever added.
		participateFragment = (AppointmentRemoveFragment) fragmentManager.findFragmentById(R.id.fl_content);
		if (participateFragment != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// 用AppointmentRemoveFragment实现页面
		participateFragment = AppointmentRemoveFragment.newInstance();
		fragmentTransaction.add(R.id.fl_content, participateFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_publish);
		initTitle();
		bindBackClick();
		addParticipateFragment();
	}

}
