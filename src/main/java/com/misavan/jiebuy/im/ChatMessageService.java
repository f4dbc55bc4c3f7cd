/*
 * Bridges chat storage and the chat API. loadMessages reads a page of history from JieBuyDatabase
 * for the current user and chat. sendToChat uploads a file. sendMessageWithCallback serializes a
 * MessageQuery to JSON, sends it with a time offset, and reports failures to a Handler. The
 * current user comes from userStore, inherited from BaseService.
 */
package com.misavan.jiebuy.im;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.ChatApi;
import com.misavan.jiebuy.bl.service.BaseService;
import com.misavan.jiebuy.data.db.JieBuyDatabase;
import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.data.net.socket.IdGenerator;
import com.misavan.jiebuy.data.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageService extends BaseService {

	private ChatApi messageSender;
	private AppPrefs dataCache;

	public ChatMessageService() {
		dataCache = new AppPrefs();
		messageSender = new ChatApi();
	}

	/**
	 * Fields are filled positionally: historyType becomes pageSize, pageCount becomes content,
	 * flag becomes pageNo, and friendId is passed through IdGenerator.generate.
	 */
	public static String buildMessageJson(String sid, long queryTime, int historyType, String friendId, String pageCount,
			int flag) {
		MessageQuery query = new MessageQuery();
		query.setSid(sid);
		query.setQueryTime(queryTime);
		query.setFriendId(IdGenerator.generate(friendId));
		query.setPageSize(historyType);
		query.setContent(pageCount);
		query.setPageNo(flag);
		Gson gson = new Gson();
		return gson.toJson(query);
	}

	/**
	 * Columns are read by index 0–7, so the query's column order must match. A read flag of 0
	 * gives isRead false; any other value sets isRead true and the chatId. Each row is inserted at
	 * the head, so cursor rows A, B, C come back as C, B, A.
	 */
	public List<ChatMessage> loadMessages(Context ctx, long cid, int from,
			int psize) {
		JieBuyDatabase db = JieBuyDatabase.getInstance(ctx);
		Cursor cursor = db.queryChatMessages(userStore.loadCurrentUser(ctx).getId(), cid, from, psize);

		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		while (cursor.moveToNext()) {
			ChatMessage msg = new ChatMessage();
			msg.setDuration(cursor.getLong(0));
			if (cursor.getInt(1) == 0) {
			    msg.setRead(false);	
			} else {
				msg.setRead(true);
				msg.setChatId(cid);
			}
			msg.setSenderAvatar(cursor.getString(2));
			msg.setContent(cursor.getString(3));
			msg.setMsgType(cursor.getInt(4));
			msg.setSubType(cursor.getInt(5));
			msg.setMediaPath(cursor.getString(6));
			msg.setStatus(cursor.getInt(7));
			messages.add(0, msg);
		}
		cursor.close();
		return messages;
	}

	public void sendToChat(Context ctx, String filePath,
			final ApiCallbacks.StringCallback callback) {

		String chatSid = userStore.loadCurrentUser(ctx).getChatSid();

		messageSender.uploadFile(chatSid, filePath, callback);
	}

	public void sendMessage(final Handler handler, Context ctx, String sid,
			long queryTime, int count, long cid, String pageCount, final int ws) {

		// Passes pageCount into the friendId slot, null as flag and 0 as pageSize.
		sendMessageWithCallback(handler, ctx, sid, queryTime, count, cid, pageCount,
				null,0,ws);
	}

	public void sendMessageWithCallback(final Handler handler, final Context ctx,
			String sid, long queryTime, int historyType, long cid,
			String friendId, String flag, int pageSize, final int ws) {

		// Messages use what 4000002, or 4000001 when errorCode is 0, with errorMsg as obj and ws
		// as arg1; nothing is sent when handler is null.
		ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int errorCode, String errorMsg) {
				Message message = new Message();
				message.what = 4000002;
				message.obj = errorMsg;
				message.arg1 = ws;
				if(errorCode == 0){
					message.what = 4000001;
				}
				if(handler != null)
				{
					handler.sendMessage(message);
				}
				
			}
		};

		String chatSid = userStore.loadCurrentUser(ctx).getChatSid();
		// The offset is the current time in milliseconds minus the value stored by getChatTimeDec.
		long offset = new Date().getTime() - dataCache.getChatTimeDec(ctx);

		// flag fills the pageCount parameter (stored as content) and pageSize fills the flag
		// parameter (stored as pageNo).
		String content = buildMessageJson(sid, queryTime, historyType, friendId, flag,pageSize);

		messageSender.sendMessage(chatSid, historyType, cid, offset, content, callback);

	}

}
