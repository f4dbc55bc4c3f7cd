/*
 * Hosts a single OrderListFragment showing orders filtered by the type, state and way extras of
 * the launching intent, with a title chosen from state. init2 reads the extras and sets the title.
 * initData then builds the fragment from those values and places it in R.id.content. Activity
 * results are forwarded to the fragment.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

/**
 * @Description: 订单列表详情
 */
public class WaitAppraiseOrderActivity extends AbsFragmentActivity {
	/**
	 * These stay at -1 until init2 reads the intent extras.
	 */
	private int type = -1;

	private int state = -1;

	private int way = -1;
	
	private OrderListFragment orderFragment;
	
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
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// init2 has to have run first, otherwise the fragment gets the -1 defaults. Passing true
		// makes the list load at once.
		orderFragment = OrderListFragment.newInstance(true,type,state,way);
		transaction.replace(R.id.content, orderFragment);
		transaction.commit();
	}

	@Override
	protected void init2() {
		super.init2();
		// Missing extras default to 0, so a bare intent gets the all-orders title. State 4 and any
		// value above 5 fall back to the plain order title.
		type = getIntent().getIntExtra("type", 0);
		state = getIntent().getIntExtra("state", 0);
		way = getIntent().getIntExtra("way", 0);
		switch (state) {
		case 0:
			title = "全部订单";
			break;
		case 1:
			title = "待付款订单";
			break;
		case 2:
			title = "待卖家确认订单";
			break;
		case 3:
			title = "待确认订单";
			break;
		case 5:
			title = "待评价订单";
			break;
		default:
			title = "订单";
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(orderFragment != null){
			// The result is forwarded so the fragment's 9001/9002 check can reload the list after
			// an order detail page returns.
			orderFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}

}
