/*
 * Carries an advert's URL with two long ids, phoId and wavePhoId. Unlike the address and
 * appointment records, it is not Serializable.
 */
package com.misavan.jiebuy.bl.vo;

public class Advert {

	private long phoId;
	private long wavePhoId;
	private String advertUrl;

	public String getAdvertUrl() {
		return advertUrl;
	}

	public long getPhoId() {
		return phoId;
	}

	public long getWavePhoId() {
		return wavePhoId;
	}

	public void setAdvertUrl(String advertUrl) {
		this.advertUrl = advertUrl;
	}

	public void setPhoId(long phoId) {
		this.phoId = phoId;
	}

	public void setWavePhoId(long wavePhoId) {
		this.wavePhoId = wavePhoId;
	}
}
