/*
 * Serializable voucher record with face value, code, shop link, validity times, usage state and a
 * selection flag. Every accessor stores or returns its field unchanged, so limits such as used
 * amount against face value are left to callers.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 抵扣券
 */
public class Deductions implements Serializable {

	private long id;
	private double price;// 面值
	private String code;// 二维码
	/**
	 * Read with isSingle; this class only stores the flag and does not compare shopId with any
	 * current shop.
	 */
	private boolean single;// 是否限制当前商家
	private long effectTime;// 生效时间
	private long lostTime;// 失效时间
	/**
	 * Exposed as isIsuse and setIsuse, while isChoose is exposed as isChoose and setChoose, so
	 * bean property names differ from the field names.
	 */
	private boolean isuse;// 是否使用
	/**
	 * price and priceUsed are separate doubles; nothing here derives a remaining amount or keeps
	 * priceUsed at or below price.
	 */
	private double priceUsed;// 使用金额
	private long shopId;// 商家id
	private String shopName;// 店铺名称
	private double par;// 成本
	private String shopLogo;
	/**
	 * As in CardInfo, these strings sit beside effectTime and lostTime and are not derived from
	 * them.
	 */
	private String lostDate;// 失效日期
	private String effectDate;// 使用日期
	/**
	 * Independent of isuse, so a voucher can be chosen whether or not it is marked used.
	 */
	private boolean isChoose;// 是否被选择

	public String getCode() {
		return code;
	}

	public String getEffectDate() {
		return effectDate;
	}

	public long getEffectTime() {
		return effectTime;
	}

	public long getId() {
		return id;
	}

	public String getLostDate() {
		return lostDate;
	}

	public long getLostTime() {
		return lostTime;
	}

	public double getPar() {
		return par;
	}

	public double getPrice() {
		return price;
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

	public boolean isChoose() {
		return isChoose;
	}

	public boolean isIsuse() {
		return isuse;
	}

	public boolean isSingle() {
		return single;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}

	public void setEffectTime(long effectTime) {
		this.effectTime = effectTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIsuse(boolean isuse) {
		this.isuse = isuse;
	}

	public void setLostDate(String lostDate) {
		this.lostDate = lostDate;
	}

	public void setLostTime(long lostTime) {
		this.lostTime = lostTime;
	}

	public void setPar(double par) {
		this.par = par;
	}

	public void setPrice(double price) {
		this.price = price;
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
