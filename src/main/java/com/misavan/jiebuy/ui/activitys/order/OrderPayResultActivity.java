/*
 * Shows the result of a payment: a status text and amount taken from the launching intent, an
 * optional redemption-code block with a confirm-use button, and an optional lucky-draw block.
 * Clicks in onClick start service requests. The replies come back through two Handlers: useHandler
 * for the order-status call behind confirm-use, and luckyHandler for the lucky-draw request. Each
 * request creates loadingDialog, and the matching handler dismisses it. The check-order button and
 * a successful confirm-use both end in gotoOrderInfo, which opens the order detail screen and
 * closes this one.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.SignQuestionDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.SigninActivityDialog;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class OrderPayResultActivity extends BaseActivity {

	private TextView payResultText;
	private TextView payMoneyText;
	private Button backShopButton;
	private Button checkOrderButton;
	private Button useTheCodeButton;
	//二维码显示块
	private LinearLayout theCodeLayout;
	private TextView theCodeText;
	//幸运区块
	private LinearLayout luckyLayout;
	private TextView luckyText1;
	private TextView luckyText2;
	private Button luckyButton;

	/**
	 * Both are read from the intent in init and must be set before buildConvertView reads them. A
	 * non-empty theCode switches the screen into redemption mode.
	 */
	private String tableCode;
	private String theCode;
	private long orderId;
	private long shopId;
	/**
	 * Set from the "isStartAdv" extra. It decides whether the lucky-draw block is shown.
	 */
	private boolean luckyVisible = false;

	private OrderRequests orderService = new OrderRequests();

	private LoadingDialog loadingDialog;
	private AppointmentService luckyDrawService = new AppointmentService();

	private SigninActivityDialog signinDialog;
	private SigninActivityVo signinVo;
	private SignQuestionDialog luckyWinDialog;
	private ShareDialogHelper payResultHelper;

	// 跳转到订单详情页面
	private void gotoOrderInfo() {
		// Passes orderId under "orderId" and then finishes this screen, so pressing back on the
		// detail screen does not return here.
		Intent intent =new Intent();
		intent.putExtra("orderId", orderId);
		ActivityNavigator.startActivityWithIntent(OrderPayResultActivity.this, OrderInfoActivity.class, intent);
		finish();
	}
	/**
	 * Relies on init having filled tableCode and theCode. A non-empty code shows the code text and
	 * the confirm-use button and hides back-to-shop. Otherwise the reverse happens, so only one of
	 * those two action buttons is visible at a time.
	 */
	@Override
	protected void buildConvertView() {
		theCodeText = (TextView) findViewById(R.id.tv_thecode);
		payResultText = (TextView) findViewById(R.id.tv_pay_result);
		backShopButton = (Button) findViewById(R.id.bt_back_shop);
		payMoneyText = (TextView) findViewById(R.id.tv_pay_money);
		checkOrderButton = (Button) findViewById(R.id.bt_check_order);
		useTheCodeButton = (Button) findViewById(R.id.bt_use_thecode);
		theCodeLayout = (LinearLayout) findViewById(R.id.ll_thecode);
		luckyLayout = (LinearLayout) findViewById(R.id.lin_lucky);
		luckyText1 = (TextView) findViewById(R.id.tv_lucky1);
		luckyText2 = (TextView) findViewById(R.id.tv_lucky2);
		luckyButton = (Button) findViewById(R.id.btn_lucky);
		if (!CommonUtils.isEmpty(tableCode)) {
			backShopButton.setText("");
		}
		if (!CommonUtils.isEmpty(theCode)) {
			theCodeLayout.setVisibility(View.VISIBLE);
			theCodeText.setText(theCode);
			useTheCodeButton.setVisibility(View.VISIBLE);
			backShopButton.setVisibility(View.GONE);
		}else{
			theCodeLayout.setVisibility(View.GONE);
			useTheCodeButton.setVisibility(View.GONE);
			backShopButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Expects the launching intent to carry extras. A missing numeric or boolean key reads as 0 or
	 * false, so an absent "payMoney" shows as the formatted zero amount.
	 */
	@Override
	protected void buildData() {
		Bundle bundle = getIntent().getExtras();
		String status = bundle.getString("pay_result");
		Double money = bundle.getDouble("payMoney");
		orderId = bundle.getLong("orderId");
		shopId = bundle.getLong("shopId");
		luckyVisible = bundle.getBoolean("isStartAdv");
		
		payResultText.setText(status);
		payMoneyText.setText(""+NumberUtils.formatTwoDecimals(money));
		if (luckyVisible) {
			luckyLayout.setVisibility(View.VISIBLE);
		}else {
			luckyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void buildListeners() {
		backShopButton.setOnClickListener(this);
		checkOrderButton.setOnClickListener(this);
		useTheCodeButton.setOnClickListener(this);
		luckyButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		title = "";
		tableCode = getIntent().getStringExtra("tableCode");
		theCode = getIntent().getStringExtra("theCode");
		payResultHelper = new ShareDialogHelper(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回商铺
		case R.id.bt_back_shop:
			finish();
			break;
			// 查看订单
		case R.id.bt_check_order:
			gotoOrderInfo();
			break;
		// 确认使用
		case R.id.bt_use_thecode:
			// With an empty code the button does nothing. Otherwise loadOrderStatus reports back
			// to useHandler.
			if(theCode != null && theCode.length() > 0){
				loadingDialog=new LoadingDialog(this, "");
				orderService.loadOrderStatus(useHandler, getApplicationContext(), orderId);
			}
			break;
			//幸运抽奖
		case R.id.btn_lucky:
			// If no location has been saved, the request goes out with a null district code and
			// coordinates 0,0. The device's Android id and orderId are sent along with them.
			LocationService checkLocation = new LocationService();
			LocationInfo location = checkLocation.getSavedLocation(getApplicationContext());
			String districtCode = location != null ? location.getDistrictCode() : null;
			double longtitude = 0d;
			double latitude = 0d;
			if (location != null) {
				longtitude = location.getLongitude();
				latitude = location.getLatitude();
			}
			luckyDrawService.loadSigninActivity(luckyHandler, this, districtCode, DeviceUtils.getAndroidId(getApplicationContext()),
					longtitude, latitude, "", orderId);
			// The dialog stays up until luckyHandler gets either a 0 or a -1 reply.
			loadingDialog = new LoadingDialog(OrderPayResultActivity.this, "");
			break;
		default:
			break;
		}

	}

	/**
	 * what 0 carries a SigninActivityVo in obj. Question type 0 opens SigninActivityDialog, and
	 * any other type opens SignQuestionDialog; each dialog receives a bundle holding orderId.
	 * After either reply the button is greyed out and disabled, so the draw can be tried once per
	 * screen.
	 */
	private Handler luckyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				signinVo = (SigninActivityVo) msg.obj;
				if (signinVo != null) {
					if (signinVo.getQuestionType() == 0) {
						Bundle data = new Bundle();
						data.putLong("ordered", orderId);
						signinDialog = new SigninActivityDialog(OrderPayResultActivity.this, signinVo, data);
					}else {
						Bundle data = new Bundle();
						data.putLong("orderId", orderId);
						luckyWinDialog = new SignQuestionDialog(OrderPayResultActivity.this, signinVo, data);
					}
				}
				luckyButton.setBackground(getResources().getDrawable(R.drawable.shape_gray_voice));
				luckyButton.setEnabled(false);
				luckyText1.setText("");
				luckyText2.setText("");
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			// -1 means no prize. The second text tells the user to come back another time.
			case -1:
				luckyText1.setText("");
				luckyText2.setText("未中奖，请下次再来");
				luckyButton.setBackground(getResources().getDrawable(R.drawable.shape_gray_voice));
				luckyButton.setEnabled(false);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * what 0 means the use was confirmed: a success toast is shown and the order detail screen
	 * opens. On -1, obj holds the message to toast and the screen stays open so the user can
	 * retry.
	 */
	private Handler useHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "确认使用成功");
				gotoOrderInfo();
				break;
			case -1:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_pay_result_lay);
	}

}
