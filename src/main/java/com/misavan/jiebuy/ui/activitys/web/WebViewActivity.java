/*
 * Shows a web page set up from intent extras and can also ask for a sign-in activity for the
 * device's saved location, shown as a dialog. init reads the page and request parameters and
 * creates AppointmentService. When isStartAdv is set, buildConvertView sends the request with the
 * saved location and the Android id. signinHandler receives the result on what 0 and picks the
 * dialog type from the question type. onDestroy clears pending handler messages before the base
 * teardown.
 */
package com.misavan.jiebuy.ui.activitys.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.SigninActivityDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.SignQuestionDialog;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.slowjournalism.R;

public class WebViewActivity extends BaseWebActivity {

    private int opType = 0;
    private long ucId = 0;
    private String hardEquipmentId;
    /**
     * Comes only from the isStartAdv extra and defaults to false; it decides whether the sign-in
     * request is made.
     */
    private boolean isStartAdv;

    private AppointmentService signinApi;

    @Override
    protected void backActivityBeAction() {
        super.backActivityBeAction();
    }

    @Override
    protected void buildConvertView() {
        super.buildConvertView();
        // signinApi is created at the end of init, so init must run before this or the call
        // throws.
        if(isStartAdv){
            LocationService locationService=new LocationService();
            LocationInfo loc = locationService
                    .getSavedLocation(getApplicationContext());
            String districtCode = loc.getDistrictCode();
            // The result arrives on signinHandler; the last argument is always 0L.
            signinApi.loadSigninActivity(signinHandler, this,
                    districtCode, DeviceUtils.getAndroidId(getApplicationContext()),
                    loc.getLongitude(), loc.getLatitude(), hardEquipmentId, 0L);
        }
    }

    @Override
    protected void buildData() {
        if (opType == 1) {
            Intent intent = new Intent("com.misavan.xjwifi.sysmessage");
            intent.putExtra("ucId", ucId);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void buildListeners() {
    }

    @Override
    protected void init() {
        super.init();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
            opType = bundle.getInt("opType", 0);
            ucId = bundle.getLong("ucId", 0);
            // When the hardEquiId extra is absent, the inherited placeholderString is used
            // instead.
            hardEquipmentId = bundle.getString("hardEquiId", placeholderString);
            isStartAdv=bundle.getBoolean("isStartAdv", false);
            if (title != null && title.length() == 0) {
                title = "返回";
            }
        }
        // Created even when the intent has no extras, so signinApi is never null after init.
        signinApi = new AppointmentService();
    }

    @Override
    public void onClick(View arg0) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.webview_lay);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages first keeps a late result from creating a dialog after the
        // activity is destroyed.
        signinHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private Handler signinHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SigninActivityVo movieAdvertisement = (SigninActivityVo) msg.obj;
                    // A null result shows nothing. The device id goes into the dialog's bundle,
                    // and questionType 0 selects SigninActivityDialog while any other value
                    // selects SignQuestionDialog.
                    if(movieAdvertisement != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("hardEquiId", hardEquipmentId);
                        if(movieAdvertisement.getQuestionType() == 0){
                            new SigninActivityDialog(WebViewActivity.this,movieAdvertisement,bundle);
                        }else {
                            new SignQuestionDialog(WebViewActivity.this,movieAdvertisement,bundle);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onWebViewLodingFinish() {
    }
}
