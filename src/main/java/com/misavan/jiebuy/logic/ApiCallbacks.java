/*
 * Collects callback interface types that hand results back to callers, plus a set of static
 * listener slots and two helpers that fire them. Most result interfaces share one shape: an int
 * code, a String message or status, then the payload, so one call reports both outcome and data.
 * The static fields are process-wide shared state. A component registers by assigning itself to a
 * slot, and notifyRefresh or dispatchEvent later calls whatever is stored there, skipping empty
 * slots. Each slot holds one listener, so a later assignment replaces an earlier one without
 * notice.
 */
package com.misavan.jiebuy.logic;

import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.Advert;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.bl.vo.ChatUser;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.bl.vo.MyTicketInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.bl.vo.SecretKeyInfo;
import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.bl.vo.TicketInfo;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.bl.vo.TracesInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.bl.vo.UserTotalInfo;
import com.misavan.jiebuy.bl.vo.VersionInfo;
import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.bl.vo.WaveCodeInfo;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;

import java.util.List;

import org.json.JSONObject;

/**
 * A static container for all the API callback interfaces and their current implementations
 * 
 */
public class ApiCallbacks {
  // generic
  public static interface RefreshCallback {
    void onRefresh();
  }

  /**
   * Has two static slots, primaryReloadListener and secondaryReloadListener, so two receivers can
   * be registered independently; no method in this class invokes either of them.
   */
  public static interface ReloadCallback {
    void onReload();
  }

  public static interface DismissCallback {
    void onDismiss();
  }

  /**
   * Has three static slots that dispatchEvent selects by index, so one call site can reach
   * different receivers without knowing which object registered.
   */
  public static interface EventCallback {
    void onEvent();
  }

  public static interface CompleteCallback {
    void onComplete();
  }

  /**
   * Declares no methods, so anything stored in emptyCallback can only be null-checked or cast to
   * another type, never called through this interface.
   */
  public static interface EmptyCallback {
  }

  public static interface CancelCallback {
    void onCancel();
  }

  public static interface PositionCallback {
    void onPosition(int position);
  }

  public static interface TripleIntCallback {
    /**
     * The three ints are unnamed here; their meaning is set by whoever invokes and implements the
     * callback.
     */
    void onTripleInt(int value1, int value2, int value3);
  }

  public static interface ErrorCodeCallback {
    /**
     * Carries the outcome as two ints and a String, unlike the result callbacks further down,
     * which carry a payload after the code and message.
     */
    void onErrorCode(int errorCode, String messageCode, int code);
  }

  public static interface StatusCodeCallback {
    void onStatusCode(int code);
  }

  public static interface CodeCallback {
    void onCode(int code);
  }

  /**
   * Every slot starts as null, meaning no receiver. A slot keeps its listener until some code
   * assigns another one or null, and no access to these fields is synchronized.
   */
  public static CompleteCallback completeListener = null;
  public static PositionCallback positionListener = null;
  public static CancelCallback cancelListener = null;
  public static CodeCallback codeListener = null;
  public static StatusCodeCallback statusCodeListener = null;
  public static ErrorCodeCallback errorCodeListener = null;
  public static TripleIntCallback tripleIntListener = null;
  public static DismissCallback dismissListener = null;
  public static RefreshCallback refreshListener = null;
  /**
   * Primary and secondary reload slots are separate fields of the same type, so clearing one
   * leaves the other registered.
   */
  public static ReloadCallback primaryReloadListener = null;
  public static ReloadCallback secondaryReloadListener = null;
  /**
   * dispatchEvent maps index 0 to primary, 1 to secondary and 3 to tertiary.
   */
  public static EventCallback primaryEventListener = null;
  public static EventCallback secondaryEventListener = null;
  public static EventCallback tertiaryEventListener = null;
  public static EmptyCallback emptyCallback = null;

  // generic
  public static interface ErrorCallback {
    /**
     * Takes the code and a content string only, with no message code, so it does not follow the
     * (errorCode, messageCode, payload) order used by the result callbacks.
     */
    void onError(int code, String content);
  }

  public static interface ValueCallback {
    void onValue(int errorCode, String messageCode, int value);
  }

  public static interface StringCallback {
    void onString(int errorCode, String messageCode, String string);
  }

  public static interface MessageCallback {
    /**
     * Has the same parameters as SimpleMessageCallback, but the two are distinct types, so an
     * implementation of one cannot be passed where the other is expected.
     */
    void onMessage(int errorCode, String messageCode);
  }

  public static interface SimpleMessageCallback {
    void onSimpleMessage(int errorCode, String messageCode);
  }

  public static interface IdsCallback {
    /**
     * IdsCallback, IdListCallback and LongIdListCallback all deliver a List<Long> after the code
     * and message; only the method name tells them apart.
     */
    void onIds(int errorCode, String messageCode, List<Long> ids);
  }

  public static interface StringListCallback {
    void onStringList(int errorCode, String messageCode, List<String> stringList);
  }

  public static interface StringListWithTimeCallback {
    /**
     * queryTime is passed alongside the list so the receiver learns, in the same call, which query
     * the strings belong to.
     */
    void onStringListWithTime(int errorCode, String messageCode, List<String> stringList, long queryTime);
  }

  public static interface AmountCallback {
    void onAmount(int errorCode, String messageCode, double amount);
  }

  public static interface TimestampCallback {
    /**
     * Timestamp, seconds, time, duration, count and total callbacks all carry a single long; the
     * unit is not fixed by the type, only by the method name.
     */
    void onTimestamp(int errorCode, String messageCode, long timestamp);
  }

  public static interface SecondsCallback {
    void onSeconds(int errorCode, String messageCode, long seconds);
  }

  public static interface TimeCallback {
    void onTime(int errorCode, String messageCode, long time);
  }

  public static interface DurationCallback {
    void onDuration(int errorCode, String messageCode, long duration);
  }

  public static interface CountCallback {
    void onCount(int errorCode, String messageCode, long count);
  }

  public static interface StringLongCallback {
    /**
     * The String and long parameters are named userId and duration, although the interface name
     * only states their types.
     */
    void onStringLong(int errorCode, String messageCode, String userId, long duration);
  }

  public static interface TotalCallback {
    void onTotal(int errorCode, String messageCode, long total);
  }

  public static interface IntResultCallback {
    void onIntResult(int errorCode, String messageCode, int value);
  }

  public static interface StatusCallback {
    public void onStatus(int errorCode, String messageCode);
  }

  public static interface JsonCallback {
    /**
     * Passes the raw JSONObject with the code and no message code, so the receiver does its own
     * field extraction.
     */
    void onJson(int errorCode, JSONObject json);
  }

  // specific
  public static interface UserCallback {
    /**
     * Has the same parameters as UserInfoCallback; the two differ only in name.
     */
    void onUser(int errorCode, String messageCode, UserInfo user);
  }

  public static interface UserInfoCallback {
    void onUserInfo(int errorCode, String messageCode, UserInfo userInfo);
  }

  public static interface UsersCallback {
    void onUsers(int errorCode, String messageCode, List<UserInfo> users);
  }

  public static interface UserListCallback {
    void onUserList(int errorCode, String messageCode, List<UserInfo> users);
  }

  public static interface IdListCallback {
    void onIdList(int errorCode, String messageCode, List<Long> ids);
  }

  public static interface LongIdListCallback {
    void onLongIdList(int errorCode, String messageCode, List<Long> ids);
  }

  public static interface CardListCallback {
    void onCardList(int errorCode, String messageCode, List<CardInfo> cards);
  }

  public static interface CashcouponListCallback {
    /**
     * The paging flag comes before the list here, while VideoPageCallback and MoreVideosCallback
     * put it after, so argument order must be checked per interface.
     */
    void onCashcouponList(int errorCode, String messageCode, boolean isMore, List<Cashcoupon> cashcoupons);
  }

  public static interface ShopCardCallback {
    void onShopCard(int errorCode, String messageCode, ShopCard card);
  }

  public static interface TicketListCallback {
    void onTicketList(int errorCode, String messageCode, List<TicketInfo> tickets);
  }

  public static interface LocationCallback {
    void onLocation(int errorCode, String messageCode, LocationInfo location);
  }

  public static interface BalanceCallback {
    void onBalance(int errorCode, String messageCode, double value);
  }

  public static interface SigninActivityCallback {
    void onSigninActivity(int errorCode, String messageCode, SigninActivityVo activity);
  }

  public static interface WifiCallback {
    void onWifi(int errorCode, String messageCode, QueryWifi info);
  }

  public static interface UserTotalCallback {
    void onUserTotal(int errorCode, String messageCode, UserTotalInfo info);
  }

  public static interface UserPurseCallback {
    void onUserPurse(int errorCode, String messageCode, UserPurse purse);
  }

  public static interface ShopCallback {
    void onShop(int errorCode, String messageCode, ShopInfo shop);
  }

  public static interface ShopListCallback {
    void onShopList(int errorCode, String messageCode, List<ShopInfo> shopList);
  }

  public static interface MenuListCallback {
    void onMenuList(int errorCode, String messageCode, List<MenuInfo> menuInfoList);
  }

  public static interface ItemListCallback {
    void onItemList(int errorCode, String messageCode, List<TreeItem> itemList);
  }

  public static interface AdvertCallback {
    void onAdvert(int errorCode, String messageCode, Advert advert);
  }

  public static interface VideoCallback {
    void onVideo(int errorCode, String messageCode, Video video);
  }

  public static interface AllVideosCallback {
    void onAllVideos(int errorCode, String messageCode, List<Video> videos);
  }

  public static interface VideoPageCallback {
    /**
     * isMore follows the page of videos; a receiver can use it to decide whether to request
     * another page.
     */
    void onVideoPage(int errorCode, String messageCode, List<Video> videoPage, boolean isMore);
  }

  public static interface MoreVideosCallback {
    void onMoreVideos(int errorCode, String messageCode, List<Video> more, boolean isMore);
  }

  public static interface CityCallback {
    void onCity(int errorCode, String messageCode, CityInfo city);
  }

  public static interface CityListCallback {
    void onCityList(int errorCode, String messageCode, List<CityInfo> cityList);
  }

  public static interface LocationDetailCallback {
    /**
     * Latitude comes before longitude. The last flag reports login state together with the
     * position in the same call.
     */
    void onLocationDetail(int errorCode, String messageCode, double currentLatitude, double currentLongitude,
        String currentCityName, boolean isLogin);
  }

  public static interface LatLngCallback {
    void onLatLng(int errorCode, String messageCode, double currentLatitude, double currentLongitude);
  }

  public static interface VersionCallback {
    void onVersion(int errorCode, String messageCode, VersionInfo version);
  }

  public static interface CommentListCallback {
    /**
     * pages is an int that arrives after the comment list, in the same call.
     */
    void onCommentList(int errorCode, String messageCode, List<CommentInfo> commentList, int pages);
  }

  public static interface VisitorListCallback {
    void onVisitorList(int errorCode, String messageCode, List<Visitor> summaryList);
  }

  public static interface ChatUserListCallback {
    void onChatUserList(int errorCode, String messageCode, List<ChatUser> chatUsers);
  }

  public static interface NearbyShopListCallback {
    void onNearbyShopList(int errorCode, String messageCode, List<ShopInfo> nearbyShops);
  }

  public static interface ShopListPagingCallback {
    /**
     * hasNext comes before the list, and the list parameter is named nearbyShops even though the
     * interface name is more general.
     */
    void onShopListPaging(int errorCode, String messageCode, boolean hasNext, List<ShopInfo> nearbyShops);
  }

  public static interface OrderCallback {
    public void onOrder(int errorCode, String messageCode, OrderInfo resultOrder);
  }

  public static interface OrderListCallback {
    public void onOrderList(int errorCode, String messageCode, List<OrderInfo> resultOrder);
  }

  public static interface RefundListCallback {
    public void onRefundList(int errorCode, String messageCode, List<OrderRefund> resultOrder);
  }

  public static interface AppraiseListCallback {
    /**
     * Delivers two payloads at once, the appraisal list and an AppraiseInfo.Statistics summary,
     * with the list first.
     */
    public void onAppraiseList(int errorCode, String messageCode, List<AppraiseInfo> appraiseList,
        AppraiseInfo.Statistics statistics);
  }

  public static interface GoodsStatisticsCallback {
    /**
     * Statistics come before the goods list, the reverse of AppraiseListCallback's order.
     */
    public void onGoodsStatistics(int errorCode, String messageCode, GoodsInfo.Statistics statistics,
        List<GoodsInfo> goodsList);
  }

  public static interface GoodsListCallback {
    public void onGoodsList(int errorCode, String messageCode, List<GoodsInfo> goodsInfoList);
  }

  public static interface GoodsCallback {
    void onGoods(int errorCode, String messageCode, GoodsInfo goodsInfo);
  }

  public static interface TracesCallback {
    void onTraces(int errorCode, String messageCode, TracesInfo traces);
  }

  public static interface AddressListCallback {
    /**
     * From here the parameters are named code and status instead of errorCode and messageCode;
     * their types and positions are unchanged.
     */
    public void onAddressList(int code, String status, List<AddressInfo> addressList);
  }

  public static interface WalletListCallback {
    public void onWalletList(int code, String status, List<WalletInfo> info);
  }

  public static interface AppointmentCallback {
    public void onAppointment(int code, String status, AppointmentInfo appointment);
  }

  public static interface AppointmentDetailCallback {
    public void onAppointmentDetail(int code, String status, AppointmentInfo appointment);
  }

  public static interface AppointmentHistoryCallback {
    public void onAppointmentHistory(int code, String status, List<AppointmentInfo> appointmentList);
  }

  public static interface PendingAppointmentsCallback {
    public void onPendingAppointments(int code, String status, List<AppointmentInfo> appointmentList);
  }

  public static interface AppointmentUpdateCallback {
    public void onAppointmentUpdate(int code, String status, AppointmentInfo appointment);
  }

  public static interface AppointmentListCallback {
    /**
     * hasNext follows the list here, unlike TouchListCallback and ShopListPagingCallback, where it
     * precedes it.
     */
    public void onAppointmentList(int code, String status, List<AppointmentInfo> appointmentList, boolean hasNext);
  }

  public static interface WaveCodeCallback {
    public void onWaveCode(int code, String status, WaveCodeInfo waveCodeInfo);
  }

  public static interface MyTicketListCallback {
    public void onMyTicketList(int code, String status, List<MyTicketInfo> orderList);
  }

  public static interface SecretKeyCallback {
    public void onSecretKey(int code, String status, SecretKeyInfo secretKeyInfo);
  }

  public static interface TouchListCallback {
    void onTouchList(int errorCode, String messageCode, boolean hasNext, List<Touch> contacts);
  }

  /**
   * Does nothing when no refresh listener is registered, so calling it before registration is
   * harmless and the call is not queued.
   */
  public static void notifyRefresh() {
    if (refreshListener != null)
      refreshListener.onRefresh();
  }

  /**
   * Index 2 and any value not listed fall through the switch without calling anything, for example
   * dispatchEvent(2) is a no-op.
   */
  public static void dispatchEvent(int target) {
    switch (target) {
      case 0:
        if (primaryEventListener != null)
          primaryEventListener.onEvent();
        break;
      case 1:
        if (secondaryEventListener != null)
          secondaryEventListener.onEvent();
        break;
      case 3:
        if (tertiaryEventListener != null)
          tertiaryEventListener.onEvent();
        break;
    }
  }
}
