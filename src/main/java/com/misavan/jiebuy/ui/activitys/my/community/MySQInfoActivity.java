/*
 * Shows the user's community profile page in the UpPhotoWebView base, with the same back handling
 * as MyCommunityActivity. The back button and the back key step back through web history, show the
 * finish button after the first step, and finish when no history is left. The avatar view is
 * hidden, and onClick here has no case for it.
 */
package com.misavan.jiebuy.ui.activitys.my.community;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.web.UpPhotoWebView;
import com.misavan.slowjournalism.R;

public class MySQInfoActivity extends UpPhotoWebView {

    private TextView backButton;
    private TextView finishButton;
    private ImageView avatarView;
    private DataManager userStorage;
    private UserBusiness profileBusiness;

    @Override
    protected void buildConvertView() {
        super.buildConvertView();
        backButton = (TextView) findViewById(R.id.img_back);
        finishButton = (TextView) findViewById(R.id.commu_finish);
        finishButton.setVisibility(View.GONE);
        avatarView = (ImageView) findViewById(R.id.img_tx);
        // Hidden, though buildListeners still attaches a listener; onClick has no case for img_tx,
        // so a click would fall to default.
        avatarView.setVisibility(View.GONE);
    }

    @Override
    protected void buildData() {
        super.buildData();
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
        userStorage = new DataManager(getApplicationContext());
        profileBusiness = new UserBusiness();
        isSessionId = true;
        // Same flags as the community home page, with only the page address changed.
        url = "http://community.api.example/MyInfo.aspx";

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Once the user has stepped back, the finish button appears so they can close
                // without going through the rest of the history.
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (!finishButton.isShown()) {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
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
        // Same logic as the img_back click. Returns false for every key and does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                if (!this.finishButton.isShown()) {
                    this.finishButton.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
            }
        }
        return false;
    }
}
