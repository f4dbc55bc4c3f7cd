/*
 * Serializable product record with id, shop, prices, stock, sales, views and state, plus a nested
 * Statistics holder for counts of goods on sale, taken down and stopped. Five int constants name
 * values 0 to 4; this class never compares them with a field, so callers decide which field
 * carries them.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class GoodsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The five constants run 0 to 4 with no repeats, so each can serve as a distinct switch case.
	 */
	public static final int BEI_SHOU_CHANG = 0;// 被收藏
	public static final int TAO_CAN = 1;// 套餐
	public static final int TUI_JIAN = 2;// 推荐
	public static final int TE_JIA = 3;// 特价

	public static final int SHANG_JIA = 4;// 上架

	/**
	 * A plain int whose meaning is set by callers; the class neither packs nor decodes it.
	 */
	private int icons;
	private long logo;// 商品图片
	private long id;// 商品ID
	private int stock;// 当前库存
	private long shopId;// 商家Id
	/**
	 * price, disPrice and oldPrice are independent doubles; no discount is computed from them
	 * here.
	 */
	private double price;// 价格
	private int browse;// 浏览
	private String name;// 名字
	private int sell;// 销量
	private int state;// 商品状态
	private double disPrice;// 折扣价
	private double oldPrice;// 原价
	/**
	 * The underscore carries into the accessor names getProducts_count and setProducts_count.
	 */
	private int products_count;// 下级商品数量

	public int getBrowse() {
		return browse;
	}

	public double getDisPrice() {
		return disPrice;
	}

	public int getIcons() {
		return icons;
	}

	public long getId() {
		return id;
	}

	public long getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public double getPrice() {
		return price;
	}

	public int getProducts_count() {
		return products_count;
	}

	public int getSell() {
		return sell;
	}

	public long getShopId() {
		return shopId;
	}

	public int getState() {
		return state;
	}

	public int getStock() {
		return stock;
	}

	public void setBrowse(int browse) {
		this.browse = browse;
	}

	public void setDisPrice(double disPrice) {
		this.disPrice = disPrice;
	}

	public void setIcons(int icons) {
		this.icons = icons;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLogo(long logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProducts_count(int products_count) {
		this.products_count = products_count;
	}

	public void setSell(int sell) {
		this.sell = sell;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	/**
	 * Static nested class, so it can be created without a GoodsInfo and holds no link to one; its
	 * three counts are set separately and never summed here.
	 */
	public static class Statistics implements Serializable {

		private static final long serialVersionUID = 1L;

		private int sell;// 在售
		private int undercarriage;// 下架
		private int closeDown;// 停售

		public int getCloseDown() {
			return closeDown;
		}

		public int getSell() {
			return sell;
		}

		public int getUndercarriage() {
			return undercarriage;
		}

		public void setCloseDown(int closeDown) {
			this.closeDown = closeDown;
		}

		public void setSell(int sell) {
			this.sell = sell;
		}

		public void setUndercarriage(int undercarriage) {
			this.undercarriage = undercarriage;
		}

	}
}
