/*
 * Holds one ticket record as a mutable bean: ids for the ticket, its shop, order, owning user and
 * images, a validity window as two long values, display strings, a price and two integer state
 * codes. Every field has a plain getter and setter with no validation, so callers fill it field by
 * field and read it back unchanged. It implements Serializable, so a whole instance can be written
 * with Java serialization.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class MyTicketInfo implements Serializable {

	/**
	 * Fixed at 1; change it if a field change makes previously serialized tickets unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private long id;
	private long avaterId;
	private long shopId;
	private long shopLogoId;
	private long orderId;
	/**
	 * startTime and endTime are raw long values, and nothing checks that endTime is not before
	 * startTime.
	 */
	private long startTime;
	private long endTime;
	private long userId;
	private long prodLogoId;
	
	private String name;
	private String shopName;
	
	private double price;
	
	/**
	 * registState and useState are plain int codes with no constants in this class, so their
	 * meaning is fixed by whoever sets them.
	 */
	private int registState;
	private int useState;
	
	/**核销码*/
	private long theCode;

	public long getAvaterId() {
		return avaterId;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getOrderId() {
		return orderId;
	}

	public double getPrice() {
		return price;
	}

	public long getProdLogoId() {
		return prodLogoId;
	}

	public int getRegistState() {
		return registState;
	}

	public long getShopId() {
		return shopId;
	}

	public long getShopLogoId() {
		return shopLogoId;
	}

	public String getShopName() {
		return shopName;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Returns the code as a long, whereas OrderInfo keeps its theCode as a String, so copying a
	 * value between the two needs a conversion.
	 */
	public long getTheCode() {
		return theCode;
	}

	public int getUseState() {
		return useState;
	}

	public long getUserId() {
		return userId;
	}

	public void setAvaterId(long avaterId) {
		this.avaterId = avaterId;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProdLogoId(long prodLogoId) {
		this.prodLogoId = prodLogoId;
	}

	public void setRegistState(int registState) {
		this.registState = registState;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public void setShopLogoId(long shopLogoId) {
		this.shopLogoId = shopLogoId;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTheCode(long theCode) {
		this.theCode = theCode;
	}

	public void setUseState(int useState) {
		this.useState = useState;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
	
}
