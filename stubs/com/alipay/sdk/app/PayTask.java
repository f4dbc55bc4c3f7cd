// Stand-in for the Alipay Android SDK's com.alipay.sdk.app.PayTask (its pay call), written from the app's caller
// (ui.pay.alipay.AlipayPayment) alone. There is no Alipay app or merchant account on this device, so no order is
// ever paid: an order that names its number and an amount above 0 ends as the payer leaving the pay page (6001,
// cancelled), any other as a failed order (4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Pays the order (key="value" pairs joined by &) and returns when it ends, so it runs off the main thread. The
     * result holds "resultStatus" (9000 paid, 8000 and 6004 not known yet, 6001 cancelled, else failed) and "memo".
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Nothing waits on a payer, and showLoading is ignored: the answer comes at once, while
        // the SDK's call blocks until the payer is done.
        Map<String, String> order = new HashMap<String, String>();
        for (String pair : String.valueOf(orderInfo).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
            }
        }
        double amount;
        try {
            amount = Double.parseDouble(order.get("total_fee"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        boolean complete = amount > 0 && !order.getOrDefault("out_trade_no", "").isEmpty();
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", complete ? "6001" : "4000");
        result.put("memo", complete ? "the payer left the pay page" : "the order lacks its number or amount");
        result.put("result", "");
        return result;
    }
}
