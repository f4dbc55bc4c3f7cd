/*
 * Posts order requests to the order service and turns each asynchronous reply into a callback
 * carrying a status code and message. Both methods write their fields into the caller's map, so
 * the same map comes back changed.
 */
package com.misavan.jiebuy.bl.api;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.parser.TouchParser;

import java.util.List;
import java.util.Map;

/**
 * 订单接口。
 */
public class TouchOrderApi extends BaseApi {

	/**
	 * Fills the map with seller flag 2, shop, query type and the start/limit paging window. The
	 * reply is then reported as code, message, has-next flag and list. Code -10 with the network
	 * message means no reply arrived. Code -11 means code 0 arrived but parsing threw, and the
	 * list then stays null.
	 */
	public void queryTouchList(Map<String, Object> pack, long shopId,int queryType, int start, int limit, final ApiCallbacks.TouchListCallback cb) {
		pack.put("isSeller", 2);
		pack.put("shopId", shopId);
		pack.put("queryType", queryType);
		pack.put("start", start);
		pack.put("limit", limit);
		HttpRequests.post("http://203.0.113.50:8080/api/touchorder/query_touch_list.json", pack, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				boolean hasnext = false;
				List<Touch> list = null;
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
					if(code==0) {
						try {
							hasnext = TouchParser.isHasNext(wsr.rootObject);
							list = TouchParser.parseTouches(wsr.rootObject);
						} catch(Exception e) {
							e.printStackTrace();
							code = -11;
							msg = "服务器异常，请联系客服";
						}
					}
				}
				cb.onTouchList(code, msg, hasnext, list);
			}
		});
	}
	
	/**
	 * Only the server's code and message are passed back. Code -10 stands for no reply at all.
	 */
	public void deleteTouch(Map<String, Object> pack,String touchId,final ApiCallbacks.ErrorCallback cb){
		pack.put("isSeller", 2);
		pack.put("touchId", touchId);
		HttpRequests.post("http://203.0.113.50:8080/api/touchorder/delete_touch.json", pack, new WSReturnCallback() {
			@Override
			public void onResult(WSReturn wsr) {
				int code = -10;
				String msg = "网络异常，请检查网络";
				if(wsr != null) {
					code = wsr.code;
					msg = wsr.errMsg;
				}
				cb.onError(code, msg);
			}
		});
	}
}
