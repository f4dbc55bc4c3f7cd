/*
 * Pairs a start age and an end age as strings for a search filter. The constructor stores both
 * unchanged, with no parsing and no check that start is not after end.
 */
package com.misavan.jiebuy.bl.vo;

public class SearchAgeInfo {
	private String age_start;
	private String age_end;

	public SearchAgeInfo(String age_start,String age_end){
		this.age_start = age_start;
		this.age_end = age_end;
	}
	public String getAge_end() {
		return age_end;
	}

	public String getAge_start() {
		return age_start;
	}

	public void setAge_end(String age_end) {
		this.age_end = age_end;
	}

	public void setAge_start(String age_start) {
		this.age_start = age_start;
	}
	

}
