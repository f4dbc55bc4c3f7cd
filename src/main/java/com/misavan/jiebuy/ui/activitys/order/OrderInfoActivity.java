/*
 * Shows one order's details and lets the buyer act on it. init reads the order id from the
 * launching intent. On each resume, unless a click cleared refreshOnResume, loadOrder fetches the
 * OrderInfo through OrderRequests, and bindOrder fills the views. bindOrder also picks the visible
 * action buttons from the order status, delivery way, refund state and evaluation state. Clicks
 * either open other screens with the order's extras or, after a confirmation dialog, send a
 * request whose reply reaches the shared handler, which closes the loading dialog and then
 * finishes or reloads. orderInfo and shopInfo stay null until the first load succeeds, and most
 * click paths read them.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.ui.easeui.ChatIdUtils;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.adapter.order.ProductAdapter;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.order.traces.OrderTracesAcitivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.travel.TravelFragmentActivity;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.slowjournalism.R;

import java.util.List;

public class OrderInfoActivity extends BaseActivity{

	private ListView orderListView;
	private ProductAdapter productAdapter;
	private TextView orderIdView;//订单编号
	private TextView cartNumberView;
	private TextView cartMoneyView;
	private TextView totalMoneyView;
	private TextView favorableMoneyView;
	private TextView payMoneyView;
	
	private TextView shopNameView;//订单和店铺信息
	private TextView usernameView;
	private TextView phoneView;
	private TextView addressView;
	private TextView remarkView;
	private TextView compNameView;
	private TextView billView;
	private ImageView billCopyView;
	private TextView carMoneyView;
	private TextView createTimeView;//下单时间
	private TextView payTimeView;//付款时间
	private TextView arrivedCodeView;//到店消费码
    private TextView undisMoneyView;

    /**
     * Sends every order request; load replies go to a per-call Handler in loadOrder, action
     * replies to the shared handler field.
     */
    private OrderRequests orderPresenter = new OrderRequests();
    public Button refundButton, receiveButton, appraiseButton, delButton, closeButton, payButton, shopUserButton;
    
    
    /**
     * Holds the loading dialog currently shown, if any; dismissProgress closes it and nulls the
     * field, so the success and error paths can both call it safely.
     */
    private LoadingDialog progressHelper;
    
    /**
     * Stays -1 when the intent carries no "orderId" extra; loadOrder, openPay and openQrcode all
     * send this value rather than the id inside orderInfo.
     */
    private long orderId = -1;
    private DataManager userStore;
    /**
     * Both are replaced on each successful load and read by the click handlers afterwards.
     */
    private OrderInfo orderInfo;
    private ShopInfo shopInfo;
    private LinearLayout receiverLayout;
    private LinearLayout shopInfoLayout;
    private LinearLayout arrivedCodeLayout;
    private LinearLayout carMoneyLayout;
    private LinearLayout undisMoneyLayout;
    private LinearLayout payTimeLayout;

    private RelativeLayout billLayout;
    
    /**
     * Starts true so the first onResume loads the order. onClick resets it to true on every click,
     * and the branches that open the QR code, shop, chat or closed-order refund history set it
     * false, so coming back from those screens skips the reload.
     */
    private boolean refreshOnResume = true;
    /**
     * Receives replies to the close, receive and delete requests. what -1 carries an error text in
     * obj that is shown as a toast. what 0 means success: other screens are told to refresh via
     * ApiCallbacks, then the page finishes when the sender set arg1 to -1, or reloads the order
     * otherwise.
     */
    public Handler handler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
    		case -1:
    			dismissProgress();
    			CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
    			break;
    		case 0:
    			dismissProgress();
    			ApiCallbacks.notifyRefresh();
    			if(msg.arg1 == -1){
    				finish();
    			}else{
    				loadOrder();
    			}
    			break;
    		}
    	};
    };
	
	
	@Override
	protected void init() {
		super.init();
		userStore = new DataManager(getApplicationContext());
		title = getResources().getString(R.string.order_info);
		isShowBack = true;
		// getLongExtra returns -1 when the extra is absent, matching the field's default.
		orderId = getIntent().getLongExtra("orderId", -1);
	}
	
	@Override
	protected void buildListeners() {
		// Reads the views found in buildConvertView, so that method must run first or these calls
		// hit null fields.
		refundButton.setOnClickListener(this);
		receiveButton.setOnClickListener(this);
		appraiseButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		delButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		shopUserButton.setOnClickListener(this);
		
		shopInfoLayout.setOnClickListener(this);
		arrivedCodeLayout.setOnClickListener(this);
		billLayout.setOnClickListener(this);
	}
	
	@Override
	protected void buildData() {}
	
	@Override
	protected void buildConvertView() {
		orderListView = (ListView) findViewById(R.id.list_view);
		// Disabled so product rows don't react to touches; fitListViewHeight later sets the list's
		// full height instead.
		orderListView.setEnabled(false);
		cartNumberView = (TextView) findViewById(R.id.tv_cart_number);
		cartMoneyView = (TextView) findViewById(R.id.tv_cart_money);
		totalMoneyView = (TextView) findViewById(R.id.tv_order_total_money);
		favorableMoneyView = (TextView) findViewById(R.id.tv_order_favorable_money);
		payMoneyView = (TextView) findViewById(R.id.tv_order_money);
		
		receiverLayout = (LinearLayout) findViewById(R.id.lin_receiver);
		shopInfoLayout = (LinearLayout) findViewById(R.id.ll_shopinfo);
		arrivedCodeLayout = (LinearLayout)findViewById(R.id.ll_arrivedcode);
        undisMoneyLayout = (LinearLayout)findViewById(R.id.ll_order_undis_money);
		payTimeLayout = (LinearLayout) findViewById(R.id.ll_paytime);
		billLayout = (RelativeLayout) findViewById(R.id.rl_bill);
		carMoneyLayout = (LinearLayout) findViewById(R.id.ll_order_car_money);

		billCopyView = (ImageView) findViewById(R.id.iv_bill_copy);

		arrivedCodeView = (TextView)findViewById(R.id.tv_arrivedcode);
		shopNameView = (TextView) findViewById(R.id.tv_shopname);
		usernameView = (TextView) findViewById(R.id.tv_username);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		addressView = (TextView) findViewById(R.id.tv_address);
		remarkView = (TextView) findViewById(R.id.tv_remark);
		carMoneyView = (TextView) findViewById(R.id.tv_order_car_money);
		createTimeView = (TextView) findViewById(R.id.tv_createtime);
		payTimeView = (TextView) findViewById(R.id.tv_paytime);
		orderIdView = (TextView) findViewById(R.id.tv_orderid_orderinfo);
		compNameView = (TextView) findViewById(R.id.tv_compName);
		billView = (TextView) findViewById(R.id.tv_bill);

		undisMoneyView = (TextView)findViewById(R.id.tv_order_undis_money);


		refundButton = (Button) findViewById(R.id.bt_order_refund);
		receiveButton = (Button) findViewById(R.id.bt_order_receive);
		appraiseButton = (Button) findViewById(R.id.bt_order_appraise);
		closeButton = (Button) findViewById(R.id.bt_order_close);
		delButton = (Button) findViewById(R.id.bt_order_del);
		payButton = (Button) findViewById(R.id.bt_order_pay);
		shopUserButton = (Button) findViewById(R.id.bt_order_shopuser);
	}

	/**
	 * Needs orderInfo loaded; bindOrder calls it after the product list is bound.
	 */
	public void bindHeader(){
		orderIdView.setText("订单编号："+orderInfo.getId());
		int productNumber = orderInfo.getProductNumber();
		cartNumberView.setText("共"+productNumber+"件商品  合计：");
		cartMoneyView.setText("￥"+NumberUtils.formatTwoDecimals(orderInfo.getProductTotalMoney()));
	}
	
	private void dismissProgress(){
		if (progressHelper != null) {
			progressHelper.dismiss();
			progressHelper = null;
		}
	}

	private void loadOrder(){
		// A new dialog is created on every load and stored so dismissProgress can close it when
		// the reply arrives.
		progressHelper = new LoadingDialog(OrderInfoActivity.this, "正在获取订单信息");
		long userId = userStore.loadCurrentUser(getApplicationContext()).getId();
		orderPresenter.loadOrderInfo(getApplicationContext(), userId, orderId, new Handler(){
			public void handleMessage(android.os.Message msg) {
                // what 0 carries the order as the serializable "orderInfoBo" in the message data.
                // On what -1, the error text replaces the dialog message and the dialog stays
                // open.
                switch (msg.what){
					case 0:
						dismissProgress();
						orderInfo = (OrderInfo) msg.getData().getSerializable("orderInfoBo");
						shopInfo = orderInfo.getShopInfo();
						bindOrder();
						break;
					case -1:
						progressHelper.setMessage(String.valueOf(msg.obj));
						break;
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_info_lay);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops any pending replies queued on the shared handler so they are not handled after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(refreshOnResume){
			loadOrder();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from openPay; a successful payment closes this page.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK){
			finish();
		}
		//关闭订单页面
		if(requestCode == 9001 && resultCode == 9002){
			setResult(9002);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		refreshOnResume = true;
		switch (v.getId()) {
		case R.id.rl_bill:
			Intent intent = new Intent();
			intent.putExtra("orderInfo", orderInfo);
			startActivity(OrderTracesAcitivity.class, intent);
			break;
		case R.id.ll_arrivedcode:
			refreshOnResume = false;
			openQrcode();
			break;
		case R.id.ll_shopinfo:
			refreshOnResume = false;
			openShop();
			break;
		case R.id.bt_order_refund:
			// 退款
			if(orderInfo.getOrderStatus() == OrderInfo.TRADE_CLOSE || orderInfo.getOrderStatus() == OrderInfo.TRADE_SUCCESS){
				refreshOnResume = false;
				openRefundHistory(orderInfo); // 退款历史
			}else{
				switch (orderInfo.getRefundState()) {
				case 0:
					openRefund(orderInfo);// 退款
					break;
				case 1:
					openRefundHistory(orderInfo); // 退款历史
					break;
				case 2:
					openRefundHistory(orderInfo); // 退款历史
					break;
				case 3:
					openRefund(orderInfo);// 退款
					break;
				case 4:
					openRefund(orderInfo);// 退款
					break;
				}
			}
			break;
		case R.id.bt_order_receive:
			showReceiveDialog(this, orderInfo.getId());
			break;
		case R.id.bt_order_appraise:
			// Only a completed order with evaluation state 2 opens the comment screen, with the
			// order id and trade type; states 0 and 1 are ignored.
			if(orderInfo.getOrderStatus() == OrderInfo.TRADE_SUCCESS){
                switch (orderInfo.getEvaluateState()){
                    case 0:
                    case 1:
                    	break;
					case 2: //可评价
						Intent commentIntent = new Intent();
						commentIntent.putExtra("orderId", orderInfo.getId());
						commentIntent.putExtra("tradeType", orderInfo.getTradeType());
						startActivity(OrderCommentActivity.class, commentIntent);
                    	break;
                }
			}
			break;
		case R.id.bt_order_close:
			showCloseDialog(this, orderInfo.getId());
			break;
		case R.id.bt_order_del:
			showDeleteDialog(this, orderInfo.getId());
			break;
		case R.id.bt_order_pay:
                openPay();
			break;
		case R.id.bt_order_shopuser:
			refreshOnResume = false;
			openShopChat();
			break;
		}
	}
	
	
	/*联系店家*/

	public void openShopChat(){
		// Does nothing until the order has loaded. If the signed-in user owns the shop, their own
		// profile screen opens instead of a chat with themselves; otherwise the chat id is
		// ChatIdUtils.PREFIX followed by the shop user id.
		if(shopInfo != null){
			if(userStore.loadCurrentUser(getApplicationContext()).getId() == shopInfo.getShopUserId()){
				startActivity(NewUserInfoActivity.class);
			}else{
				Intent intent = new Intent();
				intent.putExtra("userId", ChatIdUtils.PREFIX+shopInfo.getShopUserId());
				intent.putExtra("id", String.valueOf(shopInfo.getShopUserId()));
				intent.putExtra("name", shopInfo.getShopName());
				intent.putExtra("headIndex", shopInfo.getShopLog());
				intent.setClass(this, OfficialChatActivity.class);
				startActivity(intent);
			}
		}
	}
	
	
	/*查看店家*/
	
	public void openShop(){
		if(orderInfo != null && shopInfo != null){
			Intent intent = new Intent();
			intent.putExtra("shopId", shopInfo.getId());

			// Trade type 7 opens TravelFragmentActivity; every other type opens
			// ShopFragmentActivity, both given the shop id.
			if (orderInfo.getTradeType() == 7){
				startActivity(TravelFragmentActivity.class, intent);
			}else{
				startActivity(ShopFragmentActivity.class, intent);
			}
			
		}
	}
	

	/*跳转到退款页面*/
	
	private void openRefund(OrderInfo orderInfo){
		// Passes the refund state, order status, paid amount and delivery way along with the id,
		// so the refund screen needs no fetch of its own to start.
		Intent intent = new Intent();
		intent.putExtra("orderId", orderInfo.getId());
		intent.putExtra("refundState", orderInfo.getRefundState());
		intent.putExtra("status", orderInfo.getOrderStatus());
		intent.putExtra("money", orderInfo.getPayMoney());
		intent.putExtra("way", orderInfo.getWay());
		startActivity(OrderRefundActivity.class, intent);
	}
	
	
	/*退款历史*/
	
	public void openRefundHistory(OrderInfo orderInfo){
		Intent intent = new Intent();
		// Reads the id from the field, not the parameter; both hold the same order when called
		// from onClick.
		intent.putExtra("orderId", this.orderInfo.getId());
		startActivity(OrderRefundHistoryActivity.class, intent);
	}
	
	/**
	 * States 0, 3 and 4 show an apply-again style label and 1 and 2 a view label, mirroring the
	 * refund branch in onClick. Any other value leaves the button's visibility and text untouched,
	 * so callers hide it beforehand.
	 */
	private void updateRefundButton(int refundState, Button button){
		switch(refundState){
		case 0:
			button.setText("申请退款");
			button.setVisibility(View.VISIBLE);
			break;
		case 1:
			button.setText("查看退款");
			button.setVisibility(View.VISIBLE);
			break;
		case 2:
			button.setText("查看退款");
			button.setVisibility(View.VISIBLE);
			break;
		case 3:
			button.setText("再次退款");
			button.setVisibility(View.VISIBLE);
			break;
		case 4:
			button.setText("再次退款");
			button.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/*根据orderInfo绑定各个控件*/
	
	private void bindOrder(){
		// Both are reset to hidden first because this runs on every reload and a previous binding
		// may have shown them.
		billLayout.setVisibility(View.GONE);
		carMoneyLayout.setVisibility(View.GONE);
		// Way 1 shows the in-store consumption code; any other way is treated as delivery and
		// needs a receiver address.
		if(orderInfo.getWay() == 1){//到店
			arrivedCodeLayout.setVisibility(View.VISIBLE);
			if(orderInfo.getOrderStatus() == OrderInfo.WAIT_CONSUMPTION){
				if(!CommonUtils.isEmpty(orderInfo.getTheCode())){
				    String theCode = orderInfo.getTheCode();
				    // Inserts a space after each run of four digits that is not at the end, e.g.
				    // "123456789012" becomes "1234 5678 9012" and "1234567890" becomes "1234 5678
				    // 90".
				    theCode = theCode.replaceAll("\\d{4}(?!$)", "$0 ");
					arrivedCodeView.setText(theCode);
				}
			}else{
				arrivedCodeLayout.setVisibility(View.GONE);
			}
			receiverLayout.setVisibility(View.GONE);
		}else{//快递
			AddressInfo addressInfo = orderInfo.getAddressInfo();
			// A delivery order without an address is not displayed at all: the page closes and
			// nothing below is bound.
			if(addressInfo == null){
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "收货地址不能为空");
				dismissProgress();
				finish();
				return;
			}
			addressView.setText(addressInfo.getAddrStreet());
			phoneView.setText(addressInfo.getAddrMobile());
			usernameView.setText(addressInfo.getAddrConsignee());
			
			arrivedCodeLayout.setVisibility(View.GONE);
			receiverLayout.setVisibility(View.VISIBLE);
			
			// 待付款或者待发货不显示物流信息
			if (orderInfo.getOrderStatus() == OrderInfo.WAIT_PAY || orderInfo.getOrderStatus() == OrderInfo.WAIT_SELLER_CONFIRM) {
				billLayout.setVisibility(View.GONE);
			} else {
				billLayout.setVisibility(View.VISIBLE);
				billView.setText(orderInfo.getBill());
				compNameView.setText(orderInfo.getCompName());
			}
			carMoneyLayout.setVisibility(View.VISIBLE);
			carMoneyView.setText("+￥"+NumberUtils.formatTwoDecimals(orderInfo.getCar()));
			// An empty bill or "0" means no waybill; otherwise the block is shown and its copy
			// icon copies the displayed number to the clipboard.
			if(!CommonUtils.isEmpty(orderInfo.getBill()) && !orderInfo.getBill().equals("0")){
				billLayout.setVisibility(View.VISIBLE);
				compNameView.setText(orderInfo.getCompName());
				billView.setText(orderInfo.getBill()+"");//运单编号
				billCopyView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						//复制到剪贴板上
						ClipboardManager cmb = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(billView.getText()+"");
                		CommonUtils.showToastIfNotEmpty(getApplicationContext(), "已成功复制运单编号");
					}
				});
			}
		}
		
		// Reads the shop through orderInfo rather than the shopInfo field; both come from the same
		// object after loadOrder.
		shopNameView.setText(orderInfo.getShopInfo().getShopName());//店铺名称
		shopInfoLayout.setVisibility(View.VISIBLE);
		String remark = "给商家留言：无";
		if(!CommonUtils.isEmpty(orderInfo.getRemark())){
			remark = "给商家留言：" + orderInfo.getRemark();
		}
		
		// 付款时间
		String payTime = "";
		try{
			// The pay time is a millisecond timestamp held as a string. Empty or "0" means unpaid.
			// If parsing fails the exception is swallowed, payTime stays empty and the label shows
			// no time.
			if(!CommonUtils.isEmpty(orderInfo.getPayTiem()) && !"0".equals(orderInfo.getPayTiem())){
				payTime = DateUtils.formatMillis(Long.parseLong(orderInfo.getPayTiem()),"yyyy-MM-dd HH:mm:ss");
				payTimeLayout.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){}

		createTimeView.setText("下单时间："+DateUtils.formatMillis(orderInfo.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
		payTimeView.setText("付款时间："+payTime);
		remarkView.setText(remark);//给商家留言
		// All six action buttons are hidden before the status chain re-shows the ones that apply,
		// so a reload after a status change drops stale buttons. The shop-user button is not
		// touched here.
		refundButton.setVisibility(View.GONE);
		receiveButton.setVisibility(View.GONE);
		appraiseButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		delButton.setVisibility(View.GONE);
		payButton.setVisibility(View.GONE);
		// Awaiting payment shows close and pay. Awaiting shipment, delivery or consumption shows
		// the refund button by refund state, plus receive while awaiting delivery. Completed shows
		// delete, plus appraise when evaluation state is 2. Closed shows delete. Completed and
		// closed orders also show a view-refund button when the refund state is above 0.
		if(orderInfo.getOrderStatus() == OrderInfo.WAIT_PAY){ //待付款
			closeButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
		}else if(orderInfo.getOrderStatus() == OrderInfo.WAIT_SELLER_CONFIRM){ //待发货
			updateRefundButton(orderInfo.getRefundState(), refundButton);
		}else if(orderInfo.getOrderStatus() == OrderInfo.WAIT_BUYER_CONFIRM){  //待收货
			receiveButton.setVisibility(View.VISIBLE);
			updateRefundButton(orderInfo.getRefundState(), refundButton);
		}else if(orderInfo.getOrderStatus() == OrderInfo.WAIT_CONSUMPTION){ //待配送
			updateRefundButton(orderInfo.getRefundState(), refundButton);
		}else if(orderInfo.getOrderStatus() == OrderInfo.TRADE_SUCCESS){ //已完结
			// 可评价
			if(orderInfo.getEvaluateState() == 2){
				appraiseButton.setVisibility(View.VISIBLE);
				delButton.setVisibility(View.VISIBLE);
			}else{
				delButton.setVisibility(View.VISIBLE);
			}
			if(orderInfo.getRefundState() > 0){
				refundButton.setText("查看退款");
				refundButton.setVisibility(View.VISIBLE);
			}
		}else if(orderInfo.getOrderStatus() == OrderInfo.TRADE_CLOSE){//关闭
			delButton.setVisibility(View.VISIBLE);
			if(orderInfo.getRefundState() > 0){
				refundButton.setText("查看退款");
				refundButton.setVisibility(View.VISIBLE);
			}
		}

		// Only trade type 6 shows this extra amount row.
		if (orderInfo.getTradeType() == 6){
			undisMoneyLayout.setVisibility(View.VISIBLE);
			undisMoneyView.setText("￥"+NumberUtils.formatTwoDecimals(orderInfo.getUndisMoney()));
		}
		
		List<Product> products = orderInfo.getProducts();
		// Trade type 7 products show the shop's logo instead of their own, so each product's logo
		// is overwritten before the adapter is built.
		if (orderInfo.getTradeType() == 7){
			for (int i = 0; i < products.size(); i++) {
				products.get(i).setLogo(CommonUtils.toSafeString(Long.valueOf(orderInfo.getShopInfo().getLogo())));
			}
		}
		productAdapter = new ProductAdapter(this, products);
		orderListView.setAdapter(productAdapter);
		// Must come after setAdapter, since it measures the rows the adapter produces.
		fitListViewHeight(orderListView);
		
		bindHeader();
		
		totalMoneyView.setText("￥"+NumberUtils.formatTwoDecimals(orderInfo.getTotalMoney()));
		
		// The discount is derived as total plus shipping minus the amount paid, e.g. total 100,
		// shipping 10 and paid 95 gives "-￥" followed by 15 formatted through NumberUtils.
		favorableMoneyView.setText("-￥"+NumberUtils.formatTwoDecimals(orderInfo.getTotalMoney()+orderInfo.getCar()-orderInfo.getPayMoney()));
        payMoneyView.setText("￥"+NumberUtils.formatTwoDecimals(orderInfo.getPayMoney()));

	}

	public void showDeleteDialog(Context mContext, final long orderId){
		final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
		dialog.setMessage(mContext.getString(R.string.order_del_is));
		dialog.setButton(R.id.submit_butt,  mContext.getString(com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Storing the dialog lets the shared handler's dismissProgress close it when the
				// reply arrives.
				progressHelper = new LoadingDialog(OrderInfoActivity.this);
				orderPresenter.refundOrder(handler, mContext, orderId);
			}
		}, 0);
		dialog.setButton(R.id.cancel_butt, mContext.getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 0);
	}

	public void showReceiveDialog(Context mContext, final long orderId){
		final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
		dialog.setMessage(mContext.getString(R.string.order_receipt_is));
		dialog.setButton(R.id.submit_butt,  mContext.getString(com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The reply goes to the shared handler, which on success refreshes other screens
				// and reloads this order unless arg1 is -1.
				progressHelper = new LoadingDialog(OrderInfoActivity.this);
				orderPresenter.confirmReceipt(handler, mContext, orderId);
			}
		}, 0);
		dialog.setButton(R.id.cancel_butt, mContext.getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 0);
	}

	public void showCloseDialog(Context mContext, final long orderId){
		final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
		dialog.setMessage(mContext.getString(R.string.order_close_is));
		dialog.setButton(R.id.submit_butt,  mContext.getString(com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Same flow as the other dialogs: the loading dialog is stored so the shared
				// handler can close it after the close request replies.
				progressHelper = new LoadingDialog(OrderInfoActivity.this);
				orderPresenter.cancelOrder(handler, mContext, orderId);
			}
		}, 0);
		dialog.setButton(R.id.cancel_butt, mContext.getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 0);
	}
	
	private void openPay(){
		Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
        // Request code 0 is what onActivityResult checks to close this page after payment.
        ActivityNavigator.startActivityForResult(this, OrderPayActivity.class, intent, 0);
	}

	/**
	 * 查看二维码
	 */
	public void openQrcode(){
		String theCode = orderInfo.getTheCode();
		// Without a code nothing opens; the QR screen's 9002 result is handled in
		// onActivityResult.
		if(theCode != null && theCode.length() > 0){
			Intent intent = new Intent();
			intent.putExtra("qrcode", theCode);
			intent.putExtra("orderId", orderId);
			startActivityForResult(OrderQrcodeActivity.class, intent, 9001);
		}
	}
	
	/**
	* 动态计算ListView的高度 首先获取ListView对应的Adapter 获取Adapter中的子项View并计算所有子项View的高度总和
	*/
	public void fitListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {   
			return;   
		}  
		
		int totalHeight = 0;   
		int size = listAdapter.getCount();
		for (int i = 0; i < size; i++) {   
			// Each row is inflated fresh and measured with unspecified specs, so the sum is the
			// rows' natural height.
			View listItem = listAdapter.getView(i, null, listView);   
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();   
		// Adds one divider between each pair of rows, e.g. three rows of 100 px with a 2 px
		// divider give 300 + 2 × 2 = 304.
		params.height = totalHeight + (listView.getDividerHeight() * (size - 1));   
		listView.setLayoutParams(params);
	}
}
