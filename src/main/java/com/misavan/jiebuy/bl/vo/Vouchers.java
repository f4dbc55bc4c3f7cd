/*
 * Holds one voucher: its code, validity dates, face value, amount spent, single-use flag and the
 * shop it belongs to, each kept and returned unchanged. The dates are plain strings, so nothing
 * here parses or compares them to tell whether a voucher is in force. par and priceUsed are
 * doubles, with no check relating one to the other.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * Implements Serializable without declaring a serialVersionUID. The JVM therefore computes one
 * from the class shape, and adding or changing fields alters it.
 */
public class Vouchers implements Serializable {

	private String code; //凭证码
	private String effectDate;
	private long id; //凭证ID
	private boolean single; //是否为单次有效凭证
	private String lostDate; //失效日期
	private double par; //面额
	private double priceUsed; //消费金额
	private long shopId; //店铺ID
	private String shopLogo; //店铺LOGO
	private String shopName; //店铺名称
	public String getCode() {
		return code;
	}
	public String getEffectDate() {
		return effectDate;
	}
	public long getId() {
		return id;
	}
	public String getLostDate() {
		return lostDate;
	}
	public double getPar() {
		return par;
	}
	public double getPriceUsed() {
		return priceUsed;
	}
	public long getShopId() {
		return shopId;
	}
	public String getShopLogo() {
		return shopLogo;
	}
	public String getShopName() {
		return shopName;
	}
	public boolean isSingle() {
		return single;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setLostDate(String lostDate) {
		this.lostDate = lostDate;
	}
	public void setPar(double par) {
		this.par = par;
	}
	public void setPriceUsed(double priceUsed) {
		this.priceUsed = priceUsed;
	}
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public void setSingle(boolean single) {
		this.single = single;
	}
	
	
	
}
