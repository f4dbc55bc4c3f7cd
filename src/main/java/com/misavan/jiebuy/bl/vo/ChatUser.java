/*
 * Serializable per-conversation record for chat: a friend id, an unread count, a raw JSON string,
 * and several long ids and times for messages, acknowledgements and queries. Accessors store and
 * return values unchanged, and no field is filled from another.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class ChatUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * friendId is a String while userId is a long, so the two sides of a conversation are keyed by
	 * different types.
	 */
	private String friendId;
	/**
	 * Set directly by callers; nothing here increments or resets it.
	 */
	private int unreadNum;
	/**
	 * Holds unparsed text; this class does not fill msgId, msgContent or the times from it.
	 */
	private String json;
	private long userId;
	private long waterMark;
	private int type;
	private long queryTime;
	private long lastTime;
	private long msgId;
	private long ackTime;
	private String msgContent;

	public long getAckTime() {
		return ackTime;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getJson() {
		return json;
	}

	public long getLastTime() {
		return lastTime;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public long getMsgId() {
		return msgId;
	}

	public long getQueryTime() {
		return queryTime;
	}

	public int getType() {
		return type;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public long getUserId() {
		return userId;
	}

	public long getWaterMark() {
		return waterMark;
	}

	public void setAckTime(long ackTime) {
		this.ackTime = ackTime;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setQueryTime(long queryTime) {
		this.queryTime = queryTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setWaterMark(long waterMark) {
		this.waterMark = waterMark;
	}

}
