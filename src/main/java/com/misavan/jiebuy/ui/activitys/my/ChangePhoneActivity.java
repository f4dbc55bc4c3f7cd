/*
 * Binds or changes the user's phone number through SMS codes, in up to two steps. init stores the
 * cached user's mobile in boundPhone when it has 11 characters. buildData then either starts by
 * verifying that number or, when none is bound, goes straight to the new-number step, so init must
 * run first. Clicks call UserBusiness methods whose results arrive on oldPhoneHandler or
 * newPhoneHandler, and those handlers move the flow on through isOldPhoneStep, currentPhone and
 * newPhone. A sent code starts a countdown that keeps the code button disabled.
 */
package com.misavan.jiebuy.ui.activitys.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

public class ChangePhoneActivity extends BaseActivity {

	private EditText phoneEdit,codeEdit;
	
	private LinearLayout tabsLayout;
	private TextView tabB,tabA;
	
	/**
	 * currentPhone is captured when the old-number code is requested and later passed to
	 * changePhone; submit in the new step accepts only the number stored in newPhone.
	 */
	private String currentPhone,newPhone,boundPhone;//当前手机号码,新手机号码,已绑定的手机
	
	private Button nextButton,codeButton;
	
	private LoadingDialog loadingDialog;
	
	private UserBusiness presenter;
	
	private DataManager userDataManager;
	
	
	/**
	 * Chooses which checks and which handler onClick uses; it turns false once the bound number's
	 * code is accepted, or in buildData when no number is bound.
	 */
	private boolean isOldPhoneStep = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_changephone);
	}

	@Override
	protected void buildConvertView() {
		phoneEdit = (EditText) findViewById(R.id.phone_ed_changephone);
		codeEdit = (EditText) findViewById(R.id.code_ed_changephone);
		nextButton = (Button) findViewById(R.id.next_btn_changephone);
		codeButton = (Button) findViewById(R.id.getcode_btn_changephone);
		codeButton.setEnabled(true);
		
		
		tabB = (TextView) findViewById(R.id.tab_rb_b);
		tabA = (TextView) findViewById(R.id.tab_rb_a);
		tabsLayout = (LinearLayout) findViewById(R.id.tabs_rg);
		
	}

	@Override
	protected void buildData() {
		//如果已经绑定了手机号码
		if(boundPhone!=null && boundPhone.length()==11){
			phoneEdit.setText(userDataManager.loadCurrentUser(getApplicationContext()).getMobile());
		}else{// 如果没有，则只需要输入新的号码即可
			tabsLayout.setVisibility(View.GONE);
			tabA.setTextColor(getResources().getColor(R.color.black_666));
			tabB.setTextColor(getResources().getColor(R.color.blue_0e9));
			phoneEdit.setText("");
			codeEdit.setText("");
			isOldPhoneStep = false;
			nextButton.setText("提交");
		}
	}

	@Override
	protected void buildListeners() {
		nextButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		presenter = new UserBusiness();
		userDataManager = new DataManager(getApplicationContext());
		// The null check short-circuits, so getMobile is reached only when a cached user exists;
		// only an 11-character mobile counts as bound.
		if(userDataManager.loadCurrentUser(getApplicationContext())!=null 
				&& userDataManager.loadCurrentUser(getApplicationContext()).getMobile().length()==11){
			title = "更改绑定手机";
			boundPhone = userDataManager.loadCurrentUser(getApplicationContext()).getMobile();
		}else title = "绑定手机";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode_btn_changephone:
			if(isOldPhoneStep){
				currentPhone = phoneEdit.getText().toString().trim();
				// In the old step a code is requested only when the typed number equals
				// boundPhone.
				if(currentPhone.length()==11 && currentPhone.equals(boundPhone)){
					presenter.checkPhoneRegistered(oldPhoneHandler, currentPhone);
				}else Toast.makeText(getApplicationContext(), "输入的手机号码有误",Toast.LENGTH_SHORT).show();
			}else{
				newPhone = phoneEdit.getText().toString().trim();
				if(newPhone.length()==11){
					presenter.sendResetCode(newPhoneHandler, newPhone,getApplicationContext());
				}else Toast.makeText(getApplicationContext(), "输入的手机号码有误",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.next_btn_changephone:
			// A new dialog is made on each press; every local validation failure below dismisses
			// it, and the handlers dismiss it when their results arrive.
			loadingDialog = new LoadingDialog(this);
			
			String phone = phoneEdit.getText().toString().trim();
			String code = codeEdit.getText().toString().trim();
			
			if(code!=null && !code.equals("")){
				if(isOldPhoneStep){
					if(phone.length()==11 && phone.equals(boundPhone)){
						//调用验证当前输入的验证码是否有效的接口
						presenter.checkPhoneCode(oldPhoneHandler, phone, code);
					}else{
						Toast.makeText(getApplicationContext(), "输入的手机号码有误",Toast.LENGTH_SHORT).show();
						loadingDialog.dismiss();
					}
				}else{
					// The number must be the one the code was sent to, so editing the field after
					// requesting a code makes submit fail with the wrong-number toast.
					if(phone.length()==11 && phone.equals(newPhone)){
						//先调用验证注册码接口，再调用绑定手机方法
						presenter.verifyRegisterCode(newPhoneHandler, phone, code);
					}else{
						Toast.makeText(getApplicationContext(), "输入的手机号码有误",Toast.LENGTH_SHORT).show();
						loadingDialog.dismiss();
					}
				}
				
			}else{
				Toast.makeText(getApplicationContext(), "请输入验证码",Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 
	 * 监听旧手机流程的Handler
	 */
	private Handler oldPhoneHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// What 0 means the old number's code was accepted: the form is cleared and the
			// countdown stopped, so a code for the new number can be requested at once.
			case 0:
				loadingDialog.dismiss();
				
				tabA.setTextColor(getResources().getColor(R.color.black_666));
				tabB.setTextColor(getResources().getColor(R.color.blue_0e9));
				phoneEdit.setText("");
				codeEdit.setText("");
				resetCodeButton();
				
				isOldPhoneStep = false;
				
				nextButton.setText("提交");
				break;

			case -1:
				loadingDialog.dismiss();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),String.valueOf(msg.obj));
				break;
			case -2:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),String.valueOf(msg.obj));
				break;
			case 2000001:
				Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
				startCountdown();
				break;
			}
		};
	};
	
	
	/**
	 * 
	 * 监听新手机流程的Handler
	 */
	private Handler newPhoneHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2000001:
				Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
				startCountdown();
				break;
			// What 0 follows a successful verifyRegisterCode; the follow-up call answers on this
			// same handler, where 2000003 returns newPhone under result code 902 and finishes the
			// activity.
			case 0:
				// Changing also needs currentPhone from the old step; binding needs only the new
				// number and the user id.
				if(boundPhone != null && boundPhone.length()==11){//已经绑定过手机号码
					presenter.changePhone(newPhoneHandler, newPhone, currentPhone, 
								  userDataManager.loadCurrentUser(getApplicationContext()).getId(), getApplicationContext());
				}else{//未绑定过手机号码
					presenter.bindPhone(newPhoneHandler, newPhone, 
								userDataManager.loadCurrentUser(getApplicationContext()).getId(), getApplicationContext());
				}
				break;
				
			case 2000003:
				loadingDialog.dismiss();
				
				Intent i = new Intent();
				i.putExtra("newPhone", newPhone);
				setResult(902, i);
				isOldPhoneStep = true;
				
				finish();
				break;
				
			case -1:
				loadingDialog.dismiss();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),String.valueOf(msg.obj));
				break;
			case -2:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),String.valueOf(msg.obj));
				break;
			}
		};
	};
	
	
	
	//发送验证码间隔的Handler
	private Handler timerHandler = new Handler();
	//发送验证码间隔的线程
	private CountdownThread countdownThread;
	
	private void resetCodeButton(){
		timerHandler.removeCallbacks(countdownThread);
		codeButton.setText("获取验证码");
		codeButton.setEnabled(true);
		codeButton.getBackground().setAlpha(225);
	}
	
	private void startCountdown(){
		// Cancels a countdown left over from an earlier request, so only one ticks at a time.
		timerHandler.removeCallbacks(countdownThread);
		countdownThread = new CountdownThread();
		timerHandler.post(countdownThread);
		codeButton.setEnabled(false);
		codeButton.getBackground().setAlpha(125);
	}
	
	//发送验证码倒计时的线程
	class CountdownThread extends Thread{
		//等待时间
		private int remaining = 60;
		
		/**
		 * CountdownThread is never started as a thread: it is only posted as a Runnable to
		 * timerHandler, which was created with the activity, so run executes on the UI thread and
		 * may touch the button.
		 */
		@Override
		public void run() {
			// The next tick is queued before the check, and on the last tick resetCodeButton
			// removes it, which ends the loop. Ticks show 59 秒 at once, then 58 秒 down to 1 秒, and
			// the 60th run, about 59 seconds after the request, restores the button.
			timerHandler.postDelayed(this, 1000);
			if(remaining==1){
				resetCodeButton();
			}else{
				remaining--;
				codeButton.setText(remaining + " 秒");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending results and countdown ticks so none of them touch views after the activity
		// is destroyed.
		oldPhoneHandler.removeCallbacksAndMessages(null);
		newPhoneHandler.removeCallbacksAndMessages(null);
		timerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	

}
