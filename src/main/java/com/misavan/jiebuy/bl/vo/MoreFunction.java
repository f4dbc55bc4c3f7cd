/*
 * Non-serializable holder for one entry: int image and text resource ids, an introduction string,
 * a price string, a position, a got flag and a count.
 */
package com.misavan.jiebuy.bl.vo;

public class MoreFunction {
	private int imageId;
	private String imageIdIntroduced;
	private int textPicId;
	/**
	 * A String, unlike the double prices in GoodsInfo, so it is shown as given rather than
	 * computed on.
	 */
	private String price;
	private int position;
	/**
	 * Exposed as isGet and setGet, so bean tools see a boolean property named get.
	 */
	private boolean isGet;
	private int num;

	public int getImageId() {
		return imageId;
	}

	public String getImageIdIntroduced() {
		return imageIdIntroduced;
	}

	public int getNum() {
		return num;
	}

	public int getPosition() {
		return position;
	}

	public String getPrice() {
		return price;
	}

	public int getTextPicId() {
		return textPicId;
	}

	public boolean isGet() {
		return isGet;
	}

	public void setGet(boolean isGet) {
		this.isGet = isGet;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setImageIdIntroduced(String imageIdIntroduced) {
		this.imageIdIntroduced = imageIdIntroduced;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTextPicId(int textPicId) {
		this.textPicId = textPicId;
	}
}
