/*
 * One menu category of a shop and the goods listed under it, as the menu parser builds it.
 * products stays null until a list is set, and id is the only field that tells the "all" entry
 * apart from the others.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 商家菜单分类 with its goods (ResultParser.parseMenus); id -1 is the "all" entry.
 */
public class MenuInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private List<GoodsInfo> products;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<GoodsInfo> getProducts() { return products; }
	public void setProducts(List<GoodsInfo> products) { this.products = products; }
}
