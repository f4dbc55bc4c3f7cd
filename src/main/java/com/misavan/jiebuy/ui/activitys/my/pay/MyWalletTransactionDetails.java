/*
 * Shows the wallet transaction list inside this screen's content frame and lets the user filter it
 * from the right-hand menu text. initViews finds the menu text and content frame. bindListeners
 * and loadData then use those views, so they depend on initViews having run first. initData places
 * a WalletInfoListFragment into the frame. A click on the menu text opens one lazily built filter
 * popup, and the tab chosen there reloads that fragment through reloadWithFilter.
 */
package com.misavan.jiebuy.ui.activitys.my.pay;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.popup.WalletScreenPopup;
import com.misavan.jiebuy.ui.activitys.my.pay.wallet.WalletInfoListFragment;
import com.misavan.slowjournalism.R;

/**
 * 交易明细
 *
 */
public class MyWalletTransactionDetails extends AbsFragmentActivity implements View.OnClickListener {

	private TextView rightMenuText;// 筛选
	private FrameLayout contentFrame;

	/**
	 * Built on the first filter click and kept, so later clicks reuse the same popup and its
	 * listener.
	 */
	private WalletScreenPopup filterPopup;// 筛选框

	private WalletInfoListFragment transactionFragment;// 交易明细相关

	/**
	 * UI
	 */
	@Override
	protected void initViews() {
		rightMenuText = (TextView) findViewById(R.id.menu_right_text);

		contentFrame = (FrameLayout) findViewById(R.id.content);

	}

	/**
	 * 绑定监听
	 */
	@Override
	protected void bindListeners() {
		rightMenuText.setOnClickListener(this);

	}

	/**
	 * 设置视图初始状态
	 */
	@Override
	protected void loadData() {
		rightMenuText.setVisibility(View.VISIBLE);
		rightMenuText.setText("筛选");


		// Starts the frame's foreground drawable fully transparent (alpha 0); the layout must give
		// the frame a foreground, since getForeground would otherwise return null.
		contentFrame.getForeground().setAlpha(0);


	}

	@Override
	protected void initData() {// 定义交易明细的fragment
		transactionFragment = new WalletInfoListFragment();
		FragmentManager fMgr = getSupportFragmentManager();
		FragmentTransaction fxn = fMgr.beginTransaction();
		// replace swaps out any fragment already in the content frame, so the frame only ever
		// holds this list.
		fxn.replace(R.id.content, transactionFragment);
		fxn.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//筛选
			case R.id.menu_right_text:
				// The listener captures transactionFragment, so initData must have created it
				// before a tab is picked.
				if (filterPopup == null) {
					filterPopup = new WalletScreenPopup(this, new WalletScreenPopup.OnTabSelectedListener() {

						@Override
						public void onTabSelected(int tabId) {
							// 按所选筛选项重新加载列表
							switch (tabId) {
								// Each tab id maps to a filter string, and every tab passes 0 as
								// the second argument; tab 2 sends two codes joined by a comma,
								// and unknown tab ids reload nothing.
								case 0:
									transactionFragment.reloadWithFilter("0", 0);
									break;
								case 1:
									transactionFragment.reloadWithFilter("1", 0);
									break;
								case 2:
									transactionFragment.reloadWithFilter("6,7", 0);
									break;
								case 3:
									transactionFragment.reloadWithFilter("3", 0);
									break;
								case 4:
									transactionFragment.reloadWithFilter("2", 0);
									break;
								default:
									break;
							}

						}
					});
				}
				filterPopup.show(rightMenuText, contentFrame);
				break;

			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "交易明细";
		super.setupActivity(savedInstanceState, R.layout.activity_wallet_framelay);
	}

}
