/*
 * Gives fragment-based screens a common startup path, a title bar and a shared way to be closed.
 * Subclasses call setupActivity from their own onCreate in place of super.onCreate. That method
 * removes the window title and inflates the layout, then lets init2 adjust fields. Next it fills
 * the optional title bar, and finally runs initData, initViews, bindListeners and loadData in that
 * order. While started, the activity also listens for the finish broadcast and closes itself when
 * one arrives.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.slowjournalism.R;

/**
 * 
 * 
 * @Description: 基础activity
 */
public abstract class AbsFragmentActivity extends FragmentActivity implements Constants {
	protected boolean showBack = true;// 显示返回
	protected boolean showTitle = true;// 显示标题
	protected boolean isEnabled = false;
	private TextView titleView;// 标题
	protected String title;// 标题
	
	
	/**
	 * init2 runs before the title bar is built, so it is where a subclass sets title, showTitle or
	 * showBack. When showTitle is true the layout must contain tv_title, and a tap on the back
	 * arrow simply finishes the activity.
	 */
	public void setupActivity(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		init2();
		if (showTitle) {
			titleView = (TextView) findViewById(R.id.tv_title);
			titleView.setText(title);
			if (showBack) {
				Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
				/// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				titleView.setCompoundDrawables(drawable, null, null, null);
				titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
		// 初始化
		initData();
		initViews();
		bindListeners();
		loadData();
	}

	/**
	 * 
	 * @Title: init2
	 * @Description: 初始化
	 */
	protected void init2() {
	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 */
	protected abstract void initData();

	/**
	 * @Title: initViews
	 * @Description: 初始化视图
	 */
	protected abstract void initViews();

	/**
	 * @Title: bindListeners
	 * @Description: 绑定监听器
	 */
	protected abstract void bindListeners();

	/**
	 * @Title: loadData
	 * @Description: 加载数据
	 */
	protected abstract void loadData();

	/**
	 * 获取标题
	 * 
	 * @return
	 */
	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * Any sender of the finish action closes every started activity registered for it, including
	 * those built on BaseActivity, which listens for the same action.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered, for example if onStart
		// never ran, so the failure is swallowed here.
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onStart() {
		// 注册广播
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.misavan.xjwifi.finish");
		// Registration happens on each start and is undone only in onDestroy, so the receiver
		// stays active while the activity is stopped.
		registerReceiver(finishReceiver, intent);
		super.onStart();
	}
	
}
