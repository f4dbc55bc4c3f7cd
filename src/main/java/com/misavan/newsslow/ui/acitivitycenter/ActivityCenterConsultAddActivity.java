/*
 * Screen where the user types a consult question for one activity and sends it. init sets the
 * title and reads the activity id from the "blInId" extra, and buildConvertView turns the
 * right-hand menu text into the send button. onClick hands non-empty text to
 * BlockController.submitQuestion along with handler. handler receives the result: code 0 shows
 * msg.obj as a toast and closes the screen, while code -1 only shows it, leaving the text in place
 * for another try.
 */
package com.misavan.newsslow.ui.acitivitycenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.newsslow.model.BlockController;
import com.misavan.newsslow.ui.base.BaseNewsSlowActivity;
import com.misavan.slowjournalism.R;

public class ActivityCenterConsultAddActivity extends BaseNewsSlowActivity {

	private BlockController consultApi = new BlockController();
	private long activityId;
	private EditText contentEdit;
	private TextView sendView;

	@Override
	protected void buildConvertView() {
		contentEdit = (EditText) findViewById(R.id.et_content);
		sendView = (TextView) findViewById(R.id.menu_right_text);
		sendView.setText("发送");
		sendView.setVisibility(View.VISIBLE);
	}
 
	@Override
	protected void buildData() {
	}

	@Override
	protected void buildListeners() {
		sendView.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		title = "我要咨询";
		// A missing extra yields 0, and that 0 is still sent as the activity id.
		activityId = getIntent().getLongExtra("blInId", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_right_text:
			String contentStr = contentEdit.getText().toString();
			// Empty input never reaches submitQuestion; the user only sees a toast.
			if (CommonUtils.isEmpty(contentStr)) {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "内容不能为空");
			} else {
				consultApi.submitQuestion(handler, getApplicationContext(),activityId, contentStr);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				R.layout.news_acitivitycenter_consult_add);
	}

	// -1: 提交失败, 0: 提交成功
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String messages;
			switch (msg.what) {
			case -1:
				messages = String.valueOf(msg.obj);
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), messages);
				break;
			case 0:
				messages = String.valueOf(msg.obj);
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), messages);
				finish();
				break;
			default:
				break;
			}
		}
	};
	 
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Drops queued results so a late reply cannot show a toast or call finish on a destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
	}
}
