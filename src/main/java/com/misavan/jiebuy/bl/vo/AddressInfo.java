/*
 * Holds one postal address record as plain fields, each with a getter and setter. No method
 * validates or derives anything, so values come back exactly as they were set. Implementing
 * Serializable lets an instance be written out and passed whole, and Appointment follows the same
 * pattern.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class AddressInfo implements Serializable {
	/**
	 * Kept at 1L, so serialized forms stay compatible when fields are added or removed. Java then
	 * leaves fields absent from the stream at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private long addrId;
	private long userId;
	private String addrConsignee;
	/**
	 * cityabCode is a long while addrAreaCode is a String, so the two codes cannot be compared or
	 * swapped without conversion.
	 */
	private long cityabCode;
	private String addrAreaCode;
	private String cityabCodeName;
	private String addrTelephone;
	private String addrMobile;
	private String addrPostcode;
	private String addrStreet;
	private String addrExtension;
	/**
	 * addrIsDefault and addrIsUsed are int flags rather than booleans, and both read 0 until set.
	 */
	private int addrIsDefault;
	/**
	 * addrCreatetime is a plain long with no unit enforced here, and it stays 0 until set.
	 */
	private long addrCreatetime;
	private int addrIsUsed;

	public String getAddrAreaCode() {
		return addrAreaCode;
	}

	public String getAddrConsignee() {
		return addrConsignee;
	}

	public long getAddrCreatetime() {
		return addrCreatetime;
	}

	public String getAddrExtension() {
		return addrExtension;
	}

	public long getAddrId() {
		return addrId;
	}

	public int getAddrIsDefault() {
		return addrIsDefault;
	}

	public int getAddrIsUsed() {
		return addrIsUsed;
	}

	public String getAddrMobile() {
		return addrMobile;
	}

	public String getAddrPostcode() {
		return addrPostcode;
	}

	public String getAddrStreet() {
		return addrStreet;
	}

	public String getAddrTelephone() {
		return addrTelephone;
	}

	public long getCityabCode() {
		return cityabCode;
	}

	public String getCityabCodeName() {
		return cityabCodeName;
	}

	public long getUserId() {
		return userId;
	}

	public void setAddrAreaCode(String addrAreaCode) {
		this.addrAreaCode = addrAreaCode;
	}

	public void setAddrConsignee(String addrConsignee) {
		this.addrConsignee = addrConsignee;
	}

	public void setAddrCreatetime(long addrCreatetime) {
		this.addrCreatetime = addrCreatetime;
	}

	public void setAddrExtension(String addrExtension) {
		this.addrExtension = addrExtension;
	}

	public void setAddrId(long addrId) {
		this.addrId = addrId;
	}

	public void setAddrIsDefault(int addrIsDefault) {
		this.addrIsDefault = addrIsDefault;
	}

	public void setAddrIsUsed(int addrIsUsed) {
		this.addrIsUsed = addrIsUsed;
	}

	public void setAddrMobile(String addrMobile) {
		this.addrMobile = addrMobile;
	}

	public void setAddrPostcode(String addrPostcode) {
		this.addrPostcode = addrPostcode;
	}

	public void setAddrStreet(String addrStreet) {
		this.addrStreet = addrStreet;
	}

	public void setAddrTelephone(String addrTelephone) {
		this.addrTelephone = addrTelephone;
	}

	public void setCityabCode(long cityabCode) {
		this.cityabCode = cityabCode;
	}

	public void setCityabCodeName(String cityabCodeName) {
		this.cityabCodeName = cityabCodeName;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
