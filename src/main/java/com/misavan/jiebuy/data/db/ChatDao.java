/*
 * Data access helpers over the JieBuyDatabase singleton, covering system messages in
 * newsysmessagehistory, chat-list rows in userchat and action messages in actionmsg. Each method
 * takes the singleton through the given context. The methods that read hand back a raw Cursor, or
 * a Pager that carries one, and the caller must close it.
 */
package com.misavan.jiebuy.data.db;

import android.content.Context;
import android.database.Cursor;

import com.misavan.jiebuy.bl.api.BaseApi;
import com.misavan.jiebuy.bl.vo.ChatUser;
import com.misavan.jiebuy.util.JsonUtils;
import com.misavan.jiebuy.util.Pager;

import org.json.JSONObject;

public class ChatDao extends BaseApi {
	public Cursor queryLatestSysMessage(Context context, long userId, long sysCode) {
		JieBuyDatabase helper = JieBuyDatabase.getInstance(context);
		// Ordering by smId descending with "limit 0,1" returns at most one row: the newest
		// smMessageText for that user and type.
		String sql = "select smMessageText from newsysmessagehistory where smUserId=? and smType=? order by smId desc limit 0,1";
		return helper.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(sysCode) });

	}

	public Pager querySysMessagePage(Context context, Pager pager, long userId, long sysCode) {
		JieBuyDatabase helper = JieBuyDatabase.getInstance(context);
		// Ordering by time and then by id keeps messages with the same smTime in a stable order.
		// queryPage appends the limit clause itself, so this SQL must not carry one.
		String sql = "select smId,smMessageText,smTime from newsysmessagehistory where smUserId=? and smType=? order by smTime desc,smId desc";
		return helper.queryPage(sql, new String[] { String.valueOf(userId), String.valueOf(sysCode) }, pager);
	}

	// 删除某条系统消息
	public void deleteSysMessage(Context context, long messageId) {
		JieBuyDatabase helper = JieBuyDatabase.getInstance(context);
		// messageId is a long, so the concatenation can only insert digits into the statement.
		String sql = "delete from newsysmessagehistory where smId=" + messageId;
		helper.executeSql(sql);
	}

	// 插入动作消息
	public void insertActionMsg(Context context, long friendId, long lastTime, String topic) {
		JieBuyDatabase helper = JieBuyDatabase.getInstance(context);
		String sql = "insert into actionmsg(id,loginUserId,context) values(?,?,?)";
		helper.executeSql(sql, new String[] { friendId + "", lastTime + "", topic });
	}

	private long getQueryTime(long friendId) {
		return 0;

	}

	// 更新联系人列表，显示最后一条聊天记录
	public void updateChatLastMessage(Context context, long chatId, String lastMsgText, long sendTime) {
		JieBuyDatabase helper = JieBuyDatabase.getInstance(context);
		String sql = "update userchat set ucLastMessageText=?,ucLastTime=? where ucChatId=?";
		// If no userchat row has this chatId, nothing changes, because an update never inserts a
		// row.
		helper.executeSql(sql, new Object[] { lastMsgText, sendTime, chatId });
	}

	public void deleteChat(Context context, long chatId) {
		JieBuyDatabase helper = JieBuyDatabase.getInstance(context);
		String sql = "delete from userchat where ucChatId=" + chatId;
		helper.executeSql(sql);
	}

	// 查询最新到聊天人
	public ChatUser getLastChatUser(Context context, long loginUserId) {
		Cursor cursor = null;
		ChatUser chatUser = null;
		// LIMIT 1 returns at most one row, so moveToLast below lands on that single row or fails
		// when there is none.
		String sql = "select * from actionmsg where loginUserId='" + loginUserId + "' LIMIT 1";
		try {
			cursor = JieBuyDatabase.getInstance(context).rawQuery(sql, null);
			if (cursor.moveToLast()) {
				// Column positions follow actionmsg's column order: 0 is id and 2 is context.
				long msgId = cursor.getLong(0);
				String context_str = cursor.getString(2);
				// context holds a JSON object. For {"friendId":7,"ackTime":100,"lastTime":200} the
				// ChatUser gets friendId "7", ackTime 100 and lastTime 200, and any missing key
				// reads as 0.
				JSONObject root = new JSONObject(context_str);
				long friendId = JsonUtils.optLong(root, "friendId", 0);
				long ackTime = JsonUtils.optLong(root, "ackTime", 0);
				long lastTime = JsonUtils.optLong(root, "lastTime", 0);
				long queryTime = getQueryTime(friendId);
				chatUser = new ChatUser();
				chatUser.setFriendId(String.valueOf(friendId));
				chatUser.setAckTime(ackTime);
				chatUser.setLastTime(lastTime);
				chatUser.setQueryTime(queryTime);
				chatUser.setMsgId(msgId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chatUser;
	}

	// 删除提示
	public void deleteActionMsg(Context context, long msgId) {
		JieBuyDatabase helper = JieBuyDatabase.getInstance(context);
		// id is not a primary key in actionmsg, so every row carrying this id is removed.
		helper.deleteRows("actionmsg", "id=?", new String[] { msgId + "" });
	}
}
