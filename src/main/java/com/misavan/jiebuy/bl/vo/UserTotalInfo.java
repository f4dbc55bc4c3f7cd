/*
 * Carries one user's totals: three money amounts as doubles and four order counters as ints. Each
 * accessor pair stores or returns its value unchanged. Unlike most beans beside it, it does not
 * implement Serializable.
 */
package com.misavan.jiebuy.bl.vo;

public class UserTotalInfo {
	private long  userId;
	private double balance;// 账户总额 
	private double deductionNum;
	private double cashCoupon;
	/**
	 * The four order counters are plain ints with no range check, so a negative count passes
	 * through exactly as set.
	 */
	private int order_pay;
	private int order_shop_confirm;
	private int order_user_confirm;
	private int order_evaluation;
	
	public double getBalance() {
		return balance;
	}
	public double getCashCoupon() {
		return cashCoupon;
	}
	public double getDeductionNum() {
		return deductionNum;
	}
	public int getOrder_evaluation() {
		return order_evaluation;
	}
	public int getOrder_pay() {
		return order_pay;
	}
	public int getOrder_shop_confirm() {
		return order_shop_confirm;
	}
	public int getOrder_user_confirm() {
		return order_user_confirm;
	}
	public long getUserId() {
		return userId;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public void setCashCoupon(double cashCoupon) {
		this.cashCoupon = cashCoupon;
	}
	public void setDeductionNum(double deductionNum) {
		this.deductionNum = deductionNum;
	}
	public void setOrder_evaluation(int order_evaluation) {
		this.order_evaluation = order_evaluation;
	}
	public void setOrder_pay(int order_pay) {
		this.order_pay = order_pay;
	}
	public void setOrder_shop_confirm(int order_shop_confirm) {
		this.order_shop_confirm = order_shop_confirm;
	}
	public void setOrder_user_confirm(int order_user_confirm) {
		this.order_user_confirm = order_user_confirm;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
}
