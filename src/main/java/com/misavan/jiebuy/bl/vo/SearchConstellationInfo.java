/*
 * Pairs a display name with an int constellation code for a search option. The constructor sets
 * both, and both may be changed later.
 */
package com.misavan.jiebuy.bl.vo;

public class SearchConstellationInfo {
	  private String name;
	  private int cons;
	  
	  public SearchConstellationInfo (String name,int cons){
		  this.name = name;
		  this.cons = cons;
	  }

	public int getCons() {
		return cons;
	}

	public String getName() {
		return name;
	}

	public void setCons(int cons) {
		this.cons = cons;
	}

	public void setName(String name) {
		this.name = name;
	}
	  
}
