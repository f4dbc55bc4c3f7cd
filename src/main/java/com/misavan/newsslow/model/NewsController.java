/*
 * Starts news list requests through NewsApi and reports each result to the caller's Handler as a
 * Message. Every method builds signed RequestParams with start and limit; loadNewsListByAuthor
 * also sends sourceId as type, plus authorId. A non-null list arrives as what 1000002, with the
 * list in the Bundle under datalist. A null list arrives as what 1000003, with the message in obj.
 */
package com.misavan.newsslow.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.service.BaseService;
import com.misavan.jiebuy.data.net.params.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class NewsController extends BaseService {

	private NewsApi api = new NewsApi();
	
	/**
	 * Loads a page of the collect list. The handler must be non-null, because the callback sends
	 * to it without a check.
	 */
	public void loadCollectList(final Handler handler, Context context, int start, int limit,
			int sourceId) {
		ListCallbacks.NewsListCallback cb = new ListCallbacks.NewsListCallback() {
			
			@Override
			public void onResult(int code, String msg, List<NewsItem> datalist,
					AuthorInfo dataParams) {
				Message message = new Message();
				if(datalist != null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList) datalist);
					message.setData(bundle);
					message.what = 1000002;
				}else{
					message.obj = msg;
					message.what = 1000003;
				}
				handler.sendMessage(message);
			}

		};
		RequestParams requestParams = buildSignRequest(context, true);
		requestParams.putIfNotNull("start", start);
		requestParams.putIfNotNull("limit", limit);
		api.queryCollectList(requestParams, cb);
	}

	/**
	 * Loads one author's page of news. Besides the list, the Bundle carries the AuthorInfo under
	 * dataparams.
	 */
	public void loadNewsListByAuthor(final Handler handler, Context context, int start, int limit,
			int sourceId, long authorId) {
		ListCallbacks.NewsListCallback cb = new ListCallbacks.NewsListCallback() {
			
			@Override
			public void onResult(int code, String msg, List<NewsItem> datalist,
					AuthorInfo dataParams) {
				Message message = new Message();
				if(datalist != null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList) datalist);
					// dataParams is null when the reply had no author; the page still arrives with
					// what 1000002.
					bundle.putSerializable("dataparams", dataParams);
					message.setData(bundle);
					message.what = 1000002;
				}else{
					message.obj = msg;
					message.what = 1000003;
				}
				handler.sendMessage(message);
			}

		};
		RequestParams requestParams = buildSignRequest(context, true);
		requestParams.putIfNotNull("start", start);
		requestParams.putIfNotNull("limit", limit);
		requestParams.putIfNotNull("type", sourceId);
		requestParams.putIfNotNull("authorId", authorId);
		api.queryNewsList(requestParams, cb);
	}
	
	/**
	 * Loads a page of the visit list, which queryVisitList parses with
	 * NewsParser.parseNewsDetailList.
	 */
	public void loadVisitList(final Handler handler, Context context, int start, int limit,
			int sourceId) {
		ListCallbacks.NewsListCallback cb = new ListCallbacks.NewsListCallback() {
			
			@Override
			public void onResult(int code, String msg, List<NewsItem> datalist,
					AuthorInfo dataParams) {
				Message message = new Message();
				if(datalist != null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList) datalist);
					message.setData(bundle);
					message.what = 1000002;
				}else{
					message.obj = msg;
					message.what = 1000003;
				}
				handler.sendMessage(message);
			}

		};
		RequestParams requestParams = buildSignRequest(context, true);
		requestParams.putIfNotNull("start", start);
		requestParams.putIfNotNull("limit", limit);
		api.queryVisitList(requestParams, cb);
	}
}
