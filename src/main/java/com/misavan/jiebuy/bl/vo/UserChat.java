/*
 * Holds one chat list entry's data: ids, chat type, last message time and text, unread count, a
 * name, face values and a photo list. Unlike the neighbouring value types, it does not implement
 * Serializable. It keeps an Android Spannable beside the plain last-message text.
 */
package com.misavan.jiebuy.bl.vo;

import android.text.Spannable;

import java.util.List;

public class UserChat {
	private long  ucId;
    private int  ucChatType;//聊天类型
    private long ucChatId;//聊天对象id
    private long ucLastTime;
    /**
     * userFaceUrl is a long while userFaceUrlStr holds a string; the two are set separately, and
     * nothing keeps them in step.
     */
    private long userFaceUrl;
    private int  unReadNum;
    private String userFaceUrlStr;//头像字符串
    private String  ucLastMessageText;
    private String  ucChatName;
    
    /**
     * The element type is Object, so readers must cast each entry; the list is null until
     * setPhotoList is called.
     */
    private List<Object> photoList;
    /**
     * emLastMessage and ucLastMessageText are set separately; neither setter updates the other.
     */
    private  Spannable emLastMessage;
    
    
	public Spannable getEmLastMessage() {
		return emLastMessage;
	}
	public List<Object> getPhotoList() {
		return photoList;
	}
	public long getUcChatId() {
		return ucChatId;
	}
	public String getUcChatName() {
		return ucChatName;
	}
	public int getUcChatType() {
		return ucChatType;
	}
	public long getUcId() {
		return ucId;
	}
	public String getUcLastMessageText() {
		return ucLastMessageText;
	}
	public long getUcLastTime() {
		return ucLastTime;
	}
	public int getUnReadNum() {
		return unReadNum;
	}
	public long getUserFaceUrl() {
		return userFaceUrl;
	}
	public String getUserFaceUrlStr() {
		return userFaceUrlStr;
	}
	public void setEmLastMessage(Spannable emLastMessage) {
		this.emLastMessage = emLastMessage;
	}
	public void setPhotoList(List<Object> photoList) {
		this.photoList = photoList;
	}
	public void setUcChatId(long ucChatId) {
		this.ucChatId = ucChatId;
	}
	public void setUcChatName(String ucChatName) {
		this.ucChatName = ucChatName;
	}
	public void setUcChatType(int ucChatType) {
		this.ucChatType = ucChatType;
	}
	public void setUcId(long ucId) {
		this.ucId = ucId;
	}
	public void setUcLastMessageText(String ucLastMessageText) {
		this.ucLastMessageText = ucLastMessageText;
	}
	public void setUcLastTime(long ucLastTime) {
		this.ucLastTime = ucLastTime;
	}
	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}
	public void setUserFaceUrl(long userFaceUrl) {
		this.userFaceUrl = userFaceUrl;
	}
	public void setUserFaceUrlStr(String userFaceUrlStr) {
		this.userFaceUrlStr = userFaceUrlStr;
	}
    
    
}
