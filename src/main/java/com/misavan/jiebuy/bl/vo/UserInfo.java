/*
 * Holds one user's account, login, chat, purse, sign-in and shop data as a serializable bean that
 * is filled through setters and read through getters. Every method but one just stores or returns
 * its field. The exception is getChatKey, which advances a counter on each read, so reading it
 * changes the object. The photos list and the UserPurse object are held by reference, and
 * getPhotos hands out the same list the object keeps. Nothing here validates values or keeps
 * fields consistent with each other, so callers decide which fields belong together.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable {

	/**
	 * Fixed at 1. Keeping it unchanged lets streams written earlier still deserialize after
	 * compatible field changes. Changing it makes those older streams fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Four distinct int codes, 0 to 3. No member of this class reads them, so callers decide which
	 * field they are compared with. Keep the values distinct if more are added.
	 */
	public static final int BEI_PING_BI = 0;
	public static final int BEI_GUAN_ZHU = 1;
	public static final int PING_BI = 2;
	public static final int GUAN_ZHU = 3;

	/**
	 * 用戶編號
	 */
	private long id;

	/**
	 * 符號(註冊為手機號碼)
	 */
	private String loginId;
	/**
	 * Stored exactly as set; nothing here hashes it. Whether the stored text is in MD5 form is
	 * recorded only by the separate isMD5Pwd flag, which callers must keep in step with this
	 * field.
	 */
	private String password;
	private String signature;
	private String sessionId;
	private String sign;
	/**
	 * A single int. This class does no bit or range handling on it.
	 */
	private int allStates;

	private int contactIsShield;

	/* 是否为今日首次登录 */
	private boolean isFirstLogin;

	private int level;
	/* 是否设置支付密码 */
	private boolean hasPayPassword;
	/* 是否已为用户开户 */
	private boolean hasPurse;
	private long credit;
	/* 注册时间 */
	private long createTime;
	/*创建时间*/
	private long ts;
	/**
	 * * 是否是MD5的密码*
	 */
	private boolean isMD5Pwd;
	/**
	 * 聊天的用户名和密码
	 */
	private String emUsername;
	private String emPassword;
	/**
	 * 每次读取时自增
	 */
	private long chatKey;
	private String chatSid;
	/**
	 * 头像
	 */
	private long logo;
	/**
	 * 手機號碼
	 */
	private String mobile;

	/**
	 * 生日
	 */
	private long birthday;
	private String name;
	/**
	 * 签到线下求购的总次数
	 */
	private int signTimes;
	/**
	 * 上次签到时间
	 */
	private long signLastTime;
	/**
	 * The toSign and toShare counters are longs while their amounts are doubles. Money values
	 * across this class are doubles, so sums can show binary rounding: 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private long toSignCount;
	private double toSignMoney;
	private long toShareCount;
	private double toShareMoney;
	private int activityCount;
	/**
	 * *性别编码*
	 */
	private String sexCode;
	/**
	 * * 性别中文*
	 */
	private String sex;
	/**
	 * 距离
	 */
	private long dis;
	private String shopName;
	/**
	 * Held by reference next to the hasPurse flag. The two are set independently, so hasPurse can
	 * be true while this is null, or the reverse.
	 */
	private UserPurse userPurse;
	private long publicSignCount;
	/**
	 * 正在签到的商铺ID
	 */
	private long logUserSignShopId;
	private boolean online;
	private double signMoney;
	private long signDatetime;
	private double shopLat;
	private double shopLng;
	/**
	 * Starts as an empty list, so getPhotos returns a non-null list until setPhotos replaces it,
	 * possibly with null.
	 */
	private List<Long> photos = new ArrayList<Long>();
	private String recomUrl; 
	/**
	 * 活动ID
	 */
	private long activeId;
	
	/**
	 * 活动类型ID
	 */
	private int activeTypeId;

	public long getActiveId() {
		return activeId;
	}

	public int getActiveTypeId() {
		return activeTypeId;
	}

	public int getActivityCount() {
		return activityCount;
	}

	public int getAllStates() {
		return allStates;
	}

	public long getBirthday() {
		return birthday;
	}

	/**
	 * Pre-increments before returning. If the stored value is 5, the first call returns 6 and
	 * leaves 6 stored, and the next call returns 7. Any caller that reads it advances the counter,
	 * including a tool that walks all getters, such as a bean copier or logger.
	 */
	public long getChatKey() {
		chatKey++;
		return chatKey;
	}

	public String getChatSid() {
		return chatSid;
	}

	public int getContactIsShield() {
		return contactIsShield;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getCredit() {
		return credit;
	}

	public long getDis() {
		return dis;
	}

	public String getEmPassword() {
		return emPassword;
	}

	public String getEmUsername() {
		return emUsername;
	}

	public long getId() {
		return id;
	}

	/**
	 * Returns lastLoginTime, which is declared at the bottom of the class. Java lets methods use a
	 * field declared later in the class body.
	 */
	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public int getLevel() {
		return level;
	}

	public long getLogUserSignShopId() {
		return logUserSignShopId;
	}

	public String getLoginId() {
		return loginId;
	}

	public long getLogo() {
		return logo;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Returns the stored list itself, so adding to or clearing the result changes this object.
	 */
	public List<Long> getPhotos() {
		return photos;
	}

	public long getPublicSignCount() {
		return publicSignCount;
	}

	public String getRecomUrl() {
		return recomUrl;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSex() {
		return sex;
	}

	public String getSexCode() {
		return sexCode;
	}

	public double getShopLat() {
		return shopLat;
	}

	public double getShopLng() {
		return shopLng;
	}

	public String getShopName() {
		return shopName;
	}

	public String getSign() {
		return sign;
	}

	public long getSignDatetime() {
		return signDatetime;
	}

	public long getSignLastTime() {
		return signLastTime;
	}

	public double getSignMoney() {
		return signMoney;
	}

	public int getSignTimes() {
		return signTimes;
	}

	public String getSignature() {
		return signature;
	}

	public long getToShareCount() {
		return toShareCount;
	}

	public double getToShareMoney() {
		return toShareMoney;
	}

	public long getToSignCount() {
		return toSignCount;
	}

	public double getToSignMoney() {
		return toSignMoney;
	}

	public long getTs() {
		return ts;
	}

	public UserPurse getUserPurse() {
		return userPurse;
	}

	/**
	 * Because the accessors are named isFirstLogin and setFirstLogin, bean introspection sees a
	 * property called firstLogin. Likewise, isMD5Pwd and setMD5Pwd form a property called MD5Pwd.
	 */
	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public boolean isHasPayPassword() {
		return hasPayPassword;
	}

	public boolean isHasPurse() {
		return hasPurse;
	}

	public boolean isMD5Pwd() {
		return isMD5Pwd;
	}

	public boolean isOnline() {
		return online;
	}

	public void setActiveId(long activeId) {
		this.activeId = activeId;
	}

	public void setActiveTypeId(int activeTypeId) {
		this.activeTypeId = activeTypeId;
	}

	public void setActivityCount(int activityCount) {
		this.activityCount = activityCount;
	}

	public void setAllStates(int allStates) {
		this.allStates = allStates;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	/**
	 * Sets the base that the next getChatKey call increments. After setChatKey(0), the next read
	 * returns 1.
	 */
	public void setChatKey(long chatKey) {
		this.chatKey = chatKey;
	}

	public void setChatSid(String chatSid) {
		this.chatSid = chatSid;
	}

	public void setContactIsShield(int contactIsShield) {
		this.contactIsShield = contactIsShield;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCredit(long credit) {
		this.credit = credit;
	}

	public void setDis(long dis) {
		this.dis = dis;
	}

	public void setEmPassword(String emPassword) {
		this.emPassword = emPassword;
	}

	public void setEmUsername(String emUsername) {
		this.emUsername = emUsername;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public void setHasPayPassword(boolean hasPayPassword) {
		this.hasPayPassword = hasPayPassword;
	}

	public void setHasPurse(boolean hasPurse) {
		this.hasPurse = hasPurse;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLogUserSignShopId(long logUserSignShopId) {
		this.logUserSignShopId = logUserSignShopId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setLogo(long logo) {
		this.logo = logo;
	}

	public void setMD5Pwd(boolean isMD5Pwd) {
		this.isMD5Pwd = isMD5Pwd;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Keeps the caller's list, not a copy, so later changes the caller makes to it show through
	 * getPhotos.
	 */
	public void setPhotos(List<Long> photos) {
		this.photos = photos;
	}

	public void setPublicSignCount(long publicSignCount) {
		this.publicSignCount = publicSignCount;
	}

	public void setRecomUrl(String recomUrl) {
		this.recomUrl = recomUrl;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	public void setShopLat(double shopLat) {
		this.shopLat = shopLat;
	}

	public void setShopLng(double shopLng) {
		this.shopLng = shopLng;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSignDatetime(long signDatetime) {
		this.signDatetime = signDatetime;
	}

	public void setSignLastTime(long signLastTime) {
		this.signLastTime = signLastTime;
	}

	public void setSignMoney(double signMoney) {
		this.signMoney = signMoney;
	}

	public void setSignTimes(int signTimes) {
		this.signTimes = signTimes;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setToShareCount(long toShareCount) {
		this.toShareCount = toShareCount;
	}

	public void setToShareMoney(double toShareMoney) {
		this.toShareMoney = toShareMoney;
	}

	public void setToSignCount(long toSignCount) {
		this.toSignCount = toSignCount;
	}

	public void setToSignMoney(double toSignMoney) {
		this.toSignMoney = toSignMoney;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public void setUserPurse(UserPurse userPurse) {
		this.userPurse = userPurse;
	}

	/**
	 * 最后登录时间
	 */
	private long lastLoginTime;

}
