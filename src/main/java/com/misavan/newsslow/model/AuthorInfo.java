/*
 * Holds the author details that NewsApi.queryNewsList gets from NewsParser.parseAuthor and passes
 * as the last callback argument. NewsController then puts it in the Bundle under dataparams, which
 * is why it is Serializable.
 */
package com.misavan.newsslow.model;

import java.io.Serializable;

public class AuthorInfo implements Serializable {

	private long authorId;
	private String authorName;
	private String avatarUrl;
	private long joinTime;
	private int level;
		
	public long getAuthorId() {
		return authorId;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	
	public String getAuthorName() {
		return authorName;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}
	public long getJoinTime() {
		return joinTime;
	}
	
	public int getLevel() {
		return level;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
}
