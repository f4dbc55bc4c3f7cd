/*
 * Holds the userId, time and sign values that the request methods take as separate arguments; the
 * accessors store and return them without any checks.
 */
package com.misavan.jiebuy.bl.model;

public class BaseInfo {
    private long userId;
    private long time;
    private String sign;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSign() {
        return sign;
    }
}
