/*
 * Hosts the consult list for one activity and floats a consult button over it. init2 reads the
 * activity id, name, picture id and count from the intent and creates userSession. initData passes
 * those four values to ActivityCenterConsultListFragment, which fills R.id.content. initViews adds
 * a separate window holding the button. Tapping it opens ActivityCenterConsultAddActivity with the
 * same "blInId" when the user is online, otherwise the password login screen. onDestroy takes that
 * window down again.
 */
package com.misavan.newsslow.ui.acitivitycenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.slowjournalism.R;

public class ActivityCenterConsultListActicity extends
		BaseNewsSlowFragmentActivity {
	private long activityId;
	private String activityName;
	private long picId;
	private int activityCount;
	private DataManager userSession;

	@Override
	protected void initViews() {

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 悬浮的咨询按钮
		windowParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		floatView = inflater.inflate(R.layout.pen_window, null);
		floatImage = (ImageView) floatView.findViewById(R.id.waveslog_img);
		floatImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// userSession is created in init2, so a tap relies on init2 having run before it.
				if (userSession.isOnline(getApplicationContext())) {
					Intent intent = new Intent();
					intent.putExtra("blInId", activityId);
					ActivityNavigator
							.startActivityWithIntent(
									ActivityCenterConsultListActicity.this,
									ActivityCenterConsultAddActivity.class,
									intent);
				} else {
					ActivityNavigator.startActivityOfClass(
							ActivityCenterConsultListActicity.this,
							LoginByPwdActivity.class);
				}
			}
		});
		// With right and bottom gravity, x and y count inward from the right and bottom edges, so
		// the button sits 100 px in from the lower-right corner.
		windowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		windowParams.y = 100;
		windowParams.x = 100;
		try {
			// Adding a window to a finishing activity is skipped. Any exception from addView is
			// ignored, so the screen still opens without the button.
			if (!this.isFinishing()) {
				windowManager.addView(floatView, windowParams);
			}
		} catch (Exception e) {
		}

	}

	private WindowManager windowManager;
	private LayoutParams windowParams;
	private View floatView;
	private ImageView floatImage;

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initData() {
		android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction
				.replace(
						R.id.content,
						ActivityCenterConsultListFragment.newInstance(
								activityId, activityName, picId, activityCount));
		fragmentTransaction.commit();

	}

	@Override
	protected void init2() {
		super.init2();
		userSession = new DataManager(getApplicationContext());
		activityId = getIntent().getLongExtra("blInId", 0);
		activityName = getIntent().getStringExtra("name");
		title = activityName;
		picId = getIntent().getLongExtra("pic", 0);
		activityCount = getIntent().getIntExtra("count", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		try {
			// Throws if the button was never added, for example when the activity was already
			// finishing in initViews; that exception is caught and ignored.
			windowManager.removeViewImmediate(floatView);
		} catch (Exception e) {

		}
	}
}
