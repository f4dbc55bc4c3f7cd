/*
 * Holds one appraisal together with its reviewer, its shop and any reply, plus a nested Statistics
 * object for aggregate counts. Every method reads or writes one field. The long dateTime and the
 * text date are set separately and neither is derived from the other, and hasReply is not tied to
 * replyContent, so callers must keep those pairs consistent. Both classes are Serializable with a
 * fixed version id, so standard Java serialization writes and reads an AppraiseInfo and its
 * Statistics together.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.List;

public class AppraiseInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long id;
	private String name; // 用户名字
	private String userName;
	private long userLogoId;// 用户logo图片ID
	private String content; // 经验内容
	private long dateTime; //评论的时间
	private String date; // 评论的时间，时间差
	private double quality; //质量
	private double eenviron; //环境
	private double service; //服务
	/**
	 * Its getter is isAnonymous, so JavaBeans tools expose it as the property anonymous. It is
	 * false by default.
	 */
	private boolean anonymous;
	/**
	 * Null until setPhotos is called, so readers must check for null before iterating. The list is
	 * stored and returned by reference.
	 */
	private List<Long> photos;
	private String replyContent; //商家有的回复用户
	/**
	 * Its accessor isHasReply gives the bean property the name hasReply. Nothing sets it from
	 * replyContent, so a non-null reply can coexist with false.
	 */
	private boolean hasReply;
	private long orderId;
	
	private long loginId;
	private String replyUserName;
	/**
	 * Null until set. When present, it is serialized with this object because Statistics is itself
	 * Serializable.
	 */
	private Statistics statistics;
	private boolean showOrder;
	/**
	 * Separate from Statistics.score: setting one does not change the other.
	 */
	private double score;
	private long userId;
	private int level;

	private long shopId;
    private long shopLogoId;
    private String shopName;
	public long getId()
	{
		return id;
	}
	public String getName()
	{
		return name;
	}
	public String getUserName()
	{
		return userName;
	}
	public long getUserLogoId()
	{
		return userLogoId;
	}
	public String getContent() {
		return content;
	}
	public long getDateTime() {
		return dateTime;
	}
	public String getDate() {
		return date;
	}
	public double getQuality() {
		return quality;
	}
	public double getEenviron() {
		return eenviron;
	}
	public double getService() {
		return service;
	}
	public boolean isAnonymous() {
		return anonymous;
	}
	public boolean isHasReply() {
		return hasReply;
	}
	public long getOrderId() {
		return orderId;
	}
	public void setId(long id)
	{
		this.id = id;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	public void setUserLogoId(long userLogoId)
	{
		this.userLogoId = userLogoId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setQuality(double quality) {
		this.quality = quality;
	}
	public void setEenviron(double eenviron) {
		this.eenviron = eenviron;
	}
	public void setService(double service) {
		this.service = service;
	}
	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}
	public void setHasReply(boolean hasReply) {
		this.hasReply = hasReply;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	public List<Long> getPhotos() {
		return photos;
	}
	public void setPhotos(List<Long> photos) {
		this.photos = photos;
	}
	public String getReplyContent()
	{
		return replyContent;
	}
	public void setReplyContent(String replyContent)
	{
		this.replyContent = replyContent;
	}
	public String getReplyUserName()
	{
		return replyUserName;
	}
	public void setReplyUserName(String replyUserName)
	{
		this.replyUserName = replyUserName;
	}
	public Statistics getStatistics()
	{
		return statistics;
	}
	public void setStatistics(Statistics statistics)
	{
		this.statistics = statistics;
	}
	public long getShopId()
	{
		return shopId;
	}
	public void setShopId(long shopId)
	{
		this.shopId = shopId;
	}
	public long getShopLogoId()
	{
		return shopLogoId;
	}
	public void setShopLogoId(long shopLogoId)
	{
		this.shopLogoId = shopLogoId;
	}
	public String getShopName()
	{
		return shopName;
	}
	public void setShopName(String shopName)
	{
		this.shopName = shopName;
	}
	public double getScore()
	{
		return score;
	}
	public void setScore(double score)
	{
		this.score = score;
	}
	public boolean isShowOrder()
	{
		return showOrder;
	}
	public void setShowOrder(boolean showOrder)
	{
		this.showOrder = showOrder;
	}
	public long getLoginId()
	{
		return loginId;
	}
	public void setLoginId(long loginId)
	{
		this.loginId = loginId;
	}
	
	public long getUserId()
	{
		return userId;
	}
	public void setUserId(long userId)
	{
		this.userId = userId;
	}
	public int getLevel()
	{
		return level;
	}
	public void setLevel(int level)
	{
		this.level = level;
	}

	/**
	 * Static, so it can be created and serialized without an enclosing AppraiseInfo. total is not
	 * checked against positive + neutral + negative. For example, total 10 with counts 4, 3 and 2
	 * is stored exactly as given.
	 */
	public static class Statistics implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		private int total;

		private int positive;
		private double score;//评分
		public int getTotal()
		{
			return total;
		}
		/**
		 * Although declared after a method, these are ordinary instance fields and start at 0 like
		 * the others.
		 */
		private int neutral;
		private int negative;
		public int getPositive()
		{
			return positive;
		}
		public int getNeutral()
		{
			return neutral;
		}
		public int getNegative()
		{
			return negative;
		}
		public void setTotal(int total)
		{
			this.total = total;
		}
		public void setPositive(int positive)
		{
			this.positive = positive;
		}
		public void setNeutral(int neutral)
		{
			this.neutral = neutral;
		}
		public void setNegative(int negative)
		{
			this.negative = negative;
		}
		public double getScore()
		{
			return score;
		}
		public void setScore(double score)
		{
			this.score = score;
		}
		
	}
	
	
}
