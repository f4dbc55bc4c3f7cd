/*
 * Resets a password in two stages: the user proves ownership of the bound phone with an SMS or
 * voice code, then enters six digits twice on a PayPasswordKeyboard. Results of the service calls,
 * which receive handler, arrive as message codes that swap the visible views and advance step from
 * 1 to 2. The set button sends the MD5 of the second entry only when both entries match. A
 * handler-driven runnable counts down before the code can be resent, while a separate
 * CountDownTimer locks the voice-code link for 60 seconds.
 */
package com.misavan.jiebuy.ui.activitys.my.paysecurity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.slowjournalism.R;

/**
 * 
 * 密码修改
 *
 */
public class FindPayPasswordActivity extends BaseActivity {
	private TextView phoneText;
	private LinearLayout codeLayout;
	
	private Button nextButton;
	private TextView descText;
	
	private Button setButton;
	private LinearLayout setLayout;
	
	private RelativeLayout keyboardLayout;
	//验证码按钮
	private Button codeButton;
	//验证码输入框
	private EditText codeInput;
	private TextView voiceCodeText;
	private PayPasswordKeyboard keyboard;
	
	private DataManager userStore;
	private String mobile;
	private int step = 1;
	private String firstPassword;
	private String secondPassword;
	private boolean canResend;
	private boolean voiceCalling = false;
	
	private UserBusiness accountService;
	
	private LoadingDialog loadingHelper;
	private Dialog loadingDialog;
	
	private CountdownThread countdownThread;
	
	/**
	 * Only an 11-character number is masked, keeping the first three and last four: 12345678901
	 * becomes 123****8901; any other length gives an empty string.
	 */
	private String maskPhone(String mobile){
		return mobile.length() == 11 ? mobile.substring(0,3) + "****" + mobile.substring(7,11) : "";
	}
	
	private void showPhoneStep(){
		phoneText.setVisibility(View.VISIBLE);
		codeLayout.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		
		descText.setVisibility(View.GONE);
		setLayout.setVisibility(View.GONE);
		setButton.setVisibility(View.GONE);
		keyboardLayout.setVisibility(View.GONE);
		voiceCodeText.setVisibility(View.GONE);
	}
	
	/**
	 * The system soft keyboard is hidden because digits now come from the custom keyboard, which
	 * is rebuilt on each call and reads step to decide where a finished entry goes.
	 */
	private void showPasswordStep(){
        if(getCurrentFocus()!=null) {
            InputMethodManager manager = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
		phoneText.setVisibility(View.GONE);
		codeLayout.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		voiceCodeText.setVisibility(View.GONE);
		
		descText.setVisibility(View.VISIBLE);
		setLayout.setVisibility(View.VISIBLE);
		setButton.setVisibility(View.GONE);
		keyboardLayout.setVisibility(View.VISIBLE);
		
		keyboard = new PayPasswordKeyboard(getWindow().getDecorView(), new PayPasswordKeyboard.KeyboardCallback() {
			@Override
			public void onInputChanged() {
				
			}
			
			@Override
			public void onPasswordComplete(String password) {
				// The first entry sends 2000003 to move to step 2; the second is only stored, and
				// submitting waits for the set button.
				if(step == 1){
					firstPassword = password;
					handler.sendEmptyMessage(2000003);
				}else if(step == 2){
					secondPassword = password;
				}
			}
		});
	}
	
	/**
	 * Needs keyboard, so it may run only after showPasswordStep; clearing lets the second entry
	 * start from an empty row.
	 */
	private void resetPasswordInput(){
		descText.setText("");
		setButton.setVisibility(View.VISIBLE);
		keyboard.clearInput();
	}
	
	/**
	 * The first call only builds the LoadingDialog and keeps its dialog; later calls re-show that
	 * kept dialog.
	 */
	private void showLoading(){
		if(loadingDialog == null){
			loadingHelper = new LoadingDialog(this,"正在提交，请稍后......");
			loadingDialog = loadingHelper.getDialog();
		}else{
			loadingDialog.show();
		}
	}
	
	private void dismissLoading(){
		if(loadingHelper != null && loadingHelper.isShowing()){
			loadingHelper.dismiss();
		}
	}
	
	private void startCountdown(){
		// Cancel any pending tick first so two countdowns do not run at once; the button stays
		// disabled and dimmed until enableResend.
		handler.removeCallbacks(countdownThread);
		canResend = false;
		codeButton.setEnabled(false);
		//设置透明度
		codeButton.getBackground().setAlpha(125);
		countdownThread = new CountdownThread();
		handler.post(countdownThread);
	}
	
	private void enableResend(){
		canResend = true;
		codeButton.setEnabled(true);
		//设置透明度
		codeButton.getBackground().setAlpha(225);
		handler.removeCallbacks(countdownThread);
		codeButton.setText(getResources().getString(R.string.re_again_get_code));
		if(!voiceCodeText.isShown()){
			voiceCodeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Used only as a Runnable posted to handler, so it runs on the UI thread. Each run first
	 * reschedules itself one second later, then counts down: from 60 the button shows 59, 58 … 1,
	 * and the run after showing 1 calls enableResend, whose removeCallbacks cancels the
	 * just-posted repeat.
	 */
	class CountdownThread extends Thread{
		private int remaining = 60;
		@Override
		public void run() {
			handler.postDelayed(this,1000);
			if(remaining == 1){
				enableResend();
			}else{
				remaining = remaining - 1;
				codeButton.setText( remaining + "");
			}
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//全局异常处理
			case -1:
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			//发送验证码成功
			case 0:
				dismissLoading();
				// While a voice call is pending the SMS countdown is not started, since the voice
				// timer handles that request's wait.
				if(!voiceCalling){
					//开始倒计时
					startCountdown();
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "成功发送验证码");
				break;
			//验证码输入完毕
			case 2000001:
				dismissLoading();
				//显示第二步
				showPasswordStep();
				break;
			//输入密码完毕
			case 2000003:
				// The step check makes a repeated 2000003 harmless after the first entry has moved
				// the flow to step 2.
				if(step == 1){
					resetPasswordInput();
					step = step + 1;
				}
				break;
			//重置密码成功
			case 2000005:
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "");
				finish();
				break;
			}
			
		}
	};
	@Override
	protected void buildConvertView() {
		phoneText = (TextView)findViewById(R.id.tv_phone);
		codeLayout = (LinearLayout)findViewById(R.id.lin_code);
		
		nextButton = (Button)findViewById(R.id.btn_next);
		
		descText = (TextView)findViewById(R.id.tv_desc);
		setButton = (Button)findViewById(R.id.btn_set);
		
		setLayout = (LinearLayout)findViewById(R.id.lin_set);
		keyboardLayout = (RelativeLayout)findViewById(R.id.lay_keybord);
		codeButton = (Button)findViewById(R.id.btn_code);
		codeInput = (EditText)findViewById(R.id.et_code);
		voiceCodeText = (TextView)findViewById(R.id.tv_voice);
	}

	@Override
	protected void buildData() {
		phoneText.setText("当前绑定的手机号："+maskPhone(mobile));
		voiceCodeText.setText(Html.fromHtml(""));
		showPhoneStep();
	}

	@Override
	protected void buildListeners() {
		codeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		voiceCodeText.setOnClickListener(this);
	}

	@Override
	protected void init() {
		isShowBack = true;
		isShowTitle = true;
		canResend = true;
		title = "";
		userStore = new DataManager();
		accountService = new UserBusiness();
		// The bound number comes from the cached current user; buildData and every request rely on
		// it being set here.
		mobile = userStore.loadCurrentUser(
				getApplicationContext()).getMobile();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_code:
			// canResend is true at start and again once the countdown ends, so taps during the
			// countdown send nothing.
			if(canResend){
				accountService.sendTypedSms(handler,getApplicationContext(), mobile, 0);
				showLoading();
			}
			break;
		case R.id.btn_next:
			// Emptiness is checked on the raw text, but the trimmed code is sent.
			if(!CommonUtils.isEmpty(codeInput.getText().toString())){
				accountService.verifyResetCode(handler,getApplicationContext(), 
						mobile,codeInput.getText().toString().trim());
				showLoading();
			}else{
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "");
			}
			break;
		case R.id.tv_voice:
			//语音验证码
			accountService.sendTypedSms(handler,getApplicationContext(), mobile, 1);
			// voiceCalling keeps the coming success message from starting the SMS countdown; the
			// timer's onFinish clears it.
			countDownTimer.start();
			voiceCalling = true;
			break;
		case R.id.btn_set:
			//重置密码
			if(firstPassword.equals(secondPassword)){
				accountService.resetLoginPassword(handler, getApplicationContext(), 
						mobile, Md5Utils.md5(secondPassword));
				showLoading();
			}else{
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "两次输入的密码不一致！");
				keyboard.clearInput();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				R.layout.activity_findpaypassword);
	}
	
	/**
	 * Sixty one-second ticks keep the voice link disabled and show the seconds left; onFinish
	 * re-enables it and ends voiceCalling.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			if(voiceCodeText.isEnabled()){
				voiceCodeText.setEnabled(false);
			}
			String msg = "<font color=#cccccc>即将拨通您的电话，请耐心等待不超过" 
					+ (millisUntilFinished / 1000) + "秒</font>";
			voiceCodeText.setText(Html.fromHtml(msg));
		}

		@Override
		public void onFinish() {
			voiceCodeText.setEnabled(true);
			voiceCodeText.setText(Html.fromHtml(""));
			if(!voiceCodeText.isShown()){
				voiceCodeText.setVisibility(View.VISIBLE);
			}
			voiceCalling = false;
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping every pending runnable and message stops the countdown and late results from
		// touching views after destroy.
		this.handler.removeCallbacksAndMessages(null);
	}
}
