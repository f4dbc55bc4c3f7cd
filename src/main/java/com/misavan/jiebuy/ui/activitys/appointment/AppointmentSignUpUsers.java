/*
 * Lists the users signed up for one appointment. onCreate sets up a title bar whose arrow closes
 * the screen, then loadFragment passes the "activityId" extra to an AppointmentListFragment3 in
 * fl_content, keeping one that already exists after recreation.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentListFragment3;
import com.misavan.slowjournalism.R;

public class AppointmentSignUpUsers extends FragmentActivity {
	private TextView titleView;
	private AppointmentListFragment3 userListFragment;

	private long activityId;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("报名用户");
		Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
		// setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
		// first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		titleView.setCompoundDrawables(drawable, null, null, null);
	}

	private void bindListeners() {
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppointmentSignUpUsers.this.finish();
			}
		});
	}

	protected void loadFragment() {
		// A missing extra gives id 0, which is still passed to the fragment.
		activityId = this.getIntent().getLongExtra("activityId", 0);
		userListFragment = (AppointmentListFragment3) this
				.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		if (userListFragment != null) {
			return;
		}
		FragmentTransaction trans = this.getSupportFragmentManager()
				.beginTransaction();
		userListFragment = AppointmentListFragment3.newInstance(activityId);
		trans.add(R.id.fl_content, userListFragment);
		trans.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; the layout is the same one AppointmentListActivity
		// uses.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_publish);

		initViews();
		bindListeners();
		loadFragment();
	}
}
