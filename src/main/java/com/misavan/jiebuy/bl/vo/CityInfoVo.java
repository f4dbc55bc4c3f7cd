/*
 * Serializable pairing of a business id and code with a city name and a numeric city code.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class CityInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long busiId;
	private long busiCode;
	private String city;
	/**
	 * cityCode is a long here while CityInfo keeps its cityCode as a String, so values moving
	 * between the two need conversion.
	 */
	private long cityCode;

	public long getBusiCode() {
		return busiCode;
	}

	public long getBusiId() {
		return busiId;
	}

	public String getCity() {
		return city;
	}

	public long getCityCode() {
		return cityCode;
	}

	public void setBusiCode(long busiCode) {
		this.busiCode = busiCode;
	}

	public void setBusiId(long busiId) {
		this.busiId = busiId;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityCode(long cityCode) {
		this.cityCode = cityCode;
	}

}
