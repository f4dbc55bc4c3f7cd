/*
 * Sends order requests through OrderApi: creating, confirming, paying, listing, cancelling,
 * refunding, evaluating and tracking orders. Each asynchronous callback result is turned into an
 * android.os.Message and posted to a Handler the caller supplies, so the caller reads the outcome
 * on that Handler's looper thread. Every request is signed first, in one of two ways: by passing
 * the inherited buildSignParams or buildSignRequest result, or by reading the current time once,
 * computing buildSign from it and sending the session user's id, the time and the sign as separate
 * arguments. Most methods report success as what 0 and failure as what -1 with the server message
 * in obj. The list, evaluation, account, deduction-card and payment methods use their own what
 * codes or pass the server code through, so each handler must match the method it called.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.OrderApi;
import com.misavan.jiebuy.bl.model.BaseInfo;
import com.misavan.jiebuy.bl.model.DetailInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.jiebuy.bl.vo.TracesInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 订单相关接口请求
 * </p>
 *
 */

public class OrderRequests extends BaseService {

    /**
     * One OrderApi instance per service object; every method in this class sends its request
     * through it.
     */
    private OrderApi api = new OrderApi();

    /**
     * Success is decided only by whether an OrderInfo came back; the code argument of the callback
     * is ignored, so a non-null order with a non-zero code still reports what 0.
     */
    public void createOrder(Context context, long storeId, double latitude, double longitude, int orderType, final Handler handler) {
        api.quickPayGetCash(buildSignParams(context, true), storeId, latitude, longitude, orderType, new ApiCallbacks.OrderCallback() {
            @Override
            public void onOrder(int code, String msg, OrderInfo orderInfoBo) {
                Message msgObj = new Message();
                if (orderInfoBo != null) {
                    Bundle b = new Bundle();
                    // The key "orderInfoBo" is shared by createOrder, createOrderWithCoupon,
                    // loadOrderInfo and loadOrder, so one handler can read the order the same way
                    // after any of them.
                    b.putSerializable("orderInfoBo", orderInfoBo);
                    msgObj.setData(b);
                    msgObj.what = 0;
                } else {
                    // On failure only the server message is sent, as obj, and no bundle is
                    // attached.
                    msgObj.obj = msg;
                    msgObj.what = -1;
                }
                handler.sendMessage(msgObj);
            }
        });
    }

    /**
     * The BaseInfo is built by hand here instead of with buildSignParams; the single timestamp
     * read below goes into both setTime and buildSign, so the server sees a sign that matches the
     * time it was given.
     */
    public void confirmOrder(Context context, long orderId, int orderType, long payAmount, final Handler handler) {
        UserInfo userBo = Session.getCurrentUser(context);
        long timestamp = System.currentTimeMillis();
        String sign = buildSign(context, timestamp);

        BaseInfo baseInfo = new BaseInfo();
        // The session user is dereferenced without a check, so this call needs a signed-in user.
        baseInfo.setUserId(userBo.getId());
        baseInfo.setTime(timestamp);
        baseInfo.setSign(sign);

        api.paySimple(baseInfo, orderId, orderType, payAmount, new ApiCallbacks.SimpleMessageCallback() {
            @Override
            public void onSimpleMessage(int what, String msg) {
                Message msgObj = new Message();
                // The server's code is passed straight through as what instead of being mapped to
                // 0 or -1, so the handler must understand the raw codes.
                msgObj.what = what;
                msgObj.obj = msg;
                handler.sendMessage(msgObj);
            }
        });
    }

    public void createOrderWithCoupon(final Context context, long storeId, long couponId, int couponType, long deductionAmount, int orderType, final Handler handler) {
        // This follows the same result mapping as createOrder, but the request also carries the
        // coupon id, coupon type and deduction amount.
        api.ticketPayGetCash(buildSignParams(context, true ), storeId, couponId, couponType, deductionAmount, orderType, new ApiCallbacks.OrderCallback() {
            @Override
            public void onOrder(int code, String msg, OrderInfo result) {
                Message msgObj = new Message();
                if (result != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("orderInfoBo", result);
                    msgObj.setData(b);
                    msgObj.what = 0;
                } else {
                    msgObj.obj = msg;
                    msgObj.what = -1;
                }
                handler.sendMessage(msgObj);
            }
        });
    }

    public void loadOrderInfo(Context context, long id, long customerId, final Handler handler) {
        // The sign and timestamp travel as separate arguments to queryOrder; both come from this
        // one reading of the clock so that they agree.
        long timestamp = System.currentTimeMillis();
        String signCode = buildSign(context, timestamp);

        api.queryOrder(id, customerId, signCode, timestamp, new ApiCallbacks.OrderCallback() {
            @Override
            public void onOrder(int code, String msg, OrderInfo result) {
                Message msgObj = new Message();
                if (result != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("orderInfoBo", result);
                    msgObj.setData(b);
                    msgObj.what = 0;
                } else {
                    msgObj.obj = msg;
                    msgObj.what = -1;
                }
                handler.sendMessage(msgObj);
            }
        });
    }

    /**
     * Success is judged by a non-zero order id, not by the what code. For example, what 0 with
     * orderId 0 is reported as what -1 with the message.
     */
    public void submitOrderId(final Context context, long id, long customerId, String items, int syncLastTime, final Handler handler) {
        long timestamp = System.currentTimeMillis();
        String sign = buildSign(context, timestamp);

        api.createOrder(id, customerId, sign, items, timestamp, syncLastTime, new ApiCallbacks.TimeCallback() {
            @Override
            public void onTime(int what, String msg, long orderId) {
                Message msgObj = new Message();
                if (orderId != 0) {
                    Bundle b = new Bundle();
                    // The new id is stored as a primitive long under "orderId", and
                    // submitOrderNote uses the same key, so handlers read it with getLong.
                    b.putLong("orderId", orderId);
                    msgObj.setData(b);
                    msgObj.what = 0;
                } else {
                    msgObj.obj = msg;
                    msgObj.what = -1;
                }
                handler.sendMessage(msgObj);
            }
        });
    }

    public void submitOrderNote(Context context, long id, long customerId, String notes, final String expectedUseTime, final Handler handler) {
        // The result is mapped like submitOrderId: any non-zero orderId counts as success,
        // whatever the server code is.
        api.submitToPay(buildSignParams(context, true), id, customerId, notes, expectedUseTime, new ApiCallbacks.TimeCallback() {
            @Override
            public void onTime(int what, String msg, long orderId) {
                Message msgObj = new Message();
                if (orderId != 0) {
                    Bundle b = new Bundle();
                    b.putLong("orderId", orderId);
                    msgObj.setData(b);
                    msgObj.what = 0;
                } else {
                    msgObj.obj = msg;
                    msgObj.what = -1;
                }
                handler.sendMessage(msgObj);
            }
        });
    }

    public void loadOrder(Context context, long orderId, final Handler handler) {
        // This is the same OrderInfo-to-Message mapping as loadOrderInfo, but the signature comes
        // bundled by buildSignParams.
        api.querySimpleOrder(buildSignParams(context, true), orderId, new ApiCallbacks.OrderCallback() {
            @Override
            public void onOrder(int code, String msg, OrderInfo result) {
                Message msgObj = new Message();
                if (result != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("orderInfoBo", result);
                    msgObj.setData(b);
                    msgObj.what = 0;
                } else {
                    msgObj.obj = msg;
                    msgObj.what = -1;
                }
                handler.sendMessage(msgObj);
            }
        });
    }

    /**
     * The caller's DetailInfo is changed in place: userId, time, sign and, at level 2, remark are
     * overwritten. A DetailInfo reused for a second call therefore hashes the already-hashed
     * remark again.
     */
    public void payOrder(final Context context, final DetailInfo params, final Handler handler) {
                    // The request is signed for the current user; getId is called on the session user
                    // directly, so a signed-in user is required.
                    params.setUserId(Session.getCurrentUser(context).getId());
                    long timestamp = System.currentTimeMillis();
                    if (params.getLevel() == 2){
                        // At level 2 the plain remark is replaced by the upper-cased Md5Utils
                        // digest of the remark text followed by the decimal timestamp. For
                        // example, remark "1234" with timestamp 5000 digests the string
                        // "12345000".
                        String remark = Md5Utils.md5(params.getRemark() + String.valueOf(timestamp)).toUpperCase();
                        params.setRemark(remark);
                    }
                    // The same timestamp feeds the remark digest, setTime and buildSign, so all
                    // three stay consistent for the server.
                    params.setTime(timestamp);
                    params.setSign(buildSign(context, timestamp));
                    api.pay(params, new ApiCallbacks.LocationDetailCallback() {
                        @Override
                        public void onLocationDetail(int what, String msg, double balance, double payMoney, String theCode, boolean isStartAdv) {
                            Message msgObj = new Message();

                            // The bundle is filled whatever the outcome, so balance, payMoney and
                            // isStartAdv are always present, even when what reports a failure.
                            Bundle b = new Bundle();
                            b.putDouble("balance",balance);
                            b.putDouble("payMoney",payMoney);
                            b.putBoolean("isStartAdv",isStartAdv);
                            // theCode is added only when it is non-empty, so readers must allow
                            // the "theCode" key to be missing.
                            if(!CommonUtils.isEmpty(theCode)){
                                b.putString("theCode",theCode);
                            }
                            msgObj.setData(b);
                            // what is the server's own code, passed through unmapped, with the
                            // message in obj.
                            msgObj.what = what;
                            msgObj.obj = msg;
                            handler.sendMessage(msgObj);
                        }
                    });
    }




    /**
     * @param handlerObj 接口返回时触发
     * @param context 上下文
     */
    public void queryAccountStatus(final Handler handlerObj, final Context context){
        // Failure stays at what -1 with the message unless the server code is 0.
        ApiCallbacks.ValueCallback valueCallback = new ApiCallbacks.ValueCallback() {
            @Override
            public void onValue(int code, String msg, int fitValue) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                // Both branches set what 2000001; the only difference is arg1. A positive fitValue
                // is copied into it, and otherwise arg1 keeps the Message default of 0. For
                // example, fitValue 3 gives arg1 3, and fitValue -2 gives arg1 0.
                if(code == 0){
                    if(fitValue > 0){
                        msgObj.arg1 = fitValue;
                        msgObj.what = 2000001;
                    }else{
                        msgObj.what = 2000001;
                    }
                }
                // A null handler is allowed here: the request is still sent, but the result is
                // dropped.
                if(handlerObj != null){
                    handlerObj.sendMessage(msgObj);
                }
            }
        };
        long timestamp = System.currentTimeMillis();
        String signCode = buildSign(context, timestamp);
        // The customer id comes from the session user, which must exist, or getId fails before the
        // request is sent.
        long customerId = Session.getCurrentUser(context).getId();
        api.getDeductionSurplus(customerId,timestamp,signCode,valueCallback);
    }

    public void submitEvaluation(final Handler handlerObj, final Context context, String remark, String imgs, int score, long orderId, int point, int o_project_point, int o_service_point) {
        // Success reports 2000003 rather than 0; the remark, images and the three point values are
        // sent unchanged.
        ApiCallbacks.ErrorCallback simpleCallback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                if (code == 0) {
                    msgObj.what = 2000003;
                }
                if (handlerObj != null) {
                    handlerObj.sendMessage(msgObj);
                }
            }
        };
        api.submitEvaluation(buildSignParams(context, true), remark, imgs, score, orderId, point, o_project_point, o_service_point, simpleCallback);
    }

    public void loadOrderList(final Handler handlerObj, final Context context, int tenantId, int customerId, int option, int status, int page, int rows) {
        // The result codes here are 1000002 for success and 1000003 for failure, the same pair
        // loadRefunds uses, so one list handler can serve both.
        ApiCallbacks.OrderListCallback orderListCallback = new ApiCallbacks.OrderListCallback() {
            @Override
            public void onOrderList(int code, String msg, List<OrderInfo> result) {
                Message msgObj = new Message();
                if (result != null) {
                    Bundle b = new Bundle();
                    // The list travels as a Serializable under "datalist".
                    b.putSerializable("datalist", (ArrayList) result);
                    msgObj.setData(b);
                    msgObj.what = 1000002;
                } else {
                    msgObj.obj = msg;
                    msgObj.what = 1000003;
                }
                // Unlike the ErrorCallback methods, this send has no null check on handlerObj.
                handlerObj.sendMessage(msgObj);
            }
        };
        // This uses buildSignRequest, whose RequestParams is passed to queryOrderList together
        // with the paging arguments page and rows.
        RequestParams params = buildSignRequest(context, true);
        api.queryOrderList(params, tenantId, customerId, option, status, page, rows, orderListCallback);
    }

    public void cancelOrder(final Handler handlerObj, final Context context, long orderId) {
        // The code is mapped with 0 meaning success and anything else meaning -1 with the server
        // message; cancelOrder, submitRefund, confirmReceipt, removeOrder and loadOrderStatus all
        // share this mapping.
        ApiCallbacks.ErrorCallback simpleCallback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                if (code == 0) {
                    msgObj.what = 0;
                }
                if (handlerObj != null) {
                    handlerObj.sendMessage(msgObj);
                }
            }
        };

        long timestamp = System.currentTimeMillis();
        final String signCode = buildSign(context, timestamp);
        long customerId = Session.getCurrentUser(context).getId();
        // closeOrder takes the user id, time and sign as separate arguments, all from the values
        // computed just above.
        api.closeOrder(customerId, timestamp, signCode, orderId, simpleCallback);
    }

    public void submitRefund(final Handler handlerObj, final Context context,
                             long orderId, int type, double amount, String imgs, int reason, String detail) {
        ApiCallbacks.ErrorCallback simpleCallback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                if (code == 0) {
                    msgObj.what = 0;
                }
                if (handlerObj != null) {
                    handlerObj.sendMessage(msgObj);
                }
            }
        };
        // The refund type, amount, images, reason code and detail text are forwarded as given,
        // with no checks here.
        api.refund(buildSignParams(context, true), orderId, type, amount, imgs, reason, detail, simpleCallback);
    }

    /**
     * 获取车服费
     */
    public void loadCarPrice(final Handler handlerObj, final Context context, long orderId, long customerId) {
        ApiCallbacks.AmountCallback car = new ApiCallbacks.AmountCallback() {
            @Override
            public void onAmount(int code, String msg, double fitAmount) {
                Message msgObj = new Message();
                // Success is judged only by a positive amount, and the code and msg are ignored.
                // When the amount is zero or negative, the message carries no bundle, and what
                // stays at the Message default of 0. For example, fitAmount 0 gives what 0 with no
                // "car" key, so handlers must check for the key.
                if(fitAmount > 0){
                    Bundle b = new Bundle();
                    b.putDouble("car", fitAmount);
                    msgObj.setData(b);
                    msgObj.what = 0;
                }
                handlerObj.sendMessage(msgObj);
            }
        };
        api.queryCar(buildSignParams(context, true), orderId, customerId, car);
    }

    /**
     * 获取支付抵扣卡信息
     * @param handler       回调
     * @param context       上下文
     * @param tenantId      租户ID
     * @param countType     类型
     */
    public void loadShopCard(final Handler handler, final Context context,String tenantId,int countType) {
        ApiCallbacks.ShopCardCallback car = new ApiCallbacks.ShopCardCallback() {
            @Override
            public void onShopCard(int code, String msg, ShopCard shopCard) {
                Message msgObj = new Message();
                if (shopCard != null){
                    Bundle bundle = new Bundle();
                    // The ShopCard is stored under "pay_deduction".
                    bundle.putSerializable("pay_deduction",shopCard);
                    msgObj.setData(bundle);
                    msgObj.what = 0;
                }else {
                    msgObj.obj = msg;
                    // Failure here uses what -2, not -1.
                    msgObj.what = -2;
                }
                handler.sendMessage(msgObj);
            }
        };

        long timestamp = System.currentTimeMillis();
        String signCode = buildSign(context, timestamp);
        long customerId = Session.getCurrentUser(context).getId();
        // tenantId is sent as a String here, while loadOrderList takes it as an int.
        api.getPayDeduction(customerId,timestamp,signCode,tenantId,countType,car);
    }

    public void loadGoodsList(Context context, long orderId, long customerId, final Handler handler) {
        long timestamp = System.currentTimeMillis();
        String signCode = buildSign(context, timestamp);

        api.queryOrderGoods(orderId, customerId, signCode, timestamp, new ApiCallbacks.GoodsListCallback() {
            @Override
            public void onGoodsList(int code, String msg, List<GoodsInfo> result) {
                Message msgObj = new Message();
                if (result != null) {
                    // The goods list is put directly in obj rather than in a bundle, so handlers
                    // must cast obj according to what: a List on 0, a String message on -1.
                    msgObj.obj = result;
                    msgObj.what = 0;
                } else {
                    msgObj.obj = msg;
                    msgObj.what = -1;
                }
                handler.sendMessage(msgObj);
            }
        });
    }

    public void submitPayment(Context context, DetailInfo params, final Handler handlerObj) {
        api.computeOrder(buildSignParams(context, true),params, new ApiCallbacks.LatLngCallback() {
            @Override
            public void onLatLng(int what, String msg, double lat, double lng) {
                Message msgObj = new Message();
                msgObj.what = what;
                msgObj.obj = msg;
                handlerObj.sendMessage(msgObj);
            }
        });
    }

    public void refundOrder(final Handler handlerObj, final Context context, long orderId) {
        ApiCallbacks.ErrorCallback simpleCallback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                // On success, arg1 is set to -1 as well as what 0; on failure, arg1 keeps the
                // default 0.
                if (code == 0) {
                    msgObj.arg1 = -1;
                    msgObj.what = 0;
                }
                if (handlerObj != null) {
                    handlerObj.sendMessage(msgObj);
                }
            }
        };

        long timestamp = System.currentTimeMillis();
        String signCode = buildSign(context, timestamp);
        long customerId = Session.getCurrentUser(context).getId();
        // The request goes to deleteOrder with the session user id, time and sign computed just
        // above.
        api.deleteOrder(customerId,timestamp,signCode,orderId,simpleCallback);

    }

    /**
     * 确认收货
     */
    public void confirmReceipt(final Handler handlerObj,final Context context,long orderId){
        ApiCallbacks.ErrorCallback simpleCallback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                if (code == 0) {
                    msgObj.what = 0;
                }
                if (handlerObj != null) {
                    handlerObj.sendMessage(msgObj);
                }
            }
        };
        // The order id is passed as a separate argument here, whereas loadOrderStatus adds it to
        // the RequestParams and calls confirmReceipt.
        api.confirmReceiptWithParams(buildSignParams(context, true),orderId,simpleCallback);
    }

    public void removeOrder(final Handler handlerObj,final Context context,long orderId) {
        ApiCallbacks.ErrorCallback simpleCallback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                if (code == 0) {
                    msgObj.what = 0;
                }
                if (handlerObj != null) {
                    handlerObj.sendMessage(msgObj);
                }
            }
        };
        // The request goes to cancelRefund, with the shared 0 or -1 result mapping.
        api.cancelRefund(buildSignParams(context, true),orderId,simpleCallback);
    }

    public void loadRefunds(final Handler handlerObj, final Context context,long orderId ) {
        ApiCallbacks.RefundListCallback refundListCallback = new ApiCallbacks.RefundListCallback() {
            @Override
            public void onRefundList(int code, String msg, List<OrderRefund> orderRefunds) {
                Message msgObj = new Message();
                if (orderRefunds != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("datalist", (ArrayList) orderRefunds);
                    msgObj.setData(b);
                    msgObj.what = 1000002;
                } else {
                    msgObj.obj = msg;
                    msgObj.what = 1000003;
                }
                handlerObj.sendMessage(msgObj);
            }
        };
        // The refund records use the same "datalist" key and the same 1000002/1000003 codes as
        // loadOrderList.
        api.queryRefunds(buildSignParams(context, true),orderId,refundListCallback);
    }

    public void requestRefund(final Handler handlerObj, final Context context,long orderId) {
        ApiCallbacks.TimestampCallback simpleCallback = new ApiCallbacks.TimestampCallback() {
            @Override
            public void onTimestamp(int code, String msg, long orderId) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                // Both conditions are needed: code 0 with an id of 0 or less still reports what -1
                // with the message.
                if (code == 0 && orderId > 0) {
                    msgObj.what = 2000003;
                    Bundle bundle = new Bundle();
                    bundle.putLong("orderId",orderId);
                    msgObj.setData(bundle);
                }
                // handlerObj is not null-checked here, unlike most ErrorCallback methods.
                handlerObj.sendMessage(msgObj);
            }
        };
        api.copyOrder(buildSignParams(context, true),orderId,simpleCallback);
    }

    public void loadOrderStatus(final Handler handlerObj,final Context context,long orderId){
        ApiCallbacks.ErrorCallback simpleCallback = new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                if (code == 0) {
                    msgObj.what = 0;
                }
                if (handlerObj != null) {
                    handlerObj.sendMessage(msgObj);
                }
            }
        };
        RequestParams params = buildSignRequest(context, true);
        // The primitive orderId is autoboxed, so the value passed to putIfNotNull is never null.
        params.putIfNotNull("orderId",orderId);
        api.confirmReceipt(params,simpleCallback);
    }

    public void loadTraces(final Handler handlerObj,final Context context,long orderId){
        ApiCallbacks.TracesCallback callback = new ApiCallbacks.TracesCallback() {
            @Override
            public void onTraces(int code, String msg, TracesInfo tracesBo) {
                Message msgObj = new Message();
                msgObj.what = -1;
                msgObj.obj = msg;
                // On success, obj is replaced by the TracesInfo, which is not checked for null; on
                // failure it keeps the server message, so obj's type depends on what.
                if (code == 0) {
                    msgObj.what = 0;
                    msgObj.obj = tracesBo;
                }
                if (handlerObj != null) {
                    handlerObj.sendMessage(msgObj);
                }
            }
        };
        RequestParams params = buildSignRequest(context, true);
        params.putIfNotNull("orderId",orderId);
        // queryOrderTraces takes the callback first and the params second, the reverse of the
        // other OrderApi calls here.
        api.queryOrderTraces(callback,params);
    }
}
