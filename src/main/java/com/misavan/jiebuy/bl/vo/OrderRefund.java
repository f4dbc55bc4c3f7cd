/*
 * Holds one refund request for an order as a serializable bean. It carries the refund and order
 * ids, when the request was made, the amount, and coded reason, type and states. It also holds
 * free-text info and description, the shop name and a list of photo ids. All members are
 * getter/setter pairs with no checks.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderRefund  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private long id;
	
	private long orderId;
	
	/**
	 * Stored as a raw long; this class fixes no unit or format for it.
	 */
	private long refundInfoDatetime;
	
	private double refundInfoMoney;
	
	/**
	 * Reason, type, order state and refund state are int codes with no constants in this class.
	 * refundInfo and refundInfoDesc are free text kept alongside them.
	 */
	private int refundInfoReason;
	
	private String refundInfo;
	
	private int refundInfoType;
	
	private int orderState;
	
	private int refundInfoState;
	
	private String refundInfoDesc;
	
	private String shopName;
	
	/**
	 * Starts empty, so a refund with no photos reads as an empty list rather than null. setPhotos
	 * can replace it with any list, including null, and getPhotos returns the live list.
	 */
	private List<Long> photos = new ArrayList<Long>();

	public long getId() {
		return id;
	}

	public long getOrderId() {
		return orderId;
	}

	public int getOrderState() {
		return orderState;
	}

	public List<Long> getPhotos() {
		return photos;
	}

	public String getRefundInfo() {
		return refundInfo;
	}

	public long getRefundInfoDatetime() {
		return refundInfoDatetime;
	}

	public String getRefundInfoDesc() {
		return refundInfoDesc;
	}

	public double getRefundInfoMoney() {
		return refundInfoMoney;
	}

	public int getRefundInfoReason() {
		return refundInfoReason;
	}

	public int getRefundInfoState() {
		return refundInfoState;
	}

	public int getRefundInfoType() {
		return refundInfoType;
	}

	public String getShopName() {
		return shopName;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public void setPhotos(List<Long> photos) {
		this.photos = photos;
	}

	public void setRefundInfo(String refundInfo) {
		this.refundInfo = refundInfo;
	}

	public void setRefundInfoDatetime(long refundInfoDatetime) {
		this.refundInfoDatetime = refundInfoDatetime;
	}

	public void setRefundInfoDesc(String refundInfoDesc) {
		this.refundInfoDesc = refundInfoDesc;
	}

	public void setRefundInfoMoney(double refundInfoMoney) {
		this.refundInfoMoney = refundInfoMoney;
	}

	public void setRefundInfoReason(int refundInfoReason) {
		this.refundInfoReason = refundInfoReason;
	}

	public void setRefundInfoState(int refundInfoState) {
		this.refundInfoState = refundInfoState;
	}

	public void setRefundInfoType(int refundInfoType) {
		this.refundInfoType = refundInfoType;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	
	
}
