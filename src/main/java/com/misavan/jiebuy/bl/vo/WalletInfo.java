/*
 * Holds one wallet record: an amount and a balance as doubles, a creation time, a name and content
 * text, the int codes cate, inout and type, and the ids of a linked share, order and sign record.
 * Each getter and setter stores or returns its field unchanged. Nothing here checks that balance
 * follows from money, or which of the linked ids apply.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class WalletInfo implements Serializable {

	private long id;

	private String name;

	private double money;

	private long createtime;

	private int cate;

	private String content;

	/**
	 * Like cate and type, this is a plain int with no constants or range checks in this class, so
	 * callers give its values meaning.
	 */
	private int inout;

	private long shareId;

	private long orderId;

	private double balance;

	private long signId;
	
	private int type;
	
	public double getBalance() {
		return balance;
	}

	public int getCate() {
		return cate;
	}

	public String getContent() {
		return content;
	}

	public long getCreatetime() {
		return createtime;
	}

	public long getId() {
		return id;
	}

	public int getInout() {
		return inout;
	}

	public double getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public long getOrderId() {
		return orderId;
	}

	public long getShareId() {
		return shareId;
	}

	public long getSignId() {
		return signId;
	}

	public int getType() {
		return type;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setCate(int cate) {
		this.cate = cate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInout(int inout) {
		this.inout = inout;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setShareId(long shareId) {
		this.shareId = shareId;
	}

	public void setSignId(long signId) {
		this.signId = signId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
