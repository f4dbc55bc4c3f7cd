/*
 * Holds a code lookup result tied to a shop: the code and its int type, a display name, a jump
 * URL, a Wi-Fi SSID, a hardware equipment id and whether signing is allowed. Every field is set
 * and read with no checks.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class QueryWifi implements Serializable{

	private static final long serialVersionUID = 1L;
	private String code;
	private String name;
	private int codeType;
	private long shopId;
	private String jumpUrl;
	private String ssid;
	private String hardEquiId;
	
	/**
	 * Defaults to false, so a result built without calling setCanSign reads as not signable.
	 */
	private boolean canSign;
	
	public String getCode() {
		return code;
	}
	public int getCodeType() {
		return codeType;
	}
	public String getHardEquiId() {
		return hardEquiId;
	}
	public String getJumpUrl() {
		return jumpUrl;
	}
	public String getName() {
		return name;
	}
	public long getShopId() {
		return shopId;
	}
	public String getSsid() {
		return ssid;
	}
	public boolean isCanSign() {
		return canSign;
	}
	public void setCanSign(boolean canSign) {
		this.canSign = canSign;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCodeType(int codeType) {
		this.codeType = codeType;
	}
	public void setHardEquiId(String hardEquiId) {
		this.hardEquiId = hardEquiId;
	}
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	
	
}
