/*
 * Serializable block of display content: an int logo, title, description, button text and an int
 * type, set and read through plain accessors.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class Cooperation implements Serializable {

	/**
	 * An int here, unlike the long image ids held by the other records.
	 */
	private int logo;
	private String title;
	private String desc;
	private String btn;
	private int type;

	public String getBtn() {
		return btn;
	}

	public String getDesc() {
		return desc;
	}

	public int getLogo() {
		return logo;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public void setBtn(String btn) {
		this.btn = btn;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

}
