/*
 * Edits the signed-in user's profile. init loads the cached user and closes the screen if there is
 * none or its id is not positive. Then the views are found, the user is bound to them, and six
 * views route their clicks to onClick. The chosen sex lives only in the selected state of the
 * RadioGroup's first two children. The picked birthday lives in pickedBirthday, and commit reads
 * both when calling UserBusiness, whose answer returns through the handler. Nickname edits go to a
 * separate editor under request code 3, and the name is reread from storage when it returns.
 */
package com.misavan.newsslow.ui.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.picker.DateTimePicker;
import com.misavan.jiebuy.ui.activitys.common.view.CircleDrawable;
import com.misavan.jiebuy.ui.activitys.my.userinfo.ModifyInfoActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.newsslow.ui.base.BaseNewsSlowActivity;
import com.misavan.slowjournalism.R;

import java.util.Date;

/**
 * Shows the signed-in user's profile: avatar, nickname, sex and age, with a date picker for the
 * birthday; commit saves the sex and birthday, the nickname row opens the nickname editor.
 */
public class MyUserInfoActivity extends BaseNewsSlowActivity {
	/**
	 * Set once in init from the cached user. bindUserInfo draws from it, and commit resends its
	 * signature unchanged.
	 */
	private UserInfo userInfo;

	private ImageView headerImage;
	private RelativeLayout nickNameLayout;
	/**
	 * Child 0 stands for man and child 1 for woman. The code uses setSelected on them, not the
	 * group's checked state.
	 */
	private RadioGroup sexGroup;
	private ImageView manImage, womanImage;
	private RelativeLayout ageLayout;
	private Button commitButton;

	/**
	 * Created in init. The picker and the nickname refresh read the user again through
	 * loadCurrentUser, not through userInfo.
	 */
	private DataManager dataManager;

	private TextView ageText, nickNameText;

	/** The birthday picked on this screen; 0 until one is picked, and then none is sent. */
	private long pickedBirthday;
	private UserBusiness service = new UserBusiness();

	/** -1 shows the server's refusal; 0 comes once the server took the profile and the user is saved. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other what shows msg.obj as text. String.valueOf means obj needs no cast.
			if (msg.what == 0) {
				CommonUtils.showResourceToast(getApplicationContext(), R.string.upload_success);
			} else {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
			}
		}
	};

	/**
	 * 绑定用户信息
	 * 
	 * @param user
	 */
	private void bindUserInfo(UserInfo user) {
		// The logo is a numeric file id: logo 123 asks for buildFileImageUrl("123", "_104x104"),
		// and 0 or less goes straight to the bundled portrait.
		if (user.getLogo() > 0) {
			ImageLoader.getInstance().loadImage(
					ImageLoaderHelper.buildFileImageUrl(
							String.valueOf(user.getLogo()), "_104x104"),
					ImageLoaderHelper.defaultOptions(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// On failure, or on a null bitmap below, the bundled portrait is
							// shown, wrapped in CircleDrawable just like a loaded image.
							headerImage
									.setImageDrawable(new CircleDrawable(
											BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.head_portrait_)));
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								headerImage
										.setImageDrawable(new CircleDrawable(
												loadedImage));
							} else {
								headerImage
										.setImageDrawable(new CircleDrawable(
												BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.head_portrait_)));
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.head_portrait_);

			headerImage.setImageDrawable(new CircleDrawable(bitmap));
		}
		// An empty name falls back to the numeric id. With no name and id 0, the label keeps its
		// layout text.
		if (!CommonUtils.isEmpty(user.getName())) {
			nickNameText.setText(user.getName());
		} else if (user.getId() != 0) {
			nickNameText.setText(String.valueOf(user.getId()));
		}
		// "10001" selects child 0 and "10002" selects child 1. Any other code is treated like
		// "10001", so one child is always marked.
		switch (user.getSexCode()) {
		case "10001":
			sexGroup.getChildAt(0).setSelected(true);
			sexGroup.getChildAt(1).setSelected(false);
			break;
		case "10002":
			sexGroup.getChildAt(1).setSelected(true);
			sexGroup.getChildAt(0).setSelected(false);
			break;
		default:
			sexGroup.getChildAt(0).setSelected(true);
			sexGroup.getChildAt(1).setSelected(false);
			break;
		}
		long birthday = user.getBirthday();
		// An age failure is only logged and leaves the label as it was, while a birthday of 0 or
		// less shows "0".
		if (birthday > 0) {
			try {
				ageText.setText(String.valueOf(DateUtils.getAge(birthday)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ageText.setText("0");
		}
	}

	/**
	 * 显示生日对话框
	 */
	private void showBirthdayPicker() {
		// The picker opens on the saved birthday, not on pickedBirthday, so reopening it after an
		// unsaved pick starts from the stored date again; with no saved birthday it uses the fixed
		// default.
		long birthday = dataManager.loadCurrentUser(getApplicationContext())
				.getBirthday();
		String date = null;
		if (birthday > 0) {
			date = DateUtils.formatMillis(birthday, "yyyy-MM-dd HH:mm:ss");
		} else {
			date = "1995-06-15 12:00:00";
		}
		DateTimePicker dateTimePicker = new DateTimePicker(this, date);
		dateTimePicker.show(null, true);
		dateTimePicker
				.setSelectListener(new DateTimePicker.OnDateTimeSelectedListener() {
					@Override
					public void onSelected(String birthday) {
						// A null selection changes nothing.
						if (birthday != null) {
							String now = DateUtils.formatMillis(
									System.currentTimeMillis(), "yyyy-MM-dd");
							// Today and the picked date are compared in "yyyy-MM-dd" form. Only a
							// result of 0 is accepted, and any other result shows the toast asking
							// for a date before today.
							int compare = DateUtils.compareDateStrings(now,
									birthday, 1, "yyyy-MM-dd");
							if (compare == 0) {
								// The picked day is rewritten into the full date-time pattern
								// before parseDate. It is kept for commit, which saves it.
								String cache = DateUtils.reformatDate(
										birthday, "yyyy-MM-dd",
										"yyyy-MM-dd HH:mm:ss");
								Date d = DateUtils.parseDate(cache);
								long time = d.getTime();
								// Stored before the age is computed, so a getAge failure still
								// keeps the pick for commit.
								pickedBirthday = time;
								try {
									ageText.setText(String.valueOf(DateUtils
											.getAge(time)));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								CommonUtils
										.showToastIfNotEmpty(
												getApplicationContext(),
												"请设置为当前日期之前");
							}
						}
					}
				});
	}

	@Override
	protected void buildConvertView() {
		// bindUserInfo, buildListeners and onClick all use these fields, so each id must exist in
		// news_my_information_lay.
		headerImage = (ImageView) findViewById(R.id.header_img);
		nickNameLayout = (RelativeLayout) findViewById(R.id.relay_nickName);
		sexGroup = (RadioGroup) findViewById(R.id.bg_sex);
		manImage = (ImageView) findViewById(R.id.img_man);
		womanImage = (ImageView) findViewById(R.id.img_woman);
		ageLayout = (RelativeLayout) findViewById(R.id.relay_age);
		commitButton = (Button) findViewById(R.id.btn_commit);
		ageText = (TextView) findViewById(R.id.tv_myAge);
		nickNameText = (TextView) findViewById(R.id.tv_myNickname);
	}

	@Override
	protected void buildData() {
		// Binds the user that init loaded.
		bindUserInfo(userInfo);
	}

	@Override
	protected void buildListeners() {
		// All six views share this onClick. The header image has no case there, so its click does
		// nothing.
		headerImage.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		manImage.setOnClickListener(this);
		womanImage.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		this.isShowBack = true;
		this.isShowTitle = true;
		this.title = "返回";

		dataManager = new DataManager(getApplicationContext());

		userInfo = dataManager.getCurrentUser();
		// A missing user, or one with an id of 0 or less, closes the screen with a toast. finish
		// does not stop the rest of this method.
		if (userInfo == null || userInfo.getId() <= 0) {
			finish();
			CommonUtils
					.showToastIfNotEmpty(getApplicationContext(), "用户信息错误");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These two cases set the same selected states that bindUserInfo sets for codes "10001"
		// and "10002".
		case R.id.img_man:
			sexGroup.getChildAt(0).setSelected(true);
			sexGroup.getChildAt(1).setSelected(false);
			break;
		case R.id.img_woman:
			sexGroup.getChildAt(0).setSelected(false);
			sexGroup.getChildAt(1).setSelected(true);
			break;
		case R.id.relay_age:
			showBirthdayPicker();
			break;
		case R.id.relay_nickName:
			// The jiebuy profile's nickname editor, which saves the name itself.
			Intent intent = new Intent(this, ModifyInfoActivity.class);
			// Type "1" and the current label text go to the editor. Request code 3 is the value
			// onActivityResult checks for.
			intent.putExtra("type", "1");
			intent.putExtra("text", nickNameText.getText().toString());
			startActivityForResult(intent, 3);
			break;
		case R.id.btn_commit:
			// Selecting child 1 sends "10002", anything else sends "10001". The signature is
			// resent as loaded, and the 0 is passed as is.
			service.updateProfile(handler, getApplicationContext(),
					Constants.placeholderString,
					sexGroup.getChildAt(1).isSelected() ? "10002" : "10001",
					userInfo.getSignature(), 0, pickedBirthday);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from request 3 refreshes the label. Any other result leaves it
		// unchanged.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			nickNameText.setText(dataManager.loadCurrentUser(getApplicationContext()).getName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.news_my_information_lay);
	}
}
