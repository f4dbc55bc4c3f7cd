package com.misavan.jiebuy.im;

import com.google.gson.annotations.SerializedName;

/**
 * The chat message body sent as JSON text (msgContent of chat/send.json): the keys are those
 * ImSyncManager reads back from chat/user/list.json. This class only writes them.
 */
public class MessageQuery {
	@SerializedName("name")
	private String sid;
	@SerializedName("msg")
	private String friendId;
	@SerializedName("avatar")
	private long queryTime;
	@SerializedName("sec")
	private int pageNo;
	@SerializedName("fileType")
	private int pageSize;
	/**
	 * content has a setter but is never read in this class, which is why the warning is
	 * suppressed.
	 */
	@SuppressWarnings("unused")
	@SerializedName("path")
	private String content;
	
	public MessageQuery() {}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setQueryTime(long queryTime) {
		this.queryTime = queryTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
}
