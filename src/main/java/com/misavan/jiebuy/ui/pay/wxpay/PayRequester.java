/*
 * Builds a WeChat PayReq with a fresh nonce and a timestamp in seconds, and sends it through the
 * IWXAPI given at construction. The constructor registers APP_ID with that api, so the
 * registration always happens before any startPay call on the same instance.
 */
package com.misavan.jiebuy.ui.pay.wxpay;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.UUID;

/**
 * WeChat Pay for one order: registers the app with WeChat and hands it the pay request. The outcome
 * comes back only through the "com.misavan.xjwifi.payweixin" broadcast (extra "errCode": 0 paid,
 * -2 cancelled, else failed) that wxapi.WXPayEntryActivity sends.
 */
public class PayRequester {

    /** The WeChat Open Platform app id. No merchant account is set up in this build. */
    public static final String APP_ID = "";

    private final IWXAPI api;

    public PayRequester(IWXAPI api) {
        this.api = api;
        api.registerApp(APP_ID);
    }

    /**
     * @param body       what is bought, shown by WeChat
     * @param totalFee   the amount in fen, as an integer string ("1999" for 19.99)
     * @param outTradeNo the order number; it comes back with the answer as extData
     */
    public void startPay(String body, String totalFee, String outTradeNo) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        // A random UUID with its dashes removed gives a 32-character hex nonce, new for every
        // request.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Integer division turns milliseconds into whole seconds, so 12345678 ms gives "12345".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.extData = outTradeNo;
        api.sendReq(req);
    }
}
