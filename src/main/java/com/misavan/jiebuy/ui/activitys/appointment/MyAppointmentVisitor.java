/*
 * Shows recent visitors through a VisitorListFragment in R.id.fl_content. The title text, with an
 * arrow drawable on its left, finishes the activity when tapped. onCreate requests no title before
 * setting the layout, binds the title, and then attaches the fragment.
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

import com.misavan.jiebuy.ui.activitys.appointment.fragment.VisitorListFragment;
import com.misavan.slowjournalism.R;

/**
 * 近期访客
 */
public class MyAppointmentVisitor extends FragmentActivity {

	private VisitorListFragment visitorFragment;

	private TextView titleView;

	private void initTitle() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("\u8fd1\u671f\u8bbf\u5ba2");

		Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
		// before it is attached.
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

	protected void addVisitorFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Keeps a fragment already restored in fl_content instead of adding a second one. The cast
		// assumes the container holds a VisitorListFragment.
		visitorFragment = (VisitorListFragment) fragmentManager.findFragmentById(R.id.fl_content);
		if (visitorFragment != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// 用VisitorListFragment实现页面
		visitorFragment = VisitorListFragment.newInstance();
		fragmentTransaction.add(R.id.fl_content, visitorFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede setContentView, since window features cannot be requested after
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_publish);
		initTitle();
		bindBackClick();
		addVisitorFragment();
	}
}
