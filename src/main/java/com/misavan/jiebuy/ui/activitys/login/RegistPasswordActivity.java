/*
 * Lets the user choose a password for the phone number passed in the "phone" extra, then logs in
 * with it. Submitting checks that both fields match and that the password is at least six
 * characters, then calls UserBusiness.loginByPassword, which replies to handler. A code 0 reply
 * starts a second login call that carries the location saved by LocationService. A code 2000002
 * reply sends two broadcasts and schedules FinishTask on timer, which finishes the screen one
 * second later. Every request reply goes to the one handler, and onDestroy clears it.
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.util.Timer;
import java.util.TimerTask;

public class RegistPasswordActivity extends BaseActivity {
    private EditText etPassword, etPasswordConfirm;
    private Button btnSubmit;
    private UserBusiness userRequest = new UserBusiness();
    private ImageView showPasswordIcon;
    /**
     * Tracks whether etPassword shows plain text; each tap on showPasswordIcon flips this flag and
     * the field's transformation method together.
     */
    private boolean passwordVisible = false;
    private String phone, password;
    private LoadingDialog loadingDialog ;
    private DataManager userManager;
    /**
     * A single Timer used only to delay FinishTask by one second after a code 2000002 reply.
     */
    private Timer timer = new Timer();
    /**
     * Copied from the "isForcedlogoff" intent extra, defaulting to false; decides whether
     * FinishTask opens MainFragmentActivity before finishing.
     */
    private boolean forcedLogoff = false;
    /**
     * Filled from the saved location in init; if no location was saved they keep their defaults
     * (0.0 and null) and are still passed to loginWithLocation.
     */
    private double longitude;
    private double latitude;
    private String city;
    private String district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_regist_pwd);
    }

    @Override
    protected void buildConvertView() {
        etPassword = (EditText) this.findViewById(R.id.et_password);
        etPasswordConfirm = (EditText) this.findViewById(R.id.et_password2);
        btnSubmit = (Button) this.findViewById(R.id.bt_submit);
        showPasswordIcon = (ImageView) this.findViewById(R.id.img_showpwd);
    }

    @Override
    protected void buildData() {

    }

    @Override
    protected void buildListeners() {
        btnSubmit.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        this.isShowBack = true;
        this.isShowTitle = true;
        this.title = "设置密码";
        userManager = new DataManager(getApplicationContext());
        // phone stays null when the intent has no extras, and null is then sent to both login
        // calls.
        if (this.getIntent().getExtras() != null) {
            this.phone = this.getIntent().getExtras().getString("phone");
        }
        forcedLogoff = getIntent().getBooleanExtra("isForcedlogoff",false);

        LocationService locationService = new LocationService();
        LocationInfo locationInfo = locationService.getSavedLocation(getApplicationContext());
        if (locationInfo != null) {
            this.longitude = locationInfo.getLongitude();
            this.latitude = locationInfo.getLatitude();
            this.city = locationInfo.getCity();
            this.district = locationInfo.getDistrict();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_showpwd:
                // Only etPassword is toggled; the confirm field keeps its own transformation.
                if (passwordVisible) {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    passwordVisible = false;
                } else {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                }
                break;
            case R.id.bt_submit:
                // The fields are compared untrimmed and before the length check, so "12345 "
                // against "12345" is a mismatch, while "12345 " typed twice passes the
                // six-character test.
                if (etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {
                    // Kept in a field because the handler's code 0 branch reuses it for
                    // loginWithLocation.
                    this.password = etPasswordConfirm.getText().toString();
                    if (this.password.length() < 6) {
                        CommonUtils.showToastIfNotEmpty(getApplicationContext(), "密码长度不得少于六位");
                        return;
                    }

                    // The dialog must exist before the request goes out, because the 2000002 and
                    // -1 branches read loadingDialog.
                    loadingDialog = new LoadingDialog(this,"请稍候......");
                    // request
                    userRequest.loginByPassword(handler, getApplicationContext(), this.phone, this.password);
                } else {
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "两次输入的密码不一致");
                }

                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The first reply chains a second request through this same handler, so that
                // request's result codes also arrive here.
                case 0:
                    userRequest.loginWithLocation(handler, getApplicationContext(),
                            phone, password, false, latitude, longitude, city, district);
                    break;
                case 2000002:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Intent intent2 = new Intent();
                    intent2.setAction("com.misavan.xjwifi.unread");
                    // Carries the cached unread total so that receivers of this action can update
                    // their count.
                    intent2.putExtra("chat_unread", userManager.getUnreadTotal());
                    RegistPasswordActivity.this.sendBroadcast(intent2);
                    Intent intent3 = new Intent();
                    intent3.setAction("com.misavan.xjwifi.outfinish");
                    sendBroadcast(intent3);
                    // FinishTask runs on the Timer's own thread one second later, after both
                    // broadcasts have been sent.
                    timer.schedule(new FinishTask(),1000L);
                    break;
                case -1:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    // msg.obj is shown as text; a null obj becomes the string "null".
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
            }
        }
    };

    public class FinishTask extends TimerTask{

        @Override
        public void run() {
            if(forcedLogoff){
                ActivityNavigator.startActivityOfClass(RegistPasswordActivity.this, MainFragmentActivity.class);
            }

            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Drops pending replies so none reach the handler after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
