// Stand-in for the old WeChat Open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. There is no WeChat
// app on this device, so every pay request is answered as not paid: the answer (extra "errCode" -1,
// ERR_COMM, and "errStr") goes, as WeChat's would, to the app's <package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return true;
            }

            public boolean sendReq(PayReq req) {
                Intent answer = new Intent();
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                answer.putExtra("errCode", -1);
                answer.putExtra("errStr", "WeChat is not installed; app " + registeredAppId + " was not paid");
                answer.putExtra("extData", req.extData);
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(answer);
                return true;
            }
        };
    }
}
