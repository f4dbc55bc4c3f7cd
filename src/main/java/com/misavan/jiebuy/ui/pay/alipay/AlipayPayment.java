/*
 * Builds a quoted key=value order string, runs the Alipay SDK's blocking payV2 call on a new
 * thread, maps the returned resultStatus to one of four status constants, and posts that status to
 * the callback through a Handler on the main looper. Each requestPayment call starts its own
 * thread. Overlapping calls therefore each deliver their own result to the same callback, in
 * whatever order the SDK finishes.
 */
package com.misavan.jiebuy.ui.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * Alipay payment of one order: the order request built from the arguments goes to the Alipay SDK's
 * pay call off the main thread, and its result status comes back through PayCallback on the main
 * thread.
 */
public class AlipayPayment {

    /**
     * These are the status codes handed to PayCallback. statusOf maps every resultStatus string to
     * exactly one of them.
     */
    public static final int PAID = 0;
    public static final int CANCELLED = 1;
    public static final int PENDING = 2;
    public static final int FAILED = 3;

    public interface PayCallback {
        /** PAID, CANCELLED, PENDING (the result is not known yet) or FAILED. */
        void onPayResult(int status);
    }

    private final PayCallback callback;
    /**
     * The Handler is bound to the main looper when the object is built, so the callback always
     * runs on the UI thread, whichever thread created the object or ran the payment.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AlipayPayment(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * @param price      the amount in yuan ("0.00")
     * @param outTradeNo the order number
     */
    public void requestPayment(final Activity activity, String subject, String body, String price, String outTradeNo) {
        // Each value is inserted as given between double quotes, and the pairs are joined with &.
        final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + price + "\"";
        new Thread(new Runnable() {
            public void run() {
                // A resultStatus key missing from the returned map gives null, and statusOf maps
                // null to FAILED.
                final int status = statusOf(new PayTask(activity).payV2(orderInfo, true).get("resultStatus"));
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onPayResult(status);
                    }
                });
            }
        }).start();
    }

    /** Alipay's resultStatus: 9000 paid, 8000 (in process) and 6004 (not known) pending, 6001 cancelled. */
    private static int statusOf(String resultStatus) {
        if ("9000".equals(resultStatus)) {
            return PAID;
        } else if ("8000".equals(resultStatus) || "6004".equals(resultStatus)) {
            return PENDING;
        } else if ("6001".equals(resultStatus)) {
            return CANCELLED;
        }
        // Every code not listed above, including null, falls through to FAILED.
        return FAILED;
    }
}
