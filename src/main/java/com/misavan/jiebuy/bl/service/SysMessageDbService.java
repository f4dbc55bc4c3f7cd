/*
 * Gives local access to stored system messages through ChatDao. It deletes and saves chat records,
 * reads pages of stored messages into SysMessage objects for a Handler, and tells the socket
 * status listener about a chat's newest message. Message bodies are kept as text in the
 * smMessageText column and parsed by MessageParser.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.data.db.ChatDao;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.data.parser.MessageParser;
import com.misavan.jiebuy.util.Pager;

import java.util.ArrayList;
import java.util.List;

public class SysMessageDbService implements Constants{

		private ChatDao db = new ChatDao();
		/**
		 * Shared singleton; its statusListener may be null, so every use checks it first.
		 */
		private SocketContext socketManager=SocketContext.getInstance();

		public void deleteByUser(Context context, long userUcId) {
			db.deleteSysMessage(context, userUcId );
		}

		public void notifyMessage(Context context, long uid, long chatId) {
			// If a latest row exists it is parsed and onLastMessageChanged gets its content and
			// time; otherwise onLastMessageCleared is sent. Parse errors are printed and
			// swallowed, and the cursor is closed after the try block.
			Cursor c = db.queryLatestSysMessage(context, uid, chatId);
			try {

				if (c.moveToNext()) {
					SysMessage sysMessage = MessageParser.parseSysMessageFromString(c.getString(c.getColumnIndex("smMessageText")));
					String lastMessage = sysMessage.getContent();
					long messageDate = sysMessage.getTime();
					if (socketManager.statusListener != null) {
						socketManager.statusListener.onLastMessageChanged(chatId, lastMessage, messageDate);
					}
				} else {
					if (socketManager.statusListener != null) {
						socketManager.statusListener.onLastMessageCleared(chatId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			c.close();
		}

		public void saveMessage(Context context,long chatId, String msgBody, long msgDate) {
			db.updateChatLastMessage(context, chatId, msgBody, msgDate);
		}

		public void listLocalMessages(Context context,Handler handler, long host, long chatId,
				int page, int pageSize) {
			// The Pager built from page and pageSize limits which rows the query returns.
			Pager pager = new Pager(page, pageSize);
			Cursor c = db.querySysMessagePage(context, pager, host,chatId).getCursor();
			List<SysMessage> sysMessageList =new ArrayList<SysMessage>();
			while (c.moveToNext()) {
				try {
					SysMessage sysMessage = MessageParser.parseSysMessageFromString(c.getString(c.getColumnIndex("smMessageText")));
					// A positive smTime replaces the parsed time; zero or a negative value keeps
					// the time from the message text.
					long date = c.getLong(c.getColumnIndex("smTime"));
					if(date>0){
						sysMessage.setTime(date);
					}
					sysMessageList.add(sysMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			c.close();
			// Always posts what 1000002, even when the list is empty; the handler must be
			// non-null.
			Message tmp = new Message();
			Bundle bd = new Bundle();
			bd.putSerializable("datalist", (ArrayList)sysMessageList);
			tmp.setData(bd);
			tmp.what = 1000002;
			handler.sendMessage(tmp);
		}

		public void deleteMessage(Context context,long messageId) {
			db.deleteChat(context, messageId);
		}
	}
