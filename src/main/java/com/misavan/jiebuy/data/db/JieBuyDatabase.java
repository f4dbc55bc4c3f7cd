/*
 * Singleton SQLiteOpenHelper for "jiebuy.db". Its constructor opens one writable connection, and
 * every query goes through that connection. onCreate runs all schema statements in createSqls,
 * while onUpgrade runs only those added after the old version. The helpers cover search logs, the
 * chat list, the message log and system messages. Many of them are synchronized on the instance so
 * their work is serialized. Methods returning a Cursor leave closing it to the caller, and the
 * executeSql variants print an SQLException instead of throwing it.
 */
package com.misavan.jiebuy.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.data.net.socket.IdGenerator;
import com.misavan.jiebuy.util.Pager;

import java.util.ArrayList;
import java.util.List;

public class JieBuyDatabase extends SQLiteOpenHelper {
	private static JieBuyDatabase instance;
	private SQLiteDatabase db;

	/**
	 * Only the context from the first call is used, and later calls ignore their argument.
	 */
	public static JieBuyDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new JieBuyDatabase(context);
		}
		return instance;
	}

	public int getReadState(long userId, long chatId) {
		// When no userchat row matches, the result stays 1.
		String sql = "select isRead from userchat where ucChatId=" + chatId + " and ucRecvUserId=" + userId;
		Cursor cursor = db.rawQuery(sql, null);
		int result = 1;
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	public long insertSearchLog(String content, long userId) {
		ContentValues cv = new ContentValues();
		// The id comes from IdGenerator rather than from SQLite. insert returns the new row id, or
		// -1 on failure.
		cv.put("nId", IdGenerator.nextId());
		cv.put("nUserId", userId);
		cv.put("name", content);
		return db.insert("shopSearchLog", null, cv);
	}

	public synchronized long updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public Cursor querySearchLogs(long userId) {
		String sql = "select nId,name from shopSearchLog where nUserId = ?";
		return db.rawQuery(sql, new String[] { String.valueOf(userId) });

	}

	/**
	 * Returns messages from userId to the logged-in user, newest umlId first. With startIndex 20
	 * and pageSize 10, the query yields rows 21 to 30.
	 */
	public synchronized Cursor queryChatMessages(long currentLoginUserId, long userId, int startIndex, int pageSize) {
		String sql = "select umlGroupId,umlMessageType,umlSendTime,umSendMessageText,umlType," +
				"umlSoundTime,umlFileName,umlSendState from usermessagelog where umlSendUserId="
				+ userId + " and umlRecvUserId=" + currentLoginUserId
				+ " order by umlId desc limit " + startIndex + "," + pageSize;
		return db.rawQuery(sql, null);
	}

	public Cursor querySearchByName(String name) {
		String sql = "select nId,name from shopSearchLog where name = ?";
		return db.rawQuery(sql, new String[] { String.valueOf(name) });
	}

	public synchronized Cursor queryRows(String table, String[] columns,
			String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table, columns, selection, selectionArgs, null, null,
				sortOrder, null);
	}

	public synchronized <T> Pager queryPage(String sql, String[] selectionArgs,
			Pager pager) {
		// With offset 20 and page size 10, " limit 20,10" is appended to the caller's SQL. The
		// cursor is stored in the pager, and the caller must close it.
		StringBuffer sb = new StringBuffer(sql).append(" limit ")
				.append(pager.getOffset()).append(",")
				.append(pager.getPageSize());
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sb.toString(), selectionArgs);
		} catch (SQLiteException e) {
			throw e;
		}
		pager.setCursor(cursor);
		return pager;
	}

	public synchronized void insertChat(long loginUserId, long friendId, ChatMessage chatMessage, long sendTime) {
		// The read state is fetched before the delete below, so the replacement row keeps the old
		// isRead value. A chat with no existing row gets 1.
		int isRead = getReadState(loginUserId, friendId);
		// Deleting first and then inserting leaves one userchat row per chat and receiver for rows
		// written here.
		String sql = "delete from userchat where ucChatId=" + friendId + " and ucRecvUserId=" + loginUserId;
		db.execSQL(sql);
		List<Object> args = new ArrayList<Object>();
		args.add(IdGenerator.nextId());
		args.add(loginUserId);
		args.add(friendId);
		args.add(chatMessage.getSenderName());
		args.add(chatMessage.getMsgType());
		// A sendTime of 0 or less is replaced by the current time.
		if (sendTime > 0) {
			args.add(sendTime);
		} else {
			args.add(System.currentTimeMillis());
		}
		// Null content is stored as an empty string. Otherwise each img tag is matched
		// non-greedily and replaced by a fixed placeholder, so "hi<img src=a>" becomes "hi"
		// followed by the placeholder.
		args.add(chatMessage.getContent() == null ? "": chatMessage.getContent().replaceAll("<img.*?>", "[\u56fe\u7247]"));
		args.add(isRead);
		// The eight values must stay in the same order as the column list.
		executeSql(
				"INSERT INTO userchat (ucId,ucRecvUserId,ucChatId ,ucChatName,ucChatType,ucLastTime,ucLastMessageText,isRead)  VALUES(?,?,?,?,?,?,?,?)",
				args.toArray());

	}

	public void deleteSearchLog(long logId, long userId, boolean all) {
		// When all is true, every log of userId is removed and logId is ignored. Otherwise only
		// the row with logId goes, and userId is ignored.
		if (all) {
			db.delete("shopSearchLog", "nUserId=?",
					new String[] { String.valueOf(userId) });
		} else {
			db.delete("shopSearchLog", "nId=?",
					new String[] { String.valueOf(logId) });
		}
	}

	// 保存用户消息
	public synchronized void insertUserMessage(long currentUserId,
			ChatMessage chatMessage, long messageOwner, long sendUserId) {
		// The eleven values added below are bound by position to the column list of the insert, so
		// their order must not change.
		List<Object> args = new ArrayList<Object>();
		// 自动生成消息ID
		args.add(IdGenerator.nextId());
		// 消息拥有者
		args.add(messageOwner);
		// 消息发送者
		args.add(sendUserId);
		args.add(0);
		// Adds 1 for a read message and 0 for an unread one.
		if (!chatMessage.isRead()) {
			args.add(0);
		} else {
			args.add(1);
		}
		args.add(chatMessage.getSenderAvatar());
		args.add(chatMessage.getContent());
		args.add(chatMessage.getMsgType());
		args.add(chatMessage.getSubType());
		args.add(chatMessage.getMediaPath());
		args.add(chatMessage.getStatus());

		executeSql(
				"INSERT INTO usermessagelog (umlId,umlRecvUserId,umlSendUserId,umlGroupId,umlMessageType,umlSendTime,umSendMessageText,umlType,umlSoundTime,umlFileName,umlSendState)  VALUES(?,?,?,?,?,?,?,?,?,?,?)",
				args.toArray());
	}

	public synchronized void insertSysMessage(long smUserId, String smText,
			long mUserId, long sType, long smTime) {
		try {
			executeSql(
					"INSERT INTO newsysmessagehistory (smId,smUserId,smMessageText,smType,smTime) VALUES (?,?,?,?,?)",
					new Object[] { smUserId, mUserId, smText, sType, smTime });
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteRows(String table, String whereClause,
			String[] whereArgs) {
		db.delete(table, whereClause, whereArgs);
	}

	/**
	 * Failures are only printed, so callers cannot tell that a write did not happen.
	 */
	public synchronized void executeSql(String sql, Object[] args) {
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void executeSql(String sql, String[] selectionArgs) {
		try {
			db.execSQL(sql, selectionArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int countSysMessage(long msgId) {
		// Because smId is the primary key, the count is 0 or 1.
		String sql = "select count(smId) from newsysmessagehistory where smId="
				+ msgId;
		Cursor cursor = db.rawQuery(sql, null);
		int result = 0;
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	public synchronized Cursor rawQuery(String sql, String[] args) {
		try {
			StringBuffer sb = new StringBuffer(sql);
			return db.rawQuery(sb.toString(), args);
		} catch (SQLiteException e) {
			throw e;
		}
	}

	public synchronized void executeSql(String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public JieBuyDatabase(Context context) {
		// Version 5. Raising it needs a matching step in onUpgrade.
		super(context, "jiebuy.db", null, 5);
		// Opening the writable database here runs onCreate or onUpgrade as needed, on the thread
		// that first calls getInstance.
		db = this.getWritableDatabase();
	}

	/**
	 * onUpgrade refers to these statements by position, so new ones must be added at the end.
	 */
	private static final String[] createSqls = {
		"create table IF NOT EXISTS  shopSearchLog(nId bigint(20) primary key,nUserId bigint(20), name varchar(50) )",
		"create table IF NOT EXISTS  userchat(ucId bigint(20) primary key,ucChatId bigint(20),ucChatName  varchar(50),ucRecvUserId bigint(20),isRead  int(8) default 0,ucChatType int(8),ucLastTime  bigint(20) NOT NULL,ucLastMessageText  text,ucHeadeImgUri text)",
		"create table IF NOT EXISTS  usermessagelog(umlId bigint(20) primary key,umlSendUserId   bigint(20),umlRecvUserId   bigint(20),umlGroupId   bigint(20),umlMessageType  int(8),umlType   bigint(20), umlSoundTime bigint(20),umlSendTime   bigint(20) NOT NULL,umlFileName   text,isRead int(8) default 0,umSendMessageText text,umlSendState  int(8))",
		"create table IF NOT EXISTS  sysmessagehistory(smId bigint(20) primary key,smUserId   bigint(20),smType int(8),smMessageText text,smState  int(8))",
		"create table IF NOT EXISTS  newsysmessagehistory(smId bigint(20) primary key,smUserId   bigint(20),smType int(8),smMessageText text,smState  int(8))",
		"alter table newsysmessagehistory add smTime bigint(20) default 0;",
		"create table IF NOT EXISTS  actionmsg(id bigint(20),loginUserId bigint(20),context text)" };

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		// A fresh install runs every statement in order, including the alter that adds smTime, and
		// so reaches the version 5 schema directly.
		for (int i = 0; i < createSqls.length; i++) {
			db.execSQL(createSqls[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block runs for any older version, so an upgrade from 1 runs all four blocks in
		// order, while one from 3 runs only indexes 5 and 6.
		if (oldVersion < 2) {
			db.execSQL(createSqls[0]);
			db.execSQL(createSqls[1]);
			db.execSQL(createSqls[2]);
			db.execSQL(createSqls[3]);
		}
		if (oldVersion < 3) {
			db.execSQL(createSqls[4]);
		}
		if (oldVersion < 4) {
			db.execSQL(createSqls[5]);
		}
		if (oldVersion < 5) {
			db.execSQL(createSqls[6]);
		}
	}
}
