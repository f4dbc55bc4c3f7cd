/*
 * Runs phone-number registration in two steps: the first tap on the register button fetches a
 * secret key, signs the phone number with it, requests an SMS code and reveals the code field, and
 * a later tap sends the typed code for verification. On success it opens RegistPasswordActivity
 * with the phone and the forced-logoff flag. Each UserBusiness call answers on one of the
 * Handlers, whose message codes drive the loading dialog, toasts and view changes. SMS resends are
 * throttled by a self-reposting countdown on codeHandler, and voice codes by a 60-second
 * CountDownTimer. The voiceCodeRequested flag decides which of the two a successful send starts.
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.SecretKeyInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.slowjournalism.R;

public class NewRegisterActivity extends BaseActivity {
	private EditText phoneEdit;
	private Button registButton;
	private LinearLayout codeLayout;
	private Button getCodeButton;
	private EditText codeEdit;
	private TextView loginLink;
	private TextView protocolTextView;
	private LinearLayout loginLayout;
	private TextView voiceCodeTextView;

	private UserBusiness presenter = new UserBusiness();

	/**
	 * Set from the edit box only when the box holds exactly 11 characters, and read by the signing
	 * and verify steps instead of the box. The voice-code tap reads it without setting it, so that
	 * tap uses whatever the last valid register or get-code tap stored.
	 */
	private String phoneNumber;

	/**
	 * Never started as a thread: it is posted to codeHandler as a Runnable, so run executes on the
	 * main thread and may touch the button. Each run schedules itself one second later before
	 * checking the count, so even the last run reposts, and only resetGetCodeButton's
	 * removeCallbacks ends the chain.
	 */
	class CodeCountdownThread extends Thread {

		/**
		 * Traced from 60: the first run happens at once and shows "59 秒", each later run one
		 * second apart lowers it, the 59th run shows "1 秒", and the 60th sees 1 and resets, about
		 * 59 seconds after the start.
		 */
		private int secondsLeft = 60;

		@Override
		public void run() {
			codeHandler.postDelayed(this, 1000);
			if(secondsLeft == 1) {
				resetGetCodeButton();
			} else {
				secondsLeft--;
				getCodeButton.setText(secondsLeft + " 秒");
			}
		}
	}

	/**
	 * removeCallbacks matches the pending Runnable by identity, so the old countdown's tick must
	 * be removed before the field is replaced; otherwise two countdowns would tick together.
	 * Clearing canResend makes the get-code button ignore taps until the reset.
	 */
	private void startCountdown() {
		codeHandler.removeCallbacks(countdownThread);
		canResend = false;
		countdownThread = new CodeCountdownThread();
		codeHandler.post(countdownThread);
	}

	/**
	 * Signature is the MD5 of phone + key[14..24) + "ZS" + key[7..23) + server time. A null key
	 * or one shorter than 24 characters adds nothing.
	 */
	private String buildSign(String phone, String secretKey, long serverTime) {
		String key = "";
		String key2 = "";

		// The larger end index is 24, so this single length check covers both slices.
		if(secretKey != null && secretKey.length() >= 24) {
			key = secretKey.substring(14, 24);
			key2 = secretKey.substring(7, 23);
		}

		return Md5Utils.md5(phone + key + "ZS" + key2 + serverTime);
	}

	/**
	 * Receives the replies of requestAuthCode and verifyCode and also runs the countdown Runnable.
	 * It is built with the no-argument Handler constructor, so it belongs to the looper of the
	 * thread that creates the activity.
	 */
	private Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case -1:
				// 发送失败
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;

			case 2000003:
				// 验证成功
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Passes on the forcedLogoff value read in init. This activity is not finished
				// here.
				Intent intent = new Intent();
				intent.putExtra("phone", phoneNumber);
				intent.putExtra("isForcedlogoff", forcedLogoff);

				startActivity(RegistPasswordActivity.class, intent);
				break;

			case 2000001:
				// 发送验证码成功
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Once the code layout is shown, the next register tap in onClick takes the verify
				// branch instead of sending again.
				codeLayout.setVisibility(View.VISIBLE);
				registButton.setText("注册");
				// After a voice request, resendTimer drives the voice label and the SMS countdown
				// is left alone. Otherwise the countdown restarts from 60, even if the get-code
				// tap already started one, so the wait counts from the confirmed send.
				if(voiceCodeRequested) {
					resendTimer.start();
				} else {
					startCountdown();
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "发送成功");
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Second step of an SMS send. Message 0 carries the SecretKeyInfo from fetchSecretKey, which
	 * is turned into a signature for requestAuthCode with type 0, and the reply goes to
	 * codeHandler. Message -1 dismisses the dialog and shows the error text.
	 */
	private Handler sendCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				String secretKey = "";
				long serverTime = 0L;

				SecretKeyInfo keyInfo = (SecretKeyInfo) msg.obj;
				// A null key stays an empty string, which buildSign's length check treats like any
				// key shorter than 24.
				if(keyInfo.getSecretKey() != null) {
					secretKey = keyInfo.getSecretKey();
				}
				if(keyInfo.getServerTime() != 0) {
					serverTime = keyInfo.getServerTime();
				}

				String sign = buildSign(phoneNumber, secretKey, serverTime);

				presenter.requestAuthCode(codeHandler, phoneNumber, sign, serverTime, 0);
				break;

			case -1:
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;

			default:
				break;
			}
		}
	};

	private Handler silentSendCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				String secretKey = "";
				long serverTime = 0L;

				SecretKeyInfo keyInfo = (SecretKeyInfo) msg.obj;
				if(keyInfo.getSecretKey() != null) {
					secretKey = keyInfo.getSecretKey();
				}
				if(keyInfo.getServerTime() != 0) {
					serverTime = keyInfo.getServerTime();
				}

				String sign = buildSign(phoneNumber, secretKey, serverTime);

				presenter.requestAuthCode(null, phoneNumber, sign, serverTime, 0);
				break;

			case -1:
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Same signing as sendCodeHandler, but it asks requestAuthCode for type 1. It is reached only
	 * through the voice-code tap.
	 */
	private Handler voiceCodeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				String secretKey = "";
				long serverTime = 0L;

				SecretKeyInfo keyInfo = (SecretKeyInfo) msg.obj;
				if(keyInfo.getSecretKey() != null) {
					secretKey = keyInfo.getSecretKey();
				}
				if(keyInfo.getServerTime() != 0) {
					serverTime = keyInfo.getServerTime();
				}

				String sign = buildSign(phoneNumber, secretKey, serverTime);

				presenter.requestAuthCode(codeHandler, phoneNumber, sign, serverTime, 1);
				break;

			case -1:
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The flag picks the handler that receives the secret key. True uses sendCodeHandler, whose
	 * request replies to codeHandler; false uses the handler that passes null as the reply target.
	 */
	private void sendCode(boolean waitForSend) {
		if(waitForSend) {
			presenter.fetchSecretKey(sendCodeHandler, this.getApplicationContext());
		} else {
			presenter.fetchSecretKey(silentSendCodeHandler, this.getApplicationContext());
		}
	}

	private CodeCountdownThread countdownThread;
	/**
	 * Starts false, so the get-code button does nothing until a countdown has run out and
	 * resetGetCodeButton sets it to true.
	 */
	private boolean canResend;
	/**
	 * Replaced on every register tap, so the handlers dismiss only the newest dialog.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Ends the SMS countdown. Removing callbacks cancels the tick that run has just posted. It
	 * then hides the login row and shows the voice-code link that buildData hid at start.
	 */
	private void resetGetCodeButton() {
		canResend = true;
		codeHandler.removeCallbacks(countdownThread);
		getCodeButton.setText(getResources().getString(R.string.re_again_get_code));
		if(loginLayout.isShown()) {
			loginLayout.setVisibility(View.GONE);
		}
		if(!voiceCodeTextView.isShown()) {
			voiceCodeTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finishes the screen when a broadcast with the action registered in onStart arrives.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	private boolean forcedLogoff = false;
	/**
	 * Counts 60 seconds in 1-second ticks while a voice call is pending. For example, with 45,300
	 * ms left the label shows 45. Disabling the label stops repeat voice requests. onFinish
	 * restores the prompt and clears voiceCodeRequested, so the next successful send restarts the
	 * SMS countdown instead.
	 */
	private CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onFinish() {
			voiceCodeTextView.setEnabled(true);
			voiceCodeTextView.setText(Html
					.fromHtml("没收到验证短信？点击获取<font color=#0E9EC0><big>电话语音验证码</big></font>"));
			if(!voiceCodeTextView.isShown()) {
				voiceCodeTextView.setVisibility(View.VISIBLE);
			}
			voiceCodeRequested = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(voiceCodeTextView.isEnabled()) {
				voiceCodeTextView.setEnabled(false);
			}
			String s = "<font color=#cccccc>即将拨通您的电话，请耐心等待不超过" + millisUntilFinished / 1000 + "秒</font>";
			voiceCodeTextView.setText(Html.fromHtml(s));
		}
	};
	private boolean voiceCodeRequested = false;

	@Override
	protected void buildConvertView() {
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		registButton = (Button) findViewById(R.id.bt_regist);
		codeLayout = (LinearLayout) findViewById(R.id.lin_code);
		getCodeButton = (Button) findViewById(R.id.bt_ag_code);
		codeEdit = (EditText) findViewById(R.id.et_code);
		loginLink = (TextView) findViewById(R.id.tv_login);
		protocolTextView = (TextView) findViewById(R.id.tv_userprotocol);
		loginLayout = (LinearLayout) findViewById(R.id.lin_login);
		voiceCodeTextView = (TextView) findViewById(R.id.tv_voice);
	}

	@Override
	protected void buildData() {
		voiceCodeTextView.setText(Html
				.fromHtml("没收到验证短信？点击获取<font color=#0E9EC0><big>电话语音验证码</big></font>"));
		voiceCodeTextView.setVisibility(View.GONE);
	}

	@Override
	protected void buildListeners() {
		registButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		loginLink.setOnClickListener(this);
		protocolTextView.setOnClickListener(this);
		voiceCodeTextView.setOnClickListener(this);
	}

	@Override
	protected void init() {
		isShowBack = true;
		isShowTitle = true;
		title = "注册";

		// Defaults to false when the launching intent has no such extra.
		forcedLogoff = this.getIntent().getBooleanExtra("isForcedlogoff", false);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bt_regist:
			// Only the length is checked; the characters are not checked to be digits.
			if(phoneEdit.getText().toString().length() == 11) {
				phoneNumber = phoneEdit.getText().toString();
				if(codeLayout.isShown()) {
					if(codeEdit.getText().toString().length() == 0) {
						CommonUtils.showToastIfNotEmpty(this.getApplicationContext(), "请输入验证码");
						return;
					}

					// Created before the request, so the handlers' dismiss calls have a dialog to
					// close.
					loadingDialog = new LoadingDialog(getWindow().getContext(), "请稍候......");

					presenter.verifyCode(codeHandler, phoneNumber, codeEdit.getText().toString());
				} else {
					// 如果没有显示，可能是第一次点击
					loadingDialog = new LoadingDialog(getWindow().getContext(), "请稍候......");

					sendCode(true);
				}
			} else {
				CommonUtils.showToastIfNotEmpty(this.getApplicationContext(), "请输入正确的手机号码");
			}
			break;
		case R.id.bt_ag_code:
			if(phoneEdit.getText().toString().length() == 11) {
				// While a countdown runs, taps are ignored without a toast.
				if(canResend) {
					phoneNumber = phoneEdit.getText().toString();
					startCountdown();
					sendCode(true);
				}
			} else {
				CommonUtils.showToastIfNotEmpty(this.getApplicationContext(), "请输入正确的手机号码");
			}
			break;
		case R.id.tv_userprotocol:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://203.0.113.10:8080/app/about/userprotocol.html");
			bundle.putString("title", "用户注册协议");
			intent.putExtras(bundle);
			ActivityNavigator.startActivityWithIntent(this, WebViewActivity.class, intent);
			break;
		case R.id.tv_login:
			finish();
			break;
		case R.id.tv_voice:
			// The flag is set after the fetch is issued, and codeHandler reads it when the send
			// succeeds.
			presenter.fetchSecretKey(voiceCodeHandler, this.getApplicationContext());
			voiceCodeRequested = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_regist_new);
	}

	@Override
	protected void onDestroy() {
		// Clears queued replies and pending countdown ticks on all four handlers so nothing
		// touches the views after destruction.
		sendCodeHandler.removeCallbacksAndMessages(null);
		silentSendCodeHandler.removeCallbacksAndMessages(null);
		voiceCodeHandler.removeCallbacksAndMessages(null);
		codeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on each start with the same receiver instance.
		IntentFilter exitIntent = new IntentFilter();
		exitIntent.addAction("com.misavan.xjwifi.outfinish");
		registerReceiver(exitReceiver, exitIntent);
	}

}
