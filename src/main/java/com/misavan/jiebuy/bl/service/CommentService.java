/*
 * Comment operations on one activity for the signed-in user. Each request is signed through
 * buildSign with a fresh timestamp, and each reports back to a Handler through Message codes. List
 * results carry both the page and a total count.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.ActivityCommentApi;
import com.misavan.jiebuy.bl.vo.CommentInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentService extends BaseService {
	ActivityCommentApi api = new ActivityCommentApi();
	/**
	 * Success posts what 2000003 with the server message in obj; any other rt posts -1. The
	 * handler may be null.
	 */
	public void listCommentsCount(final Handler handler, final Context context,long activityId){
		final ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int rt, String msg) {
				Message tmp = new Message();
				tmp.what =-1;
				tmp.obj = msg;
				if (rt == 0) {
					tmp.what = 2000003;
				} else {
					tmp.obj = msg;
					tmp.what = -1;
				}
				if (handler != null) {
					handler.sendMessage(tmp);
				}
			}
		};
		long TimeNow = System.currentTimeMillis();
		api.removeComment(userStore.loadCurrentUser(context).getId(), TimeNow,buildSign(context, TimeNow), activityId, callback);
	}

	
	public void listComments(final Handler handler, final Context context,long activityId,int page,int pageSize){
		final ApiCallbacks.CommentListCallback callback = new ApiCallbacks.CommentListCallback() {

			@Override
			public void onCommentList(int rt, String msg,List<CommentInfo> list, int counts) {
				Message tmp = new Message();
				if (list != null) {
					Bundle bd = new Bundle();
					bd.putSerializable("datalist", (ArrayList) list);
					bd.putInt("count",counts);
					tmp.setData(bd);
					tmp.what = 1000002;
				} else {
					tmp.obj = msg;
					tmp.what = 1000003;
				}
				handler.sendMessage(tmp);
			}
		};
		 long TimeNow=System.currentTimeMillis();
		 api.getActivityComments(userStore.loadCurrentUser(context).getId(), TimeNow,buildSign(context, TimeNow), activityId, page, pageSize, callback);
	}
	
	
	/**
	 * Forwards worth and remark with the signed user id; success posts what 0 and failure posts -1
	 * with the message.
	 */
	public void addComment(final Handler handler, final Context context,long activityId,long worth,String remark){
		final ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int rt, String msg) {
				Message tmp = new Message();
				tmp.what =-1;
				tmp.obj = msg;
				if (rt == 0) {
					tmp.what = 0;
				} else {
					tmp.obj = msg;
					tmp.what = -1;
				}
				if (handler != null) {
					handler.sendMessage(tmp);
				}
			}
		};
		long TimeNow = System.currentTimeMillis();
		api.addComment(userStore.loadCurrentUser(context).getId(), TimeNow,buildSign(context, TimeNow), activityId, worth, remark, callback);
	}
	
}
