/*
 * Shows the details of one wallet record, passed in as the "walletInfo" intent extra. init reads
 * that record and the saved location. buildData shows the signed, coloured amount, then branches
 * on the record's cate. Some branches fill the table rows at once. Others show a loading dialog
 * and request more data; the reply arrives either in resultHandler (refund, sign-in and share
 * lookups) or in an inline handler (order lookup), and that handler adds the rows, builds the
 * table and closes the dialog via dismissLoading. Every branch shares the loadingDialog field.
 */
package com.misavan.jiebuy.ui.activitys.my.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.order.OrderInfoActivity;
import com.misavan.jiebuy.ui.activitys.order.RefundinfoReasonActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

/**
 * 交易明细详情
 */
public class WalletTansDetailsInfoActivity extends BaseActivity {
    /**
     * Record being shown; when the extra is missing it stays null and buildData fills nothing.
     */
    private WalletInfo walletInfo;
    private TextView titleText, moneyText, statusText;
    private OrderRequests orderManager = new OrderRequests();
    private AppointmentService walletManager = new AppointmentService();
    private DataManager userDao;
    /**
     * Holds whichever loading dialog is currently open; dismissLoading closes it and clears the
     * field.
     */
    private LoadingDialog loadingDialog;
    private UITableView tableView;
    private LocationService locationManager = new LocationService();
    /**
     * Both stay 0 when no saved location exists, and the sign-in and share requests are then sent
     * with those zero coordinates.
     */
    private double longitude = 0, latitude = 0;

    /**
     * 访问页面
     */
    private void openOrderInfo(long orderId) {
        Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        // Sends only the order id as the "orderId" extra, for OrderInfoActivity to load the order
        // itself.
        ActivityNavigator.startActivityWithIntent(this, OrderInfoActivity.class, intent);
    }

    /**
     * 处理消息数据
     */
    private Handler resultHandler = new Handler() {
        // Receives replies from the refund, sign-in and share requests started in buildData and
        // branches on msg.what.
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            switch (what) {
                // These result codes are handled as failures: the dialog closes, the message in
                // msg.obj is shown as a toast, and the screen finishes.
                case -1:
                case 1000003:
                case 2000011:
                    dismissLoading();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    finish();
                    break;
                // Sign-in reply: an empty or missing sponsor is shown as a blank row, and the time
                // comes from the wallet record rather than from the reply.
                case 0:
                    dismissLoading();
                    AppointmentInfo appointmentInfo = (AppointmentInfo) msg.obj;
                    titleText.setText(appointmentInfo.getTitle());
                    String sponsor = !CommonUtils.isEmpty(appointmentInfo.getSponsor()) ? appointmentInfo.getSponsor() : "" ;
                    tableView.addItem("赞助商",sponsor,false);
                    tableView.addItem("签到时间",DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"),false);
                    tableView.build();
                    break;
                case 1000002:
                    // The refunds arrive as a serializable list under "datalist"; the loop keeps
                    // the first entry whose state is 2 and stops there.
                    List<OrderRefund> refundInfos = (List<OrderRefund>) msg.getData().getSerializable("datalist");
                    OrderRefund refund2 = null;
                    for (int i = 0; i < refundInfos.size(); i++) {
                        OrderRefund item = refundInfos.get(i);
                        if (item.getRefundInfoState() == 2) {
                            refund2 = item;
                            break;
                        }
                    }
                    if (refund2 != null) {
                        dismissLoading();
                        titleText.setText(refund2.getShopName());
                        tableView.addItem("退款方式", "示例钱包", false);
                        tableView.addItem("退款时间", DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"), false);
                        if (refund2.getRefundInfoType() == 1) {
                            tableView.addItem("退款类型", "我要退款（无需退货）", false);
                        } else if (refund2.getRefundInfoType() == 2) {
                            tableView.addItem("退款类型", "我要退货", false);
                        } else {
                            tableView.addItem("退款类型", "未知", false);
                        }
                        String reason = "";
                        try {
                            // Reason codes are 1-based, so reason 1 reads REASONS.get(0); an index
                            // out of range, or any other failure here, is caught and leaves the
                            // row empty.
                            reason = RefundinfoReasonActivity.REASONS.get(refund2.getRefundInfoReason() - 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        tableView.addItem("退款原因", reason, false);
                        // Only this last row is marked clickable (true).
                        tableView.addItem("订单详情", "", true);
                        tableView.build();
                        tableView.setClickListener(new UITableView.OnItemClickListener() {

                            @Override
                            public void onItemClick(int index) {
                                // The click index is ignored; the listener always opens the order
                                // from the wallet record.
                                openOrderInfo(walletInfo.getOrderId());
                            }
                        });

                    } else {
                        // When no refund has state 2, the title falls back to the record's name,
                        // the type and reason rows stay empty, and no click listener is set.
                        dismissLoading();
                        titleText.setText(walletInfo.getName());

                        tableView.addItem("退款方式", "示例钱包", false);
                        tableView.addItem("退款时间", DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"), false);
                        tableView.addItem("退款类型", "", false);
                        tableView.addItem("退款原因", "", false);
                        tableView.addItem("订单详情", "", false);
                        tableView.build();
                    }
                    break;
                case 2000012:
                    dismissLoading();
                    // Share reply: the title, the sponsor (taken from the shop name) and the
                    // address come from the reply, and empty values become blank rows.
                    AppointmentInfo appointmentInfo1 = (AppointmentInfo) msg.obj;
                    titleText.setText(appointmentInfo1.getShopShAcInTitle());
                    String sponsor1 = !CommonUtils.isEmpty(appointmentInfo1.getShopName()) ? appointmentInfo1.getShopName() : "" ;
                    tableView.addItem("赞助商",sponsor1,false);
                    tableView.addItem("分享时间",DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"),false);
                    String address = !CommonUtils.isEmpty(appointmentInfo1.getAddress()) ? appointmentInfo1.getAddress() : "" ;
                    tableView.addItem("商家位置",address,false);
                    tableView.build();
                    break;
                default:
                    break;
            }

        }

        ;
    };

    /**
     * 获取支付类型
     */
    private String getPayTypeName(int theType) {
        // Type 1 and type 2 get their own labels; every other value, including 0, falls back to
        // the wallet label.
        if (theType == 1) {
            return "微信";
        } else if (theType == 2) {
            return "支付宝";
        } else {
            return "钱包";
        }
    }

    /**
     * 关闭加载loading
     */
    private void dismissLoading() {
        // Clearing the field makes a second call do nothing, so both failure and success paths can
        // call this freely.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void buildConvertView() {
        titleText = (TextView) findViewById(R.id.tv_name);
        moneyText = (TextView) findViewById(R.id.tv_money);
        statusText = (TextView) findViewById(R.id.tv_success);
        tableView = (UITableView) findViewById(R.id.uitableview1);
        // The detail type is set before any rows are added by buildData or the handlers.
        tableView.setType(UITableView.TYPE_DETAIL);
    }

    @Override
    protected void buildData() {
        if (walletInfo != null) {
            // Only inout 1 counts as money coming in (green, "+"); any other value is shown as
            // outgoing (orange, "-") with the same two-decimal amount.
            if (walletInfo.getInout() == 1) {
                moneyText.setTextColor(getResources().getColor(R.color.green_3fc0));
                moneyText.setText("+" + NumberUtils.formatTwoDecimals(walletInfo.getMoney()));
            } else {
                moneyText.setTextColor(getResources().getColor(R.color.orange_ff));
                moneyText.setText("-" + NumberUtils.formatTwoDecimals(walletInfo.getMoney()));
            }
            // The cate value picks the layout: 1 order, 2 recharge, 3 refund, 4 withdrawal, 5
            // transfer in, 6 sign-in, 7 share; any other value shows only the amount.
            switch (walletInfo.getCate()) {
                case 1:
                    statusText.setText("交易成功");
                    // This dialog is closed in the inline handler below once the order arrives.
                    loadingDialog = new LoadingDialog(this, "正在获取订单信息");
                    // Relies on init having created userDao and on a user being logged in.
                    long userId = userDao.loadCurrentUser(getApplicationContext()).getId();
                    orderManager.loadOrderInfo(getApplicationContext(), userId, walletInfo.getOrderId(),
                            new Handler() {
                                public void handleMessage(android.os.Message msg) {

                                    int what = msg.what;
                                    if (what == 0) {
                                        dismissLoading();

                                        // The order comes back as a serializable under
                                        // "orderInfoBo", and its shop info supplies the merchant
                                        // name.
                                        OrderInfo orderInfoBo = (OrderInfo) msg.getData().getSerializable(
                                                "orderInfoBo");
                                        ShopInfo merchantInfo = orderInfoBo.getShopInfo();
                                        if (orderInfoBo.getTradeType() == 6) {// 快捷买单
                                            setTopTitle("快捷买单");
                                            titleText.setText("快捷买单");
                                            tableView.addItem("付款方式", getPayTypeName(walletInfo.getType()), false);
                                            tableView.addItem("付款时间", DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"), false);
                                            tableView.addItem("商家", merchantInfo.getShopName(), false);
                                            tableView.addItem("订单详情", "", true);
                                            tableView.build();

                                        } else {
                                            setTopTitle("订单详情");
                                            titleText.setText(merchantInfo.getShopName());
                                            tableView.addItem("付款方式", getPayTypeName(walletInfo.getType()), false);
                                            tableView.addItem("付款时间", DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"), false);
                                            tableView.addItem("订单号", "" + orderInfoBo.getId(), false);
                                            // The pickup code row appears only when way is 1 and a
                                            // code is present.
                                            if (orderInfoBo.getWay() == 1 && !CommonUtils.isEmpty(orderInfoBo.getTheCode())) {
                                                tableView.addItem("提货码", orderInfoBo.getTheCode(), false);
                                            }
                                            tableView.addItem("订单详情", "", true);
                                            tableView.build();
                                        }
                                        // Set for both trade types; the index is ignored, so a
                                        // click always opens the record's order.
                                        tableView.setClickListener(new UITableView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(int index) {
                                                openOrderInfo(walletInfo.getOrderId());
                                            }
                                        });
                                    } else if (what == -1) {
                                        CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                                        finish();
                                    }
                                }

                                ;
                            });
                    break;
                case 2:
                    setTopTitle("充值");
                    titleText.setText("钱包充值");
                    statusText.setText("充值成功");
                    tableView.addItem("付款方式", getPayTypeName(walletInfo.getType()), false);
                    tableView.addItem("付款时间", DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"), false);
                    tableView.build();
                    break;
                case 3:
                    setTopTitle("退款详情");
                    titleText.setText(walletInfo.getName());
                    statusText.setText("退款成功");
                    loadingDialog = new LoadingDialog(this, "正在获取退款信息");
                    // The refund rows are added later, in resultHandler's refund case, which
                    // closes this dialog only when it finds a refund with state 2 or takes the
                    // fallback path.
                    orderManager.loadRefunds(resultHandler, getApplicationContext(), walletInfo.getOrderId());
                    break;
                case 4:
                    setTopTitle("提现");
                    titleText.setText(walletInfo.getName());
                    statusText.setText("提现成功");
                    tableView.addItem("提现时间", DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"), false);
                    tableView.build();
                    break;
                case 5:
                    setTopTitle("转入");
                    titleText.setText(walletInfo.getName());
                    statusText.setText("转入成功");
                    tableView.addItem("转入时间", DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"), false);
                    tableView.build();
                    break;
                case 6://签到
                    setTopTitle("签到详情");
                    titleText.setText(walletInfo.getName());
                    statusText.setText("签到奖励");
                    // A positive sign id triggers a lookup answered in resultHandler; otherwise
                    // placeholder rows with an empty sponsor are built at once.
                    if(walletInfo.getSignId()>0){
                        loadingDialog = new LoadingDialog(this, "正在获取签到信息");
                        walletManager.signInAppointment(resultHandler, getApplicationContext(), 0, walletInfo.getSignId(), latitude, longitude);
                    }else{
                        tableView.addItem("赞助商","",false);
                        tableView.addItem("签到时间",DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"),false);
                        tableView.build();
                    }

                    break;
                case 7://分享
                    setTopTitle("分享详情");
                    titleText.setText(walletInfo.getName());
                    statusText.setText("分享奖励");
                    // Like sign-in: a positive share id is looked up with the saved coordinates,
                    // otherwise the sponsor and location rows are left blank.
                    if(walletInfo.getShareId()>0){
                         loadingDialog = new LoadingDialog(this, "正在获取分享信息");
                        walletManager.joinAppointment(resultHandler, getApplicationContext(), walletInfo.getShareId(),latitude,longitude);
                    }else{
                        tableView.addItem("赞助商","",false);
                        tableView.addItem("分享时间",DateUtils.formatDate(walletInfo.getCreatetime(), "yyyy-MM-dd HH:mm:ss"),false);
                        tableView.addItem("商家位置","",false);
                        tableView.build();
                    }

                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void buildListeners() {

    }

    @Override
    public void init() {
        super.init();
        title = "交易明细";
        userDao = new DataManager(getApplicationContext());
        // Callers must put a serializable WalletInfo under "walletInfo"; without it the screen
        // shows no details.
        walletInfo = (WalletInfo) getIntent().getSerializableExtra("walletInfo");
        // Coordinates are copied only when a location has been saved; otherwise both stay 0.
        LocationInfo lInfo = locationManager.getSavedLocation(getApplicationContext());
        if (lInfo != null) {
            longitude = lInfo.getLongitude();
            latitude = lInfo.getLatitude();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_wallettans_details_info);
    }

}
