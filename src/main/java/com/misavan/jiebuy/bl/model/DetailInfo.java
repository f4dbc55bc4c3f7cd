/*
 * Plain data holder for a detail record with owner, name, type, status, amount, rate, count, code,
 * level and contact fields, plus the userId, time and sign inherited from BaseInfo. Every field is
 * set and read through unchecked accessors.
 */
package com.misavan.jiebuy.bl.model;

import java.io.Serializable;

/**
 * Only the fields declared in this class take part in Java serialization. BaseInfo does not
 * implement Serializable, so userId, time and sign are not written. After deserialization they
 * come back as 0, 0 and null, set through BaseInfo's no-argument constructor.
 */
public class DetailInfo extends BaseInfo implements Serializable {

    private long ownerId;
    private String name;
    private int type;
    private long createTime;
    private String remark;
    private String phone;
    private int status;
    /**
     * amount is a long while rate is a double, and the setters store values as given, with no
     * range check or rounding.
     */
    private long amount;
    private String address;
    private double rate;
    private int count;
    private String code;
    private int level;

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCount() {
        return count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getRate() {
        return rate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public int getStatus() {
        return status;
    }

    public long getAmount() {
        return amount;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public int getLevel() {
        return level;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

}
