/*
 * Shows an appointment's web page and lets the user share it through the SDK's social platforms.
 * init reads the page url, title, pull-to-refresh flag, the AppointmentInfo and limitShare from
 * the launching extras, and connects a ShareDialogHelper to platformListener. Either share button,
 * when the user is online, asks AppointmentService for a share record. Its reply, what 0, carries
 * the share URL and record id, which fill and open the share dialog. A completed share maps the
 * platform name to shareType and reports it with that record id.
 */
package com.misavan.jiebuy.ui.activitys.appointment.details;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.util.HashMap;

public class ShareAppoDetailsActivity extends BaseWebActivity {

    private AppointmentInfo appointmentInfo;
    private ImageButton navShareButton;
    private Button shareButton;
    private Dialog dialog;

    private LoadingDialog loadingDialog;

    /**
     * 是否限制分享(true禁止分享, false允许分享
     */
    private boolean limitShare = false;

    private AppointmentService appointmentService;

    /**
     * Handles the share-record reply: -1 shows the error text and closes the loader, and 0 builds
     * the share dialog.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(),
                            String.valueOf(msg.obj));
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 0:
                    // The URL arrives as the message object and the record id in its Bundle under
                    // "shareId"; both are kept for the completion callback.
                    ShareAppoDetailsActivity.this.shareUrl = (String) msg.obj;
                    shareRecordId = msg.getData().getLong("shareId");

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Title and image come from the appointmentInfo passed in the launching
                    // extras, so this path relies on that extra having been supplied.
                    String shareTitle = appointmentInfo
                            .getShopShAcInTitle();
                    String imagePath = CommonUtils.toSafeString(appointmentInfo.getShopActInPhoId());
                    shareDialogHelper.setShareContentWithImage(shareUrl, shareTitle,
                            "下载小九参与分享活动、玩转线下签到、赚钱赚健康。", "",imagePath);
                    shareDialogHelper.showShareDialog();
                    break;
            }

        }
    };

    private String shareUrl;
    /**
     * Set only by the handler's 0 case and sent back to the service after a successful share.
     */
    private long shareRecordId;
    private ShareDialogHelper shareDialogHelper;

    /**
     * Each callback first fetches the helper's current dialog and closes it if it is showing, then
     * toasts the outcome.
     */
    PlatformActionListener platformListener = new PlatformActionListener() {

        public void onError(Platform arg0, int arg1, Throwable arg2) {
            if (shareDialogHelper != null) {
                dialog = shareDialogHelper.getDialog();
            }
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            CommonUtils.showToastIfNotEmpty(getApplicationContext(), "分享失败");

        }

        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            if (shareDialogHelper != null) {
                dialog = shareDialogHelper.getDialog();
            }
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

            CommonUtils.showToastIfNotEmpty(getApplicationContext(), "分享成功");

            // Only these four names set a type. Any other platform keeps the previous value, which
            // is 0 before any successful share.
            switch (platform.getName()) {
                case "QQ":
                    shareType = 1;
                    break;
                case "Wechat":
                    shareType = 2;
                    break;
                case "QZone":
                    shareType = 3;
                    break;
                case "WechatMoments":
                    shareType = 4;
                    break;
            }
            // No handler is passed, so the result of this report never reaches this activity.
            appointmentService.shareActivity(null, getApplicationContext(), shareRecordId, shareType);
        }

        public void onCancel(Platform arg0, int arg1) {
            if (shareDialogHelper != null) {
                dialog = shareDialogHelper.getDialog();
            }
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            CommonUtils.showToastIfNotEmpty(getApplicationContext(), "分享已取消");
        }
    };

    /**
     * 分享平台：1 QQ, 2 Wechat, 3 QZone, 4 WechatMoments
     */
    private int shareType = 0;

    private DataManager dataManager;

    @Override
    protected void buildConvertView() {
        super.buildConvertView();
        this.shareButton = (Button) findViewById(R.id.share_btn);
        this.navShareButton = (ImageButton) findViewById(R.id.ib_nav_share);
    }


    @Override
    public void onWebViewLodingFinish() {

    }

    @Override
    protected void buildData() {
        // Depends on limitShare being read in init and on both buttons having been found in
        // buildConvertView.
        if (limitShare) {
            shareButton.setVisibility(View.GONE);
            navShareButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void buildListeners() {
        shareButton.setOnClickListener(this);
        navShareButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();

        dataManager = new DataManager(this.getApplicationContext());
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            // Fills the url and title fields that BaseWebActivity uses for the page;
            // pull-to-refresh defaults to true when the extra is absent.
            this.url = bd.getString("url");
            this.title = bd.getString("title");
            this.isPullToRefreshWebView = bd.getBoolean(
                    "isPullToRefreshWebView", true);
            this.appointmentInfo= (AppointmentInfo) bd.getSerializable("appointmentInfo");
            this.limitShare = bd.getBoolean("limitShare", false);
        }

        appointmentService = new AppointmentService();
        shareDialogHelper = new ShareDialogHelper(ShareAppoDetailsActivity.this);
        // The listener must be attached before any share, or the dialog close and the share report
        // would not run.
        shareDialogHelper.setPlatformListener(platformListener);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_nav_share:

                // Both share buttons run the same flow. When isOnline reports true, a share
                // record is requested; otherwise the login screen opens.
                if (dataManager.isOnline(getApplicationContext())) {
                    appointmentService.createShareRecord(messageHandler, getApplicationContext(), appointmentInfo.getId());
                    loadingDialog = new LoadingDialog(this, "正在加载，请稍后......");

                } else {
                    startActivity(LoginByPwdActivity.class);
                }
                break;
            case R.id.share_btn:

                if (dataManager.isOnline(getApplicationContext())) {
                    appointmentService.createShareRecord(messageHandler, getApplicationContext(), appointmentInfo.getId());
                    loadingDialog = new LoadingDialog(this, "正在加载，请稍后......");
                } else {
                    startActivity(LoginByPwdActivity.class);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The share SDK is started before the base onCreate and stopped in onDestroy, so it spans
        // the whole life of the screen.
        ShareSDK.initSDK(ShareAppoDetailsActivity.this);
        super.onCreate(savedInstanceState, R.layout.activity_shareappo_details);
    }

    @Override
    protected void onDestroy() {
        // Pending share-record replies are dropped before the SDK is stopped, so no share dialog
        // opens afterwards.
        messageHandler.removeCallbacksAndMessages(null);
        ShareSDK.stopSDK();
        super.onDestroy();
    }

}
