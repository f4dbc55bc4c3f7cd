/*
 * Collects optional profile details right after registration (nickname, sex, signature, birthday
 * and avatar) and lets the user skip to the main screen. Field edits open ModifyInfoActivity or
 * ModifySexActivity with request code 3. onActivityResult and onResume then redraw the fields from
 * DataManager's cached user through refreshUserInfo. Avatar changes go through the UpPhoto base:
 * handler code 2 sets an image path and opens the picker, onPhotoSelected posts code 10 to upload,
 * and UserBusiness replies return to handler. Skipping uses a separate skipHandler that chains a
 * default profile update, an empty photo-list update and then the jump to MainFragmentActivity.
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.picker.DateTimePicker;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.PhotoEditDialog;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.ModifyInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.ModifySexActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterSupplementActivity extends UpPhoto {

    /**
     * menuRightText is the title-bar "跳过" text; init looks it up rather than buildConvertView.
     */
    private TextView menuRightText, nickNameText, sexText,
            signNameText, ageText;

    private LinearLayout nickNameBtn, sexBtn, signNameBtn, ageBtn;

    private Button submitBtn;

    // 用户处理
    private DataManager userManager;
    private LoadingDialog loadingDialog;

    private PhotoEditDialog photoDialog;

    /**
     * The photo id that updatePhotos searches for in the cached photo list.
     */
    private long selectedPhotoId;
    // 用户请求
    private UserBusiness userRequest = new UserBusiness();

    private RoundImageView avatarImage;


    /**
     * Receives both UserBusiness replies and messages this activity posts to itself; each what
     * value selects one step below.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A code 0 reply redraws the profile fields and shows the text returned in obj.
                case 0:
                    dismissLoadingDialog();
                    refreshUserInfo();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case -1:
                    dismissLoadingDialog();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 1:
                    // Opens the gallery at a given position; expects a Bundle holding "imgArray"
                    // and "currentIndex".
                    Bundle data = msg.getData();
                    String[] images = data.getStringArray("imgArray");
                    int currentIndex = data.getInt("currentIndex");
                    Intent intent = new Intent();
                    intent.putExtra("imgArray", images);
                    intent.putExtra("currentIndex", currentIndex);
                    intent.setClass(RegisterSupplementActivity.this, GalleryUrlActivity.class);
                    startActivity(intent);
                    break;
                // 更新图库
                case 2000005:
                    // Appends the new file id to the end of the cached photo list and sends the
                    // whole list back, so the update's reply arrives here as a later message.
                    List<Long> photos = userManager.loadCurrentUser(getApplicationContext()).getPhotos();
                    long completeFileId = msg.getData().getLong("fileId");
                    photos.add(completeFileId);
                    userRequest.updatePhotos(handler, getApplicationContext(),
                            photos);
                    break;
                // 更新相册列表
                case 2000001:
                    // After a photo-list update, reloads the cached user and shows the logo
                    // thumbnail only when the logo id is positive.
                    initPhotoList();
                    UserInfo userInfo = userManager.loadCurrentUser(getApplicationContext());
                    if (userInfo.getLogo() > 0) {
                        ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(userInfo.getLogo()), avatarImage);
                    }
                    dismissLoadingDialog();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 3:
                    showPhotoDialog();
                    break;
                // 上传静态头像
                case 10:
                    // onPhotoSelected posts code 10 with the chosen file path in obj; the picker
                    // is closed before the upload starts.
                    dismissPickDialog();
                    loadingDialog = new LoadingDialog(RegisterSupplementActivity.this);
                    userRequest.uploadAvatar(handler, getApplicationContext(), userManager
                            .getCurrentUser().getId(), String.valueOf(msg.obj));
                    break;

                case 2:
                    // 生成照片存放路径
                    String pathTimeMillis = String.valueOf(System.currentTimeMillis());
                    String pathMd5Name = Md5Utils.md5(pathTimeMillis);
                    String path = FileNameUtil.buildFileName(pathMd5Name, getApplicationContext(), String.valueOf(userManager
                            .getCurrentUser().getId()))
                            + ".jpg";
                    // The path must be set before showPickDialog so the picked or captured image
                    // has a destination.
                    setImagePath(path);
                    // 显示选择对话框
                    showPickDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Moves or removes selectedPhotoId in the cached photo list, then sends the new list.
     * forAvatar true puts the photo first and false drops it. For example, with photos [11, 22,
     * 33] and selectedPhotoId 22, index is 1; removal leaves [11, 33], and forAvatar then gives
     * [22, 11, 33].
     */
    private void updatePhotos(boolean forAvatar) {
        dismissPhotoDialog();
        loadingDialog = new LoadingDialog(this);

        List<Long> photos = userManager.loadCurrentUser(getApplicationContext()).getPhotos();

        int index = -1;
        for (int i = 0; i < photos.size(); i++) {
            // The Long from the list is unboxed against a long, so the comparison is by value.
            if (photos.get(i) == selectedPhotoId){
                index = i;
                break;
            }
        }
        // When the id is not in the list, nothing is sent and the loading dialog closes straight
        // away.
        if (index < 0) {
            dismissLoadingDialog();
            return;
        }
        photos.remove(index);
        if (forAvatar) {
            photos.add(0, selectedPhotoId);
        }
        userRequest.updatePhotos(
                handler,
                getApplicationContext(),
                photos);
    }

    // 显示照片编辑框
    private void showPhotoDialog() {
        photoDialog = new PhotoEditDialog(this, R.style.myDialog,
                this);
    }

    private void initPhotoList() {
    }

    /**
     * Each field falls back to a default when empty: "匿名" for name, the male string for sex, the
     * default signature text, and "0" when no birthday is set. Nothing changes if there is no
     * cached user.
     */
    private void refreshUserInfo() {
        UserInfo userInfo = userManager.loadCurrentUser(getApplicationContext());
        if (userInfo != null) {
            // 昵称
            String name = "";
            if (!CommonUtils.isEmpty(userInfo.getName())) {
                name = userInfo.getName();
            } else {
                name = "匿名";
            }
            nickNameText.setText(name);
            // 性别
            String sex = "";
            if (!CommonUtils.isEmpty(userInfo.getSex())) {
                sex = userInfo.getSex();
            } else {
                sex = this.getResources().getString(R.string.gender_male);
            }
            sexText.setText(sex);
            // 签名
            String signature = "";
            if (!CommonUtils.isEmpty(userInfo.getSignature())) {
                signature = userInfo.getSignature();
            } else {
                signature = this.getResources().getString(R.string.text_default_sign);
            }
            signNameText.setText(signature);
            // 年龄
            long ageStamp = userInfo.getBirthday();
            // Only positive birthdays are formatted; 0 means none is set.
            if (ageStamp > 0) {
                try {
                    ageText.setText(String.valueOf(DateUtils.formatMillis(ageStamp, "yyyy-MM-dd")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ageText.setText("0");
            }
        }
    }

    /**
     * Preselects the cached birthday when it is positive; otherwise the picker gets null.
     */
    private void showBirthdayPicker() {
        UserInfo userInfo = userManager.loadCurrentUser(getApplicationContext());
        String selectedTime = null;
        if (userInfo.getBirthday() > 0) {
            selectedTime = DateUtils.formatMillis(userInfo.getBirthday(), "yyyy-MM-dd HH:mm:ss");
        }

        DateTimePicker dtPicker = new DateTimePicker(RegisterSupplementActivity.this, selectedTime);
        dtPicker.show(null, true);
        dtPicker.setSelectListener(new DateTimePicker.OnDateTimeSelectedListener() {
            @Override
            public void onSelected(String time) {
                if (time != null) {
                    String currentTimeString;
                    try {
                        currentTimeString = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
                        // The date is sent only when compareDateStrings returns 0 for today
                        // against the picked day; any other result shows the toast and sends
                        // nothing.
                        if (DateUtils.compareDateStrings(currentTimeString, time, 1L, "yyyy-MM-dd") == 0) {
                            // The picked value has only a day part, so it is widened to the full
                            // pattern before parseDate is called on it.
                            time = DateUtils.reformatDate(time, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
                            long stamp = DateUtils.parseDate(time)
                                    .getTime();
                            // Name and sex are sent as Constants.placeholderString and the current
                            // signature is resent, so only the last argument carries the new
                            // birthday.
                            userRequest.updateProfile(handler, getApplicationContext(),
                                    Constants.placeholderString, Constants.placeholderString, userManager
                                            .getCurrentUser().getSignature(), 0L,
                                    stamp);
                        } else {
                            CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请设置为当前日期之前");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * type "1" is used for the nickname row and "2" for the signature row; both share request code
     * 3 with the sex screen.
     */
    private void openModifyInfo(String type, String text) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("text", text);
        intent.setClass(RegisterSupplementActivity.this, ModifyInfoActivity.class);
        startActivityForResult(intent, 3);
    }

    /**
     * Setting the field to null after dismissing makes repeat calls do nothing until a new dialog
     * is created.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void dismissPhotoDialog() {
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }

    /**
     * Posts the path instead of uploading here, so the upload starts from the handler's code 10
     * branch.
     */
    @Override
    public void onPhotoSelected(String photoPath) {
        Message msg = new Message();
        msg.obj = photoPath;
        msg.what = 10;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_register_supplement);
    }

    @Override
    protected void buildConvertView() {
        nickNameText = (TextView) findViewById(R.id.nick_name_text);
        sexText = (TextView) findViewById(R.id.sex_text);
        signNameText = (TextView) findViewById(R.id.sign_name_text);
        ageText = (TextView) findViewById(R.id.age_text);
        nickNameBtn = (LinearLayout) findViewById(R.id.nick_name_btn);
        sexBtn = (LinearLayout) findViewById(R.id.sex_btn);
        signNameBtn = (LinearLayout) findViewById(R.id.sign_name_btn);
        ageBtn = (LinearLayout) findViewById(R.id.age_btn);
        submitBtn = (Button) findViewById(R.id.btn_submit);
        avatarImage = (RoundImageView) findViewById(R.id.photo_btn);

        initPhotoList();
    }

    @Override
    protected void buildData() {

    }

    @Override
    protected void buildListeners() {
        // Relies on init having already assigned menuRightText, since buildConvertView does not
        // look it up.
        menuRightText.setOnClickListener(this);
        nickNameBtn.setOnClickListener(this);
        sexBtn.setOnClickListener(this);
        signNameBtn.setOnClickListener(this);
        ageBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
    }

    @Override
    protected void init() {

        userManager = new DataManager(this.getApplicationContext());

        this.isShowBack = false;
        this.title = "完成资料";

        menuRightText = (TextView) findViewById(R.id.menu_right_text);
        menuRightText.setText("跳过");
        menuRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Request code 3 covers the nickname, signature and sex edits; the fields are
                // redrawn only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    refreshUserInfo();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the ids below are checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nick_name_btn:
                openModifyInfo("1", nickNameText
                        .getText().toString());
                break;
            case R.id.sex_btn:
                startActivityForResult(new Intent(
                        RegisterSupplementActivity.this, ModifySexActivity.class),
                        3);
                break;
            case R.id.sign_name_btn:
                openModifyInfo("2", signNameText
                        .getText().toString());
                break;
            case R.id.age_btn:
                showBirthdayPicker();
                break;
            case R.id.btn_submit:
                // Sends no request; it only opens the main screen and closes this one.
                ActivityNavigator.startActivityOfClass(this, MainFragmentActivity.class);
                finish();
                break;
            case R.id.menu_right_text:
                // Skip writes fixed defaults: name "匿名", "10001", a default signature, and zero
                // for the last two numbers. The reply goes to skipHandler, not handler.
                userRequest.updateProfile(skipHandler, getApplicationContext(), "匿名",
                        "10001", "这家伙很懒，什么也没有留下", 0L,
                        0L);
                break;
            // Set-as-avatar and delete both act on selectedPhotoId through updatePhotos.
            case R.id.setphoto_btn:
                updatePhotos(true);
                break;
            case R.id.delete_btn:
                updatePhotos(false);
                break;
            case R.id.photo_btn:
                // Posts code 2 so that the path is built and the picker shown from the handler.
                handler.sendEmptyMessage(2);
                break;
        }
    }

    /**
     * Second step of skip: a code 0 reply to the profile update sends an empty photo list, and
     * that update's 2000001 reply opens the main screen. Other codes are ignored here, so on any
     * other reply the user stays on this screen.
     */
    private Handler skipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<Long> photos = new ArrayList<Long>();
                    userRequest.updatePhotos(skipHandler,
                            getApplicationContext(), photos);
                    break;
                case 2000001:
                    ActivityNavigator.startActivityOfClass(RegisterSupplementActivity.this, MainFragmentActivity.class);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages for handler; skipHandler is not cleared here.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the screen, so values changed by the edit screens appear
        // here.
        refreshUserInfo();
    }
}
