/*
 * Wallet screen that shows the user's balance and table rows leading to top-up, pay password
 * settings and a map screen. On each resume, refreshBalance first shows the cached purse balance
 * when the cached user has one. It then asks the server, and the reply in balanceHandler
 * overwrites the text with a two-decimal value. Tapping the details layout opens the transaction
 * details screen.
 */
package com.misavan.jiebuy.ui.activitys.my.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.map.HomeMapActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

	private TextView balanceText;
	private DataManager userInfoManager;
	private UITableView topUpTable, passwordTable, mapTable;

	private View walletDetailsLayout;

	private UserBusiness walletService = new UserBusiness();

	private Handler balanceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The balance is read from the data bundle and falls back to 0 when missing. On -1 the
			// error text is shown instead.
			case 0:
				Bundle data = msg.getData();
				double balance = data.getDouble("balance", 0);
				balanceText.setText("" + NumberUtils.formatTwoDecimals(balance));
				break;
			case -1:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void buildConvertView() {
		walletDetailsLayout = (LinearLayout) findViewById(R.id.ll_wallet_details);
		balanceText = (TextView) findViewById(R.id.tv_audiorec_result);
		topUpTable = (UITableView) this.findViewById(R.id.uitableview0);
		topUpTable.setTitle("");
		topUpTable.build();
		passwordTable = (UITableView) this.findViewById(R.id.uitableview1);
		passwordTable.setTitle("");
		passwordTable.build();
		mapTable = (UITableView) this.findViewById(R.id.uitableview2);
		mapTable.setTitle("");
		mapTable.build();
	}

	@Override
	protected void buildData() {
	}

	@Override
	protected void buildListeners() {
		walletDetailsLayout.setOnClickListener(this);
		topUpTable.setClickListener(new UITableView.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				// Only row 0 opens top-up. It passes order type 5 and an order name, which
				// MyTopUpActivity reads in buildData and shows as its title.
				if (index == 0) {
					Intent intent = new Intent();
					intent.putExtra("orderType", 5);
					intent.putExtra("orderName", "");
					startActivity(MyTopUpActivity.class, intent);
				}
			}
		});
		passwordTable.setClickListener(new UITableView.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				startActivity(MyPasswordSetActivity.class);
			}
		});
		mapTable.setClickListener(new UITableView.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				startActivity(HomeMapActivity.class);
			}
		});
	}

	private void refreshBalance() {
		UserInfo userInfo = userInfoManager.loadCurrentUser(getApplicationContext());
		// The cached value is shown only when the user has a purse and that purse is non-null. The
		// server request is sent in either case.
		if (userInfo.isHasPurse()) {
			UserPurse userPurse = userInfo.getUserPurse();
			if (userPurse != null) {
				balanceText.setText("" + NumberUtils.formatTwoDecimals(userPurse.getBalance()));
			}
		}
		walletService.fetchPurseBalance(balanceHandler, getApplicationContext());
	}

	@Override
	protected void init() {
		userInfoManager = new DataManager(getApplicationContext());
		title = getResources().getString(R.string.my_wallet);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.my_wallet_lay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_wallet_details:
			startActivity(MyWalletTransactionDetails.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending balance messages so that a late reply does not update the views after
		// destroy.
		balanceHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than once at creation updates the balance each time the user
		// returns, such as from top-up.
		refreshBalance();
	}
}
