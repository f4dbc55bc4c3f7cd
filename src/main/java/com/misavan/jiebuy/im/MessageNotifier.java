/*
 * Turns one fetched chat message into a ChatMessage and announces it. onNewMessage fills in a
 * missing sender name, builds the message with buildMessage, then looks at whether this app's
 * package is on top and whether the open chat is with the sender. An open chat with the sender
 * gets the message directly; otherwise a sound may play, the phone may vibrate, markRead is
 * called, and outside the app a system notification is also posted. Every path then runs
 * deliverToSocket and writes the message to JieBuyDatabase twice. soundPool and vibrator are
 * created on first use and kept.
 */
package com.misavan.jiebuy.im;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.db.JieBuyDatabase;
import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.data.net.socket.SocketConfig;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.ShopApi;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.chat.IMChatActivity;
import com.misavan.jiebuy.ui.activitys.common.bitmap.BitmapCache;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.RateLimiter;
import com.misavan.slowjournalism.R;

import java.util.Date;
import java.util.Map;

public class MessageNotifier {

	private DataManager userStore = new DataManager();
	private ShopApi userLoader = new ShopApi();
	private HomeManager settings = new HomeManager();
	private RateLimiter msgThrottle = new RateLimiter(1000, 2000, 1);
	protected Vibrator vibrator = null; // 震动
	private SocketContext socketClient = SocketContext.getInstance();
	private SoundPool soundPool;
	
	private int soundId;

	private ChatMessage buildMessage(Context context, long friendId,
			String datetime, String senderName, String content,
			boolean received, int msgType, String mediaPath, int time) {
		ChatMessage chat = new ChatMessage();

		chat.setSenderAvatar(datetime);
		chat.setChatId(friendId);
		chat.setSenderName(senderName);
		// onNewMessage always passes true here.
		chat.setRead(received);
		chat.setMsgType(msgType);

		// Types other than 0, 2 and 3 leave content and media path unset.
		switch (msgType) {
		case 0:
			// 文本类型
			chat.setContent(content);
			break;
		case 2:
			// 图片类型
			chat.setContent(content);
			if (mediaPath != null && mediaPath.length() > 0) {
				UserInfo info = userStore.loadCurrentUser(context);
				// The media path becomes a new local file name, current millis plus ".jpg", in the
				// user's directory; the remote path goes into a PicSteadVO keyed by that local
				// path, the same key HtmlImageGetters looks up to start the download.
				chat.setMediaPath(FileNameUtil.getUserDir(info
						.getLoginId()) + System.currentTimeMillis() + ".jpg");

				PicSteadVO vo = new PicSteadVO();
				vo.setFileName(mediaPath);
				Map<String, PicSteadVO> cache = userStore
						.getPicSteadCache();
				cache.put(chat.getMediaPath(), vo);
				userStore.setPicSteads(cache);
			}

			break;
		case 3:
			// 语音
			if (mediaPath != null && mediaPath.length() > 0) {
				// For voice, content holds the remote path and the duration goes into the
				// subtype.
				chat.setContent(mediaPath);
				chat.setSubType(time);
				chat.setMediaPath(FileNameUtil.getVoiceDir() + "/"
						+ System.currentTimeMillis() + ".spx");
			}
			break;
		default:
			break;
		}

		return chat;
	}
	
	/**
	 * On the first call the pool is created and the sound only plays from the load-complete
	 * listener; on later calls it plays at once if a sound id is held, otherwise it only loads
	 * again without playing.
	 */
	private void playSound(final Context context) {
		if (soundPool == null) {
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			soundId = soundPool.load(context, R.raw.feedtip, 1);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					playSoundEffect(context, 1, 0);
				}
			});
		} else {
			if (soundId > 0) {
				playSoundEffect(context, 1, 0);
			} else {
				soundId = soundPool.load(context, R.raw.feedtip, 1);
			}
		}
	}

	private void playSoundEffect(Context context, int priority, int loop) {
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float volumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float volumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The sound follows the media volume, e.g. volume 7 of 15 plays both channels at about
		// 0.47.
		float volumeRatio = volumeCurrent / volumeMax;
		soundPool.play(soundId, volumeRatio, volumeRatio, 1, loop, 1f);
	}

	private void deliverToSocket(Context context, long friendId,
			ChatMessage chat) {
		if (socketClient.pendingRequests != null) {
			int count = userStore.getUnreadCount(friendId);
			socketClient.pendingRequests.onMessageNotified(count, chat);
		}

		Intent intent = new Intent();
		intent.setAction("com.misavan.xjwifi.unread");
		intent.putExtra("chat_unread", userStore.getUnreadTotal());
		context.getApplicationContext().sendBroadcast(intent);
	}

	private void vibrate(Context context) {
		// For Vibrator.vibrate(long[], int) this waits 10 ms, vibrates for 2000 ms, and -1 means
		// the pattern runs once.
		long[] pattern = new long[] { 10, 2000 };
		if (vibrator == null) {
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		vibrator.vibrate(pattern, -1);
	}

	// 文件类型: 0:文本，2:图片， 3:语音
	public void onNewMessage(long msgId, Context context, String senderName,
			long senderAvatar, long friendId, String datetime, Short msgType,
			String content, String mediaPath, int time) {
		UserInfo sender = userStore.getUserInfo(friendId);
		// The fetch is started but not awaited, so this message still goes on without the sender's
		// info.
		if (null == sender) {
			// 用户信息不存在,进行拉取
			userLoader.loadUserInfo(null, context, friendId);
		}
		
		// Name fallback: the stored user name, else the friend id as text, e.g. 12345 becomes
		// "12345".
		if (CommonUtils.isEmpty(senderName)) {
			senderName = userStore.findUserName(context, friendId);
			if (CommonUtils.isEmpty(senderName)) {
				senderName = friendId + "";
			}
		}
		
		ChatMessage chat = buildMessage(context, friendId, datetime, senderName,
				content, true, msgType, mediaPath, time);

		String packageName = context.getPackageName();
		String topActivity = settings.getTopPackage(context);
		if (topActivity.equals(packageName)) {
			// 当前在应用内,正在与来信人聊天时直接显示消息
			if ((socketClient.messageCallback != null)) {
				long chatId = com.misavan.jiebuy.data.net.socket.MessageNotifier
						.getInstance().getCurrentChatId();
				// Only when the open chat is with the sender does the message go straight to the
				// chat screen, with no sound, vibration or markRead.
				if (chatId == friendId) {
					socketClient.messageCallback.onMessage(chat);
				} else {
					if (settings.isCacheEmpty(context)) {
						if (!msgThrottle.isRateLimited("msgSound", new Date().getTime())) {
							playSound(context);
						}
					}

					if (settings.isDefaultIndustry(context)) {
						vibrate(context);
					}

					userStore.markRead(context, friendId);
				}
			} else {
				if (settings.isCacheEmpty(context)) {
					if (!msgThrottle.isRateLimited("msgSound", new Date().getTime())) {
						playSound(context);
					}
				}

				if (settings.isDefaultIndustry(context)) {
					vibrate(context);
				}

				userStore.markRead(context, friendId);
			}
		} else {
			// 当前不在应用内,直接弹出通知
			if (settings.isCacheEmpty(context)) {
				if (!msgThrottle.isRateLimited("msgSound", new Date().getTime())) {
					playSound(context);
				}
			}

			if (settings.isDefaultIndustry(context)) {
				vibrate(context);
			}

			userStore.markRead(context, friendId);

			Bitmap avatar = null;

			// When the message has no avatar id, one is looked up by friend id; 0 still means no
			// avatar bitmap is loaded.
			if (senderAvatar == 0) {
				senderAvatar = userStore.findUserId(context, friendId);
			}

			if (senderAvatar != 0) {
				String path = FileNameUtil.getAvatarFilePath(context,
						String.valueOf(friendId));
				BitmapCache cache = BitmapCache.getInstance();
				avatar = cache.loadBitmap(0, "" + senderAvatar, path, null);
			}

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String content_notice = chat.getContent();
			if (content_notice == null) {
				content_notice = "";
			}
			// Each img tag becomes "[图片]", so "hi<img src=x>" from Bob reads "Bob:hi[图片]"; voice
			// messages replace the whole text with "[语音]".
			content_notice = content_notice.replaceAll("<img.*?>", "[图片]");
			content_notice = chat.getSenderName() + ":" + content_notice;
			if (chat.getMsgType() == 3) {
				content_notice = chat.getSenderName() + ":[语音]";
			}
			// 弹出通知
			IMNotificationBean notify = new IMNotificationBean(context,
					SocketConfig.NotifyType.ACCOST, avatar,
					R.drawable.head_portrait_, content_notice, chat,
					friendId, null, IMChatActivity.class,
					userStore.getUnreadCount(friendId));
			// The friend id cast to int is the notification id, so a newer message from the same
			// friend replaces that friend's earlier notification.
			nm.notify((int) friendId, notify);
		}

		// Runs on every path, so the unread broadcast goes out whether or not the chat is open.
		deliverToSocket(context, friendId, chat);

		long myId = userStore.loadCurrentUser(context).getId();
		// msgId is stored with the message record, while insertChat gets 0L as its last argument.
		JieBuyDatabase.getInstance(context).insertUserMessage(msgId, chat, myId,
				friendId);
		
		JieBuyDatabase.getInstance(context).insertChat(myId, friendId, chat, 0L);
	}
}
