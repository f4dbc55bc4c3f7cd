/*
 * Shows the current user's profile fields, credit, masked phone and photo grid, and opens an
 * editor for each field. Most actions go through one main-thread handler. Local codes open the
 * gallery (1), prepare an image path and show the picker (2), show the photo edit dialog (3) and
 * upload a picked avatar (10); other codes apply replies from UserBusiness to the fields or the
 * grid. Text and sex editors return under request code 3 and phone screens under 901. The screen
 * reloads from the cached user on resume and after a successful edit. Any successful update sets
 * resultCode to 1, which is returned when the user backs out.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.PhotoEditDialog;
import com.misavan.jiebuy.ui.activitys.common.picker.DateTimePicker;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.common.gridview.MyGridView;
import com.misavan.jiebuy.ui.activitys.common.gridview.PhotoGridAdapter;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.activitys.login.BindPhoneActivity;
import com.misavan.jiebuy.ui.activitys.my.ChangePhoneActivity;
import com.misavan.jiebuy.ui.activitys.my.address.MyReceivingAddress;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息界面
 */
public class MyUserInfoActivity extends UpPhoto {
	private TextView nickNameText;
	private TextView sexText;
	private TextView signText;
	private TextView ageText;
	private TextView creditText;
	private TextView phoneText;

	private LinearLayout nickNameButton;
	private LinearLayout sexButton;
	private LinearLayout signNameButton;
	private LinearLayout ageButton;
	private LinearLayout phoneButton;
	private LinearLayout addressButton;

	private DataManager userData;
	private MyGridView photoGrid;
	private PhotoGridAdapter photoAdapter;
	private LoadingDialog loadingDialog;
	private PhotoEditDialog photoDialog;

	/**
	 * The long-pressed grid photo's file id; it is set before the edit dialog opens and read by
	 * updatePhotos.
	 */
	private long selectedFileId;
	private UserBusiness service = new UserBusiness();
	/**
	 * Holds the real signature or an empty string, so the signature editor opens empty rather than
	 * with the default placeholder text.
	 */
	private String signature = "";
	/**
	 * Stays RESULT_CANCELED until some update succeeds; backActivityBeAction hands it to
	 * setResult.
	 */
	private int resultCode = RESULT_CANCELED;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -1:
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			// A successful profile or avatar update reloads every field from the cache and shows
			// the reply text.
			case 0:
				dismissLoading();
				refreshUserInfo();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				// The value 1 is RESULT_FIRST_USER, not RESULT_OK (-1), and it is returned to the
				// caller as it is.
				resultCode = 1;
				break;
			case 1:
				Bundle b = msg.getData();
				Intent i = new Intent();
				i.putExtra("imgArray", b.getStringArray("imgArray"));
				i.putExtra("currentIndex", b.getInt("currentIndex"));
				i.setClass(MyUserInfoActivity.this, GalleryUrlActivity.class);
				startActivity(i);
				break;
			case 2:
				// Each pick gets a new name: the current time is hashed and combined with the user
				// id, ".jpg" is appended, and the name is stored with setImagePath before the pick
				// dialog opens.
				String path = String.valueOf(System.currentTimeMillis());
				path = FileNameUtil.buildFileName(Md5Utils.md5(path),
						getApplicationContext(), String.valueOf(userData
								.getCurrentUser().getId()))
						+ ".jpg";
				MyUserInfoActivity.this.setImagePath(path);
				showPickDialog();
				break;
			case 3:
				showPhotoDialog();
				break;
			case 10:
				dismissPickDialog();
				// The loading dialog is kept in the field so that a later -1 or 0 reply can close
				// it through dismissLoading.
				loadingDialog = new LoadingDialog(MyUserInfoActivity.this);
				service.uploadAvatar(handler, getApplicationContext(),
						userData.getCurrentUser().getId(),
						String.valueOf(msg.obj));

				break;
			case 902:
				// The number in obj was already masked in onActivityResult.
				phoneText.setText((CharSequence) msg.obj);
				break;
			case 2000001:
				// The grid is rebuilt from the cached photo list, then the dialog is closed and
				// the reply text shown.
				refreshPhotos();
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				resultCode = 1;
				break;
			case 2000005:
				long fileId = msg.getData().getLong("fileId");
				List<Long> photos = userData.loadCurrentUser(
						getApplicationContext()).getPhotos();
				// The new file id is appended after the cached photos, and the whole list is sent
				// with updatePhotos.
				photos.add(fileId);
				service.updatePhotos(handler, getApplicationContext(), photos);
				break;
			case 2000006:
				// A missing "credit" value shows as 0.
				int credit = msg.getData().getInt("credit", 0);
				creditText.setText("" + credit);
				break;
			}
		}
	};

	private void startModifyActivity(String type, String text) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("text", text);
		intent.setClass(MyUserInfoActivity.this, ModifyInfoActivity.class);
		// Request code 3 is shared with the sex editor; onActivityResult reloads the fields when
		// either returns RESULT_OK.
		startActivityForResult(intent, 3);
	}

	private void updatePhotos(boolean isUpdateCover) {
		dismissPhotoDialog();
		loadingDialog = new LoadingDialog(MyUserInfoActivity.this);
		UserInfo cur = userData.loadCurrentUser(getApplicationContext());
		List<Long> photos = cur.getPhotos();
		// falls back to the first entry when the selected photo is not found
		int index = 0;
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).longValue() == selectedFileId) {
				index = i;
				break;
			}
		}
		// remove(int) removes by position, not by value. For a cover change the same id is put
		// back at position 0; for example [7, 9, 4] with 4 selected becomes [4, 7, 9].
		photos.remove(index);
		if (isUpdateCover) {
			photos.add(0, selectedFileId);
		}
		service.updatePhotos(handler, getApplicationContext(), photos);
	}

	private void showPhotoDialog() {
		photoDialog = new PhotoEditDialog(this, R.style.myDialog, this);
	}

	private String buildPhotoUrl(String fileId) {
		// The file id replaces the {id} token in a fixed template; the grid's click handler builds
		// every gallery URL this way.
		String url = "http://203.0.113.10:8081/fileManages//img/get.html?id={id}&format=_500x500".replace("{id}", fileId);
		return url;
	}

	private void refreshPhotos() {
		UserInfo cur = userData.loadCurrentUser(getApplicationContext());
		List<Long> photos = cur.getPhotos();
		photoAdapter.getItems().clear();
		for (int i = 0; i < photos.size(); i++) {
			photoAdapter.getItems().add(photos.get(i));
		}
		// -9999 marks the add tile, which is added only while there are fewer than 8 photos. With
		// 5 photos the grid has 6 cells; with 8 photos it has 8 cells and no add tile.
		if (photos.size() < 8) {
			photoAdapter.getItems().add(-9999L);
		}
		photoAdapter.notifyDataSetChanged();
	}

	private String maskPhone(String phone) {
		// Only 11-character numbers are masked, keeping the first three and last four characters:
		// "12345678901" becomes "123****8901".
		if (phone.length() == 11) {
			return phone.substring(0, 3) + "****" + phone.substring(7, 11);
		} else {
			// A number of any other length is shown as an empty string.
			return "";
		}
	}

	private void refreshUserInfo() {
		UserInfo cur = userData.loadCurrentUser(getApplicationContext());
		if (cur != null) {
			String nickName = null;
			if (!CommonUtils.isEmpty(cur.getName())) {
				nickName = cur.getName();
			} else {
				nickName = "匿名";
			}
			nickNameText.setText(nickName);

			String sex = null;
			if (!CommonUtils.isEmpty(cur.getSex())) {
				sex = cur.getSex();
			} else {
				// With no stored sex, the male label is shown.
				sex = getResources().getString(R.string.gender_male);
			}
			sexText.setText(sex);

			// Reset before each check so a cleared signature does not leave the old value for the
			// editor.
			signature = "";
			if (!CommonUtils.isEmpty(cur.getSignature())) {
				signature = cur.getSignature();
				signText.setText(signature);
			} else {
				signText.setText(getResources().getString(
						R.string.text_default_sign));
			}
			long birthdayMillis = cur.getBirthday();
			// A non-positive birthday shows age 0; if getAge throws, the age text keeps whatever
			// it showed before.
			if (birthdayMillis > 0) {
				try {
					ageText.setText(String.valueOf(DateUtils
							.getAge(birthdayMillis)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ageText.setText("0");
			}

			// Credit is requested again on every refresh; the handler's credit branch writes the
			// value into creditText.
			service.fetchCredit(handler, getApplicationContext());
			String mobile = maskPhone(userData.loadCurrentUser(
					getApplicationContext()).getMobile());
			phoneText.setText(mobile);
		}
	}

	private void showBirthdayPicker() {
		long birthdayMillis = userData.loadCurrentUser(getApplicationContext())
				.getBirthday();
		// A fixed default date is offered when no birthday is stored (birthdayMillis is 0 or
		// less).
		String defaultBirthday = "1995-06-15 12:00:00";
		if (birthdayMillis > 0) {
			defaultBirthday = DateUtils
					.formatMillis(birthdayMillis, "yyyy-MM-dd HH:mm:ss");
		}
		DateTimePicker dateTimePicker = new DateTimePicker(this,
				defaultBirthday);
		dateTimePicker.show(null, true);
		dateTimePicker
				.setSelectListener(new DateTimePicker.OnDateTimeSelectedListener() {
					@Override
					public void onSelected(String dateTime) {
						if (dateTime != null) {
							try {
								String current = DateUtils.formatMillis(
										System.currentTimeMillis(),
										"yyyy-MM-dd");
								long compare = DateUtils
										.compareDateStrings(current, dateTime,
												1L, "yyyy-MM-dd");
								// Only a comparison result of 0 leads to saving; any other result
								// shows a toast asking for a date before today.
								if (compare == 0) {
									// The picked date is rewritten in the yyyy-MM-dd HH:mm:ss
									// pattern before parseDate turns it into milliseconds.
									dateTime = DateUtils.reformatDate(
											dateTime, "yyyy-MM-dd",
											"yyyy-MM-dd HH:mm:ss");
									long birthdayMillis = DateUtils.parseDate(
											dateTime).getTime();
									// The first two fields get the placeholder, the cached
									// signature is resent, and the birthday millis go in the last
									// argument.
									service.updateProfile(
											handler,
											getApplicationContext(),
											Constants.placeholderString,
											Constants.placeholderString,
											userData.getCurrentUser()
													.getSignature(), 0,
											birthdayMillis);
								} else {
									CommonUtils.showToastIfNotEmpty(
											getApplicationContext(),
											"请设置为当前日期之前");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void dismissLoading() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}

	public void dismissPhotoDialog() {
		if (photoDialog != null && photoDialog.isShowing())
			photoDialog.dismiss();
	}

	@Override
	protected void buildConvertView() {
		photoGrid = (MyGridView) findViewById(R.id.photo_grid_view);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		nickNameText = (TextView) findViewById(R.id.nick_name_text);
		sexText = (TextView) findViewById(R.id.sex_text);
		signText = (TextView) findViewById(R.id.sign_name_text);
		ageText = (TextView) findViewById(R.id.age_text);

		nickNameButton = (LinearLayout) findViewById(R.id.nick_name_btn);
		sexButton = (LinearLayout) findViewById(R.id.sex_btn);
		signNameButton = (LinearLayout) findViewById(R.id.sign_name_btn);
		ageButton = (LinearLayout) findViewById(R.id.age_btn);

		// The adapter is built here and refreshPhotos runs at the end of this method, so the grid
		// has its photos and add tile before first display.
		photoAdapter = new PhotoGridAdapter(getApplicationContext(),
				userData.getPicSteads(), 1);
		photoGrid.setAdapter(photoAdapter);
		creditText = (TextView) findViewById(R.id.credit_text);
		phoneButton = (LinearLayout) findViewById(R.id.lin_phone);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		addressButton = (LinearLayout) findViewById(R.id.lin_address);
		refreshPhotos();
	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void buildListeners() {
		nickNameButton.setOnClickListener(this);
		sexButton.setOnClickListener(this);
		signNameButton.setOnClickListener(this);
		ageButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		addressButton.setOnClickListener(this);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				long fileId = (Long) parent.getItemAtPosition(position);
				// A tap on the add tile posts 2, which prepares a file name and opens the picker.
				if (fileId == -9999) {
					handler.sendEmptyMessage(2);
				} else {
					List<Long> photos = photoAdapter.getItems();
					List<String> photoPaths = new ArrayList<String>();
					for (int i = 0; i < photos.size(); i++) {
						fileId = photos.get(i);
						// The add tile is skipped; it is always last, so the tapped position is
						// also the index into photoPaths. With 3 photos plus the add tile,
						// position 2 opens the third URL.
						if (fileId != -9999) {
							photoPaths.add(buildPhotoUrl(fileId + ""));
						}
					}
					Message msg = new Message();
					msg.what = 1;
					Bundle ext = new Bundle();
					ext.putInt("currentIndex", position);
					ext.putStringArray("imgArray",
							photoPaths.toArray(new String[photoPaths.size()]));
					msg.setData(ext);
					handler.sendMessage(msg);
				}
			}
		});

		photoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Long fileId = (Long) parent.getItemAtPosition(position);
				// A long press on the add tile returns false, so it is not consumed and opens no
				// dialog.
				if (fileId == -9999)
					return false;
				selectedFileId = fileId;
				handler.sendEmptyMessage(3);
				return true;
			}
		});
	}

	@Override
	protected void init() {
		userData = new DataManager(getApplicationContext());
		this.title = getResources().getString(R.string.login_userinfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			// The parameter resultCode shadows the field, so this method never changes the value
			// returned on back.
			if (resultCode == RESULT_OK) {
				refreshUserInfo();
			}
			break;
		case 901:
			// The phone screens report a change with result code 902 and a "newPhone" extra; the
			// number is masked here and then shown through the handler.
			if (resultCode == 902) {
				String phone = maskPhone(data.getExtras().getString("newPhone"));
				Message msg = new Message();
				msg.obj = phone;
				msg.what = 902;
				handler.sendMessage(msg);

			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// delete_btn removes the long-pressed photo, and setphoto_btn moves it to the front of the
		// list.
		case R.id.delete_btn:
			updatePhotos(false);
			break;
		case R.id.setphoto_btn:
			updatePhotos(true);
			break;
		case R.id.nick_name_btn:
			startModifyActivity("1", nickNameText.getText().toString());
			break;
		case R.id.sex_btn:
			startActivityForResult(new Intent(MyUserInfoActivity.this,
					ModifySexActivity.class), 3);
			break;
		case R.id.sign_name_btn:
			// The signature field is passed rather than signText, so the editor never starts with
			// the default placeholder text.
			startModifyActivity("2", signature);
			break;
		case R.id.age_btn:
			showBirthdayPicker();
			break;
		case R.id.lin_phone:
			// 修改用户绑定手机号
			if (!CommonUtils.isEmpty(userData.loadCurrentUser(getApplicationContext())
					.getMobile())) {
				// Users who already have a mobile go to the change screen, and the others go to
				// binding. Both use request code 901, so the same result branch updates the phone
				// text.
				Intent i = new Intent();
				i.setClass(this, ChangePhoneActivity.class);
				startActivityForResult(i, 901);
			} else {
				Intent gotoMobile = new Intent();
				gotoMobile.setClass(this, BindPhoneActivity.class);
				gotoMobile.putExtra("isresult", true);
				gotoMobile.putExtra("isShowBack", true);
				startActivityForResult(gotoMobile, 901);
			}
			break;
		case R.id.lin_address:
			startActivity(MyReceivingAddress.class);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.my_userinfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume shows cached values again after returning from any editor, whatever
		// result code it returned.
		refreshUserInfo();
	}

	@Override
	public void onPhotoSelected(String path) {
		// The picked path is posted as 10, so the upload and loading dialog start from the
		// handler.
		Message msg = new Message();
		msg.obj = path;
		msg.what = 10;
		handler.sendMessage(msg);
	}

	@Override
	protected void backActivityBeAction() {
		super.backActivityBeAction();
		setResult(resultCode);
	}

}
