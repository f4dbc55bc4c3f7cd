/*
 * Shows the appointments the user signed up for, using an AppointmentDeleteFragment in
 * R.id.fl_content. The title text acts as a back button. onCreate requests no title, sets the
 * layout, prepares the title and its click, then attaches the fragment. Results returned to this
 * activity are handed to the fragment as well.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentDeleteFragment;
import com.misavan.slowjournalism.R;

/**
 * 我报名的活动
 */
public class MyAppointmentSignUp extends FragmentActivity {

	private AppointmentDeleteFragment signUpFragment;

	private TextView titleView;

	private void initTitle() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("\u6211\u62a5\u540d\u7684\u6d3b\u52a8");

		Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
		// Bounds are required for setCompoundDrawables to draw the arrow, so they are taken from
		// the drawable's minimum size.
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

	protected void addSignUpFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fragment restored by the manager is reused, so recreation does not add a duplicate.
		// Anything else in fl_content would fail this cast.
		signUpFragment = (AppointmentDeleteFragment) fragmentManager.findFragmentById(R.id.fl_content);
		if (signUpFragment != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// 用AppointmentDeleteFragment实现页面
		signUpFragment = AppointmentDeleteFragment.newInstance();
		fragmentTransaction.add(R.id.fl_content, signUpFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards each result to the fragment regardless of request code. signUpFragment is
		// assigned in addSignUpFragment during onCreate.
		signUpFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the feature after setContentView is not allowed, so this line must stay
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_publish);
		initTitle();
		bindBackClick();
		addSignUpFragment();
	}
}
