/*
 * Collects feedback text and a phone number, checks that both are filled in, and passes them to
 * UserBusiness.sendFeedback together with a Handler. The result comes back as a message on that
 * handler: what -1 shows msg.obj as a toast, and what 0 shows a toast and closes the screen.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

/**
 * 用户意见反馈
 */
public class OpinionActivity extends BaseActivity {
	private Button submitButton;
	private EditText contentEdit;
	private EditText phoneEdit;
	
	private UserBusiness feedbackService;
	
	/**
	 * A Handler built with no Looper binds to the thread that creates the activity, so its
	 * messages are handled on the UI thread, where finish and toasts may run; what values other
	 * than -1 and 0 are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For what -1, msg.obj goes through String.valueOf, so a null obj becomes the text
			// "null" rather than throwing.
			switch (msg.what) {
			case -1:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			case 0:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "");
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_opition);
	}

	@Override
	protected void buildListeners() {
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void buildConvertView() {
		submitButton = (Button) findViewById(R.id.btn_submit);
		contentEdit = (EditText) findViewById(R.id.et_content);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
	}

	@Override
	protected void init() {
		isShowTitle = true;
		isShowBack = true;
		title = "";
		feedbackService = new UserBusiness();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// 提交意见
			String content = contentEdit.getText().toString();
			String phone = phoneEdit.getText().toString().trim();
			// Content is checked before the phone, and the request is sent only when both pass, so
			// each tap shows at most one toast.
			if (CommonUtils.isEmpty(content)) {
				CommonUtils.showToastIfNotEmpty(this, "请填写您的意见");
			} else if (CommonUtils.isEmpty(phone)) {
			    CommonUtils.showToastIfNotEmpty(this, "");
			} else {
				feedbackService.sendFeedback(handler, this, content, phone);
			}
			break;
		}
	}

}
