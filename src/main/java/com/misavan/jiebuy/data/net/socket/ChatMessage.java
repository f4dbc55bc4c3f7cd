/*
 * A serializable message bean filled through setters; MessageNotifier builds instances for
 * incoming chat and system messages and passes them to listeners, notifications and the database.
 */
package com.misavan.jiebuy.data.net.socket;

import java.io.Serializable;

/**
 * 消息bean
 */
public class ChatMessage implements Serializable {


	/**
	 * MessageNotifier sets this to the sender's user id for chat messages and to md5 for system
	 * messages.
	 */
	private long chatId; // 聊天标志

	/**
	 * Defaults to 0; the only shown writer is the plain setter.
	 */
	private int flags=0; // 消息flag
	
	private String content;
	private String senderName;
	private String senderAvatar;
	private String mediaUrl;
	/**
	 * For system messages this holds the send time.
	 */
	private long seq;
	/**
	 * For msgType 76, buildMessage sets a fresh ".spx" path under the voice directory, named by
	 * the current millisecond time.
	 */
	private String mediaPath;
	private long duration;
	/**
	 * Defaults to true; buildMessage overwrites it with isSaveLocal.
	 */
	private boolean read=true;
	
	private long msgId;
	private int status;
	/**
	 * Set from the incoming msgStatus (buildMessage parses 1 and 76) or to 74 for system messages;
	 * notifications show a voice placeholder for 76.
	 */
	private int msgType;
	/**
	 * For msgType 76 this is the third comma-separated field of the body.
	 */
	private int subType;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public boolean isRead() {
		return read;
	}

	public long getSeq() {
		return seq;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getSubType() {
		return subType;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public int getStatus() {
		return status;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public String getContent() {
		return content;
	}

	public String getSenderAvatar() {
		return senderAvatar;
	}

	public long getChatId() {
		return chatId;
	}

	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}

	public void setChatId(long chatId) {
		this.chatId = chatId;
	}

	public int getFlags() {
		return flags;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setContent(String content) {
		this.content = content;
	}
	

}
