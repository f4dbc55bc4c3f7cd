/*
 * An auto-cancelling Notification with a custom RemoteViews layout. It shows the sender name, the
 * bitmap or the icon as a fallback, the current HH:mm time, and a text preview. The click
 * PendingIntent is chosen by notify type: system messages open the url target or
 * SysMessageListActivity, and other types open tiaozhuan with an unread-count badge.
 */
package com.misavan.jiebuy.im;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.data.net.socket.SocketConfig;
import com.misavan.jiebuy.ui.activitys.sysmessage.SysMessageListActivity;
import com.misavan.slowjournalism.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class IMNotificationBean extends Notification {

	 public IMNotificationBean(Context context, SocketConfig.NotifyType type, Bitmap imgBitmap,
			 int icon, CharSequence tickerText, ChatMessage msg,
			 long userid, String url, Class<?> tiaozhuan, int unreadNum) {
			 super(icon, tickerText, System.currentTimeMillis());
			 this.flags = Notification.FLAG_AUTO_CANCEL;
			 // 设置布局管理器
			 contentView = new RemoteViews(context.getPackageName(),
			 R.layout.chat_node_notifi);
			 // 设置通知标题
			 contentView.setTextViewText(R.id.chat_name, msg.getSenderName());
			 // 设置通知图标内容
			 if (imgBitmap != null)
			 contentView.setImageViewBitmap(R.id.chat_logo_imge,
			imgBitmap);
			 else
			 contentView.setImageViewResource(R.id.chat_logo_imge, icon);
			 // 设置通知时间内容
			 SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
			 contentView.setTextViewText(R.id.chat_time, sf.format(new Date()));
			 // Type 3 shows a fixed voice label; other types show the content, with null treated
			 // as empty.
			 if (msg.getMsgType() == 3)// 语音消息
			 contentView.setTextViewText(R.id.chat_record, "[语音]");
			 else {
			 String msgContent = msg.getContent();
			 if (msgContent == null)
			 msgContent = "";
			 else {
			 // The non-greedy pattern replaces each tag separately, so "hi<img a><img b>" becomes
			 // "hi[图片][图片]".
			 msgContent = msgContent.replaceAll("<img.*?>", "[图片]");
			 }
			 contentView.setTextViewText(R.id.chat_record, msgContent);
			 }
			 // 点击事件
			 Intent intent = null;
			 if (type.equals(SocketConfig.NotifyType.SYS_MESSAGE)) {
			 // A url that is blank after trimming counts as absent.
			 if(url !=null && ! "".equals(url.trim())){
			 intent = new Intent(context, tiaozhuan);
			 intent.putExtra("opType", 1);
			 intent.putExtra("ucId", userid);
			 intent.putExtra("url", url);
			 // Every branch uses request code 2 with FLAG_UPDATE_CURRENT, so a new notification
			 // for the same target replaces the extras of an existing PendingIntent rather than
			 // adding one.
			 contentIntent = PendingIntent.getActivity(context, 2, intent,
					 PendingIntent.FLAG_UPDATE_CURRENT);
			 }else{
				 intent = new Intent(context, SysMessageListActivity.class);
				 intent.putExtra("ucId", userid);
				 contentIntent = PendingIntent.getActivity(context, 2, intent,
						 PendingIntent.FLAG_UPDATE_CURRENT);
			 }
			
			 } else {
			 intent = new Intent(context, tiaozhuan);
			 contentView.setTextViewText(R.id.chat_record_num, "" + unreadNum);
			 contentView.setViewVisibility(R.id.chat_record_num, View.VISIBLE);
			 intent.putExtra("id", userid);
			 intent.putExtra("userName", msg.getSenderName());
			 intent.putExtra("running", 1);
			 contentIntent = PendingIntent.getActivity(context, 2, intent,
			 PendingIntent.FLAG_UPDATE_CURRENT);
			 }

			 }

}
