/*
 * Hosts a list of nearby or hot appointments. onCreate sets up the title bar, then loadFragment
 * reads the hot-appointment extra and adds an AppointmentListFragment2 of type 1 or 2 into
 * fl_content, reusing one that is already there. The title arrow closes the screen, and the
 * right-hand text opens an ActivityPopup anchored on itself.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentListFragment2;
import com.misavan.jiebuy.ui.activitys.common.popup.ActivityPopup;
import com.misavan.slowjournalism.R;

/**
 * 附近/热门 活动列表
 */
public class AppointmentListActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Int extra read by loadFragment; only the value 1 selects the hot list.
	 */
	public static String EXTRA_HOT_APPOINTMENT = "hot_appointment";

	private TextView titleView, rightMenuText;
	private AppointmentListFragment2 listFragment;

	private int listType = 1; // 需显示的列表类型 1:附近活动 2:热门活动

	/**
	 * 显示菜单
	 * 
	 * @param anchor
	 */
	private void showShareMenu(View anchor) {
		ActivityPopup popup = new ActivityPopup(this);
		popup.show(anchor);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		Drawable backBtnDrawable = getResources()
				.getDrawable(R.drawable.nav_arrow);
		backBtnDrawable.setBounds(0, 0, backBtnDrawable.getMinimumWidth(),
				backBtnDrawable.getMinimumHeight());
		titleView.setCompoundDrawables(backBtnDrawable, null, null, null);
		rightMenuText = (TextView) findViewById(R.id.menu_right_text);
		rightMenuText.setVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		rightMenuText.setOnClickListener(this);
		titleView.setOnClickListener(this);
	}

	protected void loadFragment() {
		// The hot flag set to 1 (as the web bridge sends it) loads the hot list with type 2, where
		// publishing starts; without it the nearby list loads.
		listFragment = (AppointmentListFragment2) getSupportFragmentManager().findFragmentById(R.id.fl_content);
		// Traced with listType 1: a missing extra (0) or the value 2 gives the nearby list with
		// fragment type 1, and the value 1 gives the hot list with type 2.
		if (listType != getIntent().getIntExtra(EXTRA_HOT_APPOINTMENT, 0)) { // 加载附近活动
			titleView.setText("附近活动");
			// A fragment kept across recreation is reused; only the title text is set again.
			if (listFragment != null) {
				return;
			}
			FragmentTransaction trans = this.getSupportFragmentManager()
					.beginTransaction();
			listFragment = AppointmentListFragment2.newInstance(listType);
			trans.add(R.id.fl_content, listFragment);
			trans.commit();
		} else { // 加载热门活动
			titleView.setText("热门活动");
			if (listFragment != null) {
				return;
			}
			FragmentTransaction trans = this.getSupportFragmentManager()
					.beginTransaction();
			listFragment = AppointmentListFragment2
					.newInstance(2);
			trans.add(R.id.fl_content, listFragment);
			trans.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			this.finish();
			break;
		case R.id.menu_right_text:
			showShareMenu(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_publish);

		// initViews runs first because bindListeners and loadFragment use the views it finds.
		initViews();
		bindListeners();
		loadFragment();
	}
}
