/*
 * Wraps the delivery-address endpoints as asynchronous calls. Each method copies its arguments
 * into a parameter map and posts it through HttpRequests. An anonymous WSReturnCallback turns the
 * WSReturn it receives into an error code and message for the caller's callback. Every request
 * carries the userId, time and sign trio, and only the list query parses a payload. Results reach
 * the caller only through the callback, and every callback must be non-null because onResult calls
 * it unconditionally.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.AddressParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressApi extends BaseApi {
    /**
     * Fetches one page of addresses, starting at start and holding at most limit entries; the list
     * reaches the callback only when the server code is 0 and parsing succeeds.
     */
    public void loadAddressList(long userId, long time, String sign,
            int start, int limit, final ApiCallbacks.AddressListCallback callback) {
        Map<String, Object> args = new HashMap<String, Object>();
        // A userId of -1 leaves the key out of the request entirely rather than sending -1.
        if (userId != -1) {
            args.put("userId", userId);
        }
        args.put("time", time);
        args.put("sign", sign);
        args.put("start", start);
        args.put("limit", limit);
        HttpRequests.post("http://203.0.113.10:8080/api/deliveryaddr/query_deliveryaddr_list.json", args, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                // These defaults survive only when result is null, so a missing response reaches
                // the callback as code -10 with a null list.
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";
                List<AddressInfo> addresses = null;

                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                    // Parsing runs only on code 0; any other server code is forwarded unchanged
                    // with the server's message and a null list.
                    if (errCode == 0) {
                        try {
                            addresses = AddressParser.parseAddresses(result.rootObject);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errCode = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }

                callback.onAddressList(errCode, errMsg, addresses);
            }
        });
    }

    /**
     * Sends the address id under the key addrId; the callback gets only the code and message,
     * since this reply's payload is not read.
     */
    public void setDefaultAddress(long userId, long time, String sign, long addressId,
                                  final ApiCallbacks.ErrorCallback callback) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("userId", userId);
        args.put("sign", sign);
        args.put("time", time);
        args.put("addrId", addressId);
        HttpRequests.post("http://203.0.113.10:8080/api/deliveryaddr/updatetodefault.json", args, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";

                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                }

                callback.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Sends every field under its server-side key, for example cityCode as cityabCode and street
     * as addrStreet; null strings go into the map as they are, and their encoding is left to
     * HttpRequests.
     */
    public void updateAddress(long userId, long time, String sign, long addrId,
            String cityCode, String street, String postcode, String consignee,
            String areaCode, String telephone, String extension, String mobile,
            final ApiCallbacks.ErrorCallback callback) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("userId", userId);
        args.put("sign", sign);
        args.put("time", time);
        args.put("addrId", addrId);
        args.put("cityabCode", cityCode);
        args.put("addrStreet", street);
        args.put("addrPostcode", postcode);
        args.put("addrConsignee", consignee);
        args.put("addrAreaCode", areaCode);
        args.put("addrTelephone", telephone);
        args.put("addrExtension", extension);
        args.put("addrMobile", mobile);
        HttpRequests.post("http://203.0.113.10:8080/api/deliveryaddr/updatedeliveryaddr.json", args, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";

                // As in the other write calls, any non-null result is reported as the server's
                // code and message, success or not; only a null result yields -10.
                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                }

                callback.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Uses the same field mapping as updateAddress minus addrId; no id is read back from the
     * reply, so callers must reload the list to see the new entry.
     */
    public void addAddress(long userId, long time, String sign, String cityCode, String street,
                           String postcode, String consignee,
                           String areaCode, String telephone, String extension, String mobile,
                           final ApiCallbacks.ErrorCallback callback) {

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("userId", userId);
        args.put("sign", sign);
        args.put("time", time);
        args.put("cityabCode", cityCode);
        args.put("addrStreet", street);
        args.put("addrPostcode", postcode);
        args.put("addrConsignee", consignee);
        args.put("addrAreaCode", areaCode);
        args.put("addrTelephone", telephone);
        args.put("addrExtension", extension);
        args.put("addrMobile", mobile);
        HttpRequests.post("http://203.0.113.10:8080/api/deliveryaddr/adddeliveryaddr.json", args, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";

                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                }

                callback.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Sends addrId the same way setDefaultAddress does; code 0 from the server is the only success
     * signal the callback gets.
     */
    public void removeAddress(long userId, long time, String sign, long addressId,
                              final ApiCallbacks.ErrorCallback callback) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("userId", userId);
        args.put("sign", sign);
        args.put("time", time);
        args.put("addrId", addressId);
        HttpRequests.post("http://203.0.113.10:8080/api/deliveryaddr/removedeliveryaddr.json", args, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";

                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                }

                callback.onError(errCode, errMsg);
            }
        });
    }
}
