/*
 * Renames Product's accessors for the cart: goods id maps to id and number to count, so a CartInfo
 * can go wherever a Product is expected. For example, price 2.5 with number 4 gives getMoney 10.0.
 */
package com.misavan.jiebuy.bl.vo;

/**
 * A cart line of CartManager: the same line item as Product, named as the cart names it.
 */
public class CartInfo extends Product {

	private static final long serialVersionUID = 1L;

	public long getGoodsId() { return getId(); }
	public void setGoodsId(long goodsId) { setId(goodsId); }
	public void setGoodsName(String goodsName) { setName(goodsName); }
	public int getNumber() { return getCount(); }
	public void setNumber(int number) { setCount(number); }

	/** Unit price times number. */
	public double getMoney() { return getPrice() * getCount(); }
}
