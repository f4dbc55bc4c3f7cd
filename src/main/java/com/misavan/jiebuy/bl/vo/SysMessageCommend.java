/*
 * Serializable value object of three display values and a shop id, with only plain getters and
 * setters; every field defaults to 0 or null until set.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class SysMessageCommend implements Serializable{
	private long dePhoId;
	private String deName;
	private String deDesc;
	private long shopId;
	public long getDePhoId() {
		return dePhoId;
	}
	public String getDeName() {
		return deName;
	}
	public String getDeDesc() {
		return deDesc;
	}
	public long getShopId() {
		return shopId;
	}
	public void setDePhoId(long dePhoId) {
		this.dePhoId = dePhoId;
	}
	public void setDeName(String deName) {
		this.deName = deName;
	}
	public void setDeDesc(String deDesc) {
		this.deDesc = deDesc;
	}
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
	
}
