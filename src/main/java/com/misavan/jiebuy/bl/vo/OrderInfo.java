/*
 * Carries one order as a mutable, serializable bean. It covers identity and timing, table and shop
 * details, money amounts, coupon lists, member card and purse choices, invoice data, status codes,
 * and the lists of products and ticket dates. Most members are plain getter/setter pairs; only
 * getProductNumber and getProductTotalMoney compute anything, each by walking products. The int
 * constants name order states. The public lists products and ticketInfoDates start empty, while
 * deductions and vouchers stay null until set.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Serializable {
	
	/**
	 * 全部
	 */
	public static final int ALL=0;
	/**
	 * 等待买家付款
	 */
	public static final int WAIT_PAY=1;

	/**
	 * 等待卖家发货
	 */
	public static final int WAIT_SELLER_CONFIRM=2;

	/**
	 * 等待买家确认收货
	 */
	public static final int WAIT_BUYER_CONFIRM=3;
	
	/**
	 * 等待消费
	 */
	public static final int WAIT_CONSUMPTION=4;

	/**
	 * 交易成功 
	 */
	public static final int TRADE_SUCCESS=5;

	/**
	 * 交易关闭
	 */
	public static final int TRADE_CLOSE=8;
	

	/**
	 * Kept at 1; change it if a field change makes previously serialized orders unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	
	private long userId;
	
	/**
	 * createTime is a raw long while payTiem is a String, so the two times are not held in the
	 * same form.
	 */
	private long createTime;
	
	private long tableId;
	
	private String tableCode;
	
	/**
	 * totalMoney, payMoney and undisMoney are stored as given; nothing here derives one from
	 * another or from the products list.
	 */
	private double totalMoney;
	
	private String compName;
	
	/**核销码*/
	private String theCode;
	
	private String payTiem;
	
	private double payMoney;
	
	/**
	 * The cash coupon amounts (order, user, returned, max usable, usable) are independent doubles.
	 * No method enforces, for instance, that canUseCashCoupon stays within maxUseCashCoupon.
	 */
	private double orderCashPoupon;
	
	private double userCashPoupon;
	
	private double returnCashCoupon;
	
	private double maxUseCashCoupon;
	
	private double canUseCashCoupon;
	/**发票内容*/
	private String bill;
	private double car;
	/**是否开发票*/
	private int isInvo;
	private String remark;
	/**
	 * The setter accepts any int, not just the constants above, and orderStatusName is a separate
	 * string that is never derived from it.
	 */
	private int orderStatus;
	/**折扣券**/
	private List<Deductions> deductions;  
	/**代金券**/
	private List<Vouchers> vouchers;  
	
	private double undisMoney;
	
	/**
	 * 判断折扣券和代金券是否可以同时使用
	 */
	private boolean deductionAndVoucherJointUse;
	
	/**
	 * 折扣券数量	int	0：没有折扣券	大于 0：存在折扣券
	 */
	private int deductionCount;
	
	/**
	 * The field is named isStartAdv, so its accessors are isStartAdv and setStartAdv.
	 */
	private boolean isStartAdv;
	
	private AddressInfo addressInfo;
	
	private ShopInfo shopInfo;
	
	private int payType;
	
	private int refundState;
	
	private String orderStatusName;
	
	private int evaluateState;
	
	/**
	 * Public and initialised to an empty list, so callers may add to it directly;
	 * setTicketInfoDates replaces the list object itself.
	 */
	public List<TicketInfoDate> ticketInfoDates = new ArrayList<TicketInfoDate>();
	
	/**
	 * A stored number that nothing here keeps in step with products; getProductNumber sums the
	 * actual counts instead.
	 */
	private int productsCount;
	
	private int tradeType;
	
	/**
	 * shopCard, hasShopCard and useShopCard are set separately, so a true flag does not guarantee
	 * a non-null shopCard.
	 */
	private ShopCard shopCard;
	/**
	 *	标识店铺是否拥有用户的会员卡
	 */
	private boolean hasShopCard;
	/**	记录是否使用该会员卡*/
	private boolean useShopCard;
	/**
	 * 列表统计使用
	 */
	private int way;
	/**
	 * As with the card, userPurse and the hasUserPurse and useUserPurse flags are set
	 * independently of each other.
	 */
	private UserPurse userPurse;
	/**	记录是否使用钱包*/
	private boolean useUserPurse;
	private boolean hasUserPurse;
	
	
	/**
	 * Starts as an empty list, so both product loops return 0 for a new order. If setProducts is
	 * given null, those loops throw NullPointerException.
	 */
	public List<Product> products = new ArrayList<Product>();

	
	
	
	public AddressInfo getAddressInfo() {
		return addressInfo;
	}

	public String getBill() {
		return bill;
	}

	public double getCanUseCashCoupon() {
		return canUseCashCoupon;
	}

	public double getCar() {
		return car;
	}

	public String getCompName() {
		return compName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getDeductionCount() {
		return deductionCount;
	}

	/**
	 * Returns null until setDeductions is called, since the field has no initial value.
	 */
	public List<Deductions> getDeductions() {
		return deductions;
	}

	public int getEvaluateState() {
		return evaluateState;
	}

	public long getId() {
		return id;
	}

	public int getIsInvo() {
		return isInvo;
	}

	
	


	public double getMaxUseCashCoupon() {
		return maxUseCashCoupon;
	}

	 
	public double getOrderCashPoupon() {
		return orderCashPoupon;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public String getOrderStatusName() {
		return orderStatusName;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public String getPayTiem() {
		return payTiem;
	}

	public int getPayType() {
		return payType;
	}

    /**
     * 获得订单产品总数量
     * @return
     */
	public int getProductNumber() {
		// Adds up each product's count, so products with counts 2 and 3 give 5, and an empty list
		// gives 0.
		int count = 0;
		for (Product p : products) {
		    count +=p.getCount();
		}
		return count;
	}
	public double getProductTotalMoney() {
		double money=0;
		for (Product p : products) {
			// Each count is held as a double before multiplying, so prices 3.5 × 2 and 10 × 1 sum
			// to 17.0. Coupons, discounts and the stored totals play no part.
			double count = p.getCount();
			money +=p.getPrice()*count;
		}
		return money;
	}
	/**
	 * Returns the live list, not a copy, so changes made through it affect this order.
	 */
	public List<Product> getProducts() {
		return products;
	}

	public int getProductsCount() {
		return productsCount;
	}

	public int getRefundState() {
		return refundState;
	}

	public String getRemark() {
		return remark;
	}

	public double getReturnCashCoupon() {
		return returnCashCoupon;
	}

	public ShopCard getShopCard() {
		return shopCard;
	}

	public ShopInfo getShopInfo() {
		return shopInfo;
	}

	public String getTableCode() {
		return tableCode;
	}

	public long getTableId() {
		return tableId;
	}

	public String getTheCode() {
		return theCode;
	}

	public List<TicketInfoDate> getTicketInfoDates() {
		return ticketInfoDates;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public int getTradeType() {
		return tradeType;
	}

	public double getUndisMoney() {
		return undisMoney;
	}

	public double getUserCashPoupon() {
		return userCashPoupon;
	}

	public long getUserId() {
		return userId;
	}
	
    /**
     * Null until setVouchers is called, since the field has no initial value.
     */
    public List<Vouchers> getVouchers() {
        return vouchers;
    }

	public int getWay() {
		return way;
	}

	/**
	 * Only stores the flag; nothing here stops both coupon lists from being set when it is false.
	 */
	public boolean isDeductionAndVoucherJointUse() {
		return deductionAndVoucherJointUse;
	}

	public boolean isHasShopCard() {
		return hasShopCard;
	}

	public boolean isHasUserPurse() {
		return hasUserPurse;
	}

	public boolean isStartAdv() {
		return isStartAdv;
	}

	public boolean isUseShopCard() {
		return useShopCard;
	}

	public boolean isUseUserPurse() {
		return useUserPurse;
	}

	public void setAddressInfo(AddressInfo addressInfo) {
		this.addressInfo = addressInfo;
	}
	public void setBill(String bill) {
		this.bill = bill;
	}
	public void setCanUseCashCoupon(double canUseCashCoupon) {
		this.canUseCashCoupon = canUseCashCoupon;
	}
	public void setCar(double car) {
		this.car = car;
	}
	public void setCompName(String compName) {
		this.compName = compName;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setDeductionAndVoucherJointUse(boolean deductionAndVoucherJointUse) {
		this.deductionAndVoucherJointUse = deductionAndVoucherJointUse;
	}
	public void setDeductionCount(int deductionCount) {
		this.deductionCount = deductionCount;
	}
	public void setDeductions(List<Deductions> deductions) {
		this.deductions = deductions;
	}
	public void setEvaluateState(int evaluateState) {
		this.evaluateState = evaluateState;
	}
	public void setHasShopCard(boolean hasShopCard) {
		this.hasShopCard = hasShopCard;
	}
	public void setHasUserPurse(boolean hasUserPurse) {
		this.hasUserPurse = hasUserPurse;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setIsInvo(int isInvo) {
		this.isInvo = isInvo;
	}

	public void setMaxUseCashCoupon(double maxUseCashCoupon) {
		this.maxUseCashCoupon = maxUseCashCoupon;
	}


	public void setOrderCashPoupon(double orderCashPoupon) {
		this.orderCashPoupon = orderCashPoupon;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	public void setPayTiem(String payTiem) {
		this.payTiem = payTiem;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	/**
	 * Keeps the given list reference, so later changes to that list show up in this order.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}

    public void setProductsCount(int productsCount) {
        this.productsCount = productsCount;
    }

    public void setRefundState(int refundState) {
		this.refundState = refundState;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setReturnCashCoupon(double returnCashCoupon) {
		this.returnCashCoupon = returnCashCoupon;
	}

	public void setShopCard(ShopCard shopCard) {
		this.shopCard = shopCard;
	}

	public void setShopInfo(ShopInfo shopInfo) {
		this.shopInfo = shopInfo;
	}

	public void setStartAdv(boolean isStartAdv) {
		this.isStartAdv = isStartAdv;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public void setTheCode(String theCode) {
		this.theCode = theCode;
	}

	public void setTicketInfoDates(List<TicketInfoDate> ticketInfoDates) {
		this.ticketInfoDates = ticketInfoDates;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public void setUndisMoney(double undisMoney) {
		this.undisMoney = undisMoney;
	}

	public void setUseShopCard(boolean useShopCard) {
		this.useShopCard = useShopCard;
	}

	public void setUseUserPurse(boolean useUserPurse) {
		this.useUserPurse = useUserPurse;
	}

	public void setUserCashPoupon(double userCashPoupon) {
		this.userCashPoupon = userCashPoupon;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public UserPurse getUserPurse() {
		return userPurse;
	}

	public void setUserPurse(UserPurse userPurse) {
		this.userPurse = userPurse;
	}

    public void setVouchers(List<Vouchers> vouchers) {
        this.vouchers = vouchers;
    }

    public void setWay(int way) {
        this.way = way;
    }
}
