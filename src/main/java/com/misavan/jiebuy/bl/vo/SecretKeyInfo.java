/*
 * Holds a secret key string together with a server time value; unlike its sibling beans, it is not
 * Serializable.
 */
package com.misavan.jiebuy.bl.vo;

public class SecretKeyInfo {
	/**秘钥key*/
	private String secretKey;
	private long serverTime;
	
	public String getSecretKey() {
		return secretKey;
	}
	public long getServerTime() {
		return serverTime;
	}
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
	
	
}
