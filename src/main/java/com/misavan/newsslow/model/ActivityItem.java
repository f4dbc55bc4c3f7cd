/*
 * Holds one activity row that BlockInfoJsonParser.parseActivities fills from the actDeIn keys of a
 * list entry. It is Serializable so BlockController can put a list of these into a Bundle for a
 * Handler.
 */
package com.misavan.newsslow.model;

import java.io.Serializable;

public class ActivityItem implements Serializable {

	
	private long activityId;
	private String title;
	private long psId;
	/**
	 * Read from the actDeInStartDatetime key as a long, with 0 passed as the parser default;
	 * endTime is read the same way from actDeInEndDatetime.
	 */
	private long startTime;
	private long endTime;
	private String address;
	
	
	
	public long getActivityId() {
		return activityId;
	}
	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public long getPsId() {
		return psId;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setPsId(long psId) {
		this.psId = psId;
	}
	public String getTitle() {
		return title;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public String getAddress() {
		return address;
	}
}
