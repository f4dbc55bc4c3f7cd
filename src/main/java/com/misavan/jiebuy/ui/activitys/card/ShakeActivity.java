/*
 * Shake-to-win screen. A ShakeDetector started in onStart calls onShake, which plays a sound,
 * vibrates and asks OrderRequests for a shop card for the saved city, but only when chances remain
 * and more than 3 seconds have passed since the last accepted shake. Replies arrive on
 * shakeHandler: a remaining-chance count updates the label, and a returned ShopCard is stored and
 * passed to showDeductionDialog. The confirm button sends confirmOrder for the stored card's order
 * id. Its result comes back on deductionHandler and, on success, opens MyGrouponsFragmentActivity
 * with type 0.
 */
package com.misavan.jiebuy.ui.activitys.card;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.DeductionDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.my.coupons.MyGrouponsFragmentActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.ShakeDetector;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

import java.util.Calendar;

public class ShakeActivity extends BaseActivity {
	private TextView chanceText;// 机会

	private ImageView sensorView;

	private SoundPool soundPool;
	private int soundId = 0;
	private String cityCode;

	private LoadingDialog progressDialog;
	private DeductionDialog deductionDialog;

	private ShakeDetector shakeDetector;

	private OrderRequests dataService = new OrderRequests();

	private LocationService locationHelper = new LocationService();
	/**
	 * Starts at -1, so onShake treats chances as used up until the first account-status reply
	 * (what 2000001) sets a count.
	 */
	private int remainingChances = -1;// 剩余机会

	private ShopBusiness deductionService = new ShopBusiness();

	private AnimationDrawable sensorAnimation;

	private ShopCard shopCard;
	/**
	 * Time of the last accepted shake in milliseconds; shakes within 3000 ms after it are ignored.
	 */
	private long lastShakeTime = 0;// 最后一次摇一变

	Handler shakeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2000001:
				// arg1 carries the count, and the label reads "you can shake N more times today".
				remainingChances = msg.arg1;
				chanceText.setVisibility(View.VISIBLE);
				chanceText.setText("您今天还能再摇" + remainingChances + "次");
				break;
			case 0:
				// The card is kept in the field because the -2 case and the confirm button reuse
				// it later; the -2 case shows the previously stored card again.
				shopCard = (ShopCard) msg.getData().getSerializable("pay_deduction");
				showDeductionDialog(shopCard);
				break;
			case -2:
				showDeductionDialog(shopCard);
				break;
			case -1:
				ToastUtils.showToast(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			}
		};
	};

	/**
	 * 界面显示所需数据
	 */
	private Handler deductionHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -1:// 数据失败
				// progressDialog is created only in the confirm click, so this handler relies on
				// that click having happened first.
				dismissProgress();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			case 0:// 成功
				dismissProgress();
				Intent intent = new Intent();
				intent.putExtra("type", 0);
				startActivity(MyGrouponsFragmentActivity.class, intent);
				break;
			default:

			}
		};
	};

	private void dismissProgress() {
		progressDialog.dismiss();
	}

	/***
	 * 初始声音池
	 */
	public void initSound() {
		// Allows up to 5 simultaneous streams on the music stream. The sample loads
		// asynchronously, so a shake before loading finishes may produce no sound.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, R.raw.shake, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool tsoundPool, int sampleId,
					int status) {
				// 回调,完成加载声音
			}
		});
	}

	/**
	 * 显示扣钱框
	 * 
	 * @param shopCard
	 */
	public void showDeductionDialog(ShopCard shopCard) {
		// This activity is passed in, and onClick below handles the btn_check_deduction and
		// btn_close ids.
		deductionDialog = new DeductionDialog(ShakeActivity.this,
				R.style.myDialog, this, shopCard);
		// Re-queries the account status so that shakeHandler refreshes the remaining-chance label.
		dataService.queryAccountStatus(shakeHandler,getApplicationContext());
	};

	/**
	 * 摇动
	 */
	public void onShake() {
		// Any open deduction dialog is closed on every shake, including shakes the 3 s throttle
		// then ignores.
		dismissDeductionDialog();
		if (remainingChances > 0) {
			long now = Calendar.getInstance().getTimeInMillis();
			// Example: with lastShakeTime at 10000, a shake at 12500 is ignored and one at 13001
			// is accepted and becomes the new lastShakeTime.
			if ((now - lastShakeTime) > 3000) {
				lastShakeTime = now;
				soundPool.play(soundId, 1, 0.5f, 1, 1, 1);
				DeviceUtils.vibrateAlert(ShakeActivity.this, true);
				// 摇
				dataService.loadShopCard(shakeHandler,getApplicationContext(),cityCode, 2);
			}
		} else {
			// With no chances left, the same 3 s throttle limits how often the vibration and the
			// "no chances today" toast repeat.
			long now = Calendar.getInstance().getTimeInMillis();
			if ((now - lastShakeTime) > 3000) {
				lastShakeTime = now;
				DeviceUtils.vibrateAlert(ShakeActivity.this, true);
				ToastUtils.showToast(getApplicationContext(), "今天的机会用完了，明天再来玩。");
			}
		}
	}

	@Override
	protected void buildConvertView() {
		sensorView = (ImageView) findViewById(R.id.iv_sensor);
		sensorView.setImageResource(R.drawable.sensor_anim);
		sensorAnimation = (AnimationDrawable) sensorView.getDrawable();
		sensorAnimation.start();
		chanceText = (TextView) findViewById(R.id.tv_num);
	}

	/**
	 * 最好去请求服务器摇一摇的信息数据
	 */
	@Override
	protected void buildData() {
		// The city code is read once here and reused for every shake request.
		cityCode=locationHelper.getSavedLocation(getApplicationContext()).getCityCode();
		dataService.queryAccountStatus(shakeHandler,getApplicationContext());
	}

	@Override
	protected void buildListeners() {
	}

	/** 关闭扣钱界面 */
	public void dismissDeductionDialog() {
		// The dialog is null before the first card reply, so both checks are needed.
		if (deductionDialog != null && deductionDialog.isShowing()) {
			deductionDialog.dismiss();
		}
	}

	/**
	 * 界面按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_deduction:
			dismissDeductionDialog();
			progressDialog = new LoadingDialog(this);
			// Uses the order id of the card stored from the last shake reply; the result is
			// delivered to deductionHandler, not shakeHandler.
			dataService.confirmOrder(getApplicationContext(), shopCard.getOrderId(), 2, 0L, deductionHandler);
			break;
		case R.id.btn_close:
			dismissDeductionDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = getResources().getString(com.hyphenate.easeui.R.string.shake);
		isShowBack = true;
		// initSound runs before the base onCreate, so the sample starts loading before the layout
		// is set up.
		initSound();
		super.onCreate(savedInstanceState, R.layout.shake_lay);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// release frees the sound pool's resources; the detector is also stopped here, repeating
		// the onStop call.
		soundPool.release();
		shakeDetector.stopListening();
	}

	@Override
	public void onStop() {
		super.onStop();
		shakeDetector.stopListening();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The detector is created and started in onStart and stopped in onStop.
		shakeDetector = new ShakeDetector(getApplicationContext());
		shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake() {
				ShakeActivity.this.onShake();
			}
		});
		shakeDetector.startListening();
	}
}
