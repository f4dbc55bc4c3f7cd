/*
 * Shop map screen on BaseActivity whose view, data, listener and click hooks are all empty, so it
 * adds no behavior of its own.
 */
package com.misavan.jiebuy.ui.activitys.location;

import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;

/**
 * 店铺地图
 *
 */
public class ShopMapActivity extends BaseActivity {

	@Override
	protected void buildConvertView() {

	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void buildListeners() {

	}

	@Override
	public void onClick(View v) {

	}
}
