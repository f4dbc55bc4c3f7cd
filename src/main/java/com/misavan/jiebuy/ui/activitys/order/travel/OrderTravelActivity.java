/*
 * Runs the booking screen for a travel product: the user picks a date on a calendar that shows
 * per-day ticket data, sets a quantity, and can toggle a member discount. Each of these changes
 * calls requestCalculate, which asks the server to price the order; the reply arrives on the
 * handler, which refreshes the price texts and sets priceCalculated. submitOrder only proceeds
 * once a date is chosen and a price has arrived. It then submits payment for the order, opens the
 * pay screen with request code 0, and closes itself when that screen returns RESULT_OK. The
 * selected date, the quantity, the member flag and the last coupon amount are shared state between
 * the listeners, the handler and the submit step.
 */
package com.misavan.jiebuy.ui.activitys.order.travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.model.DetailInfo;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.TicketInfoDate;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.calendar.KCalendar;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.order.OrderPayActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderTravelActivity extends BaseActivity {

	/**
	 * Parses and formats with the device's default time zone, so calendar keys and selectedDate
	 * both mean local midnight of the chosen day.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Button orderButton;// 提交订单
	private KCalendar calendar;
	private boolean useMember = false;
	private CheckBox memberCheckBox;
	private TextView totalMoneyText;// 总计
	private TextView favorableMoneyText;// 优惠
	private TextView orderMoneyText;// 订单金额
	private TextView cashCouponText; // 现金券
	private ImageView addButton; // 增加按钮
	private ImageView minusButton; // 减少按钮
	private TextView goodsNumberText; // 已选择产品的数量
	private TextView cartMoneyText;
	private TextView mustCashCouponText;
	private TextView tvCalendarMonth; // 万年历标题
	private TextView cartNameText; // 购物车里产品名

	private OrderInfo orderInfo;

	/**
	 * Set from each successful price reply and sent as the rate on submit when the member discount
	 * is on.
	 */
	private double cashCouponAmount = 0D; // 可使用的现金券金额
	private LoadingDialog loadingDialog;
	private DetailInfo orderRequest;// 请求参数

	private boolean priceCalculated = false; // 是否已计算价格
	private long prodId;
	private int goodsCount = 1; // 产品数量

	private OrderRequests orderBusiness = new OrderRequests();

	/**
	 * Milliseconds of the chosen day; 0 means no date has been picked, and every check compares
	 * against that value.
	 */
	private long selectedDate; // 已选中的日期

	private String productName; // 产品名称

	// 根据已选日期和数量请求计算价格
	private void requestCalculate() {
		// With no date chosen nothing is requested, and priceCalculated keeps its value.
		if (selectedDate > 0) {
			// Cleared before the request so an order cannot be submitted against an older price
			// while the new one is pending.
			priceCalculated = false;
			orderBusiness.createOrderWithCoupon(getApplicationContext(),
					orderInfo.getId(),
					prodId, goodsCount, selectedDate,
					useMember ? 1 : 2,
					handler);

		}
	}

	// 计算价格请求回调的handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				priceCalculated = true;
				Bundle bundle = msg.getData();
				// The priced order comes in the message's Bundle under "orderInfoBo", not in
				// msg.obj.
				OrderInfo resultOrderInfo = (OrderInfo) bundle
						.getSerializable("orderInfoBo");
				cashCouponAmount = resultOrderInfo.getCanUseCashCoupon();
				refreshPrices(resultOrderInfo);// 重新刷新界面
				break;
			case -1:
				priceCalculated = false;
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), msg.obj.toString());
				break;
			}
		}

	};

	// 根据计算价格结果重新刷新界面数据
	private void refreshPrices(OrderInfo tempOrder) {
		cashCouponText.setText("现金券抵扣 ¥" + NumberUtils.formatTwoDecimals(tempOrder.getCanUseCashCoupon()));
		mustCashCouponText.setText("（最高抵扣¥" + NumberUtils.formatTwoDecimals(tempOrder.getMaxUseCashCoupon()) + "）");
		// The total is payMoney plus totalMoney, and totalMoney is shown as the discount. For
		// example, payMoney 80 and totalMoney 20 display a total of ¥100.00, an order amount of
		// ¥80.00 and a discount of -¥20.00.
		totalMoneyText.setText("￥" + NumberUtils.formatTwoDecimals(tempOrder.getPayMoney() + tempOrder.getTotalMoney()));
		// The cart line copies the total text rather than formatting it again.
		cartMoneyText.setText(totalMoneyText.getText());
		orderMoneyText.setText("￥" + NumberUtils.formatTwoDecimals(tempOrder.getPayMoney()));
		favorableMoneyText.setText("-￥" + NumberUtils.formatTwoDecimals(tempOrder.getTotalMoney()));
	}

	// 提交旅游预订订单
	private void submitOrder() {
		if (selectedDate == 0) { // 未选择日期
			CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请先选择一个日期...");
			return;
		} else if (!priceCalculated) { // 还没计算结果
			CommonUtils.showToastIfNotEmpty(getApplicationContext(), "等待金额计算结果...");
			return;
		}
		loadingDialog = new LoadingDialog(this, "请稍后...");
		orderRequest = new DetailInfo();
		// Status 1 and type 2 are fixed for every submission from this screen, and the address is
		// always null.
		orderRequest.setStatus(1);
		orderRequest.setType(2);
		if (useMember) { // 是否使用会员立减
			orderRequest.setRate(cashCouponAmount); //传递的是使用的现金券数量
		}
		orderRequest.setOwnerId(orderInfo.getId());// 订单ID
		orderRequest.setAddress(null);
		orderBusiness.submitPayment(getApplicationContext(),orderRequest, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On failure the dialog stays open and shows the error text instead of being
				// dismissed.
				if (msg.what == 0) {
					loadingDialog.dismiss();
					gotoPay();
				} else {
					loadingDialog.setMessage(String.valueOf(msg.obj));
				}
			}
		});
	}

	private void gotoPay() {
		Intent intent = new Intent();
		intent.putExtra("orderId", orderRequest.getOwnerId());// 订单ID
		// Request code 0 is the value onActivityResult checks to decide whether to finish.
		this.startActivityForResult(OrderPayActivity.class, intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_travel_lay); // inflate布局
	}

	@Override
	protected void buildConvertView() {
		tvCalendarMonth = (TextView) findViewById(R.id.popupwindow_calendar_month);
		calendar = (KCalendar) findViewById(R.id.popupwindow_calendar);
		cashCouponText = (TextView) findViewById(R.id.tv_cashpoupon);
		mustCashCouponText = (TextView) findViewById(R.id.tv_mustcashpoupon);
		memberCheckBox = (CheckBox) findViewById(R.id.cb_to_menber);
		totalMoneyText = (TextView) findViewById(R.id.tv_order_total_money);
		favorableMoneyText = (TextView) findViewById(R.id.tv_order_favorable_money);
		orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
		orderButton = (Button) findViewById(R.id.bt_order);
		addButton = (ImageView) findViewById(R.id.iv_goods_add);
		minusButton = (ImageView) findViewById(R.id.iv_goods_minus);
		goodsNumberText = (TextView) findViewById(R.id.tv_goods_number);
		cartMoneyText = (TextView) findViewById(R.id.tv_cart_money);
		cartNameText = (TextView) findViewById(R.id.tv_cart_name);

	}

	@Override
	protected void buildData() {
		goodsNumberText.setText("" + goodsCount);
		cartNameText.setText(productName);
		tvCalendarMonth.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		List<TicketInfoDate> ticketInfoDates = orderInfo.getTicketInfoDates();
		for (int i = 0; i < ticketInfoDates.size(); i++) {
			TicketInfoDate ttt = ticketInfoDates.get(i);
			// Each day's ticket data is keyed by its date formatted as yyyy-MM-dd, the same format
			// onCalendarClick parses back. refresh runs once after all dates are set.
			calendar.setDateInfo(dateFormat.format(new Date(ttt.getDate())), ttt);
		}
		calendar.refresh();
	}

	@Override
	protected void buildListeners() {
		orderButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);

		// 监听会员立减复选框
		memberCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						useMember = isChecked;// 标识是否使用会员
						requestCalculate();// 请求计算新价格
					}

				});

		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			@Override
			public void onCalendarClick(String date) {
				try {
					// If the text cannot be parsed, the exception is only printed, and both
					// selectedDate and the price are left as they were.
					selectedDate = dateFormat.parse(date).getTime();
					requestCalculate();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int aYear, int aMonth) {
				tvCalendarMonth.setText(aYear + "年" + aMonth + "月");
			}
		});
		RelativeLayout lastMonth = (RelativeLayout) findViewById(R.id.popupwindow_calendar_last_month);
		lastMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});
		RelativeLayout nextMonth = (RelativeLayout) findViewById(R.id.popupwindow_calendar_next_month);
		nextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		title = getResources().getString(R.string.order_confirm);
		isShowBack = true;
		// The extras must contain "orderInfoBo", since the order's id and ticket dates are read
		// from it; a missing prodId becomes 0.
		orderInfo = (OrderInfo) getIntent().getExtras().get("orderInfoBo");
		prodId = getIntent().getExtras().getLong("prodId", 0);
		productName = getIntent().getStringExtra("name"); // 产品名称
	}

	/**
	 * 返回支付结果,如果支付成功则关闭当前页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}

	// 处理数量加减和预订的点击
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_goods_minus: // 减少
			// The count never goes below 1. From 3 or more it drops by one; from 2 it becomes 1
			// and the minus button is hidden; at 1 a tap does nothing.
			if (goodsCount >= 3) {// 大于等于3时减一
				goodsCount--;
				goodsNumberText.setText("" + goodsCount);
				requestCalculate();
			} else if (goodsCount == 2) { // 数量减到1时隐藏减号
				goodsCount = 1;
				goodsNumberText.setText("" + goodsCount);
				minusButton.setVisibility(View.INVISIBLE);
				requestCalculate();
			}
			break;
		case R.id.iv_goods_add: // 加号 增加
			// The count can only be raised after a date is picked, so every quantity change can be
			// priced at once.
			if (selectedDate == 0) { // 未选择日期
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请先选择一个日期...");
				return;
			}
			// Going from 1 to 2 shows the minus button again, the reverse of the step from 2 to 1.
			// There is no upper limit here.
			if (goodsCount == 1) {
				// 出现减号
				minusButton.setVisibility(View.VISIBLE);
			}
			goodsCount++;
			goodsNumberText.setText("" + goodsCount);
			requestCalculate();

			break;
		case R.id.bt_order: // 预订
			submitOrder();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending price replies so they are not applied after destruction. The submit reply
		// uses its own Handler and is not covered by this call.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
