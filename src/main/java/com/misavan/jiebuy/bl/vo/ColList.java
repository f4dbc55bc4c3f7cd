/*
 * Serializable entry for one collection: picture id, collection id, name, an int category and a
 * typeTo string; CityInfo keeps lists of these.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape and any change to its
 * fields changes that value.
 */
public class ColList implements Serializable {

	private long phoId;// 图片ID
	private long colInfoId;// 特辑ID
	private String colInfoName;// 特辑名称
	private int colInfoTypeId;// 特辑分类
	private String typeTo;

	public long getColInfoId() {
		return colInfoId;
	}

	public String getColInfoName() {
		return colInfoName;
	}

	public int getColInfoTypeId() {
		return colInfoTypeId;
	}

	public long getPhoId() {
		return phoId;
	}

	public String getTypeTo() {
		return typeTo;
	}

	public void setColInfoId(long colInfoId) {
		this.colInfoId = colInfoId;
	}

	public void setColInfoName(String colInfoName) {
		this.colInfoName = colInfoName;
	}

	public void setColInfoTypeId(int colInfoTypeId) {
		this.colInfoTypeId = colInfoTypeId;
	}

	public void setPhoId(long phoId) {
		this.phoId = phoId;
	}

	public void setTypeTo(String typeTo) {
		this.typeTo = typeTo;
	}

}
