/*
 * Shows the appointments the user published, using an AppointmentCancelFragment in
 * R.id.fl_content. The title text doubles as a back control through its click listener. In
 * onCreate, the no-title request precedes setContentView, title setup precedes the click binding,
 * and the fragment is attached last.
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

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentCancelFragment;
import com.misavan.slowjournalism.R;

/**
 * 我发布的活动
 */
public class MyAppointmentPublish extends FragmentActivity {

	private AppointmentCancelFragment publishFragment;

	private TextView titleView;

	private void initTitle() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("\u6211\u53d1\u5e03\u7684\u6d3b\u52a8");

		Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
		// Without bounds, setCompoundDrawables would draw nothing. The bounds are set to the
		// drawable's minimum size.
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

	protected void addPublishFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// If a restored fragment already sits in fl_content, it is kept and no new one is added.
		// The cast expects that container to hold only this fragment type.
		publishFragment = (AppointmentCancelFragment) fragmentManager.findFragmentById(R.id.fl_content);
		if (publishFragment != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// 用AppointmentCancelFragment实现页面
		publishFragment = AppointmentCancelFragment.newInstance();
		fragmentTransaction.add(R.id.fl_content, publishFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Features must be requested before the content view is added, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_publish);
		initTitle();
		bindBackClick();
		addPublishFragment();
	}
}
