/*
 * Recovers a password by phone: with an 11-character number entered, either send button calls
 * UserBusiness.sendVerifyCode for an SMS code (type 0), and the voice link calls it for a voice
 * code (type 1), with a loading dialog shown meanwhile. Replies arrive on codeHandler or
 * voiceHandler. A successful SMS send reveals the code field and submit button and starts a
 * 60-second resend countdown, after which the voice option appears. Submitting goes through
 * bindAccount, and the verified reply opens SetNewPasswordActivity with the phone number and
 * closes this screen.
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

/**
 * 找回密码界面。
 */
public class PassWordActivity extends BaseActivity {

	private LinearLayout codeLayout;
	private Button getCodeButton; // 获取验证码
	private Button sendMsgButton; // 发送验证码
	private Button submitButton;// 提交验证码
	private EditText phoneEdit; // 手机号
	private EditText codeEdit; // 输入验证码

	private RelativeLayout voiceLayout;

	private TextView voiceTextView;

	private UserBusiness presenter;

	private Dialog dialog;// loading画面

	/**
	 * Created once by the first showLoading; dialog holds its inner Dialog, which later calls show
	 * again.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Refreshed and trimmed on each send tap. Submit reads this field, not the box, so the code is
	 * bound to the number it was last sent to.
	 */
	private String phoneNumber = "";

	@Override
	protected void buildConvertView() {
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		codeLayout = (LinearLayout) findViewById(R.id.lin_code);
		codeEdit = (EditText) findViewById(R.id.et_code);
		getCodeButton = (Button) findViewById(R.id.btn_code);
		sendMsgButton = (Button) findViewById(R.id.btn_sendMsg);
		voiceLayout = (RelativeLayout) findViewById(R.id.relay_voice);
		voiceTextView = (TextView) findViewById(R.id.tv_voice);
		submitButton = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void buildData() {
		voiceTextView.setText(Html
				.fromHtml("没收到验证短信？点击获取<font color=#0E9EC0><big>电话语音验证码</big></font>"));
		codeLayout.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
	}

	@Override
	protected void buildListeners() {
		sendMsgButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		voiceTextView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		isShowTitle = true;
		isShowBack = true;
		title = "找回密码";
		presenter = new UserBusiness();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_code: // 获取验证码
			phoneNumber = phoneEdit.getText().toString().trim();
			// Trimming first means surrounding spaces neither count toward the 11 characters nor
			// reach the request.
			if(!CommonUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
				sendCode(codeHandler, phoneNumber, 0);
			} else {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请输入正确的手机号码。");
			}
			break;
		case R.id.btn_sendMsg: // 发送验证码
			phoneNumber = phoneEdit.getText().toString().trim();
			if(!CommonUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
				// Same request as btn_code. showCodeInput hides this button after the first
				// success, leaving btn_code for resends.
				sendCode(codeHandler, phoneNumber, 0);
			} else {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请输入正确的手机号码。");
			}
			break;

		case R.id.tv_voice: // 获取语音验证码
			phoneNumber = phoneEdit.getText().toString().trim();
			if(!CommonUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
				sendCode(voiceHandler, phoneNumber, 1);
			} else {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请输入正确的手机号码。");
			}
			break;

		case R.id.btn_submit:// 提交验证码
			String code = codeEdit.getText().toString().trim();
			if(!CommonUtils.isEmpty(code)) {
				// Uses phoneNumber from the last send tap, even if the box has changed since.
				presenter.bindAccount(codeHandler, phoneNumber, code);
				showLoading();
			} else {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "验证码不能为空。");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.findpassword_lay);
	}

	/**
	 * The first call builds the wrapper and keeps its Dialog, and later calls show that same
	 * Dialog again instead of creating another.
	 */
	private void showLoading() {
		if(dialog == null) {
			loadingDialog = new LoadingDialog(this, "正在发送,请稍微。");
			dialog = loadingDialog.getDialog();
		} else {
			dialog.show();
		}
	}

	private Handler codeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case -1:
				// 失败
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			// Starting resendTimer disables btn_code for the next 60 seconds.
			case 0:// 发送验证码成功
				// 发送了验证码，需要输入详细的信息。
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "发送成功");
				showCodeInput();
				resendTimer.start();
				break;
			case 2000003:// 验证成功
				dismissLoading();
				Intent intent = new Intent();
				intent.putExtra("phone", phoneNumber);
				startActivity(SetNewPasswordActivity.class, intent);
				// Finishing here means going back from the new-password screen skips this one.
				finish();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Handles replies to voice sends only; on success voiceTimer locks the voice row for 60
	 * seconds.
	 */
	private Handler voiceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case -1:
				// 失败
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			case 0:// 发送验证码成功
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "已发送语音验证码，请耐心等待。");
				voiceTimer.start();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * The handler chooses where the reply lands, and vtype is 0 for the SMS buttons and 1 for the
	 * voice link.
	 */
	private void sendCode(Handler handler, String phone, int vtype) {
		presenter.sendVerifyCode(handler, this, phone, vtype);
		showLoading();
	}

	/**
	 * Both are checked because either the kept inner Dialog or the wrapper may be the one on
	 * screen.
	 */
	private void dismissLoading() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Each change happens only when the view is not already in the target state, so repeated sends
	 * leave the layout unchanged.
	 */
	private void showCodeInput() {
		if(!codeLayout.isShown()) {
			codeLayout.setVisibility(View.VISIBLE);
		}
		if(sendMsgButton.isShown()) {
			sendMsgButton.setVisibility(View.GONE);
		}
		if(!submitButton.isShown()) {
			submitButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending replies so a late reply cannot touch views or start activities after
		// destruction.
		codeHandler.removeCallbacksAndMessages(null);
		voiceHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows whole seconds left on btn_code; for example, 42,700 ms gives "42秒". onFinish
	 * re-enables the button, relabels it, and reveals the voice row that buildData hid.
	 */
	private CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onFinish() {

			getCodeButton.setEnabled(true);
			getCodeButton.setText("重新发送");
			if(!voiceLayout.isShown()) {
				voiceLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

			if(getCodeButton.isEnabled()) {
				getCodeButton.setEnabled(false);
			}
			String s = millisUntilFinished / 1000 + "秒";
			getCodeButton.setText(s);
		}
	};

	/**
	 * Disables both the row and its text so the voice request cannot be repeated during the wait.
	 * The isEnabled check makes that happen on the first tick only. onFinish restores the original
	 * prompt.
	 */
	private CountDownTimer voiceTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onFinish() {

			voiceLayout.setEnabled(true);
			voiceTextView.setEnabled(true);
			voiceTextView.setText(Html
					.fromHtml("没收到验证短信？点击获取<font color=#0E9EC0><big>电话语音验证码</big></font>"));
			if(!voiceLayout.isShown()) {
				voiceLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

			if(voiceLayout.isEnabled()) {
				voiceLayout.setEnabled(false);
				voiceTextView.setEnabled(false);
			}
			String s = "<font color=#cccccc>即将拨通您的电话，请耐心等待不超过" + millisUntilFinished / 1000 + "秒</font>";
			voiceTextView.setText(Html.fromHtml(s));
		}
	};
}
