/*
 * Lets the user set a new password for the phone number in the "phone" extra. On submit, both
 * fields are trimmed and must match and be at least six characters. A waiting dialog is then shown
 * and UserBusiness.checkPayPassword is called. Its reply reaches handler, which closes the dialog
 * and then either finishes with a success toast (code 0) or shows the returned text (code -1).
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

public class SetNewPasswordActivity extends BaseActivity {
    private EditText etPassword, etPasswordConfirm;
    private ImageView ivShowPassword;
    private Button btnSubmit;
    private UserBusiness userRequest;
    private boolean passwordVisible = false;// 密码是否可见
    private String phone = "";
    private LoadingDialog loadingDialog;
    /**
     * The Dialog taken from the first LoadingDialog, kept so that later submits reshow it without
     * building a new LoadingDialog.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setnewpassword);
    }

    /**
     * 设置等待框
     */
    private void showLoadingDialog() {
        // The first call builds the LoadingDialog; later calls only call show on the kept dialog.
        if (null == dialog) {
            loadingDialog = new LoadingDialog(this, "正在发送,请稍微。");
            dialog = loadingDialog.getDialog();
        } else {
            dialog.show();
        }
    }

    /**
     * Closes both the kept dialog and the LoadingDialog wrapper, each only while it is showing.
     */
    private void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void buildConvertView() {
        etPassword = (EditText) this.findViewById(R.id.et_password);
        etPasswordConfirm = (EditText) this.findViewById(R.id.et_password2);
        ivShowPassword = (ImageView) this.findViewById(R.id.img_showPassword);
        btnSubmit = (Button) this.findViewById(R.id.btn_submit);
    }

    @Override
    protected void buildData() {

    }

    @Override
    protected void buildListeners() {
        ivShowPassword.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void init() {
        isShowBack = true;
        isShowTitle = true;
        title = "设置新密码";
        if (getIntent().getExtras() != null) {
            // phone stays "" when the intent has no extras.
            phone = (String) getIntent().getExtras().get("phone");
        }
        userRequest = new UserBusiness();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_showPassword:
                if (passwordVisible) {
                    etPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());

                    passwordVisible = false;
                } else {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    passwordVisible = true;
                }
                break;
            case R.id.btn_submit:
                // Input is trimmed, so edge spaces don't count toward the six-character minimum: "
                // 12345 " becomes "12345" and is rejected.
                String p = etPassword.getText().toString().trim();
                String p2 = etPasswordConfirm.getText().toString().trim();
                // Equality is checked first, so mismatched input gets the mismatch toast even when
                // it is also too short.
                if (p.equals(p2)) {
                    if (p.length() < 6) {
                        CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请设置至少六位数的密码");
                        return;
                    }
                    showLoadingDialog();
                    // request
                    userRequest.checkPayPassword(handler, getApplicationContext(), this.phone, p);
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
                case 0:
                    dismissLoadingDialog();
                    // Code 0 closes the screen after the toast; codes other than 0 and -1 are
                    // ignored and leave the dialog open.
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "设置成功");
                    finish();
                    break;
                case -1:
                    dismissLoadingDialog();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so that no late reply runs against the finished activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
