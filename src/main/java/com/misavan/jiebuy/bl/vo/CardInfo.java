/*
 * Serializable holder for one shop card as shown to a user: ids, validity window, amount spent,
 * balance, level and shop display details. Every field is read and written through plain getters
 * and setters with no checks, so callers keep related fields consistent. Times are stored twice,
 * as long values and as ready-made date strings, and nothing here keeps the two in step.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class CardInfo implements Serializable {

	/**
	 * Fixed at 1, so serialized copies only load correctly while the field layout stays compatible
	 * with what was written.
	 */
	private static final long serialVersionUID = 1L;

	private long cardId;
	private long shopId;
	/**
	 * effectTime and lostTime hold numeric times while effectDate and lostDate hold display
	 * strings; no setter derives one from the other, so whoever fills this object must set both
	 * pairs.
	 */
	private long effectTime;// 使用时间
	private long lostTime;// 失效时间
	private double priceUsed;// 消费金额
	private int level;// 等级
	private double balance;// 嘀币余额
	/**
	 * The face value is kept as a String while the card price below is a double, so it is carried
	 * as text and not used in arithmetic here.
	 */
	private String cardPrice;// 卡面值
	private double cardPar;// 卡价格
	private String shopName;// 商户名称
	private String discount;// 折扣
	private String tel;// 电话
	private String lostDate;// 失效日期
	private String effectDate;// 使用日期
	private String cardIndustry;// 所属行业
	private String shopCardCode;// 商户卡号
	/**
	 * The logo is a long id while shopLogoId is a String; they are separate fields and neither
	 * setter touches the other.
	 */
	private long logo;// 商家logo
	private String shopLogoId;// 商家图片ID

	public double getBalance() {
		return balance;
	}

	public long getCardId() {
		return cardId;
	}

	public String getCardIndustry() {
		return cardIndustry;
	}

	public double getCardPar() {
		return cardPar;
	}

	public String getCardPrice() {
		return cardPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public String getEffectDate() {
		return effectDate;
	}

	public long getEffectTime() {
		return effectTime;
	}

	public int getLevel() {
		return level;
	}

	public long getLogo() {
		return logo;
	}

	public String getLostDate() {
		return lostDate;
	}

	public long getLostTime() {
		return lostTime;
	}

	public double getPriceUsed() {
		return priceUsed;
	}

	public String getShopCardCode() {
		return shopCardCode;
	}

	public long getShopId() {
		return shopId;
	}

	public String getShopLogoId() {
		return shopLogoId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getTel() {
		return tel;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setCardId(long cardId) {
		this.cardId = cardId;
	}

	public void setCardIndustry(String cardIndustry) {
		this.cardIndustry = cardIndustry;
	}

	public void setCardPar(double cardPar) {
		this.cardPar = cardPar;
	}

	public void setCardPrice(String cardPrice) {
		this.cardPrice = cardPrice;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}

	public void setEffectTime(long effectTime) {
		this.effectTime = effectTime;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLogo(long logo) {
		this.logo = logo;
	}

	public void setLostDate(String lostDate) {
		this.lostDate = lostDate;
	}

	public void setLostTime(long lostTime) {
		this.lostTime = lostTime;
	}

	public void setPriceUsed(double priceUsed) {
		this.priceUsed = priceUsed;
	}

	public void setShopCardCode(String shopCardCode) {
		this.shopCardCode = shopCardCode;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public void setShopLogoId(String shopLogoId) {
		this.shopLogoId = shopLogoId;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

}
