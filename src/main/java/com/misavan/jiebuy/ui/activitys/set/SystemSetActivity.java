/*
 * Runs the system settings screen: four UITableViews and four check boxes, of which only the
 * app_pub box stores anything, writing through HomeManager.setCacheFlag, while buildData sets its
 * first state from hasCachedData. The first account row starts an update check whose answer
 * arrives on updateHandler; other rows open the auth log, about and share screens. The exit button
 * calls the static logout, which clears the stored session, broadcasts the new state, logs out of
 * the chat client, stops NetServer and opens the password login screen.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.servers.NetServer;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.slowjournalism.R;

/**
 * 系统设置
 */
public class SystemSetActivity extends BaseActivity {

	private UITableView accountTable;
	private UITableView hiddenTable;
	private UITableView settingsTable;
	private UITableView aboutTable;
	private Button exitButton;

	private HomeManager systemService = new HomeManager();

	private CheckBox shakeCheck;
	private CheckBox messageCheck;
	private CheckBox ringCheck;
	private CheckBox pubCheck;

	private AppPrefs versionChecker = new AppPrefs();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// title is set before the base onCreate here, rather than in init as on the other screens,
		// so it is already in place when the base setup runs.
		title = getResources().getString(R.string.system_set);
		super.onCreate(savedInstanceState, R.layout.system_set_lay);
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void buildConvertView() {
		exitButton = (Button) findViewById(R.id.bt_login_exit);

		accountTable = (UITableView) findViewById(R.id.uitableview1);
		// The installed version name, read through AppUtils, is passed as the item's second value.
		accountTable.addItem("",
				AppUtils.getVersionName(getApplicationContext()));
		hiddenTable = (UITableView) findViewById(R.id.uitableview2);
		// The second table is hidden and gets no click listener, so none of its rows respond.
		hiddenTable.setVisibility(View.GONE);
		settingsTable = (UITableView) findViewById(R.id.uitableview3);
		aboutTable = (UITableView) findViewById(R.id.uitableview4);

		accountTable.addSection("");
		settingsTable.addSection("");

		accountTable.render();
		settingsTable.render();
		aboutTable.render();

		shakeCheck = (CheckBox) findViewById(R.id.cb_shake);
		messageCheck = (CheckBox) findViewById(R.id.cb_message);
		ringCheck = (CheckBox) findViewById(R.id.cb_ring);
		pubCheck = (CheckBox) findViewById(R.id.cb_app_pub);
	}

	@Override
	protected void buildData() {
		if (systemService.hasCachedData(getApplicationContext())) {
			pubCheck.setChecked(true);
		} else {
			pubCheck.setChecked(false);
		}
	}

	@Override
	protected void buildListeners() {
		exitButton.setOnClickListener(this);

		accountTable.setClickListener(new UITableView.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				// Index 0 starts the update check, index 1 opens AuthLogActivity, and any other
				// index does nothing.
				switch (index) {
				case 0:
					// 检查更新
					systemService.checkUpdate(updateHandler,
							getApplicationContext());
					break;
				case 1:
					// 认证日志
					ActivityNavigator.startActivityOfClass(
							SystemSetActivity.this, AuthLogActivity.class);
					break;
				}
			}
		});

		// Every row of this table opens AboutUsActivity, whatever its index.
		settingsTable.setClickListener(new UITableView.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				// 关于我们
				ActivityNavigator.startActivityOfClass(SystemSetActivity.this,
						AboutUsActivity.class);
			}
		});

		// Every row of this table opens ShareActivity, whatever its index.
		aboutTable.setClickListener(new UITableView.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				// 分享
				ActivityNavigator.startActivityOfClass(SystemSetActivity.this,
						ShareActivity.class);
			}
		});

		shakeCheck.setOnCheckedChangeListener(checkListener);
		messageCheck.setOnCheckedChangeListener(checkListener);
		ringCheck.setOnCheckedChangeListener(checkListener);
		pubCheck.setOnCheckedChangeListener(checkListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login_exit:
			logout(this);
			break;
		}
	}

	/**
	 * 退出登录: the user goes offline and the login screen opens in place of the screen given.
	 * The news settings' log-out button takes the same steps.
	 */
	public static void logout(Activity activity) {
		DataManager userDataStore = new DataManager(activity.getApplicationContext());
		UserInfo user = userDataStore
				.loadCurrentUser(activity.getApplicationContext());
		// The stored user record is kept but loses its online state, password and session id, and
		// it is saved back before the history is cleared.
		user.setOnline(false);
		user.setPassword("");
		user.setSessionId(null);
		userDataStore.saveUserInfo(activity.getApplicationContext(), user);
		userDataStore.clearHistory();

		Intent intent = new Intent();
		intent.setAction("com.misavan.xjwifi.unread");
		// The unread count is read after clearHistory, so listeners receive the total as it stands
		// once the history is gone.
		intent.putExtra("chat_unread", userDataStore.getUnreadTotal());
		activity.sendBroadcast(intent);

		Intent sessionIntent = new Intent();
		// A second broadcast tells listeners that the session id is now empty and the user is
		// offline.
		sessionIntent.setAction("com.misavan.xjwifi.userinfo_process");
		sessionIntent.putExtra("sessionId", "");
		sessionIntent.putExtra("online", false);
		activity.sendBroadcast(sessionIntent);

		String pushTag = new UserBusiness()
				.buildPushTag(activity.getApplicationContext());
		// The two push calls run only when buildPushTag returns a non-empty tag.
		if (!CommonUtils.isEmpty(pushTag)) {
			MiPushClient.c(activity.getApplicationContext(),
					pushTag, null);
			MiPushClient.h(activity.getApplicationContext());
		}

		// 登出
		EMClient.getInstance().logout(false, new EMCallBack() {
			@Override
			public void onSuccess() {
				AuthLogger.debug("---", "");
			}

			@Override
			public void onError(int code, String error) {
				AuthLogger.debug("---", "");
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});

		// NetServer is stopped, then LoginByPwdActivity starts and the given activity finishes, so
		// pressing back does not return to it.
		activity.stopService(new Intent(activity, NetServer.class));

		activity.startActivity(new Intent(activity, LoginByPwdActivity.class));

		activity.finish();
	}

	/**
	 * One listener serves all four boxes and switches on view id; only cb_app_pub has an effect,
	 * storing isChecked through setCacheFlag. Field initializers run at construction, so the
	 * listener exists before buildListeners attaches it, even though it is declared lower down.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_shake:
				break;
			case R.id.cb_message:
				break;
			case R.id.cb_ring:
				break;
			case R.id.cb_app_pub:
				if (isChecked) {
					systemService.setCacheFlag(getApplicationContext(), true);
				} else {
					systemService.setCacheFlag(getApplicationContext(), false);
				}
				break;
			}
		}
	};

	/**
	 * Receives the checkUpdate result on the main thread: for 2000009, an AppPrefs update type of
	 * 0 shows an up-to-date toast, and any other value shows the update dialog; for 2000010, the
	 * new_version string is shown; any other what is ignored.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2000009:
				if (versionChecker.getUpdateType(getApplicationContext()) == 0) {
					CommonUtils
							.showToastIfNotEmpty(getApplicationContext(), "已是最新版本，不需要更新！");
				} else {
					// The dialog is shown only while the activity is not finishing, so it is never
					// attached to a window that is being torn down.
					if (!isFinishing()) {
						systemService.showUpdateDialog(getWindow().getContext(), true);
					}
				}
				break;
			case 2000010:
				CommonUtils.showResourceToast(getApplicationContext(), R.string.new_version);
				break;
			default:
				break;
			}
		}
	};

}
