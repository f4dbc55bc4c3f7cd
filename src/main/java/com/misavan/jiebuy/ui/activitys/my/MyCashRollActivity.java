/*
 * Shows the user's cash-coupon balance and opens the coupon history on tap. buildData requests the
 * balance. On what 0, balanceHandler writes it into cashRollResultView with a yuan sign and two
 * decimals; on -1 it shows the returned message.
 */
package com.misavan.jiebuy.ui.activitys.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

/**
 * 我的现金券
 */
public class MyCashRollActivity extends BaseActivity {
	//现金券的布局布局画面
	private LinearLayout cashRollLayout;
	private TextView	cashRollResultView;
	//查询现金券的业务对象
	private UserBusiness presenter=new UserBusiness();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "我的现金券";
		super.onCreate(savedInstanceState, R.layout.my_cash_roll_lay);
	}
	
	@SuppressLint("HandlerLeak") 
	public Handler balanceHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj must be a numeric string here: a null obj or non-numeric text throws
				// instead of updating the view.
				cashRollResultView.setText("\u00a5"+NumberUtils.formatTwoDecimals(Double.parseDouble(msg.obj.toString())));
				break;
			
			case -1:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),String.valueOf(msg.obj));
				break;
			}
		}

		
	
	};

	@Override
	protected void buildConvertView() {
		cashRollLayout = (LinearLayout) findViewById(R.id.my_cash_roll_lay);
		cashRollResultView=(TextView) findViewById(R.id.tv_cashroll_result);
	}
	
	@Override
	protected void buildData() {
		//查询余额
		presenter.fetchBalance(balanceHandler, getApplicationContext());
	}
	
	@Override
	protected void buildListeners() {
		// The whole balance row is the tap target; onClick opens MyCashRollListActivity.
		cashRollLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.my_cash_roll_lay:
			startActivity(MyCashRollListActivity.class);
			break;
		}
	}

	

}
