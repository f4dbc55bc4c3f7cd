/*
 * Extends ShopCard so a purse can be shown and passed like a shop card. It adds only the credit
 * points and a purse name, which stay 0 and null when nothing sets them.
 */
package com.misavan.jiebuy.bl.vo;

/**
 * 用户钱包: the user's purse (balance, discount, level like a shop card) and, for the credit purse,
 * the credit points and the purse name.
 */
public class UserPurse extends ShopCard {

	private static final long serialVersionUID = 1L;

	private int credit;// 积分
	private String name;

	public int getCredit() { return credit; }
	public void setCredit(int credit) { this.credit = credit; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
