/*
 * Flattens one image record, the camera it belongs to, that camera's shop, and one video comment
 * into a single serializable bean. The comment side carries both the commenting user and the
 * replied-to user. Each accessor only stores or returns its field; no method derives, checks or
 * links these values. The caller that fills the object must therefore keep the shop, camera and
 * comment fields referring to the same records.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class Video implements Serializable {

	/**
	 * Fixed at 1. Keeping it lets earlier serialized streams still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The only int count here; all ids and times below are longs.
	 */
	private int allCount;// 总评论数
	private long phoId;// 图片ID
	private String imgAddr;// 图片url
	/**
	 * The camera has two identifiers, set separately: this numeric colInfoId and the String
	 * deviceId further down.
	 */
	private long colInfoId;// 摄像头ID
	private String colInfoDesc;// 摄像头说明
	private String colInfoName;// 摄像头名称
	private String deviceName;// 摄像头设备名称
	private String deviceId;// 摄像头设备ID
	private long shopId;// 商铺ID
	private String shopName;// 商铺名称
	/**
	 * Logos here are held as long numbers, not addresses. Only imgAddr and streamUrl are strings.
	 * Vouchers keeps its shop logo as a String, so the two classes are not interchangeable on this
	 * field.
	 */
	private long shopLogo;// 商铺logo号
	private long onViComId;// 视频评论ID
	private String onViComContent;// 视频评论内容
	/**
	 * A raw long. Nothing in this class formats it or fixes its unit.
	 */
	private long onViComCreatetime;// 视频评论时间
	/**
	 * The replied-to user appears twice: this user id and replyUserLoginId below, which is a login
	 * id held as a long. They are set independently, so callers must keep them naming the same
	 * person.
	 */
	private long onViComReplyUserId;// 视频评论回复用戶ID
	private long replyUserLoginId;// 被回复用戶LoginId
	/**
	 * As with the reply side, the commenting user has both this user id and sayUserLoginId. Login
	 * ids are longs here, while UserInfo keeps its loginId as a String.
	 */
	private long onViComUserId;// 视频评论用戶ID
	private long sayUserLoginId;// 评论用戶LoginId
	private String sayUserName;// 评论用戶名称
	private long sayUserLogo;// 评论用戶头像
	private String replyUserName;// 被回复用戶名称
	private long replyUserLogo;// 被回复用戶头像
	/**
	 * A String, unlike the numeric logo fields, so it can be handed to a player or loader without
	 * a lookup.
	 */
	private String streamUrl;// 视频的url路径
	
	public int getAllCount() {
		return allCount;
	}
	public String getColInfoDesc() {
		return colInfoDesc;
	}
	public long getColInfoId() {
		return colInfoId;
	}
	public String getColInfoName() {
		return colInfoName;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public String getImgAddr() {
		return imgAddr;
	}
	public String getOnViComContent() {
		return onViComContent;
	}
	public long getOnViComCreatetime() {
		return onViComCreatetime;
	}
	public long getOnViComId() {
		return onViComId;
	}
	public long getOnViComReplyUserId() {
		return onViComReplyUserId;
	}
	public long getOnViComUserId() {
		return onViComUserId;
	}
	public long getPhoId() {
		return phoId;
	}
	public long getReplyUserLoginId() {
		return replyUserLoginId;
	}
	public long getReplyUserLogo() {
		return replyUserLogo;
	}
	public String getReplyUserName() {
		return replyUserName;
	}
	public long getSayUserLoginId() {
		return sayUserLoginId;
	}
	public long getSayUserLogo() {
		return sayUserLogo;
	}
	public String getSayUserName() {
		return sayUserName;
	}
	public long getShopId() {
		return shopId;
	}
	public long getShopLogo() {
		return shopLogo;
	}
	public String getShopName() {
		return shopName;
	}
	public String getStreamUrl() {
		return streamUrl;
	}
	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}
	public void setColInfoDesc(String colInfoDesc) {
		this.colInfoDesc = colInfoDesc;
	}
	public void setColInfoId(long colInfoId) {
		this.colInfoId = colInfoId;
	}
	public void setColInfoName(String colInfoName) {
		this.colInfoName = colInfoName;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public void setImgAddr(String imgAddr) {
		this.imgAddr = imgAddr;
	}
	public void setOnViComContent(String onViComContent) {
		this.onViComContent = onViComContent;
	}
	public void setOnViComCreatetime(long onViComCreatetime) {
		this.onViComCreatetime = onViComCreatetime;
	}
	public void setOnViComId(long onViComId) {
		this.onViComId = onViComId;
	}
	public void setOnViComReplyUserId(long onViComReplyUserId) {
		this.onViComReplyUserId = onViComReplyUserId;
	}
	public void setOnViComUserId(long onViComUserId) {
		this.onViComUserId = onViComUserId;
	}
	public void setPhoId(long phoId) {
		this.phoId = phoId;
	}
	public void setReplyUserLoginId(long replyUserLoginId) {
		this.replyUserLoginId = replyUserLoginId;
	}
	public void setReplyUserLogo(long replyUserLogo) {
		this.replyUserLogo = replyUserLogo;
	}
	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}
	public void setSayUserLoginId(long sayUserLoginId) {
		this.sayUserLoginId = sayUserLoginId;
	}
	public void setSayUserLogo(long sayUserLogo) {
		this.sayUserLogo = sayUserLogo;
	}
	public void setSayUserName(String sayUserName) {
		this.sayUserName = sayUserName;
	}
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
	public void setShopLogo(long shopLogo) {
		this.shopLogo = shopLogo;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}
}
