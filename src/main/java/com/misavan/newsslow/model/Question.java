/*
 * Holds one question with its answers. BlockInfoJsonParser.parseQuestions builds it, and
 * BlockController delivers it inside a Bundle list, for which it is Serializable.
 */
package com.misavan.newsslow.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable {

	private long id;
	private long userId;
	private String userName;
	private long avatarId;
	private String content;
	private long createTime;
	/**
	 * Starts as an empty list, so getAnswers is non-null unless setAnswers is given null.
	 * parseQuestions always replaces it with its own list.
	 */
	List<Answer> answers = new ArrayList<Answer>();

	public List<Answer> getAnswers() {
		return answers;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(long avatarId) {
		this.avatarId = avatarId;
	}

	public String getContent() {
		return content;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getCreateTime() {
		return createTime;
	}
}
