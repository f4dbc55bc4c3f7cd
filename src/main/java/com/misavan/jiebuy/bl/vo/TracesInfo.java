/*
 * Serializable value object of string fields plus a dataList of further TracesInfo instances, so
 * one object can hold shared values alongside a list of entries of the same type. It has no logic
 * beyond getters and setters.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.List;

public class TracesInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String acceptStation;
	/**
	 * acceptTime is kept as text, not as a parsed time value.
	 */
	private String acceptTime;
	private String birdCode;
	private String comName;
	private String comPhone;
	/**
	 * No initializer; null until setDataList is called.
	 */
	private List<TracesInfo> dataList; 
	private String logisticCode;
	
	/**
	 * Static accessor that returns the serialVersionUID constant, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getAcceptStation() {
		return acceptStation;
	}
	public String getAcceptTime() {
		return acceptTime;
	}
	public String getBirdCode() {
		return birdCode;
	}
	public String getComName() {
		return comName;
	}
	public String getComPhone() {
		return comPhone;
	}
	public List<TracesInfo> getDataList() {
		return dataList;
	}
	public String getLogisticCode() {
		return logisticCode;
	}
	public void setAcceptStation(String acceptStation) {
		this.acceptStation = acceptStation;
	}
	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}
	public void setBirdCode(String birdCode) {
		this.birdCode = birdCode;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public void setComPhone(String comPhone) {
		this.comPhone = comPhone;
	}
	public void setDataList(List<TracesInfo> dataList) {
		this.dataList = dataList;
	}
	public void setLogisticCode(String logisticCode) {
		this.logisticCode = logisticCode;
	}


}
