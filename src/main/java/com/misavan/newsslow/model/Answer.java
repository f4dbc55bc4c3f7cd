/*
 * Holds one reply under a question. BlockInfoJsonParser.parseQuestions fills it from an entry of a
 * question's answerList, using the same conQaIn key names as the question itself, and stores it in
 * that Question's answers list.
 */
package com.misavan.newsslow.model;

public class Answer{

	private long id;
	private long userId;
	private String userName;
	private long avatarId;
	private String content;
	private long createTime;
	public String getUserName() {
		return userName;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public long getAvatarId() {
		return avatarId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public void setAvatarId(long avatarId) {
		this.avatarId = avatarId;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
}
