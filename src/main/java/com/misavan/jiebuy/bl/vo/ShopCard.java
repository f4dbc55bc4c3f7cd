/*
 * Describes a member card within an order: its id, balance, discount rate, level, amount to pay,
 * order id and one deduction coupon. All fields are plain mutable values with no checks linking
 * them.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 *  会员卡信息
 */
public class ShopCard implements Serializable{

	/**会员卡id**/
	private long id;

	/**余额**/
	private double balance;
	
	/**折扣率**/
	private double discount;

	/**储值卡等级**/
	private int level;
	/**
	 * Stored as given; nothing here computes it from balance or discount.
	 */
	private double payMoney;
	
	private long orderId;
	
	/**
	 * A single Deductions object, whereas OrderInfo keeps a list of them; it is null until
	 * setDeduction is called.
	 */
	private Deductions deduction;
	
	public double getBalance() {
		return balance;
	}
	public Deductions getDeduction() {
		return deduction;
	}
	public double getDiscount() {
		return discount;
	}
	public long getId() {
		return id;
	}
	public int getLevel() {
		return level;
	}
	public long getOrderId() {
		return orderId;
	}
	public double getPayMoney() {
		return payMoney;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public void setDeduction(Deductions deduction) {
		this.deduction = deduction;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}
	
	
}
