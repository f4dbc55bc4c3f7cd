/*
 * Signs a user in by SMS code, or through QQ or Wechat via ShareSDK. For SMS, the first submit
 * fetches a secret key, and the key handler signs the phone number with it and requests the code
 * through fetchSmsSign. The 0 reply on loginHandler reveals the code row and starts the resend
 * countdown. The second submit sends phone and code through bindPhoneCode; its 2000001 reply
 * carries a UserInfo that is logged in with the location loaded in init, and 2000002 ends with
 * result 9002. Third-party login asks the platform for the user profile and forwards it to
 * updateUserInfo, with replies on thirdPartyHandler; users still without a mobile are sent to
 * BindPhoneActivity.
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.SecretKeyInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.slowjournalism.R;

import java.util.HashMap;

public class LoginByMsgActivity extends BaseActivity implements
		PlatformActionListener{
	private TextView titleView;
	private Button submitButton;
	private LinearLayout codeLayout;
	private Button codeButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView userProtocolView;
	/**
	 * Starts false and is set true only by resetCodeButton, so the code button does nothing until
	 * a countdown has run out.
	 */
	private boolean canResend;
	private ResendCountdown countdownTask;
	private UserBusiness presenter;
	private String phoneNumber;
	private TextView registerView;
	private ImageView wechatImage;
	private ImageView qqImage;
	private LoadingDialog loadingDialog;
	private DataManager userInfoDao;
	/**
	 * The location fields stay at 0 and null when init finds no saved location, and are passed to
	 * loginWithLocation as they are.
	 */
	private double latitude;
	private double longitude;
	private String city;
	private String district;

	/**
	 * Handles the SMS path: 0 follows fetchSmsSign, 2000001 follows bindPhoneCode, and 2000002
	 * follows loginWithLocation, which is given this same handler.
	 */
	public Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			// The code was sent: show the code row, which also switches the submit button from
			// sending to logging in.
			case 0:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				codeLayout.setVisibility(View.VISIBLE);
				startCountdown();
				submitButton.setText("登录");
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "成功发送验证码");
				break;
			// Logs in with the returned login id and password, plus the location cached in init.
			case 2000001:
				UserInfo user=(UserInfo) msg.obj;
				presenter.loginWithLocation(loginHandler,
						getApplicationContext(), user.getLoginId(),
						user.getPassword(), true, latitude, longitude, city,
						district);
				break;
			case 2000002:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				setResult(9002);
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles the third-party path: 2000001 and 2000002 mirror loginHandler, while 3 and 4 come
	 * from onCancel and onError.
	 */
	private Handler thirdPartyHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2000001:
				UserInfo user=(UserInfo) msg.obj;
				presenter.loginWithLocation(thirdPartyHandler,
						getApplicationContext(), user.getLoginId(),
						user.getPassword(), true, latitude, longitude, city,
						district);
				break;
			case 2000002:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// After a successful third-party login, a cached user without a mobile must still
				// bind one, so the binding screen opens without a back option.
				if (CommonUtils.isEmpty(userInfoDao.loadCurrentUser(getApplicationContext()).getMobile())) {
					Intent in=new Intent();
					in.putExtra("isShowBack", false);
					startActivity(BindPhoneActivity.class, in);
				}
				setResult(9002);
				finish();
				break;
			case -1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			case 3:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "取消授权");
				break;
			case 4:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "授权失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used for the first send from the submit button; a missing key falls back to an empty string
	 * and a server time of 0 stays 0 before signing.
	 */
	private Handler secretKeyLoginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			long time = 0; 
			String key="";
			switch (msg.what) {
			case 0:
				
				SecretKeyInfo info = (SecretKeyInfo) msg.obj;
				if(info.getSecretKey() != null){
					key = info.getSecretKey();
				}
				if(info.getServerTime() != 0){
					time = info.getServerTime();
				}
				
				String smsSignBefor = buildSignature(phoneNumber, key, time);
					
				presenter.fetchSmsSign(loginHandler,
						getApplicationContext(), phoneNumber, smsSignBefor, time);
				break;
			case -1:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Same steps as secretKeyLoginHandler, used for resends from the code button; both send the
	 * fetchSmsSign reply to loginHandler.
	 */
	private Handler secretKeyCodeHandler = new Handler() {//验证码登录密钥
		@Override
		public void handleMessage(android.os.Message msg) {
			long time = 0; 
			String key="";
			switch (msg.what) {
			case 0:
				
				SecretKeyInfo info = (SecretKeyInfo) msg.obj;
				if(info.getSecretKey() != null){
					key = info.getSecretKey();
				}
				if(info.getServerTime() != 0){
					time = info.getServerTime();
				}
				String smsSignBefor = buildSignature(phoneNumber, key, time);
				presenter.fetchSmsSign(loginHandler,
						getApplicationContext(), phoneNumber, smsSignBefor, time);
				break;
			case -1:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Builds the hash input as phone, then access10, then "ZS", then access7, then time, and
	 * passes it through Md5Utils.md5. For a key of at least 24 characters, access10 is characters
	 * 14 to 23 (10 characters) and access7 is characters 7 to 22 (16 characters). A shorter or
	 * null key leaves both empty, so only the phone, "ZS" and the time go into the hash. The long
	 * time is appended as its decimal digits.
	 */
	private String buildSignature(String phone,String secretKey,long time){
		String access10 = "";
		String access7 = "";
		if(secretKey != null && secretKey.length() >= 24){
			access10 = secretKey.substring(14, 24);
			access7  = secretKey.substring(7, 23);
		}
		
		String sig = phone;
		sig += access10;
		sig +="ZS";
		sig += access7;
		sig += time;
		sig = Md5Utils.md5(sig);
		return sig;
	}
	class ResendCountdown extends Thread {
		private int secondsLeft = 60;

		@Override
		public void run() {
			// Same ordering as in BindPhoneActivity: the repost is queued first, and
			// resetCodeButton removes it on the tick that finds 1.
			loginHandler.postDelayed(this, 1000);
			if (secondsLeft == 1) {
				resetCodeButton();
			} else {
				secondsLeft--;
				codeButton.setText(secondsLeft + " 秒");
			}
		}
	}

	/**
	 * Unlike BindPhoneActivity, the button stays enabled; the canResend flag is what blocks
	 * presses during the countdown.
	 */
	private void startCountdown() {
		loginHandler.removeCallbacks(countdownTask);
		canResend = false;
		countdownTask = new ResendCountdown();
		loginHandler.post(countdownTask);
	}

	private void resetCodeButton() {
		canResend = true;
		loginHandler.removeCallbacks(countdownTask);
		codeButton.setText(getResources().getString(R.string.re_again_get_code));
	}
	
	@Override
	protected void buildConvertView() {
		titleView = (TextView) findViewById(R.id.tv_title);
		submitButton = (Button) findViewById(R.id.btn_submit);
		codeLayout = (LinearLayout) this
				.findViewById(R.id.lin_code);
		codeButton = (Button) this.findViewById(R.id.bt_ag_code);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		codeEdit = (EditText) this.findViewById(R.id.et_code);
		userProtocolView = (TextView) findViewById(R.id.tv_userprotocol);
		registerView = (TextView) findViewById(R.id.tv_regist);
		qqImage=(ImageView) findViewById(R.id.login_qq_img);
		wechatImage=(ImageView) findViewById(R.id.login_wechat_img);
	}

	@Override
	protected void buildData() {
		
	}

	@Override
	protected void buildListeners() {
		titleView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		userProtocolView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		wechatImage.setOnClickListener(this);
		qqImage.setOnClickListener(this);
	}

	@Override
	protected void init() {
		isShowBack=false;
		isShowTitle=false;
		presenter=new UserBusiness();
		userInfoDao=new DataManager(getApplicationContext());
		LocationService service = new LocationService();
		LocationInfo location = service.getSavedLocation(getApplicationContext());
		if (location != null) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			city = location.getCity();
			district = location.getDistrict();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.login_phone_lay);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.btn_submit:// 完成
			// The raw text, not trimmed, must be exactly 11 characters long.
			if (phoneEdit.getText().toString().length()!=11) {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请输入正确的手机号码");
			}else{
				phoneNumber=phoneEdit.getText().toString();
				// Visibility of the code row decides the phase; it becomes visible only when the 0
				// reply arrives on loginHandler.
				if (!codeLayout.isShown()) {//发送验证码
					loadingDialog=new LoadingDialog(getWindow().getContext(), "请稍候......");
					requestSecretKey(true);

				}else{//登录
					if (codeEdit.getText().toString().length()==0) {
						CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请输入验证码");
					}else{
						loadingDialog = new LoadingDialog(getWindow().getContext(), "正在登录，请稍候...");
						presenter.bindPhoneCode(loginHandler, getApplicationContext(), phoneNumber,codeEdit.getText().toString());
					}
				}
			}
			break;
		case R.id.bt_ag_code:// 获取验证码
			if (canResend) {
				// The countdown starts before the key is requested, so even a failed request keeps
				// resending locked until the countdown ends.
				startCountdown();
				requestSecretKey(false);//验证码登录请求密钥
			}
			break;
		case R.id.tv_userprotocol:// 用户注册协议
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://203.0.113.10:8080/app/about/userprotocol.html");
			bundle.putString("title", "用户注册协议");
			intent.putExtras(bundle);
			ActivityNavigator.startActivityWithIntent(this, WebViewActivity.class, intent);
			break;
		case R.id.tv_regist:// 没有账号，去注册
			startActivity(NewRegisterActivity.class);
			break;
		case R.id.login_qq_img:
			logoutPlatform(new QQ(this));
			loadingDialog = new LoadingDialog(this,"正在登录......");
			break;
		case R.id.login_wechat_img:
			logoutPlatform(new Wechat(this));
			loadingDialog = new LoadingDialog(this,"正在登录......");
			break;
		default:
			break;

		}
	}
	/**
	 * Removing any stored authorization forces a fresh sign-in on the platform. showUser then
	 * requests the profile, and its outcome arrives at onComplete, onError or onCancel because
	 * this activity is set as the listener.
	 */
	private void logoutPlatform(cn.sharesdk.framework.Platform plat){
		if(plat != null) {
			if(plat.isValid()) {
				plat.removeAccount();
			}
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);
			plat.showUser(null);
		}
	}
	@Override
	public void onComplete(cn.sharesdk.framework.Platform plat, int i,
			HashMap<String, Object> stringObjectHashMap) {
			// Maps the platform to a sourceType: QQ gives "1" with the stored user id, and Wechat
			// gives "2" with "unionid" from the result map. Other platforms leave both fields
			// empty. Gender "m" becomes "10001", any other reported gender "10002", and no gender
			// leaves an empty string.
			String souceId="";
			String headImage="";
			String nick="";
			String sex="";
			String sourceType ="";
			String platName=plat.getDb().getPlatformNname();
			if (platName.equals("QQ")) {
				sourceType ="1";
				souceId=plat.getDb().getUserId();
			}else if (platName.equals("Wechat")) {
				sourceType ="2";
				souceId=stringObjectHashMap.get("unionid").toString();
			}
			
			if (plat.getDb().getUserName()!= null) {
				nick=plat.getDb().getUserName();
			}
			if (plat.getDb().getUserIcon()!= null) {
				headImage=plat.getDb().getUserIcon();
			}
			if (plat.getDb().getUserGender()!= null) {
				sex=plat.getDb().getUserGender();
				if (sex.equals("m")) {
					sex="10001";
				}else{
					sex="10002";
				}
			}
			presenter.updateUserInfo(thirdPartyHandler, getApplicationContext(), souceId, headImage, nick, sex, "", sourceType);
			thirdPartyHandler.sendEmptyMessage(5);
	}

	@Override
	public void onError(cn.sharesdk.framework.Platform platform, int i,
			Throwable throwable) {
		// Failures and cancellations do not come back through the handler's 2000001 path; they
		// post a fixed code that closes the dialog and shows a toast.
		thirdPartyHandler.sendEmptyMessage(4);
		throwable.printStackTrace();
	}

	@Override
	public void onCancel(cn.sharesdk.framework.Platform platform, int i) {
		thirdPartyHandler.sendEmptyMessage(3);
	}
	
	@Override
	protected void onDestroy() {
		// Clears all four handlers, including the countdown ticks posted on loginHandler, before
		// the activity goes away.
		secretKeyLoginHandler.removeCallbacksAndMessages(null);
		secretKeyCodeHandler.removeCallbacksAndMessages(null);
		loginHandler.removeCallbacksAndMessages(null);
		thirdPartyHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * Both routes fetch the same secret key and end in fetchSmsSign; only the handler that
	 * receives the key differs.
	 */
	private void requestSecretKey(boolean Login){
		if (Login) {
			presenter.fetchSecretKey(secretKeyLoginHandler, getApplicationContext());
		}else {
			presenter.fetchSecretKey(secretKeyCodeHandler, getApplicationContext());
		}
	}
}
