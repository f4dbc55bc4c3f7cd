/*
 * Shows an order's redemption code as spaced-out text and as a QR image, and lets the user confirm
 * receipt. buildData starts a background thread that encodes the code into a JPEG in the cache
 * directory, then hands decoding of that file back to the UI thread. The receipt button asks the
 * order service for the order status. On success the handler sets result 9002 and finishes; on
 * failure it toasts the message returned.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.qrcode.QrCodeEncoder;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

public class OrderQrcodeActivity extends BaseActivity {

	private TextView qrcodeText;
	private ImageView qrcodeImage;
	private Button receiptButton;

	private LoadingDialog loadingDialog;
	private long orderId;
	private OrderRequests orderService = new OrderRequests();
	private String qrcode;

	@Override
	protected void buildConvertView() {
		qrcodeText = (TextView) findViewById(R.id.tv_qrcode);
		qrcodeImage = (ImageView) findViewById(R.id.iv_qrcode);
		receiptButton = (Button) findViewById(R.id.receipt_btn);

	}

	@Override
	protected void buildData() {
		Bundle bundle = getIntent().getExtras();
		qrcode = bundle.getString("qrcode");
		// An empty regex matches before every character and at the end, and "$0" is that empty
		// match. So "abc" becomes " a b c ".
		qrcodeText.setText(""+qrcode.replaceAll("", "$0 "));
		
		// 二维码
		final String fileName = getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
		final Bitmap logo = BitmapFactory.decodeResource(OrderQrcodeActivity.this.getResources(),
				com.hyphenate.easeui.R.drawable.ic_launcher);

		// Encodes a 400x400 QR code with the launcher icon as its logo. The image view is only
		// updated when encode returns true. The file name comes from the current time in
		// milliseconds, so each visit writes a new file.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (QrCodeEncoder.encode(qrcode, 400, 400, logo, "", fileName)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							qrcodeImage.setImageBitmap(BitmapFactory.decodeFile("" + fileName));
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void buildListeners() {
		receiptButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		title = "";
		// Defaults to 0 when the extra is absent.
		orderId = getIntent().getLongExtra("orderId", 0l);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receipt_btn:
			loadingDialog=new LoadingDialog(this,"");
			orderService.loadOrderStatus(handler,getApplicationContext(), orderId);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Pending replies are dropped before teardown, so a late status result cannot toast or
		// call finish on a destroyed screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "确认使用成功");
				// The screen that started this one receives result code 9002 when receipt has been
				// confirmed.
				setResult(9002);
				finish();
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
		super.onCreate(savedInstanceState, R.layout.activity_orderqrcode);
	}

}
