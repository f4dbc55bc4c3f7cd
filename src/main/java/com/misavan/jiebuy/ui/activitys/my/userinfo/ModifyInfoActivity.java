/*
 * Edits either the current user's nickname or signature on one screen. The "type" intent extra
 * picks the mode ("1" or "2"), and the "text" extra prefills the field. buildData sets the title,
 * line mode and length limit for the chosen type. onTextChanged keeps the save button state and
 * the signature character count in step with the input. Saving calls updateProfile with the shared
 * handler, whose reply closes the loading dialog and then either shows the error text or finishes
 * with RESULT_OK so the caller reloads. Local toasts also pass through that handler.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

/**
 * 修改个人信息 设置/ 签名字
 * 
 */
public class ModifyInfoActivity extends BaseActivity implements TextWatcher {
	private EditText editText;
	private Button saveButton;
	private TextView hintText;
	private String type;
	private DataManager userData;
	private String text;
	private LoadingDialog loadingDialog;
	private UserBusiness infoService = new UserBusiness();
	private TextView wordCountText;
	private LinearLayout wordLayout;

	/**
	 * Three message kinds arrive here: -1 carries an error text in obj, 0 is a successful profile
	 * update, and 1 is posted locally by showToast with a string resource id in arg1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				CommonUtils.showToastIfNotEmpty(ModifyInfoActivity.this, String.valueOf(msg.obj));
				dismissLoading();
				break;
			case 0:
				dismissLoading();
				showToast(R.string.upload_success);
				// RESULT_OK is what MyUserInfoActivity checks under request code 3 before it
				// reloads the displayed fields.
				ModifyInfoActivity.this.setResult(RESULT_OK);
				ModifyInfoActivity.this.finish();
				break;
			case 1:
				CommonUtils.showResourceToast(ModifyInfoActivity.this, msg.arg1);
				break;
			}
		}
	};

	@Override
	protected void buildConvertView() {
		editText = (EditText) findViewById(R.id.modify_edit);
		editText.addTextChangedListener(this);
		saveButton = (Button) findViewById(R.id.save_butt);
		saveButton.setText(getResources().getString(com.hyphenate.easeui.R.string.save));
		saveButton.setTextColor(this.getResources().getColor(R.color.white));
		hintText = (TextView) findViewById(R.id.hink);

		wordCountText = (TextView) findViewById(R.id.word_count_text);
		wordLayout = (LinearLayout) findViewById(R.id.word_layout);
	}

	@Override
	protected void buildData() {
		// type must be present, because both buildData and submit call equals on it; a value other
		// than "1" or "2" keeps the default title and installs no length filter.
		type = this.getIntent().getStringExtra("type");
		text = this.getIntent().getStringExtra("text");
		if (!CommonUtils.isEmpty(text)) {
			// setText already fires onTextChanged here, which may enable the button; that is why
			// disableSubmit runs last in this method, so the button starts disabled until the user
			// edits.
			editText.setText(text);
		}
		if (type.equals("1")) {
			tv_title.setText(getResources().getString(R.string.modify_nick_name));
			hintText.setText(getResources().getString(R.string.nick_name_hink));
			editText.setSingleLine(true);
			// Nicknames are limited to 12 characters on one line, and the word counter row is
			// hidden.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					12) });
			wordLayout.setVisibility(View.GONE);
		} else if (type.equals("2")) {
			tv_title.setText(getResources().getString(R.string.sign_name));
			hintText.setVisibility(View.GONE);
			editText.setSingleLine(false);
			// Signatures allow up to 100 characters over several lines, and the word counter row
			// stays visible.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					100) });
		}
		disableSubmit();
	}

	@Override
	protected void buildListeners() {
		saveButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		userData = new DataManager(getApplicationContext());
		// The nickname hint is the initial title; buildData replaces tv_title with the text for
		// the chosen type.
		this.title = getResources().getString(R.string.nick_name_hink);
		this.isShowBack = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_butt:
			submit();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.modify_mine_info);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	private void submit() {
		// validate
		String nickName = editText.getText().toString();
		// This repeats the 12-character limit at save time; the filter is installed after the
		// prefilled text is set, so the limit is checked again here.
		if (type.equals("1") && (nickName != null && nickName.length() > 12)) {
			showToast(R.string.nickname_tolong);
			return;
		}
		// The dialog is kept in a field so that dismissLoading, called from the handler, can close
		// and clear it.
		loadingDialog = new LoadingDialog(this);
		if (type.equals("1")) {
			// A nickname update sends the placeholder for the second field and resends the cached
			// signature unchanged.
			infoService.updateProfile(handler,
					getApplicationContext(), nickName,
					Constants.placeholderString, userData.getCurrentUser()
							.getSignature(), 0, 0);
		} else if (type.equals("2")) {
			// A signature update sends placeholders for the first two fields and the edited text
			// as the signature.
			infoService.updateProfile(handler, getApplicationContext(),
					Constants.placeholderString, Constants.placeholderString,
					nickName, 0, 0);
		}

	}

	/**
	 * Toasts go through the handler as what == 1, with the resource id in arg1.
	 */
	private void showToast(int arg1) {
		Message msg = new Message();
		msg.arg1 = arg1;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	private void enableSubmit() {
		saveButton.setEnabled(true);
		saveButton.setBackgroundResource(R.drawable.login_submit_btn_selector);
		// The enabled state uses full opacity (255); the disabled state uses 125, about half.
		saveButton.getBackground().setAlpha(255);
	}

	private void disableSubmit() {
		saveButton.setEnabled(false);
		saveButton.setBackgroundResource(R.drawable.login_submit_color_df);
		saveButton.getBackground().setAlpha(125);
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty input disables save, but for type "2" the count is refreshed and the button
		// re-enabled whatever the length, so an empty signature can still be submitted.
		if (s.length() > 0) {
			enableSubmit();
		} else {
			disableSubmit();
		}
		if (type.equals("2")) {
			this.wordCountText.setText(String.valueOf(s.length()));
			enableSubmit();
		}
	}
}
