/*
 * Hosts the list of favourite appointments. A title bar whose text doubles as a back button sits
 * above an AppointmentListFragment placed in R.id.fl_content. onCreate requests no title before
 * setContentView, then sets up the title before adding the fragment. Every activity result is
 * forwarded to the fragment.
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

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentListFragment;
import com.misavan.slowjournalism.R;

/**
 * 我收藏的活动
 */
public class MyAppointmentFavour extends FragmentActivity {

	private AppointmentListFragment favourFragment;

	private TextView titleView;

	private void initTitle() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("\u6211\u6536\u85cf\u7684\u6d3b\u52a8");

		Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size first.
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

	/**
	 * findFragmentById returns a fragment restored after recreation, and reusing it avoids adding
	 * a second copy. The cast assumes fl_content only ever holds this type.
	 */
	protected void addFavourFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		favourFragment = (AppointmentListFragment) fragmentManager.findFragmentById(R.id.fl_content);
		if (favourFragment != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// 用AppointmentListFragment实现页面
		favourFragment = AppointmentListFragment.newInstance();
		fragmentTransaction.add(R.id.fl_content, favourFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes on every result whatever its request code. favourFragment is set by
		// addFavourFragment during onCreate.
		favourFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_publish);
		initTitle();
		bindBackClick();
		addFavourFragment();
	}
}
