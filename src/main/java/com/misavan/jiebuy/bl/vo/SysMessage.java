/*
 * Serializable system message. infoId is the message's own id, while id is the target that the
 * type points at. type, refined by msgType, decides how the message is handled. For the recommend
 * type, the shops travel in sysMessageCommendList. The object holds data only, and nothing here
 * checks that the filled fields match the type.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 系统消息 (socket or push). type 70 carries recommended shops, type 10 a link (href); other types
 * name the order / appointment / shop in id. Filled by MessageParser.parseSysMessage.
 */
public class SysMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long infoId;// 消息ID
	private int type;
	private int msgType;// 二级类型
	/**
	 * Kept as the long it was set to; no unit conversion or formatting happens here.
	 */
	private long time;
	private String title;
	private String content;
	private String href;
	private String imageUrl;
	private List<SysMessageCommend> sysMessageCommendList;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getInfoId() { return infoId; }
	public void setInfoId(long infoId) { this.infoId = infoId; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getMsgType() { return msgType; }
	public void setMsgType(int msgType) { this.msgType = msgType; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getHref() { return href; }
	public void setHref(String href) { this.href = href; }
	/** The message picture; the server sends none, so it is null and the row shows no image. */
	public String getImageUrl() { return imageUrl; }
	public List<SysMessageCommend> getSysMessageCommendList() { return sysMessageCommendList; }
	public void setSysMessageCommendList(List<SysMessageCommend> list) { this.sysMessageCommendList = list; }
}
