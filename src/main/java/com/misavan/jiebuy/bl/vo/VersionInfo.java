/*
 * Describes one app version record: its name, content text, download location, update time and
 * update type, each stored and returned unchanged. needUpdate is a plain flag set by the caller.
 * Nothing here compares the version or industryVersion strings to derive it.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String industryVersion;
	
	private String version;
	private String name;
	private String downUrl;
	private long id;
	private String content;
	private long updateTime;
	/**
	 * A plain int with no named constants or range check here, so callers give its values meaning.
	 */
	private int updateType;
	private boolean needUpdate;
	public String getContent() {
		return content;
	}
	public String getDownUrl() {
		return downUrl;
	}
	public long getId() {
		return id;
	}
	public String getIndustryVersion() {
		return industryVersion;
	}
	public String getName() {
		return name;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public int getUpdateType() {
		return updateType;
	}
	public String getVersion() {
		return version;
	}
	public boolean isNeedUpdate() {
		return needUpdate;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setIndustryVersion(String industryVersion) {
		this.industryVersion = industryVersion;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
