/*
 * Holds one visitor entry, made of a user's profile fields plus the visit's own id and time, and
 * turns that time into a relative label. getCreatedDateStr returns an empty string when the time
 * is 0. Otherwise it calls the static transferPubTime, which reads the current clock, so the same
 * object gives different text as time passes. Fields other than dis have no access modifier, so
 * classes in the same package can set them without the setters.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class Visitor implements Serializable {

	

	private static final long serialVersionUID = -7385400335712934115L;

	/**
	 * Takes a millisecond epoch time, drops it to whole seconds and picks a unit from the age.
	 * Under 60 s gives seconds, under 3600 gives minutes, under 86400 gives hours, and anything
	 * older gives days, each by integer division. For example, 90 s ago gives 1 minute and 7200 s
	 * ago gives 2 hours. A time in the future falls into the last branch and is formatted as
	 * month.day in the JVM's default time zone.
	 */
	public static String transferPubTime(long createtime) {
		String text = "";
		long createSeconds = createtime/1000;
		long now = System.currentTimeMillis()/1000;
		if (now - createSeconds >= 0 && now - createSeconds < 60) {
			text = (now - createSeconds) + "秒前";
		} else if (now - createSeconds >= 60 && now - createSeconds < 3600) {
			text = ((now - createSeconds) / 60) + "分钟前";
		} else if (now - createSeconds >= 3600 && now - createSeconds < 24 * 3600) {
			text = ((now - createSeconds) / 3600) + "小时前";
		} else if (now - createSeconds >= 24*3600) {
			text = ((now - createSeconds) / (3600 * 24)) + "天前";
		} else if (now - createSeconds < 0) {
			// A new SimpleDateFormat is built on each call, so no formatter instance is shared
			// between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
			text = sdf.format(Long.valueOf(createtime));
		}
		return text;
	}

	int age;
	long birthday;
	int cons;
	int credit;
	private long dis;
	String email;
	/**
	 * 成长值
	 */
	int growthVal;
	/**
	 * 用戶编号
	 */
	long id;
	int level;
	/**
	 * 符号(註冊為手機號碼)
	 */
	long loginId;
	/**
	 * 头像
	 */
	String logoId;

	String name;

	String phone;

	String sexCode;
	String signature;

	long visitorCreatetime;

	long visitorId;

	public int getAge() {
		return age;
	}

	public long getBirthday() {
		return birthday;
	}

	public int getCons() {
		return cons;
	}
	
	public String getCreatedDateStr() {
		// Treats 0 as not set. Without this check, 0 would be read as the epoch and shown as
		// thousands of days ago.
		if (visitorCreatetime == 0) {
			return "";
		} else {
			return transferPubTime(visitorCreatetime);
		}
	}

	public int getCredit() {
		return credit;
	}

	public long getDis() {
		return dis;
	}

	public String getEmail() {
		return email;
	}

	public int getGrowthVal() {
		return growthVal;
	}

	public long getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public long getLoginId() {
		return loginId;
	}

	public String getLogoId() {
		return logoId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getSexCode() {
		return sexCode;
	}

	public String getSignature() {
		return signature;
	}

	public long getVisitorCreatetime() {
		return visitorCreatetime;
	}

	public long getVisitorId() {
		return visitorId;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setCons(int cons) {
		this.cons = cons;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public void setDis(long dis) {
		this.dis = dis;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGrowthVal(int growthVal) {
		this.growthVal = growthVal;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLoginId(long loginId) {
		this.loginId = loginId;
	}

	public void setLogoId(String logoId) {
		this.logoId = logoId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setVisitorCreatetime(long visitorCreatetime) {
		this.visitorCreatetime = visitorCreatetime;
	}

	public void setVisitorId(long visitorId) {
		this.visitorId = visitorId;
	}
}
