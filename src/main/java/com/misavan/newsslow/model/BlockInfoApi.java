/*
 * Posts block, activity and question requests with HttpRequests.post and converts each WSReturn
 * into a code, a message and, for list calls, a parsed list. Every callback starts from code -10
 * and a fixed message, which are kept only when response is null. When the server returns code 0,
 * BlockInfoJsonParser parses the list; if parsing throws, code becomes -11 with another fixed
 * message and the list stays null. Any other server code and errMsg pass through unchanged.
 */
package com.misavan.newsslow.model;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.BaseApi;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.net.params.RequestParams;

import java.util.List;

public class BlockInfoApi extends BaseApi {
	
	/**
	 * Forwards the outcome through onError even when code is 0, so callers must treat 0 as
	 * success. Unlike the list calls, it skips a null callback.
	 */
	public void submitQuestion(RequestParams params,final ApiCallbacks.ErrorCallback callback){
		HttpRequests.post("http://203.0.113.75:8080/news/api/blockinfo/sub_consult.json", params, new WSReturnCallback() {
			
			@Override
			public void onResult(WSReturn response) {
				// Replaced by the server's code and errMsg whenever a response object exists.
				int code = -10;
				String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				if(response != null){
					code = response.code;
					errMsg = response.errMsg;
				}
				if(null != callback){
					callback.onError(code, errMsg);
				}
			}

		});
	}
	
	public void queryActivityList(RequestParams params,final ListCallbacks.ActivityListCallback callback){
		HttpRequests.post("http://203.0.113.75:8080/news/api/blockinfo/query_activity_list.json", params, new WSReturnCallback() {
			
			@Override
			public void onResult(WSReturn response) {
				int code = -10;
				String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<ActivityItem> datalist = null;
				if(response != null){
					code = response.code;
					errMsg = response.errMsg;
					// Parsing runs only on code 0, so a non-zero server code leaves datalist null
					// and sends the controller down its failure branch.
					if(code == 0){
						try {
							datalist = BlockInfoJsonParser.parseActivities(response.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				// Called without a null check, so callers must pass a callback.
				callback.onResult(code, errMsg, datalist);
			}

		});
	}
	
	
	/**
	 * Same flow as queryActivityList, but the reply is parsed into Question objects with nested
	 * answers.
	 */
	public void queryConsultList(RequestParams params,final ListCallbacks.QuestionListCallback callback){
		HttpRequests.post("http://203.0.113.75:8080/news/api/blockinfo/query_consult_list.json", params, new WSReturnCallback() {
			
			@Override
			public void onResult(WSReturn response) {
				int code = -10;
				String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<Question> datalist = null;
				if(response != null){
					code = response.code;
					errMsg = response.errMsg;
					if(code == 0){
						try {
							datalist = BlockInfoJsonParser.parseQuestions(response.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				callback.onResult(code, errMsg, datalist);
			}

		});
	}
	
	
	/**
	 * Same flow, parsing BlockInfo rows.
	 */
	public void queryBlockList(RequestParams params,final ListCallbacks.BlockListCallback callback){
		HttpRequests.post("http://203.0.113.75:8080/news/api/blockinfo/query_block_list.json", params, new WSReturnCallback() {
			
			@Override
			public void onResult(WSReturn response) {
				int code = -10;
				String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<BlockInfo> datalist = null;
				if(response != null){
					code = response.code;
					errMsg = response.errMsg;
					if(code == 0){
						try {
							datalist = BlockInfoJsonParser.parseBlocks(response.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				callback.onResult(code, errMsg, datalist);
			}

		});
	}

	/**
	 * Same flow and parser as queryConsultList; only the endpoint differs.
	 */
	public void queryMyConsultList(RequestParams params,final ListCallbacks.QuestionListCallback callback){
		HttpRequests.post("http://203.0.113.75:8080/news/api/blockinfo/query_my_consult_list.json", params, new WSReturnCallback() {
			
			@Override
			public void onResult(WSReturn response) {
				int code = -10;
				String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<Question> datalist = null;
				if(response != null){
					code = response.code;
					errMsg = response.errMsg;
					if(code == 0){
						try {
							datalist = BlockInfoJsonParser.parseQuestions(response.rootObject);
						} catch (Exception e) {
							e.printStackTrace();
							code = -11;
							errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				callback.onResult(code, errMsg, datalist);
			}

		});
	}
	
}
