/*
 * Starts block, activity and question requests and turns each result into an android.os.Message
 * for the caller's Handler. Each method builds signed RequestParams through buildSignRequest, adds
 * paging or id fields, and passes them with an anonymous callback to a BlockInfoApi call. List
 * callbacks send what 1000002 with the list in the Bundle under datalist when the list is
 * non-null; otherwise they send what 1000003 with BlockInfoApi's message in obj.
 */
package com.misavan.newsslow.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.BaseService;
import com.misavan.jiebuy.data.net.params.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class BlockController extends BaseService {

	/**
	 * Every request method of this controller goes through this single instance.
	 */
	private BlockInfoApi api = new BlockInfoApi();
	
	/**
	 * Requests a page of the user's own questions, parsed by queryMyConsultList. The handler must
	 * be non-null, because the callback calls sendMessage on it without a check.
	 */
	public void loadMyQuestions(final Handler handler,
			Context context, int start, int limit) {
		ListCallbacks.QuestionListCallback cb = new ListCallbacks.QuestionListCallback() {
			
			@Override
			public void onResult(int code, String msg, List<Question> questions) {
				Message message = new Message();
				// questions is non-null only when the server returned code 0 and parsing
				// succeeded. On failure, msg carries either the server's errMsg or BlockInfoApi's
				// fixed text for codes -10 and -11.
				if(questions != null){
					Bundle bundle = new Bundle();
					// The raw ArrayList cast holds because BlockInfoJsonParser always builds an
					// ArrayList. putSerializable needs a Serializable type, and List alone is not
					// one.
					bundle.putSerializable("datalist", (ArrayList) questions);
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
		api.queryMyConsultList(requestParams, cb);
	}
	
	
	/**
	 * Loads a page of blocks of the given type; the reply is parsed by parseBlocks and reported
	 * with the same Message rules as above.
	 */
	public void loadBlocks(final Handler handler, Context context, int type, int start,
			int limit) {
		ListCallbacks.BlockListCallback cb = new ListCallbacks.BlockListCallback() {
			@Override
			public void onResult(int code, String msg, List<BlockInfo> blocks) {
				Message message = new Message();
				if(blocks != null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList) blocks);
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
		requestParams.putIfNotNull("type", type);
		requestParams.putIfNotNull("start", start);
		requestParams.putIfNotNull("limit", limit);
		api.queryBlockList(requestParams, cb);
	}

	
	/**
	 * Loads a page of activities for one block, which is sent under blInId; submitQuestion and
	 * loadConsultList use the same key.
	 */
	public void loadActivities(final Handler handler, Context context, long blockId, int start,
			int limit) {
		ListCallbacks.ActivityListCallback cb = new ListCallbacks.ActivityListCallback() {
			@Override
			public void onResult(int code, String msg, List<ActivityItem> blocks) {
				Message message = new Message();
				if(blocks != null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList) blocks);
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
		requestParams.putIfNotNull("blInId", blockId);
		requestParams.putIfNotNull("start", start);
		requestParams.putIfNotNull("limit", limit);
		api.queryActivityList(requestParams, cb);
	}

	/**
	 * Posts a new question for blockId. BlockInfoApi reports both outcomes through onError, so
	 * this callback handles success too. A null handler is allowed, and the result is then
	 * dropped.
	 */
	public void submitQuestion(final Handler handler, Context context, long blockId, String content) {
		ApiCallbacks.ErrorCallback cb = new ApiCallbacks.ErrorCallback() {
			
			@Override
			public void onError(int code, String errMsg) {
				Message message = new Message();
				// what stays -1 unless the server reported success (0)
				message.what = -1;
				message.obj = errMsg;
				if (code == 0) {
					message.what = code;
				}
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		RequestParams requestParams = buildSignRequest(context, true);
		requestParams.putIfNotNull("blInId", blockId);
		requestParams.putIfNotNull("conQaInContent", content);
		api.submitQuestion(requestParams, cb);
	}
	
	
	/**
	 * Loads a page of questions for one block through queryConsultList, each with its nested
	 * answers.
	 */
	public void loadConsultList(final Handler handler, Context context,
			long blockId, int start, int limit) {
		ListCallbacks.QuestionListCallback cb = new ListCallbacks.QuestionListCallback() {
			@Override
			public void onResult(int code, String msg, List<Question> questions) {
				Message message = new Message();
				if (questions != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList) questions);
					message.setData(bundle);
					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}
				handler.sendMessage(message);
			}
		};

		RequestParams requestParams = buildSignRequest(context, true);
		requestParams.putIfNotNull("blInId", blockId);
		requestParams.putIfNotNull("start", start);
		requestParams.putIfNotNull("limit", limit);
		api.queryConsultList(requestParams, cb);
	}

}
