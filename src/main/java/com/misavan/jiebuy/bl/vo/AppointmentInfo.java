/*
 * Carries the data of one meeting-style record between layers as a flat set of fields. The fields
 * cover identifiers, planned times, participant and shop details, counters, and the settings of a
 * sign-in activity and a shop share activity. Every method reads or writes exactly one field, with
 * no checks, conversion or derived values, so the object holds whatever a caller last set. Numbers
 * start at 0, booleans at false and references at null, except phoIds, which starts as an empty
 * list. Because the class implements Serializable, standard Java serialization can write the whole
 * object, including its lists and arrays.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppointmentInfo implements Serializable{
	/**
	 * An explicit value stops the JVM from computing one from the class shape. Adding a field
	 * therefore keeps older serialized copies readable, with the new field coming back at its
	 * default. Changing an existing field's type still makes reading them fail.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds whatever id the caller sets. Because 0 is the default, an unset value and a real 0
	 * look the same. The same applies to every other long and int id in this class.
	 */
	private long loginId;
	private long id;//见面ID
	private long activityId;//活动ID
	private String title;//见面主题
	private String userSexCode;//见面人性别
	private String userName;//见面人名字
	private long userId;//见面人id
	private long userLogoId;
	private long userBirthday;
	private int allStates;
	/**
	 * The setters never compare this value with startDatetime, so nothing here guarantees that the
	 * start comes before the end. The unit of both values is whatever the caller uses.
	 */
	private long endDatetime;//见面计划结束时间
	private long startDatetime;//见面计划开始时间
	private long createDatetime;//创建时间
	private String userPhone;
	/**
	 * Only a stored number: nothing in this class counts invitations or enforces the daily limit.
	 */
	private int eachDay;//每天限制邀请数
	private long shopId;//商家Id
	private String shopName;//商家名字
	private long photoId;//见面照片Id
	/**
	 * Created eagerly, so getPhoIds returns an empty list rather than null on a new object. Only
	 * setPhoIds(null) can make it null. The declared type is ArrayList rather than List, so
	 * callers must pass that concrete type.
	 */
	private ArrayList<Long> phoIds = new ArrayList<Long>();
	private double x;
	private double y;
	private long birthday; //用户生日
	private String signature; // 个性签名
	private String logo; //商家头像
	private String nikeName; //用户昵称
	private String sexCode;//用户性别
	private String content;
	private String adUrl;
	private String rule; //积分规则
	/**
	 * Uses the raw Map type, so the compiler checks neither the keys nor the values of the rule
	 * entries, and readers must cast what they take out. It starts as null, unlike phoIds.
	 */
	private List<Map> ruleList;//积分规则
	private String consName; //特长名字
	/**
	 * Stored apart from birthday and userBirthday and never computed from either. If only one of
	 * them is updated, they can disagree.
	 */
	private int age; //用户年龄
	private long agentId; //见面大使ID
	private int cons; //特长ID
	private int level; //用户等级
	private int index; //用户对应的3种级别
	private int maxCashCoupon; //可用数
	private int totalUseCount; //总使用数
	private int type; //购买类型
	private String typeName; //购买类型名字
	/**
	 * Null until set. When the object is serialized, each UserInfo in the list is written too, so
	 * serialization succeeds only if those elements are serializable.
	 */
	private List<UserInfo> userList; //参与用户信息
	/**
	 * The setters accept any pair of values, so keeping minEachGift at or below maxEachGift is
	 * left to whoever fills the object.
	 */
	private double minEachGift; //见面礼的最小范围值
	private double maxEachGift; //见面礼的最大范围值
	private int isGiftNum;
	private String inviteStyleName;
	private String sponsor;
	/**
	 * 活动开始时间
	 */
	private long signActInStartTime;
	/**
	 * 活动结束时间
	 */
	private long signActInEndTime;
	/**
	 * 签到赠送积分
	 */
	private double signInfoGiMo;
	/**
	 * 活动名称
	 */
	private String signActInName;
	/**
	 * 商家相册
	 */
	private long shopActInPhoId;
	/**
	 * 活动简介
	 */
	private String signActInIntro;
	/**
	 * 是否针对用户性别
	 */
	private int signActInLimitSex;
	private double signActInComp;
	/**
	 * 签到赠送积分
	 */
	private double signActInGiMo;
	/**
	 * Like the gift range, the max and min values are stored independently with no ordering check.
	 */
	private double signActInMaxGiMo;
	private double signActInMinGiMo;
	/**
	 * 签到排名前N名增加积分
	 */
	private int signActInCompCount;
	/**
	 * 签到积分比率
	 */
	private double compRate;
	/**
	 * 活动封面
	 */
	private long signActInPhoId;
	/**
	 * 现场签到人数
	 */
	private int signActInCount;
	private double signActInUsedMo;
	private long signPriInCreatetime;
	/**
	 * 分享活动开始时间
	 */
	private long shopShAcInStartTime;
	/**
	 * 活动结束
	 */
	private long shopShAcInEndTime;
	/**
	 * 分享一次赠送积分
	 */
	private double shopShAcInEachGiMo;
	/**
	 * 哪些商品ID参与分享
	 */
	private long busiInId;
	/**
	 * 赠送奖品
	 */
	private double shopShAcInGiMo;
	/**
	 * 消费折扣
	 */
	private double shopShAcInCompRate;
	/**
	 * 用户分享时间
	 */
	private long userShareCreatetime;
	/**
	 * 分享活动创建时间
	 */
	private long shopShAcInCreatetime;
	/**
	 * 活动标题
	 */
	private String shopShAcInTitle;
	/**
	 * 用户分享后获得可生成优惠券积分
	 */
	private double userShareGiMo;
	/**
	 * These counters are set independently. Changing shopShAcInCount does not update
	 * shopShAcInSurCount, shopShAcInGiCount or any other counter here.
	 */
	private int userShareClCount;
	private int shopShAcInCount;
	private int shopShAcInSurCount;
	private double shopShAcInUsedMo;
	/**
	 * 参与活动用户生成优惠券总数
	 */
	private int shopShAcInGiCount;
	
	private int favoriteCount;
	
	private String signAddress;
	/**
	 * 评论数
	 */
	private int replyCount;
	
	private String address;
	private int inviteStyle;
	private String objTypeName;//类型名字
	
	/**
	 * The C-style array syntax declares the same type as String[] point. It is null by default,
	 * and the getter and setter pass the array reference through, so element changes are seen by
	 * every holder of that array.
	 */
	private String point[];
	private int seeCount;
	private int joinCount;
	private int joinUserIsSelected;
	private String shareTitle;
	private String shareUrl;
	
	private long joinUserCreatetime;
	/**
	 * objType, like type and inviteStyle, has a matching name field (objTypeName, typeName,
	 * inviteStyleName). This class never fills the name from the code, so callers set both.
	 */
	private int  objType;
	private int state;
	/**
	 * Because the field name starts with "is", its accessors are isUserSign and setUserSign. Tools
	 * that follow JavaBeans naming therefore see a property called userSign, not isUserSign.
	 */
	private boolean isUserSign;
	private int creditCount;
	/**
	 * A long, so any fractional distance must be rounded or truncated by the caller before it is
	 * set.
	 */
	private long dis; //距离

	/**
	 * Each getter below returns its field directly. For lists and arrays, the caller gets the live
	 * object rather than a copy.
	 */
	public long getActivityId(){
		return this.activityId;
	}
	
	public String getAdUrl(){
		return this.adUrl;
	}
	
	public String getAddress(){
		return this.address;
	}
	
	public int getAge(){
		return this.age;
	}
	
	public long getAgentId(){
		return this.agentId;
	}
	
	public int getAllStates(){
		return this.allStates;
	}
	
	public long getBirthday(){
		return this.birthday;
	}
	
	public long getBusiInId(){
		return this.busiInId;
	}
	
	
	public double getCompRate(){
		return this.compRate;
	}
	
	public int getCons(){
		return this.cons;
	}
	
	public String getConsName(){
		return this.consName;
	}
	
	public String getContent(){
		return this.content;
	}
	
	public long getCreateDatetime(){
		return this.createDatetime;
	}
	
	public int getCreditCount(){
		return this.creditCount;
	}
	
	public long getDis(){
		return this.dis;
	}
	
	public int getEachDay(){
		return this.eachDay;
	}
	
	public long getEndDatetime(){
		return this.endDatetime;
	}
	
	public int getFavoriteCount(){
		return this.favoriteCount;
	}
	
	public long getId(){
		return this.id;
	}
	
	public int getIndex(){
		return this.index;
	}
	
	public int getInviteStyle(){
		return this.inviteStyle;
	}
	
	public String getInviteStyleName(){
		return this.inviteStyleName;
	}
	
	public int getIsGiftNum(){
		return this.isGiftNum;
	}
	
	
	public int getJoinCount(){
		return this.joinCount;
	}
	
	public long getJoinUserCreatetime(){
		return this.joinUserCreatetime;
	}
	
	public int getJoinUserIsSelected(){
		return this.joinUserIsSelected;
	}
	
	public int getLevel(){
		return this.level;
	}
	
	public long getLoginId(){
		return this.loginId;
	}
	
	public String getLogo(){
		return this.logo;
	}
	
	public int getMaxCashCoupon(){
		return this.maxCashCoupon;
	}
	
	public double getMaxEachGift(){
		return this.maxEachGift;
	}
	
	public double getMinEachGift(){
		return this.minEachGift;
	}
	
	public String getNikeName(){
		return this.nikeName;
	}
	
	public int getObjType(){
		return this.objType;
	}
	
	public String getObjTypeName(){
		return this.objTypeName;
	}
	
	/**
	 * Returns the live list, so adding to it changes this object's photo ids without calling
	 * setPhoIds.
	 */
	public ArrayList<Long> getPhoIds(){
		return this.phoIds;
	}
	
	public long getPhotoId(){
		return this.photoId;
	}
	
	public String[] getPoint(){
		return this.point;
	}
	
	public int getReplyCount(){
		return this.replyCount;
	}
	
	public String getRule(){
		return this.rule;
	}
	
	public List<Map> getRuleList(){
		return ruleList;
	}
	
	public int getSeeCount(){
		return this.seeCount;
	}
	
	public String getSexCode(){
		return this.sexCode;
	}
	
	public String getShareTitle(){
		return this.shareTitle;
	}
	
	public String getShareUrl(){
		return this.shareUrl;
	}
	
	public long getShopActInPhoId(){
		return this.shopActInPhoId;
	}
	
	public long getShopId(){
		return this.shopId;
	}
	
	public String getShopName(){
		return this.shopName;
	}
	
	public double getShopShAcInCompRate(){
		return this.shopShAcInCompRate;
	}
	
	public int getShopShAcInCount(){
		return this.shopShAcInCount;
	}
	
	public long getShopShAcInCreatetime(){
		return this.shopShAcInCreatetime;
	}
	
	public double getShopShAcInEachGiMo(){
		return this.shopShAcInEachGiMo;
	}
	
	public long getShopShAcInEndTime(){
		return this.shopShAcInEndTime;
	}
	
	public int getShopShAcInGiCount(){
		return this.shopShAcInGiCount;
	}
	
	public double getShopShAcInGiMo(){
		return this.shopShAcInGiMo;
	}
	
	public long getShopShAcInStartTime(){
		return this.shopShAcInStartTime;
	}
	
	public int getShopShAcInSurCount(){
		return this.shopShAcInSurCount;
	}
	
	public String getShopShAcInTitle(){
		return this.shopShAcInTitle;
	}
	
	public double getShopShAcInUsedMo(){
		return this.shopShAcInUsedMo;
	}
	
	public double getSignActInComp(){
		return this.signActInComp;
	}
	
	public int getSignActInCompCount(){
		return this.signActInCompCount;
	}
	
	public int getSignActInCount(){
		return this.signActInCount;
	}
	
	public long getSignActInEndTime(){
		return this.signActInEndTime;
	}
	
	public double getSignActInGiMo(){
		return this.signActInGiMo;
	}
	
	public String getSignActInIntro(){
		return this.signActInIntro;
	}
	
	public int getSignActInLimitSex(){
		return this.signActInLimitSex;
	}
	
	public double getSignActInMaxGiMo(){
		return this.signActInMaxGiMo;
	}
	
	public double getSignActInMinGiMo(){
		return this.signActInMinGiMo;
	}
	
	public String getSignActInName(){
		return this.signActInName;
	}
	
	public long getSignActInPhoId(){
		return this.signActInPhoId;
	}
	
	public long getSignActInStartTime(){
		return this.signActInStartTime;
	}
	
	public double getSignActInUsedMo(){
		return this.signActInUsedMo;
	}
	
	public String getSignAddress(){
		return this.signAddress;
	}
	
	public double getSignInfoGiMo(){
		return this.signInfoGiMo;
	}
	
	public long getSignPriInCreatetime(){
		return this.signPriInCreatetime;
	}
	
	public String getSignature(){
		return this.signature;
	}
	
	public String getSponsor(){
		return this.sponsor;
	}
	
	public long getStartDatetime(){
		return this.startDatetime;
	}
	
	public int getState(){
		return this.state;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public int getTotalUseCount(){
		return this.totalUseCount;
	}
	
	public int getType(){
		return this.type;
	}
	
	public String getTypeName(){
		return this.typeName;
	}
	
	public long getUserBirthday(){
		return this.userBirthday;
	}
	
	public long getUserId(){
		return this.userId;
	}
	
	public List<UserInfo> getUserList(){
		return this.userList;
	}
	
	public long getUserLogoId(){
		return this.userLogoId;
	}
	
	public String getUserName(){
		return this.userName;
	}
	
	public String getUserPhone(){
		return this.userPhone;
	}
	
	public String getUserSexCode(){
		return this.userSexCode;
	}
	
	public int getUserShareClCount(){
		return this.userShareClCount;
	}
	
	public long getUserShareCreatetime(){
		return this.userShareCreatetime;
	}
	
	public double getUserShareGiMo(){
		return this.userShareGiMo;
	}
	
	public double getX(){
		return this.x;
	}
	
	public double getY(){
		return this.y;
	}
	/**
	 * Returns false until setUserSign(true) is called.
	 */
	public boolean isUserSign(){
		return this.isUserSign;
	}
	
	/**
	 * Each setter below stores its argument as given. It performs no range, null or format check,
	 * and it updates no other field as a side effect.
	 */
	public void setActivityId(long activityId){
		this.activityId = activityId;
	}
	
	public void setAdUrl(String adUrl){
		this.adUrl = adUrl;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	
	public void setAge(int age){
		this.age = age;
	}
	
	public void setAgentId(long agentId){
		this.agentId = agentId;
	}
	
	public void setAllStates(int allStates){
		this.allStates = allStates;
	}
	
	public void setBirthday(long birthday){
		this.birthday = birthday;
	}
	
	public void setBusiInId(long busiInId){
		this.busiInId = busiInId;
	}
	
	
	public void setCompRate(double compRate){
		this.compRate = compRate;
	}
	
	public void setCons(int cons){
		this.cons = cons;
	}
	
	public void setConsName(String consName){
		this.consName = consName;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public void setCreateDatetime(long createDatetime){
		this.createDatetime = createDatetime;
	}
	
	public void setCreditCount(int creditCount){
		this.creditCount = creditCount;
	}
	
	public void setDis(long dis){
		this.dis = dis;
	}
	
	public void setEachDay(int eachDay){
		this.eachDay = eachDay;
	}
	
	public void setEndDatetime(long endDatetime){
		this.endDatetime = endDatetime;
	}
	
	public void setFavoriteCount(int favoriteCount){
		this.favoriteCount = favoriteCount;
	}
	
	public void setId(long id){
		this.id = id;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public void setInviteStyle(int inviteStyle){
		this.inviteStyle = inviteStyle;
	}
	
	public void setInviteStyleName(String inviteStyleName){
		this.inviteStyleName = inviteStyleName;
	}
	
	public void setIsGiftNum(int isGiftNum){
		this.isGiftNum = isGiftNum;
	}
	
	
	public void setJoinCount(int joinCount){
		this.joinCount = joinCount;
	}
	
	public void setJoinUserCreatetime(long joinUserCreatetime){
		this.joinUserCreatetime = joinUserCreatetime;
	}
	
	public void setJoinUserIsSelected(int joinUserIsSelected){
		this.joinUserIsSelected = joinUserIsSelected;
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	public void setLoginId(long loginId){
		this.loginId = loginId;
	}
	
	public void setLogo(String logo){
		this.logo = logo;
	}
	
	public void setMaxCashCoupon(int maxCashCoupon){
		this.maxCashCoupon = maxCashCoupon;
	}
	
	/**
	 * Stored without comparing it to minEachGift. For example, setting max to 5.0 after min was
	 * set to 8.0 leaves an inverted range in place.
	 */
	public void setMaxEachGift(double maxEachGift){
		this.maxEachGift = maxEachGift;
	}
	
	public void setMinEachGift(double minEachGift){
		this.minEachGift = minEachGift;
	}
	
	public void setNikeName(String nikeName){
		this.nikeName = nikeName;
	}
	
	public void setObjType(int objType){
		this.objType = objType;
	}
	
	public void setObjTypeName(String objTypeName){
		this.objTypeName = objTypeName;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to that list show up here.
	 * Passing null replaces the initial empty list and makes getPhoIds return null.
	 */
	public void setPhoIds(ArrayList<Long> phoIds){
		this.phoIds = phoIds;
	}
	
	public void setPhotoId(long photoId){
		this.photoId = photoId;
	}
	
	/**
	 * Keeps the caller's array reference rather than copying it.
	 */
	public void setPoint(String[] point){
		this.point = point;
	}
	
	public void setReplyCount(int replyCount){
		this.replyCount = replyCount;
	}
	
	public void setRule(String rule){
		this.rule = rule;
	}
	
	/**
	 * Accepts any list of raw maps without inspecting the contents.
	 */
	public void setRuleList(List<Map> ruleList){
		this.ruleList = ruleList;
	}
	
	public void setSeeCount(int seeCount){
		this.seeCount = seeCount;
	}
	
	public void setSexCode(String sexCode){
		this.sexCode = sexCode;
	}
	
	public void setShareTitle(String shareTitle){
		this.shareTitle = shareTitle;
	}
	
	public void setShareUrl(String shareUrl){
		this.shareUrl = shareUrl;
	}
	
	public void setShopActInPhoId(long shopActInPhoId){
		this.shopActInPhoId = shopActInPhoId;
	}
	
	public void setShopId(long shopId){
		this.shopId = shopId;
	}
	
	public void setShopName(String shopName){
		this.shopName = shopName;
	}
	
	public void setShopShAcInCompRate(double shopShAcInCompRate){
		this.shopShAcInCompRate = shopShAcInCompRate;
	}
	
	public void setShopShAcInCount(int shopShAcInCount){
		this.shopShAcInCount = shopShAcInCount;
	}
	
	public void setShopShAcInCreatetime(long shopShAcInCreatetime){
		this.shopShAcInCreatetime = shopShAcInCreatetime;
	}
	
	public void setShopShAcInEachGiMo(double shopShAcInEachGiMo){
		this.shopShAcInEachGiMo = shopShAcInEachGiMo;
	}
	
	public void setShopShAcInEndTime(long shopShAcInEndTime){
		this.shopShAcInEndTime = shopShAcInEndTime;
	}
	
	public void setShopShAcInGiCount(int shopShAcInGiCount){
		this.shopShAcInGiCount = shopShAcInGiCount;
	}
	
	public void setShopShAcInGiMo(double shopShAcInGiMo){
		this.shopShAcInGiMo = shopShAcInGiMo;
	}
	
	public void setShopShAcInStartTime(long shopShAcInStartTime){
		this.shopShAcInStartTime = shopShAcInStartTime;
	}
	
	public void setShopShAcInSurCount(int shopShAcInSurCount){
		this.shopShAcInSurCount = shopShAcInSurCount;
	}
	
	public void setShopShAcInTitle(String shopShAcInTitle){
		this.shopShAcInTitle = shopShAcInTitle;
	}
	
	public void setShopShAcInUsedMo(double shopShAcInUsedMo){
		this.shopShAcInUsedMo = shopShAcInUsedMo;
	}
	
	public void setSignActInComp(double signActInComp){
		this.signActInComp = signActInComp;
	}
	
	public void setSignActInCompCount(int signActInCompCount){
		this.signActInCompCount = signActInCompCount;
	}
	
	public void setSignActInCount(int signActInCount){
		this.signActInCount = signActInCount;
	}
	
	public void setSignActInEndTime(long signActInEndTime){
		this.signActInEndTime = signActInEndTime;
	}
	
	public void setSignActInGiMo(double signActInGiMo){
		this.signActInGiMo = signActInGiMo;
	}
	
	public void setSignActInIntro(String signActInIntro){
		this.signActInIntro = signActInIntro;
	}
	
	public void setSignActInLimitSex(int signActInLimitSex){
		this.signActInLimitSex = signActInLimitSex;
	}
	
	public void setSignActInMaxGiMo(double signActInMaxGiMo){
		this.signActInMaxGiMo = signActInMaxGiMo;
	}
	
	public void setSignActInMinGiMo(double signActInMinGiMo){
		this.signActInMinGiMo = signActInMinGiMo;
	}
	
	public void setSignActInName(String signActInName){
		this.signActInName = signActInName;
	}
	
	public void setSignActInPhoId(long signActInPhoId){
		this.signActInPhoId = signActInPhoId;
	}
	
	public void setSignActInStartTime(long signActInStartTime){
		this.signActInStartTime = signActInStartTime;
	}
	
	public void setSignActInUsedMo(double signActInUsedMo){
		this.signActInUsedMo = signActInUsedMo;
	}
	
	public void setSignAddress(String signAddress){
		this.signAddress = signAddress;
	}
	
	public void setSignInfoGiMo(double signInfoGiMo){
		this.signInfoGiMo = signInfoGiMo;
	}
	
	public void setSignPriInCreatetime(long signPriInCreatetime){
		this.signPriInCreatetime = signPriInCreatetime;
	}
	
	public void setSignature(String signature){
		this.signature = signature;
	}
	
	public void setSponsor(String sponsor){
		this.sponsor = sponsor;
	}
	
	public void setStartDatetime(long startDatetime){
		this.startDatetime = startDatetime;
	}
	
	public void setState(int state){
		this.state = state;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setTotalUseCount(int totalUseCount){
		this.totalUseCount = totalUseCount;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public void setTypeName(String typeName){
		this.typeName = typeName;
	}
	
	public void setUserBirthday(long userBirthday){
		this.userBirthday = userBirthday;
	}
	
	public void setUserId(long userId){
		this.userId = userId;
	}
	
	/**
	 * Keeps the caller's list reference and does not copy or filter the UserInfo entries.
	 */
	public void setUserList(List<UserInfo> userList){
		this.userList = userList;
	}
	
	public void setUserLogoId(long userLogoId){
		this.userLogoId = userLogoId;
	}
	
	public void setUserName(String userName){
		this.userName = userName;
	}
	
	public void setUserPhone(String userPhone){
		this.userPhone = userPhone;
	}
	
	public void setUserSexCode(String userSexCode){
		this.userSexCode = userSexCode;
	}
	
	public void setUserShareClCount(int userShareClCount){
		this.userShareClCount = userShareClCount;
	}
	
	public void setUserShareCreatetime(long userShareCreatetime){
		this.userShareCreatetime = userShareCreatetime;
	}
	
	public void setUserShareGiMo(double userShareGiMo){
		this.userShareGiMo = userShareGiMo;
	}
	
	/**
	 * Named after the userSign property rather than the field. The parameter shares the field's
	 * name, so the this. prefix is what targets the field.
	 */
	public void setUserSign(boolean isUserSign){
		this.isUserSign = isUserSign;
	}
	
	/**
	 * x and y are stored independently, with no range checks, and default to 0.0.
	 */
	public void setX(double x){
		this.x = x;
	}
	
	public void setY(double y){
		this.y = y;
	}
}
