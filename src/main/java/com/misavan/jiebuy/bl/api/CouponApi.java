/*
 * Fetches one page of coupons, parsed by CardParser into CardInfo objects, and reports it through
 * a CardListCallback.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.CardParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponApi extends BaseApi {
    /**
     * Sends only start and limit, with no user fields. A null result gives -10 and a null list,
     * and code 0 with a parser exception gives -11 and a null list. Any other code is passed on
     * with the server's message.
     */
    public void loadCoupons(int start, int limit, final ApiCallbacks.CardListCallback callback) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("start", start);
        args.put("limit", limit);
        HttpRequests.post("http://203.0.113.10:8080/api/coupon/query_list.json", args, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                int errCode = -10;
                String errMsg = "网络异常，请检查网络";
                List<CardInfo> addresses = null;

                if (result != null) {
                    errCode = result.code;
                    errMsg = result.errMsg;
                    if (errCode == 0) {
                        try {
                            addresses = CardParser.parseCards(result.rootObject);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errCode = -11;
                            errMsg = "服务器异常，请联系客服";
                        }
                    }
                }

                callback.onCardList(errCode, errMsg, addresses);
            }
        });
    }
}
