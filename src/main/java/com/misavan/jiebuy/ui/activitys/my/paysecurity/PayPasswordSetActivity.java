/*
 * Changes or sets a pay password on one keyboard through up to three entries tracked by step.
 * Users who already have a pay password start at step 0, whose entry is sent with sendCode; others
 * start at step 1. Message 0 on handler advances step and updates the prompt, and at step 2 closes
 * the screen; after the step-1 entry it is sent locally. The submit button sends the step-2 entry
 * together with the step-0 entry when it matches the step-1 entry.
 */
package com.misavan.jiebuy.ui.activitys.my.paysecurity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.slowjournalism.R;

/**
 * 
 * 设置支付密码
 *
 */
public class PayPasswordSetActivity extends BaseActivity {
	private Button submitButton;
	private PayPasswordKeyboard keyboard;
	private String newPassword = placeholderString;
	private String confirmPassword = placeholderString;
	/**
	 * Holds the step-2 entry and is emptied by any keyboard change, so submit matches only after a
	 * complete re-entry.
	 */
	private String currentInput = placeholderString;
	private UserBusiness payService = new UserBusiness();
	//0=old,1=new,2=confirm
	private int step = 0;
	private TextView descText;
	private DataManager userStore;
	
	private void showOldPasswordPrompt() {
		descText.setText("请输入您之前的小九支付密码");
		keyboard.clearInput();
	}
	
	private void showNewPasswordPrompt() {
		descText.setText("请输入新的小九支付密码");
		keyboard.clearInput();
	}
	
	private void showConfirmPrompt(){
		descText.setText("");
		submitButton.setVisibility(View.VISIBLE);
		keyboard.clearInput();
	}
	
	private LoadingDialog loadingHelper;
	/**
	 * Nulling the helper keeps a later message from dismissing the same dialog twice.
	 */
	private void dismissLoading(){
		if(loadingHelper != null){
			loadingHelper.dismiss();
			loadingHelper = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.pin_entry_password_lay);
	}

	@Override
	protected void buildConvertView() {
		this.submitButton = (Button)findViewById(R.id.bt_password_set);
		this.descText = (TextView)findViewById(R.id.tv_desc);
		// The keyboard must exist before buildData, whose prompts clear it.
		this.keyboard = new PayPasswordKeyboard(getWindow().getDecorView(), 
				new PayPasswordKeyboard.KeyboardCallback() {
			@Override
			public void onInputChanged() {
				currentInput = "";
			}
			
			@Override
			public void onPasswordComplete(String password) {
				if(step == 0){
					//验证
					newPassword = password;
					loadingHelper = new LoadingDialog(PayPasswordSetActivity.this);
					payService.sendCode(handler, getApplicationContext(), newPassword);
				}else if(step == 1){
					loadingHelper = new LoadingDialog(PayPasswordSetActivity.this);
					confirmPassword = password;
					// Step 1 needs no server round trip, so the local message 0 moves straight to
					// the confirm prompt.
					handler.sendEmptyMessage(0);
				}else if(step == 2){
					currentInput = password;
				}
			}
		});
	}

	@Override
	protected void buildData() {
		// Whether the cached user already has a pay password decides if the old one is asked for
		// first.
		if(userStore.loadCurrentUser(getApplicationContext()).isHasPayPassword()){
			step = 0;
		}else{
			step = 1;
		}
		if(step == 0){
			showOldPasswordPrompt();
		}else if(step == 1){
			showNewPasswordPrompt();
		}
	}

	@Override
	protected void buildListeners() {
		this.submitButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		userStore = new DataManager(getApplicationContext());
		title = "";
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_password_set:
			//修改密码
			if(confirmPassword.equals(currentInput)){
				loadingHelper = new LoadingDialog(PayPasswordSetActivity.this);
				payService.setPayPassword(handler, getApplicationContext(), currentInput, newPassword);
			}else{
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "两次密码输入不一致");
				keyboard.clearInput();
			}
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	//消息处理函数
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case -1:
				dismissLoading();
				// On an error message the entered digits are cleared and the message object is
				// shown; step is left unchanged so the same entry can be retried.
				keyboard.clearInput();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;

			case 0:
				dismissLoading();
				if(step == 0){
					showNewPasswordPrompt();
					step = step + 1;
				}else if(step == 1){
					showConfirmPrompt();
					step = step + 1;
				}else if(step == 2){
					finish();
					CommonUtils.showToastIfNotEmpty(getApplicationContext(), "支付密码修改成功");
				}
				break;
			}
		}
	};
}
