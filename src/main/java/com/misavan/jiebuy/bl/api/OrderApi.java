/*
 * Wraps the server's order, payment, refund and evaluation endpoints as asynchronous calls. Each
 * method builds a parameter map and posts it with HttpRequests.post. An anonymous WSReturnCallback
 * then turns the WSReturn into a code, a message and sometimes a parsed value, and hands them to
 * exactly one ApiCallbacks method. Every handler starts from code -10 with the network-error text
 * and keeps that pair when WSReturn is null. Otherwise it copies the server's code and errMsg and
 * usually parses the body only when code is 0, falling back to -11 and the server-error text when
 * parsing fails. Methods that take a caller's map or RequestParams add their keys to that same
 * object.
 */
package com.misavan.jiebuy.bl.api;

import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.model.BaseInfo;
import com.misavan.jiebuy.bl.model.DetailInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.jiebuy.bl.vo.TracesInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.OrderJsonParser;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so calls share no state here and can be made in any order; each call
 * sends one POST and reports back once through its callback.
 */
public class OrderApi extends BaseApi {

    /**
     * Posts the close request with the user's credentials and the order id, and reports only the
     * outcome. No body is parsed, so the callback gets either the server's code and message or -10
     * when no WSReturn arrived.
     */
    public  void closeOrder(long userId,long time,String sign,long orderId,final ApiCallbacks.ErrorCallback callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("userId",userId);
        params.put("sign",sign);
        params.put("time",time);
        params.put("orderId",orderId);


        HttpRequests.post("http://203.0.113.10:8080/api/order/close.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                // -10 and this text are the only values the callback sees when wsr is null; every
                // handler in this class uses the same starting pair.
                int code = -10;
                String errMsg = "网络异常，请检查网络";

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                }
                callback.onError(code, errMsg);
            }
        });
    }

    /**
     * Fetches one order and parses it into an OrderInfo. The orderInfo passed to onOrder stays
     * null whenever code is nonzero, the response is missing, or parsing fails.
     */
    public void queryOrder(long userId, long id,String sign,long time,final ApiCallbacks.OrderCallback callback){
        Map<String,Object> params = new HashMap<>();
        params.put("userId",userId);
        params.put("id",id);
        // setUser is always sent as 1 here; queryOrderGoods posts to the same endpoint without it.
        params.put("setUser",1);
        params.put("sign",sign);
        params.put("time",time);


        HttpRequests.post("http://203.0.113.10:8080/api/order/query.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                OrderInfo orderInfo = null;

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    try{
                        // Parsing is skipped on any nonzero server code, so callers must check
                        // code before using orderInfo.
                        if(code == 0){
                            orderInfo=OrderJsonParser.parseOrderDetail(wsr.rootObject);

                        }else{
                            errMsg = wsr.errMsg;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        code = -11;
                        errMsg = "服务器异常，请联系客服";
                    }
                }
                callback.onOrder(code, errMsg, orderInfo);
            }
        });
    }

    /**
     * Posts to the same query endpoint as queryOrder but reads the response as a goods list
     * through OrderJsonParser.parseGoodsList. goodsList is null unless code is 0 and parsing
     * succeeds.
     */
    public  void queryOrderGoods(long userId,long id,String sign,long time,final ApiCallbacks.GoodsListCallback callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("userId",userId);
        params.put("time",time);
        params.put("sign",sign);
        params.put("id",id);

        HttpRequests.post("http://203.0.113.10:8080/api/order/query.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                List<GoodsInfo> goodsList = null;

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    try {
                        if (code == 0) {
                            goodsList= OrderJsonParser.parseGoodsList(wsr.rootObject);

                        } else {
                            errMsg = wsr.errMsg;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        code = -11;
                        errMsg = "服务器异常，请联系客服";
                    }
                }
                callback.onGoodsList(code, errMsg,goodsList);
            }
        });
    }

    /**
     * Reads a single count from the result object of the deduction-surplus endpoint and reports it
     * as value.
     */
    public  void getDeductionSurplus(long userId,long time,String sign,final ApiCallbacks.ValueCallback callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("userId",userId);
        params.put("time",time);
        params.put("sign",sign);

        HttpRequests.post("http://203.0.113.10:8080/api/order/pay_deduction_surplus.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                // value starts at -1, so a missing WSReturn delivers -1 together with code -10,
                // which callers can tell apart from a parsed count.
                int value = -1;
                String errMsg = "网络异常，请检查网络";

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    try {
                        // Unlike the other handlers, this one reads the body without checking code
                        // == 0. On a server error the lookup still runs and value comes from
                        // whatever JsonUtils.optInt returns for the missing key, which is 0 with
                        // this default argument.
                        JSONObject rootObject = JsonUtils.optJSONObject(wsr.rootObject, "result", null);
                        value = JsonUtils.optInt(rootObject, "count", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        errMsg = "服务器异常，请联系客服";
                    }
                }

                callback.onValue(code, errMsg,value);
            }
        });
    }
    /**
     * Asks the pay_deduction endpoint for a ShopCard deduction summary. The used string is sent as
     * area and way as payType.
     */
    public  void getPayDeduction(long userId,long time,String sign,String used,int way,final ApiCallbacks.ShopCardCallback callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("userId",userId);
        params.put("sign",sign);
        params.put("time",time);
        params.put("area",used);
        params.put("payType",way);

        HttpRequests.post("http://203.0.113.10:8080/api/order/pay_deduction.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                ShopCard shopCard=null;

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    try {
                        if(code==0){
                            shopCard=OrderJsonParser.parseShopCardDeduction(wsr.rootObject);

                        }else{
                            errMsg = wsr.errMsg;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onShopCard(code, errMsg,shopCard);
            }
        });
    }

    /**
     * Creates an order for the given shop and products and reports the new order id through
     * onTime. The local named time holds that order id, not a timestamp.
     */
    public void createOrder(long userId,long shopId,String sign,String products,long time,int type,final ApiCallbacks.TimeCallback callback){
        Map<String,Object> params = new HashMap<>();
        params.put("userId",userId);
        params.put("products",products);
        params.put("sign",sign);
        params.put("time",time);
        params.put("shopId",shopId);
        params.put("type",type);

        HttpRequests.post("http://203.0.113.10:8080/api/order/create.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                // Stays 0 unless code is 0 and result.orderId parses, so 0 means no order id was
                // obtained.
                long time = 0;

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // getJSONObject and getLong throw when the key is absent, and any such
                            // exception turns the outcome into -11 with the id still 0.
                            JSONObject jsonObject = wsr.rootObject.getJSONObject("result");
                            time = jsonObject.getLong("orderId");

                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }
                callback.onTime(code, errMsg, time);
            }
        });
    }

    /**
     * Sends a simple payment for order id with the caller's payType, taking userId, time and sign
     * from the BaseInfo.
     */
    public void paySimple(BaseInfo info,long id,int payType,long rechargeOrderId,final ApiCallbacks.SimpleMessageCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", info.getUserId());
        params.put("time", info.getTime());
        params.put("sign", info.getSign());
        params.put("id", id);
        params.put("payType", payType);

        // rechargeOrderId is sent only when positive. For example 0 or -1 leaves the key out
        // entirely, while 5 sends rechargeOrderId=5.
        if (rechargeOrderId > 0) {
            params.put("rechargeOrderId", rechargeOrderId);
        }

        HttpRequests.post("http://203.0.113.10:8080/api/order/pay_simple.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                }
                callback.onSimpleMessage(code, errMsg);
            }
        });
    }

    /**
     * Submits a full payment, filling request keys from DetailInfo getters: ownerId goes as id,
     * remark as validateCode, level as validateType, name as deductionIds, type as payType,
     * createTime as shopId and rate as cashPoupon. A change to how callers fill DetailInfo must
     * keep this mapping in step.
     */
    public void pay(DetailInfo info,final ApiCallbacks.LocationDetailCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId",info.getUserId());
        params.put("time",info.getTime());
        params.put("sign",info.getSign());
        params.put("id",info.getOwnerId());
        params.put("validateCode",info.getRemark());
        // prevWaveCode is sent only when phone is non-empty according to CommonUtils.isEmpty;
        // computeOrder instead checks only for null.
        if(!CommonUtils.isEmpty(info.getPhone())) {
            params.put("prevWaveCode", info.getPhone());
        }
        params.put("validateType",info.getLevel());
        params.put("deductionIds",info.getName());
        params.put("payType",info.getType());
        params.put("shopId",info.getCreateTime());
        params.put("cashPoupon",info.getRate());


        HttpRequests.post("http://203.0.113.10:8080/api/order/pay.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                double balance=0.0;
                double payBill=0.0;
                // The four result fields keep these defaults unless code is 0 and parsing reaches
                // them.
                boolean isStartAdv=false;
                String order=null;
                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // Fields are read in order, so if payMoney is missing, balance already
                            // holds the parsed value while code becomes -11. Callers should use
                            // the values only when code is 0.
                            JSONObject jsonObject = wsr.rootObject.getJSONObject("result");
                            balance=jsonObject.getDouble("balance");
                            payBill=jsonObject.getDouble("payMoney");
                            isStartAdv=jsonObject.getBoolean("isStartAdv");
                            // isNull is true both for an absent key and an explicit JSON null, so
                            // theCode is optional and order stays null in either case, while
                            // balance, payMoney and isStartAdv are required.
                            if(!jsonObject.isNull("theCode")){
                                order=jsonObject.getString("theCode");
                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }
                callback.onLocationDetail(code, errMsg,balance,payBill,order,isStartAdv);
            }
        });
    }

    /**
     * Queries delivery traces with a caller-built RequestParams, and is the only method here whose
     * callback may be null.
     */
    public void queryOrderTraces(final ApiCallbacks.TracesCallback callback,RequestParams params){
        HttpRequests.post("http://203.0.113.10:8080/api/kdgold/getOrderTracesByJson.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                TracesInfo tracesInfo = null;

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    try{
                        // Parses regardless of the server code, so on an error response tracesInfo
                        // comes from whatever OrderJsonParser.parseTraces builds from the error
                        // body, unless it throws.
                        tracesInfo=OrderJsonParser.parseTraces(wsr.rootObject);
                    }catch (JSONException e){
                        code = -11;
                        errMsg = "服务器异常，请联系客服";
                        e.printStackTrace();
                    }
                }
                // With a null callback the response is parsed and then dropped.
                if(callback != null){
                    callback.onTraces(code, errMsg, tracesInfo);
                }
            }
        });
    }

    /**
     * Pages through the user's orders. The filters are added to the caller's RequestParams, so
     * reusing that object for another request carries these keys along.
     */
    public void queryOrderList(RequestParams params,int type,int status,int way,int start,int limit,int productLimit,final ApiCallbacks.OrderListCallback callback) {
        params.putIfNotNull("type",type);
        params.putIfNotNull("state",status);
        params.putIfNotNull("way",way);
        params.putIfNotNull("start", start);
        params.putIfNotNull("limit",limit);
        // The server key is spelled prodctLimit here; changing the spelling changes what the
        // server receives.
        params.putIfNotNull("prodctLimit",productLimit);


        HttpRequests.post("http://203.0.113.10:8080/api/me/order/query_list_new.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                List<OrderInfo> orderList=null;
                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    try {
                        if (code == 0) {
                            // orderList is non-null only after code 0 and a successful parse; on
                            // any nonzero code it is passed as null.
                            orderList = OrderJsonParser.parseOrderList(wsr.rootObject);
                        } else {
                            errMsg = wsr.errMsg;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        code = -11;
                        errMsg = "服务器异常，请联系客服";
                    }
                }
                callback.onOrderList(code, errMsg,orderList);
            }
        });
    }

    /**
     * Confirms receipt using a fully caller-built RequestParams. confirmReceiptWithParams posts to
     * the same endpoint but adds orderId itself.
     */
    public void confirmReceipt(RequestParams params,final ApiCallbacks.ErrorCallback callback) {
        HttpRequests.post("http://203.0.113.10:8080/api/order/receipt.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                }
                callback.onError(code, errMsg);
            }
        });
    }

    /**
     * Posts the wave request and reports through an Android Handler instead of an ApiCallbacks
     * interface. The order of sellerid and id matters: sellerid is sent as orderId and id as
     * shopId.
     */
    public void sendWave(String code,long id,long sellerid,long city,final Handler handler){
        Map<String,Object> params = new HashMap<>();
        params.put("prevWaveCode",code);
        params.put("shopId",id);
        params.put("orderId",sellerid);
        params.put("cityId",city);

        HttpRequests.post("http://203.0.113.10:8080/api/wave/send.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                // This local shadows the code parameter, which was already put into params as
                // prevWaveCode. Its fallback differs from the rest of the class: -1 with an empty
                // message when wsr is null.
                int code = -1;
                String errMsg = "";

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                }



                // The server code becomes msg.what and the message msg.obj, so the Handler must
                // switch on what and cast obj to String. A new Message is built on each result
                // rather than taken from the pool.
                Message msg=new Message();
                msg.what=code;
                msg.obj=errMsg;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Requests a cash summary for a quick payment. money is sent as totalMoney, par as unDisMoney
     * and off as isUseCashCoupon, and the result is parsed with parseCouponSummary into an
     * OrderInfo.
     */
    public  void quickPayGetCash(Map<String, Object> params,long id, double money, double par,int off,final ApiCallbacks.OrderCallback callback) {
        params.put("shopId", id);
        params.put("totalMoney", money);
        params.put("unDisMoney", par);
        params.put("isUseCashCoupon", off);

        HttpRequests.post("http://203.0.113.10:8080/api/order/quickpay_getcash.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                OrderInfo order=null;
                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            order = OrderJsonParser.parseCouponSummary(wsr.rootObject);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }
                callback.onOrder(code, errMsg,order);
            }
        }, "quickpay_getcash");
    }

    /**
     * Files a refund request. Note that value, not desc, goes out as refundInfoReason, while desc
     * becomes the optional refundInfoDesc.
     */
    public void refund(Map<String, Object> params,long orderId,int type,double money,String desc,int value,String ids,final ApiCallbacks.ErrorCallback callback) {
        params.put("orderId",orderId);
        params.put("refundInfoType",type);
        params.put("refundInfoMoney",money);
        params.put("refundInfoReason",value);
        // Optional text fields are left out when empty, so an empty desc or ids string sends no
        // key at all rather than an empty value.
        if(!CommonUtils.isEmpty(desc)) {
            params.put("refundInfoDesc",desc);
        }
        if(!CommonUtils.isEmpty(ids)) {
            params.put("refundPhoIds",ids);
        }

        HttpRequests.post("http://203.0.113.10:8080/api/order/refund.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                }
                callback.onError(code, errMsg);
            }
        });
    }

    /**
     * Requests a cash summary for a ticket order. count and the ticketUseDate time are passed
     * through unchanged, and the result goes through the same parseCouponSummary as
     * quickPayGetCash.
     */
    public  void ticketPayGetCash(Map<String, Object> params,long id,long product,int count,long time,int cash,final ApiCallbacks.OrderCallback callback) {

        params.put("orderId", id);
        params.put("prodId", product);
        params.put("count", count);
        params.put("ticketUseDate",time);
        params.put("isUseCashCoupon", cash);

        HttpRequests.post("http://203.0.113.10:8080/api/order/ticketpay_getcash.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                OrderInfo order=null;
                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    if (code == 0) {
                        try {

                            order=OrderJsonParser.parseCouponSummary(wsr.rootObject);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }
                callback.onOrder(code, errMsg, order);
            }
        }, "ticketpay_getcash");
    }

    /**
     * Fetches the car amount for an order and delivery address from result.car.
     */
    public void queryCar(Map<String, Object> params,long id,long addrId,final ApiCallbacks.AmountCallback callback) {
        params.put("orderId",id);
        params.put("addrId",addrId);
        HttpRequests.post("http://203.0.113.10:8080/api/order/query_car.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                // Stays 0 on any failure, so callers must use code, not m, to tell a real zero
                // amount from an error.
                double m = 0;
                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            JSONObject jsonObject = wsr.rootObject.getJSONObject("result");
                            m = jsonObject.getDouble("car");

                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }
                callback.onAmount(code, errMsg, m);
            }
        });
    }

    /**
     * Submits a touch order for payment. payType is fixed at 2 and isSeller at 2, and both
     * overwrite any same-named keys the caller already put in params.
     */
    public void submitToPay(Map<String, Object> params,long id,long tableId,String touchIds,String products,final ApiCallbacks.TimeCallback callback) {
        params.put("payType", 2);
        params.put("isSeller", 2);
        params.put("shopId", id);
        params.put("tableId", tableId);
        params.put("payTouchIds", touchIds);
        params.put("products", products);

        HttpRequests.post("http://203.0.113.10:8080/api/touchorder/submit_to_pay.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                long time = 0;

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            JSONObject jsonObject = wsr.rootObject.getJSONObject("result");
                            // As in createOrder, the returned orderId travels through the
                            // TimeCallback as a long, with 0 meaning none was read.
                            time = jsonObject.getLong("orderId");

                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }
                callback.onTime(code, errMsg, time);
            }
        });
    }

    /**
     * Confirms receipt for one order id added to the caller's map. It shares the receipt endpoint
     * with confirmReceipt.
     */
    public void confirmReceiptWithParams(Map<String, Object> params,long id,final ApiCallbacks.ErrorCallback callback) {

        params.put("orderId",id);

        HttpRequests.post("http://203.0.113.10:8080/api/order/receipt.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                }
                callback.onError(code, errMsg);
            }
        });
    }

    /**
     * Copies an order and reports the new order id through onTimestamp.
     */
    public void copyOrder(Map<String, Object> params,long id,final ApiCallbacks.TimestampCallback callback) {
        params.put("orderId",id);
        HttpRequests.post("http://203.0.113.10:8080/api/order/copy.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                long time = 0;

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    try {

                        // parseOrderId runs without a code == 0 check, and the catch changes only
                        // the message. code keeps the server's value and time stays 0 when parsing
                        // throws.
                        time = OrderJsonParser.parseOrderId(wsr.rootObject);

                    } catch (Exception e) {
                        e.printStackTrace();
                        errMsg = "服务器异常，请联系客服";
                    }
                }
                callback.onTimestamp(code, errMsg, time);
            }
        });
    }

    /**
     * Fetches an order's status in a lighter form through parseOrderStatus. It shares the same
     * null-on-failure rules as queryOrder.
     */
    public void querySimpleOrder(Map<String, Object> params,long id,final ApiCallbacks.OrderCallback callback) {

        params.put("id",id);

        HttpRequests.post("http://203.0.113.10:8080/api/order/query_simple.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                OrderInfo orderInfo=null;

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    try {
                        if (code == 0) {
                            orderInfo = OrderJsonParser.parseOrderStatus(wsr.rootObject);
                        } else {
                            errMsg = wsr.errMsg;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        code = -11;
                        errMsg = "服务器异常，请联系客服";
                    }
                }
                callback.onOrder(code, errMsg, orderInfo);
            }
        });
    }

    /**
     * Lists the refunds recorded for an order. The list is null unless code is 0 and
     * parseOrderRefunds succeeds.
     */
    public void queryRefunds(Map<String, Object> params,long id,final ApiCallbacks.RefundListCallback callback) {

        params.put("orderId",id);

        HttpRequests.post("http://203.0.113.10:8080/api/order/query_refund.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                List<OrderRefund> orderRefunddList=null;

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    try {
                        if (code == 0) {
                            orderRefunddList = OrderJsonParser.parseOrderRefunds(wsr.rootObject);
                        } else {
                            errMsg = wsr.errMsg;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        code = -11;
                        errMsg = "服务器异常，请联系客服";
                    }
                }
                callback.onRefundList(code, errMsg, orderRefunddList);
            }
        });
    }

    /**
     * Asks the server to compute what an order will cost before paying, filling keys from
     * DetailInfo the same way pay does where they overlap. It reports balance and payMoney through
     * onLatLng.
     */
    public  void computeOrder(Map<String,Object> params,DetailInfo info, final ApiCallbacks.LatLngCallback callback) {

        params.put("id", info.getOwnerId());
        if(!CommonUtils.isEmpty(info.getName())) {
            params.put("deductionIds", info.getName());
        }
        params.put("payType", info.getType());
        params.put("orderWay", info.getStatus());
        // An orderWay of 2 also sends getAmount as addrId. For example, status 2 with amount 15
        // adds addrId=15, while status 1 sends no address.
        if(info.getStatus() == 2) {
            params.put("addrId", info.getAmount());
        }
         if(!CommonUtils.isEmpty(info.getAddress())) {
            params.put("remark", info.getAddress());
        }

        // isInvo is always sent; invoTitle follows only when count is exactly 1, so count 0 or 2
        // omits the title.
        params.put("isInvo", info.getCount());
        if(info.getCount() == 1) {
            params.put("invoTitle", info.getCode());
        }

        // Only null is checked here, so an empty phone string is still sent as prevWaveCode.
        if (info.getPhone() != null) {
            params.put("prevWaveCode", info.getPhone());
        }
        params.put("cashPoupon",info.getRate());

        HttpRequests.post("http://203.0.113.10:8080/api/order/compute.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";
                double balance=0.0;
                double payBill=0.0;

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                    if (code == 0) {
                        try {
                            // Both values are required; a missing key yields -11, with balance
                            // possibly already set if only payMoney was absent.
                            JSONObject jsonObject = wsr.rootObject.getJSONObject("result");
                            balance=jsonObject.getDouble("balance");
                            payBill=jsonObject.getDouble("payMoney");

                        } catch (Exception e) {
                            e.printStackTrace();
                            code = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }
                callback.onLatLng(code, errMsg, balance, payBill);
            }
        });
    }

    /**
     * Posts an evaluation for an order. content, anonymous, orderId, level and score are always
     * sent, while photoIds and showOrder are optional.
     */
    public void submitEvaluation(Map<String,Object> params,String content,String photoIds,int anonymous,long id,int level,int score,int showOrder,final ApiCallbacks.ErrorCallback callback) {

        params.put("content",content);
        if(!CommonUtils.isEmpty(photoIds)) {
            params.put("photoIds",photoIds);
        }

        params.put("anonymous",anonymous);
        params.put("orderId",id);
        params.put("level",level);
        params.put("score",score);
        // showOrder is sent only when positive. For example 0 omits it and 3 sends showOrder=3.
        if(showOrder > 0) {
            params.put("showOrder",showOrder);
        }

        HttpRequests.post("http://203.0.113.10:8080/api/evaluate/insert.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                }
                callback.onError(code, errMsg);
            }
        });
    }

    /**
     * Deletes an order with the same credential keys as closeOrder and reports only code and
     * message.
     */
    public  void deleteOrder(long userId,long time,String sign,long orderId,final ApiCallbacks.ErrorCallback callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("userId",userId);
        params.put("sign",sign);
        params.put("time",time);
        params.put("orderId",orderId);


        HttpRequests.post("http://203.0.113.10:8080/api/order/delete.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                }
                callback.onError(code, errMsg);
            }
        });
    }

    /**
     * Withdraws a pending refund for the order, adding orderId to the caller's map and reporting
     * only code and message.
     */
    public  void cancelRefund(Map<String, Object> params,long orderId,final ApiCallbacks.ErrorCallback callback) {

        params.put("orderId",orderId);

        HttpRequests.post("http://203.0.113.10:8080/api/order/cancelrefund.json", params, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn wsr) {
                int code = -10;
                String errMsg = "网络异常，请检查网络";

                if (wsr != null) {
                    code = wsr.code;
                    errMsg = wsr.errMsg;
                }
                callback.onError(code, errMsg);
            }
        });
    }

}
