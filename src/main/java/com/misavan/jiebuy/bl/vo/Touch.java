/*
 * Serializable value object for a table entry: its id, code, name, creation time and a list of
 * Product items, plus a checked flag for selection.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Touch implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private long id;
	private String tableCode;
	private long createTime;
	private long tableId;
	private String tableName;
	/**
	 * 是否被选中
	 */
	private boolean checked;
	/**
	 * Starts as an empty list, so getProducts is non-null until setProducts replaces it, possibly
	 * with null. The getter returns the live list.
	 */
	private List<Product> products = new ArrayList<Product>();

	public long getCreateTime() {
		return createTime;
	}
	public long getId() {
		return id;
	}
	
	public List<Product> getProducts() {
		return products;
	}
	public String getTableCode() {
		return tableCode;
	}
	public long getTableId() {
		return tableId;
	}
	public String getTableName() {
		return tableName;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setProducts(List<Product> products) {
		this.products = products;
	}
	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}
	public void setTableId(long tableId) {
		this.tableId = tableId;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
}
