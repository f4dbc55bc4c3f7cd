/*
 * Posts news list requests with HttpRequests.post and maps each WSReturn to a code, a message, a
 * news list and an optional AuthorInfo for a NewsListCallback. Code -10 with a fixed message
 * stands for a null response, and code -11 for a JSONException while parsing a code-0 reply. Each
 * endpoint uses a different NewsParser method, and only queryNewsList fills the author argument.
 */
package com.misavan.newsslow.model;

import com.misavan.jiebuy.bl.api.BaseApi;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.net.params.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsApi extends BaseApi {

	public void queryCollectList(RequestParams params,
			final ListCallbacks.NewsListCallback callback) {
		HttpRequests.post("http://203.0.113.75:8080/news/api/newsinfo/query_collect_list.json", params,
				new WSReturnCallback() {

					@Override
					public void onResult(WSReturn response) {
						int code = -10;
						String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
						List<NewsItem> datalist = null;
						if (response != null) {
							code = response.code;
							errMsg = response.errMsg;
							// Only JSONException is caught here, so any other exception from
							// NewsParser leaves onResult without calling the callback.
							if (code == 0) {
								try {
									datalist = NewsParser
											.parseNewsList(response.rootObject);
								} catch (JSONException e) {
									e.printStackTrace();
									code = -11;
									errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
								}
							}
						}
						// The collect list carries no author, so the last argument is always null.
						callback.onResult(code, errMsg, datalist, null);
					}
				});
	}

	public void queryNewsList(RequestParams params,
			final ListCallbacks.NewsListCallback callback) {
		HttpRequests.post("http://203.0.113.75:8080/news/api/newsinfo/query_list.json", params, new WSReturnCallback() {

			@Override
			public void onResult(WSReturn response) {
				int code = -10;
				String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<NewsItem> datalist = null;
				AuthorInfo dataParams = null;
				if (response != null) {
					code = response.code;
					errMsg = response.errMsg;
					if (code == 0) {
						try {
							datalist = NewsParser
									.parseAuthorNewsList(response.rootObject);
							// result is looked up again here because parseAuthor receives the
							// result object, not the root object.
							JSONObject jsResult = response.rootObject
									.getJSONObject("result");
							// isNull is true for both a missing author key and a JSON null; either
							// case leaves dataParams null.
							if (!jsResult.isNull("author")) {
								dataParams = NewsParser.parseAuthor(jsResult);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							code = -11;
							errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				callback.onResult(code, errMsg, datalist, dataParams);
			}
		});
	}
	
	/**
	 * Parses with parseNewsDetailList and, like the collect list, passes no author.
	 */
	public void queryVisitList(RequestParams params, final ListCallbacks.NewsListCallback callback) {
		HttpRequests.post("http://203.0.113.75:8080/news/api/newsinfo/query_visit_list.json", params, new WSReturnCallback() {

			
			@Override
			public void onResult(WSReturn response) {
				int code = -10;
				String errMsg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				List<NewsItem> datalist = null;
				if (response != null) {
					code = response.code;
					errMsg = response.errMsg;
					if (code == 0) {
						try {
							datalist = NewsParser
									.parseNewsDetailList(response.rootObject);
						} catch (JSONException e) {
							e.printStackTrace();
							code = -11;
							errMsg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
						}
					}
				}
				callback.onResult(code, errMsg, datalist, null);
			}

		});
	}
}
