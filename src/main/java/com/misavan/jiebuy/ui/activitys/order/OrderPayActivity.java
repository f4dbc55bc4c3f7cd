/*
 * Drives paying for one existing order: init() reads the order id and codes from the Intent,
 * buildData() loads the order, and showOrderInfo() compares the wallet or member-card balance
 * against the amount due to pick the payment path. When the balance covers it, payment goes
 * through a pay-password dialog or a shenbo wave check (WavesMainActivity), both ending in
 * submitPayment(). Otherwise a separate pay order for the shortfall is created and paid through
 * Alipay or WeChat Pay, and the result is confirmed by pollPayResult(). The payParams object, the
 * pay-type fields and payInProgress are shared state that every step reads or fills, so
 * showOrderInfo() must have run before any pay action.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.OrderApi;
import com.misavan.jiebuy.bl.model.DetailInfo;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.Deductions;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.prefs2.ValidateCodeStore;
import com.misavan.jiebuy.ui.activitys.common.dialog.PayPasswordDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordSetActivity;
import com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity;
import com.misavan.jiebuy.ui.pay.alipay.AlipayPayment;
import com.misavan.jiebuy.ui.pay.wxpay.PayRequester;
import com.misavan.slowjournalism.R;

import java.util.List;

/**
 * 订单支付
 */
public class OrderPayActivity extends BaseActivity {
	// prevWaveCode 的初始值
	private static String defaultWaveCode = "";
	/**
	 * Holds the order calls (load, create, pay); each reports back through a Handler whose
	 * msg.what of 0 means success.
	 */
	private OrderRequests orderBusiness = new OrderRequests();
	/**
	 * Created in init(), so it is only usable after init() has run; it supplies the current user
	 * id and the pay-password flag.
	 */
	private DataManager userSession = null;
	private OrderApi payService = new OrderApi();
	private LoadingDialog loadingDialog;
	/**
	 * Id of the shortfall order created by createOrderAndPay(); it becomes the first half of the
	 * third-party order number.
	 */
	private long payOrderId = 0;// 新建的支付订单id
	/**
	 * Amount due as shown in the price field; it is also reported to the result screen.
	 */
	private double payMoney = 0;// 支付的价钱
	/**
	 * Checked by startPayByType(): an order total of zero or less blocks every payment path.
	 */
	private double totalMoney = 0;// 支付的总价钱
	/**
	 * Set once by showOrderInfo() when the balance is below the amount due; it routes payment to
	 * Alipay or WeChat instead of the wallet.
	 */
	private boolean balanceInsufficient = false;
	/**
	 * Either the full amount due (balance enough) or only the shortfall (balance short), as text;
	 * it is used for the dialog, Alipay, and the WeChat cents value.
	 */
	private String formattedPayAmount; // 格式化后的支付金额
	/**
	 * Only read when the balance is enough; kept in step with the two wallet radios by both the
	 * listener and onClick().
	 */
	private int walletPayType = 2;// 选择支付方式 1:深播卡支付,2:钱包密码支付
	/**
	 * Only read after a shortfall order is created: 2 goes to Alipay and 1 to WeChat, so Alipay is
	 * the default.
	 */
	private int thirdPartyPayType = 2;// 1是微信
	private RadioButton wxPayRadio, alipayRadio, shenboPayRadio,
			passwordPayRadio;// 微信支付,支付宝支付,深播卡支付,钱包密码支付
	private TextView otherPayMoneyText, orderNameText, walletMoneyText,
			orderPriceText, walletMoneyLabel;// 其他支付金额,订单名称,会员卡余额/钱包金额,订单总金额
	private LinearLayout wxPayLayout, otherPayLayout, payTypeLayout,
			passwordPayLayout, alipayLayout, shenboPayLayout; // passwordPayLayout:钱包支付密码，shenboPayLayout:深播卡余额支付
	private Button payButton, cancelPayButton;// 确定支付,取消支付
	private View payTypeDivider;// 支付分隔线
	private ShopInfo shopInfo;
	private boolean hasPayPassword;
	private String tableCode;

	/**
	 * Overwritten in init() by the Intent extra, which may be null; an empty value hides the
	 * shenbo option in showOrderInfo().
	 */
	private String payTitle, prevWaveCode = defaultWaveCode;
	private DetailInfo payParams;
	private long orderId;
	/**
	 * Becomes true once the shortfall order exists and the third-party payment has been started;
	 * while true, the pay button checks the order status again instead of creating another order.
	 * A user cancel sets it back to false.
	 */
	private boolean payInProgress = false;// 是否开启了第三方支付
	private boolean startAdv = false; // 是否打开了广告
	private String theCode;
	private String shopName;
	// 监听选中事件状态
	final CompoundButton.OnCheckedChangeListener paymentTypeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking one radio unchecks the other, so the two third-party radios behave as one
			// group even if they are not in a shared RadioGroup.
			if (buttonView.getId() == R.id.rb_wxpay && isChecked) {
				alipayRadio.setChecked(false);
				wxPayRadio.setChecked(true);
				thirdPartyPayType = 1;
			} else if (buttonView.getId() == R.id.rb_alipay && isChecked) {
				wxPayRadio.setChecked(false);
				alipayRadio.setChecked(true);
				thirdPartyPayType = 2;
			}
		}
	};

	// 监听选中
	final CompoundButton.OnCheckedChangeListener walletTypeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Same pairing for the wallet options; walletPayType 2 is the password path and 1 the
			// shenbo path, matching startPayByType().
			if (buttonView.getId() == R.id.rb_password_pay && isChecked) {
				passwordPayRadio.setChecked(true);
				shenboPayRadio.setChecked(false);
				walletPayType = 2;
			} else if (buttonView.getId() == R.id.rb_shenbopay && isChecked) {
				passwordPayRadio.setChecked(false);
				shenboPayRadio.setChecked(true);
				walletPayType = 1;
			}
		}
	};

	/**
	 * Copies the order fields the payment request needs into a fresh payParams; for delivery
	 * orders (way 2) a missing address closes the screen.
	 */
	private void fillPayParams(OrderInfo orderInfoBo) {
		payParams = new DetailInfo();
		payParams.setStatus(orderInfoBo.getWay());
		// The address id is carried in the amount field of the request.
		if (payParams.getStatus() == 2) {
			AddressInfo add = orderInfoBo.getAddressInfo();
			if (add == null) {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						"收货地址不能为空");
				finish();
				return;
			}
			payParams.setAmount(add.getAddrId());
		}
		// Joins the ids of the deductions marked as used with commas; ids 3 (used), 5 (unused) and
		// 7 (used) give "3,7," and then "3,7" once the trailing comma is cut. No used deduction
		// leaves the empty string.
		List<Deductions> deductions = orderInfoBo.getDeductions();
		String voucer = "";
		if (deductions != null && deductions.size() > 0) {
			for (int k = 0; k < deductions.size(); k++) {
				Deductions deduction = deductions.get(k);
				voucer = deduction.isIsuse() ? voucer + deduction.getId() + ","
						: voucer;
			}
			if (voucer.lastIndexOf(",") != -1) {
				voucer = voucer.substring(0, voucer.length() - 1);
			}
		}
		payParams.setName(voucer);
		// The order id travels as ownerId; it is later the second half of the third-party order
		// number and the id polled after a third-party payment.
		payParams.setOwnerId(orderInfoBo.getId());
		payParams.setType(orderInfoBo.getPayType());
		payParams.setRate(orderInfoBo.getOrderCashPoupon());
	}

	// 显示初始页面信息
	private void showOrderInfo(OrderInfo orderInfoBo) {
		// Shows the loaded order and chooses the payment path: pay type 1 compares against the
		// member-card balance, any other type against the wallet balance.
		double cardMoney = 0.0;// 卡余额
		ShopInfo si = orderInfoBo.getShopInfo();
		if (si != null) {
			shopInfo = si;

			orderNameText.setText(shopInfo.getShopName());
			payTitle = shopInfo.getShopName();
			shopName = shopInfo.getShopName();
		}

		if (orderInfoBo != null) {
			fillPayParams(orderInfoBo);
		}

		// 共用一个订单，只是显示的逻辑不同
		if (orderInfoBo.getPayType() == 1) {
			walletMoneyLabel.setText("会员卡余额：");
			cardMoney = orderInfoBo.getShopCard().getBalance();
		} else {
			walletMoneyLabel.setText("钱包余额：");
			cardMoney = orderInfoBo.getUserPurse().getBalance();
		}

		// The amount due, not the order total, is what the balance is compared with.
		payMoney = orderInfoBo.getPayMoney();// 总可支付金额
		totalMoney = orderInfoBo.getTotalMoney(); // 订单总价
		orderPriceText.setText("￥" + NumberUtils.formatTwoDecimals(payMoney));// 订单价格
		walletMoneyText
				.setText("￥" + NumberUtils.formatTwoDecimals(cardMoney));// 钱包金额
		// For example, a balance of 30 and 50 due gives -20: the balance is short, so the
		// other-pay section shows the absolute shortfall of 20 and only that is charged through
		// Alipay or WeChat.
		double surplus = cardMoney - payMoney;
		if (surplus >= 0) { // 余额足够支付
			formattedPayAmount = NumberUtils.formatTwoDecimals(Math
					.abs(payMoney));
			otherPayMoneyText.setText("￥0");
			otherPayLayout.setVisibility(View.GONE);
			payTypeLayout.setVisibility(View.VISIBLE);
			// 默认钱包支付
			if (CommonUtils.isEmpty(tableCode)) {
				// 有 prevWaveCode 时才显示深播支付
				if (!CommonUtils.isEmpty(prevWaveCode)) {
					shenboPayRadio.setChecked(true);
				} else {
					// With no prevWaveCode the shenbo option and its divider are hidden and the
					// password wallet is selected.
					payTypeDivider.setVisibility(View.GONE);
					shenboPayLayout.setVisibility(View.GONE);// 隐藏深播支付
					passwordPayRadio.setChecked(true);
				}
			}
		} else {
			// The wallet choices are hidden here, so startPayByType() always goes to
			// createOrderAndPay() from now on.
			balanceInsufficient = true; // 余额不足,其他支付
			formattedPayAmount = NumberUtils.formatTwoDecimals(Math
					.abs(surplus));
			otherPayMoneyText.setText("￥" + formattedPayAmount);
			otherPayLayout.setVisibility(View.VISIBLE);
			payTypeLayout.setVisibility(View.GONE);
		}
		payButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the wave code with shop, order and city ids; on success it opens the shenbo
	 * verification screen, whose result comes back in onActivityResult(). The city id stays 0 when
	 * no location has been saved.
	 */
	private void payWithShenbo(String code) {
		loadingDialog = new LoadingDialog(this, "正在加载请稍后");
		LocationInfo locInfo = new LocationService()
				.getSavedLocation(getApplicationContext());
		long cityId = 0;
		if (locInfo != null) {
			cityId = locInfo.getCityId();
		}
		// Needs shopInfo from showOrderInfo(); it is only set when the loaded order had shop info.
		long shopId = shopInfo.getId();
		long orderNo = payParams.getOwnerId();
		payService.sendWave(code, shopId, orderNo, cityId, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int status = msg.what;
				String info = (String) msg.obj;
				// Any failure keeps the loading dialog up with the returned message instead of
				// closing it.
				if (status == 0) {
					loadingDialog.dismiss();
					openWavesVerify();
				} else {
					loadingDialog.setMessage(info);
				}
			}
		});
	}

	/** 再次查询订单状态 */
	private void checkOrderStatus() {
		// Runs when the pay button is pressed again after a third-party payment was started: the
		// order is loaded again so it is not paid twice.
		loadingDialog = new LoadingDialog(this, "正在支付请稍后...");
		orderBusiness.loadOrder(getApplicationContext(), orderId,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							loadingDialog.dismiss();
							Bundle data = msg.getData();
							OrderInfo orderInfoBo = (OrderInfo) data
									.getSerializable("orderInfoBo");
							startAdv = orderInfoBo.isStartAdv(); // 是否打开广告
							// Statuses 2 to 7 count as already paid and go to the result screen;
							// any other status starts payment again with the current choices.
							if (orderInfoBo.getOrderStatus() > 1
									&& orderInfoBo.getOrderStatus() < 8) {
								finishWithResult("订单已支付");
							} else {
								startPayByType();
							}

						} else {
							loadingDialog.setMessage("支付失败");
						}
					}
				});
	}

	// 根据不同的支付方式进行支付
	private void startPayByType() {
		// The wallet-or-third-party choice was fixed by showOrderInfo(); within the wallet,
		// walletPayType picks between the password dialog and the shenbo wave.
		if (totalMoney <= 0) {
			CommonUtils.showToastIfNotEmpty(getApplicationContext(),
					"订单金额为0无法支付");
		} else {
			if (balanceInsufficient) { // 余额不足
				createOrderAndPay(NumberUtils.toDouble(formattedPayAmount)); // 提交金额
			} else {
				if (walletPayType == 2) // 密码钱包支付,验证支付密码
				{
					// Without a pay password the user is sent to set one; onResume() reloads the
					// flag, so pressing pay again after returning opens the dialog.
					if (!hasPayPassword) {
						startActivity(PayPasswordSetActivity.class);
					} else {
						showPasswordDialog(); // 调用弹出框
					}
				} else if (walletPayType == 1) // 深播支付
				{
					payWithShenbo(prevWaveCode);
				}
			}
		}
	}

	// 输入支付密码
	private void showPasswordDialog() {
		// On entry the request is marked level 2 and carries the upper-case MD5 hex of the
		// password in remark, plus prevWaveCode in phone, before submitPayment() is called.
		PayPasswordDialog passwordDialog = new PayPasswordDialog(this,
				new PayPasswordDialog.PayPasswordListener() {
					@Override
					public void onPasswordEntered(String password) {
						payParams.setPhone(prevWaveCode);
						payParams.setLevel(2);
						payParams.setRemark(Md5Utils.md5(password).toUpperCase());
						submitPayment(payParams);
					}
				});
		passwordDialog.setMessage("支付￥" + formattedPayAmount);
	}

	/** 跳转深播页面 */
	private void openWavesVerify() {
		// Request code 10000 is what onActivityResult() matches to read the verification code
		// back.
		Intent i = new Intent();
		i.setClass(this, WavesMainActivity.class);
		startActivityForResult(i, 10000);
	}

	/**
	 * 微信支付
	 */
	public void payWithWeixin() {
		// The order number joins the shortfall order id and the original order id with "z", e.g.
		// 88 and 12 give "88z12"; the amount is formattedPayAmount converted to cents. The outcome
		// arrives through payResultReceiver.
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		PayRequester payRequester = new PayRequester(api);
		String amount = NumberUtils.toCents(formattedPayAmount);
		String orderNum = String.valueOf(payOrderId) + "z"
				+ payParams.getOwnerId();
		payRequester.startPay(payTitle + "订单", amount, orderNum);
	}

	/**
	 * 创建订单后支付
	 */
	public void createOrderAndPay(double payMoney) {
		// Creates a one-line order for the shortfall (item id 0, count 1, type 5, price payMoney),
		// then starts Alipay or WeChat depending on thirdPartyPayType.
		loadingDialog = new LoadingDialog(this, "正在支付请稍后...");
		// 确认订单商品信息
		JsonArray jaArray = new JsonArray();
		JsonObject joObject = new JsonObject();
		joObject.addProperty("id", 0);
		joObject.addProperty("count", 1);
		joObject.addProperty("price", payMoney);
		joObject.addProperty("type", 5);
		jaArray.add(joObject);
		String carJson = new Gson().toJson(jaArray);
		long userId = userSession.loadCurrentUser(getApplicationContext())
				.getId();
		orderBusiness.submitOrderId(getApplicationContext(), userId, 0,
				carJson, 5, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							Bundle data = msg.getData();
							payOrderId = data.getLong("orderId");
							loadingDialog.dismiss();
							// Set before the third-party SDK starts, so a later press of the pay
							// button rechecks the order instead of creating a second shortfall
							// order.
							payInProgress = true;
							// 判断支付方式
							if (thirdPartyPayType == 2) {
								payWithAlipay();
							} else if (thirdPartyPayType == 1) {
								payWithWeixin();
							}
						} else {
							loadingDialog.setMessage(String.valueOf(msg.obj));
						}
					}
				});
	}

	// 延迟3s查询订单状态
	public void pollPayResult(final long orderId, final int type) {
		// Waits 3000 ms before loading the order, then finishes with "支付成功" for statuses 2 to 7
		// and "支付失败" for any other status or a failed load. The code returned with a paid order is
		// kept for the result screen.
		final LoadingDialog loadingDialog2 = new LoadingDialog(this,
				"正在完成支付请稍候...");
		Handler handler = new Handler();
		// A Handler built on the UI thread, so the delayed check and the dialog dismissal both run
		// there.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				orderBusiness.loadOrder(getApplicationContext(), orderId,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 0) {
									Bundle data = msg.getData();
									OrderInfo orderInfoBo = (OrderInfo) data
											.getSerializable("orderInfoBo");
									if (orderInfoBo.getOrderStatus() > 1
											&& orderInfoBo.getOrderStatus() < 8) {
										if (!(CommonUtils.isEmpty(orderInfoBo
												.getTheCode()))) {
											theCode = orderInfoBo.getTheCode();
										}
										startAdv = orderInfoBo.isStartAdv(); // 是否打开广告
										finishWithResult("支付成功");
									} else {
										finishWithResult("支付失败");
									}
								} else {
									finishWithResult("支付失败");
								}
								loadingDialog2.dismiss();
							}
						});
			}
		}, 3000);
	}

	/** 支付 */
	public void submitPayment(DetailInfo details) {
		// Submits payParams; on success it opens the result screen with the returned balance,
		// amount paid, advert flag and code, asks for a refresh, and closes. On failure the dialog
		// stays and shows the message.
		loadingDialog = new LoadingDialog(this, "正在支付请稍候...");
		orderBusiness.payOrder(getApplicationContext(), details,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							loadingDialog.dismiss();
							Bundle data = msg.getData();
							double balance = data.getDouble("balance"); // 钱包余额
							double payMoney = data.getDouble("payMoney"); // 支付的价钱

							// 是否打开广告
							startAdv = data.getBoolean("isStartAdv");
							// 获取支付成功后的code
							theCode = data.getString("theCode", null);
							// The result screen gets the same keys as in finishWithResult(), but
							// with the amount paid from the server response rather than the local
							// payMoney.
							Bundle b = new Bundle();
							b.putDouble("balance", balance);
							b.putDouble("payMoney", payMoney);
							b.putString("pay_result", "支付成功");
							b.putLong("orderId", orderId);
							b.putLong("shopId", shopInfo.getId());
							b.putBoolean("isStartAdv", startAdv);
							if (!(CommonUtils.isEmpty(tableCode))) {
								b.putString("tableCode", tableCode);
							}
							if (!(CommonUtils.isEmpty(theCode))) {
								b.putString("theCode", theCode);
							}
							Intent intent = new Intent();
							intent.putExtras(b);
							startActivity(OrderPayResultActivity.class, intent);
							ApiCallbacks.notifyRefresh();
							finish();
						} else {
							String txt = String.valueOf(msg.obj);
							if (txt != null && txt.equals("")) {
								txt = "支付失败！";
							}
							loadingDialog.setMessage(txt);
						}
					}
				});
	}

	// 最后界面关闭
	public void finishWithResult(String result) {
		// Sends the given text and the local payMoney to the result screen; tableCode and theCode
		// are added only when non-empty.
		ApiCallbacks.notifyRefresh();
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("pay_result", result);
		b.putDouble("payMoney", payMoney);
		b.putLong("orderId", orderId);
		b.putLong("shopId", shopInfo.getId());
		b.putBoolean("isStartAdv", startAdv);

		if (!(CommonUtils.isEmpty(tableCode))) {
			b.putString("tableCode", tableCode);
		}
		if (!(CommonUtils.isEmpty(theCode))) {
			b.putString("theCode", theCode);
		}

		intent.putExtras(b);
		startActivity(OrderPayResultActivity.class, intent);
		// The result is also set by the overridden finish(), so RESULT_OK reaches the caller
		// either way.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Status 0 and 2 both lead to polling, since the order status is the final answer; 1 is a user
	 * cancel that allows another try, and anything else finishes as failed.
	 */
	public void payWithAlipay() {
		AlipayPayment alipayHelper = new AlipayPayment(
				new AlipayPayment.PayCallback() {
					@Override
					public void onPayResult(int status) {
						if (status == 0 || status == 2) {
							// 两种情况都会轮询订单状态
							pollPayResult(payParams.getOwnerId(),
									payParams.getType());
						} else if (status == 1) {
							ToastUtils.showToast(OrderPayActivity.this, "您取消了支付");
							payInProgress = false;
						} else {
							finishWithResult("支付失败");
						}
					}
				});
		// Built the same way as the WeChat order number, e.g. "88z12", and passed as the last
		// argument of the Alipay request.
		String notifyUrl = String.valueOf(payOrderId) + "z"
				+ payParams.getOwnerId();
		alipayHelper.requestPayment(OrderPayActivity.this, shopName, payTitle,
				formattedPayAmount, notifyUrl);
	}

	@Override
	protected void buildConvertView() {
		// Finds every view that buildListeners() and showOrderInfo() use; those fail if this has
		// not run first.
		wxPayRadio = (RadioButton) findViewById(R.id.rb_wxpay);
		alipayRadio = (RadioButton) findViewById(R.id.rb_alipay);
		shenboPayRadio = (RadioButton) findViewById(R.id.rb_shenbopay);
		passwordPayRadio = (RadioButton) findViewById(R.id.rb_password_pay);
		alipayLayout = (LinearLayout) findViewById(R.id.lay_alipay);
		wxPayLayout = (LinearLayout) findViewById(R.id.lay_wxpay);
		payTypeLayout = (LinearLayout) findViewById(R.id.lay_order_pay_type);
		shenboPayLayout = (LinearLayout) findViewById(R.id.lay_shenbopay);
		passwordPayLayout = (LinearLayout) findViewById(R.id.lay_password_pay);
		otherPayMoneyText = (TextView) findViewById(R.id.tv_other_pay_money);
		walletMoneyText = (TextView) findViewById(R.id.tv_wallet_money);
		orderPriceText = (TextView) findViewById(R.id.tv_order_price);
		orderNameText = (TextView) findViewById(R.id.tv_order_name);
		walletMoneyLabel = (TextView) findViewById(R.id.tv_wallet_money_name);
		otherPayLayout = (LinearLayout) findViewById(R.id.lay_order_other_pay);
		payButton = (Button) findViewById(R.id.bt_order_pay);
		cancelPayButton = (Button) findViewById(R.id.bt_order_pay_no);
		payTypeDivider = findViewById(R.id.v_order_pay_type);
	}

	@Override
	protected void buildData() {
		// Loads the order for the current user; only a successful load calls showOrderInfo(),
		// which makes the pay button visible.
		loadingDialog = new LoadingDialog(this, "正在获取订单信息");
		long userId = userSession.loadCurrentUser(getApplicationContext())
				.getId();
		orderBusiness.loadOrderInfo(getApplicationContext(), userId, orderId,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							loadingDialog.dismiss();
							Bundle data = msg.getData();
							OrderInfo orderInfoBo = (OrderInfo) data
									.getSerializable("orderInfoBo");
							showOrderInfo(orderInfoBo);
						} else {
							loadingDialog.dismiss();
							CommonUtils.showToastIfNotEmpty(
									getApplicationContext(), "订单获取失败，请稍后再试");
							// Calls the base finish() directly, so the RESULT_OK set by this
							// class's finish() is skipped on a failed load.
							OrderPayActivity.super.finish();
						}
					}
				});
		// 订单支付密码
		hasPayPassword = userSession.loadCurrentUser(getApplicationContext())
				.isHasPayPassword();
	}

	@Override
	protected void buildListeners() {
		// The row layouts and the radios both switch the selection, so either tap keeps the pair
		// and the type fields in step.
		alipayLayout.setOnClickListener(this);
		wxPayLayout.setOnClickListener(this);
		passwordPayLayout.setOnClickListener(this);
		shenboPayLayout.setOnClickListener(this);
		cancelPayButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		wxPayRadio.setOnCheckedChangeListener(paymentTypeListener);
		alipayRadio.setOnCheckedChangeListener(paymentTypeListener);
		passwordPayRadio.setOnCheckedChangeListener(walletTypeListener);
		shenboPayRadio.setOnCheckedChangeListener(walletTypeListener);
	}

	@Override
	public void finish() {
		// Every close through this method reports RESULT_OK to the caller, including the cancel
		// button.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void init() {
		super.init();
		// The order id defaults to -1 when the Intent carries none; tableCode and prevWaveCode may
		// be null.
		userSession = new DataManager(getApplicationContext());
		title = "支付订单"; // 设置支付标题
		tableCode = getIntent().getStringExtra("tableCode");
		prevWaveCode = getIntent().getStringExtra("prevWaveCode");
		orderId = getIntent().getLongExtra("orderId", -1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("code", "--" + resultCode + requestCode);
		// Request code 0 with RESULT_OK closes this screen too.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == 10000 && resultCode == 10000) {
			String code;
			if (data != null) {
				code = data.getStringExtra("code");
			} else {
				code = ValidateCodeStore
						.getValidateCode(getApplicationContext());
			}
			Log.d("code", "回调验证码" + code + ":" + prevWaveCode);
			// Level 1 marks the shenbo path; the verification code goes in remark, prevWaveCode in
			// phone and the shop id in createTime.
			payParams.setRemark(code);
			payParams.setPhone(prevWaveCode);
			payParams.setCreateTime(shopInfo.getId());
			payParams.setLevel(1);
			submitPayment(payParams);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_alipay:
			// 选择支付宝支付
			wxPayRadio.setChecked(false);
			alipayRadio.setChecked(true);
			thirdPartyPayType = 2;
			break;
		case R.id.lay_wxpay:
			// 选择微信支付
			alipayRadio.setChecked(false);
			wxPayRadio.setChecked(true);
			thirdPartyPayType = 1;
			break;
		case R.id.lay_password_pay:
			// 选择钱包密码支付
			shenboPayRadio.setChecked(false);
			passwordPayRadio.setChecked(true);
			walletPayType = 2;
			break;
		case R.id.lay_shenbopay:
			// 选择深播支付
			passwordPayRadio.setChecked(false);
			shenboPayRadio.setChecked(true);
			walletPayType = 1;
			break;
		case R.id.bt_order_pay:
			// Chooses between a status recheck and a new payment, as described at payInProgress.
			if (payInProgress) {
				checkOrderStatus();
			} else {
				startPayByType();
			}
			break;
		case R.id.bt_order_pay_no:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_pay_lay);
	}

	// 支付回调
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the WeChat result broadcast is handled: errCode 0 polls the order, -2 is a
			// cancel that allows another try, and anything else finishes as failed. A missing
			// errCode reads as -1 and counts as failed.
			if ("com.misavan.xjwifi.payweixin".equals(intent.getAction())) {
				int errCode = intent.getIntExtra("errCode", -1);
				if (errCode == 0) {
					// success
					pollPayResult(payParams.getOwnerId(), payParams.getType());
				} else if (errCode == -2) {
					// cancel
					ToastUtils.showToast(OrderPayActivity.this, "您取消了支付");
					payInProgress = false;
				} else {
					// failed
					finishWithResult("支付失败");
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onStart().
		unregisterReceiver(payResultReceiver);// 注销广播
	}

	@Override
	protected void onResume() {
		// 刷新是否已设置支付密码
		super.onResume();
		// Reloaded on each resume so that a password just set in PayPasswordSetActivity is seen at
		// the next pay press.
		hasPayPassword = userSession.loadCurrentUser(getApplicationContext())
				.isHasPayPassword();
	}

	/**
	 * Keeps onStart() from registering the receiver again on later starts.
	 */
	private boolean payReceiverRegistered = false;

	// 订阅微信广播
	@Override
	public void onStart() {
		super.onStart();
		if (payReceiverRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.misavan.xjwifi.payweixin");
		registerReceiver(payResultReceiver, filter);
		payReceiverRegistered = true;
	}

}
