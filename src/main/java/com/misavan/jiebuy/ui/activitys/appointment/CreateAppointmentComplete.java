/*
 * Shows the screen that follows publishing an appointment. On the complete button, it loads that
 * appointment's details for the saved location and opens AppointmentDetails. init reads activityId
 * from the launching intent, builds the handler that receives the load result, and writes a JPEG
 * copy of the logo drawable to a fixed external path. ShareSDK is started in onCreate and stopped
 * in onDestroy.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.slowjournalism.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 创建活动完成后界面
 */
public class CreateAppointmentComplete extends BaseActivity {

	private Button completeButton;// 完成按钮

	private long activityId;// 活动id

	private AppointmentService appointmentService;// 活动service

	/**
	 * Receives the result of loadAppointmentDetailByLocation.
	 */
	private Handler resultHandler;

	private LocationService locationService = new LocationService();

	private Bitmap logoBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_appointmentcomplete);
		ShareSDK.initSDK(this);
	}

	@Override
	protected void buildConvertView() {
		completeButton = (Button) findViewById(R.id.appointinfo_btn_complete);
	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void buildListeners() {
		completeButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		title = "\u53d1\u5e03\u6d3b\u52a8";

		resultHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only what == 0 is handled, and it carries an AppointmentInfo that is passed on
				// to AppointmentDetails. Any other code does nothing.
				switch (msg.what) {
					case 0:
						AppointmentInfo obj = (AppointmentInfo) msg.obj;
						Intent intent = new Intent();
						intent.putExtra(AppointmentDetails.EXTRA_APPOINTMENT_INFO, obj);
						startActivity(AppointmentDetails.class, intent);
						break;
				}
			}
		};

		// Without extras, activityId stays 0. With extras but no "activityId" key, getLong also
		// returns 0.
		if (getIntent().getExtras() != null)
			activityId = getIntent().getExtras().getLong("activityId");

		appointmentService = new AppointmentService();
		// 活动分享logo
		logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_pic);
		this.saveLogo();
	}

	private void saveLogo() {
		String fileName = "logo_pic.jpg";
		try {
			// Quality 100 is the maximum the JPEG encoder accepts. If the file cannot be opened,
			// the FileNotFoundException is only logged and init carries on.
			logoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream("/sdcard/xiaojiu/QRCode/"
					+ fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.appointinfo_btn_complete:
				// 获取当前位置经纬度
				LocationInfo locInfo = locationService.getSavedLocation(getApplicationContext());
				double lng = locInfo.getLongitude();
				double lat = locInfo.getLatitude();
				appointmentService.loadAppointmentDetailByLocation(resultHandler, getApplicationContext(), activityId, lat, lng);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Paired with initSDK in onCreate, and stopped before the base onDestroy runs.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

}
