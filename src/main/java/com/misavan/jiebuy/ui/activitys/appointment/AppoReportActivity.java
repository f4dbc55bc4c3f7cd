/*
 * Lets the user report an activity with text and up to four photos. Tapping a photo slot stores
 * its number in photoIndex and posts message 2, which names the capture file and opens the pick
 * dialog. The chosen path comes back through onPhotoSelected as message 10, which starts the
 * upload. The upload result, message 2000005, puts the returned file id into that slot and into
 * fileIds. The report button joins fileIds with commas and sends them with the text and
 * activityId, while a long press opens an edit dialog whose delete button clears the slot named by
 * photoIndex.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.PhotoEditDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class AppoReportActivity extends UpPhoto implements View.OnLongClickListener {

    private long activityId;

    /**
     * Runs on the thread that created the activity and drives the whole photo and report flow;
     * message 2000005 relies on photoIndex still naming the slot the upload was started for, so
     * the result lands in whatever slot photoIndex holds when it arrives.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // String.valueOf turns a null msg.obj into the text "null" before it reaches the
                // toast helper.
                case -1:
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;

                case 2:
                    // Builds the image name from an MD5 of the current time in milliseconds,
                    // combined with the user id by FileNameUtil, plus ".jpg", so each tap gets a
                    // new name; it is set through setImagePath before the pick dialog opens.
                    String fileName = FileNameUtil.buildFileName(Md5Utils.md5(System.currentTimeMillis() + ""), getApplicationContext(), userDataManager.getUserInfo().getId()
                                    + "") + ".jpg";

                    setImagePath(fileName);
                    showPickDialog();
                    break;

                case 10:
                    String path = String.valueOf(msg.obj);
                    dismissPickDialog();
                    // A new LoadingDialog replaces any earlier reference; dismissLoading in the
                    // 2000005 branch closes it and clears the field.
                    loadingDialog = new LoadingDialog(AppoReportActivity.this);
                    // The string lists three square sizes (60, 104 and 500) sent with the upload,
                    // and messageHandler is passed so the result can be posted back here.
                    appointmentApi.uploadFile(messageHandler, getApplicationContext(), userDataManager.getUserInfo().getId(), path,
                            "[{height:60,width:60},{height:104,width:104},{height:500,width:500}]");
                    break;
                case 2000005:
                    // Swaps the new id into the current slot: an older non-zero id is first
                    // dropped from fileIds, so replacing slot 2's id 40 with 55 leaves 55 in the
                    // list and not 40.
                    long fileId = msg.getData().getLong("fileId");
                    switch (photoIndex) {
                        case 1:
                            if (photoFileId1 != 0) {
                                removeFileId(photoFileId1);
                            }
                            photoFileId1 = fileId;
                            showPhoto(photoFileId1, photoView1);
                            fileIds.add(photoFileId1);
                            break;

                        case 2:
                            if (photoFileId2 != 0) {
                                removeFileId(photoFileId2);
                            }
                            photoFileId2 = fileId;
                            showPhoto(photoFileId2, photoView2);
                            fileIds.add(photoFileId2);
                            break;

                        case 3:
                            if (photoFileId3 != 0) {
                                removeFileId(photoFileId3);
                            }
                            photoFileId3 = fileId;
                            showPhoto(photoFileId3, photoView3);
                            fileIds.add(photoFileId3);
                            break;

                        case 4:
                            if (photoFileId4 != 0) {
                                removeFileId(photoFileId4);
                            }
                            photoFileId4 = fileId;
                            showPhoto(photoFileId4, photoView4);
                            fileIds.add(photoFileId4);
                            break;
                        // An index outside 1 to 4 stores nothing, but the loading dialog is still
                        // dismissed below.
                        default:
                            break;
                    }
                    dismissLoading();
                    break;

                case 2000003:
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "举报成功");
                    finish();
                    break;

                case 0:
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "举报成功");
                    finish();
                    return;

            }
        };
    };

    @Override
    public void onPhotoSelected(String path) {
        // Passes the chosen path through messageHandler as message 10 instead of uploading here,
        // so the upload starts on the handler's thread.
        Message msg = new Message();
        msg.obj = path;
        msg.what = 10;
        messageHandler.sendMessage(msg);
    }

    // 上传图片
    private LoadingDialog loadingDialog;

    /**
     * Does nothing when no dialog is open; nulling the field stops a second call from dismissing
     * the same dialog again.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private ImageView photoView1, photoView2, photoView3, photoView4;

    /**
     * Server file id held by each slot, where 0 means empty; the same ids are kept in fileIds, and
     * only fileIds is sent with the report.
     */
    private long photoFileId1, photoFileId2, photoFileId3, photoFileId4;

    private EditText contentEdit;
    private TextView sponsorText;
    private String reportContent;
    private Button reportButton;
    private DataManager userDataManager;
    private AppointmentService appointmentService;
    private String sponsor;

    private UserBusiness appointmentApi = new UserBusiness();

    private PhotoEditDialog photoMenuDialog;

    /**
     * Slot number, 1 to 4, that the next upload result or delete applies to; onClick and
     * onLongClick set it.
     */
    private int photoIndex = 1;

    /**
     * Removes entries equal to fileId; the Long from the list is unboxed, so values are compared
     * rather than references.
     */
    private void removeFileId(long fileId) {
        for (int i = 0; i < fileIds.size(); i++) {
            if (fileIds.get(i) == fileId) {
                fileIds.remove(i);
            }
        }
    }

    /**
     * Ids 0 and 1 act as markers: 0 shows the camera drawable and 1 the add drawable, while any
     * other id loads its server thumbnail.
     */
    private void showPhoto(long fileId, ImageView photo) {
        if (fileId == 0) {
            photo.setImageResource(R.drawable.camera);
        } else if (fileId == 1) {
            photo.setImageResource(R.drawable.add);
        } else {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(fileId), photo);
        }
    }

    @Override
    protected void buildConvertView() {
        photoView1 = (ImageView) findViewById(R.id.iv_photo1);
        photoView2 = (ImageView) findViewById(R.id.iv_photo2);
        photoView3 = (ImageView) findViewById(R.id.iv_photo3);
        photoView4 = (ImageView) findViewById(R.id.iv_photo4);
        reportButton = (Button) findViewById(R.id.report_btn);
        contentEdit = (EditText) findViewById(R.id.et_content);
        sponsorText = (TextView) findViewById(R.id.tv_sponsor);
    }

    @Override
    protected void buildData() {
        sponsorText.setText(sponsor);
    }

    @Override
    protected void buildListeners() {
        // The activity is the listener for the four slots and the report button; onClick calls
        // super.onClick first so the base class still sees each click.
        photoView1.setOnClickListener(this);
        photoView2.setOnClickListener(this);
        photoView3.setOnClickListener(this);
        photoView4.setOnClickListener(this);

        photoView1.setOnLongClickListener(this);
        photoView2.setOnLongClickListener(this);
        photoView3.setOnLongClickListener(this);
        photoView4.setOnLongClickListener(this);

        reportButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        isShowTitle = true;
        isShowBack = true;
        title = "举报活动";
        userDataManager = new DataManager(getApplicationContext());
        appointmentService = new AppointmentService();
        // Without extras, activityId stays 0 and sponsor stays null.
        if (getIntent().getExtras() != null) {
            activityId = getIntent().getExtras().getLong("activityId");
            sponsor = getIntent().getExtras().getString("sponsor");
        }

    }

    private List<Long> fileIds = new ArrayList<Long>();

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_photo1:
                photoIndex = 1;
                messageHandler.sendEmptyMessage(2);
                break;
            case R.id.iv_photo2:
                photoIndex = 2;
                messageHandler.sendEmptyMessage(2);
                break;
            case R.id.iv_photo3:
                photoIndex = 3;
                messageHandler.sendEmptyMessage(2);
                break;
            case R.id.iv_photo4:
                photoIndex = 4;
                messageHandler.sendEmptyMessage(2);
                break;
            case R.id.report_btn:
                reportContent = contentEdit.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces is still
                // sent.
                if (reportContent.equals("")) {
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "举报内容不能为空");
                    return;
                }

                // Joins the ids with commas and no trailing comma, so [12, 34, 56] becomes
                // "12,34,56"; with no photos the string is empty.
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < fileIds.size(); i++) {
                    if (i == 0) {
                        buffer.append(fileIds.get(i));
                    } else {
                        buffer.append("," + String.valueOf(fileIds.get(i)));
                    }
                }

                appointmentService.publishActivity(messageHandler, getApplicationContext(), activityId, reportContent,
                        buffer.toString());

                break;
            // This button belongs to photoMenuDialog, which onLongClick creates with this activity
            // as its listener, so the dialog already exists whenever this branch runs.
            case R.id.delete_btn:
                photoMenuDialog.dismiss();

                // Slot 1 goes back to the camera image and slots 2 to 4 to the add image; the
                // slot's photoFileId field keeps its old value, so a later upload to that slot
                // calls removeFileId on an id no longer in fileIds, which changes nothing.
                switch (photoIndex) {
                    case 1:
                        removeFileId(photoFileId1);
                        showPhoto(0, photoView1);
                        break;
                    case 2:
                        removeFileId(photoFileId2);
                        showPhoto(1, photoView2);
                        break;
                    case 3:
                        removeFileId(photoFileId3);
                        showPhoto(1, photoView3);
                        break;
                    case 4:
                        removeFileId(photoFileId4);
                        showPhoto(1, photoView4);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_apporeport);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no handler branch runs after the activity is gone.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onLongClick(View v) {
        // A new dialog is built on each long press with its set-photo button hidden, and
        // photoIndex records which slot a later delete applies to.
        photoMenuDialog = new PhotoEditDialog(this, R.style.myDialog, this);
        photoMenuDialog.hideSetPhotoBtn();
        switch (v.getId()) {
            case R.id.iv_photo1:
                photoIndex = 1;
                break;
            case R.id.iv_photo2:
                photoIndex = 2;
                break;
            case R.id.iv_photo3:
                photoIndex = 3;
                break;
            case R.id.iv_photo4:
                photoIndex = 4;
                break;
        }
        // Returning true consumes the long press, so Android does not also deliver the normal
        // click when the finger lifts.
        return true;
    }

}
