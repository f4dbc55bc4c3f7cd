/*
 * Gives plain activities the same startup sequence and title bar as the fragment base, plus
 * shortcuts for starting other activities by class. Subclasses call the onCreate(Bundle, int)
 * overload, which runs init, sets up the title and back arrow, then calls buildConvertView,
 * buildListeners and buildData in that order. The title bar's back tap goes through backActivity,
 * which lets backActivityBeAction run before finish. Like the fragment base, it registers for the
 * finish broadcast in onStart and unregisters in onDestroy.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

/**
 * 
 * 
 * @Description: 基础封装
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener ,Constants {

	protected String title = ""; // 标题
	protected TextView tv_title; // 标题名称
	protected boolean isShowBack = true; // 是否显示 返回 图标
	protected boolean isShowTitle = true; // 是否显示 标题栏

	/**
	 * @Title: buildConvertView
	 * @Description: 组装成对象
	 */
	protected abstract void buildConvertView();

	/**
	 * @Title: buildListeners
	 * @Description: 设置监听器
	 */
	protected abstract void buildListeners();

	/**
	 * @Title: buildData
	 * @Description: 组装数据
	 */
	protected abstract void buildData();

	protected void init() {

	}
	
	/**
	 * Subclasses call this from their own onCreate instead of super.onCreate. init runs first so
	 * it can set title, isShowTitle or isShowBack. An empty title leaves the layout's own text in
	 * place. With isShowBack true and isShowTitle false, the arrow is loaded but never attached.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutId) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		init();
		
		if (isShowTitle) {
			tv_title = (TextView) findViewById(R.id.tv_title);
			if (!CommonUtils.isEmpty(title))
				tv_title.setText(title);
		}
		if (isShowBack) {
			Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
			// / 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			if (isShowTitle) {
				// setCompoundDrawables draws with the drawable's current bounds, which is why they
				// were set to the minimum size above; without bounds the arrow has zero size.
				tv_title.setCompoundDrawables(drawable, null, null, null);

				tv_title.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						backActivity();
					}
				});
			}

		}

		// 组装成对象
		buildConvertView();
		// 组装监听器
		buildListeners();
		// 组装数据
		buildData();
	}
	
	/**
	 * @Title: setTopTitle
	 * @Description: 设置标题
	 * @param title
	 */
	public void setTopTitle(String title) {
		// tv_title is only assigned when isShowTitle was true during onCreate; otherwise this call
		// does nothing.
		if (this.tv_title != null)
			this.tv_title.setText(title);
	}
	
	protected void backActivityBeAction() {
	};

	/**
	 * Only the title-bar arrow routes through here. The hardware back key finishes without calling
	 * backActivityBeAction.
	 */
	protected void backActivity() {
		backActivityBeAction();
		finish();
	}

	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	/**
	 * The caller's intent is reused, so its extras reach cls; only its target class is
	 * overwritten.
	 */
	protected void startActivity(Class<?> cls, Intent intent) {
		intent.setClass(this, cls);
		startActivity(intent);

	}

	/**
	 * 跳转页面，可回传返回值
	 * 
	 * @param cls
	 * @param intent
	 * @param requestCode
	 */
	protected void startActivityForResult(Class<?> cls, Intent intent, int requestCode) {
		// The result arrives in onActivityResult with the same requestCode.
		intent.setClass(this, cls);
		startActivityForResult(intent, requestCode);
	}

	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.misavan.xjwifi.finish");
		registerReceiver(broadcastReceiver, intent);
		super.onStart();
	}
	
	

}
