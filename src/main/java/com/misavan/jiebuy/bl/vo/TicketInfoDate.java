/*
 * Serializable pairing of a long date and a long price with a sell flag; the flag's accessors
 * isSell and setSell expose it as the bean property "sell".
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

public class TicketInfoDate implements  Serializable{
private static final long serialVersionUID = 1L;
	
	private long date;
	private long price;
	private boolean isSell;

	public long getDate() {
		return date;
	}
	public long getPrice() {
		return price;
	}
	public boolean isSell() {
		return isSell;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setPrice(long price) {
		this.price = price;
	}
	public void setSell(boolean isSell) {
		this.isSell = isSell;
	}
	
}
