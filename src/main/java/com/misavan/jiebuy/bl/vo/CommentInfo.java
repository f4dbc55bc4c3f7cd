/*
 * Serializable comment record whose only logic turns the creation time into a relative age label.
 * getCreatedDateStr returns an empty string for a zero time and otherwise passes the stored
 * milliseconds to transferPubTime, which compares them with the current clock.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class CommentInfo implements Serializable {

	private static final long serialVersionUID = -7187115974505176715L;

	private String userName;// 评论人名称
	private long userLogoId;// 评论人头像ID
	private String aComtContent;// 评论内容
	private long aComtReplyUserId;// 回复的用户Id
	private long aComtCreatetime;// 评论时间
	private long aComtId;// 评论ID
	private long aComtUserId;// 评论人ID
	private String replayUserName;

	/**
	 * Buckets the age in whole seconds: under 60 gives seconds, under 3600 minutes, under 86400
	 * hours, otherwise days, with integer division truncating; e.g. an age of 7300 seconds gives
	 * 7300 / 3600 = 2 hours. A time in the future falls to the last branch and gives a month.day
	 * string in the default time zone.
	 */
	public static String transferPubTime(long time) {
		String timepub = "";
		// Both times are truncated to seconds before subtracting, so a time less than a second
		// ahead can still show as 0 seconds ago.
		long cretime = time / 1000;
		long nowtime = System.currentTimeMillis() / 1000;
		if (nowtime - cretime >= 0 && (nowtime - cretime) < 60) {
			timepub = nowtime - cretime + "秒前";
		} else if ((nowtime - cretime) >= 60 && (nowtime - cretime) < 3600) {
			timepub = (nowtime - cretime) / 60 + "分钟前";
		} else if ((nowtime - cretime) >= 3600 && (nowtime - cretime) < 86400) {
			timepub = (nowtime - cretime) / 3600 + "小时前";
		} else if ((nowtime - cretime) >= 86400) {
			timepub = (nowtime - cretime) / 86400 + "天前";
		} else if ((nowtime - cretime) < 0) {
			// Formats the original millisecond value, not the truncated seconds; a new formatter
			// is built on each call.
			timepub = new SimpleDateFormat("MM.dd").format(time);
		}
		return timepub;
	}

	public String getCreatedDateStr() {
		// Zero is treated as unset and gives an empty string instead of a day count since the
		// epoch.
		return aComtCreatetime == 0 ? "" : transferPubTime(aComtCreatetime);
	}

	public String getReplayUserName() {
		return replayUserName;
	}

	public long getUserLogoId() {
		return userLogoId;
	}

	public String getUserName() {
		return userName;
	}

	public String getaComtContent() {
		return aComtContent;
	}

	public long getaComtCreatetime() {
		return aComtCreatetime;
	}

	public long getaComtId() {
		return aComtId;
	}

	public long getaComtReplyUserId() {
		return aComtReplyUserId;
	}

	public long getaComtUserId() {
		return aComtUserId;
	}

	public void setReplayUserName(String replayUserName) {
		this.replayUserName = replayUserName;
	}

	public void setUserLogoId(long userLogoId) {
		this.userLogoId = userLogoId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setaComtContent(String aComtContent) {
		this.aComtContent = aComtContent;
	}

	public void setaComtCreatetime(long aComtCreatetime) {
		this.aComtCreatetime = aComtCreatetime;
	}

	public void setaComtId(long aComtId) {
		this.aComtId = aComtId;
	}

	public void setaComtReplyUserId(long aComtReplyUserId) {
		this.aComtReplyUserId = aComtReplyUserId;
	}

	public void setaComtUserId(long aComtUserId) {
		this.aComtUserId = aComtUserId;
	}

}
