/*
 * Shows one conversation's system messages as a paged list that is read from local storage and
 * turns taps into navigation. Arguments set by newInstance are read back in init, together with
 * the saved location. loadData queries the messages page by page into messageHandler. Depending on
 * the message type, a tap opens an order, asks for appointment details, opens a share page or
 * opens the message's link. Network replies for appointments and shops come back on handler, which
 * starts the matching screen or shows an error. Every reply path, and onDestroy, dismisses the
 * pending loading dialog through sendCacheRequest.
 */
package com.misavan.jiebuy.ui.activitys.sysmessage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.service.SysMessageDbService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.appointment.details.ShareAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.order.OrderInfoActivity;
import com.misavan.jiebuy.ui.activitys.web.ShareWebViewActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.adapter2.SysMessageAdapter;
import com.misavan.jiebuy.ui.adapter2.SysMessageCommendAdapter;
import com.misavan.jiebuy.ui.adapter2.SysMessageGroupAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class SysMessageListFragment extends CachedRefreshListFragment<SysMessage> {
    private SysMessageDbService sysMessageService = new SysMessageDbService();

    private DataManager dataManager;

    private long userId = 0;
    private long messageType = 0;

    private AppointmentService activityService = new AppointmentService();

    private ShopBusiness shopService = new ShopBusiness();

    private LoadingDialog loadingDialog;

    private LocationService locationService = new LocationService();

    /**
     * latitude and longitude stay 0 until init copies the saved location into them; shop detail
     * requests send these values.
     */
    private double latitude = 0;

    private double longitude = 0;

    /**
     * A positive value makes buildConvertData request that shop's detail as soon as the list is
     * built.
     */
    private long shopId = 0;

    /**
     * The keys written here are exactly the ones init reads, so renaming one side breaks the
     * other.
     */
    public static SysMessageListFragment newInstance(long userId, long messageType, long shopId) {
        SysMessageListFragment sysMessageListFragment = new SysMessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ucId", userId);
        bundle.putLong("type", messageType);
        bundle.putLong("shopId", shopId);
        sysMessageListFragment.setArguments(bundle);
        return sysMessageListFragment;
    }

    /**
     * The local row is deleted first, then messageHandler is sent 1000007, and last the store is
     * notified with the current user's id and this conversation id.
     */
    private void deleteMessage(long messageId) {
        this.sysMessageService.deleteByUser(getApplicationContext(), messageId);
        messageHandler.sendEmptyMessage(1000007);
        this.sysMessageService.notifyMessage(getApplicationContext(), this.dataManager.loadCurrentUser(this.getApplicationContext()).getId(), userId);
    }

    /**
     * This only dismisses and drops the held loading dialog; it does nothing when none is held, so
     * every reply path can call it unconditionally.
     */
    private void sendCacheRequest() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Type 70 gets the grouped adapter, whose shop clicks show a loading dialog and request shop
     * detail with the values saved in init. The reply goes to handler, where case 2000007 opens
     * the shop page. Every other type uses the plain adapter.
     */
    @Override
    protected BaseItemAdapter<SysMessage> createAdapter() {

        if (messageType == 70) {
            return new SysMessageGroupAdapter(getFragmentActivity(), new SysMessageCommendAdapter.ShopClickListener() {
                @Override
                public void onShopClick(long shopId) {
                    loadingDialog = new LoadingDialog(getFragmentActivity(), "");
                    shopService.loadShopDetail(handler, getApplicationContext(), shopId, latitude, longitude);
                }
            });
        } else {
            return new SysMessageAdapter(getFragmentActivity());
        }
    }

    // 删除消息
    public void confirmDelete(final long msgId) {
        final CustomAlertDialog dialog = new CustomAlertDialog(getFragmentActivity());
        dialog.setMessage(getApplicationContext().getString(R.string.is_delete_sysmsg));
        dialog.setButton(R.id.submit_butt, getApplicationContext().getString(com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (msgId > 0) {
                    deleteMessage(msgId);
                }
            }
        }, 0);

        dialog.setButton(R.id.cancel_butt, getApplicationContext().getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, 0);
    }

    /**
     * Types 20, 30 and 60 with a positive id navigate and return early. Any other type, or one of
     * those with id 0 or below, falls through to the link check below.
     */
    @Override
    protected void onListItemClick(Object obj) {
        SysMessage sysMessage = (SysMessage) obj;
        if (sysMessage != null) {
            if (sysMessage.getType() == 20) {
                if (sysMessage.getId() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("orderId", sysMessage.getId());

                    ActivityNavigator.startActivityWithIntent(this.getFragmentActivity(), OrderInfoActivity.class, intent);
                    return;
                }
            } else if (sysMessage.getType() == 30) {
                if (sysMessage.getId() > 0) {
                    // This dialog stays up until handler receives the reply, case 0 or -1, and
                    // calls sendCacheRequest.
                    loadingDialog = new LoadingDialog(this.getFragmentActivity(), "正在获取活动信息");
                    // The location is read again at click time, not taken from the values cached
                    // in init.
                    LocationInfo locationInfo = locationService.getSavedLocation(getApplicationContext());
                    double lon = locationInfo.getLongitude();
                    double lat = locationInfo.getLatitude();
                    // 重定向到活动详情
                    activityService.loadAppointmentDetailByLocation(handler, getApplicationContext(), (sysMessage.getId()), lat, lon);
                    return;
                }

            } else if (sysMessage.getType() == 60) {
                if (sysMessage.getId() > 0) {

                    AppointmentInfo appointmentInfo = new AppointmentInfo();
                    appointmentInfo.setId(sysMessage.getId());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The page address carries the message id as its query value, and limitShare
                    // is passed to the detail screen.
                    String url = "http://203.0.113.10:8080/app/activityShopDetail.html?shopShAcInId=" + appointmentInfo.getId();
                    bundle.putString("url", url);
                    bundle.putString("title", "活动详情");
                    bundle.putSerializable("appointmentInfo", appointmentInfo);
                    bundle.putBoolean("limitShare", true);
                    intent.putExtras(bundle);

                    ActivityNavigator.startActivityWithIntent(this.getFragmentActivity(), ShareAppoDetailsActivity.class, intent);
                    return;
                }
            }

            // A link is opened only if it is non-null, non-empty and not the excluded index path.
            if (sysMessage.getHref() != null && !sysMessage.getHref().equals("") && !sysMessage.getHref().equals("/web/index.ashx")) {
                Intent intent = new Intent();
                // Example: a link ending in "?{sessionId}" for a session "abc" becomes
                // "?sessionId=abc".
                intent.putExtra("url", sysMessage.getHref().replace("{sessionId}", ("sessionId=" + this.dataManager.loadCurrentUser(this.getApplicationContext()).getSessionId())));
                intent.setClass(getFragmentActivity(), WebViewActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void loadData() {
        // The page number and page size come from the base list class, and results are delivered
        // to messageHandler.
        this.sysMessageService.listLocalMessages(this.getApplicationContext(), this.messageHandler, this.dataManager.loadCurrentUser(this.getApplicationContext()).getId(), userId,
                this.getPageNumber(), this.getPageSize());
    }

    @Override
    protected void onListItemLongClick(Object obj) {
        // Deletion uses the info id, not the id that onListItemClick navigates with.
        confirmDelete(((SysMessage) obj).getInfoId());
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // messageHandler is sent 1000001 before the optional shop request, so the list setup runs
        // even when a shopId was passed.
        this.messageHandler.sendEmptyMessage(1000001);

        if (shopId > 0) {
            shopService.loadShopDetail(handler, getApplicationContext(), shopId, latitude, longitude);
        }
    }

    @Override
    protected void init() {
        super.init();
        this.dataManager = new DataManager(getApplicationContext());
        // userId here is the conversation id from the activity, not the logged-in user, whose id
        // comes from dataManager.
        this.userId = getArguments().getLong("ucId");
        messageType = getArguments().getLong("type");

        shopId = getArguments().getLong("shopId", 0);

        LocationInfo locationInfo = locationService.getSavedLocation(getApplicationContext());
        latitude = locationInfo.getLatitude();
        longitude = locationInfo.getLongitude();
    }

    /**
     * Reply codes: 0 carries an AppointmentInfo, 2000007 carries a ShopInfo, and -1 or 2000008
     * carries an error text. Every case that opens a screen or shows an error first or finally
     * dismisses the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                AppointmentInfo linkInfo = (AppointmentInfo) msg.obj;
                if (linkInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra(AppointmentDetails.EXTRA_APPOINTMENT_INFO, linkInfo);

                    ActivityNavigator.startActivityWithIntent(getFragmentActivity(), AppointmentDetails.class, intent);
                }
                sendCacheRequest();
                break;
            case 2000007: {
                sendCacheRequest();
                ShopInfo shopInfo = ((ShopInfo) msg.obj);
                // The shared address is this page address plus "&isShare=true". The shop name is
                // used as both the title and the share title.
                String shareUrl = "http://203.0.113.10:8080/app/share/shareShop.html?shopId=" + shopInfo.getId() + "&userId=" + dataManager.getCurrentUser().getId();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("url", shareUrl);
                bundle.putString("title", shopInfo.getShopName());
                bundle.putString("shareTitle", shopInfo.getShopName());
                bundle.putString("shareDesc", "这家店很不错哟，一起去吧。(" + shopInfo.getAddress() + ")");
                bundle.putString("shareUrl", shareUrl + "&isShare=true");
                bundle.putString("shareHead", ImageLoaderHelper.buildFileThumbUrl(shopInfo.getLogo()));
                bundle.putBoolean("isSessionId", true);
                bundle.putBoolean("isShare", true);
                intent.putExtras(bundle);

                ActivityNavigator.startActivityWithIntent(getFragmentActivity(), ShareWebViewActivity.class, intent);
                break;
            }
            case -1:
            case 2000008: {
                sendCacheRequest();
                // msg.obj is turned into text with String.valueOf and shown as a toast.
                CommonUtils.showToastIfNotEmpty(getFragmentActivity(), String.valueOf(msg.obj));
                break;
            }
            default:
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending replies are dropped so that none can start an activity after the fragment is
        // gone, and then any open loading dialog is dismissed.
        this.handler.removeCallbacksAndMessages(null);
        sendCacheRequest();
    }

    @Override
    public int onMyCreateView() {
        return R.layout.base_list_lay;
    }
}
