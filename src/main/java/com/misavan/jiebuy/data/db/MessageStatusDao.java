/*
 * Lazily created singleton that updates or deletes usermessagelog rows matched by their send time,
 * working through the JieBuyDatabase singleton.
 */
package com.misavan.jiebuy.data.db;

import android.content.ContentValues;
import android.content.Context;

public class MessageStatusDao {

	public static MessageStatusDao instance;

	public static MessageStatusDao getInstance() {
		if (instance == null) {
			instance = new MessageStatusDao();
		}
		return instance;
	}

	public void updateSendState(int sendState, Context context, String sendTime, long userId) {
		ContentValues cv = new ContentValues();
		cv.put("umlSendState", sendState);
		JieBuyDatabase helper = JieBuyDatabase.getInstance(context);
		// Every row with this sender and send time gets the new state. The time is bound as a
		// string argument.
		helper.updateRows("usermessagelog", cv, "umlSendUserId=? and umlSendTime=?",
				new String[] { String.valueOf(userId), sendTime });
	}

	public void deleteBySendTime(Context context, String sendTime) {
		JieBuyDatabase helper = JieBuyDatabase.getInstance(context);
		// Removes every message with this send time, whoever sent it.
		helper.deleteRows("usermessagelog", "umlSendTime=?", new String[] { sendTime });
	}
}
