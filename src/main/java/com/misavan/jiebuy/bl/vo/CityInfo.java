/*
 * City or district entry with codes, names, flags, an optional parent city and two lists of
 * collections. The two ColList lists start as empty ArrayLists, so their getters return a non-null
 * list until a setter replaces it, while homeTypeList has no initializer and stays null until set.
 * parentCity links an entry to an enclosing CityInfo, so callers can walk upward until they reach
 * a null parent.
 */
package com.misavan.jiebuy.bl.vo;

import java.util.ArrayList;
import java.util.List;

public class CityInfo {

	private long cityId;// 城市ID
	private String cityCode;// 城市Code
	private String cityName;// 城市名称
	private String indexUrl;
	/**
	 * isFixed and isHot are int flags rather than booleans; which values mean yes is decided by
	 * callers.
	 */
	private int isFixed;// 是否固定
	private String districtCode;// 地区Code
	private String districtName;// 地区名称
	private List<String> homeTypeList;
	private int isHot;// 是否热门城市
	private String pxChar;
	/**
	 * Holds a reference, not a copy, so changes to the parent are seen through every entry that
	 * points to it.
	 */
	private CityInfo parentCity;
	/**
	 * The list setters store the given list itself; passing null replaces the empty default and
	 * the getter then returns null.
	 */
	private List<ColList> fullColList = new ArrayList<ColList>();
	private List<ColList> cityColList = new ArrayList<ColList>();

	public String getCityCode() {
		return cityCode;
	}

	public List<ColList> getCityColList() {
		return cityColList;
	}

	public long getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public String getDistrictName() {
		return districtName;
	}

	public List<ColList> getFullColList() {
		return fullColList;
	}

	public List<String> getHomeTypeList() {
		return homeTypeList;
	}

	public String getIndexUrl() {
		return indexUrl;
	}

	public int getIsFixed() {
		return isFixed;
	}

	public int getIsHot() {
		return isHot;
	}

	public CityInfo getParentCity() {
		return parentCity;
	}

	public String getPxChar() {
		return pxChar;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityColList(List<ColList> cityColList) {
		this.cityColList = cityColList;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public void setFullColList(List<ColList> fullColList) {
		this.fullColList = fullColList;
	}

	public void setHomeTypeList(List<String> homeTypeList) {
		this.homeTypeList = homeTypeList;
	}

	public void setIndexUrl(String indexUrl) {
		this.indexUrl = indexUrl;
	}

	public void setIsFixed(int isFixed) {
		this.isFixed = isFixed;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}

	public void setParentCity(CityInfo parentCity) {
		this.parentCity = parentCity;
	}

	public void setPxChar(String pxChar) {
		this.pxChar = pxChar;
	}

}
