/*
 * Serializable record for one news entry, filled field by field by the NewsParser methods and read
 * by the list adapters. Each parse method fills a different subset of fields, so fields it leaves
 * out keep Java defaults: 0 for numbers and null for strings.
 */
package com.misavan.newsslow.model;

import java.io.Serializable;

public class NewsItem implements Serializable {
	private long id;
	private String title;
	/**
	 * Image id: the adapters load a server image only when this is above 0, and otherwise show a
	 * bundled default drawable.
	 */
	private long fiPsId;
	/**
	 * Entry kind: NewsListAdapter gives 3 its own video layout, and MyCollectAdapter maps 1 to 4
	 * to labels, showing any other value like 1.
	 */
	private int typeId;
	private long publishTime;
	private String content;
	/**
	 * Filled only by parseNewsDetailList, from the "visitTime" key.
	 */
	private long visitTime;

	private String nickName;
	private String intro;
	/**
	 * NewsListAdapter builds the circular author avatar URL for column rows (type 4) from this id.
	 */
	private long avatarId;
	/**
	 * createTime is set by parseAuthorNewsList and parseNewsList; parseNewsDetailList puts the
	 * same "newsInCreatetime" key into publishTime instead.
	 */
	private long createTime;
	
	public long getId() {
		return id;
	}
	public void setTypeId(int typeId) {
		this.typeId=typeId;
	}
	public void setId(long id) {
		this.id=id;
	}
	
	public void setTitle(String title) {
		this.title=title;
	}
	public String getTitle() {
		return title;
	}
	public void setFiPsId(long fiPsId) {
		this.fiPsId=fiPsId;
	}
	public void setContent(String content) {
		this.content=content;
	}
	public long getFiPsId() {
		return fiPsId;
	}
	
	public void setIntro(String intro) {
		this.intro=intro;
	}
	public void setCreateTime(long createTime) {
		this.createTime=createTime;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setNickName(String nickName) {
		this.nickName=nickName;
	}

	public void setAvatarId(long avatarId) {
		this.avatarId=avatarId;
	}
	public int getTypeId() {
		return typeId;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime=publishTime;
	}

	public String getIntro() {
		return intro;
	}
	public void setVisitTime(long visitTime) {
		this.visitTime=visitTime;
	}
	public String getNickName() {
		return nickName;
	}

	public long getAvatarId() {
		return avatarId;
	}
}
