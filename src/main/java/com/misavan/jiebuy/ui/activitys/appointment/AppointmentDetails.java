/*
 * Shows one appointment's details in a fragment and runs the bottom bar around it. The collect,
 * share, sign-up and send buttons each start an AppointmentService or CommentService call, and the
 * reply comes back through one of four Handlers keyed by msg.what: 0 is success, -1 carries error
 * text in msg.obj, and 2000001 marks the undo cases. The handlers update shared state (collected,
 * signUpState, replyToId), which onClick reads to pick the next request, and they ask
 * detailFragment to update. loadData sets activityId and detailFragment, so it must run before any
 * click. Depending on sourceType, result codes 9002, 903 and 902 tell the opening screen what
 * changed.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.CommentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentDetailFragment;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

public class AppointmentDetails extends AbsFragmentActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key for the AppointmentInfo; loadData also uses it as the fragment's argument
	 * key.
	 */
	public static String EXTRA_APPOINTMENT_INFO = "item_appointment_info";
	private AppointmentInfo appointmentInfo;
	private AppointmentService appointmentApi = new AppointmentService();
	private CommentService commentApi = new CommentService();
	/**
	 * onClick reads this to choose the collect request; collectHandler and setCollected write it.
	 */
	public boolean collected = false;
	/**
	 * 0 means a plain comment. showReply sets it, and it goes back to 0 after any send result or
	 * when back closes the input.
	 */
	private long replyToId = 0; // 回复的评论id
	private int sourceType = 0; // 打开该页面的源方:0 热门 1 附近 2 我的收藏 3我的报名
	private LocationService locationHelper = new LocationService();// 定位工具类

	private AppointmentDetailFragment detailFragment;

	private ImageButton collectButton, shareButton;
	private Button signUpButton, sendButton;
	public Button commentButton;
	public View bottomBar, inputContainer;
	private EditText commentEdit;

	private long activityId;

	@Override
	protected void initViews() {
		signUpButton = (Button) findViewById(R.id.btn_sign_up);
		commentButton = (Button) findViewById(R.id.btn_comment);
		bottomBar = findViewById(R.id.ll_btn);
		inputContainer = findViewById(R.id.ll_input_content);
		sendButton = (Button) findViewById(R.id.btn_send);
		commentEdit = (EditText) findViewById(R.id.et_comment);

		collectButton = (ImageButton) findViewById(R.id.ib__nav_collect);
		shareButton = (ImageButton) findViewById(R.id.ib__nav_share);
	}

	/**
	 * Handlers built as fields are bound to the thread that creates the activity, the main thread,
	 * so handleMessage may touch views.
	 */
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Keeps the reloaded info; after loadData nothing else in this class reads the
				// field.
				appointmentInfo = (AppointmentInfo) msg.obj;
				break;
			case -1:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onClick dispatches on this value: 1 opens the sign-up user list, 2 signs up, 3 cancels, and
	 * any other value makes a tap do nothing.
	 */
	private int signUpState = 2; // 当前报名状态 1 查看报名用户 2 报名 3 已报名

	/**
	 * Sets the state that onClick will act on together with the label; a disabled button gets grey
	 * text (fAAAAAA), an enabled one white.
	 */
	public void updateSignUpButton(String text, int state, boolean enable) {
		signUpState = state;
		signUpButton.setText(text);
		signUpButton.setEnabled(enable);
		if (!enable) {
			signUpButton.setTextColor(getColor(R.color.fAAAAAA));
		} else {
			signUpButton.setTextColor(getColor(R.color.white));
		}
	}

	private Handler collectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Success of the collect request; 2000001 below is the success of the opposite
				// request.
				collected = true;
				collectButton.setImageResource(R.drawable.nav_collect_pressed);
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						"收藏成功");
				break;
			case 2000001:
				collected = false;
				collectButton.setImageResource(R.drawable.nav_collect);
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						"收藏已取消");
				// When the page was opened from the favorites list (sourceType 2), uncollecting
				// closes it with result 9002.
				if (sourceType == 2) { // 来源为收藏，取消收藏后返回
					AppointmentDetails.this.setResult(9002);
					AppointmentDetails.this.finish();
				}
				break;
			case -1:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * An empty name or an id of 0 opens the input for a plain comment and leaves replyToId
	 * unchanged. Otherwise the input targets that comment: ("x", 42) sets replyToId to 42 and the
	 * hint to "回复 x:". Either way the button bar is swapped for the input row, and onBackPressed
	 * swaps it back.
	 */
	public void showReply(String replyName, long replyId) {
		if (replyName.equals("") || replyId == 0) { // 主报文评论作者或直接进行评论
			bottomBar.setVisibility(View.GONE);
			inputContainer.setVisibility(View.VISIBLE);
		} else { // 回复
			replyToId = replyId;
			commentEdit.setHint("回复 " + replyName + ":");
			bottomBar.setVisibility(View.GONE);
			inputContainer.setVisibility(View.VISIBLE);
		}
	}

	private Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// After a sent comment the reply target, hint and draft are reset, so the next
				// send is a plain comment.
				replyToId = 0;
				commentEdit.setHint("评论");
				commentEdit.setText("");
				InputMethodManager imm = (InputMethodManager) AppointmentDetails.this
						.getSystemService(INPUT_METHOD_SERVICE);
				// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
				imm.hideSoftInputFromWindow(commentEdit.getApplicationWindowToken(), 2);
				// Has the fragment send its request again after the post.
				detailFragment.sendCacheRequest();
				break;
			case -1:
				// A failed send also drops the reply target, but the reply hint and the typed text
				// stay.
				replyToId = 0;
				CommonUtils.showToastIfNotEmpty(AppointmentDetails.this,
						String.valueOf(msg.obj));
				break;
			}
		}
	};

	/**
	 * Sets the flag and the icon without sending a request or showing a toast, unlike
	 * collectHandler.
	 */
	public void setCollected(boolean collected) {
		this.collected = collected;
		if (collected)
			collectButton.setImageResource(R.drawable.nav_collect_pressed);
		else
			collectButton.setImageResource(R.drawable.nav_collect);
	}

	private Handler signUpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 报名成功
				ToastUtils.showToast(AppointmentDetails.this, "报名成功");
				// Moves to state 3, so the next tap on the button cancels the sign-up.
				signUpState = 3;
				signUpButton.setText("已报名");
				signUpButton.setEnabled(true);
				detailFragment.appendData();
				break;
			case 2000001: // 取消报名成功
				ToastUtils.showToast(AppointmentDetails.this, "取消报名成功");
				signUpState = 2;
				signUpButton.setText("报名");
				signUpButton.setEnabled(true);
				detailFragment.appendData();
				// When opened from the my-sign-ups list (sourceType 3), result 903 is set but the
				// page stays open.
				if (sourceType == 3) {
					AppointmentDetails.this.setResult(903);
				}
				break;
			case -1: // 报名或取消报名失败
				CommonUtils.showToastIfNotEmpty(AppointmentDetails.this,
						String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void bindListeners() {
		signUpButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		appointmentInfo = (AppointmentInfo) getIntent().getExtras().get(
				EXTRA_APPOINTMENT_INFO);
		// Bundle.getInt gives 0 (hot) when "type" is absent.
		sourceType = getIntent().getExtras().getInt("type");
		if (appointmentInfo != null) {
			activityId = appointmentInfo.getId();
		} else {
			ToastUtils.showToast(getBaseContext(), "活动不存在");
			finish();
		}

		// A fragment already in fl_content, as after the activity is recreated, is kept, so the
		// detail view is not added twice.
		detailFragment = (AppointmentDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
		if (detailFragment != null) {
			return;
		}
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_APPOINTMENT_INFO, appointmentInfo);
		detailFragment = AppointmentDetailFragment.newInstance();
		detailFragment.setArguments(bundle);
		trans.add(R.id.fl_content, detailFragment);
		trans.commit();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the fragment first; a RESULT_OK then sets this page's own
		// result to 902.
		detailFragment.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			this.setResult(902);
		}
	}

	@Override
	public void onBackPressed() {
		// A hidden bottom bar means the comment input is open, so back closes the input and drops
		// the reply target instead of leaving.
		if (bottomBar.getVisibility() == View.GONE) {
			bottomBar.setVisibility(View.VISIBLE);
			inputContainer.setVisibility(View.GONE);
			commentEdit.setHint("评论");
			replyToId = 0;
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib__nav_collect:
			// The request is chosen from the current collected flag, and collectHandler reports
			// which way it went (0 collected, 2000001 uncollected).
			if (!collected) {
				appointmentApi.deleteActivity(collectHandler,
						AppointmentDetails.this, activityId);
			} else {
				appointmentApi.finishActivity(collectHandler,
						AppointmentDetails.this, activityId);
			}
			break;
		case R.id.ib__nav_share:
			if (sourceType == 1) {
				LocationInfo locationInfo = locationHelper
						.getSavedLocation(getApplicationContext());
				double longitude = locationInfo.getLongitude();
				double latitude = locationInfo.getLatitude();
				appointmentApi.loadAppointmentDetailByLocation(infoHandler,
						getApplicationContext(), activityId, latitude,
						longitude);
			} else {
				infoHandler
						.sendEmptyMessage(2000001);
			}
			break;
		case R.id.btn_comment:
			showReply("", 0);
			break;
		case R.id.btn_sign_up:
			if (signUpState == 1) { // 查看报名用户
				Intent intent = new Intent();
				intent.putExtra("activityId", activityId);
				intent.setClass(this, AppointmentSignUpUsers.class);
				startActivity(intent);
			} else if (signUpState == 2) { // 报名
				// A sign-up goes through checkSignIn; it and cancelAppointment both report to
				// signUpHandler.
				appointmentApi.checkSignIn(signUpHandler, this, activityId);
			} else if (signUpState == 3) { // 已报名
				appointmentApi.cancelAppointment(signUpHandler, this,
						activityId);
			}
			break;
		case R.id.btn_send:
			String content = commentEdit.getText().toString();
			// Text that is only whitespace is refused; otherwise the untrimmed text is sent with
			// replyToId, which is 0 for a plain comment.
			if (!content.trim().equals("")) {
				commentApi.addComment(commentHandler, AppointmentDetails.this,
						activityId, replyToId, content);
			} else {
				ToastUtils.showToast(this, "请输入评论内容");
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "活动详情";
		super.setupActivity(savedInstanceState, R.layout.activity_details);
		// ShareSDK is started here and stopped in onDestroy.
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
		// Drops pending infoHandler messages so none is handled after destroy.
		infoHandler.removeCallbacksAndMessages(null);
	}
}
