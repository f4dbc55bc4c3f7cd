/*
 * Serializable value object for a ticket: an id, two long prices and a name, with an empty
 * constructor and a convenience constructor.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class TicketInfo implements Serializable{
private static final long serialVersionUID = 1L;
	
	private long id;
	//零售价格
	private long retailPrice;
	//现金券金额
	private long ticketPrice;
	//现金券名称
	private String ticketName;
	
	public TicketInfo() {}
	/**
	 * Takes ticketPrice before retailPrice, the reverse of the field order, so new TicketInfo(50,
	 * 80, name) sets ticketPrice to 50 and retailPrice to 80. The id is not set and stays 0.
	 */
	public TicketInfo(long ticketPrice, long retailPrice, String ticketName) {
		this.ticketPrice = ticketPrice;
		this.retailPrice = retailPrice;
		this.ticketName = ticketName;
	}
	
	public long getId() {
		return id;
	}
	public long getRetailPrice() {
		return retailPrice;
	}
	public String getTicketName() {
		return ticketName;
	}
	public long getTicketPrice() {
		return ticketPrice;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setRetailPrice(long retailPrice) {
		this.retailPrice = retailPrice;
	}
	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}
	public void setTicketPrice(long ticketPrice) {
		this.ticketPrice = ticketPrice;
	}
	
	
}
