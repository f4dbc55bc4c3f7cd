/*
 * Bridges VideoRepository calls to Android Handlers. Each method builds parameters, mostly from
 * the inherited buildSignRequest, issues one asynchronous call and converts the callback into a
 * Message. Reply codes and layout differ per method: some use 1000002/1000003 with a Bundle,
 * others 0/-1 or 2000001 with the payload in obj, so each caller must match the method it used.
 * loadVideoUrl also hashes a supplied password with Md5Utils before sending.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.VideoRepository;
import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.data.net.params.RequestParams;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.Md5Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoBusiness extends BaseService {

	private VideoRepository api = new VideoRepository();

	/**
	 * Always reports what 1000002: a null list from the API is replaced by an empty ArrayList, so
	 * the handler never receives a failure message. The app's version name is sent along with the
	 * timestamp.
	 */
	public void loadVideos(final Handler handler, Context context, long timestamp) {
		ApiCallbacks.AllVideosCallback callback 
				= new ApiCallbacks.AllVideosCallback() {
			
			@Override
			public void onAllVideos(int code, String msg, List<Video> videoList) {
				Message message = new Message();
				message.what = 1000002;
				
				List<Video> tempVideoList = videoList;
				if (tempVideoList == null) {
					tempVideoList = new ArrayList<Video>();
				}
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) tempVideoList);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		};
		
		this.api.loadDeviceIdList(timestamp, AppUtils.getVersionName(context), callback);
	}

	/**
	 * Arguments go out under keys that differ from their names: timestamp as "line", limit as
	 * "start", paging as "limit", rule as "order", and activityId as "isStatistics" only when
	 * non-zero.
	 */
	public void loadShopVideos(final Handler handler, Context context,
			long shopId, long timestamp, int limit, int paging, int rule,
			int activityId) {
		ApiCallbacks.VideoPageCallback callback = new ApiCallbacks.VideoPageCallback() {
			
			@Override
			public void onVideoPage(int code, String msg, List<Video> videoList,
					boolean hasNext) {
				Message message = new Message();
				if (videoList != null) {
					Bundle bundle = new Bundle();
					// This reply uses the key "dataList" with a capital L, unlike the "datalist"
					// key used by the other loaders, and what 0 or -1.
					bundle.putSerializable("dataList", (ArrayList<? extends Serializable>) videoList);
					bundle.putBoolean("hasNext", hasNext);
					message.setData(bundle);
					
					message.what = 0;
				} else {
					message.obj = msg;
					message.what = -1;
				}
				
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};
		
		RequestParams param = this.buildSignRequest(context, true);
		param.putIfNotNull("shopId", shopId);
		param.putIfNotNull("line", timestamp);
		param.putIfNotNull("start", limit);
		param.putIfNotNull("limit", paging);
		param.putIfNotNull("order", rule);
		if (activityId != 0) {
			param.putIfNotNull("isStatistics", activityId);
		}
		
		this.api.loadCommentList(param, callback);
	}
	
	/**
	 * Posts a comment: activityId is sent as "shopId", goodsId as "content", and userId as
	 * "replyUserId", which is left out when zero.
	 */
	public void addVideoComment(final Handler handler, Context context,
			long activityId, String goodsId, long userId) {
		ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
			
			@Override
			public void onError(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.what = 0;
				}
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};
		
		RequestParams param = this.buildSignRequest(context, true);
		param.putIfNotNull("shopId", activityId);
		param.putIfNotNull("content", goodsId);
		if (userId != 0) {
			param.putIfNotNull("replyUserId", userId);
		}
		
		this.api.upComment(param, callback);
	}
	
	/**
	 * Fetches a Long id list via loadAdvertList with areaCode under "cityCode"; success is what
	 * 2000001 with the list in obj, failure -1 with the message.
	 */
	public void loadVideoIds(final Handler handler, Context context, String areaCode) {
		ApiCallbacks.LongIdListCallback callback 
				= new ApiCallbacks.LongIdListCallback() {
			
			@Override
			public void onLongIdList(int code, String msg, List<Long> idList) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.what = 2000001;
					message.obj = idList;
				}
				
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};
		
		RequestParams param = this.buildSignRequest(context, false);
		param.putIfNotNull("cityCode", areaCode);
		this.api.loadAdvertList(param, callback);
	}

	/**
	 * On success this puts the raw List<Video> in obj with what 0 and leaves out hasNext;
	 * loadAreaVideos below calls the same loadShareList endpoint but replies with a Bundle.
	 */
	public void loadVideosByArea(final Handler handler, Context context,
			String areaCode, int start, int limit) {
		ApiCallbacks.MoreVideosCallback callback = new ApiCallbacks.MoreVideosCallback() {

			@Override
			public void onMoreVideos(int code, String msg, List<Video> videoList, boolean hasNext) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.what = 0;
					message.obj = videoList;
				}
				
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};
		
		RequestParams param = this.buildSignRequest(context, true);
		param.putIfNotNull("areaCode", areaCode);
		param.putIfNotNull("start", start);
		param.putIfNotNull("limit", limit);
		this.api.loadShareList(param, callback);
	}
	
	/**
	 * Requests a playback address: code 0 gives what 0 with the Video in obj, code 99 gives what
	 * 2000003 with the message text, and any other code gives -1.
	 */
	public void loadVideoUrl(final Handler handler, Context context,
			String videoId, String cameraId, String password, String res) {
		ApiCallbacks.VideoCallback callback 
				= new ApiCallbacks.VideoCallback() {
			
			@Override
			public void onVideo(int code, String msg, Video video) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				if (code == 0) {
					message.what = 0;
					message.obj = video;
				}
				if (code == 99) {
					message.what = 2000003;
				}
				
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};

		RequestParams param = this.buildSignRequest(context, false);
		param.put("function", "x9.media.getvideourl");
		param.putIfNotNull("sessionId", videoId);
		param.putIfNotNull("deviceId", cameraId);
		// An empty password is left out; otherwise only the lowercased result of Md5Utils.md5 is
		// sent.
		if (!CommonUtils.isEmpty(password)) {
			param.putIfNotNull("password", Md5Utils.md5(password).toLowerCase());
		}
		param.putIfNotNull("osType", res);
		this.api.loadVideo(param, callback);
	}

	/**
	 * Same request as loadVideosByArea, but the list goes into a Bundle under "datalist" with
	 * "hasNext", and a null list selects what 1000003 with the message in obj.
	 */
	public void loadAreaVideos(final Handler handler, Context context,
			String areaCode, int start, int limit) {
		ApiCallbacks.MoreVideosCallback callback 
				= new ApiCallbacks.MoreVideosCallback() {
			
			@Override
			public void onMoreVideos(int code, String msg,
					List<Video> videoList, boolean hasNext) {
				Message message = new Message();
				if (videoList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) videoList);
					bundle.putBoolean("hasNext", hasNext);
					message.setData(bundle);
					
					message.what = 1000002;
				} else {
					message.obj = msg;
					message.what = 1000003;
				}

				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};
		
		RequestParams param = this.buildSignRequest(context, true);
		param.putIfNotNull("areaCode", areaCode);
		param.putIfNotNull("start", start);
		param.putIfNotNull("limit", limit);
		this.api.loadShareList(param, callback);
	}
}
