/*
 * Serializable value object that carries one shop's data between layers. It is mostly fields with
 * plain getters and setters, plus int constants for shop types and a nested TicketBuyInfo holder
 * for title/content pairs kept in ticketBuyInfoList. Only getAreaName and getIndustryName compute
 * anything: each returns the last comma-separated segment of its stored string, so what a setter
 * stores and what the matching getter returns can differ. The two collections car and
 * ticketBuyInfoList start empty, while products starts null.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopInfo implements Serializable{
	/**
	 * Fixed at 1, so Java serialization does not by itself reject data written by an earlier shape
	 * of this class; fields added since then read back as their defaults.
	 */
	private static final long serialVersionUID = 1L;
	
	// 商家类型
	public static final int PAI_DUI = 0;
	public static final int SHI_PING = 1;
	public static final int WIFI = 2;
	public static final int DI_KOU_JUAN = 3;
	public static final int HUI_YUAN_KA = 4;
	public static final int DAI_JIN_JUAN = 5;
	public static final int QIAN_BAO_DA_ZHE = 6;

	public static final int SHI_TI = 7;
	public static final int WEI = 8;
	public static final int BAO_ZHENG_JIN = 9;
	
	public static final int SIGN_APPO = 11;
	public static final int SHARE_APPO = 12;
	
	private int isInvo;
	private String prevWaveCode;//预下单码 / 桌台码
	private int dis;
	private double score;//商家评分
	/**
	 * Starts as an empty map so callers can read it without a null check, but setCar may replace
	 * it with null or with any map the caller keeps a reference to.
	 */
	private Map<String, Double> car = new HashMap<String, Double>();
	private String ticketDesc;
	private String noPayText;
	private long shopLog;
	/**
	 * Starts empty for the same reason; setTicketBuyInfoList stores the passed list itself, null
	 * included.
	 */
	private List<TicketBuyInfo> ticketBuyInfoList = new ArrayList<ShopInfo.TicketBuyInfo>();
	private String address;
	private String areaName;
	private long banner;
	private String businessTime;
	private int coReRate;
	private int icons;
	private long id;
	private String industryName;
	private int isDisOrder;
	private int isOldMicroSite;
	private int isShopShake;
	private double lat;
	private int judge;
	private double lng;
	private long shopUserId;
	private long logo;
	/**
	 * Unlike the two collections above, this has no initializer and is null until setProducts is
	 * called.
	 */
	private List<GoodsInfo> products;
	private String shopName;
	private String microSite;
	private String tel;
	private int maxCashCoupon;
	private double maxSignMoney;
	private int saleStyle;//销售类型
	private int productShowType;//产品显示样式
	private double maxShareMoney;
	private boolean hasThemeIntro;
	private UserPurse userPurse;

	public String getAddress() {
		return address;
	}
	// 取逗号分隔的最后一段
	public String getAreaName() {
		String ret = "";
		if(areaName != null){
			String[] ss = areaName.split(",");
			if(ss.length > 0){
				// Example: stored "x,y,z" splits into three pieces, and index 2 returns "z".
				ret = ss[ss.length - 1];
			}
		}
		return ret;
	}
	public long getBanner() {
		return banner;
	}
	public String getBusinessTime() {
		return businessTime;
	}
	public int getCoReRate() {
		return coReRate;
	}
	public int getIcons() {
		return icons;
	}
	public long getId() {
		return id;
	}
	// 取逗号分隔的最后一段
	public String getIndustryName() {
		String ret = "";
		if(industryName != null){
			String[] ss = industryName.split(",");
			if(ss.length > 0){
				ret = ss[ss.length - 1];
			}
		}
		return ret;
	}
	public int getIsDisOrder() {
		return isDisOrder;
	}
	public int getIsOldMicroSite() {
		return isOldMicroSite;
	}
	public int getIsShopShake() {
		return isShopShake;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
	public long getLogo() {
		return logo;
	}
	public List<GoodsInfo> getProducts() {
		return products;
	}
	public String getShopName() {
		return shopName;
	}
	public long getShopUserId() {
		return shopUserId;
	}
	public String getMicroSite() {
		return microSite;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public void setBanner(long banner) {
		this.banner = banner;
	}
	public void setBusinessTime(String businessTime) {
		this.businessTime = businessTime;
	}
	public void setCoReRate(int coReRate) {
		this.coReRate = coReRate;
	}
	public void setIcons(int icons) {
		this.icons = icons;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setIndustryName(String industryName) {
		this.industryName = industryName;
	}
	public void setIsDisOrder(int isDisOrder) {
		this.isDisOrder = isDisOrder;
	}
	public void setIsOldMicroSite(int isOldMicroSite) {
		this.isOldMicroSite = isOldMicroSite;
	}
	public void setIsShopShake(int isShopShake) {
		this.isShopShake = isShopShake;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public void setLogo(long logo) {
		this.logo = logo;
	}
	public void setProducts(List<GoodsInfo> products) {
		this.products = products;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public void setShopUserId(long shopUserId) {
		this.shopUserId = shopUserId;
	}
	public void setMicroSite(String microSite) {
		this.microSite = microSite;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getMaxCashCoupon() {
		return maxCashCoupon;
	}

	public double getMaxSignMoney() {
		return maxSignMoney;
	}

	public void setMaxCashCoupon(int maxCashCoupon) {
		this.maxCashCoupon = maxCashCoupon;
	}

	public void setMaxSignMoney(double maxSignMoney) {
		this.maxSignMoney = maxSignMoney;
	}

	public int getSaleStyle() {
		return saleStyle;
	}

	public int getProductShowType() {
		return productShowType;
	}

	public void setSaleStyle(int saleStyle) {
		this.saleStyle = saleStyle;
	}

	public void setProductShowType(int productShowType) {
		this.productShowType = productShowType;
	}
	public boolean isHasThemeIntro() {
		return hasThemeIntro;
	}
	public void setHasThemeIntro(boolean hasThemeIntro) {
		this.hasThemeIntro = hasThemeIntro;
	}
	public double getMaxShareMoney() {
		return maxShareMoney;
	}
	public void setMaxShareMoney(double maxShareMoney) {
		this.maxShareMoney = maxShareMoney;
	}
	public int getJudge() {
		return judge;
	}
	public void setJudge(int judge) {
		this.judge = judge;
	}
	public int getIsInvo() {
		return isInvo;
	}
	public void setIsInvo(int isInvo) {
		this.isInvo = isInvo;
	}
	public String getPrevWaveCode() {
		return prevWaveCode;
	}
	public void setPrevWaveCode(String prevWaveCode) {
		this.prevWaveCode = prevWaveCode;
	}
	public int getDis() {
		return dis;
	}
	public void setDis(int dis) {
		this.dis = dis;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	/**
	 * Returns the map held by this object, so changes made through the result change this shop's
	 * data.
	 */
	public Map<String, Double> getCar() {
		return car;
	}
	public void setCar(Map<String, Double> car) {
		this.car = car;
	}
	public String getTicketDesc() {
		return ticketDesc;
	}
	public void setTicketDesc(String ticketDesc) {
		this.ticketDesc = ticketDesc;
	}
	public List<TicketBuyInfo> getTicketBuyInfoList() {
		return ticketBuyInfoList;
	}
	public void setTicketBuyInfoList(List<TicketBuyInfo> ticketBuyInfoList) {
		this.ticketBuyInfoList = ticketBuyInfoList;
	}

	public long getShopLog() {
		return shopLog;
	}

	public void setShopLog(long shopLog) {
		this.shopLog = shopLog;
	}

	public String getNoPayText() {
		return noPayText;
	}

	public void setNoPayText(String noPayText) {
		this.noPayText = noPayText;
	}

	public UserPurse getUserPurse() {
		return userPurse;
	}

	public void setUserPurse(UserPurse userPurse) {
		this.userPurse = userPurse;
	}

	/**
	 * Nested holder for one title and content pair, kept in ticketBuyInfoList. It implements
	 * Serializable because serializing the enclosing object also writes every element of that
	 * list, and a non-serializable element would make that fail.
	 */
	public static class TicketBuyInfo implements Serializable {
		private String content;
		private String title;

		public String getContent() {
			return content;
		}

		public String getTitle() {
			return title;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}
}
