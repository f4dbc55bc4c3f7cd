/*
 * Password login screen that checks an 11-character phone number and a password, then sends them
 * with the last saved location to UserBusiness.loginWithLocation; the result comes back on
 * loginHandler. Third-party sign-in goes through ShareSDK: removePlatformAccount clears any
 * earlier authorization and asks for the user profile, onComplete maps that profile into
 * updateUserInfo, and resultHandler chains the returned user into a second login that may then
 * lead to phone binding. When opened with the isForcedlogoff extra, init first wipes the stored
 * session, broadcasts the offline state, stops NetServer and logs out of the chat client, and
 * later success paths start MainFragmentActivity. The location fields are filled once in init and
 * reused by both login paths, and an outfinish broadcast closes the screen while the receiver is
 * registered.
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.servers.NetServer;
import com.misavan.slowjournalism.R;

import java.util.HashMap;

/**
 * 登录
 */
public class LoginByPwdActivity extends BaseActivity implements PlatformActionListener {
    private TextView tvTitleRight;
    private EditText etLoginName; //登录手机号
    private EditText etLoginPassword; //登录密码
    private Button btnLoginSubmit;
    private TextView tvRegister;//注册
    private TextView tvFindPassword;//找回密码
    private ImageView imgWechat; //微信登录
    private ImageView imgQq;  //QQ登录
    /**
     * Created in init and read by buildData, init and both handlers for the cached user record and
     * the unread count.
     */
    private DataManager userDao;
    private UserBusiness loginService;
    /**
     * Snapshot of the two input fields taken when submit is pressed, then passed unchanged to
     * loginWithLocation.
     */
    private String loginName;
    private String loginPassword;
    //定位信息
    private double latitude;
    private double longitude;
    private String city;
    private String district;
    private TextView tvUserProtocol;//用户协议
    //标识强制下线
    private boolean forcedLogoff = false;
    /**
     * Replaced each time a login starts; every handler branch that ends a login dismisses it only
     * if it is non-null and showing, so a result arriving with no dialog open does nothing here.
     */
    private LoadingDialog loadingDialog;
    /**
     * Starts false to match the masked password field and flips on each tap of img_showpwd.
     */
    private boolean passwordVisible = false;
    private ImageView imgShowPwd;

    /**
     * 删除授权并获取用户信息
     *
     * @param plat
     */
    private void removePlatformAccount(Platform plat) {

        // A null platform does nothing; a still-valid account is removed first, so showUser asks
        // for a fresh authorization instead of reusing the stored one, and the listener is
        // attached before showUser so the outcome reaches onComplete, onError or onCancel of this
        // activity.
        if (plat != null) {
            if (plat.isValid()) {//判断是否为登录状态
                plat.removeAccount();
            }
            plat.setPlatformActionListener(this);
            plat.SSOSetting(false);
            plat.showUser(null);
        }
    }

    public void showOfflineDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setMessage(getApplicationContext().getString(R.string.offline_inform));
        dialog.setButton(R.id.cancel_butt, getApplicationContext().getString(R.string.query), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, 0);
        dialog.setButton(R.id.submit_butt, "", null, 8);
    }

    /**
     * Only in the forced-logoff case does leaving this screen start MainFragmentActivity;
     * otherwise this hook adds nothing.
     */
    @Override
    protected void backActivityBeAction() {
        if (forcedLogoff) {
            startActivity(MainFragmentActivity.class);
        }
    }

    /**
     * Assigns every widget field that the listeners and handlers use, from the login_password_lay
     * layout passed to super.onCreate.
     */
    @Override
    protected void buildConvertView() {
        this.tvTitleRight = (TextView) findViewById(R.id.tv_tittle_right);
        this.etLoginName = (EditText) findViewById(R.id.et_login_name);
        this.etLoginPassword = (EditText) findViewById(R.id.et_login_password);
        this.btnLoginSubmit = (Button) findViewById(R.id.bt_login_submit);
        this.tvRegister = (TextView) findViewById(R.id.tv_register);
        this.tvFindPassword = (TextView) findViewById(R.id.tv_find_password);
        this.imgWechat = (ImageView) findViewById(R.id.login_wechat_img);
        this.imgQq = (ImageView) findViewById(R.id.login_qq_img);
        this.tvUserProtocol = (TextView) findViewById(R.id.tv_userprotocol);
        this.imgShowPwd = (ImageView) findViewById(R.id.img_showpwd);
    }

    @Override
    protected void buildData() {
        // Prefills the phone field only when a cached user exists and its mobile has exactly 11
        // characters, the same length that the submit check in onClick requires.
        if (this.userDao.getUserInfo(getApplicationContext()) != null && this.userDao.getUserInfo(getApplicationContext()).getMobile().length() == 11) {
            etLoginName.setText(userDao.getUserInfo(getApplicationContext()).getMobile());
        }
        // forcedLogoff was read from the intent in init, so the offline notice appears only for
        // screens opened with isForcedlogoff true.
        if (forcedLogoff) {
            showOfflineDialog();
        }
    }

    @Override
    protected void buildListeners() {
        this.tvTitleRight.setOnClickListener(this);
        this.tvRegister.setOnClickListener(this);
        this.tvFindPassword.setOnClickListener(this);
        this.btnLoginSubmit.setOnClickListener(this);
        this.imgWechat.setOnClickListener(this);
        this.imgQq.setOnClickListener(this);
        this.tvUserProtocol.setOnClickListener(this);
        // Only the name field is watched; edits there can clear the password through nameWatcher.
        this.etLoginName.addTextChangedListener(nameWatcher);
        this.imgShowPwd.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        this.title = "登录";
        // userDao and loginService are built here, and buildData, onClick and both handlers
        // dereference them.
        this.userDao = new DataManager(getApplicationContext());
        this.loginService = new UserBusiness();
        // A missing extra defaults to false, which skips the whole logout block below.
        this.forcedLogoff = getIntent().getBooleanExtra("isForcedlogoff", false);
        if (forcedLogoff) {
            //设置离线
            UserInfo userInfo = userDao.getUserInfo(getApplicationContext());
            userInfo.setOnline(false);
            userInfo.setPassword("");
            userInfo.setSessionId(null);
            userDao.saveUserInfo(this.getApplicationContext(), userInfo);
            userDao.clearLoginData();
            //广播未读数量
            Intent msgIntent = new Intent();
            // Listeners receive the unread count read after the login data has been cleared.
            msgIntent.setAction("com.misavan.xjwifi.unread");
            msgIntent.putExtra("chat_unread", userDao.getUnreadCount());
            sendBroadcast(msgIntent);
            //广播用户信息变更
            Intent intent = new Intent();
            // An empty sessionId together with online false is broadcast so listeners see the user
            // as offline.
            intent.setAction("com.misavan.xjwifi.userinfo_process");
            intent.putExtra("sessionId", "");
            intent.putExtra("online", false);
            sendBroadcast(intent);
            //关闭NetService
            stopService(new Intent(getApplicationContext(), NetServer.class));
            //登出CM
            EMClient.getInstance().logout(false, new EMCallBack() {
                @Override
                public void onError(int i, String s) {
                    AuthLogger.debug("---", "CM 退出失败");
                }

                @Override
                public void onProgress(int i, String s) {

                }

                @Override
                public void onSuccess() {
                    AuthLogger.debug("---", "CM 退出成功");
                }
            });

        }
        //获取定位信息
        LocationService locationService = new LocationService();
        LocationInfo location = locationService.getSavedLocation(getApplicationContext());
        // With no saved location, latitude and longitude stay 0.0 and city and district stay null,
        // and these defaults are still sent with every login.
        if (null != location) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            city = location.getCity();
            district = location.getDistrict();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //免密码登录返回
        if (requestCode == 9001 && resultCode == 9002) {
            finish();
        }
        // Result 902 closes this screen whatever the request code was; BindPhoneActivity is
        // started with request code 901.
        if (resultCode == 902) {
            finish();
        }
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        // Posts code 3, which resultHandler turns into a dismissed dialog and a toast.
        resultHandler.sendEmptyMessage(3);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.img_showpwd://显示、隐藏密码
                // HideReturnsTransformationMethod shows the typed characters,
                // PasswordTransformationMethod masks them again, and the flag records which one is
                // active.
                if (passwordVisible) {
                    etLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                } else {
                    etLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                }

                break;
            case R.id.login_wechat_img://微信登录
                // The dialog is created after authorization is requested; it is closed later by
                // resultHandler on code 3, 4, -1 or a 2000002 from the follow-up login.
                removePlatformAccount(new Wechat(this));
                loadingDialog = new LoadingDialog(this, "正在登录......");
                break;
            case R.id.login_qq_img://QQ登录
                removePlatformAccount(new QQ(this));
                loadingDialog = new LoadingDialog(this, "正在登录......");
                break;
            case R.id.tv_userprotocol:
                intent = new Intent();
                Bundle bundle1 = new Bundle();
                // Hands url and title to WebViewActivity as bundle extras.
                bundle1.putString("url", "http://203.0.113.10:8080/app/about/userprotocol.html");
                bundle1.putString("title", "用户注册协议");
                intent.putExtras(bundle1);
                ActivityNavigator.startActivityWithIntent(LoginByPwdActivity.this, WebViewActivity.class, intent);
                break;
            case R.id.tv_tittle_right:
                intent = new Intent();
                intent.setClass(this, LoginByMsgActivity.class);
                // Opened for result with 9001 so onActivityResult can close this screen when the
                // message login answers 9002.
                startActivityForResult(intent, 9001);
                break;
            case R.id.bt_login_submit:
                loginName = etLoginName.getText().toString();
                loginPassword = etLoginPassword.getText().toString();
                // Checks run in order and the first failure only shows a toast without sending a
                // request; for example "1380013800" has 10 characters and fails the length check
                // even when a password is filled in.
                if (loginName.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), "请输入用户名");
                } else if (loginName.length() != 11) {
                    ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号");
                } else if (loginPassword.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), "请输入用户密码");
                } else {
                    loadingDialog = new LoadingDialog(this, "正在登录请稍后...");

                    // The boolean is false here and true in the third-party path of resultHandler;
                    // this call reports to loginHandler, not resultHandler.
                    loginService.loginWithLocation(loginHandler, getApplicationContext(), loginName, loginPassword, false, latitude, longitude, city, district);
                }
                break;

            case R.id.tv_register:
                intent = new Intent();
                // Forwards the forced-logoff flag under the same extra key that init reads.
                intent.putExtra("isForcedlogoff", forcedLogoff);
                ActivityNavigator.startActivityWithIntent(LoginByPwdActivity.this, NewRegisterActivity.class, intent);

                break;


            case R.id.tv_find_password:
                this.startActivity(PassWordActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        // The platform name picks the source: for QQ the id comes from the platform database and
        // the avatar from figureurl_qq_2 in the map, for Wechat the id is the map's unionid and
        // the avatar comes from the database; any other name leaves id, avatar and openId empty.
        String userOpenID = "";  //ID
        String userImageUrl = "";  //头像
        String userName = "";  //名称

        String userSex = ""; //性别
        String openId = "";
        String platName = platform.getDb().getPlatformNname();
        if (platName.equals("QQ")) { //判断是QQ还是微信
            openId = "1";
            userOpenID = platform.getDb().getUserId();
            userImageUrl = stringObjectHashMap.get("figureurl_qq_2").toString();
        } else if (platName.equals("Wechat")) {
            openId = "2";
            userOpenID = stringObjectHashMap.get("unionid").toString();
            userImageUrl = platform.getDb().getUserIcon();
        }
        if (platform.getDb().getUserName() != null) // 用户名
        {
            userName = platform.getDb().getUserName();
        }
        // Gender "m" becomes "10001", any other non-null value becomes "10002", and a null gender
        // leaves userSex empty.
        if (platform.getDb().getUserGender() != null) {// 性别
            if (platform.getDb().getUserGender().equals("m")) {
                userSex = "10001";
            } else {
                userSex = "10002";
            }
        }
        //更新第三方登录信息
        loginService.updateUserInfo(resultHandler, getApplicationContext(), userOpenID, userImageUrl, userName, userSex, "", openId);
        // resultHandler has no case for 5, so this message reaches default and changes nothing.
        resultHandler.sendEmptyMessage(5);
    }

    /**
     * 异步处理登录消息
     */

    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler() {
        // On 2000002 the dialog is dismissed, MainFragmentActivity starts only after a forced
        // logoff, the unread count is broadcast again and the screen finishes; on -1 msg.obj is
        // shown as a toast and the screen stays open.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                //登录成功
                case 2000002:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (forcedLogoff) {
                        //转到主页面
                        ActivityNavigator.startActivityOfClass(LoginByPwdActivity.this,MainFragmentActivity.class);

                    }
                    //广播未读数量
                    Intent msgIntent = new Intent();
                    msgIntent.setAction("com.misavan.xjwifi.unread");
                    msgIntent.putExtra("chat_unread", userDao.getUnreadCount());
                    sendBroadcast(msgIntent);
                    finish();
                    break;

                /**
                 * 登录失败
                 */
                case -1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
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
     * Drives the third-party flow; the 2000001 branch passes this same handler to
     * loginWithLocation, so the follow-up login's 2000002 or -1 also lands here.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Intent intent = null;
            switch (msg.what) {
                // 第三方信息已更新，登录
                case 2000001:
                    UserInfo user = (UserInfo) msg.obj;
                    loginService.loginWithLocation(resultHandler, getApplicationContext(), user.getLoginId(), user.getPassword(), true, latitude, longitude, city, district);
                    break;
                /**
                 * 登录成功
                 */
                case 2000002:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // An empty mobile opens BindPhoneActivity with isShowBack false and request
                    // code 901 and keeps this screen open; a non-empty mobile finishes it, going
                    // to the main screen first only after a forced logoff.
                    String mobile = userDao.getUserInfo(getApplicationContext()).getMobile();
                    if (CommonUtils.isEmpty(mobile)) {
                        intent = new Intent();
                        intent.putExtra("isShowBack", false);
                        startActivityForResult(BindPhoneActivity.class, intent, 901);
                    } else {
                        if (forcedLogoff) {
                            //转到主页面
                            ActivityNavigator.startActivityOfClass(LoginByPwdActivity.this, MainFragmentActivity.class);
                        }
                        finish();
                    }
                    break;
                /**
                 * 取消授权
                 */
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "取消授权");
                    break;
                /**
                 * 授权失败
                 */
                case 4:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "授权失败");
                    break;
                case -1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        // Authorization failure posts code 4, which resultHandler turns into a dismissed dialog
        // and a toast, and then prints the stack trace.
        resultHandler.sendEmptyMessage(4);
        arg2.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 初始化ShareSDK
        ShareSDK.initSDK(this);
        // initSDK runs before super.onCreate builds the screen, so the SDK is started before any
        // platform button can be tapped; onDestroy stops it.
        super.onCreate(savedInstanceState, R.layout.login_password_lay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK();
        // Pending messages on both handlers are dropped so a late login result cannot start
        // activities or call finish after destruction.
        loginHandler.removeCallbacksAndMessages(null);
        resultHandler.removeCallbacksAndMessages(null);
        // Any exception from unregistering is swallowed, so destruction continues even if the
        // receiver is not registered.
        try {
            unregisterReceiver(logoutReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        // Any "com.misavan.xjwifi.outfinish" broadcast finishes this screen while the receiver is
        // registered.
        intentFilter.addAction("com.misavan.xjwifi.outfinish");
        registerReceiver(logoutReceiver, intentFilter);
    }

    /**
     * Registered in onStart and unregistered in onDestroy; any matching broadcast in between
     * finishes the activity.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginByPwdActivity.this.finish();
        }
    };

    /**
     * Only onTextChanged acts: it clears the password whenever the changed text is judged unequal
     * to the field's current string.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!charSequence.equals(etLoginName.getText().toString())) {
                etLoginPassword.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
