/*
 * Plain serializable holder of a place's coordinates, its names and the server's city and district
 * identifiers. It is filled by parsers and preferences and read by whatever needs the location.
 * Each field is set on its own: nothing keeps a city's name, id and codes consistent with one
 * another. Unset numbers stay 0 and unset strings stay null.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 定位信息: the phone's (or the home page's) place, with coordinates and the server's city and
 * district ids/codes. Filled by LocationParser, LocationStore and AppPrefs.getHomeLocation.
 */
public class LocationInfo implements Serializable {

	/**
	 * A fixed version id, so serialized copies still deserialize after compatible changes to the
	 * fields, such as adding one.
	 */
	private static final long serialVersionUID = 1L;

	private double latitude;// 纬度
	private double longitude;// 经度
	private String address;// 地址
	private String city;// 城市名称
	private long cityId;// 城市ID
	private String cityCode;// 城市Code
	private String cityCodeGd;// 高德城市编码
	private String district;// 地区名称
	private long districtId;// 地区ID
	private String districtCode;// 地区Code
	private String url;// 首页地址

	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public long getCityId() { return cityId; }
	public void setCityId(long cityId) { this.cityId = cityId; }
	public String getCityCode() { return cityCode; }
	public void setCityCode(String cityCode) { this.cityCode = cityCode; }
	public String getCityCodeGd() { return cityCodeGd; }
	public void setCityCodeGd(String cityCodeGd) { this.cityCodeGd = cityCodeGd; }
	public String getDistrict() { return district; }
	public void setDistrict(String district) { this.district = district; }
	public long getDistrictId() { return districtId; }
	public void setDistrictId(long districtId) { this.districtId = districtId; }
	public String getDistrictCode() { return districtCode; }
	public void setDistrictCode(String districtCode) { this.districtCode = districtCode; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
