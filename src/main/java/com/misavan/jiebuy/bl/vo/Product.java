/*
 * Serializable line item shared by orders, table orders and, through CartInfo, the cart. It holds
 * data only; totals are derived from price and count elsewhere, for example by CartInfo.getMoney.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * One line item of an order or a touch (桌台点单): the goods id, name, picture file, unit price and
 * count. The cart keeps the same data as CartInfo.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;// 商品ID
	private String name;// 商品名称
	private String logo;// 商品图片, "0" or null for none
	private double price;// 单价
	/**
	 * CartInfo exposes this value as its number.
	 */
	private int count;// 数量

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
}
