/*
 * Top-up screen: the user types an amount and picks WeChat or Alipay, then a server order is
 * created and paid through the chosen channel. submitTopUp checks the amount and createOrder sends
 * a single order item. When the server returns an order id, payByType starts the payment with
 * whatever payType holds at that moment. Alipay reports back through a callback and WeChat through
 * a broadcast caught by payResultReceiver, which onStart registers once and onDestroy unregisters.
 * Success on either channel closes the screen.
 */
package com.misavan.jiebuy.ui.activitys.my.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.pay.alipay.AlipayPayment;
import com.misavan.jiebuy.ui.pay.wxpay.PayRequester;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

/**
 * 预付款申请
 */
public class MyTopUpActivity extends BaseActivity {

	private Button topUpButton;
	private RadioButton wxPayRadio;
	private RadioButton alipayRadio;
	private LinearLayout wxPayLayout, alipayLayout;

	private TextView otherPayMoneyText;
	private EditText payMoneyEdit;

	/**
	 * 1:微信支付，2:支付宝支付
	 */
	private int payType = 2;

	/**
	 * 服务器端 充值订单类型
	 */
	private int orderType = 5;

	/**
	 * Read from the intent in buildData and shown as the title. It is also passed as the order
	 * name to both payment channels.
	 */
	private String orderName = "";

	private OrderRequests orderService = new OrderRequests();

	private DataManager userManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		userManager = new DataManager(this);
		title = "";
		super.onCreate(savedInstanceState, R.layout.my_top_up_lay);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration made in onStart.
		unregisterReceiver(payResultReceiver);
	}

	@Override
	protected void buildConvertView() {
		topUpButton = (Button) findViewById(R.id.bt_top_up);
		wxPayRadio = (RadioButton) findViewById(R.id.rb_wxpay);
		alipayRadio = (RadioButton) findViewById(R.id.rb_alipay);
		alipayLayout = (LinearLayout) findViewById(R.id.lay_alipay);
		wxPayLayout = (LinearLayout) findViewById(R.id.lay_wxpay);
		otherPayMoneyText = (TextView) findViewById(R.id.tv_other_pay_money);
		payMoneyEdit = (EditText) findViewById(R.id.ed_pay_money);
	}

	@Override
	protected void buildData() {
		Intent intent = getIntent();
		// Falls back to 5, the field's initial value, when the caller passes no orderType.
		orderType = intent.getIntExtra("orderType", 5);
		orderName = intent.getStringExtra("orderName");
		tv_title.setText(orderName);
	}

	@Override
	protected void buildListeners() {
		topUpButton.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		wxPayLayout.setOnClickListener(this);
		wxPayRadio.setOnCheckedChangeListener(payTypeListener);
		alipayRadio.setOnCheckedChangeListener(payTypeListener);

		// Copies the typed amount into otherPayMoneyText on every change.
		payMoneyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String money = payMoneyEdit.getText().toString();
				otherPayMoneyText.setText("" + money);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes when request 0 returns RESULT_OK, whose value is -1.
		if (requestCode == 0 && resultCode == -1) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping a row checks its radio button and unchecks the other, then sets payType: 2 for
		// Alipay, 1 for WeChat.
		switch (v.getId()) {
		case R.id.lay_alipay:
			wxPayRadio.setChecked(false);
			alipayRadio.setChecked(true);
			payType = 2;
			break;
		case R.id.lay_wxpay:
			alipayRadio.setChecked(false);
			wxPayRadio.setChecked(true);
			payType = 1;
			break;
		case R.id.bt_top_up:
			submitTopUp();
			break;
		default:
			break;
		}
	}

	/**
	 * 支付方式改变
	 */
	final CompoundButton.OnCheckedChangeListener payTypeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the button being checked acts. The unchecked event caused by setChecked(false)
			// on the other button matches neither branch, so these calls do not bounce back and
			// forth.
			if (buttonView.getId() == R.id.rb_wxpay && isChecked) {
				alipayRadio.setChecked(false);
				wxPayRadio.setChecked(true);
				payType = 1;
			} else if (buttonView.getId() == R.id.rb_alipay && isChecked) {
				payType = 2;
				wxPayRadio.setChecked(false);
				alipayRadio.setChecked(true);
			}
		}
	};

	private void submitTopUp() {
		// 其他充值金额
		double payMoney = NumberUtils.toDouble(payMoneyEdit.getText().toString());
		// The amount must be above 0 and below 1000000. The negated test also rejects NaN, since
		// NaN > 0 is false. So 999999.99 passes and 1000000 is refused.
		if (!(payMoney > 0)) {
			ToastUtils.showToast(getApplicationContext(), "");
			return;
		}
		if (payMoney >= 1000000) {
			ToastUtils.showToast(getApplicationContext(),
					"\u5355\u6b21\u5145\u503c\u91d1\u989d\u4e0d\u80fd\u8d85\u8fc76\u4f4d\u6570");
			return;
		}
		createOrder(orderType, orderName, payMoney);
	}

	private void payByType(int payType, String finalOrderName, double finalpayMoney, String orderId) {
		// payType 2 goes to Alipay and 1 to WeChat. Any other value starts no payment.
		if (payType == 2) {
			// 支付宝支付
			payWithAlipay(finalOrderName, finalpayMoney, orderId);
		} else if (payType == 1) {
			// 微信支付
			payWithWeChat(finalOrderName, finalpayMoney, orderId);
		}
	}

	/**
	 * 创建订单
	 * 
	 * @param orderType
	 * @param orderName
	 * @param payMoney
	 */
	public void createOrder(int orderType, final String orderName, final double payMoney) {

		// The dialog stays up on failure and shows the server message. It is dismissed only after
		// a successful reply has started the payment.
		final LoadingDialog dialog = new LoadingDialog(this, "");

		// The order holds one item: count 1, price equal to the typed amount, and the given order
		// type.
		JsonArray items = new JsonArray();
		JsonObject item = new JsonObject();
		item.addProperty("", 0);
		item.addProperty("count", 1);
		item.addProperty("price", payMoney);
		item.addProperty("type", orderType);
		items.add(item);
		String orderItems = new Gson().toJson(items);

		long currentUserId = userManager.loadCurrentUser(getApplicationContext()).getId();
		// The user id comes from the cached user, and the second id argument is sent as 0.
		orderService.submitOrderId(getApplicationContext(), currentUserId, 0L, orderItems, orderType, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Bundle data = msg.getData();
					long orderId = data.getLong("orderId");
					// payType is read when the reply arrives, not when the order was sent, so a
					// radio change made in between decides the channel.
					payByType(payType, orderName, payMoney, String.valueOf(orderId));
					dialog.dismiss();
				} else if (msg.what == -1) {
					dialog.setMessage(String.valueOf(msg.obj));
				}
			}
		});
	}

	/**
	 * 微信支付
	 * 
	 * @param orderName
	 * @param payMoney
	 * @param orderId
	 */
	public void payWithWeChat(String orderName, double payMoney, String orderId) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		PayRequester payRequester = new PayRequester(api);
		// WeChat gets the amount through NumberUtils.toCents applied to its String form. Alipay
		// gets the String of the double directly, so 12.5 is sent as "12.5".
		payRequester.startPay(orderName, NumberUtils.toCents(String.valueOf(payMoney)), orderId);
	}

	/**
	 * 支付宝支付
	 * 
	 * @param orderName
	 * @param payMoney
	 * @param orderId
	 */
	public void payWithAlipay(String orderName, double payMoney, String orderId) {
		AlipayPayment payment = new AlipayPayment(new AlipayPayment.PayCallback() {
			@Override
			public void onPayResult(int result) {
				// Result 0 closes the screen. Result 1, marked as a cancelled trade, shows a
				// toast. Any other result shows a general toast.
				if (result == 0) {
					// 支付成功
					finish();
				} else if (result == 1) {
					// 交易取消
					ToastUtils.showToast(MyTopUpActivity.this, "\u60a8\u53d6\u6d88\u4e86\u652f\u4ed8");
				} else {
					ToastUtils.showToast(getApplicationContext(), "");
				}
			}
		});
		payment.requestPayment(this, orderName, orderName, String.valueOf(payMoney), orderId);
	}

	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in onStart is handled. errCode falls back to -1 when
			// absent; 0 finishes, -2 shows the same toast text as Alipay's cancel, and anything
			// else shows a general toast.
			String action = intent.getAction();
			if ("com.misavan.xjwifi.payweixin".equals(action)) {
				int errCode = intent.getIntExtra("errCode", -1);
				if (errCode == 0) {
					finish();
				} else if (errCode == -2) {
					ToastUtils.showToast(getApplicationContext(), "\u60a8\u53d6\u6d88\u4e86\u652f\u4ed8");
				} else {
					ToastUtils.showToast(getApplicationContext(), "");
				}
			}
		}
	};

	/**
	 * Guards onStart so that repeated starts register the receiver only once. It is never reset,
	 * so one registration lasts until onDestroy.
	 */
	private boolean payReceiverRegistered = false;

	@Override
	public void onStart() {
		super.onStart();
		if (payReceiverRegistered) {
			return;
		}
		// 在这里可以做注册广播接收器的相关事情
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.misavan.xjwifi.payweixin");
		registerReceiver(payResultReceiver, intentFilter);
		payReceiverRegistered = true;
	}
}
