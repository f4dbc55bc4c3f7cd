/*
 * Screen titled 我收藏的店铺 that puts one ShopCollectFragment into R.id.content. Its life is bracketed
 * by a ShareSDK start and stop, and its other hooks are empty.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

@SuppressLint("ValidFragment")
public class ShopCollectActivity extends AbsFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);

		ShareSDK.initSDK(this);
	}

	@Override
	protected void init2() {
		super.init2();

		title = "我收藏的店铺";
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void bindListeners() {
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initData() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// replace removes any fragment already in the container before adding the new one.
		trans.replace(R.id.content, new ShopCollectFragment());
		trans.commit();
	}

	@Override
	protected void onDestroy() {
		// The SDK is stopped before the superclass finishes destroying the activity, pairing with
		// the initSDK call in onCreate.
		ShareSDK.stopSDK(this);
		
		super.onDestroy();
	}
}
