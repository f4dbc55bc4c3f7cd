// Stand-in for the old WeChat Open SDK's com.tencent.mm.sdk.openapi.IWXAPI (the part WeChat Pay uses).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands a request to the WeChat app; its answer comes to <package>.wxapi.WXPayEntryActivity. */
    boolean sendReq(PayReq req);
}
