/*
 * A lazily created singleton that takes incoming chat and system messages, decides how to surface
 * them, and stores them in JieBuyDatabase. onChatMessage builds a ChatMessage, then either hands
 * it to the open chat screen through socketContext.messageCallback, or plays sound and vibrates
 * and, when the app is not on top, posts a status-bar notification. Both paths then report unread
 * counts through notifyHasNewMessage and insert the message and chat rows. onSystemMessage first
 * drops duplicates, checked in memory and then in the database. notifyMessageSent records outgoing
 * messages without any alert. Sound goes through a SoundPool created on first use, and alerts
 * share one RateLimiter keyed "msgSound" and "msgShake".
 */
package com.misavan.jiebuy.data.net.socket;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.vo.NotificationBean;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.db.JieBuyDatabase;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.common.bitmap.BitmapCache;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.RateLimiter;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageNotifier {

	/**
	 * Built on the first getInstance call; reset() clears it, so the next call creates a fresh
	 * object with an empty duplicate list and a new throttle.
	 */
	private static MessageNotifier instance = null;


	private SocketContext socketContext = SocketContext.getInstance();
	private int soundId;

	// 震动
	protected Vibrator vibrator = null;

	private Map<Long, Integer> mapUnreadSeq = new HashMap<>();

	/**
	 * When this equals the sender id and the app is on top with a messageCallback, the message goes
	 * straight to the chat screen with no sound or vibration.
	 */
	private long currentChatId;
	// 最近的消息id
	private List<Long> latestMessageIds = new ArrayList<>();
	/**
	 * The same throttle serves the "msgSound" and "msgShake" keys, so sounds and vibrations are
	 * limited independently by key.
	 */
	private RateLimiter throttle = new RateLimiter(1000, 2000, 1);
	private HomeManager homeShare = new HomeManager();

	private DataManager userStore = new DataManager();
	private SoundPool soundPool;


	public static MessageNotifier getInstance() {
		if (instance == null)
			instance = new MessageNotifier();
		return instance;
	}


	public void setCurrentChatId(long chatId) {
		this. currentChatId = chatId;
	}


	/**
	 * 播放声音
	 */
	private void playSound(Context context) {
		// soundPool,soundId初始化
		if(soundPool == null){
			// The pool plays at most one stream at a time. load() is asynchronous, so on first use
			// the sound plays from the completion listener rather than right away.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			soundId = soundPool.load(context, R.raw.feedtip,1);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool arg0, int arg1, int arg2) {
					// 音乐加载成功,播放一次
					MessageNotifier.this.playSoundNow(context,1, 0);
				}
			});
		}else{
			// 播放一次
			if(soundId>0){
				// Later calls play directly when a valid id exists; otherwise they reload and this
				// call stays silent.
				MessageNotifier.this.playSoundNow(context,1, 0);
			}else{
				soundId = soundPool.load(context, R.raw.feedtip,1);
			}
		}
	}

	private void playSoundNow(Context context, int num,int loop){
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The music-stream volume is scaled to 0..1, e.g. current 7 of max 15 gives about 0.47 for
		// both channels.
		float volumnRatio = volumnCurrent/audioMaxVolumn;
		// Loop 0 plays the sound once at normal rate.
		soundPool.play(soundId, volumnRatio, volumnRatio, 1, loop, 1.0f);
	}

	/**
	 * 通知有了新消息
	 * @param md5
	 */
	private void notifyHasNewMessage(Context context,long md5,ChatMessage chatMsg) {
		
		// md5 is used as the key for the unread count given to the listener.
		if (socketContext.pendingRequests != null) {
			// 未阅读的消息数
			int unreadCount = userStore.getUnreadCount(md5);
			socketContext.pendingRequests.onMessageNotified(unreadCount,chatMsg);
		}
		//广播通知消息刷新
		Intent intentChat = new Intent();
		// Receivers of this action get the total unread count across all chats under
		// "chat_unread".
		intentChat.setAction("com.misavan.xjwifi.unread");
		intentChat.putExtra("chat_unread",userStore.getUnreadTotal());
		context.getApplicationContext().sendBroadcast(intentChat);
	}

	/**
	 * 振动
	 */
	private void vibrate(Context context) {
		// Vibrator pattern: wait 10 ms, then vibrate 2000 ms; repeat index -1 means the pattern
		// runs once.
		long[] pattern = { 10, 2000 }; // 停止 开启
		if (vibrator == null)
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * 是否重复消息
	 *
	 * @param clientMessageId
	 * @return
	 */
	private boolean isDuplicate(long clientMessageId) {

		// A linear scan over the recent ids, adding the id when it is unseen. When the list
		// reaches 100 entries it is emptied completely: after 99 ids, a new one makes 100 and
		// clears all. Repeats older than the clear are caught only by the database check in
		// onSystemMessage.
		boolean duplicate = false;
		for (long mId : latestMessageIds) {
			if (mId == clientMessageId) {
				duplicate = true;
				break;
			}

		}
		if (!duplicate)
			latestMessageIds.add(clientMessageId);
		// 限制数量
		if (latestMessageIds.size() >= 100)
			latestMessageIds.clear();
		return  duplicate;

	}

	/**
	 * 处理消息
	 */
	public void onChatMessage(long localId, Context context, long userId,
			long md5, long currUserId,String avatarUrl,
							  Short msgStatus,
			String body, String senderName, boolean isSaveLocal) {

		// msgStatus must be non-null because buildMessage unboxes it for setMsgType and the
		// switch.
		ChatMessage msg =  buildMessage(currUserId, avatarUrl, senderName, body, isSaveLocal, msgStatus);


		String mayorPackage = context.getPackageName();
		// The app counts as on top only when the top package equals this app's package name.
		String topPackage =homeShare.getTopPackage(context);// 获取当前正在运行最上层的Acitivtivy
		boolean isRunningTop = false;
		// 判断运行的包名是否是本应用
		if (topPackage.equals(mayorPackage)) {
			// 在应用内
			isRunningTop = true;

		}

		if (isRunningTop) {
			// 正在与该用户聊天时直接交给聊天界面
			if (socketContext.messageCallback != null && currentChatId == currUserId) {
				socketContext.messageCallback.onMessage(msg);
			} else {
				// Sound needs isCacheEmpty to be true and the "msgSound" throttle to allow it;
				// vibration is checked separately, with no throttle.
				if(homeShare.isCacheEmpty(context) && !(throttle.isRateLimited("msgSound",(new Date()).getTime()))){
					MessageNotifier.this.playSound(context);//声音
				}
				if(homeShare.isDefaultIndustry(context)){ // 开启震动
					vibrate(context);
				}
				userStore.markRead(context, currUserId);
			}
		} else {
			//通知栏
			if(homeShare.isCacheEmpty(context) && !(throttle.isRateLimited("msgSound",(new Date()).getTime()))){
				MessageNotifier.this.playSound(context);//声音
			}
			if(homeShare.isDefaultIndustry(context)){ // 开启震动
				vibrate(context);
			}
			userStore.markRead(context, currUserId);


			//加载消息头像avatar
			Bitmap avatarBmp = null;
			// The avatar is loaded only when md5 is non-zero: md5 is the cache key, and the file
			// path comes from the sender id.
			if(md5 != 0){
				String strPath = FileNameUtil.getAvatarFilePath(context,String.valueOf(currUserId));
				avatarBmp = BitmapCache.getInstance().loadBitmap(0, md5+"", strPath, null);
			}

			NotificationManager m_notifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String contentText = msg.getContent();
			if(contentText == null){
				contentText = "";
			}
			// Each "<img ...>" tag, matched non-greedily up to its first '>', becomes "[图片]", e.g.
			// "hi<img src=a>" shows as "hi[图片]".
			contentText = contentText.replaceAll("<img.*?>","[图片]");
			String content = msg.getSenderName()+":"+contentText;
			String showContent = null;

			// Type 76 shows the voice placeholder instead of its content.
			if(msg.getMsgType()==76){
				showContent = msg.getSenderName()+":"+"[语音]";
			}else{
				showContent = content;
			}
			// The notification id is the sender id cast to int, so a newer message from the same
			// sender replaces the older notification; ids above the int range keep only their low
			// 32 bits.
			m_notifyManager.notify((int) currUserId, new NotificationBean(context,
					SocketConfig.NotifyType.ACCOST, avatarBmp,
					R.drawable.head_portrait_,
					showContent,
					msg,
					currUserId, null, ChatActivity.class,
					userStore.getUnreadCount(currUserId)));
		}

		// 通知消息变化
		notifyHasNewMessage(context, currUserId, msg);

		// Both branches reach these inserts, after the UI and notification work.
		JieBuyDatabase.getInstance(context).insertUserMessage(localId, msg, userId, currUserId);
		JieBuyDatabase.getInstance(context).insertChat(userId, currUserId, msg, 0);
	}

	private ChatMessage buildMessage(long currUserId, String avatarUrl, String senderName, String body, boolean isSaveLocal, Short msgStatus) {
		ChatMessage msg = new ChatMessage();
		msg.setSenderAvatar(avatarUrl);

		msg.setChatId(currUserId);
		msg.setSenderName(senderName);
		msg.setRead(isSaveLocal);
		msg.setMsgType(msgStatus);
		// Types other than 1 and 76 leave the content null.
		switch (msgStatus){
			case 1:
				msg.setContent(body);//内容
				break;
			case 76:
				if(body != null && !body.equals("")){
					// For body "abc,x,3", content is "abc" and subType is 3; for "abc" only the
					// content is set. A non-numeric third field makes parseInt throw.
					String strs[] = body.split(",");
					if(strs != null && strs.length > 0){
						msg.setContent(strs[0]);//内容
						if(strs.length > 2){
							msg.setSubType(Integer.parseInt(strs[2]));
						}
						msg.setMediaPath(FileNameUtil.getVoiceDir() + "/" + System.currentTimeMillis() + ".spx");
					}
				}

				break;
			default:
				break;
		}
		return msg;
	}

	/**
	 * 处理系统消息
	 * @param localId
	 * @param context
	 * @param userId
	 * @param md5
	 * @param sender
	 * @param bodyText
	 * @param sendtime
	 * @param curUserName
	 * @param subType
	 * @param isSaveLocal
     */
	public void onSystemMessage(long localId, Context context, long userId,
			long md5,  String sender,	String bodyText,long sendtime,
			String curUserName, String subType, boolean isSaveLocal) {
		// The in-memory check runs first and records the id, then the database count catches
		// repeats from before a list clear or a restart.
		if(isDuplicate(localId)){
			return;
		}

		if(JieBuyDatabase.getInstance(context).countSysMessage(localId) > 0){
			return;
		}

		// Alerts run only when isSaveLocal is true; here sound is gated by hasTopic and vibration
		// by the "msgShake" throttle, unlike the chat path.
		if (isSaveLocal) {
			// 播放声音
			if(homeShare.hasTopic(context) && !throttle.isRateLimited("msgSound", (new Date()).getTime())){
				playSound(context);
			}
			// 开启震动
			if(homeShare.isDefaultIndustry(context) && !throttle.isRateLimited("msgShake",(new Date()).getTime())){
				vibrate(context);
			}

		}
        JieBuyDatabase.getInstance(context).insertSysMessage(localId, bodyText, userId, md5, sendtime);

		// 保存聊天到数据库
		//短消息体
		ChatMessage chatMsg = new ChatMessage();
        // The chat-list row uses md5 as its chat id, type 74, the sender string as content, and
        // sendtime as both seq and insert time.
        chatMsg.setChatId(md5);
		chatMsg.setSenderName(curUserName);
		chatMsg.setMsgType(74);
		chatMsg.setContent(sender);
		chatMsg.setSeq(sendtime);
		JieBuyDatabase.getInstance(context).insertChat(userId, md5, chatMsg, sendtime);


		// markRead runs before notifyHasNewMessage, so the listener and broadcast see counts after
		// it.
		userStore.markRead(context, md5);

		// 通知消息变化
		notifyHasNewMessage(context, md5, chatMsg);

	}


	/**
	 * 通知消息变化并保存消息
	 * @param context
	 * @param userId
	 * @param md5
	 * @param msg
     */
	public void notifyMessageSent(Context context, long userId, long md5, ChatMessage msg) {
		// Outgoing messages update the listener and database only, with no broadcast or alert, and
		// are stored with localId 0.
		if (socketContext.pendingRequests != null) {
			// 未阅读的消息数
			int unreadCount = userStore.getUnreadCount(md5);
			socketContext.pendingRequests.onMessageNotified(unreadCount,msg);
		}
		JieBuyDatabase.getInstance(context).insertUserMessage(0, msg, userId, md5);
		JieBuyDatabase.getInstance(context).insertChat(userId, md5, msg, 0);
	}

	public void reset() {
		// Only the static reference is dropped; callers still holding the old object keep using
		// it.
		instance = null;
	}


	public long getCurrentChatId() {
		return currentChatId;
	}
}
