package com.misavan.jiebuy.im;

/**
 * Holds paged chat query parameters; this class only writes them.
 */
public class MessageQuery {
	private String sid;
	private String friendId;
	private long queryTime;
	private int pageNo;
	private int pageSize;
	/**
	 * content has a setter but is never read in this class, which is why the warning is
	 * suppressed.
	 */
	@SuppressWarnings("unused")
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
