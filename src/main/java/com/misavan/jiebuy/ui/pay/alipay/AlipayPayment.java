package com.misavan.jiebuy.ui.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Alipay payment of one order. The request runs off the main thread and the result comes back
 * through PayCallback on the main thread. No Alipay SDK or merchant account is in this build, so
 * every request ends as not paid (FAILED).
 */
public class AlipayPayment {

    public static final int PAID = 0;
    public static final int CANCELLED = 1;
    public static final int PENDING = 2;
    public static final int FAILED = 3;

    public interface PayCallback {
        /** PAID, CANCELLED, PENDING (the result is not known yet) or FAILED. */
        void onPayResult(int status);
    }

    private final PayCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AlipayPayment(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * @param price      the amount in yuan ("0.00")
     * @param outTradeNo the order number
     */
    public void requestPayment(Activity activity, String subject, String body, String price, String outTradeNo) {
        new Thread(new Runnable() {
            public void run() {
                final int status = pay();
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onPayResult(status);
                    }
                });
            }
        }).start();
    }

    /** Without the Alipay SDK nothing can be paid. */
    private int pay() {
        return FAILED;
    }
}
