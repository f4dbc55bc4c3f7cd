/*
 * Lets the user rate an order, write a comment and attach up to four uploaded photos, then submits
 * the evaluation. Photo-slot clicks, the picker callback, upload results and the submit result all
 * pass through one Handler keyed by message code. Together they form a main-thread chain: open
 * picker, upload, store the returned id, show its thumbnail. selectedPhotoIndex is shared state: a
 * click or long-click sets it, and it decides which slot an arriving upload result or delete
 * action affects. tradeType from the intent hides sections in buildConvertView and changes which
 * fields are sent at submit.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.PhotoEditDialog;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class OrderCommentActivity extends UpPhoto implements View.OnLongClickListener{
    private ImageView photoView1, photoView2, photoView3, photoView4;
    private EditText commentInput;
    private Button commitButton;
    private RatingBar ratingBar;
    private CheckBox commentCheckBox, anonymousCheckBox;
    private LinearLayout photosLayout, commentLayout;
    private DataManager orderDataManager;
    private UserBusiness imageUploader = new UserBusiness();
    /**
     * Uploaded file id per slot, 0 until something is uploaded into it.
     */
    private long photoId1, photoId2, photoId3, photoId4;
    private OrderRequests commentSubmitter = new OrderRequests();
    private String commentText;
    /**
     * Ids sent with the comment; only entries above zero are joined at submit.
     */
    private List<Long> photoIds = new ArrayList<Long>();
    /**
     * Both stay -1 when the intent has no such extra.
     */
    private long orderId = -1;
    private LoadingDialog progressDialog;
    private PhotoEditDialog photoMenuDialog;
    private int tradeType = -1;
    /**
     * Slot 1 to 4 chosen last; it is read when the upload result or the delete action arrives, not
     * when the upload starts.
     */
    private int selectedPhotoIndex = 1;
    // Initial value of the photo id list; compared by reference to tell whether any id was appended
    private static String placeholderString;

    private Handler messageHandler = new Handler() {
        private long fileId;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Upload finished: the new id replaces the selected slot's old id both in its
                // field and in photoIds, so re-uploading a slot does not leave the old id to be
                // submitted.
                case 2000005:
                    fileId = msg.getData().getLong("fileId");
                    switch (selectedPhotoIndex) {
                        case 1:
                            if (photoId1 != 0) {
                                removePhotoId(photoId1);
                            }
                            photoId1 = fileId;
                            showPhoto(photoId1, photoView1);
                            photoIds.add(photoId1);
                            break;
                        case 2:
                            if (photoId2 != 0) {
                                removePhotoId(photoId2);
                            }
                            photoId2 = fileId;
                            showPhoto(photoId2, photoView2);
                            photoIds.add(photoId2);
                            break;
                        case 3:
                            if (photoId3 != 0) {
                                removePhotoId(photoId3);
                            }
                            photoId3 = fileId;
                            showPhoto(photoId3, photoView3);
                            photoIds.add(photoId3);
                            break;
                        case 4:
                            if (photoId4 != 0) {
                                removePhotoId(photoId4);
                            }
                            photoId4 = fileId;
                            showPhoto(photoId4, photoView4);
                            photoIds.add(photoId4);
                            break;

                    }
                    // Closes the loading dialog created when the upload started.
                    dismissProgress();
                    break;
                // Submit succeeded: close the screen and tell listeners to refresh.
                case 2000003:
                    ToastUtils.showToast(getApplicationContext(), "评价成功");
                    finish();
                    ApiCallbacks.notifyRefresh();
                    break;
                case 2:
                    // A fresh name from an MD5 of the current time plus the user id, so each pick
                    // gets a distinct .jpg path, handed to the base class before the picker opens.
                    String mImagePath = FileNameUtil.buildFileName(Md5Utils.md5(String.valueOf(System.currentTimeMillis()))
                            , getApplicationContext(), String.valueOf(orderDataManager.getUserInfo().getId())) + ".jpg";
                    setImagePath(mImagePath);
                    showPickDialog();//显示选择框
                    break;
                case 10:
                    dismissPickDialog();
                    // Kept in the field so dismissProgress can close it once the upload result
                    // message arrives.
                    progressDialog = new LoadingDialog(OrderCommentActivity.this);
                    // Reports back to messageHandler; the last argument passes three height/width
                    // pairs, 60, 104 and 500.
                    imageUploader.uploadFile(messageHandler, getApplicationContext(), orderDataManager.getUserInfo().getId(), String.valueOf(msg.obj) ,
                            "[{height:" + "60,width:" + "60},"
                                    + "{height:" + "104,width:" + "104},"
                                    + "{height:" + "500,width:" + "500}]");
                    break;

            }
        }
    };

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Matches by value, since each Long is unboxed for the comparison with id.
     */
    private void removePhotoId(long id) {
        for (int i = 0; i < photoIds.size(); i++) {
            if (photoIds.get(i) == id) {
                photoIds.remove(i);
            }
        }
    }

    /**
     * 0 and 1 are not file ids here: 0 shows the camera icon, 1 the add icon, any other value
     * loads the thumbnail URL for that id.
     */
    private void showPhoto(long fileId, ImageView photoView) {
        if (fileId == 0) {
            photoView.setImageResource(R.drawable.camera);
        } else if(fileId == 1){
            photoView.setImageResource(R.drawable.add);
        }else {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(fileId), photoView);
        }
    }

    @Override
    public void onPhotoSelected(String url) {
        Message message = new Message();
        message.obj = url;
        message.what = 10;
        messageHandler.sendMessage(message);
    }

    @Override
    protected void buildConvertView() {
        commentInput = (EditText) findViewById(R.id.et_comment);
        photoView1 = (ImageView) findViewById(R.id.iv_photo1);
        photoView2 = (ImageView) findViewById(R.id.iv_photo2);
        photoView3 = (ImageView) findViewById(R.id.iv_photo3);
        photoView4 = (ImageView) findViewById(R.id.iv_photo4);
        commitButton = (Button) findViewById(R.id.btn_commit);
        ratingBar = (RatingBar) findViewById(R.id.rating);
        commentCheckBox = (CheckBox) findViewById(R.id.cb_comment);
        anonymousCheckBox = (CheckBox) findViewById(R.id.cb_anonymous);
        photosLayout = (LinearLayout) findViewById(R.id.ll_photos);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        // Type 6 hides both the photo row and the comment option; type 7 hides only the comment
        // option and keeps photos.
        if(tradeType==6){
            photosLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
        }else if(tradeType==7){
            commentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void buildData() {

    }

    @Override
    protected void buildListeners() {
        // The activity is the listener, so every tap ends up in onClick below.
        commitButton.setOnClickListener(this);
        photoView1.setOnClickListener(this);
        photoView2.setOnClickListener(this);
        photoView3.setOnClickListener(this);
        photoView4.setOnClickListener(this);
        // A long press opens the edit menu for that slot instead of the picker.
        photoView1.setOnLongClickListener(this);
        photoView2.setOnLongClickListener(this);
        photoView3.setOnLongClickListener(this);
        photoView4.setOnLongClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        title = "发表评论";
        orderDataManager = new DataManager(getApplicationContext());
        orderId = getIntent().getLongExtra("orderId", -1);
        tradeType = getIntent().getIntExtra("tradeType", -1);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; each photo slot records its index and then
        // posts message 2 to open the picker.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_photo1:
                selectedPhotoIndex = 1;
                messageHandler.sendEmptyMessage(2);
                break;
            case R.id.iv_photo2:
                selectedPhotoIndex = 2;
                messageHandler.sendEmptyMessage(2);
                break;
            case R.id.iv_photo3:
                selectedPhotoIndex = 3;
                messageHandler.sendEmptyMessage(2);
                break;
            case R.id.iv_photo4:
                selectedPhotoIndex = 4;
                messageHandler.sendEmptyMessage(2);
                break;
            case R.id.btn_commit:
                commentText = commentInput.getText().toString();
                // Text must be non-empty and at most 200 characters as counted by String.length.
                if (CommonUtils.isEmpty(commentText)) {
                    ToastUtils.showToast(getApplicationContext(), "评论内容不能为空");
                    return;
                } else if (commentText.length() > 200) {
                    ToastUtils.showToast(getApplicationContext(), "评论内容不能超过200个字");
                    return;
                }
                // Sent as 1 when anonymous is checked, 2 otherwise.
                int anonymous = 1;
                if (anonymousCheckBox.isChecked()) {
                    anonymous = 1;
                } else {
                    anonymous = 2;
                }
                // photoIds1 stays the placeholder reference unless at least one id is appended;
                // the reference checks below rely on that.
                String photoIds1 = placeholderString;
                int isShowOrderDetail = -1;
                // tradeType 6 sends no photos and -1 for isShowOrderDetail; 7 sends photos but -1;
                // any other type sends 1 or 2 from the checkbox.
                if (tradeType!=6) {
                    if(tradeType==7){
                        isShowOrderDetail = -1;
                    }else {
                        if (commentCheckBox.isChecked()) {
                            isShowOrderDetail = 1;
                        } else {
                            isShowOrderDetail = 2;
                        }
                    }
                    // Joins positive ids: for [12, 0, 34] the loop builds "12,34," and the trim
                    // below yields "12,34".
                    for (int i = 0; i < photoIds.size(); i++) {
                        if (photoIds.get(i) > 0) {
                            if (photoIds1 == placeholderString) {
                                photoIds1 = new String();
                            }
                            photoIds1 += photoIds.get(i) + ",";
                        }
                    }
                    if (photoIds1 != placeholderString) {
                        photoIds1 = photoIds1.substring(0, photoIds1.length() - 1);
                    }
                }
                // The rating's progress is the score; zero stops submission.
                int score = ratingBar.getProgress();
                if (score <= 0) {
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "评论分数不能为空");
                    return;
                }
                int level = 1;
                // Score to level: 4 or 5 gives 1, 3 gives 2, 1 or 2 gives 3, any other value falls
                // back to 1.
                switch (score) {
                    case 5:
                        level = 1;
                        break;
                    case 4:
                        level = 1;
                        break;
                    case 3:
                        level = 2;
                        break;
                    case 2:
                        level = 3;
                        break;
                    case 1:
                        level = 3;
                        break;
                    default:
                        level = 1;
                        break;
                }
                // The result comes back to messageHandler, where success finishes the screen.
                commentSubmitter.submitEvaluation(messageHandler, getApplicationContext(), commentText, photoIds1, anonymous, orderId, level, score, isShowOrderDetail);
                break;
            // Delete button of the long-press dialog; it drops the slot's id from photoIds and
            // resets the thumbnail, slot 1 to the camera icon and slots 2 to 4 to the add icon.
            case R.id.delete_btn:
                photoMenuDialog.dismiss();
                switch (selectedPhotoIndex) {
                    case 1:
                        removePhotoId(photoId1);
                        showPhoto(0,photoView1);
                        break;
                    case 2:
                        removePhotoId(photoId2);
                        showPhoto(1,photoView2);
                        break;
                    case 3:
                        removePhotoId(photoId3);
                        showPhoto(1,photoView3);
                        break;
                    case 4:
                        removePhotoId(photoId4);
                        showPhoto(1,photoView4);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class receives the layout id together with the saved state.
        super.onCreate(savedInstanceState, R.layout.order_comment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so no handler step touches this activity after it is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onLongClick(View v) {
        // A new dialog on each long press, built with this activity as its listener, so its delete
        // button reaches onClick.
        photoMenuDialog = new PhotoEditDialog(OrderCommentActivity.this, R.style.myDialog, this);
        photoMenuDialog.hideSetPhotoBtn();
        switch (v.getId()) {
            case R.id.iv_photo1:
                selectedPhotoIndex = 1;
                break;
            case R.id.iv_photo2:
                selectedPhotoIndex = 2;
                break;
            case R.id.iv_photo3:
                selectedPhotoIndex = 3;
                break;
            case R.id.iv_photo4:
                selectedPhotoIndex = 4;
                break;
        }
        // Returning true consumes the long press, so the ordinary click that opens the picker does
        // not also fire.
        return true;
    }
}
