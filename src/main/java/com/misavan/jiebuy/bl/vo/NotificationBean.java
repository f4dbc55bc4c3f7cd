/*
 * Builds a chat-style status-bar notification from a ChatMessage. A custom RemoteViews layout
 * shows the sender name, a logo bitmap or fallback icon, the current time as HH:mm and a one-line
 * preview, and the notify type decides what a tap opens. System messages open either the given
 * class with a URL or the system message list. Video warnings hand off to startX9Camera, and every
 * other type opens the given class with the sender and shows the unread count.
 */
package com.misavan.jiebuy.bl.vo;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.data.net.socket.SocketConfig;
import com.misavan.jiebuy.ui.activitys.sysmessage.SysMessageListActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class NotificationBean extends Notification{

	/**
	 * This is the shared request code for every PendingIntent built here. Android matches pending
	 * intents by request code and intent identity, not by extras, so with FLAG_UPDATE_CURRENT a
	 * newer notification for the same target overwrites the extras of the earlier one.
	 */
	private static final int NOTIFY_ID = 0x0002;
	
	public NotificationBean(Context context, SocketConfig.NotifyType notifyType, Bitmap logoImg, int defulatImg,
			CharSequence tickerText, ChatMessage bean,long id,String url, Class<?> cls,int num) {
		
		// defulatImg serves both as the notification icon and as the logo fallback when logoImg is
		// null.
		super(defulatImg, tickerText, System.currentTimeMillis());
		this.flags = 0x00000010;
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.chat_node_notifi);
		this.contentView = rv;
		rv.setTextViewText(R.id.chat_name, bean.getSenderName());
		if(logoImg != null){
			rv.setImageViewBitmap(R.id.chat_logo_imge, logoImg);
		}
		else{
			rv.setImageViewResource(R.id.chat_logo_imge, defulatImg);
		}
		// A new formatter is made per notification, and the time shown is when this object was
		// built, not when the message was sent.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		rv.setTextViewText(R.id.chat_time, format.format(new Date()));
		// 76: voice message
		if (bean.getMsgType() == 76) {
			rv.setTextViewText(R.id.chat_record, "[语音]");
		} else {
			String message = bean.getContent();
			// A null content becomes empty, so the replaceAll below cannot throw.
			if(message == null)  message = "";
			// The reluctant pattern replaces each img tag on its own: "a<img src=x>b<img src=y>"
			// becomes "a[图片]b[图片]". A greedy match would instead swallow the b between the tags.
			rv.setTextViewText(R.id.chat_record, message.replaceAll("<img.*?>", "[图片]"));
		}
		Intent intent = null;
		
		// A url that is null, empty or only whitespace falls back to the system message list,
		// which receives only ucId. A non-blank url opens cls with opType, ucId and url.
		if(notifyType.equals(SocketConfig.NotifyType.SYS_MESSAGE)){
			
			if(url != null && !"".equals(url.trim())){
				intent = new Intent(context, cls);
				intent.putExtra("opType", 0x0001);
				intent.putExtra("ucId", id);
				intent.putExtra("url", url);
				contentIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else{
				intent = new Intent(context, SysMessageListActivity.class);
				intent.putExtra("ucId", id);
				contentIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}else if(notifyType.equals(SocketConfig.NotifyType.VIDEO_WARN)){
			// No intent is built in this branch; if startX9Camera cannot produce one,
			// contentIntent stays unset.
			startX9Camera(context, url);
		}
		else{
			intent = new Intent(context, cls);
			// The unread count num is shown and made visible only for this default branch.
			rv.setTextViewText(R.id.chat_record_num, num + "");
			rv.setViewVisibility(R.id.chat_record_num, View.VISIBLE);
			intent.putExtra("id", id);
			intent.putExtra("userName", bean.getSenderName());
			intent.putExtra("running", 0x1);
			contentIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
	}
	
	/**
	 * 启动小九摄像头
	 * @param msg
	 */
	private void startX9Camera(Context ctx,String msg){
		// Reads the signed-in user saved as JSON under key user in the user_sessionId preferences.
		// If parsing yields null, as Gson does for the empty default, it returns without setting
		// contentIntent. Otherwise it puts the session id and msg into an implicit intent with
		// action xiao9.camera. Any exception shows a toast and leaves pi null, so contentIntent is
		// left as it was.
		PendingIntent pi = null;
		try {
			UserInfo mSignInfo = new Gson().fromJson(ctx
					.getSharedPreferences("user_sessionId", Context.MODE_PRIVATE)
					.getString("user", ""), UserInfo.class);
			if (mSignInfo == null) {
				return;
			}
			Bundle mBundle = new Bundle();
			mBundle.putString("sessionId", mSignInfo.getSessionId());
			mBundle.putString("MSG", msg);
			Intent intent = new Intent("xiao9.camera");
			intent.putExtras(mBundle);
			pi = PendingIntent.getActivity(ctx, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (Exception e) {
			CommonUtils.showToastIfNotEmpty(ctx, "对不起您未安装小九摄像头");
		}
		if(pi != null)
			this.contentIntent = pi;
	}
}
