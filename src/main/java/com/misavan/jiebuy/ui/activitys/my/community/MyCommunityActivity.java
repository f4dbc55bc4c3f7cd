/*
 * Hosts a community home page in the UpPhotoWebView base and passes photo uploads back into that
 * page. uploadImage posts the chosen file path as message 10. The handler then creates a loading
 * dialog and calls UserBusiness.uploadFile for the current user. On reply 2000005 it hands the
 * returned file id to the page's GLB.appSelectPhotoCallback script. The back button and back key
 * step back through web history and finish the activity only when no history is left; the avatar
 * opens MySQInfoActivity.
 */
package com.misavan.jiebuy.ui.activitys.my.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.web.UpPhotoWebView;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

public class MyCommunityActivity extends UpPhotoWebView {

    private TextView backButton;
    private TextView finishButton;
    private ImageView avatarView;
    private LoadingDialog loadingDialog;
    private DataManager userStorage;
    private UserBusiness profileBusiness;

    /**
     * 隐藏对话框
     */
    private void dismissProgress() {
        // Nulling the field after dismiss makes later calls skip the check and do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes -1, 0 and 2000001 only close the progress dialog and toast msg.obj
                // converted to text.
                case -1:
                    dismissProgress();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 0:
                    dismissProgress();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;

                case 10:
                    // Closes the pick dialog before creating the loading dialog, then uploads the
                    // path carried in msg.obj. The last argument lists three square sizes: 200,
                    // 100 and 500.
                    dismissPickDialog();
                    loadingDialog = new LoadingDialog(MyCommunityActivity.this);
                    profileBusiness.uploadFile(handler, getApplicationContext(), userStorage.getCurrentUser().getId(), String.valueOf(msg.obj), "[{height:200,width:200},{height:100,width:100},{height:500,width:500}]");
                    break;
                case 2000001:
                    dismissProgress();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 2000005:
                    dismissProgress();
                    Bundle d = msg.getData();
                    // Reads "fileId" from the message bundle and unboxes it to long; for a fileId
                    // of 42 the page runs "javascript:GLB.appSelectPhotoCallback(42);".
                    long fileId = (Long) d.get("fileId");
                    loadJs("javascript:" + "GLB.appSelectPhotoCallback(" + fileId + ");");
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void uploadImage(String path) {
        // Routes through the handler, so the upload starts in handleMessage case 10 and not
        // directly in the caller.
        Message msg = new Message();
        msg.obj = path;
        msg.what = 10;
        handler.sendMessage(msg);
    }

    @Override
    protected void buildConvertView() {
        super.buildConvertView();
        backButton = (TextView) findViewById(R.id.img_back);
        finishButton = (TextView) findViewById(R.id.commu_finish);
        // Hidden until the first step back through web history, in onClick or onKeyDown.
        finishButton.setVisibility(View.GONE);
        avatarView = (ImageView) findViewById(R.id.img_tx);
    }

    @Override
    protected void buildData() {

    }

    @Override
    protected void buildListeners() {
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);

    }

    @Override
    protected void init() {
        isCheckFace = true;
        isShowTitle = false;
        isShowBack = false;
        // Case 10 of the handler needs userStorage and profileBusiness, so an upload depends on
        // init having run.
        userStorage = new DataManager(getApplicationContext());
        profileBusiness = new UserBusiness();
        isSessionId = true;
        url = "http://community.api.example/UserHome.aspx";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // After the user steps back, the finish button is shown so they can close the page
                // without walking back through the rest of the history.
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (!finishButton.isShown()) {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
                break;
            case R.id.img_tx:
                startActivity(MySQInfoActivity.class);
                break;
            case R.id.commu_finish:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0, R.layout.activity_community);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the img_back handling. Returns false for every key and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                if (!finishButton.isShown()) {
                    finishButton.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
            }
        }
        return false;
    }
}
