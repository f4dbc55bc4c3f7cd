/*
 * Plain Serializable record of one activity entry tied to a shop, holding text, int codes, a
 * credit count and a start time. Each field is reached through a getter and setter pair with no
 * checks.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class Appointment implements Serializable
{

	/**
	 * Keep this at 1L when only adding fields, so earlier serialized instances still load with the
	 * new fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String activityContent;
	private int activityCreditCount;
	/**
	 * None of the int code fields is range-checked, so any int the caller sets is stored and
	 * returned unchanged.
	 */
	private int activityInviteStyle;
	private int activityObjType;
	/**
	 * The start time is held as a single long; the name marks it as milliseconds, and this class
	 * does no conversion.
	 */
	private long activityStartDatetimeMillis;
	private String activityTitle;
	private int activityType;
	private long shopId;

	public String getActivityContent()
	{
		return activityContent;
	}

	public int getActivityCreditCount()
	{
		return activityCreditCount;
	}

	public int getActivityInviteStyle()
	{
		return activityInviteStyle;
	}

	public int getActivityObjType()
	{
		return activityObjType;
	}

	public long getActivityStartDatetimeMillis()
	{
		return activityStartDatetimeMillis;
	}

	public String getActivityTitle()
	{
		return activityTitle;
	}

	public int getActivityType()
	{
		return activityType;
	}

	public long getShopId()
	{
		return shopId;
	}

	public void setActivityContent(String activityContent)
	{
		this.activityContent = activityContent;
	}

	public void setActivityCreditCount(int activityCreditCount)
	{
		this.activityCreditCount = activityCreditCount;
	}

	public void setActivityInviteStyle(int activityInviteStyle)
	{
		this.activityInviteStyle = activityInviteStyle;
	}

	public void setActivityObjType(int activityObjType)
	{
		this.activityObjType = activityObjType;
	}

	public void setActivityStartDatetimeMillis(long activityStartDatetimeMillis)
	{
		this.activityStartDatetimeMillis = activityStartDatetimeMillis;
	}

	public void setActivityTitle(String activityTitle)
	{
		this.activityTitle = activityTitle;
	}

	public void setActivityType(int activityType)
	{
		this.activityType = activityType;
	}

	public void setShopId(long shopId)
	{
		this.shopId = shopId;
	}

}
