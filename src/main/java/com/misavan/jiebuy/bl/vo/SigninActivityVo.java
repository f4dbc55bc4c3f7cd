/*
 * Serializable value object holding the data of one sign-in activity, with plain getters and
 * setters and no logic. optionList holds further SigninActivityVo instances. An activity can
 * therefore carry child entries of the same shape, each with its own optionList, to whatever depth
 * the data has.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.List;

public class SigninActivityVo  implements Serializable{
	private String agAcInName;//活动名字
	private String agAcInPwd;
	/**
	 * The accessors for this field are isShake and setShake, so bean-based tools see the property
	 * as "shake", not "isShake".
	 */
	private	boolean isShake;//是否参加摇一摇活动
	private	String acInUrl;//活动链接
	private	String shareUrl;//分享链接
	private	long agAcinId;

	private	long signActId;//签到活动id
	private String shSiProOpName;//签到提醒
	private  String shSiProContent;//签到建议
	/**
	 * Stored as a raw long; no unit or time base is applied in this class.
	 */
	private long nextSingTime;//再次签到时间
	private int signType;//签到类型
	private int questionType;//问题类型
	/**
	 * Held as a double, unlike the long prices in TicketInfo.
	 */
	private double money;//金额
	private long phoId;
	private long otPhoId;
	private boolean shSiProOpIsAn;
	private long reserveId;
	
	/**
	 * No initializer, so optionList is null until setOptionList is called; a reader that iterates
	 * it without a null check fails on an instance whose options were never set.
	 */
	private List<SigninActivityVo> optionList;


	public boolean isShake() {
		return isShake;
	}

	public void setShake(boolean isShake) {
		this.isShake = isShake;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public long getPhoId() {
		return phoId;
	}

	public void setPhoId(long phoId) {
		this.phoId = phoId;
	}

	public long getOtPhoId() {
		return otPhoId;
	}

	public void setOtPhoId(long otPhoId) {
		this.otPhoId = otPhoId;
	}

	public String getShSiProContent() {
		return shSiProContent;
	}

	public void setShSiProContent(String shSiProContent) {
		this.shSiProContent = shSiProContent;
	}

	public List<SigninActivityVo> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<SigninActivityVo> optionList) {
		this.optionList = optionList;
	}


	public String getAcInUrl() {
		return acInUrl;
	}

	public String getAgAcInName() {
		return agAcInName;
	}

	public String getAgAcInPwd() {
		return agAcInPwd;
	}

	public long getAgAcinId() {
		return agAcinId;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setAcInUrl(String acInUrl) {
		this.acInUrl = acInUrl;
	}

	public void setAgAcInName(String agAcInName) {
		this.agAcInName = agAcInName;
	}

	public void setAgAcInPwd(String agAcInPwd) {
		this.agAcInPwd = agAcInPwd;
	}

	public void setAgAcinId(long agAcinId) {
		this.agAcinId = agAcinId;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}





	public long getSignActId() {
		return signActId;
	}

	public String getShSiProOpName() {
		return shSiProOpName;
	}

	public boolean isShSiProOpIsAn() {
		return shSiProOpIsAn;
	}

	public int getSignType() {
		return signType;
	}

	public void setSignActId(long signActId) {
		this.signActId = signActId;
	}

	public void setShSiProOpName(String shSiProOpName) {
		this.shSiProOpName = shSiProOpName;
	}

	public void setShSiProOpIsAn(boolean shSiProOpIsAn) {
		this.shSiProOpIsAn = shSiProOpIsAn;
	}

	public void setSignType(int signType) {
		this.signType = signType;
	}


	public long getNextSingTime() {
		return nextSingTime;
	}

	public void setNextSingTime(long nextSingTime) {
		this.nextSingTime = nextSingTime;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public long getReserveId() {
		return reserveId;
	}

	public void setReserveId(long reserveId) {
		this.reserveId = reserveId;
	}
}
