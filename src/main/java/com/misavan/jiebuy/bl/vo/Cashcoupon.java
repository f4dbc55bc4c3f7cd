/*
 * Serializable record of one cash coupon: id, source code, amount, creation time, type code and a
 * surplus count, each read and written through unchecked accessors.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class Cashcoupon implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int source;// 来源
	/**
	 * count is a double while surplus is an int, so only count can carry a fractional amount.
	 */
	private double count;
	private long createtime;
	private int type;// 类型
	private int surplus;

	public double getCount() {
		return count;
	}

	public long getCreatetime() {
		return createtime;
	}

	public long getId() {
		return id;
	}

	public int getSource() {
		return source;
	}

	public int getSurplus() {
		return surplus;
	}

	public int getType() {
		return type;
	}

	public void setCount(double count) {
		this.count = count;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setSurplus(int surplus) {
		this.surplus = surplus;
	}

	public void setType(int type) {
		this.type = type;
	}

}
