/*
 * Walks a signed-in user through binding a phone number in two steps on one screen, with every
 * server reply arriving on messageHandler. The first submit checks for an 11-character number and
 * asks UserBusiness to send a code. The 2000001 reply reveals the code and password rows, moves
 * step to 2 and starts a resend countdown. The second submit validates the code and both passwords
 * and calls verifyRegisterCode. Its 0 reply triggers bindPhoneWithPassword for the cached user,
 * and 2000003 closes the screen with result 902. Pressing back instead signs the user out
 * completely.
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.servers.NetServer;
import com.misavan.slowjournalism.R;

public class BindPhoneActivity extends BaseActivity{
	private Button submitButton;
	private EditText phoneEdit;
	/**
	 * Set only when the code-sent reply arrives, from the trimmed phone field, so verification,
	 * binding and resends all use the number the code went to.
	 */
	private String phoneNumber;
	private TextView titleView;
	private TextView rightTitleView;
	private EditText codeEdit;
	private Button codeButton;
	private LinearLayout phoneLayout;
	private LinearLayout codeLayout;
	private UserBusiness presenter;
	private EditText pwd1Edit;
	private EditText pwd2Edit;
	private DataManager userInfoDao;
	private LoadingDialog loadingDialog;
	private ResendCountdown countdownTask;
	private String password;
	private LinearLayout pwd1Layout;
	private LinearLayout pwd2Layout;
	/**
	 * 1 while the phone number is being entered, 2 while the code and passwords are entered; only
	 * the 2000001 reply moves it to 2, and a successful bind sets it back to 1.
	 */
	private int step=1;
	/**
	 * Read from the "isresult" extra; when true, the 902 result also carries the bound number
	 * under "newPhone".
	 */
	private boolean returnWithResult=false;
	
	/**
	 * Runs only as a Runnable posted on messageHandler, so every tick runs on the main thread and
	 * may touch codeButton directly.
	 */
	class ResendCountdown extends Thread {
		private int secondsLeft = 60;

		@Override
		public void run() {
			// Reposting before the check matters: on the last tick resetCodeButton removes this
			// very callback, cancelling the repost just queued. Starting from 60, the first run
			// shows 59 and each later run one less, and the run that finds 1 resets the button,
			// about 59 seconds after the start.
			messageHandler.postDelayed(this, 1000);
			if (secondsLeft == 1) {
				resetCodeButton();
			} else {
				secondsLeft--;
				codeButton.setText(secondsLeft + " 秒");
			}
		}
	}
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// -1 and -2 are both failure replies: close the dialog if one exists and toast the
			// message carried in msg.obj.
			case -1:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			// 0 is the verifyRegisterCode success; password was stored in onClick just before that
			// call, and the user id comes from the cached current user.
			case 0:
				presenter.bindPhoneWithPassword(messageHandler, phoneNumber,
						userInfoDao.loadCurrentUser(getApplicationContext()).getId(), password,getApplicationContext());
				break;
			// 2000003 is the bind success; result 902 goes back to the caller either way, with the
			// new number attached only when returnWithResult is set.
			case 2000003:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				step=1;
				if (returnWithResult) {
					Intent data = new Intent();
					data.putExtra("newPhone", phoneNumber);
					setResult(902, data);
					finish();
				} else {
					setResult(902);
					finish();
				}
				break;
			// 2000001 is the code-sent reply: switch the form to its second step and lock the code
			// button behind the countdown.
			case 2000001:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "发送成功");
				phoneLayout.setVisibility(View.GONE);
				codeLayout.setVisibility(View.VISIBLE);
				pwd1Layout.setVisibility(View.VISIBLE);
				pwd2Layout.setVisibility(View.VISIBLE);
				submitButton.setText("完成绑定");
				step=2;
				phoneNumber=phoneEdit.getText().toString().trim();
				startCountdown();
				break;
			case -2:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};
	
	private void resetCodeButton() {
		// Removing the pending callback is what stops the countdown; the button is enabled again
		// only here.
		messageHandler.removeCallbacks(countdownTask);
		codeButton.setText("重新发送");
		codeButton.setEnabled(true);
	}
	private void startCountdown() {
		// Cancels any countdown still queued, so sending a code again never runs two countdowns on
		// the button at once.
		messageHandler.removeCallbacks(countdownTask);
		countdownTask = new ResendCountdown();
		messageHandler.post(countdownTask);
		codeButton.setEnabled(false);
	}
	
	@Override
	protected void buildConvertView() {
		titleView=(TextView) findViewById(R.id.tv_title);
		rightTitleView=(TextView) findViewById(R.id.tv_tittle_right);
		phoneLayout=(LinearLayout) findViewById(R.id.lin_phone);
		codeLayout=(LinearLayout) findViewById(R.id.lin_code);
		pwd1Layout=(LinearLayout) findViewById(R.id.lin_pwd1);
		pwd2Layout=(LinearLayout) findViewById(R.id.lin_pwd2);
		submitButton = (Button) findViewById(R.id.btn_submit);
		phoneEdit=(EditText) findViewById(R.id.et_phone);
		codeButton=(Button) findViewById(R.id.btn_code);
		pwd1Edit=(EditText) findViewById(R.id.et_pwd1);
		pwd2Edit=(EditText) findViewById(R.id.et_pwd2);
		codeEdit=(EditText) findViewById(R.id.et_code);
	}

	@Override
	protected void buildData() {
		
	}

	@Override
	protected void buildListeners() {
		titleView.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		presenter=new UserBusiness();
		userInfoDao=new DataManager(getApplicationContext());
		// The extras are optional; without them the result carries no number and isShowBack keeps
		// its value from BaseActivity.
		if (getIntent().getExtras()!=null) {
			returnWithResult=getIntent().getExtras().getBoolean("isresult",false);
			isShowBack=getIntent().getExtras().getBoolean("isShowBack",false);
		}
		isShowTitle=true;
		title="绑定手机";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tittle_right:
			finish();
			break;
		case R.id.tv_title:
			if (isShowBack) {
				finish();
			}
			break;
		case R.id.btn_code:
			// The code button can be pressed only after step 2 has set phoneNumber, because it
			// stays disabled until the first countdown ends.
			presenter.sendResetCode(messageHandler, phoneNumber,getApplicationContext());
			break;
		case R.id.btn_submit:
			if (step==1) {
				// The trimmed length must be exactly 11; no other check is made on the characters.
				if (phoneEdit.getText().toString().trim().length()==11) {
					presenter.sendResetCode(messageHandler, phoneEdit.getText().toString().trim(),getApplicationContext());
				}else {
					CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请输入正确的手机号码");
				}
			}
			if (step==2) {
				if(CommonUtils.isEmpty(codeEdit.getText().toString())){
					CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请输入验证码");
					return;
				}
				// Length is checked on the raw text but equality on the trimmed text, so "12345 "
				// passes the length check and then compares as "12345".
				if (pwd1Edit.getText().toString().length()<6||pwd2Edit.getText().toString().length()<6) {
					CommonUtils.showToastIfNotEmpty(getApplicationContext(), "密码长度至少六位数");
					return;
				}
				if(!pwd1Edit.getText().toString().trim().equals(pwd2Edit.getText().toString().trim())){
					CommonUtils.showToastIfNotEmpty(getApplicationContext(), "两次输入的密码不一致");
					return;
				}
				// The dialog exists only from this point, which is why every dismiss branch first
				// checks it for null.
				loadingDialog=new LoadingDialog(this, "请稍后......");
				this.password=pwd1Edit.getText().toString().trim();
				presenter.verifyRegisterCode(messageHandler, phoneNumber, codeEdit.getText().toString());
			}
			break;
		default:
			break;

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.bindphone_lay);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued countdown ticks and pending replies, so nothing touches this activity's
		// views after it is destroyed.
		messageHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back means giving up on binding: the cached user is marked offline with password and
		// session cleared, listeners are told by broadcast, and the push tag, long connection and
		// chat login are all torn down.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请绑定手机号");
			UserInfo user=userInfoDao.loadCurrentUser(getApplicationContext());
			user.setOnline(false);
			user.setPassword("");
			user.setSessionId(null);
			userInfoDao.saveUserInfo(getApplicationContext(), user);
			//清除历史对象
			userInfoDao.clearHistory();
			//发送未读消息数量udpate命令通知
			Intent intent_msg=new Intent();
			intent_msg.setAction("com.misavan.xjwifi.unread");
			intent_msg.putExtra("chat_unread", userInfoDao.getUnreadTotal());
			sendBroadcast(intent_msg);
			//更新登录状态通知
			Intent intent=new Intent();
			intent.setAction("com.misavan.xjwifi.userinfo_process");
			intent.putExtra("sessionId", "");
			intent.putExtra("online", false);
			sendBroadcast(intent);
			//清空云推送用户标签
			String tag=presenter.buildPushTag(getApplicationContext());
			// The push calls run only when buildPushTag yields a non-empty tag.
			if (!CommonUtils.isEmpty(tag)) {
				com.xiaomi.mipush.sdk.b_2.c(getApplicationContext(), tag, null);
				com.xiaomi.mipush.sdk.b_2.h(getApplicationContext());
			}
			//停止长连接
			   stopService(new Intent(this, NetServer.class));
			   //退出HuanXin
			   EMClient.getInstance().logout(true);
		}
		// Every key, back included, still reaches the base handling after the sign-out steps.
		return super.onKeyDown(keyCode,event);
	}
	
}
