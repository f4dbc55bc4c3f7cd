/*
 * Pulls chat messages from the server in two chained stages, each guarded by a RetryCounter.
 * runCommandQueue starts syncUnreadMessages, which loads chats after the stored water mark, stores
 * type-1 entries as action messages, advances the water mark and then calls runSecondaryQueue; it
 * repeats while commandQueue's count stays above zero. runSecondaryQueue starts syncLatestMessage,
 * which takes the last stored chat user and loads its history through syncFriendMessages. That
 * callback passes each unseen message to MessageNotifier, deletes the handled entry and loops back
 * to syncLatestMessage until none remain, then resets secondaryQueue. recentMessageIds filters
 * repeated message ids across batches.
 */
package com.misavan.jiebuy.im;

import android.content.Context;
import android.util.Log;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.db.ChatDao;
import com.misavan.jiebuy.data.net.socket.IdGenerator;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.ChatApi;
import com.misavan.jiebuy.bl.vo.ChatUser;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.JsonUtils;
import com.misavan.jiebuy.util.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImSyncManager implements Constants {

	private DataManager userStore = new DataManager();
	private AppPrefs readMarkStore = new AppPrefs();
	private RetryCounter commandQueue = new RetryCounter();
	private RetryCounter secondaryQueue = new RetryCounter();
	private ChatApi chatApi = new ChatApi();
	private ChatDao messageStore = new ChatDao();
	/**
	 * Recently seen message ids, oldest first; checkAndRecordMessage keeps it below 100 entries.
	 */
	private List<Long> recentMessageIds = new ArrayList<Long>();
	private MessageNotifier notifier = new MessageNotifier();
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private void syncFriendMessages(final Context context,
			final ChatUser friend) {
		ApiCallbacks.ChatUserListCallback onSuccess = new ApiCallbacks.ChatUserListCallback() {
			@Override
			public void onChatUserList(int errCode, String errMessage,
					List<ChatUser> list) {
				// A null list resets the counter so the next runSecondaryQueue can start again;
				// the pending entry is not deleted and will be fetched again.
				if (list == null) {
					secondaryQueue.reset();
					return;
				}

				long lastTime = 0;
				long latestTime = readMarkStore.getLastChatTime(context,
						friend.getFriendId());

				for (int i = 0; i < list.size(); i += 1) {
					ChatUser chat = list.get(i);
					// A repeated message id ends the whole batch at once. The read mark update,
					// the pending-entry deletion and the next sync step below still run.
					if (checkAndRecordMessage(chat.getMsgId())) {
						// 这个消息已经收集过,直接结束本次处理
						break;
					}

					lastTime = chat.getLastTime() > lastTime ? chat
							.getLastTime() : lastTime;

					String body = chat.getMsgContent();

					try {
						// The body is JSON with keys name, avatar, msg, sec, fileType and path; a
						// parse error skips only this message, which is already recorded as seen
						// and counted in lastTime.
						JSONObject json = new JSONObject(body);
						String senderName = JsonUtils.optString(json, "name",
								null);
						long senderAvatar = JsonUtils
								.optLong(json, "avatar", 0L);
						String content = JsonUtils.optString(json, "msg", "");
						if (!CommonUtils.isEmpty(content)) {
							content = IdGenerator.decodeMessage(content);
						}

						short msgType = (short) JsonUtils.optInt(json,
								"fileType", 0);
						String mediaPath = JsonUtils.optString(json, "path",
								"");
						int time = JsonUtils.optInt(json, "sec", 0);

						Log.e("debug", "测试！" + chat.getMsgId() + ":"
								+ list.get(i).getMsgContent());

						long friendId = Long.parseLong(chat.getFriendId());
						String datetime = timeFormat.format(new Date(chat
								.getLastTime()));

						notifier.onNewMessage(chat.getMsgId(), context,
								senderName, senderAvatar, friendId, datetime,
								msgType, content, mediaPath, time);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The read mark only moves forward: it is written only when this batch's newest
				// time is later than the stored one.
				if (lastTime > latestTime) {
					readMarkStore.setLastChatTime(context,
							friend.getFriendId(), lastTime);
				}

				// Deleting the handled entry before recursing lets the next syncLatestMessage move
				// on instead of fetching the same friend again.
				messageStore.deleteActionMsg(context, friend.getMsgId());

				// 递归读取消息
				syncLatestMessage(context);
			}
		};

		UserInfo info = userStore.loadCurrentUser(context);
		String sid = info.getChatSid();

		long lastTime = readMarkStore.getLastChatTime(context,
				friend.getFriendId());

		friend.setQueryTime(lastTime);
		chatApi.loadChatHistory(sid, friend.getFriendId(), friend.getQueryTime(), 1L, 1, 10, onSuccess);
	}

	/**
	 * Scans the list linearly and returns true when msgId was already seen, otherwise records it.
	 * Once the size reaches 100 the oldest id is dropped: with 99 ids, adding a new one makes 100,
	 * then index 0 goes and 99 remain.
	 */
	private boolean checkAndRecordMessage(long msgId) {
		boolean contains = false;
		for (Long id : recentMessageIds) {
			if (id == msgId) {
				contains = true;
				break;
			}
		}
		if (!contains) {
			recentMessageIds.add(msgId);
		}

		if (recentMessageIds.size() >= 100) {
			recentMessageIds.remove(0);
		}

		return contains;
	}

	private void syncUnreadMessages(final Context context) {
		ApiCallbacks.ChatUserListCallback onSuccess = new ApiCallbacks.ChatUserListCallback() {
			@Override
			public void onChatUserList(int errCode, String errMessage,
					List<ChatUser> list) {
				if (list != null) {
					UserInfo info = userStore.loadCurrentUser(context);
					long waterMark = 0;
					for (int i = 0; i < list.size(); i += 1) {
						ChatUser user = list.get(i);
						// Only entries of type 1 are stored as action messages and move the
						// water mark.
						if (user.getType() != 1) {
							continue;
						}

						messageStore.insertActionMsg(context,
								info.getChatKey(), info.getId(),
								user.getJson());

						// The water mark becomes the largest value among type-1 entries; a batch
						// without any leaves it at 0, and the stored mark is then left alone.
						if (user.getWaterMark() > waterMark) {
							waterMark = user.getWaterMark();
						}
					}

					if (waterMark > 0) {
						readMarkStore.setChatWaterMark(context, info.getId(),
								waterMark);
					}

					runSecondaryQueue(context);
				}

				// The counter drops even when the list is null. Example: a run starts at 1, two
				// requests arrive and the cap holds it at 2; this callback lowers it to 1 and runs
				// once more, then to 0 and stops.
				commandQueue.decrement();
				if (commandQueue.getCount() > 0) {
					// 标识大于0, 继续执行
					syncUnreadMessages(context);
				}
			}
		};

		UserInfo info = userStore.loadCurrentUser(context);
		long waterMark = readMarkStore.getChatWaterMark(context, info.getId());
		String sid = info.getChatSid();
		chatApi.loadRecentChats(sid, waterMark, onSuccess);
	}

	/**
	 * 递归调用取消息
	 */
	private void syncLatestMessage(Context context) {
		UserInfo info = userStore.loadCurrentUser(context);
		ChatUser user = messageStore.getLastChatUser(context, info.getId());
		if (user != null) {
			syncFriendMessages(context, user);
		} else {
			// With no stored chat user left the loop ends, and resetting lets the next
			// runSecondaryQueue start a fresh loop.
			secondaryQueue.reset();
		}
	}

	public void clearQueues() {
		commandQueue.initTimer();
		secondaryQueue.initTimer();
	}

	public void runCommandQueue(final Context context) {
		UserInfo info = userStore.loadCurrentUser(context);
		// Neither stage starts when no current user is stored or the user is offline.
		if (info == null || !info.isOnline()) {
			// 用户已经退出,直接返回
			return;
		}

		// A count of 0 means no run is in progress.
		if (commandQueue.getCount() == 0) {
			// 当前没有命令在执行，开始执行
			Log.e("debug", "开始执行命令！");
			commandQueue.increment(); // 计数器标识增加1
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					syncUnreadMessages(context);
				}
			});
		} else {
			// 当前有推送命令正在执行, 等待上次执行完成再处理
			Log.e("debug", "正在读取命令，等待上次执行完成再处理！");
			commandQueue.increment();
			// Keeps the counter at 2 or below, however many requests arrive during a run.
			if (commandQueue.getCount() > 2) {
				// 大于2,设置为2，最多只保留最后一次命令
				commandQueue.setCount(2);
			}
		}
	}

	public void runSecondaryQueue(final Context context) {
		UserInfo info = userStore.loadCurrentUser(context);
		if (info == null || !info.isOnline()) {
			// 用户已经退出,直接返回
			return;
		}

		if (secondaryQueue.getCount() == 0) {
			Log.e("debug", "开始执行二级命令！");

			secondaryQueue.increment();
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					syncLatestMessage(context);
				}
			});
		} else {
			Log.e("debug", "正在读取二级命令，等待上次执行完成再处理！");
			secondaryQueue.increment();
			// A request during a run only leaves the count at 1; the running loop already keeps
			// fetching until no stored entry remains, and its reset lets the next call start
			// afresh.
			if (secondaryQueue.getCount() > 1) {
				// 大于1,设置为1，最多只保留最后一次命令
				secondaryQueue.setCount(1);
			}
		}
	}

}
