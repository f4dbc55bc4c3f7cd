/*
 * Edits an existing appointment. buildData fills the form from the "appoInfo" extra, reads the
 * saved city and asks for the user's credit balance. Typing a credit queries the expected ranking,
 * submit validates the form and sends the update, and the right menu item offers to close the
 * activity. Every service reply lands in the single modifyHandler, which tells them apart by
 * msg.what (0 saved, 2000002 closed, 2000006 balance, 2000003 ranking, -1 error text). A save or a
 * close returns RESULT_OK and finishes.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

public class AppointmentModify extends BaseActivity {
	private TextView closeMenuText, creditBalanceView, creditRankingView,
			creditNumView;
	private EditText titleEdit, contentEdit, creditEdit; // 标题、说明、信用值
	private Button commitButton, getCreditButton; // 提交、获取信用值

	private String titleText, contentText, creditText; // 标题、说明、信用值的内容
	private long activityId;
	private long cityId;
	/**
	 * Credit already on the appointment; the ranking query adds the typed credit to it.
	 */
	private int currentCredit;

	private AppointmentInfo appointmentInfo;
	private CustomAlertDialog confirmDialog;
	private AppointmentService appointmentApi = new AppointmentService();
	private LocationService locationHelper = new LocationService();// 定位工具类
	private UserBusiness userBusiness = new UserBusiness(); // 用户信息详情bll类

	/**
	 * 提交活动内容
	 */
	/** The credit typed, or -1 when it is no int. */
	static int parseCredit(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// -1 is below 5, so submit rejects "abc" through the same comparison as "3".
			return -1;
		}
	}

	private void submit() {
		titleText = titleEdit.getText().toString();
		contentText = contentEdit.getText().toString();
		creditText = creditEdit.getText().toString();
		// Checks run in this order, so an empty field is reported before any length rule. Limits
		// are in chars: title 4–25, description 30–2000. Credit is optional, but if given it must
		// parse as an int and be at least 5; a number too large for an int gets the same toast.
		if (titleText.equals("")) {
			ToastUtils.showToast(this, "活动标题不能为空");
		} else if (contentText.equals("")) {
			ToastUtils.showToast(this, "活动说明不能为空");
		} else if (titleText.length() < 4 || titleText.length() > 25) {
			ToastUtils.showToast(this, "请输入4~25字以内的活动标题！");
		} else if (contentText.length() < 30 || contentText.length() > 2000) {
			ToastUtils.showToast(this, "请输入30~2000字的活动说明！");
		} else if (!creditText.equals("") && parseCredit(creditText) < 5) {
			ToastUtils.showToast(this, "请输入大于等于5的信用值！");
		} else {
			// Example: the title "abcd", a 30-char description and an empty credit pass every
			// check and are sent with credit 0. creditText is rewritten to "0", so modifyHandler
			// can parse it after a success.
			if (creditText.equals(""))
				creditText = "0";
			// An id of 0 taken from the extra stops the request.
			if (activityId != 0) {
				appointmentApi.updateAppointmentContent(modifyHandler, this,
						activityId, titleText, contentText,
						Integer.parseInt(creditText));
			} else {
				ToastUtils.showToast(this, "活动不存在");
			}
		}
	}

	@Override
	protected void buildConvertView() {
		titleEdit = (EditText) findViewById(R.id.et_title);
		contentEdit = (EditText) findViewById(R.id.et_content);
		creditEdit = (EditText) findViewById(R.id.et_credit);
		commitButton = (Button) findViewById(R.id.btn_commit);
		creditBalanceView = (TextView) findViewById(R.id.tv_credit_balance);
		creditRankingView = (TextView) findViewById(R.id.tv_credit_ranking);
		getCreditButton = (Button) findViewById(R.id.btn_get_credit);
		creditNumView = (TextView) findViewById(R.id.tv_credit_num);
	}

	@Override
	protected void buildData() {
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The form's id, title, content and current credit are all taken from the "appoInfo"
		// extra.
		appointmentInfo = (AppointmentInfo) getIntent().getSerializableExtra(
				"appoInfo");
		activityId = appointmentInfo.getActivityId();
		titleEdit.setText(appointmentInfo.getTitle());
		contentEdit.setText(appointmentInfo.getContent());
		// 当前信用值
		currentCredit = appointmentInfo.getCreditCount();
		creditNumView.setText("当前信用值: " + currentCredit);

		LocationInfo locationInfo = locationHelper
				.getSavedLocation(getApplicationContext());
		// The saved location's cityId scopes the ranking query in creditWatcher.
		cityId = locationInfo.getCityId();
		// The balance arrives as message 2000006, with its value under the key "credit".
		userBusiness.fetchCredit(modifyHandler, getApplicationContext());
	}

	@Override
	protected void buildListeners() {
		// closeMenuText is looked up in init(), not in buildConvertView.
		closeMenuText.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		getCreditButton.setOnClickListener(this);
		creditEdit.addTextChangedListener(creditWatcher);
	}

	TextWatcher creditWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: with currentCredit 8, typing "12" asks for the ranking of credit 20. Values
			// under 5 send nothing and leave the last ranking on screen, and clearing the field
			// shows 999+.
			if (!creditEdit.getText().toString().equals("")) {
				try {
				if (Integer.parseInt(creditEdit.getText().toString()) >= 5
						&& Integer.parseInt(creditEdit.getText().toString()) < Integer.MAX_VALUE) {
					appointmentApi
							.loadAppointmentByState(
									modifyHandler,
									AppointmentModify.this,
									cityId,
									currentCredit
											+ Integer.parseInt(creditEdit
													.getText().toString()));
				}
				} catch (NumberFormatException e) {
					// 超出int范围的输入不查询排名
				}
			} else {
				// 信用值内容为空
				creditRankingView.setText("预计今日排名:999+");
			}
		}
	};

	@Override
	protected void init() {
		super.init();
		closeMenuText = (TextView) findViewById(R.id.menu_right_text);
		closeMenuText.setText("关闭活动");
		closeMenuText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_credit: // 获取信用值
			ToastUtils.showToast(this, "功能未开放，敬请期待！");
			break;
		case R.id.btn_commit: // 提交
			submit();
			break;
		case R.id.menu_right_text: // 关闭活动
			// This is skipped while the activity is finishing; the dialog's cancel and confirm
			// clicks come back to this same onClick.
			if (!isFinishing()) {
				confirmDialog = new CustomAlertDialog(getWindow().getContext());
				confirmDialog.setMessage("是否关闭活动");
				confirmDialog.setButton(R.id.cancel_butt, "取消", this, 0);
				confirmDialog.setButton(R.id.submit_butt, "确定", this, 0);
			}
			break;
		case R.id.cancel_butt: // 提示对话框 点击”取消“
			confirmDialog.dismiss();
			break;
		case R.id.submit_butt: // 提示对话框 点击”确定“
			// Confirming calls closeActivity, whose reply 2000002 finishes this screen with
			// RESULT_OK.
			if (activityId != 0) {
				appointmentApi.closeActivity(modifyHandler,
						AppointmentModify.this, activityId);
			} else {
				ToastUtils.showToast(this, "活动不存在");
			}
			break;
		}
	}

	private Handler modifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Success returns a new AppointmentInfo holding the edited title and content under
				// "result_appoInfo", then finishes.
				ToastUtils.showToast(AppointmentModify.this, "修改成功");
				Intent intent = new Intent();
				AppointmentInfo info = new AppointmentInfo();
				info.setTitle(titleText);
				info.setContent(contentText);
				info.setCreditCount(info.getCreditCount()+Integer.parseInt(creditText));
				intent.putExtra("result_appoInfo",info);
				setResult(RESULT_OK, intent);
				AppointmentModify.this.finish();
				break;
			case 2000002:
				ToastUtils.showToast(AppointmentModify.this, "活动已关闭");
				setResult(RESULT_OK);
				AppointmentModify.this.finish();
				break;
			case -1:
				CommonUtils.showToastIfNotEmpty(AppointmentModify.this,
						String.valueOf(msg.obj));
				break;
			case 2000006:
				Bundle data = msg.getData();
				// A missing "credit" value shows as 0.
				int balance = data.getInt("credit", 0);
				creditBalanceView.setText(String.valueOf(balance));
				break;
			// 自定义信用值时获取排名
			case 2000003:
				// The ranking reply carries an AppointmentInfo, whose index is shown as the
				// expected rank.
				AppointmentInfo appointment = (AppointmentInfo) msg.obj;
				String ranking = String.valueOf(appointment.getIndex());
				creditRankingView.setText("预计今日排名:" + ranking);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title is assigned before the base onCreate is given the layout.
		title = "修改活动";
		super.onCreate(savedInstanceState, R.layout.appointment_modify);
	}
}
